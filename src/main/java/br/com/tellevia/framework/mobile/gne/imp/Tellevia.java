/*
 * Turns layout calls into ESC/POS bytes plus text. The constructor fills the command strings, and
 * subclasses overwrite widths or commands after calling super. Two flags set by condensado,
 * expandido and reiniciarParam record the current font, and colunasAtuais derives from them the
 * width that escreverPadrao, escreverVenda and linhaDivisoria wrap or fill to. Because of this,
 * the flags must follow every font command the layout sends. identificaStatus decodes the status
 * reply, and gerarQrCode and codBarras128 build complete barcode command sequences.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.HashMap;

/**
 * Formatador padrao ESC/POS de 48 colunas (64 na fonte condensada). Os demais modelos ESC/POS
 * estendem esta classe e trocam apenas a largura e os comandos que diferem.
 */
public class Tellevia extends Formatacao {

	/** Largura da linha em caracteres na fonte normal e na fonte condensada. */
	protected int colunas = 48;
	protected int colunasCondensado = 64;

	/** Liga/desliga a largura dupla (GS ! 0x10 / GS ! 0x00). */
	protected String expandidoLiga;
	protected String expandidoDesliga;

	/** Comando acrescentado por logotipo(buffer, true). */
	protected String logo;

	/**
	 * Font state read by colunasAtuais and set by condensado, expandido and reiniciarParam.
	 */
	boolean condensado = false;
	boolean expandido = false;
	protected Context context;

	public Tellevia(Context context) {

		this.context = context;
		negritoLiga      = "" + ((char) 27) + ((char) 69) + ((char) 1);		// ESC E 1
		negritoDesliga   = "" + ((char) 27) + ((char) 69) + ((char) 0);		// ESC E 0
		sublinhadoLiga   = "" + ((char) 27) + ((char) 45) + ((char) 1);		// ESC - 1
		sublinhadoDesl   = "" + ((char) 27) + ((char) 45) + ((char) 0);		// ESC - 0
		centLiga         = "" + ((char) 27) + ((char) 97) + ((char) 1);		// ESC a 1
		centDesliga      = "" + ((char) 27) + ((char) 97) + ((char) 0);		// ESC a 0
		condLiga         = "" + ((char) 27) + ((char) 77) + ((char) 1);		// ESC M 1 (fonte B)
		condDesl         = "" + ((char) 27) + ((char) 77) + ((char) 0);		// ESC M 0 (fonte A)
		expandidoLiga    = "" + ((char) 29) + ((char) 33) + ((char) 16);		// GS ! 0x10
		expandidoDesliga = "" + ((char) 29) + ((char) 33) + ((char) 0);		// GS ! 0x00
		reiniciar        = "" + ((char) 27) + ((char) 64);					// ESC @
		// Status do sensor do rolo de papel (DLE EOT 4): a resposta e um byte.
		status           = "" + ((char) 16) + ((char) 4) + ((char) 4);
		// Imprime o logotipo gravado na memoria da impressora (FS p 1 0).
		logo             = "" + ((char) 28) + ((char) 112) + ((char) 1) + ((char) 0);
	}

	/**
	 * Colunas disponiveis na fonte corrente: a condensada tem mais colunas e a expandida tem a
	 * metade.
	 */
	int colunasAtuais() {
		int n = condensado ? colunasCondensado : colunas;
		// Example: condensed plus expanded on the default widths gives 64 / 2 = 32 columns, and on
		// Datec_250 expanded normal font gives 16, with odd widths rounding down.
		return expandido ? n / 2 : n;
	}

	@Override
	public void escreverPadrao(String texto, StringBuffer buffer) {

		Utils.escreverPadrao(texto, buffer, colunasAtuais());
	}

	@Override
	public void centralizar(StringBuffer buffer, boolean ativar) {

		buffer.append(ativar ? centLiga : centDesliga);
	}

	@Override
	public void justificar(StringBuffer buffer, boolean ativar) {

		// Justificado e o alinhamento a esquerda (ESC a 0).
		if (ativar) {
			// With ativar false nothing is appended, so the alignment stays as it was.
			buffer.append(centDesliga);
		}
	}

	@Override
	public void condensado(StringBuffer buffer, boolean ativar, boolean UKS) {

		buffer.append(ativar ? condLiga : condDesl);
		// Recorded so later text wraps to colunasCondensado.
		condensado = ativar;
	}

	@Override
	public void expandido(StringBuffer buffer, String texto, boolean ativar) {

		if (ativar) {

			buffer.append(expandidoLiga);
			// The flag is set before escreverPadrao so the text wraps at half width, e.g. 24
			// columns in normal font.
			expandido = true;
			escreverPadrao(texto, buffer);

		} else {

			buffer.append(expandidoDesliga);
			expandido = false;

		}
	}

	@Override
	public void negrito(StringBuffer buffer, String texto, boolean ativar) {

		if (ativar) {

			buffer.append(negritoLiga);
			// Bold leaves the width unchanged, so no state is recorded.
			escreverPadrao(texto, buffer);

		} else {

			buffer.append(negritoDesliga);

		}
	}

	@Override
	public void sublinhado(StringBuffer buffer, boolean ativar) {

		buffer.append(ativar ? sublinhadoLiga : sublinhadoDesl);
	}

	@Override
	public void escreverVenda(String texto, StringBuffer buffer) {

		// One column narrower than escreverPadrao, e.g. 47 in normal font and 63 in condensed.
		Utils.escrever(texto, buffer, colunasAtuais() - 1, context);
	}

	@Override
	public void reiniciarParam(StringBuffer buffer) {

		// ESC @ volta a impressora ao estado inicial: fonte normal, sem negrito e sem expandido.
		buffer.append(reiniciar);
		// Cleared together with the ESC @ bytes so the width matches the reset printer.
		condensado = false;
		expandido = false;
	}

	@Override
	public void logotipo(StringBuffer buffer, boolean imprimir) {

		if (imprimir) {
			buffer.append(logo);
		}
	}

	@Override
	public void linhaDivisoria(StringBuffer buffer) {

		// Fills exactly the current width with underscores, e.g. 32 in expanded normal font, and
		// appends no line break.
		for (int i = 0; i < colunasAtuais(); i++) {
			buffer.append('_');
		}
	}

	/**
	 * Resposta do DLE EOT 4 em binario, 8 digitos do bit 7 ao bit 0 (ex.: "00010010"). Os bits 1
	 * e 4 sempre ligados e os bits 0 e 7 sempre desligados indicam uma resposta valida; bits 2 e
	 * 3 indicam pouco papel e bits 5 e 6 indicam fim do papel.
	 */
	@Override
	public HashMap<String, String> identificaStatus(String texto) {

		HashMap<String, String> status = new HashMap<String, String>();
		// Throws NumberFormatException if the trimmed reply is not a binary string.
		int valor = Integer.parseInt(texto.trim(), 2);

		// The mask keeps bits 0, 1, 4 and 7, and a valid reply such as 00010010 leaves exactly
		// 0x12.
		if ((valor & 0x93) != 0x12) {
			status.put("IMP", "ERRO");
			return status;
		}

		status.put("IMP", "OPERACIONAL");
		// Paper-out is tested first, so a reply with both pairs set, e.g. 01111110, reports SEM.
		if ((valor & 0x60) != 0) {
			status.put("PAPEL", "SEM");
		} else if ((valor & 0x0C) != 0) {
			status.put("PAPEL", "POUCO");
		}
		return status;
	}

	/**
	 * QR Code ESC/POS (GS ( k): modelo 2, modulo 4, correcao de erro M, grava os dados e imprime.
	 */
	@Override
	public void gerarQrCode(String sdados, StringBuffer qrCode) {

		String gsk = "" + ((char) 29) + ((char) 40) + ((char) 107);
		// The stored-data length counts the three bytes 49, 80, 48 before the data, e.g. 300
		// characters give 303, sent as low byte 47 and high byte 1.
		int tamanho = sdados.length() + 3;

		// Model, module size and error correction are set first, then the data is stored, and the
		// last function prints what was stored, so this order must hold.
		qrCode.append(gsk).append((char) 4).append((char) 0).append((char) 49).append((char) 65).append((char) 50).append((char) 0);
		qrCode.append(gsk).append((char) 3).append((char) 0).append((char) 49).append((char) 67).append((char) 4);
		qrCode.append(gsk).append((char) 3).append((char) 0).append((char) 49).append((char) 69).append((char) 49);
		qrCode.append(gsk).append((char) (tamanho % 256)).append((char) (tamanho / 256)).append((char) 49).append((char) 80).append((char) 48).append(sdados);
		qrCode.append(gsk).append((char) 3).append((char) 0).append((char) 49).append((char) 81).append((char) 48);
	}

	/**
	 * Codigo de barras CODE128 (GS k 73) no conjunto C: os digitos vao em pares, entao o codigo
	 * deve ter quantidade par de digitos (a chave do CF-e tem 44). Altura 80 pontos, modulo 2 e
	 * sem texto legivel, pois a chave ja e impressa acima.
	 */
	protected void codBarras128(String codigo, StringBuffer buffer) {

		// Each pair of digits becomes one character, so 44 digits give 22 characters after the
		// two-character prefix; with an odd count the last digit is not encoded.
		StringBuilder dados = new StringBuilder().append((char) 123).append((char) 67);	// {C
		for (int i = 0; i + 1 < codigo.length(); i += 2) {
			// A pair that is not numeric throws NumberFormatException.
			dados.append((char) Integer.parseInt(codigo.substring(i, i + 2)));
		}

		buffer.append((char) 29).append((char) 104).append((char) 80);		// GS h 80
		buffer.append((char) 29).append((char) 119).append((char) 2);		// GS w 2
		buffer.append((char) 29).append((char) 72).append((char) 0);		// GS H 0
		// The single length byte also counts the prefix, e.g. 24 for a 44-digit key.
		buffer.append((char) 29).append((char) 107).append((char) 73).append((char) dados.length()).append(dados);
	}
}

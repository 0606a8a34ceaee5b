/*
 * Runs each sale step through NFCe and asserts that it returns 1, so a broken step fails at that
 * step. It reads values back from the XML with plain indexOf. It also recomputes the key digit and
 * the QR hash itself, so they can be compared with NFCe's output. It has no state; configuration
 * goes through Utils with the given Context.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TimeZone;

/**
 * Apoio dos testes de NFC-e: uma venda feita pelas chamadas de NFCe que a fachada faz, na ordem
 * da fachada (abertura, itens, totalizacao, pagamento, encerramento), e as contas de conferencia
 * (digito da chave e hash do QR code) feitas aqui, sem o codigo do projeto.
 */
final class VendaNFCe {

	/** O fuso dos pontos de venda; sem horario de verao, o deslocamento e sempre -03:00. */
	static final TimeZone FUSO = TimeZone.getTimeZone("America/Sao_Paulo");

	/**
	 * Static helpers only.
	 */
	private VendaNFCe() {
	}

	/** NFCe como a fachada a cria, com o GNE_Framework.xml padrao ja gerado. */
	static NFCe nfce(Context context) {
		NFCe nf = new NFCe(context);
		nf.GerarXmlAuxiliar();
		return nf;
	}

	/** Abertura sem consumidor identificado. */
	static void abrir(NFCe nf) {
		assertEquals(1, nf.fnAbrirNFCePersistencia(new String[] {"", "", "", "", "", "", "", "", ""}));
	}

	/** Item sem desconto, pela ordem de fnVenderCompletoNFCePersistencia. */
	static void vender(NFCe nf, String carga, String qtde, String preco, String codigo, String descricao) {
		// Only carga, quantity, price, code and description vary; the discount is always "D$"
		// 0.00, and the other product fields are fixed.
		assertEquals(1, nf.fnVenderCompletoNFCePersistencia(carga, qtde, preco, "D$", "0.00", codigo, "21069090", "5102", "UN",
				descricao, ""));
	}

	/** Totaliza sem desconto, paga em dinheiro e encerra sem mensagem: o XML de envio da nota. */
	static String fechar(NFCe nf, String pago) {
		assertEquals(1, nf.fnTotalizarNFCePersistencia(new String[] {"D$", "0.00"}));
		assertEquals(1, nf.fnPagarNFCePersistencia(new String[] {"01", pago}));
		assertEquals(1, nf.fnEncerrarNFCePersistencia(""));
		return nf.fnGerarXMLEnvio(1);
	}

	/** Texto entre a primeira abertura e o fechamento da tag. */
	static String tag(String xml, String nome) {
		int ini = xml.indexOf("<" + nome + ">");
		// The close tag is searched from the opening tag onward; if either tag is missing the
		// result is null.
		int fim = xml.indexOf("</" + nome + ">", ini);
		// The extra 2 skips the "<" and ">" around the name.
		return ini < 0 || fim < 0 ? null : xml.substring(ini + nome.length() + 2, fim);
	}

	/** Conteudo do det de numero n. */
	static String item(String xml, int n) {
		int ini = xml.indexOf("<det nItem=\"" + n + "\">");
		// Returns null when that det is absent, which the cancellation test relies on.
		return ini < 0 ? null : xml.substring(ini, xml.indexOf("</det>", ini));
	}

	/** Chave de acesso tirada do Id da infNFe. */
	static String chave(String xml) {
		// The 7 skips the characters Id="NFe, and the 44 characters after them are taken as the
		// key.
		int ini = xml.indexOf("Id=\"NFe") + 7;
		return xml.substring(ini, ini + 44);
	}

	/** Digito da chave: pesos 2 a 9 da direita para a esquerda, modulo 11 (restos 0 e 1 dao 0). */
	static int digitoModulo11(String chave43) {
		int soma = 0;
		int peso = 2;
		for (int i = chave43.length() - 1; i >= 0; i--) {
			soma += (chave43.charAt(i) - '0') * peso;
			// Weights cycle 2 to 9 from the rightmost digit. Worked: "11" gives 1*2 + 1*3 = 5, 5 %
			// 11 = 5, digit 11 - 5 = 6.
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		// Remainders 0 and 1 give digit 0, which keeps the digit to a single character.
		return resto < 2 ? 0 : 11 - resto;
	}

	/** SHA-1 em hexadecimal maiusculo. */
	static String sha1(String texto) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8))) {
			// Two uppercase hex digits per byte; Formatter prints negative bytes as unsigned
			// values, so each byte stays two characters.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	static String valor(String caminho, Context context) {
		// Reads with the same flag 1 that alterar uses for writing.
		return Utils.pesquisarValor(caminho, 1, context);
	}

	static void alterar(String caminho, String valor, Context context) {
		// A write that does not return 1, such as one to a misspelled path, fails the test here.
		assertEquals(1, Utils.RegAlterarValor(caminho, valor, 1, context));
	}
}

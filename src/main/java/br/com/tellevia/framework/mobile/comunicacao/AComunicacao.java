/*
 * Base for printer links: subclasses supply the transport, the parameters and the raw reads and
 * writes. This class picks the subclass from TIPO and adds a blocking wait for printing to end,
 * built only on escreverDados and lerDados. A shared default SOCKET instance is built when the
 * class is first loaded.
 */
package br.com.tellevia.framework.mobile.comunicacao;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.impl.SerialTellevia;
import br.com.tellevia.framework.mobile.comunicacao.impl.SocketTellevia;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Canal de comunicacao com a impressora. As implementacoes (SOCKET, SERIAL) sao criadas por
 * getComunicacao a partir do mapa do identificador de comunicacao, que traz as chaves do
 * identificador mais NOME e TIPO.
 */
public abstract class AComunicacao implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Comunicacao usada quando a configuracao nao traz um identificador de comunicacao: SOCKET em
	 * 127.0.0.1, porta 9100 (a porta de impressao direta). HOST e PORT podem ser trocados com
	 * setParameter; o Context e passado depois por setContext.
	 */
	public static final AComunicacao COMUNICACAO_PADRAO = getComunicacao(null, parametrosPadrao());

	/** Pedido de status do sensor de papel (GS r 1): a impressora so o responde depois de imprimir o que recebeu antes. */
	private static final byte[] STATUS_SENSOR_PAPEL = {0x1D, 0x72, 0x01};

	/** Produto que esta usando a comunicacao: 0 para envio comum, 1 para leitura de resposta de ECF. */
	public int produto = 0;

	/** Nome da instancia no log. */
	protected String originLog;

	/** Tipo da comunicacao (SOCKET, SERIAL...), vindo da chave TIPO. */
	private String pszTipoComunicacao;

	public abstract void setContext(Context context);

	public abstract boolean escreverDados(String dados);

	public abstract boolean escreverDados(byte[] dados);

	public abstract void escreverQrCode(String dados);

	public abstract void fechar();

	public abstract void iniciar();

	public abstract boolean isConnected();

	public abstract boolean lerDados(char[] buffer);

	public abstract void setParameter(String chave, String valor);

	public abstract String getParameter(String chave);

	/**
	 * Cria a comunicacao do tipo indicado pela chave TIPO do mapa.
	 *
	 * @param context  Context da aplicacao
	 * @param settings Parametros do identificador de comunicacao, mais NOME e TIPO
	 * @return a comunicacao criada (ainda fechada)
	 */
	public static AComunicacao getComunicacao(Context context, Map<String, String> settings) {
		// TIPO is matched exactly: "socket" is rejected like any unknown type.
		String tipo = settings.get("TIPO");
		AComunicacao comunicacao;

		if (tipo == null) {
			// Thrown before any instance is built, so a bad map leaves nothing open.
			throw new TelleviaComunicacaoException("Parametro Obrigatorio TIPO nao encontrado no identificador de Comunicacao.");
		}

		if (tipo.equals("SOCKET")) {
			comunicacao = new SocketTellevia(context, settings);
		} else if (tipo.equals("SERIAL")) {
			comunicacao = new SerialTellevia(context, settings);
		} else {
			throw new TelleviaComunicacaoException("Tipo de Comunicacao [" + tipo + "] nao suportado.");
		}

		// Set only here, so it stays null on an instance made directly with new.
		comunicacao.pszTipoComunicacao = tipo;
		return comunicacao;
	}

	/**
	 * Tipo da comunicacao, como dado na chave TIPO.
	 */
	public String getPszTipoComunicacao() {
		return pszTipoComunicacao;
	}

	/**
	 * Aguarda o termino da impressao: envia o pedido de status do sensor de papel, que a impressora
	 * responde depois de imprimir o que ja recebeu, e le a resposta dentro do TIMEOUT da
	 * comunicacao.
	 *
	 * @return 1 impressao terminada; -51 impressora sem papel; 0 sem resposta da impressora
	 */
	public int fnAguardarTerminoImpressao() {
		// Only the first character is examined; the rest of the buffer gives lerDados room for a
		// longer reply.
		char[] resposta = new char[64];

		log(1, "Aguardando termino da impressao");

		if (!escreverDados(STATUS_SENSOR_PAPEL)) {
			// When the byte write fails, the same three codes are sent as text: ISO-8859-1 maps
			// each byte to the char with the same value.
			escreverDados(new String(STATUS_SENSOR_PAPEL, StandardCharsets.ISO_8859_1));
		}

		if (!lerDados(resposta)) {
			log(16, "Impressora nao respondeu ao termino da impressao");
			return 0;
		}

		// Bits 2 e 3 ligados: sensor de fim do papel.
		if ((resposta[0] & 0x0C) != 0) {
			log(16, "Impressora sem papel");
			return -51;
		}

		log(16, "Impressao terminada");
		return 1;
	}

	/**
	 * originLog is whatever the subclass set; the level is passed through unchanged.
	 */
	protected void log(int nivel, String mensagem) {
		TelleviaLogger.getReference().log(nivel, originLog, mensagem);
	}

	/**
	 * Builds a new map on each call, so the default instance shares it with no one.
	 */
	private static Map<String, String> parametrosPadrao() {
		Map<String, String> parametros = new HashMap<String, String>();
		parametros.put("TIPO", "SOCKET");
		parametros.put("NOME", "##PADRAO");
		parametros.put("HOST", "127.0.0.1");
		parametros.put("PORT", "9100");
		return parametros;
	}
}

/*
 * Declares the output every printer model must produce, with each method appending commands and
 * text to a caller-supplied StringBuffer, so the order of calls is the order of bytes in the
 * buffer. The public command strings start empty, so a model that never assigns one emits nothing
 * for it, as TECTOY_380 does for condensed mode. Width is not kept here: in Tellevia the text
 * methods read the font state that condensado, expandido and reiniciarParam set, so a font change
 * must come before the text it affects.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import java.util.HashMap;

/**
 * Formatacao de impressao de um modelo de impressora. Os layouts chamam estes metodos na ordem
 * do papel, e cada modelo acrescenta ao buffer os seus comandos junto com o texto.
 */
public abstract class Formatacao {

	/** Comandos de liga/desliga que o framework troca pelas marcas de texto (<b>, <s>, <ce>, <c>). */
	public String negritoLiga = "";
	public String negritoDesliga = "";
	public String sublinhadoLiga = "";
	public String sublinhadoDesl = "";
	public String centLiga = "";
	public String centDesliga = "";
	public String condLiga = "";
	public String condDesl = "";

	/** Comando de reinicio dos parametros da impressora. */
	public String reiniciar = "";

	/** Comando de pedido de status da impressora. */
	public String status = "";

	/**
	 * Escreve o texto na largura do modelo. D_ASTERISCO separa as colunas da linha.
	 */
	public abstract void escreverPadrao(String texto, StringBuffer buffer);

	/**
	 * Appends only a command, and any text goes through a separate call.
	 */
	public abstract void centralizar(StringBuffer buffer, boolean ativar);

	public abstract void justificar(StringBuffer buffer, boolean ativar);

	public abstract void condensado(StringBuffer buffer, boolean ativar, boolean UKS);

	/**
	 * Com ativar, liga a fonte expandida e escreve o texto; sem ativar, desliga.
	 */
	public abstract void expandido(StringBuffer buffer, String texto, boolean ativar);

	/**
	 * Com ativar, liga o negrito e escreve o texto; sem ativar, desliga.
	 */
	public abstract void negrito(StringBuffer buffer, String texto, boolean ativar);

	public abstract void sublinhado(StringBuffer buffer, boolean ativar);

	/**
	 * Escreve a linha de um item de venda (colunas separadas por D_ASTERISCO).
	 */
	public abstract void escreverVenda(String texto, StringBuffer buffer);

	/**
	 * Besides the reset command, an implementation may need to clear its own font state, as
	 * Tellevia does.
	 */
	public abstract void reiniciarParam(StringBuffer buffer);

	public abstract void logotipo(StringBuffer buffer, boolean imprimir);

	public abstract void linhaDivisoria(StringBuffer buffer);

	/**
	 * Interpreta a resposta ao comando de status. Chaves: "IMP" (estado da impressora) e
	 * "PAPEL" ("POUCO" ou "SEM", ausente quando o papel esta normal).
	 */
	public abstract HashMap<String, String> identificaStatus(String texto);

	public abstract void gerarQrCode(String sdados, StringBuffer qrCode);
}

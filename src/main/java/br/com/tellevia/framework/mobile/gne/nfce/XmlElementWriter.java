/*
 * Writes one element by passing an empty fourth part to XmlEventTagAppender, so nothing is
 * appended after the closing text.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Escreve um elemento no XML em montagem: abertura + valor + fechamento.
 */
public class XmlElementWriter {

	public static void write(StringBuffer xml, String abertura, String valor, String fechamento) {
		XmlEventTagAppender.append(xml, abertura, valor, fechamento, "");
	}
}

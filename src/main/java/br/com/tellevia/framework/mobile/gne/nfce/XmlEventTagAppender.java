/*
 * Appends four strings in order to a StringBuffer and returns that same buffer, so element writers
 * can chain further appends.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Acrescenta quatro partes ao XML em montagem e o devolve, para os appends seguintes.
 */
public class XmlEventTagAppender {

	public static StringBuffer append(StringBuffer xml, String a, String b, String c, String d) {
		return xml.append(a).append(b).append(c).append(d);
	}
}

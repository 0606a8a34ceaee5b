package br.com.tellevia.framework.mobile;

/**
 * Acrescenta quatro partes ao StringBuilder e o devolve, para os appends seguintes.
 */
public class FourPartAppender {

	public static StringBuilder a(StringBuilder sb, String a, String b, String c, String d) {
		return sb.append(a).append(b).append(c).append(d);
	}
}

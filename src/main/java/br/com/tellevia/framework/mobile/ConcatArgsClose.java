package br.com.tellevia.framework.mobile;

/**
 * Acrescenta quatro partes ao StringBuilder e devolve o texto completo.
 */
public class ConcatArgsClose {

	public static String a(StringBuilder sb, String a, String b, String c, String d) {
		return FourPartAppender.a(sb, a, b, c, d).toString();
	}
}

package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de CallLogBuilder.a: cinco textos em sequencia.
 */
public class ConcatArgsPair {

	public static String concat(String a, String b, String c, String d, String e) {
		return CallLogBuilder.a(a, b, c, d, e);
	}
}

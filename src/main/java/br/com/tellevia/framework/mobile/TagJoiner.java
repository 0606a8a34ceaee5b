package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de ConcatArgsSingle.a: a + b + c.
 */
public class TagJoiner {

	public static String concat(String a, String b, String c) {
		return ConcatArgsSingle.a(a, b, c);
	}
}

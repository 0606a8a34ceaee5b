package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.ConcatArgsSingle;

/**
 * Mesmo trabalho de ConcatArgsSingle.a: a + b + c.
 */
public class TextJoiner {

	public static String a(String a, String b, String c) {
		return ConcatArgsSingle.a(a, b, c);
	}

	public static String join(String a, String b, String c) {
		return ConcatArgsSingle.a(a, b, c);
	}
}

package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.PrefixJoiner;

/**
 * Mesmo trabalho de PrefixJoiner.a: a + b.
 */
public class CsrtComposer {

	public static String a(String a, String b) {
		return PrefixJoiner.a(a, b);
	}

	public static String compose(String a, String b) {
		return PrefixJoiner.a(a, b);
	}

	public static String concat(String a, String b) {
		return PrefixJoiner.a(a, b);
	}
}

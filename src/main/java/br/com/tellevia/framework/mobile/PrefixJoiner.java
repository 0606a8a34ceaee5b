package br.com.tellevia.framework.mobile;

/**
 * Concatena dois textos: a + b.
 */
public class PrefixJoiner {

	public static String a(String a, String b) {
		return a + b;
	}

	public static String join(String a, String b) {
		return a(a, b);
	}
}

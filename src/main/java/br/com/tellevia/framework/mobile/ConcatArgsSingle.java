package br.com.tellevia.framework.mobile;

/**
 * Concatena tres textos: a + b + c.
 */
public class ConcatArgsSingle {

	public static String a(String a, String b, String c) {
		return a + b + c;
	}

	public static String concat(String a, String b, String c) {
		return a(a, b, c);
	}
}

package br.com.tellevia.framework.mobile.gne;

/**
 * Mesmo trabalho de TagBuilder.a: StringBuilder aberto com a + b.
 */
public class DateTimePrefixBuilder {

	public static StringBuilder a(String a, String b) {
		return TagBuilder.a(a, b);
	}

	public static StringBuilder build(String a, String b) {
		return TagBuilder.a(a, b);
	}

	public static StringBuilder start(String a, String b) {
		return TagBuilder.a(a, b);
	}
}

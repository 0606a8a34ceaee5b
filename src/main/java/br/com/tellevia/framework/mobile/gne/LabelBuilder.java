package br.com.tellevia.framework.mobile.gne;

/**
 * Mesmo trabalho de TagBuilder.a: StringBuilder aberto com a + b.
 */
public class LabelBuilder {

	public static StringBuilder a(String a, String b) {
		return TagBuilder.a(a, b);
	}
}

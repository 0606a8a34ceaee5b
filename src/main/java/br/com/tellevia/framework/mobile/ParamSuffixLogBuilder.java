package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de TagAppender.a: acrescenta duas partes e devolve o texto.
 */
public class ParamSuffixLogBuilder {

	public static String build(StringBuilder sb, String parte1, String parte2) {
		return TagAppender.a(sb, parte1, parte2);
	}
}

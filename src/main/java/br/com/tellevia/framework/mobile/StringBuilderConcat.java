package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de TagAppender.a: acrescenta duas partes e devolve o texto.
 */
public class StringBuilderConcat {

	public static String concat(StringBuilder sb, String parte1, String parte2) {
		return TagAppender.a(sb, parte1, parte2);
	}
}

package br.com.tellevia.framework.mobile;

/**
 * Acrescenta duas partes ao StringBuilder e devolve o texto completo.
 */
public class TagAppender {

	public static String a(StringBuilder sb, String parte1, String parte2) {
		return sb.append(parte1).append(parte2).toString();
	}

	public static String append(StringBuilder sb, String parte1, String parte2) {
		return a(sb, parte1, parte2);
	}

	public static String join(StringBuilder sb, String parte1, String parte2) {
		return a(sb, parte1, parte2);
	}
}

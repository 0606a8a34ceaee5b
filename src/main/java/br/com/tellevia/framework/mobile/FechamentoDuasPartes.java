/*
 * Changes sb in place and returns all its text, not just the two new parts.
 */
package br.com.tellevia.framework.mobile;

/**
 * Acrescenta duas partes ao StringBuilder e devolve o texto completo.
 */
public class FechamentoDuasPartes {

	public static String fechar(StringBuilder sb, String parte1, String parte2) {
		return sb.append(parte1).append(parte2).toString();
	}
}

/*
 * Concatenates the prefix and the number, e.g. ("n=", 5) gives "n=5".
 */
package br.com.tellevia.framework.mobile;

/**
 * Junta um texto e um valor inteiro: prefixo + valor.
 */
public class ValueFormatter {

	public static String format(String prefixo, int valor) {
		return prefixo + valor;
	}
}

/*
 * Plain concatenation: a null part becomes 'null' instead of throwing.
 */
package br.com.tellevia.framework.mobile;

/**
 * Concatena dois textos: a + b.
 */
public class JuncaoDuasPartes {

	public static String juntar(String a, String b) {
		return a + b;
	}
}

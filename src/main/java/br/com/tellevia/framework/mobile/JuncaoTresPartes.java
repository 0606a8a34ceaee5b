/*
 * Like JuncaoDuasPartes, but with three parts; null parts read 'null'.
 */
package br.com.tellevia.framework.mobile;

/**
 * Concatena tres textos: a + b + c.
 */
public class JuncaoTresPartes {

	public static String juntar(String a, String b, String c) {
		return a + b + c;
	}
}

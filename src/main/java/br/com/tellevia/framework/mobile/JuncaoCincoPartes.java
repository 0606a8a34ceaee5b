/*
 * Goes through AberturaCincoPartes with a new builder on each call; null parts read 'null'.
 */
package br.com.tellevia.framework.mobile;

/**
 * Concatena cinco textos em sequencia.
 */
public class JuncaoCincoPartes {

	public static String juntar(String a, String b, String c, String d, String e) {
		return AberturaCincoPartes.abrir(a, b, c, d, e).toString();
	}
}

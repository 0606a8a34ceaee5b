package br.com.tellevia.framework.mobile;

/**
 * Concatena cinco textos em sequencia.
 */
public class CallLogBuilder {

	public static String a(String a, String b, String c, String d, String e) {
		return AberturaCincoPartes.abrir(a, b, c, d, e).toString();
	}
}

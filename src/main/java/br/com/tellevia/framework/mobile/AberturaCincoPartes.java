/*
 * Starts a new StringBuilder holding a through e in order; a null part appends the text 'null'.
 */
package br.com.tellevia.framework.mobile;

/**
 * Abre um StringBuilder com cinco partes em sequencia, para os appends seguintes.
 */
public class AberturaCincoPartes {

	public static StringBuilder abrir(String a, String b, String c, String d, String e) {
		return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
	}
}

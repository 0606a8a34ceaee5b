/*
 * Static helper that starts a StringBuilder holding the two texts joined, so the caller can keep
 * appending to it.
 */
package br.com.tellevia.framework.mobile.gne;

/**
 * Abre um StringBuilder com dois textos (por exemplo nome da tag + separador), para os appends
 * seguintes.
 */
public class AberturaDuasPartes {

	public static StringBuilder abrir(String a, String b) {
		return new StringBuilder(a).append(b);
	}
}

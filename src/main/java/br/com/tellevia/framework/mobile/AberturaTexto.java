/*
 * Starts a builder from texto; a null texto throws NullPointerException.
 */
package br.com.tellevia.framework.mobile;

/**
 * Abre um StringBuilder com o texto inicial, para os appends seguintes.
 */
public class AberturaTexto {

	public static StringBuilder abrir(String texto) {
		return new StringBuilder(texto);
	}
}

package br.com.tellevia.framework.mobile;

/**
 * Abre um StringBuilder com o texto inicial, para os appends seguintes.
 */
public class BufferWrapper {

	public static StringBuilder a(String texto) {
		return new StringBuilder(texto);
	}

	public static StringBuilder wrap(String texto) {
		return a(texto);
	}

	public static StringBuilder builder(String texto) {
		return a(texto);
	}
}

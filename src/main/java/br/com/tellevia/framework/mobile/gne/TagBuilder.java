package br.com.tellevia.framework.mobile.gne;

/**
 * Abre um StringBuilder com dois textos (por exemplo nome da tag + separador), para os appends
 * seguintes.
 */
public class TagBuilder {

	public static StringBuilder a(String a, String b) {
		return new StringBuilder(a).append(b);
	}

	public static StringBuilder build(String a, String b) {
		return a(a, b);
	}

	public static StringBuilder start(String a, String b) {
		return a(a, b);
	}
}

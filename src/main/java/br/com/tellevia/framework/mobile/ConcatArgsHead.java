package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de ParamLogBuilder.a: StringBuilder com cinco partes.
 */
public class ConcatArgsHead {

	public static StringBuilder concat(String a, String b, String c, String d, String e) {
		return ParamLogBuilder.a(a, b, c, d, e);
	}
}

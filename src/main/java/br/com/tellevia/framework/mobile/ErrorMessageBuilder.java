/*
 * Delegates to ErrorMessages.build with an empty suffix, changing prefixo in place.
 */
package br.com.tellevia.framework.mobile;

/**
 * Texto de erro: prefixo + mensagem da excecao.
 */
public class ErrorMessageBuilder {

	public static String build(Throwable e, StringBuilder prefixo) {
		return ErrorMessages.build(e, prefixo, "");
	}
}

package br.com.tellevia.framework.mobile;

/**
 * Texto de erro: prefixo + mensagem da excecao.
 */
public class ErrorMessageBuilder {

	public static String a(Throwable e, StringBuilder prefixo) {
		return ErrorMessages.build(e, prefixo, "");
	}
}

package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de ErrorMessageBuilder.a: prefixo + mensagem da excecao.
 */
public class ErrorMessageAppender {

	public static String append(Throwable e, StringBuilder prefixo) {
		return ErrorMessageBuilder.a(e, prefixo);
	}
}

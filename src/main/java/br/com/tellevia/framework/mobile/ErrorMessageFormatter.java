package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de ErrorMessageBuilder.a: prefixo + mensagem da excecao.
 */
public class ErrorMessageFormatter {

	public static String format(Throwable e, StringBuilder prefixo) {
		return ErrorMessageBuilder.a(e, prefixo);
	}
}

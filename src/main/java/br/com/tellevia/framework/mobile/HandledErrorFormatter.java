package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Mesmo trabalho de ExceptionReturnMessage.build: linha de log quando a excecao vira codigo de
 * retorno.
 */
public class HandledErrorFormatter {

	public static String format(TelleviaException e, StringBuilder prefixo, String sufixo) {
		return ExceptionReturnMessage.build(e, prefixo, sufixo);
	}
}

package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Mesmo trabalho de ExceptionLogMessage.build: linha de log quando a excecao e relancada.
 */
public class RethrowErrorFormatter {

	public static String format(TelleviaException e, StringBuilder prefixo, String sufixo) {
		return ExceptionLogMessage.build(e, prefixo, sufixo);
	}
}

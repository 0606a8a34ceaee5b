/*
 * Works like ExceptionLogMessage but uses getExceptionReturn(); prefixo is changed in place, and
 * its whole content, prefix included, is returned.
 */
package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Linha de log de saida quando a excecao vira codigo de retorno: prefixo + getExceptionReturn()
 * + sufixo.
 */
public class ExceptionReturnMessage {

	public static String build(TelleviaException e, StringBuilder prefixo, String sufixo) {
		return prefixo.append(e.getExceptionReturn()).append(sufixo).toString();
	}
}

/*
 * Writes getExceptionLog() and sufixo into prefixo itself and returns the full text, so a reused
 * builder still holds earlier lines.
 */
package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * Linha de log de saida quando a excecao e relancada: prefixo + getExceptionLog() + sufixo.
 */
public class ExceptionLogMessage {

	public static String build(TelleviaException e, StringBuilder prefixo, String sufixo) {
		return prefixo.append(e.getExceptionLog()).append(sufixo).toString();
	}
}

/*
 * Appends into prefixo itself and returns its whole text; a null message appends 'null'.
 */
package br.com.tellevia.framework.mobile;

/**
 * Texto de erro: prefixo + mensagem da excecao + sufixo.
 */
public class ErrorMessages {

	public static String build(Throwable e, StringBuilder prefixo, String sufixo) {
		return prefixo.append(e.getMessage()).append(sufixo).toString();
	}
}

/*
 * Built from a message alone, so its getCode is always the generic -1.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Erro de configuracao ou leitura do scanner.
 */
public class TelleviaScanException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaScanException(String msg) {
		super(msg);
	}
}

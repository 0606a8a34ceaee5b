/*
 * Unchecked exception with a caller-chosen code beside the message; it has no message-only
 * constructor, so every instance carries an explicit code.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Erro de validacao de parametros do CF-e. Nao e subclasse de TelleviaException: os dois tipos
 * sao capturados em blocos separados e em qualquer ordem.
 */
public class TelleviaCheckedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public TelleviaCheckedException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

/*
 * Unchecked base for the framework's errors, pairing a message with an integer code; subclasses
 * choose either the coded constructor or the message-only one.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Excecao do framework: leva o codigo de retorno que o metodo da fachada devolve quando
 * TRATAEXCECAO for "FALSE", e a mensagem registrada no log quando ela for relancada.
 */
public class TelleviaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public TelleviaException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	/**
	 * Excecao sem codigo proprio: fica com o codigo de erro generico -1.
	 */
	public TelleviaException(String msg) {
		// Delegating keeps a single place that sets both fields.
		this(-1, msg);
	}

	public int getCode() {
		return code;
	}

	/**
	 * Texto registrado no log quando a excecao e relancada: a mensagem.
	 */
	public String getExceptionLog() {
		return getMessage();
	}

	/**
	 * Texto registrado no log quando a excecao vira retorno: o codigo.
	 */
	public String getExceptionReturn() {
		// The code as decimal text, e.g. -51 gives "-51".
		return String.valueOf(code);
	}
}

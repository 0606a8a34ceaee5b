/*
 * Only a coded constructor exists, so every instance carries the code its caller passes.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Erro retornado pela impressora fiscal.
 */
public class TelleviaECFException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaECFException(int code, String msg) {
		super(code, msg);
	}
}

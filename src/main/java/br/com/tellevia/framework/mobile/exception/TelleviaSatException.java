/*
 * Has only a coded constructor, so the caller always supplies the code returned by getCode.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Erro retornado pelo equipamento SAT.
 */
public class TelleviaSatException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaSatException(int code, String msg) {
		super(code, msg);
	}
}

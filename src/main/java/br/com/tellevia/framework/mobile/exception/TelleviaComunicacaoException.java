/*
 * Built without a code, through the parent's message-only constructor, so getCode always returns
 * -1.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Erro de comunicacao com o dispositivo (socket, serial, bluetooth).
 */
public class TelleviaComunicacaoException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaComunicacaoException(String msg) {
		super(msg);
	}
}

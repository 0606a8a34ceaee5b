/*
 * Exception for errors in web service parameters or responses; it carries only a message, which it
 * passes to TelleviaException.
 */
package br.com.tellevia.framework.mobile.exception;

/**
 * Erro de parametro ou de resposta do web service.
 */
public class TelleviaWebServiceException extends TelleviaException {

	private static final long serialVersionUID = 1L;

	public TelleviaWebServiceException(String msg) {
		super(msg);
	}
}

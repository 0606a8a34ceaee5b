/*
 * Contract for receiving log lines: TelleviaLogger calls check first and calls traceOcurred only
 * when it returns true.
 */
package br.com.tellevia.framework.mobile.log.listeners;

import java.util.Date;

/**
 * Ouvinte das linhas de log do TelleviaLogger.
 */
public interface ITraceListener {

	/**
	 * Diz se a linha de nivel level do logger indicado deve ser entregue a este ouvinte.
	 */
	boolean check(int level, String logger);

	void traceOcurred(int level, String logger, String message, Date dateTime);
}

/*
 * Provides a single shared logger, created on the first getReference under the class lock, which
 * passes each line to the registered listeners. The listener list is copy-on-write, so log walks a
 * snapshot while listeners are added or removed. active is volatile, so setActive on one thread is
 * seen by the threads that log.
 */
package br.com.tellevia.framework.mobile.log;

import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logger unico do framework. Cada linha vai aos ouvintes cujo check aceita o nivel e o nome do
 * logger. Enquanto nao for ativado, nenhuma linha e entregue.
 */
public class TelleviaLogger {

	private static TelleviaLogger reference;

	private final List<ITraceListener> listeners = new CopyOnWriteArrayList<ITraceListener>();
	private volatile boolean active = false;

	private TelleviaLogger() {
	}

	public static synchronized TelleviaLogger getReference() {
		if (reference == null)
			reference = new TelleviaLogger();
		return reference;
	}

	public void log(int level, String loggerName, String msg) {
		if (!active)
			return;

		// One timestamp is taken per line and shared by every listener that accepts it.
		Date dateTime = new Date();
		for (ITraceListener listener : listeners) {
			if (listener.check(level, loggerName))
				listener.traceOcurred(level, loggerName, msg, dateTime);
		}
	}

	public void addTraceListener(ITraceListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeTraceListener(ITraceListener listener) {
		listeners.remove(listener);
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}

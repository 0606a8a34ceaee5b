package br.com.tellevia.framework.mobile.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

public class TelleviaLoggerTest {

	@Test
	public void entregaSoQuandoAtivoEAceitoPeloOuvinte() {
		final List<String> linhas = new ArrayList<String>();
		ITraceListener ouvinte = new ITraceListener() {
			@Override
			public boolean check(int level, String logger) {
				return logger.equals("FACHADA") && (level & (1 | 0x10)) != 0;
			}

			@Override
			public void traceOcurred(int level, String logger, String message, Date dateTime) {
				linhas.add(level + ":" + message);
			}
		};
		TelleviaLogger logger = TelleviaLogger.getReference();
		logger.addTraceListener(ouvinte);
		try {
			logger.setActive(false);
			logger.log(1, "FACHADA", "antes");
			logger.setActive(true);
			logger.log(1, "FACHADA", "entrada");
			logger.log(65536, "FACHADA", "erro");
			logger.log(16, "OUTRA", "saida");
			logger.log(16, "FACHADA", "saida");
			assertEquals("[1:entrada, 16:saida]", linhas.toString());
		} finally {
			logger.removeTraceListener(ouvinte);
		}
	}
}

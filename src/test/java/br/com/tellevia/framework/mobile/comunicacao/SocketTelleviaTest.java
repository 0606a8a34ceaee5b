/*
 * Starts a loopback printer, builds a socket connection to it through AComunicacao.getComunicacao
 * from a parameter map, and checks that written data reaches the printer and how the
 * wait-for-print result changes once the printer reports no paper. The printer must be running
 * before the connection opens, and teardown closes the connection before stopping the printer. A
 * second case checks that an unsupported TIPO makes the factory throw.
 */
package br.com.tellevia.framework.mobile.comunicacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import impressoraloopback.ImpressoraLoopback;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SocketTellevia, criada por AComunicacao.getComunicacao, falando com a impressora loopback.
 */
public class SocketTelleviaTest {

	private ImpressoraLoopback impressora;
	private AComunicacao comm;

	@Before
	public void iniciar() throws Exception {
		// The port is read back with getPorta for the HOST/PORT map below instead of being fixed,
		// because 0 is passed here.
		impressora = new ImpressoraLoopback(0).iniciar();

		Map<String, String> parametros = new HashMap<String, String>();
		parametros.put("TIPO", "SOCKET");
		parametros.put("NOME", "##TESTE");
		parametros.put("HOST", "127.0.0.1");
		parametros.put("PORT", String.valueOf(impressora.getPorta()));
		parametros.put("TIMEOUT", "1000");
		comm = AComunicacao.getComunicacao(null, parametros);
		comm.iniciar();
	}

	@After
	public void parar() {
		comm.fechar();
		impressora.parar();
	}

	@Test
	public void aguardaTerminoDaImpressao() {
		assertTrue(comm.escreverDados("CUPOM"));
		assertEquals(1, comm.fnAguardarTerminoImpressao());
		// The stored print ends in a newline that the test itself never wrote.
		assertEquals("CUPOM\n", impressora.lerImpressao());

		impressora.setSemPapel(true);
		// Only the paper flag changed, and the same wait now returns -51 instead of 1.
		assertEquals(-51, comm.fnAguardarTerminoImpressao());
	}

	@Test(expected = TelleviaComunicacaoException.class)
	public void tipoSemImplementacao() {
		Map<String, String> parametros = new HashMap<String, String>();
		parametros.put("TIPO", "BLUETOOTH");
		// The factory call alone must throw, so iniciar is never reached.
		AComunicacao.getComunicacao(null, parametros);
	}
}

/*
 * Takes one NFS-e from opening to printed note. Before each test a fresh loopback printer and
 * gateway start on free ports, and the default link's PORT is set to the printer. The facade then
 * opens a service sale, sells one item and closes it. The test checks the RPS counter and then the
 * printed note, which is read only after the link is closed and a status request on a separate
 * socket has been answered.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.gne.Utils;

import gatewaylocal.GatewayLocal;
import impressoraloopback.ImpressoraLoopback;

import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NFS-e pela fachada: abre, vende e encerra; o envio vai ao gateway local (CONFIGURACAO\
 * EnderecoServidor), a nota autorizada e impressa na impressora loopback e o RPS avanca.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileNFSeTest {

	private Context context;
	private ImpressoraLoopback impressora;
	private GatewayLocal gateway;

	@Before
	public void iniciar() throws Exception {
		context = RuntimeEnvironment.getApplication();
		impressora = new ImpressoraLoopback(0).iniciar();
		gateway = GatewayLocal.iniciar(0);
		// Set before the test calls inicializar, so the facade's link goes to this printer.
		AComunicacao.COMUNICACAO_PADRAO.setParameter("PORT", String.valueOf(impressora.getPorta()));
	}

	@After
	public void parar() {
		impressora.parar();
		gateway.parar();
	}

	@Test
	public void notaDeServicoAbertaVendidaEEncerrada() throws Exception {
		TelleviaMobile tm = TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=FALSE)");
		assertEquals(1, tm.RegAlterarValor_NFSe("NFSe\\EmpPK", "EMPPK-TESTE"));
		assertEquals(1, tm.RegAlterarValor_NFSe("NFSe\\EmpCK", "EMPCK-TESTE"));
		// Unlike the two keys above, the server address is written through Utils under
		// CONFIGURACAO.
		Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", gateway.getEndereco() + "/arecepcao.aspx", 1, context);

		assertEquals(1, tm.aCFAbrir_NFSe("11222333000181", "3550308", "12345", "1133334444", "12345678909", "Cliente Exemplo",
				"Centro", "01001000", "Rua A, 10", "Pedido 42", "3550308", "cliente@example.com"));
		// Quantity 2 at 50,00 makes 100,00; the net value checked below, 90,00, is 10,00 less.
		assertEquals(1, tm.acfVender_NFSe("", "", "", "2", "50,00", "", "10", "5", "1", "0107", "Consultoria", "", ""));

		assertEquals(1, tm.tcfEncerrar_NFSe(""));
		char[] rps = new char[10];
		assertEquals(1, tm.RegRetornarValor_NFSe("NFSe\\rpsNumero", rps));
		// After the close, rpsNumero reads 2 while the printed note shows RPS 1/1, so the counter
		// has moved past the RPS this note used.
		assertEquals("2", new String(rps).trim());
		// The status reply is awaited before lerImpressao, so the note is read only after the
		// printer has answered a request sent after it.
		tm.fecharComunicacao();
		try (Socket status = new Socket(InetAddress.getLoopbackAddress(), impressora.getPorta())) {
			status.setSoTimeout(10000);
			status.getOutputStream().write(new byte[] {0x10, 0x04, 0x01});
			// read waits at most the 10 s timeout; if no reply comes, it throws and the test
			// fails.
			assertEquals(0x12, status.getInputStream().read());
		}
		String nota = impressora.lerImpressao();
		assertTrue(nota, nota.startsWith("       NOTA FISCAL DE SERVICOS ELETRONICA\n"));
		assertTrue(nota, nota.contains("\nCNPJ                              11222333000181\n"));
		assertTrue(nota, nota.contains("\n0107 Consultoria\n2,000 UN X 50,00                          100,00\n"));
		assertTrue(nota, nota.contains("\nValor liquido R$                           90,00\n"));
		assertTrue(nota, nota.contains("\nRPS                                          1/1\n"));
	}
}

/*
 * Checks three facade calls against a gateway started on a free port for each test: the service
 * status, which also stores the NT and QR Code versions, the certificate's expiry date and days
 * left, and a cancellation that the gateway rejects. The settings are rewritten before every test.
 * The rejection is checked through the exception, because TRATAEXCECAO=TRUE is set for that call.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import gatewaylocal.GatewayLocal;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chamadas SOAP de NFC-e da fachada contra o gateway local em 127.0.0.1, apontado por
 * CONFIGURACAO\EnderecoServidor. A primeira chamada de NFC-e ja envia a consulta da NT, cuja
 * resposta grava VersaoNT e VersaoQRCode. A verificacao de licenca (ITServiceWs) continua valendo:
 * o seu endereco nao responde aqui, e o codigo segue como decide para esse caso.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileGatewayLocalTest {

	private GatewayLocal gateway;
	private Context context;

	@Before
	public void iniciar() throws Exception {
		gateway = GatewayLocal.iniciar(0);
		context = RuntimeEnvironment.getApplication();
		Utils.RegAlterarValor("CONFIGURACAO\\EmpPK", "EMPPK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "EMPCK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EmpCO", "1", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, context);
		Utils.RegAlterarValor("EMIT\\CNPJ", "12345678000195", 1, context);
		// Set to 1 so that reading "2" afterwards can only come from storing the NT query's
		// answer.
		Utils.RegAlterarValor("CONFIGURACAO\\VersaoQRCode", "1", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", gateway.getEndereco() + "/arecepcao.aspx", 1, context);
	}

	@After
	public void parar() {
		gateway.parar();
	}

	@Test
	public void statusDoServicoEConsultaDaNT() {
		TelleviaMobile tm = new TelleviaMobile(context, "FRAMEWORK", "@FRAMEWORK(TRATAEXCECAO=FALSE)");

		// With TRATAEXCECAO=FALSE, success is the return value 1.
		assertEquals(1, tm.rStatusWS_NFCe());
		assertEquals("2", Utils.pesquisarValor("CONFIGURACAO\\VersaoQRCode", 1, context));
		assertEquals("400", Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
	}

	@Test
	public void validadeDoCertificado() {
		TelleviaMobile tm = new TelleviaMobile(context, "FRAMEWORK", "@FRAMEWORK(TRATAEXCECAO=FALSE)");
		char[] data = new char[10];
		char[] dias = new char[10];

		assertEquals(1, tm.rValidadeCertificado_NFCe(data, dias));
		// The expected date is today plus 365 days in dd-MM-yyyy, which is exactly 10 characters,
		// so it fills data with nothing left to trim; dias needs trim because "365" leaves 7
		// characters unfilled.
		assertEquals(LocalDate.now().plusDays(365).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), new String(data));
		assertEquals("365", new String(dias).trim());
	}

	@Test
	public void cancelamentoDeNotaDesconhecidaTrazCodigoEMotivo() {
		// TRATAEXCECAO=TRUE turns the rejection into a TelleviaException that carries the
		// gateway's code 217 and its reason in the message.
		TelleviaMobile tm = new TelleviaMobile(context, "FRAMEWORK", "@FRAMEWORK(TRATAEXCECAO=TRUE)");
		try {
			// Numero, serie, chave, protocolo e justificativa, na ordem em que chegam a fnGerarCancelamento
			tm.tCFCancelar_NFCe("123", "1", "35240512345678000195650010000001231000000019", "135240000000001",
					"Venda cancelada pelo cliente");
			// Reached only if the call returns instead of throwing.
			fail("cancelamento de nota desconhecida foi aceito");
		} catch (TelleviaException e) {
			assertEquals(217, e.getCode());
			assertEquals("Erro de comunicacao com o webservice: Erro encontrado: Rejeicao: NF-e nao consta na base de dados da SEFAZ",
					e.getMessage());
		}
	}
}

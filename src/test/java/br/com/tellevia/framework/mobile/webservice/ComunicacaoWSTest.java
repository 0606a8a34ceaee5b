/*
 * Sends a minimal CF-e through ComunicacaoWS.fnEnviarXmlSat to a local gateway. Every test starts
 * the gateway anew and points the NFC-e registry's server address at it. Three outcomes are
 * covered: acceptance, which returns 1 and writes a backup text file; a rejection, which throws -2
 * while still leaving the status in Utils.retWS; and an unreachable server, which throws -14.
 */
package br.com.tellevia.framework.mobile.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import gatewaylocal.GatewayLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O envio do XML do SAT (CF-e) ao servico de importacao, pelo gateway local em 127.0.0.1
 * (CONFIGURACAO\EnderecoServidor): a resposta SOAP e lida pelo proprio ComunicacaoWS.
 */
@RunWith(RobolectricTestRunner.class)
public class ComunicacaoWSTest {

	/** Chave de CF-e com digito verificador correto (modulo 11) e a mesma com o digito trocado. */
	private static final String CHAVE = "35240512345678000195590001234500000010000017";
	/**
	 * The two keys differ only in the last digit, so the rejection can only come from the
	 * check-digit test.
	 */
	private static final String CHAVE_DV_ERRADO = "35240512345678000195590001234500000010000012";

	private GatewayLocal gateway;
	private Context context;

	@Before
	public void iniciar() throws Exception {
		// The gateway reports its own address through getEndereco, which the setup then stores as
		// the server address, so no port is fixed in the test.
		gateway = GatewayLocal.iniciar(0);
		context = RuntimeEnvironment.getApplication();
		Utils.RegAlterarValor("CONFIGURACAO\\EmpPK", "EMPPK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "EMPCK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, context);
		Utils.RegAlterarValor("EMIT\\CNPJ", "12345678000195", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", gateway.getEndereco() + "/aimportacao.aspx", 1, context);
	}

	@After
	public void parar() {
		gateway.parar();
	}

	/**
	 * Only the key in the Id attribute varies between tests. The nCFe and nserieSAT values here
	 * reappear in the backup text.
	 */
	private static String cfe(String chave) {
		return "<CFe><infCFe Id=\"CFe" + chave + "\" versao=\"0.08\"><ide><cUF>35</cUF><mod>59</mod>"
				+ "<nserieSAT>000123450</nserieSAT><nCFe>000001</nCFe><dEmi>20240501</dEmi><hEmi>100000</hEmi>"
				+ "<tpAmb>2</tpAmb></ide><emit><CNPJ>12345678000195</CNPJ><xNome>LANCHONETE S\u00c3O JO\u00c3O</xNome></emit>"
				+ "<total><vCFe>25.90</vCFe></total></infCFe></CFe>";
	}

	@Test
	public void cfeEnviadoEhImportado() {
		int retorno = new ComunicacaoWS().fnEnviarXmlSat(cfe(CHAVE), context, 5000);

		assertEquals(1, retorno);
		// retWS is shared static state: index 9 holds the status code and index 5 the reason text
		// from the SOAP reply.
		assertEquals("100", Utils.retWS[9]);
		assertEquals("Documento importado com sucesso", Utils.retWS[5]);
		// The backup begins with the receipt number and series taken from the sent XML: 000001 and
		// 000123450.
		String copia = Utils.fnLerArquivoTexto("RetornoBkpSAT.txt", context);
		assertTrue(copia, copia.startsWith("Extrato No. 000001 Serie 000123450 "));
		assertTrue(copia, copia.contains("Documento importado com sucesso"));
	}

	@Test
	public void cfeComChaveInvalidaEhRecusadoComCodigoEMotivo() {
		try {
			new ComunicacaoWS().fnEnviarXmlSat(cfe(CHAVE_DV_ERRADO), context, 5000);
			fail("CF-e com chave invalida foi aceito");
		} catch (TelleviaException e) {
			// The exception carries a generic message, yet retWS is still filled before the throw,
			// with the service's code 173 and its reason.
			assertEquals(-2, e.getCode());
			assertEquals("Erro encontrado: Chave invalida", e.getMessage());
		}
		assertEquals("173", Utils.retWS[9]);
		assertEquals("Rejeicao: Chave de acesso invalida", Utils.retWS[5]);
	}

	@Test
	public void semGatewayNoEnderecoOEnvioDaMenos14() {
		// Stopping the gateway before sending leaves nothing listening at the stored address,
		// which yields code -14.
		gateway.parar();
		try {
			new ComunicacaoWS().fnEnviarXmlSat(cfe(CHAVE), context, 5000);
			fail("envio sem servidor foi aceito");
		} catch (TelleviaException e) {
			assertEquals(-14, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro encontrado: Erro ao enviar XML ao WS [ "));
		}
	}
}

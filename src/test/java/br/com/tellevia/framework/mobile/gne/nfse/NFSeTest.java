/*
 * Runs one NFS-e through opening, a single service sale and closing, then checks the totals in the
 * generated sending XML. It also covers the parsing of a success and a rejection reply from the
 * web service, the query XML, and the printout built by a fresh NFSe object. Finally it expects a
 * sale after closing to throw code -132. The printout step depends on the earlier persistence
 * calls, because it runs on a different instance.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uma NFS-e aberta, vendida e encerrada vira o XML de envio, e o retorno e conferido.
 */
@RunWith(RobolectricTestRunner.class)
public class NFSeTest {

	@Test
	public void notaDeServicoDaAberturaAoTextoImpresso() {
		Context context = RuntimeEnvironment.getApplication();
		NFSe ns = new NFSe(context);
		ns.GerarXmlAuxiliar();
		// Registry 0 holds the NFS-e settings. The RPS number set here is expected back both as
		// RPSNumero and on the printout as 45/1.
		Utils.RegAlterarValor("NFSe\\rpsNumero", "45", 0, context);

		ns.abrirNFSePersistencia(new String[] {"11222333000181", "3550308", "12345", "1133334444", "12345678909",
				"Cliente & Filhos", "Centro", "01001000", "Rua A, 10", "Obs", "3550308", "c@example.com"});
		ns.venderNFCePersistencia(new String[] {"", "", "", "2", "50,00", "", "10", "5", "1", "0107", "Consultoria", "", "RG1"});
		ns.encerrarNFSePersistencia("");

		// Dropping the declaration and every CRLF leaves one line of text, so the contains check
		// on the escaped taker name cannot be split by a line break.
		String xml = ns.gerarXmlEnvio().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "").replace("\r\n", "");
		assertEquals("11222333000181", Utils.fnRetornarValorTagXML(xml, "CNPJ_prest"));
		assertEquals("45", Utils.fnRetornarValorTagXML(xml, "RPSNumero"));
		assertEquals("1", Utils.fnRetornarValorTagXML(xml, "RPSSerie"));
		// The asserted totals agree with each other: 100.00 minus the 10.00 discount gives the
		// 90.00 net value, and 4.50 is 5 percent of 90.00.
		assertEquals("100.00", Utils.fnRetornarValorTagXML(xml, "ValorServicos"));
		assertEquals("10.00", Utils.fnRetornarValorTagXML(xml, "ValorDescontos"));
		assertEquals("4.50", Utils.fnRetornarValorTagXML(xml, "ValorISS"));
		assertEquals("90.00", Utils.fnRetornarValorTagXML(xml, "ValorLiquido"));
		assertTrue(xml.contains("<xNome_toma>Cliente &amp; Filhos</xNome_toma>"));

		// The one-element array works as an output parameter. After a rejection it receives the
		// code and description joined as "215, Falha no schema".
		String[] erro = {""};
		// DocSitCodigo 100 maps to 1, and any other code seen here maps to -1 with the error text
		// filled in.
		assertEquals(1, ns.fnVerificarRetornoWebServiceNFSe("<Documento><DocSitCodigo>100</DocSitCodigo></Documento>", erro));
		assertEquals(-1, ns.fnVerificarRetornoWebServiceNFSe(
				"<Documento><DocSitCodigo>215</DocSitCodigo><DocSitDescricao>Falha no schema</DocSitDescricao></Documento>", erro));
		assertTrue(erro[0].contains("215, Falha no schema"));

		String consulta = ns.consultaNFSe("NUM", "45", "45", "1", "");
		assertEquals("11222333000181", Utils.fnRetornarValorTagXML(consulta, "CnpjEmissor"));

		// Um objeto novo, como o que a fachada cria, imprime a mesma nota
		String impresso = new NFSe(context).gerarArquivoFormatado_Nfse().toString();
		assertTrue(impresso.contains("Consultoria"));
		assertTrue(impresso.contains("RPS                                         45/1"));

		try {
			// Closing must block further sales; the contents of this array do not matter, only the
			// -132 code.
			ns.venderNFCePersistencia(new String[] {"", "", "", "1", "1", "", "", "5", "1", "1", "X", "", ""});
			fail("venda depois do encerramento");
		} catch (TelleviaException e) {
			assertEquals(-132, e.getCode());
		}
	}
}

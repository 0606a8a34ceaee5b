/*
 * Sends online documents to the local gateway: the closing, the cancellation, number voiding,
 * discards, and a loose document sent as given. After the gateway processes each call, the licence
 * check refuses it, so each test first asserts that refusal. With fachada(false) the refusal is a
 * -1 return, and with fachada(true) it is a TelleviaException. The test then verifies through
 * gateway queries, the last gateway message read by aviso, and prints of the files the call left
 * behind. Tests that need an authorized note get one from encerrarBarradoNaLicenca.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Encerramento e transmissao da NFC-e, cancelamento, inutilizacao, descarte e envio de documentos
 * avulsos, contra o gateway local. O gateway processa cada documento; a verificacao de licenca barra
 * a fachada logo depois (o host dela nao resolve nesta maquina). Cada prova confere essa resposta e
 * segue pelos metodos publicos que fazem os passos seguintes: a consulta ao gateway, que a licenca
 * deixa passar, e a impressao do documento guardado.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileNfceEmissaoTest {

	private AmbienteNfce ambiente;

	@Before
	public void iniciar() throws Exception {
		ambiente = new AmbienteNfce();
	}

	@After
	public void parar() {
		ambiente.parar();
	}

	@Test
	public void encerramentoAutorizadoNoGatewayEDanfeImpressa() throws Exception {
		TelleviaMobile tm = ambiente.fachada(true);
		AmbienteNfce.venderUmItem(tm, "10.00", "13.50");

		// With fachada(true) the licence refusal is thrown rather than returned, so the call sits
		// in a try block and fail catches the case where nothing is thrown.
		try {
			tm.tCFEncerrarConfigMsg_NFCe("Volte sempre", "");
			fail("a verificacao de licenca deixou o encerramento passar");
		} catch (TelleviaException e) {
			assertEquals(-1, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith(AmbienteNfce.LICENCA));
		}
		String chave = ambiente.chave();
		// The message passed to the closing lands in the sent XML as infCpl inside infAdic.
		assertTrue(ambiente.arquivo("EnvioWS.xml").contains("<infAdic><infCpl>Volte sempre</infCpl></infAdic>"));

		// Depois da licenca: a nota autorizada, lida do gateway, e a DANFE da nota enviada
		String autorizada = AmbienteNfce.consultar(tm, chave, "2+9");
		// Field list "2+9" yields the situation tag followed by the number tag.
		assertTrue(autorizada, autorizada.startsWith("<DocSitCodigo>100</DocSitCodigo><DocNumero>1</DocNumero>"));
		String protocolo = Utils.fnRetornarValorTagXML(ambiente.arquivo("RetornoWS.xml"), "DocProtocolo");
		// Printing reads the sent note and the gateway answer from the files left by the closing
		// and the query. The 3.50 change is the 13.50 given to venderUmItem minus the 10.00 item.
		assertEquals(1, tm.iCFImprimir_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 0, 1));
		String danfe = ambiente.impressoAte("Data autoriza");
		assertTrue(danfe, danfe.contains("DOCUMENTO AUXILIAR"));
		assertTrue(danfe, danfe.contains("001 NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO"));
		assertTrue(danfe, danfe.contains("Volte sempre"));
		assertTrue(danfe, danfe.contains("TROCO                                       3,50\n"));
		// The regex adds a space after each group of four digits that has another digit after it,
		// so "12345678" becomes "1234 5678", the way the DANFE prints the key.
		assertTrue(danfe, danfe.contains(chave.replaceAll("(\\d{4})(?=\\d)", "$1 ")));
		assertTrue(danfe, danfe.contains("Protocolo autoriza\u00e7\u00e3o " + protocolo));
	}

	@Test
	public void inutilizacaoNoGatewayRecusaANotaDaFaixa() {
		TelleviaMobile tm = ambiente.fachada(false);

		// The gateway accepts voiding numbers 1 to 2 of series 1 and leaves message 100, while the
		// call still returns the licence refusal.
		assertEquals(-1, tm.tCFInutilizar_NFCe("1", "2", "1", "Numeracao pulada na troca de equipamento"));
		assertEquals("100 Inutilizacao de numero homologado", AmbienteNfce.aviso(tm));

		// A nota 1 cai na faixa inutilizada: o gateway a recusa com codigo e motivo
		AmbienteNfce.venderUmItem(tm, "10.00");
		// The next sale takes number 1, which lies inside the voided range, so the gateway rejects
		// it with 206. Voiding number 2 again overlaps that range and gets 256.
		assertEquals(-1, tm.tCFEncerrar_NFCe(""));
		assertEquals("206 Rejeicao: NF-e ja esta inutilizada na Base de dados da SEFAZ", AmbienteNfce.aviso(tm));
		assertEquals(-1, tm.tCFInutilizar_NFCe("2", "2", "1", "Numeracao pulada na troca de equipamento"));
		assertEquals("256 Rejeicao: Uma NF-e da faixa ja esta inutilizada na Base de dados da SEFAZ", AmbienteNfce.aviso(tm));
	}

	@Test
	public void documentoAvulsoEnviadoDevolveARespostaDoGateway() {
		TelleviaMobile tm = ambiente.fachada(false);
		AmbienteNfce.venderUmItem(tm, "10.00");
		String chave = ambiente.encerrarBarradoNaLicenca(tm);
		// The query document asks for the authorized note by key, with the number, series and date
		// fields empty. The parameters ask only for the situation.
		String consulta = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>4.00</Versao><tpAmb>2</tpAmb>"
				+ "<CnpjEmissor>" + AmbienteNfce.CNPJ + "</CnpjEmissor><NumeroInicial></NumeroInicial><NumeroFinal></NumeroFinal>"
				+ "<Serie></Serie><ChaveAcesso>" + chave + "</ChaveAcesso><DataEmissaoInicial></DataEmissaoInicial>"
				+ "<DataEmissaoFinal></DataEmissaoFinal><dhUF>43</dhUF></Consulta>";
		String parametros = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>N</XMLLink>"
				+ "<PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";

		char[] resposta = new char[3000];
		// Query documents pass the licence check, so these calls return 1. Mode 1 writes the
		// gateway answer into the buffer, while mode 2 writes it to documentosRetorno.xml, so a
		// one-char buffer is enough there. Mode 3, and text that is not a document, are refused
		// with -99.
		assertEquals(1, tm.tEnviar_NFCe(consulta, parametros, 0, 1, resposta));
		String documento = new String(resposta).trim();
		assertEquals("100", Utils.fnRetornarValorTagXML(documento, "DocSitCodigo"));
		assertEquals(chave, Utils.fnRetornarValorTagXML(documento, "DocChaAcesso"));

		assertEquals(1, tm.tEnviar_NFCe(consulta, parametros, 0, 2, new char[1]));
		assertEquals(chave, Utils.fnRetornarValorTagXML(ambiente.arquivo("documentosRetorno.xml"), "DocChaAcesso"));
		assertEquals(-99, tm.tEnviar_NFCe(consulta, parametros, 0, 3, resposta));
		assertEquals(-99, tm.tEnviar_NFCe("consulta", parametros, 0, 1, resposta));
	}

	@Test
	public void cancelamentoNoGatewayEComprovanteImpresso() throws Exception {
		TelleviaMobile tm = ambiente.fachada(true);
		AmbienteNfce.venderUmItem(tm, "10.00");
		String chave = ambiente.encerrarBarradoNaLicenca(tm);

		try {
			// Numero, serie, chave, protocolo e justificativa, na ordem em que chegam a fnGerarCancelamento
			tm.tCFCancelar_NFCe("1", "1", chave, "", "Cliente desistiu da compra");
			fail("a verificacao de licenca deixou o cancelamento passar");
		} catch (TelleviaException e) {
			// o codigo e o da verificacao feita antes do envio (-14, sem conexao)
			assertEquals(-14, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith("Erro de comunicacao com o webservice: " + AmbienteNfce.LICENCA));
		}
		// The cancellation event file exists after the exception, so its key and justification can
		// be read back.
		String evento = ambiente.arquivo("XMl_Cancelamento.xml");
		assertEquals(chave, Utils.fnRetornarValorTagXML(evento, "ChaAcesso"));
		assertEquals("Cliente desistiu da compra", Utils.fnRetornarValorTagXML(evento, "EvexJust"));

		// Depois da licenca: a nota consta cancelada no gateway, e o comprovante sai do evento guardado
		assertEquals("<DocSitCodigo>101</DocSitCodigo>;", AmbienteNfce.consultar(tm, chave, "2"));
		// Print type 5 with the saved event produces the cancellation receipt, where the number
		// and series are zero-padded to nine and three digits.
		assertEquals(1, tm.iCFImprimir_NFCe("XMl_Cancelamento.xml", "RetornoWS.xml", "", 0, 5));
		String comprovante = ambiente.impressoAte("Protocolo de Autoriza");
		assertTrue(comprovante, comprovante.contains("Cancelamento NFCe"));
		assertTrue(comprovante, comprovante.contains("N\u00famero NFCe Cancelada 000000001 S\u00e9rie 001"));
		assertTrue(comprovante, comprovante.contains(chave.replaceAll("(\\d{4})(?=\\d)", "$1 ")));
	}

	@Test
	public void descarteEnviadoEOpcoesDoDescarte() {
		TelleviaMobile tm = ambiente.fachada(false);
		AmbienteNfce.venderUmItem(tm, "10.00");
		ambiente.encerrarBarradoNaLicenca(tm);

		// O gateway descarta um numero que nunca viu, uma vez so; o da nota 1, que ele autorizou, nao
		assertEquals(-1, tm.tDescartarNota_NFCe("7", "1", ""));
		assertEquals("100 Solicita\u00e7\u00e3o de descarte de documento recebido: NFC-e 7 serie 1", AmbienteNfce.aviso(tm));
		assertEquals(-1, tm.tDescartarNota_NFCe("7", "1", ""));
		assertEquals("204 Rejeicao: Duplicidade de descarte do documento", AmbienteNfce.aviso(tm));
		assertEquals(-1, tm.tDescartarNota_NFCe("1", "1", ""));
		assertEquals("241 Rejeicao: Um numero da faixa ja foi utilizado", AmbienteNfce.aviso(tm));

		// "I" inutiliza o numero; uma opcao desconhecida ou so uma das listas de substituicao e recusada
		assertEquals(-1, tm.tDescartarNota_NFCe("9", "1", "I"));
		assertEquals("100 Inutilizacao de numero homologado", AmbienteNfce.aviso(tm));
		assertEquals(-99, tm.tDescartarNota_NFCe("7", "1", "X"));
		assertEquals(-99, tm.tDescartarNota_NFCe("7;8", "1", "C"));
	}
}

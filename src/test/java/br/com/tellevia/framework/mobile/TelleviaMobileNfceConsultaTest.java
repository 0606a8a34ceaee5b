/*
 * Exercises what happens to an NFC-e after the local gateway has authorized it: printing and
 * reprinting the DANFE, queries by number, date and key, recovering the XML, extended info, the QR
 * code link, printer status and the customer e-mail. Every sale goes through notaAutorizada, which
 * sells one item and lets the licence check refuse the closing. It then confirms through a gateway
 * query that the note reached status 100. Each test builds a fresh AmbienteNfce and stops it
 * afterwards, so files such as EnvioWS.xml and RetornoWS.xml never carry over from one test to the
 * next.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smtplocal.SmtpLocal;

/**
 * Impressao e reimpressao da DANFE, consultas e estado, e o e-mail da NFC-e, sobre uma nota que o
 * gateway local autorizou. A verificacao de licenca barra o encerramento depois da autorizacao; as
 * consultas (documentos Consulta) passam por ela, e a primeira grava em RetornoWS.xml a resposta do
 * gateway de que os passos seguintes dependem. rStatusWS_NFCe e rValidadeCertificado_NFCe estao em
 * TelleviaMobileGatewayLocalTest.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileNfceConsultaTest {

	private AmbienteNfce ambiente;

	@Before
	public void iniciar() throws Exception {
		ambiente = new AmbienteNfce();
	}

	@After
	public void parar() {
		ambiente.parar();
	}

	/**
	 * Returns the access key of a note the gateway holds as authorized. Field list "2" yields only
	 * the situation tag, so the equality fails unless the closing reached the gateway despite the
	 * licence refusal.
	 */
	private String notaAutorizada(TelleviaMobile tm) {
		AmbienteNfce.venderUmItem(tm, "10.00");
		String chave = ambiente.encerrarBarradoNaLicenca(tm);
		assertEquals("<DocSitCodigo>100</DocSitCodigo>;", AmbienteNfce.consultar(tm, chave, "2"));
		return chave;
	}

	@Test
	public void danfeImpressaEReimpressa() throws Exception {
		TelleviaMobile tm = ambiente.fachada(false);
		String chave = notaAutorizada(tm);
		assertEquals(1, tm.RegAlterarValor_NFCe("NFCE\\MSGPROMOCIONAL\\Imprimir", "1"));

		// The last argument carries extra fields as NAME=value pairs separated by ";". TROCO=1.50
		// is printed as "1,50", right-aligned after its label, and this first print carries no
		// reprint notice.
		assertEquals(1, tm.iCFImprimirParametrizado_NFCe("EnvioWS.xml", "RetornoWS.xml", "", 0, 1,
				"TXTLIVRE=Obrigado pela preferencia;TROCO=1.50"));
		String danfe = ambiente.impressoAte("Obrigado pela preferencia");
		assertTrue(danfe, danfe.contains("TROCO                                       1,50"));
		assertTrue(danfe, !danfe.contains("REIMPRESS"));

		// Pela chave, a reimpressao consulta o gateway; sem argumentos, repete a ultima DANFE
		assertEquals(1, tm.iCFReImprimir_NFCe("", "", chave));
		String reimpressa = ambiente.impressoAte("Data autoriza");
		assertTrue(reimpressa, reimpressa.contains("REIMPRESS\u00c3O, N\u00c3O TEM VALIDADE FISCAL"));
		assertTrue(reimpressa, reimpressa.contains("Refrigerante lata") || reimpressa.contains("001 NOTA FISCAL EMITIDA"));
		// With no arguments the call repeats the last DANFE, so its text must equal the reprint
		// just made by key, apart from surrounding whitespace. Passing only "1" as the first
		// argument is refused with -99.
		assertEquals(1, tm.iCFReImprimir_NFCe("", "", ""));
		assertEquals(reimpressa.trim(), ambiente.impressoAte("Data autoriza").trim());
		assertEquals(-99, tm.iCFReImprimir_NFCe("1", "", ""));
	}

	@Test
	public void consultasDaNotaAutorizada() {
		TelleviaMobile tm = ambiente.fachada(false);
		String chave = notaAutorizada(tm);
		// The protocol comes from the gateway answer saved by the query in notaAutorizada. It is
		// later compared with the recovered XML and with extended info 4.
		String protocolo = Utils.fnRetornarValorTagXML(ambiente.arquivo("RetornoWS.xml"), "DocProtocolo");
		// Dia da emissao (ddMMyyyy), tirado do dhEmi da nota
		String dhEmi = Utils.fnRetornarValorTagXML(ambiente.arquivo("EnvioWS.xml"), "dhEmi");
		// dhEmi starts as yyyy-MM-dd, so characters 8-10, 5-7 and 0-4 are day, month and year. A
		// value beginning "YYYY-MM-DD" becomes "DDMMYYYY".
		String dia = dhEmi.substring(8, 10) + dhEmi.substring(5, 7) + dhEmi.substring(0, 4);
		char[] retorno = new char[2000];

		// Field list "2+9+11" asks for situation, number and key, and the answer carries their
		// tags in that order, with ";" closing the record. A SERIE query is refused with -99.
		assertEquals(1, tm.rRetornarInformacao_NFCe("NUM", "1", "1", "1", "", "2+9+11", retorno));
		assertEquals("<DocSitCodigo>100</DocSitCodigo><DocNumero>1</DocNumero><DocChaAcesso>" + chave + "</DocChaAcesso>;",
				new String(retorno).trim());
		retorno = new char[2000];
		assertEquals(1, tm.rRetornarInformacao_NFCe("DATA", dia, dia, "", "", "11", retorno));
		assertEquals("<DocChaAcesso>" + chave + "</DocChaAcesso>;", new String(retorno).trim());
		assertEquals(-99, tm.rRetornarInformacao_NFCe("SERIE", "1", "1", "1", "", "2", retorno));
		// The file variant writes the same record to consulta.txt, where it ends with "; " rather
		// than ";".
		assertEquals(1, tm.rRetornarInformacaoArq_NFCe("CHAVE", "", "", "", chave, "2+11", "consulta.txt"));
		assertEquals("<DocSitCodigo>100</DocSitCodigo><DocChaAcesso>" + chave + "</DocChaAcesso>; ", ambiente.arquivo("consulta.txt"));
		// Recovering by emission day writes the note to a file named after its key, as an nfeProc
		// that carries the same protocol as the gateway answer.
		assertEquals(1, tm.rRecuperarXML_NFCe(dia, dia, "1", "INTERNO"));
		String xml = ambiente.arquivo(chave + ".xml");
		assertTrue(xml, xml.startsWith("<nfeProc") && xml.contains("<nProt>" + protocolo + "</nProt>"));

		// Extended info 1 to 5 returns, in order, the total, the note number, the key, the
		// protocol and "1". Index 13 is refused with -99.
		String[] esperado = {"10.00", "1", chave, protocolo, "1"};
		for (int i = 0; i < esperado.length; i++) {
			char[] info = new char[100];
			assertEquals(1, tm.rInfoEstendida_NFCe(String.valueOf(i + 1), info));
			assertEquals("informacao " + (i + 1), esperado[i], new String(info).trim());
		}
		assertEquals(-99, tm.rInfoEstendida_NFCe("13", new char[100]));

		char[] url = new char[500];
		assertEquals(1, tm.rURLQrcode_NFCe(url));
		// The QR code link is the RS homologation URL from the configuration, then "?p=", the key
		// and "|2|2|". The same prefix and key reappear in the e-mail body below.
		assertTrue(new String(url).trim(), new String(url).trim().startsWith(Utils.pesquisarValor("URLS\\RS\\Homologacao", 1, ambiente.context)
				+ "?p=" + chave + "|2|2|"));
		assertEquals("100 Consulta realizada", AmbienteNfce.aviso(tm));
		char[] diferenca = new char[100];
		assertEquals(1, tm.eCompararDataHora_NFCe(diferenca));
		// Diferenca entre a hora do gateway e a do aparelho: ano, mes, dia, hora e minuto com sinal
		assertTrue(new String(diferenca).trim(), new String(diferenca).trim().matches("([+-]\\d+){5}"));
	}

	@Test
	public void estadoDaImpressora() {
		TelleviaMobile tm = ambiente.fachada(false);

		assertEquals(1, tm.rStatusImpressora_NFCe());
		ambiente.impressora.setSemPapel(true);
		// Marking the simulated printer as out of paper turns the status from 1 into -51.
		assertEquals(-51, tm.rStatusImpressora_NFCe());
	}

	@Test
	public void emailDaNotaChegaAoServidor() throws Exception {
		// Port 0 makes the local SMTP server take a free port, which getPorta reads back for the
		// configuration. The finally block stops the server even when an assertion fails.
		SmtpLocal smtp = new SmtpLocal(0).iniciar();
		try {
			TelleviaMobile tm = ambiente.fachada(false);
			// The e-mail settings are written before the sale. The message then carries the
			// number, series, total and QR link of the note authorized just after.
			assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\ServidorSMTP", "127.0.0.1"));
			assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Conta", "loja@exemplo.com"));
			assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Senha", "senha-de-teste"));
			assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\EMAIL\\Porta", String.valueOf(smtp.getPorta())));
			String chave = notaAutorizada(tm);

			assertEquals(1, tm.tEnviarEmail_NFCe("cliente@exemplo.com"));
			List<SmtpLocal.Mensagem> mensagens = smtp.getMensagens();
			assertEquals(1, mensagens.size());
			SmtpLocal.Mensagem m = mensagens.get(0);
			assertEquals("loja@exemplo.com", m.conta);
			assertEquals("loja@exemplo.com", m.remetente);
			assertEquals("[cliente@exemplo.com]", m.destinatarios.toString());
			assertTrue(m.dados, m.dados.contains("Subject: NFC-e emitida\r\n"));
			assertTrue(m.dados, m.dados.contains("Numero da nota: 1\r\nSerie: 1\r\nValor: 10.00\r\n"));
			assertTrue(m.dados, m.dados.contains("Link QrCode: " + Utils.pesquisarValor("URLS\\RS\\Homologacao", 1, ambiente.context)
					+ "?p=" + chave));

			// A short address such as "a@b" is refused with -99, and no second message reaches the
			// server.
			assertEquals(-99, tm.tEnviarEmail_NFCe("a@b"));
			assertEquals(1, smtp.getMensagens().size());
		} finally {
			smtp.parar();
		}
	}
}

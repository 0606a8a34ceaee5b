/*
 * Drives a sale through VendaNFCe and checks three results. fnGerarCancelamento builds the cancel
 * event with the note number and series of the sold note, even after the counter has moved on.
 * Cancelling a sale that is still open only ends it, throwing code 1 and leaving EstadoCFe at 6,
 * so a new sale can open. fnIniciarContingencia rebuilds the key, the ide group and the QR code
 * with tpEmis 9. Each test swaps the default time zone to VendaNFCe.FUSO and restores it, because
 * -03:00 offsets are asserted.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O evento de cancelamento (EnvioEvento 110111) e o XML da contingencia off-line (tpEmis 9) que
 * NFCe monta depois de uma venda.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCeCancelamentoContingenciaTest {

	/**
	 * Kept so restaurar can put the JVM default back after each test.
	 */
	private TimeZone fusoAnterior;
	private Context context;
	private NFCe nf;

	@Before
	public void preparar() {
		fusoAnterior = TimeZone.getDefault();
		TimeZone.setDefault(VendaNFCe.FUSO);
		context = RuntimeEnvironment.getApplication();
		// A new NFCe for every test, created through nfce, which also calls GerarXmlAuxiliar.
		nf = VendaNFCe.nfce(context);
	}

	@After
	public void restaurar() {
		TimeZone.setDefault(fusoAnterior);
	}

	@Test
	public void cancelamentoDaUltimaNotaTiraNumeroESerieDaChave() {
		VendaNFCe.alterar("IDE\\Serie", "3", context);
		VendaNFCe.alterar("IDE\\nNF", "123456789", context);
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "111", "Lanche");
		String chave = VendaNFCe.chave(VendaNFCe.fechar(nf, "10.00"));
		// O que a fachada grava depois da autorizacao: o protocolo, e o numero seguinte
		VendaNFCe.alterar("NFCE\\ProtocoloAutorizacao", "135260000012345", context);
		// The counter now points past the sold note, so the expected 123456789 below can only come
		// from the sold note.
		VendaNFCe.alterar("IDE\\nNF", "123456790", context);

		// Sem argumentos cancela a ultima nota
		String evento = nf.fnGerarCancelamento("", "", "", "", "");

		assertEquals("11111111111111", VendaNFCe.tag(evento, "NtfCnpjEmissor"));
		assertEquals("123456789", VendaNFCe.tag(evento, "NtfNumero"));
		assertEquals("3", VendaNFCe.tag(evento, "NtfSerie"));
		assertEquals("2", VendaNFCe.tag(evento, "tpAmb"));
		assertEquals(chave, VendaNFCe.tag(evento, "ChaAcesso"));
		assertTrue(evento, VendaNFCe.tag(evento, "EveDh").matches("\\d{4}-\\d{2}-\\d{2}T.+"));
		assertEquals("-03:00", VendaNFCe.tag(evento, "EveFusoHorario"));
		assertTrue(evento, evento.contains("<EveTp>110111</EveTp><EvenSeq>1</EvenSeq><Evedet><EveDesc>Cancelamento</EveDesc>"
				+ "<EvexJust>Cancelamento de NFCe</EvexJust><EvenProt>135260000012345</EvenProt></Evedet>"));
		// The same event text is also saved under this file name, spelled exactly as here.
		assertEquals(evento, Utils.fnLerArquivoTexto("XMl_Cancelamento.xml", context));
	}

	@Test
	public void cancelamentoDaVendaAbertaSoAEncerra() {
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "111", "Lanche");
		try {
			// The sale was never totalized or paid, so it is still open.
			nf.fnGerarCancelamento("", "", "", "", "");
			fail("a venda aberta foi cancelada no gateway");
		} catch (TelleviaException e) {
			assertEquals(1, e.getCode());
		}
		// Configuration records the sale as ended with state 6.
		assertEquals("6", VendaNFCe.valor("CONFIGURACAO\\EstadoCFe", context));
		// Uma venda nova pode ser aberta
		VendaNFCe.abrir(nf);
	}

	@Test
	public void contingenciaOfflineRefazChaveEQrCodeComTpEmis9() throws Exception {
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "2", "10.00", "111", "Lanche");
		VendaNFCe.fechar(nf, "20.00");

		String xml = nf.fnIniciarContingencia(false);

		assertEquals("9", VendaNFCe.valor("IDE\\tpEmis", context));
		String chave = VendaNFCe.chave(xml);
		assertEquals(chave, VendaNFCe.valor("NFCE\\ChaveAcesso", context));
		// Key position 34 holds tpEmis; a normal emission has 1 there.
		assertEquals("9", chave.substring(34, 35));
		// The check digit is recomputed because the tpEmis digit inside the key changed.
		assertEquals(String.valueOf(VendaNFCe.digitoModulo11(chave.substring(0, 43))), chave.substring(43));
		String ide = VendaNFCe.tag(xml, "ide");
		assertEquals("9", VendaNFCe.tag(ide, "tpEmis"));
		assertEquals(chave.substring(43), VendaNFCe.tag(ide, "cDV"));
		assertEquals(chave.substring(35, 43), VendaNFCe.tag(ide, "cNF"));
		assertTrue(ide, ide.endsWith("<dhCont>" + VendaNFCe.tag(ide, "dhCont") + "</dhCont><xJust>"
				+ VendaNFCe.valor("IDE\\xJust", context) + "</xJust>"));
		assertTrue(VendaNFCe.tag(ide, "dhCont"), VendaNFCe.tag(ide, "dhCont").endsWith("-03:00"));

		// Em contingencia o QR code leva tambem o dia da emissao, o total e o digest value em hexadecimal
		String qr = VendaNFCe.tag(xml, "qrCode");
		// Skips "?p=" and drops the trailing "]]>" of the CDATA, leaving the pipe-separated
		// fields.
		String[] p = qr.substring(qr.indexOf("?p=") + 3, qr.length() - 3).split("\\|");
		assertEquals(8, p.length);
		assertEquals(chave, p[0]);
		assertEquals("2", p[1]);
		assertEquals("2", p[2]);
		// p[3] is the day of month, characters 8 and 9 of dhEmi in the yyyy-MM-dd form.
		assertEquals(VendaNFCe.tag(ide, "dhEmi").substring(8, 10), p[3]);
		assertEquals("20.00", p[4]);
		// The digest appears as lowercase hex of at least 40 characters.
		assertTrue(p[5], p[5].matches("[0-9a-f]{40,}"));
		assertEquals("1", p[6]);
		// The hash covers everything after "?p=" up to the last pipe, with the Token appended.
		String parametros = qr.substring(qr.indexOf("?p=") + 3, qr.lastIndexOf('|'));
		assertEquals(VendaNFCe.sha1(parametros + VendaNFCe.valor("CONFIGURACAO\\Token", context)), p[7]);
	}
}

/*
 * Writes printer commands into a StringBuffer and checks several rules. The divider width follows
 * the current font: 48 characters, 64 when condensed, and 48 again after a reset. Tellevia decodes
 * an 8-character bit string into IMP and PAPEL entries. EPSON encodes the access key as code set C
 * digit pairs, the QR code length is stored as two little-endian bytes, and Nonus emits no
 * formatting and returns no status.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class FormatacaoTest {

	/**
	 * Expected divider of n underscores.
	 */
	private static String linha(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append('_');
		return sb.toString();
	}

	@Test
	public void linhaDivisoriaSegueAFonteCorrente() {
		Tellevia f = new Tellevia(null);
		StringBuffer b = new StringBuffer();

		f.linhaDivisoria(b);
		assertEquals(linha(48), b.toString());

		b.setLength(0);
		f.condensado(b, true, true);
		f.linhaDivisoria(b);
		// The condensed code comes first, and the divider that follows already uses the
		// 64-character width.
		assertEquals(f.condLiga + linha(64), b.toString());

		// reiniciarParam (ESC @) volta a fonte normal
		b.setLength(0);
		f.reiniciarParam(b);
		f.linhaDivisoria(b);
		assertEquals(f.reiniciar + linha(48), b.toString());
	}

	@Test
	public void statusDoRoloDePapel() {
		Tellevia f = new Tellevia(null);

		HashMap<String, String> ok = f.identificaStatus("00010010");
		assertEquals("OPERACIONAL", ok.get("IMP"));
		assertNull(ok.get("PAPEL"));

		// Differs from the operational string only in the fifth and sixth characters, and that
		// alone yields POUCO.
		HashMap<String, String> pouco = f.identificaStatus("00011110");
		assertEquals("OPERACIONAL", pouco.get("IMP"));
		assertEquals("POUCO", pouco.get("PAPEL"));

		// The second and third characters set, compared with the operational string, yield SEM.
		HashMap<String, String> sem = f.identificaStatus("01110010");
		assertEquals("SEM", sem.get("PAPEL"));

		// A resposta 32 (erro no Bluetooth) nao tem os bits fixos de uma resposta valida
		HashMap<String, String> erro = f.identificaStatus("00100000");
		assertFalse("OPERACIONAL".equals(erro.get("IMP")));
	}

	@Test
	public void codigoDeBarrasDaChaveEmPares() {
		String chave = "35150811111111111111591234567890001672668828";
		StringBuffer b = new StringBuffer();
		new EPSON(null).gerarCodBarras(chave, b);

		String s = b.toString();
		// GS k with mode 73 starts the barcode; the character right after it is the data length.
		int k = s.indexOf("" + (char) 29 + (char) 107 + (char) 73);
		assertTrue(k >= 0);
		// 22 pares + "{C"
		assertEquals(24, s.charAt(k + 3));
		assertEquals("{C", s.substring(k + 4, k + 6));
		// Each pair is stored as one character with that numeric value: "35" becomes 35, "15"
		// becomes 15, and the final "28" becomes 28.
		assertEquals(35, s.charAt(k + 6));
		assertEquals(15, s.charAt(k + 7));
		assertEquals(28, s.charAt(s.length() - 1));
		// Nothing follows the barcode data.
		assertEquals(k + 4 + 24, s.length());
	}

	@Test
	public void qrCodeGravaOTamanhoEmDoisBytes() {
		StringBuilder url = new StringBuilder("http://x/?p=");
		while (url.length() < 300)
			url.append('9');
		StringBuffer b = new StringBuffer();
		new Tellevia(null).gerarQrCode(url.toString(), b);

		String s = b.toString();
		int k = s.indexOf("" + (char) 49 + (char) 80 + (char) 48 + "http");
		// Worked: the URL is 300 characters, so 303 = 47 + 1 * 256; the low byte comes before the
		// high byte.
		int tamanho = s.charAt(k - 2) + s.charAt(k - 1) * 256;
		assertEquals(url.length() + 3, tamanho);

		StringBuffer d = new StringBuffer();
		new Dascom(null).gerarQrCode(url.toString(), d);
		// Dascom writes the literal text and no QR commands.
		assertEquals("QR Code", d.toString());
	}

	@Test
	public void nonusSemFormatacao() {
		Nonus n = new Nonus(null);
		StringBuffer b = new StringBuffer();
		n.negrito(b, "", false);
		n.reiniciarParam(b);
		n.centralizar(b, true);
		n.condensado(b, true, true);
		n.linhaDivisoria(b);
		// Only the 32-character divider is written; the condensed call leaves the width unchanged.
		assertEquals(linha(32), b.toString());
		assertNull(n.identificaStatus("00010010"));
	}
}

/*
 * Each test writes configuration values through VendaNFCe.alterar and runs a sale through the NFCe
 * persistence calls in facade order. It then generates the submission XML with fnGerarXMLEnvio(1)
 * and takes pieces out with VendaNFCe.tag and item to compare with hand-computed values. The cases
 * cover tax groups read from configuration when each item is sold, card and cash payments with
 * change, the 44-digit key layout with its modulo 11 digit, the version 2 QR hash with the CSC
 * token, partial and full item cancellation, and a discount spread across items. The time zone is
 * swapped and restored around each test.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O XML de envio da NFC-e montado por NFCe a partir dos registros da venda: impostos tirados da
 * configuracao, pagamentos e totais, a chave de acesso com o digito modulo 11, o QR code com o
 * hash do CSC, e os registros da venda mudados por cancelamento de item e rateio de desconto.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCeEmissaoTest {

	private TimeZone fusoAnterior;
	private Context context;
	private NFCe nf;

	@Before
	public void preparar() {
		fusoAnterior = TimeZone.getDefault();
		TimeZone.setDefault(VendaNFCe.FUSO);
		context = RuntimeEnvironment.getApplication();
		nf = VendaNFCe.nfce(context);
	}

	@After
	public void restaurar() {
		TimeZone.setDefault(fusoAnterior);
	}

	@Test
	public void impostosDaConfiguracaoPagamentosETotaisNoXml() {
		// Grupos gravados em GNE_Framework.xml, como o app grava os seus: ICMS00 (padrao), PIS e COFINS aliquota
		VendaNFCe.alterar("IMPOSTO\\PIS\\PISALIQ\\CST", "01", context);
		VendaNFCe.alterar("IMPOSTO\\PIS\\PISALIQ\\pPIS", "1.65", context);
		VendaNFCe.alterar("IMPOSTO\\COFINS\\COFINSALIQ\\CST", "01", context);
		VendaNFCe.alterar("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", "7.60", context);
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "2", "10.00", "111", "Lanche");
		// O segundo item sai com o grupo ICMS40 configurado depois do primeiro
		VendaNFCe.alterar("IMPOSTO\\ICMS\\ICMS00\\orig", "", context);
		VendaNFCe.alterar("IMPOSTO\\ICMS\\ICMS40\\orig", "0", context);
		VendaNFCe.alterar("IMPOSTO\\ICMS\\ICMS40\\CST", "41", context);
		VendaNFCe.vender(nf, "F", "1", "5.50", "222", "Refri");
		assertEquals(1, nf.fnTotalizarNFCePersistencia(new String[] {"D$", "0.00"}));
		// Cartao como o quiosque paga (integrado, credenciadora, bandeira, autorizacao), o resto em dinheiro
		assertEquals(1, nf.fnPagarCartaoNFCePersistencia(new String[] {"03", "10.00", "1", "12345678000195", "99", "AUT123"}));
		assertEquals(1, nf.fnPagarNFCePersistencia(new String[] {"Dinheiro", "20.00"}));
		assertEquals(1, nf.fnEncerrarNFCePersistencia("Volte sempre"));
		String xml = nf.fnGerarXMLEnvio(1);

		// Worked: vBC = 2 * 10.00 = 20.00; ICMS 20.00 * 18% = 3.60; PIS 20.00 * 1.65% = 0.33;
		// COFINS 20.00 * 7.6% = 1.52. The 18.00 rate is never set here.
		assertTrue(xml, VendaNFCe.item(xml, 1).contains("<imposto><ICMS><ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC>"
				+ "<vBC>20.00</vBC><pICMS>18.00</pICMS><vICMS>3.60</vICMS></ICMS00></ICMS>"
				+ "<PIS><PISAliq><CST>01</CST><vBC>20.00</vBC><pPIS>1.6500</pPIS><vPIS>0.33</vPIS></PISAliq></PIS>"
				+ "<COFINS><COFINSAliq><CST>01</CST><vBC>20.00</vBC><pCOFINS>7.6000</pCOFINS><vCOFINS>1.52</vCOFINS></COFINSAliq></COFINS>"));
		// Worked: PIS 5.50 * 1.65% = 0.09075, shown as 0.09; COFINS 5.50 * 7.6% = 0.418, shown as
		// 0.42. ICMS40 carries no base.
		assertTrue(xml, VendaNFCe.item(xml, 2).contains("<imposto><ICMS><ICMS40><orig>0</orig><CST>41</CST></ICMS40></ICMS>"
				+ "<PIS><PISAliq><CST>01</CST><vBC>5.50</vBC><pPIS>1.6500</pPIS><vPIS>0.09</vPIS></PISAliq></PIS>"
				+ "<COFINS><COFINSAliq><CST>01</CST><vBC>5.50</vBC><pCOFINS>7.6000</pCOFINS><vCOFINS>0.42</vCOFINS></COFINSAliq></COFINS>"));
		String total = VendaNFCe.tag(xml, "ICMSTot");
		// Only item 1 adds to the ICMS base and value, because item 2 has none.
		assertTrue(total, total.startsWith("<vBC>20.00</vBC><vICMS>3.60</vICMS>"));
		assertTrue(total, total.contains("<vProd>25.50</vProd>") && total.contains("<vDesc>0.00</vDesc>"));
		// vPIS 0.33 + 0.09 = 0.42 and vCOFINS 1.52 + 0.42 = 1.94.
		assertTrue(total, total.endsWith("<vPIS>0.42</vPIS><vCOFINS>1.94</vCOFINS><vOutro>0.00</vOutro><vNF>25.50</vNF>"));
		// O troco sai do que passou do total: 10.00 + 20.00 - 25.50
		assertEquals("<detPag><tPag>03</tPag><vPag>10.00</vPag><card><tpIntegra>1</tpIntegra><CNPJ>12345678000195</CNPJ>"
				+ "<tBand>99</tBand><cAut>AUT123</cAut></card></detPag><detPag><tPag>01</tPag><vPag>20.00</vPag></detPag>"
				+ "<vTroco>4.50</vTroco>", VendaNFCe.tag(xml, "pag"));
		assertEquals("Volte sempre", VendaNFCe.tag(xml, "infCpl"));
	}

	@Test
	public void chaveDeAcessoComOsCamposDaNotaEDigitoModulo11() {
		VendaNFCe.alterar("EMIT\\CNPJ", "12345678000195", context);
		VendaNFCe.alterar("IDE\\Serie", "7", context);
		VendaNFCe.alterar("IDE\\nNF", "4321", context);
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "111", "Lanche");
		String xml = VendaNFCe.fechar(nf, "10.00");

		String chave = VendaNFCe.chave(xml);
		String ide = VendaNFCe.tag(xml, "ide");
		assertTrue(chave, chave.matches("\\d{44}"));
		// Key layout: cUF in 0-2, four unchecked digits, CNPJ in 6-20, model 65, series padded to
		// 3, number padded to 9, tpEmis, cNF of 8, then the check digit.
		assertEquals(VendaNFCe.tag(ide, "cUF"), chave.substring(0, 2));
		assertEquals("12345678000195", chave.substring(6, 20));
		assertEquals("65", chave.substring(20, 22));
		assertEquals("007", chave.substring(22, 25));
		assertEquals("000004321", chave.substring(25, 34));
		assertEquals("1", chave.substring(34, 35));
		assertEquals(VendaNFCe.tag(ide, "cNF"), chave.substring(35, 43));
		assertEquals(String.valueOf(VendaNFCe.digitoModulo11(chave.substring(0, 43))), chave.substring(43));
		assertEquals(chave.substring(43), VendaNFCe.tag(ide, "cDV"));
		// ide keeps nNF unpadded, although the key pads it to 9 digits.
		assertEquals("4321", VendaNFCe.tag(ide, "nNF"));
		assertEquals(chave, VendaNFCe.valor("NFCE\\ChaveAcesso", context));
	}

	@Test
	public void qrCodeLevaChaveAmbienteTokenEHashComOCsc() throws Exception {
		VendaNFCe.alterar("CONFIGURACAO\\IdToken", "000005", context);
		VendaNFCe.alterar("CONFIGURACAO\\Token", "A1B2C3D4E5F6G7H8I9J0K1L2M3N4O5P6", context);
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "111", "Lanche");
		String xml = VendaNFCe.fechar(nf, "10.00");

		String chave = VendaNFCe.chave(xml);
		// Versao 2 do QR code: chave|versao|ambiente|token sem zeros a esquerda, e o SHA-1 disso com o CSC
		String parametros = chave + "|2|2|5";
		String url = VendaNFCe.valor("URLS\\SP\\Homologacao", context) + "?p=" + parametros + "|"
				+ VendaNFCe.sha1(parametros + "A1B2C3D4E5F6G7H8I9J0K1L2M3N4O5P6");
		// The whole infNFeSupl must match exactly: the CDATA QR URL, then the key lookup URL from
		// configuration.
		assertEquals("<qrCode><![CDATA[" + url + "]]></qrCode><urlChave>" + VendaNFCe.valor("URLS\\SP\\ChaveConsultaHomologacao", context)
				+ "</urlChave>", VendaNFCe.tag(xml, "infNFeSupl"));
		assertEquals(url, VendaNFCe.valor("NFCE\\urlQRCode", context));
	}

	@Test
	public void cancelamentoParcialERemocaoDeItemMudamOsRegistrosDaVenda() {
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "111", "Lanche");
		VendaNFCe.vender(nf, "T1800", "3", "4.00", "222", "Refri");
		VendaNFCe.vender(nf, "T1800", "1", "6.00", "333", "Suco");
		// Duas das tres unidades do item 2 saem; o item 3 sai inteiro
		assertEquals(1, nf.fnCancelarItemParcialNFCePersistencia("2", "2"));
		assertEquals(1, nf.fnCancelarItemNFCePersistencia("3"));
		// Paid 14.00 = 10.00 + 1 * 4.00 left after cancelling.
		String xml = VendaNFCe.fechar(nf, "14.00");

		assertTrue(xml, VendaNFCe.item(xml, 2).contains("<cProd>222</cProd>"));
		assertTrue(xml, VendaNFCe.item(xml, 2).contains("<qCom>1.0000</qCom><vUnCom>4.00</vUnCom><vProd>4.00</vProd>"));
		// 4.00 * 18% = 0.72, recomputed on the reduced quantity.
		assertTrue(xml, VendaNFCe.item(xml, 2).contains("<vBC>4.00</vBC><pICMS>18.00</pICMS><vICMS>0.72</vICMS>"));
		// Item 3 is gone entirely; no det with that number is written.
		assertEquals(null, VendaNFCe.item(xml, 3));
		assertTrue(xml, !xml.contains("<cProd>333</cProd>"));
		String total = VendaNFCe.tag(xml, "ICMSTot");
		// 14.00 * 18% = 2.52.
		assertTrue(total, total.startsWith("<vBC>14.00</vBC><vICMS>2.52</vICMS>"));
		assertTrue(total, total.contains("<vProd>14.00</vProd>") && total.endsWith("<vNF>14.00</vNF>"));
	}

	@Test
	public void descontoDaTotalizacaoRateadoEntreOsItensComASobraNoMaior() {
		VendaNFCe.abrir(nf);
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "111", "Lanche");
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "222", "Refri");
		VendaNFCe.vender(nf, "T1800", "1", "10.00", "333", "Suco");
		// 1.00 sobre 30.00: 0.33 por item, e o centavo que sobra vai ao primeiro item de maior parte
		assertEquals(1, nf.fnTotalizarNFCePersistencia(new String[] {"D$", "1.00"}));
		assertEquals(1, nf.fnPagarNFCePersistencia(new String[] {"01", "29.00"}));
		assertEquals(1, nf.fnEncerrarNFCePersistencia(""));
		String xml = nf.fnGerarXMLEnvio(1);

		// O imposto de cada item e refeito sobre vProd - vDesc
		assertTrue(xml, VendaNFCe.item(xml, 1).contains("<vDesc>0.34</vDesc>"));
		// 10.00 - 0.34 = 9.66 and 9.66 * 18% = 1.7388, shown as 1.74; for the others 9.67 * 18% =
		// 1.7406, also 1.74.
		assertTrue(xml, VendaNFCe.item(xml, 1).contains("<vBC>9.66</vBC><pICMS>18.00</pICMS><vICMS>1.74</vICMS>"));
		for (int i = 2; i <= 3; i++) {
			assertTrue(xml, VendaNFCe.item(xml, i).contains("<vDesc>0.33</vDesc>"));
			assertTrue(xml, VendaNFCe.item(xml, i).contains("<vBC>9.67</vBC><pICMS>18.00</pICMS><vICMS>1.74</vICMS>"));
		}
		String total = VendaNFCe.tag(xml, "ICMSTot");
		// 9.66 + 9.67 + 9.67 = 29.00 and 3 * 1.74 = 5.22.
		assertTrue(total, total.startsWith("<vBC>29.00</vBC><vICMS>5.22</vICMS>"));
		assertTrue(total, total.contains("<vProd>30.00</vProd>") && total.contains("<vDesc>1.00</vDesc>"));
		assertTrue(total, total.endsWith("<vNF>29.00</vNF>"));
	}
}

/*
 * Builds NFC-e sales through the facade in the order it demands: opening, consumer, items, item
 * adjustments, totalling, then payments. The test reads the XML sent to the local gateway as
 * EnvioWS.xml after encerrarBarradoNaLicenca. One test traces a full sale whose totals follow from
 * its adjustments. Another shows the codes returned when calls come out of order. The third sells
 * 21 items of 10.00, each after configuring a different tax group, so that every computed tax
 * value can be checked item by item.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Montagem da venda de NFC-e pela fachada (abertura, consumidor, itens, descontos e acrescimos,
 * pagamentos, totalizacao) e os grupos de imposto de cada item, conferidos no XML que a fachada
 * manda ao gateway local.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileNfceVendaTest {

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
	public void vendaMontadaPelaFachadaChegaAoGateway() {
		TelleviaMobile tm = ambiente.fachada(true);

		// Opening takes the consumer CPF and name. The full identification then adds the address
		// and e-mail that appear in dest.
		assertEquals(1, tm.aCFAbrir_NFCe("12345678909", "Fulano de Tal", "", "", "", "", "", "", ""));
		assertEquals(1, tm.aCFIdentificarConsumidor_NFCe("12345678909", "Fulano de Tal", "Rua A", "10", "Centro", "4314902",
				"Porto Alegre", "RS", "90010000", "fulano@exemplo.com"));
		// Carga tributaria, quantidade, preco, desconto ou acrescimo, codigo, unidade, descricao
		assertEquals(1, tm.aCFVender_NFCe("F", "2.000", "10.00", "D$", "0.00", "001", "UN", "Refrigerante lata"));
		// The complete form adds NCM, CFOP and extra name=value fields ending in ";", here the
		// cEAN. D% with 10.00 takes ten percent, which is 2.50 of 25.00.
		assertEquals(1, tm.aCFVenderCompleto_NFCe("F", "1.000", "25.00", "D%", "10.00", "002", "21069090", "5102", "UN",
				"Lanche natural", "cEAN=7891234567895;"));
		// The XML form takes prod and imposto groups as written. This item, 3 x 4.00, is cancelled
		// below and never reaches the note.
		assertEquals(1, tm.aCFVenderXml_NFCe("<prod><cProd>003</cProd><xProd>Suco</xProd><NCM>22029900</NCM><CFOP>5102</CFOP>"
				+ "<uCom>UN</uCom><qCom>3.000</qCom><vUnCom>4.00</vUnCom></prod><imposto><ICMS><ICMS00><orig>0</orig><CST>00</CST>"
				+ "<modBC>3</modBC><pICMS>18.00</pICMS></ICMS00></ICMS></imposto>"));
		assertEquals(1, tm.aCFVender_NFCe("F", "1.000", "7.50", "D$", "0.00", "004", "UN", "Agua"));
		// Item 1's 1.00 discount is cancelled before its 0.30 surcharge, so only vOutro remains.
		// Item 4's 0.50 surcharge is cancelled and replaced by a 0.50 discount.
		assertEquals(1, tm.aCFLancarDescontoItem_NFCe("1", "D$", "1.00"));
		assertEquals(1, tm.aCFCancelarDescontoItem_NFCe("1"));
		assertEquals(1, tm.aCFLancarAcrescimoItem_NFCe("1", "A$", "0.30"));
		assertEquals(1, tm.aCFLancarAcrescimoItem_NFCe("4", "A$", "0.50"));
		assertEquals(1, tm.aCFCancelarAcrescimo_NFCe("4"));
		assertEquals(1, tm.aCFLancarDescontoItem_NFCe("4", "D$", "0.50"));
		// Cancelling item 3 drops it from the XML, and the later item shifts down, so the water
		// sold fourth is the one AmbienteNfce.item reads as the third.
		assertEquals(1, tm.aCFCancelarItem_NFCe("3"));
		assertEquals(1, tm.aCFValorLeiImposto_NFCe("4.56"));
		// Products are 20.00 + 25.00 + 7.50 = 52.50, discounts are 2.50 + 0.50 = 3.00, and the
		// surcharge is 0.30, so the note totals 52.50 - 3.00 + 0.30 = 49.80.
		assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0.00"));
		assertEquals(1, tm.aCFMsgPromocional_NFCe("", "Volte sempre"));
		// Cartao: forma, valor, integracao, CNPJ da credenciadora, bandeira, autorizacao, descricao
		assertEquals(1, tm.aCFEfetuarPagamentoCartao_NFCe("03", "20.00", "1", "11222333000181", "01", "AUT123", "Credito"));
		// 20.00 by card plus 30.00 in cash covers 49.80 with 0.20 change. The estorno moves the
		// 30.00 from form 01 to 04, so detPag holds only the 04 payment, followed by vTroco 0.20.
		assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "30.00"));
		assertEquals(1, tm.aCFEstornarPagamento_NFCe("01", "04", "30.00"));
		// Status 4 appears once the payments cover the total; the out-of-order test shows 3 while
		// 5.00 of 10.00 is still open.
		assertEquals(4, tm.rCFVerificarStatus_NFCe());

		String chave = ambiente.encerrarBarradoNaLicenca(tm);

		// Field "7" returns the total, so the gateway holds the same 49.80 as vNF.
		assertEquals("<DocSitCodigo>100</DocSitCodigo><DocVlrTotal>49.80</DocVlrTotal>;", AmbienteNfce.consultar(tm, chave, "2+7"));
		String xml = ambiente.arquivo("EnvioWS.xml");
		assertTrue(xml, xml.contains("<dest><CPF>12345678909</CPF>"));
		assertTrue(xml, xml.contains("<xMun>Porto Alegre</xMun><UF>RS</UF><CEP>90010000</CEP></enderDest>"));
		assertTrue(xml, xml.contains("<email>fulano@exemplo.com</email>"));
		assertFalse("item cancelado na nota", xml.contains("<cProd>003</cProd>"));
		String item1 = AmbienteNfce.item(xml, 1);
		assertTrue(item1, item1.contains("<qCom>2.000</qCom><vUnCom>10.00</vUnCom><vProd>20.00</vProd>"));
		// The cancelled discount leaves no vDesc in item 1.
		assertTrue(item1, item1.contains("<vOutro>0.30</vOutro>") && !item1.contains("<vDesc>"));
		String item2 = AmbienteNfce.item(xml, 2);
		assertTrue(item2, item2.contains("<cEAN>7891234567895</cEAN><xProd>Lanche natural</xProd><NCM>21069090</NCM>"));
		assertTrue(item2, item2.contains("<vDesc>2.50</vDesc>"));
		String item3 = AmbienteNfce.item(xml, 3);
		assertTrue(item3, item3.contains("<cProd>004</cProd>") && item3.contains("<vDesc>0.50</vDesc>") && !item3.contains("<vOutro>"));
		// The total vDesc of 3.00 is the 2.50 on item 2 plus the 0.50 on the water.
		assertTrue(xml, xml.contains("<vProd>52.50</vProd>") && xml.contains("<vDesc>3.00</vDesc>") && xml.contains("<vNF>49.80</vNF>"));
		assertTrue(xml, xml.contains("<detPag><tPag>03</tPag><vPag>20.00</vPag><card><tpIntegra>1</tpIntegra>"
				+ "<CNPJ>11222333000181</CNPJ><tBand>01</tBand><cAut>AUT123</cAut></card></detPag>"));
		assertTrue(xml, xml.contains("<detPag><tPag>04</tPag><vPag>30.00</vPag></detPag><vTroco>0.20</vTroco>"));
	}

	@Test
	public void lancamentosForaDeOrdemSaoRecusados() {
		TelleviaMobile tm = ambiente.fachada(false);

		// The facade refuses calls that come out of order. Selling before opening returns -132,
		// closing with no items returns -135, and paying before totalling returns -134.
		assertEquals(-132, tm.aCFVender_NFCe("F", "1.000", "10.00", "D$", "0.00", "001", "UN", "Refrigerante lata"));
		assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
		assertEquals(-135, tm.tCFEncerrar_NFCe(""));
		assertEquals(1, tm.aCFVender_NFCe("F", "1.000", "10.00", "D$", "0.00", "001", "UN", "Refrigerante lata"));
		assertEquals(-134, tm.aCFEfetuarPagamento_NFCe("01", "10.00"));
		assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0.00"));
		// This card payment is refused with -99 and adds nothing. One 5.00 cash payment then gives
		// status 3, and a second gives status 4 on the 10.00 sale.
		assertEquals(-99, tm.aCFEfetuarPagamentoCartao_NFCe("03", "5.00", "1", "11222333000181", "07", "AUT1", ""));
		assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "5.00"));
		assertEquals(3, tm.rCFVerificarStatus_NFCe());
		// Closing with only 5.00 of 10.00 paid is refused with the same -135 as an empty sale.
		assertEquals(-135, tm.tCFEncerrar_NFCe(""));
		assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "5.00"));
		assertEquals(4, tm.rCFVerificarStatus_NFCe());
	}

	@Test
	public void gruposDeImpostoChegamAoXmlDoItem() {
		TelleviaMobile tm = ambiente.fachada(true);
		assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));

		// Cada grupo vale para o item vendido a seguir; os argumentos seguem a ordem do grupo na NFC-e.
		assertEquals(1, tm.aCFConfICMS00_NFCe("0", "00", "3", "18.00"));
		vender(tm, 1);
		// vBC and vICMS are not passed in: the XML gets 10.00 and 1.80 from the item value and the
		// 18.00 rate.
		assertEquals(1, tm.aCFConfICMS10_NFCe("1", "10", "3", "18.00", "4", "40.00", "", "14.00", "12.00"));
		vender(tm, 2);
		assertEquals(1, tm.aCFConfICMS20_NFCe("0", "20", "3", "10.00", "18.00", "", ""));
		vender(tm, 3);
		assertEquals(1, tm.aCFConfICMS30_NFCe("0", "30", "4", "40.00", "", "14.00", "12.00", "", ""));
		vender(tm, 4);
		assertEquals(1, tm.aCFConfICMS40_NFCe("2", "41", "", ""));
		vender(tm, 5);
		assertEquals(1, tm.aCFConfICMS51_NFCe("0", "51", "3", "10.00", "18.00", "", "", ""));
		vender(tm, 6);
		assertEquals(1, tm.aCFConfICMS60_NFCe("0", "60", "", ""));
		vender(tm, 7);
		assertEquals(1, tm.aCFConfICMS70_NFCe("0", "70", "3", "10.00", "18.00", "4", "40.00", "", "14.00", "12.00", "", ""));
		vender(tm, 8);
		assertEquals(1, tm.aCFConfICMS90_NFCe("0", "90", "3", "10.00", "18.00", "4", "40.00", "", "14.00", "12.00", "", ""));
		vender(tm, 9);
		// ICMSPart also carries pBCOp 100.00 and UFST SC. They are checked after the loop, because
		// the expected prefix for item 10 stops early.
		assertEquals(1, tm.aCFConfICMSPart_NFCe("0", "10", "3", "10.00", "18.00", "4", "40.00", "", "14.00", "12.00", "100.00", "SC"));
		vender(tm, 10);
		assertEquals(1, tm.aCFConfICMSSN101_NFCe("0", "101", "2.50", "0.25"));
		vender(tm, 11);
		assertEquals(1, tm.aCFConfICMSSN102_NFCe("0", "102"));
		vender(tm, 12);
		// SN201 is given no ST base. 10.00 raised by the 40.00% MVA gives 14.00, and 12.00% of
		// that is the 1.68 checked after the loop.
		assertEquals(1, tm.aCFConfICMSSN201_NFCe("0", "201", "4", "40.00", "", "12.00", "2.50", "0.25"));
		vender(tm, 13);
		// SN202 is given vBCST 14.00 directly, and 12.00% of it gives vICMSST 1.68.
		assertEquals(1, tm.aCFConfICMSSN202_NFCe("0", "202", "4", "40.00", "", "14.00", "12.00"));
		vender(tm, 14);
		assertEquals(1, tm.aCFConfICMSSN500_NFCe("0", "500", "10.00", "1.80"));
		vender(tm, 15);
		assertEquals(1, tm.aCFConfICMSSN900_NFCe("0", "900", "3", "10.00", "18.00", "4", "40.00", "", "14.00", "12.00", "2.50", "0.25"));
		vender(tm, 16);
		assertEquals(1, tm.aCFConfICMSST_NFCe("0", "41", "10.00", "1.80", "10.00", "1.80"));
		vender(tm, 17);
		// Item 18 restates ICMS00 together with the PIS and COFINS groups. PIS at 1.65% of 10.00
		// is 0.165, printed as 0.17, and COFINS at 7.60% is 0.76. The rates are printed with four
		// decimals.
		assertEquals(1, tm.aCFConfICMS00_NFCe("0", "00", "3", "18.00"));
		assertEquals(1, tm.aCFConfPisAliq_NFCe("01", "1.65"));
		assertEquals(1, tm.aCFConfCofinsAliq_NFCe("01", "7.60"));
		vender(tm, 18);
		assertEquals(1, tm.aCFConfPisNT_NFCe("04"));
		assertEquals(1, tm.aCFConfCofinsNT_NFCe("06"));
		vender(tm, 19);
		assertEquals(1, tm.aCFConfPisOutr_NFCe("99", "1.65", ""));
		assertEquals(1, tm.aCFConfCofinsOutr_NFCe("99", "7.60", ""));
		vender(tm, 20);
		// The per-quantity groups multiply the unit rate by the quantity 1.000, so vPIS is 0.50
		// and vCOFINS is 0.70.
		assertEquals(1, tm.aCFConfPisQtde_NFCe("03", "0.50"));
		assertEquals(1, tm.aCFConfCofinsQtde_NFCe("03", "0.70"));
		vender(tm, 21);
		assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0.00"));
		// 300.00 is well above the 210.00 of products, so payment is complete before the closing.
		assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "300.00"));
		ambiente.encerrarBarradoNaLicenca(tm);

		String xml = ambiente.arquivo("EnvioWS.xml");
		String[] grupos = {
			"<ICMS00><orig>0</orig><CST>00</CST><modBC>3</modBC><vBC>10.00</vBC><pICMS>18.00</pICMS><vICMS>1.80</vICMS></ICMS00>",
			"<ICMS10><orig>1</orig><CST>10</CST><modBC>3</modBC><vBC>10.00</vBC><pICMS>18.00</pICMS><vICMS>1.80</vICMS><modBCST>4</modBCST><pMVAST>40.00</pMVAST><vBCST>14.00</vBCST><pICMSST>12.00</pICMSST>",
			"<ICMS20><orig>0</orig><CST>20</CST><modBC>3</modBC><pRedBC>10.00</pRedBC><vBC>9.00</vBC>",
			"<ICMS30><orig>0</orig><CST>30</CST><modBCST>4</modBCST><pMVAST>40.00</pMVAST>",
			"<ICMS40><orig>2</orig><CST>41</CST></ICMS40>",
			"<ICMS51><orig>0</orig><CST>51</CST><modBC>3</modBC><pRedBC>10.00</pRedBC>",
			"<ICMS60><orig>0</orig><CST>60</CST></ICMS60>",
			"<ICMS70><orig>0</orig><CST>70</CST><modBC>3</modBC><pRedBC>10.00</pRedBC>",
			"<ICMS90><orig>0</orig><CST>90</CST><modBC>3</modBC><vBC>9.00</vBC><pRedBC>10.00</pRedBC><pICMS>18.00</pICMS><vICMS>1.62</vICMS>",
			"<ICMSPart><orig>0</orig><CST>10</CST><modBC>3</modBC>",
			"<ICMSSN101><orig>0</orig><CSOSN>101</CSOSN><pCredSN>2.50</pCredSN><vCredICMSSN>0.25</vCredICMSSN></ICMSSN101>",
			"<ICMSSN102><orig>0</orig><CSOSN>102</CSOSN></ICMSSN102>",
			"<ICMSSN201><orig>0</orig><CSOSN>201</CSOSN><modBCST>4</modBCST><pMVAST>40.00</pMVAST>",
			"<ICMSSN202><orig>0</orig><CSOSN>202</CSOSN><modBCST>4</modBCST><pMVAST>40.00</pMVAST><vBCST>14.00</vBCST><pICMSST>12.00</pICMSST><vICMSST>1.68</vICMSST></ICMSSN202>",
			"<ICMSSN500><orig>0</orig><CSOSN>500</CSOSN><vBCSTRet>10.00</vBCSTRet>",
			"<ICMSSN900><orig>0</orig><CSOSN>900</CSOSN><modBC>3</modBC>",
			"<ICMSST><orig>0</orig><CST>41</CST><vBCSTRet>10.00</vBCSTRet><vICMSSTRet>1.80</vICMSSTRet><vBCSTDest>10.00</vBCSTDest><vICMSSTDest>1.80</vICMSSTDest></ICMSST>",
			"<PIS><PISAliq><CST>01</CST><vBC>10.00</vBC><pPIS>1.6500</pPIS><vPIS>0.17</vPIS></PISAliq></PIS><COFINS><COFINSAliq><CST>01</CST><vBC>10.00</vBC><pCOFINS>7.6000</pCOFINS><vCOFINS>0.76</vCOFINS></COFINSAliq></COFINS>",
			"<PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>06</CST></COFINSNT></COFINS>",
			"<PIS><PISOutr><CST>99</CST><vBC>10.00</vBC><pPIS>1.6500</pPIS><vPIS>0.17</vPIS></PISOutr></PIS><COFINS><COFINSOutr><CST>99</CST><vBC>10.00</vBC><pCOFINS>7.6000</pCOFINS><vCOFINS>0.76</vCOFINS></COFINSOutr></COFINS>",
			"<PIS><PISQtde><CST>03</CST><qBCProd>1.000</qBCProd><vAliqProd>0.50</vAliqProd><vPIS>0.50</vPIS></PISQtde></PIS><COFINS><COFINSQtde><CST>03</CST><qBCProd>1.000</qBCProd><vAliqProd>0.70</vAliqProd><vCOFINS>0.70</vCOFINS></COFINSQtde></COFINS>",
		};
		// grupos[i] belongs to item i + 1. Several entries stop before the closing tag, so only
		// that prefix of the group is compared.
		for (int i = 0; i < grupos.length; i++) {
			String item = AmbienteNfce.item(xml, i + 1);
			assertTrue(item, item.contains(grupos[i]));
		}
		String part = AmbienteNfce.item(xml, 10);
		assertTrue(part, part.contains("<pBCOp>100.00</pBCOp><UFST>SC</UFST></ICMSPart>"));
		String sn201 = AmbienteNfce.item(xml, 13);
		assertTrue(sn201, sn201.contains("<pICMSST>12.00</pICMSST><vICMSST>1.68</vICMSST>"));
	}

	/**
	 * Sells one 1.000 x 10.00 item whose code is the item number zero-padded to three digits, so
	 * item 7 becomes "007" with description "Item 7".
	 */
	private static void vender(TelleviaMobile tm, int item) {
		assertEquals(1, tm.aCFVender_NFCe("F", "1.000", "10.00", "D$", "0.00", String.format("%03d", item), "UN", "Item " + item));
	}
}

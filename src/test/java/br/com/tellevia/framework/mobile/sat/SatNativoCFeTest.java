package br.com.tellevia.framework.mobile.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A native CF-e built through SatNativo's backend methods: two items, a discount on the second, two
 * payments; then the totals and the sale XML that the CF-e writer gives.
 */
@RunWith(RobolectricTestRunner.class)
public class SatNativoCFeTest {

	private static List<String> filhos(Element pai) {
		List<String> nomes = new ArrayList<String>();
		for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element)
				nomes.add(((Element) no).getTagName());
		}
		return nomes;
	}

	private static Element filho(Element pai, String nome, int indice) {
		int i = 0;
		for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
			if (no instanceof Element && ((Element) no).getTagName().equals(nome) && i++ == indice)
				return (Element) no;
		}
		return null;
	}

	@Test
	public void vendaComDescontoNoItemEDoisPagamentos() throws Exception {
		SatNativo sat = new SatNativo(RuntimeEnvironment.getApplication());

		assertEquals(0, sat.getEstadoVenda());
		sat.aCFAbrir_SAT_Backend("", "", "", "", "", "", "", "");
		assertEquals(1, sat.getEstadoVenda());

		sat.aCFConfImposto_SAT_Backend("ICMS00", "0;00;18.00");
		sat.aCFConfImposto_SAT_Backend("PISALIQ", "01;;0.0165");
		sat.aCFConfImposto_SAT_Backend("COFINSALIQ", "01;;0.0760");

		// aliquota, codProd, produto, quantidade, unidade, preco, tipo and value of the adjustment,
		// NCM, CFOP, CEST
		sat.aCFVender_SAT_Backend("", "001", "REFRIGERANTE", "2.0000", "UN", "5.00", "", "", "", "", "");
		sat.aCFVender_SAT_Backend("", "002", "SANDUICHE", "1.0000", "UN", "12.50", "", "", "", "", "");
		assertEquals(2, sat.getEstadoVenda());

		sat.aCFLancarDescontoItem_SAT_Backend("2", "D$", "2.50");
		assertEquals("2", sat.rInfoEstendida_SAT_Backend("8", null));
		assertEquals("Desconto", sat.rInfoEstendida_SAT_Backend("9", null));
		assertEquals("10.0", sat.rInfoEstendida_SAT_Backend("10", null));

		sat.aCFTotalizar_SAT_Backend("", "");
		assertEquals(3, sat.getEstadoVenda());
		assertEquals("20.00", sat.rInfoEstendida_SAT_Backend("1", null));

		sat.aCFEfetuarPagamento_SAT_Backend("01", "10.00", "");
		assertEquals(4, sat.getEstadoVenda());
		assertEquals("+", sat.rInfoEstendida_SAT_Backend("1", null));
		sat.aCFEfetuarPagamento_SAT_Backend("03", "15.00", "");
		assertEquals("-", sat.rInfoEstendida_SAT_Backend("1", null));
		assertEquals("-5.0", sat.rInfoEstendida_SAT_Backend("2", null));

		String xml = sat.tCFEncerrar_SAT_Backend("Obrigado pela preferencia", "", 0, null);

		assertTrue(xml, xml.startsWith("<CFe><infCFe versaoDadosEnt=\""));
		assertTrue(xml, xml.endsWith("</infCFe></CFe>"));
		// The SAT computes vCFe: the data sent to it does not carry it.
		assertFalse(xml, xml.contains("vCFe>"));

		Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element infCFe = filho(documento.getDocumentElement(), "infCFe", 0);

		List<String> esperado = new ArrayList<String>();
		for (String nome : new String[] { "ide", "emit", "dest", "det", "det", "total", "pgto", "infAdic" })
			esperado.add(nome);
		assertEquals(esperado, filhos(infCFe));

		assertEquals("1", filho(infCFe, "det", 0).getAttribute("nItem"));
		assertEquals("2", filho(infCFe, "det", 1).getAttribute("nItem"));

		Element prod = filho(filho(infCFe, "det", 1), "prod", 0);
		List<String> tagsProd = new ArrayList<String>();
		for (String nome : new String[] { "cProd", "xProd", "CFOP", "uCom", "qCom", "vUnCom", "indRegra", "vDesc" })
			tagsProd.add(nome);
		assertEquals(tagsProd, filhos(prod));
		assertEquals("2.50", filho(prod, "vDesc", 0).getTextContent());

		Element imposto = filho(filho(infCFe, "det", 1), "imposto", 0);
		List<String> tagsImposto = new ArrayList<String>();
		for (String nome : new String[] { "ICMS", "PIS", "COFINS" })
			tagsImposto.add(nome);
		assertEquals(tagsImposto, filhos(imposto));
		Element pisAliq = filho(filho(imposto, "PIS", 0), "PISAliq", 0);
		assertEquals("01", filho(pisAliq, "CST", 0).getTextContent());
		assertEquals("10.00", filho(pisAliq, "vBC", 0).getTextContent());
		assertEquals("0.0165", filho(pisAliq, "pPIS", 0).getTextContent());
		assertEquals("18.00", filho(filho(filho(imposto, "ICMS", 0), "ICMS00", 0), "pICMS", 0).getTextContent());

		Element pgto = filho(infCFe, "pgto", 0);
		List<String> tagsPgto = new ArrayList<String>();
		tagsPgto.add("MP");
		tagsPgto.add("MP");
		assertEquals(tagsPgto, filhos(pgto));
		assertEquals("01", filho(filho(pgto, "MP", 0), "cMP", 0).getTextContent());
		assertEquals("10.00", filho(filho(pgto, "MP", 0), "vMP", 0).getTextContent());
		assertEquals("03", filho(filho(pgto, "MP", 1), "cMP", 0).getTextContent());
		assertEquals("15.00", filho(filho(pgto, "MP", 1), "vMP", 0).getTextContent());

		assertEquals("Obrigado pela preferencia", filho(filho(infCFe, "infAdic", 0), "infCpl", 0).getTextContent());

		// The total is worked out again after the XML was made.
		assertEquals("-", sat.rInfoEstendida_SAT_Backend("1", null));
	}

	@Test
	public void configuracaoGravadaELidaDeNovo() throws Exception {
		SatNativo sat = new SatNativo(RuntimeEnvironment.getApplication());
		sat.RegAlterarValor_SAT("EMIT\\CNPJ", "11222333000181");
		sat.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\Orig", "0");
		sat.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102");
		sat.RegAlterarValor_SAT("IMPOSTO\\PIS\\PISSN\\CST", "49");
		sat.RegAlterarValor_SAT("IMPOSTO\\COFINS\\COFINSSN\\CST", "49");

		// A new SatNativo reads SAT_Framework.xml back; paths are matched ignoring case.
		SatNativo outro = new SatNativo(RuntimeEnvironment.getApplication());
		assertEquals("11222333000181", outro.RegRetornarValor_SAT("emit\\cnpj"));
		assertEquals("001", outro.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\numeroCaixa"));
		assertEquals("", outro.RegRetornarValor_SAT("prod\\urlqrcode"));

		// A rate code takes the ICMS group from the settings.
		outro.aCFAbrir_SAT_Backend("12345678909", "", "", "", "", "", "", "");
		outro.aCFVender_SAT_Backend("T18.00", "7", "CAFE", "1.0000", "UN", "4.50", "", "", "", "", "");
		outro.aCFTotalizar_SAT_Backend("D%", "10.00");
		assertEquals("4.05", outro.rInfoEstendida_SAT_Backend("1", null));
		outro.aCFEfetuarPagamento_SAT_Backend("01", "4.05", "");
		String xml = outro.tCFEncerrar_SAT_Backend("", "", 0, null);

		assertTrue(xml, xml.contains("<emit><CNPJ>11222333000181</CNPJ>"));
		assertTrue(xml, xml.contains("<dest><CPF>12345678909</CPF></dest>"));
		assertTrue(xml, xml.contains("<ICMS><ICMSSN102><Orig>0</Orig><CSOSN>102</CSOSN></ICMSSN102></ICMS><PIS><PISSN><CST>49</CST></PISSN></PIS>"));
		assertTrue(xml, xml.contains("<total><DescAcrEntr><vDescSubtot>0.45</vDescSubtot></DescAcrEntr></total>"));
		assertFalse(xml, xml.contains("vRatDesc"));
	}
}

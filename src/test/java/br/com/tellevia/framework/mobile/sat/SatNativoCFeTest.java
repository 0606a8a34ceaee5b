/*
 * Writes settings through one SatNativo and reads them back with a second instance, so the values
 * must have gone through SAT_Framework.xml. It then runs a full sale on the backend methods in
 * order: open, sell, totalize, pay, close. The sale uses a rate code, a CEST code and a percentage
 * subtotal discount, and the returned CF-e XML is checked piece by piece.
 */
package br.com.tellevia.framework.mobile.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SatNativo's settings file read back by a new SatNativo, and a sale whose rate code takes the ICMS
 * group from those settings, of an item with a CEST code, with a subtotal discount. The sale built through the backend methods
 * is the facade's job in TelleviaMobileSatTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SatNativoCFeTest {

	@Test
	public void configuracaoGravadaELidaDeNovo() throws Exception {
		SatNativo sat = new SatNativo(RuntimeEnvironment.getApplication());
		// These keys fill the simple-national ICMS, PIS and COFINS groups that the rate code later
		// copies into the item's tax block.
		sat.RegAlterarValor_SAT("EMIT\\CNPJ", "11222333000181");
		sat.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\Orig", "0");
		sat.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", "102");
		sat.RegAlterarValor_SAT("IMPOSTO\\PIS\\PISSN\\CST", "49");
		sat.RegAlterarValor_SAT("IMPOSTO\\COFINS\\COFINSSN\\CST", "49");

		// A new SatNativo reads SAT_Framework.xml back; paths are matched ignoring case.
		SatNativo outro = new SatNativo(RuntimeEnvironment.getApplication());
		assertEquals("11222333000181", outro.RegRetornarValor_SAT("emit\\cnpj"));
		assertEquals("001", outro.RegRetornarValor_SAT("IDENTIFICACAO_CFE\\numeroCaixa"));
		// A setting that was never given a value comes back as an empty string, not null.
		assertEquals("", outro.RegRetornarValor_SAT("prod\\urlqrcode"));

		// A rate code takes the ICMS group from the settings.
		outro.aCFAbrir_SAT_Backend("12345678909", "", "", "", "", "", "", "");
		outro.aCFVender_SAT_Backend("T18.00", "7", "CAFE", "1.0000", "UN", "4.50", "", "", "", "", "2300100");
		// D% with 10.00 takes 10 percent off the subtotal: 1.0000 x 4.50 = 4.50, minus 0.45,
		// leaves 4.05. That is the amount rInfoEstendida reports for index 1 and the amount the
		// payment then covers exactly.
		outro.aCFTotalizar_SAT_Backend("D%", "10.00");
		assertEquals("4.05", outro.rInfoEstendida_SAT_Backend("1", null));
		outro.aCFEfetuarPagamento_SAT_Backend("01", "4.05", "");
		String xml = outro.tCFEncerrar_SAT_Backend("", "", 0, null);

		assertTrue(xml, xml.contains("<emit><CNPJ>11222333000181</CNPJ>"));
		assertTrue(xml, xml.contains("<dest><CPF>12345678909</CPF></dest>"));
		assertTrue(xml, xml.contains("<CEST>2300100</CEST>"));
		assertTrue(xml, xml.contains("<ICMS><ICMSSN102><Orig>0</Orig><CSOSN>102</CSOSN></ICMSSN102></ICMS><PIS><PISSN><CST>49</CST></PISSN></PIS>"));
		// The discount appears once in the totals as vDescSubtot; no per-item vRatDesc is written.
		assertTrue(xml, xml.contains("<total><DescAcrEntr><vDescSubtot>0.45</vDescSubtot></DescAcrEntr></total>"));
		assertFalse(xml, xml.contains("vRatDesc"));
	}
}

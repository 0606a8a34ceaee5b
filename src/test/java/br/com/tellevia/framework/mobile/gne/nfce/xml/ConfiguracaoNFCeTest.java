/*
 * Checks the NFC-e configuration file (registry 1) against the default values that
 * NFCe.GerarXmlAuxiliar writes. Values are read two ways: by backslash path through
 * Utils.pesquisarValor, and through the static section objects that Op_XmlAuxiliar.lerXmlAuxiliar
 * fills. The second test corrupts the file on disk and expects lerXmlAuxiliar to rewrite it from
 * the objects already loaded. It then expects the rebuilt configuration to feed the access key
 * that NFCe assembles. Both tests rely on preparar having created the file first.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O GNE_Framework.xml (registro 1 da NFC-e): os valores padrao que Op_XmlAuxiliar grava, a leitura
 * e a gravacao por caminho, e a arvore de elementos gravada por registrarInfoXmlAuxiliar e lida de
 * volta por lerXmlAuxiliar. O valor alterado so em memoria e persistido depois esta em
 * TelleviaMobileTest (RegAlterarValor_NFCe e RegPersistirXML_NFCe).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoNFCeTest {

	private Context context;
	private NFCe nf;
	private File arquivo;

	@Before
	public void preparar() {
		context = RuntimeEnvironment.getApplication();
		nf = new NFCe(context);
		// The defaults must be on disk before any lookup, because every assertion below reads the
		// file through registry 1.
		nf.GerarXmlAuxiliar();
		arquivo = new File(context.getExternalFilesDir(null), "IT4R/GNE_Framework.xml");
	}

	/**
	 * Registry 1 selects the NFC-e file. Path levels are separated by one backslash, which is
	 * written doubled in a Java literal.
	 */
	private String valor(String caminho) {
		return Utils.pesquisarValor(caminho, 1, context);
	}

	@Test
	public void valoresPadraoDoArquivoGeradoLidosPorCaminhoEPelosObjetos() {
		assertTrue(arquivo.getPath(), arquivo.isFile());
		assertEquals("3", valor("CONFIGURACAO\\TipoAmbiente"));
		assertEquals("TELLEVIA", valor("CONFIGURACAO\\Impressora"));
		assertEquals("1", valor("CONFIGURACAO\\NumeracaoAutomatica"));
		assertEquals("400", valor("CONFIGURACAO\\NT\\VersaoNT"));
		assertEquals("2", valor("CONFIGURACAO\\VersaoQRCode"));
		assertEquals("0", valor("CONFIGURACAO\\EstadoCFe"));
		assertEquals("65", valor("IDE\\Mod"));
		assertEquals("1", valor("IDE\\nNF"));
		assertEquals("SP", valor("EMIT\\ENDEREMIT\\UF"));
		assertEquals("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode", valor("URLS\\SP\\Homologacao"));

		// Pedido de releitura, como depois de uma gravacao
		Utils.bLerGNE = true;
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		assertEquals("3", Op_XmlAuxiliar.o_c.getTipoAmbiente());
		assertEquals("1", Op_XmlAuxiliar.o_i.getnNF());
		assertEquals("11111111111111", Op_XmlAuxiliar.o_em.getCNPJ());
		assertEquals("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode", Op_XmlAuxiliar.o_sp.getHomoSP());
	}

	@Test
	public void arquivoIlegivelRefeitoComOsValoresEmMemoria() throws Exception {
		// These values differ from the defaults, so the comparison after the rebuild cannot pass
		// on default values alone.
		Utils.RegAlterarValor("EMIT\\CNPJ", "12345678000195", 1, context);
		Utils.RegAlterarValor("IDE\\nNF", "77", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\Impressora", "TECTOY", 1, context);
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		String[] caminhos = {"CONFIGURACAO\\EmpCO", "CONFIGURACAO\\TipoAmbiente", "CONFIGURACAO\\Impressora", "CONFIGURACAO\\IdToken",
				"CONFIGURACAO\\Token", "CONFIGURACAO\\VersaoQRCode", "CONFIGURACAO\\NumeracaoAutomatica", "CONFIGURACAO\\NT\\VersaoNT",
				"NFCE\\MsgLeiDoImposto", "NFCE\\EmissaoOffLine", "NFCE\\LEIDOIMPOSTO\\Habilitar", "URLS\\SP\\Homologacao",
				"URLS\\SP\\ChaveConsultaHomologacao", "URLS\\RS\\Producao", "IDE\\cUF", "IDE\\nNF", "IDE\\Mod", "IDE\\Serie", "IDE\\tpEmis",
				"IDE\\xJust", "EMIT\\CNPJ", "EMIT\\xNome", "EMIT\\CRT", "EMIT\\ENDEREMIT\\UF", "EMIT\\ENDEREMIT\\cMun", "PROD\\NCM",
				"PROD\\CFOP", "IMPOSTO\\ICMS\\ICMS00\\orig", "IMPOSTO\\ICMS\\ICMS00\\CST", "IMPOSTO\\ICMS\\ICMS00\\modBC",
				"AVISOSERV\\dias"};
		// The snapshot is taken while the file is still readable, and every path must read back
		// identical after the rebuild.
		String[] antes = new String[caminhos.length];
		for (int i = 0; i < caminhos.length; i++) {
			antes[i] = valor(caminhos[i]);
		}

		// An unclosed element leaves a file that cannot be parsed, which pushes lerXmlAuxiliar
		// into its rebuild path.
		Files.write(arquivo.toPath(), "<FRAMEWORKGNE><CONFIGURACAO><EmpCO>".getBytes(StandardCharsets.UTF_8));
		Op_XmlAuxiliar.lerXmlAuxiliar(context);

		// O arquivo volta com a arvore inteira, tirada dos objetos carregados antes
		for (int i = 0; i < caminhos.length; i++) {
			assertEquals(caminhos[i], antes[i], valor(caminhos[i]));
		}
		// e e lido de novo pelos objetos
		String chave = nf.montarChaveAcesso();
		// In the 44-digit access key, characters 6 to 19 hold the issuer CNPJ and characters 25 to
		// 33 hold the nine-digit note number. So nNF 77 appears zero-padded as 000000077.
		assertEquals("12345678000195", chave.substring(6, 20));
		assertEquals("000000077", chave.substring(25, 34));
	}
}

/*
 * Checks the SAT configuration file (registry 2), where each section's values are stored as
 * attributes of the section element. The first test reads the defaults written by
 * Sat.GerarXmlAuxiliar. The second test changes values in memory only and shows three things:
 * Sat's cancellation XML already uses them, the file stays untouched until Utils.RegPersistirXML,
 * and a reload through Op_XmlAuxiliar sees the persisted values. A static flag on TelleviaMobile
 * is forced off for each test and restored afterwards.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.Sat;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * O SAT_Framework.xml (registro 2, secoes com atributos): os valores padrao que Op_XmlAuxiliar
 * grava, lidos por caminho, e o valor alterado so em memoria que Sat ja usa e RegPersistirXML
 * grava.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoSATTest {

	private Context context;
	private Sat sat;
	private File arquivo;
	/**
	 * The flag is static, so its previous value is kept and put back in restaurar. Otherwise the
	 * forced false would carry into later tests in the same JVM.
	 */
	private Field satNativo;
	private Object satNativoAntes;

	@Before
	public void preparar() throws Exception {
		// O registro 2 vai ao SAT nativo quando a fachada ja o iniciou; aqui e o arquivo
		satNativo = TelleviaMobile.class.getDeclaredField("isSatNativo");
		satNativo.setAccessible(true);
		satNativoAntes = satNativo.get(null);
		satNativo.set(null, false);
		context = RuntimeEnvironment.getApplication();
		sat = new Sat(context);
		sat.GerarXmlAuxiliar();
		arquivo = new File(context.getExternalFilesDir(null), "IT4R/SAT_Framework.xml");
	}

	@After
	public void restaurar() throws Exception {
		satNativo.set(null, satNativoAntes);
	}

	/**
	 * Registry 2 selects the SAT file, using the same backslash path syntax as the NFC-e file.
	 */
	private String valor(String caminho) {
		return Utils.pesquisarValor(caminho, 2, context);
	}

	private String arquivo() throws Exception {
		return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void valoresPadraoGravadosComoAtributosDasSecoes() throws Exception {
		// The (?s) flag lets the dot cross line breaks. The [^>]* part keeps the match inside the
		// opening CONFIGURACAO tag, so the attribute must belong to that tag.
		assertTrue(arquivo(), arquivo().matches("(?s).*<CONFIGURACAO [^>]*Impressora=\"TELLEVIA\".*"));
		assertEquals("TELLEVIA", valor("CONFIGURACAO\\Impressora"));
		assertEquals("xx.xx", valor("CONFIGURACAO\\VersaoDadosEnt"));
		assertEquals("0", valor("CONFIGURACAO\\CopiaSeguranca"));
		assertEquals("001", valor("IDENTIFICACAO_CFE\\numeroCaixa"));
		assertEquals("1", valor("EMIT\\cRegTribISSQN"));
		assertEquals("N", valor("EMIT\\indRatISSQN"));
		assertEquals("T", valor("PROD\\indRegra"));
	}

	@Test
	public void valorAlteradoSoEmMemoriaVaiAoArquivoComRegPersistirXML() throws Exception {
		// The trailing false keeps the change in memory only, and each call is expected to return
		// 1.
		assertEquals(1, Utils.RegAlterarValor("IDENTIFICACAO_CFE\\CNPJ", "16716114000172", 2, false, context));
		assertEquals(1, Utils.RegAlterarValor("IDENTIFICACAO_CFE\\signAC", "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT", 2, false, context));
		assertEquals(1, Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", "CFe35261216716114000172599000012340000011234561", 2, false, context));

		// O cancelamento do SAT ja le os valores da memoria
		String cancelamento = sat.gerarXmlCancelamentoUltimaVenda("");
		assertTrue(cancelamento, cancelamento.contains("<infCFe chCanc=\"CFe35261216716114000172599000012340000011234561\">"));
		assertTrue(cancelamento, cancelamento.contains("<ide><CNPJ>16716114000172</CNPJ>"
				+ "<signAC>SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT</signAC><numeroCaixa>001</numeroCaixa></ide>"));
		// The CNPJ is still missing from the file at this point, which proves the cancellation
		// read it from memory.
		assertTrue(arquivo(), !arquivo().contains("16716114000172"));

		// Persisting writes every in-memory value, so the CNPJ now shows up as an attribute of the
		// IDENTIFICACAO_CFE element.
		assertEquals(1, Utils.RegPersistirXML(context));
		assertTrue(arquivo(), arquivo().matches("(?s).*<IDENTIFICACAO_CFE [^>]*CNPJ=\"16716114000172\".*"));
		// e a leitura do arquivo pelos objetos do SAT ve o valor gravado
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		assertEquals("16716114000172", ((IDENTIFICACAO_CFE) Op_XmlAuxiliar.escolherObj("IDENTIFICACAO_CFE")).getCNPJ());
		assertEquals("CFe35261216716114000172599000012340000011234561",
				((CONFIGURACAO) Op_XmlAuxiliar.escolherObj("CONFIGURACAO")).getChaveConsulta());
	}
}

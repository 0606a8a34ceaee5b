package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.nfce.Layout;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contingencia offline da NFC-e: a venda encerrada sem o gateway fica guardada (arquivo .ctg
 * cifrado), e contada, e a DANFE de contingencia sai na impressora; o cancelamento offline fica num
 * .ctgCanc; os dois sao enviados depois. O encerramento offline usa a chave do proprio codigo
 * (NFCE\EmissaoOffLine), que leva ao mesmo fnIniciarContingencia(-14) de uma falha de envio: a troca
 * automatica, depois de uma falha, fica atras da verificacao de licenca nesta maquina. No envio, o
 * gateway autoriza ou cancela a nota e a licenca barra a fachada; a prova segue pela consulta ao
 * gateway e pela baixa do arquivo enviado (NFCe.fnVerificarRetornoContingencia, o passo seguinte).
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileNfceContingenciaTest {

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
	public void vendaOfflineGuardadaContadaEEnviadaDepois() throws Exception {
		TelleviaMobile tm = ambiente.fachada(false);
		// Nada guardado ainda: pedir um arquivo de contingencia e um erro
		assertThrows(TelleviaException.class, () -> new Layout().inicializaProcesso("TELLEVIA", "1.ctg", "", "OFFLINE", ambiente.context));
		assertEquals(1, tm.RegAlterarValor_NFCe("NFCE\\EmissaoOffLine", "1"));
		AmbienteNfce.venderUmItem(tm, "10.00");

		assertEquals(1, tm.tCFEncerrar_NFCe(""));
		String chave = ambiente.chave();
		String danfe = ambiente.impressoAte("Via Estabelecimento");
		assertTrue(danfe, danfe.contains("EMITIDA EM CONTING\u00caNCIA") && danfe.contains("Pendente de autoriza\u00e7\u00e3o"));
		assertTrue(danfe, danfe.contains("Via Cliente"));
		assertEquals("9", chave.substring(34, 35));
		assertEquals(1, tm.rNumDocsContingencia_NFCe());
		assertEquals("2", Utils.pesquisarValor("IDE\\nNF", 1, ambiente.context));
		// A nota guardada, lida pela chave (todos os campos) e pelo numero e serie
		char[] info = new char[3000];
		assertEquals(1, tm.rRetornarInformacaoContingencia_NFCe(chave, "", "", "0", info));
		String campos = new String(info).trim();
		assertTrue(campos, campos.startsWith("<DocChaAcesso>" + chave + "</DocChaAcesso><DocNumero>1</DocNumero><DocSerie>1</DocSerie>"));
		assertTrue(campos, campos.contains("<DocVlrTotal>10.00</DocVlrTotal><LinkQRCode>"));
		info = new char[3000];
		assertEquals(1, tm.rRetornarInformacaoContingencia_NFCe("", "1", "1", "7", info));
		assertEquals("<DocVlrTotal>10.00</DocVlrTotal>", new String(info).trim());
		// A DANFE de um arquivo guardado, pelo nome; um nome que nao esta guardado nao vale outra nota
		String guardado = Utils.lerArquivosMesmaExt(".ctg", null, ambiente.context)[0];
		Layout layout = new Layout();
		layout.inicializaProcesso("TELLEVIA", guardado, "", "OFFLINE", ambiente.context);
		assertEquals("9", layout.retIde.get(7));
		assertThrows(TelleviaException.class, () -> new Layout().inicializaProcesso("TELLEVIA", "outra" + guardado, "", "OFFLINE", ambiente.context));

		assertEquals(1, tm.RegAlterarValor_NFCe("NFCE\\EmissaoOffLine", "0"));
		assertEquals(-1, tm.tEnviarContingenciaOffline_NFCe(0));
		assertEquals("<DocSitCodigo>100</DocSitCodigo><DocChaAcesso>" + chave + "</DocChaAcesso>;",
				AmbienteNfce.consultar(tm, chave, "2+11"));

		// Depois da licenca: a baixa do arquivo enviado, com o retorno do gateway
		ArrayList<byte[]> conteudos = new ArrayList<byte[]>();
		String[] arquivos = Utils.lerArquivosMesmaExt(".ctg", conteudos, ambiente.context);
		assertEquals(1, new NFCe(ambiente.context).fnVerificarRetornoContingencia(1, 2,
				new String[] {ambiente.arquivo("RetornoWS.xml")}, arquivos, new StringBuffer()));
		assertEquals(0, tm.rNumDocsContingencia_NFCe());
	}

	@Test
	public void cancelamentoOfflineGuardadoEEnviadoDepois() throws Exception {
		TelleviaMobile tm = ambiente.fachada(false);
		AmbienteNfce.venderUmItem(tm, "10.00");
		String chave = ambiente.encerrarBarradoNaLicenca(tm);

		// Numero, serie, chave e justificativa
		assertEquals(1, tm.tCFCancelarOffLine_NFCe("1", "1", chave, "Cliente desistiu da compra"));
		String comprovante = ambiente.impressoAte(chave.substring(40));
		assertTrue(comprovante, comprovante.contains("Cancelamento NFCe EM CONTING\u00caNCIA OFF-LINE"));
		assertTrue(comprovante, comprovante.contains("N\u00famero NFCe Cancelada 1 S\u00e9rie 1"));
		assertEquals(1, tm.rNumDocsContingenciaCanc_NFCe());
		assertEquals(0, tm.rNumDocsContingencia_NFCe());

		assertEquals(-1, tm.tEnviarContingenciaCancOffline_NFCe(0));
		assertEquals("<DocSitCodigo>101</DocSitCodigo>;", AmbienteNfce.consultar(tm, chave, "2"));

		ArrayList<byte[]> conteudos = new ArrayList<byte[]>();
		String[] arquivos = Utils.lerArquivosMesmaExt(".ctgCanc", conteudos, ambiente.context);
		assertEquals(1, new NFCe(ambiente.context).fnVerificarRetornoContingencia(1, 2,
				new String[] {ambiente.arquivo("RetornoWS.xml")}, arquivos, new StringBuffer()));
		assertEquals(0, tm.rNumDocsContingenciaCanc_NFCe());
	}

	@Test
	public void envioUnitarioDaVendaEDoCancelamentoOffline() {
		TelleviaMobile tm = ambiente.fachada(false);
		assertEquals(1, tm.RegAlterarValor_NFCe("NFCE\\EmissaoOffLine", "1"));
		AmbienteNfce.venderUmItem(tm, "12.00");
		assertEquals(1, tm.tCFEncerrar_NFCe(""));
		String chave = ambiente.chave();
		assertEquals(1, tm.tCFCancelarOffLine_NFCe("1", "1", chave, "Cliente desistiu da compra"));
		assertEquals(1, tm.RegAlterarValor_NFCe("NFCE\\EmissaoOffLine", "0"));

		char[] chaveEnviada = new char[100];
		assertEquals(-1, tm.tEnvioUnitContingenciaOffLine_NFCe(chaveEnviada, new char[5000], new char[100], new char[5000],
				new char[500], new char[500]));
		assertEquals("<DocSitCodigo>100</DocSitCodigo>;", AmbienteNfce.consultar(tm, chave, "2"));
		assertEquals(-1, tm.tEnvioUnitContingenciaCancOffLine_NFCe(new char[100], new char[5000], new char[5000], new char[5000],
				new char[500], new char[500]));
		assertEquals("<DocSitCodigo>101</DocSitCodigo>;", AmbienteNfce.consultar(tm, chave, "2"));
	}

	@Test
	public void xmlDeContingenciaLevaNumeroESerie() {
		String xml = new Op_XmlContingencia(ambiente.context).gerarXmlContingencia(" 12 ", "900");
		assertTrue(xml, xml.contains("<ide><serie>900</serie><nNF>12</nNF></ide>"));
	}

	@Test
	public void contingenciaRecusadaParaEmitenteDeSP() {
		TelleviaMobile tm = ambiente.fachada(false);
		assertEquals(1, tm.RegAlterarValor_NFCe("EMIT\\ENDEREMIT\\UF", "SP"));
		assertEquals(1, tm.RegAlterarValor_NFCe("NFCE\\EmissaoOffLine", "1"));
		AmbienteNfce.venderUmItem(tm, "10.00");

		assertEquals(-301, tm.tCFEncerrar_NFCe(""));
		assertEquals(0, tm.rNumDocsContingencia_NFCe());
	}
}

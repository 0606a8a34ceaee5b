/*
 * Runs the SAT jobs of the facade end to end against an emulated SAT served on the local network,
 * a loopback printer and a local gateway, and checks both what the SAT received and what it
 * answered. Each test resets the process-wide statics, builds a facade from an @FRAMEWORK text and
 * writes the SAT settings through RegAlterarValor_SAT. It then drives a sale, a cancellation, a
 * status query or a driver choice. SatGravado records the sale data and the replies, so the
 * assertions can still read them after the job has thrown. guardarCFe and iImprimirCFe_SAT then
 * repeat the later steps, so storage and printing are still covered.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import codec.Base64Codec;

import dimep.DimepDriver;

import gatewaylocal.GatewayLocal;

import impressoraloopback.ImpressoraLoopback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import satemulador.EmuladorSat;
import satemulador.ServidorSat;

/**
 * The SAT jobs of the facade against the SAT emulator (satemulador, on 127.0.0.1, found through
 * "sat.endereco"), the loopback printer on the default printer link and the local gateway
 * (CONFIGURACAO\EnderecoServidor).
 *
 * The licence check stays in force: after the SAT has issued or cancelled a CF-e, the driver
 * reports it through ITServiceWs.enviarDadosEmissao, whose placeholder host cannot be resolved
 * here, and the job stops with -1. Each test asserts that answer and the SAT's own reply, then goes
 * on behind the check with the steps the code takes next (store the key, save the CF-e, print),
 * through the code's own methods.
 *
 * The facade keeps the SAT mode (isSatNativo) and the native sale (satNativo) in statics for the
 * life of the process, and SatCr its channel: each test starts them as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileSatTest {

	/**
	 * Activation code shared by every emulator and by the codigoDeAtivacao setting;
	 * statusEAvisosDoSat swaps the setting for another value to make the SAT refuse.
	 */
	private static final String CODIGO = "12345678";
	/**
	 * Emitter CNPJ written to the registry in iniciar, to the SAT settings in configurar and into
	 * VENDA's emit group, so all three agree.
	 */
	private static final String CNPJ_EMIT = "61099008000141";

	/** Sale data as an application sends it: 2 x 4.50 and 1 x 3.00 with 0.50 off, 20.00 in cash. */
	private static final String VENDA = "<CFe><infCFe versaoDadosEnt=\"0.07\">"
			+ "<ide><CNPJ>16716114000172</CNPJ><signAC>ASSINATURA-AC</signAC><numeroCaixa>001</numeroCaixa></ide>"
			+ "<emit><CNPJ>" + CNPJ_EMIT + "</CNPJ><IE>111111111111</IE><indRatISSQN>N</indRatISSQN></emit><dest/>"
			+ "<det nItem=\"1\"><prod><cProd>001</cProd><xProd>CAFE</xProd><NCM>21069090</NCM><CFOP>5102</CFOP>"
			+ "<uCom>UN</uCom><qCom>2.0000</qCom><vUnCom>4.50</vUnCom><indRegra>A</indRegra></prod>"
			+ "<imposto><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
			+ "<PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det>"
			+ "<det nItem=\"2\"><prod><cProd>002</cProd><xProd>PAO</xProd><NCM>19059090</NCM><CFOP>5102</CFOP>"
			+ "<uCom>UN</uCom><qCom>1.0000</qCom><vUnCom>3.00</vUnCom><indRegra>A</indRegra><vDesc>0.50</vDesc></prod>"
			+ "<imposto><ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
			+ "<PIS><PISNT><CST>04</CST></PISNT></PIS><COFINS><COFINSNT><CST>04</CST></COFINSNT></COFINS></imposto></det>"
			+ "<total/><pgto><MP><cMP>01</cMP><vMP>20.00</vMP></MP></pgto></infCFe></CFe>";

	/** The emulated SAT, keeping what it received and answered. */
	static class SatGravado extends EmuladorSat {
		/**
		 * Last sale data the facade sent; it stays null until a sale reaches the SAT.
		 */
		private String dadosVenda;
		/**
		 * Raw pipe-separated reply to that sale, split by retornoVenda().
		 */
		private String retornoVenda;
		/**
		 * Raw reply to the last cancellation; it stays null if no cancellation was asked for.
		 */
		private String retornoCancelamento;

		/**
		 * Every recorded SAT uses the shared activation code and only the serial number varies,
		 * which configuracaoEscolheODriver reads back to tell SATs apart.
		 */
		SatGravado(String numeroSerie) {
			super(CODIGO, numeroSerie, "35");
		}

		/**
		 * Records the input before delegating and the reply after it, so a test can inspect both
		 * even when the facade throws later. Writers and readers share this object's lock, so the
		 * test thread sees the values whatever thread made the call.
		 */
		@Override
		public synchronized String enviarDadosVenda(int sessao, String codigo, String dados) {
			dadosVenda = dados;
			retornoVenda = super.enviarDadosVenda(sessao, codigo, dados);
			return retornoVenda;
		}

		/**
		 * Same recording for the cancellation of the last sale.
		 */
		@Override
		public synchronized String cancelarUltimaVenda(int sessao, String codigo, String chave, String dados) {
			retornoCancelamento = super.cancelarUltimaVenda(sessao, codigo, chave, dados);
			return retornoCancelamento;
		}

		synchronized String dadosVenda() {
			return dadosVenda;
		}

		/**
		 * Splits on a literal pipe, which is why the regex needs the escape. A
		 * NullPointerException here means no sale reached the SAT. As the tests read it, field 1
		 * holds the reply code, 6 the Base64 CF-e, 8 the access key and 9 the total.
		 */
		synchronized String[] retornoVenda() {
			return retornoVenda.split("\\|");
		}

		/**
		 * Cancellation reply, split the same way and read at the same indices.
		 */
		synchronized String[] retornoCancelamento() {
			return retornoCancelamento.split("\\|");
		}
	}

	private Context context;
	private SatGravado sat;
	/**
	 * Every server started during a test, including the extra ones configuracaoEscolheODriver
	 * adds, so parar can close them all.
	 */
	private final List<ServidorSat> servidores = new ArrayList<ServidorSat>();
	private ImpressoraLoopback impressora;
	private GatewayLocal gateway;

	@Before
	public void iniciar() throws Exception {
		// Resetting first means this test starts from a fresh process state, whatever ran before
		// it in the same JVM.
		reiniciarEstadoDoProcesso();
		context = RuntimeEnvironment.getApplication();
		sat = new SatGravado("000000001");
		// Starting the server makes the emulator reachable; parar later clears
		// ServidorSat.PROPRIEDADE_ENDERECO.
		servidores.add(ServidorSat.iniciar(sat));
		// Port 0 lets the printer take a free port; the default link is then pointed at whichever
		// port it got, so extracts land in the loopback printer.
		impressora = new ImpressoraLoopback(0).iniciar();
		AComunicacao.COMUNICACAO_PADRAO.setParameter("PORT", String.valueOf(impressora.getPorta()));
		// NFC-e settings read on the way: the NT query of the NFC-e object and the XML upload go
		// to the local gateway.
		gateway = GatewayLocal.iniciar(0);
		// These registry values are written directly through Utils, as a host app would have them
		// before the facade is built.
		Utils.RegAlterarValor("CONFIGURACAO\\EmpPK", "EMPPK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "EMPCK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, context);
		Utils.RegAlterarValor("EMIT\\CNPJ", CNPJ_EMIT, 1, context);
		// The gateway also listens on a free port, so its address is only known now and the server
		// URL is built from it.
		Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", gateway.getEndereco() + "/arecepcao.aspx", 1, context);
	}

	@After
	public void parar() throws Exception {
		// Closes every server, not only the one started in iniciar.
		for (ServidorSat s : servidores)
			s.close();
		// Without this the property would still name a server that is already closed when the next
		// test runs.
		System.clearProperty(ServidorSat.PROPRIEDADE_ENDERECO);
		impressora.parar();
		gateway.parar();
		// Resetting again keeps leftovers from this test out of whatever runs next in the process.
		reiniciarEstadoDoProcesso();
	}

	/**
	 * Puts back what a new process would have: SAT mode off, no native sale, no SatCr channel.
	 * isSatNativo is private and is set by reflection, while satNativo is assigned directly. The
	 * SatCr method is looked up by name and invoked with a null receiver, as a static call.
	 */
	private static void reiniciarEstadoDoProcesso() throws Exception {
		Field nativo = TelleviaMobile.class.getDeclaredField("isSatNativo");
		nativo.setAccessible(true);
		nativo.setBoolean(null, false);
		TelleviaMobile.satNativo = null;
		Method fecharCanal = Class.forName("br.com.tellevia.framework.mobile.gne.sat.SatCr").getMethod("removerInstanciaComunicacao");
		fecharCanal.setAccessible(true);
		fecharCanal.invoke(null);
	}

	private TelleviaMobile fachada(String opcoes) {
		// Wraps the options in the settings text, so "TRATAEXCECAO=TRUE;SATNATIVO=TRUE" becomes
		// "@FRAMEWORK(TRATAEXCECAO=TRUE;SATNATIVO=TRUE)".
		return new TelleviaMobile(context, "FRAMEWORK", "@FRAMEWORK(" + opcoes + ")");
	}

	/** The SAT settings a host app makes: brand, concentrator channel, activation code, emitter. */
	private static void configurar(TelleviaMobile tm, String marca) {
		// The settings are written in this order. Each write must return 1, and the key serves as
		// the assertion message, so a refused setting is named in the failure.
		String[][] valores = { { "CONFIGURACAO\\marcaSAT", marca }, { "CONFIGURACAO\\Concentrador", "1" },
				{ "CONFIGURACAO\\codigoDeAtivacao", CODIGO }, { "EMIT\\CNPJ", CNPJ_EMIT }, { "EMIT\\IE", "111111111111" },
				{ "IDENTIFICACAO_CFE\\CNPJ", "16716114000172" }, { "IDENTIFICACAO_CFE\\signAC", "ASSINATURA-AC" } };
		for (String[] v : valores)
			assertEquals(v[0], 1, tm.RegAlterarValor_SAT(v[0], v[1]));
	}

	/** The job stopped where the driver reports the issued document to the licence service. */
	private static void paradoNaLicenca(ThrowingRunnable chamada) {
		// assertThrows hands back the exception so its code and message can be checked; any other
		// exception type, or none at all, fails the test.
		TelleviaException e = assertThrows(TelleviaException.class, chamada);
		assertEquals(-1, e.getCode());
		assertTrue(e.getMessage(), e.getMessage().startsWith("Erro ao obter a resposta do webservice"));
	}

	/** What the driver does after the check: the key becomes chaveConsulta, the CF-e <key>.xml. */
	private String guardarCFe(String[] retorno) {
		// Field 8 of the reply is the access key and field 6 the CF-e in Base64. The key is
		// stored, and the decoded XML is saved as <key>.xml, the name later given to
		// iImprimirCFe_SAT and tEnviarXML_SAT_Tellevia.
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", retorno[8], 2, context);
		Utils.gerarArquivoSAT(new String(Base64Codec.decode(retorno[6])), retorno[8] + ".xml", context);
		return retorno[8];
	}

	/** The access key as the extract prints it: eleven groups of four digits. */
	private static String chaveImpressa(String chave) {
		// Drops the three-character "CFe" prefix, then adds a space after each group of four
		// digits that another digit follows. The lookahead leaves no trailing space, so
		// "CFe12345678…" gives "1234 5678 …".
		return chave.substring(3).replaceAll("(\\d{4})(?=\\d)", "$1 ");
	}

	private static String numeroDeSerie(TelleviaMobile tm, String marca) {
		assertEquals(1, tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", marca));
		// Field 5 of the status reply is the serial number, as statusEAvisosDoSat also checks.
		return tm.rConsultaStatusOperacional().split("\\|")[5];
	}

	private static String texto(char[] buffer) {
		// Unused buffer slots stay '\0', and trim removes them along with spaces because it drops
		// every char up to ' '.
		return new String(buffer).trim();
	}

	@Test
	public void vendaMontadaNaFachadaEEmitidaPeloSat() {
		TelleviaMobile tm = fachada("TRATAEXCECAO=TRUE;SATNATIVO=TRUE");
		configurar(tm, "URANO");
		assertEquals(1, tm.RegAlterarValor_SAT("PROD\\NCM", "21069090"));
		assertEquals(1, tm.RegAlterarValor_SAT("PROD\\CFOP", "5102"));
		// The ICMS group a rate code such as T18.00 takes
		assertEquals(1, tm.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\Orig", "0"));
		assertEquals(1, tm.RegAlterarValor_SAT("IMPOSTO\\ICMS\\ICMS00\\CST", "00"));
		// Output buffer for rInfoEstendida_SAT_Tellevia. Each read gets a fresh one, so an
		// earlier, longer value cannot linger.
		char[] info = new char[20];

		// Opens the sale with the customer's CPF, which later appears as the dest group of the
		// sale data.
		assertEquals(1, tm.aCFAbrir_SAT("12345678909", "Fulano", "", "", "", "", "", ""));
		// Items sold below with an empty rate code take the tax groups set here; the PIS one shows
		// up as PISAliq in the sale data.
		assertEquals(1, tm.aCFConfImposto_SAT("ICMS00", "0;00;18.00"));
		assertEquals(1, tm.aCFConfImposto_SAT("PISALIQ", "01;;0.0165"));
		assertEquals(1, tm.aCFConfImposto_SAT("COFINSALIQ", "01;;0.0760"));
		// Rate, quantity, unit price, type and value of the discount, code, unit, description
		assertEquals(1, tm.aCFVender_SAT("", "2", "4.50", "", "", "001", "UN", "CAFE"));
		// ... code, NCM, CFOP, unit, description, CEST
		assertEquals(1, tm.aCFVenderCompleto_SAT("T18.00", "1", "3", "", "", "002", "19059090", "5102", "UN", "PAO", ""));
		// Third item: 6.00 less a 1.00 value discount, so the 5.0 read next matches its net value.
		// It is cancelled later and never reaches the SAT.
		assertEquals(1, tm.aCFVender_SAT("", "1", "6.00", "D$", "1.00", "003", "UN", "SUCO"));
		assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("10", info));
		assertEquals("5.0", texto(info));

		// Each surcharge or discount that is added and then cancelled must leave no trace; only
		// the 0.50 value discount on item 2 stays.
		assertEquals(1, tm.aCFLancarAcrescimoItem_SAT("1", "A$", "0.50"));
		assertEquals(1, tm.aCFCancelarAcrescimoItem_SAT("1"));
		assertEquals(1, tm.aCFLancarDescontoItem_SAT("2", "D%", "10.00"));
		assertEquals(1, tm.aCFCancelarDescontoItem_SAT("2"));
		assertEquals(1, tm.aCFLancarDescontoItem_SAT("2", "D$", "0.50"));
		// With item 3 cancelled, 2 x 4.50 = 9.00 plus 3.00 - 0.50 = 2.50 gives the 11.50 read
		// after totalizing.
		assertEquals(1, tm.aCFCancelarItem_SAT("3"));

		assertEquals(1, tm.aCFTotalizar_SAT("", ""));
		info = new char[20];
		assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("1", info));
		assertEquals("11.50", texto(info));

		assertEquals(1, tm.aCFEfetuarPagamento_SAT("01", "5", "", ""));
		assertEquals(1, tm.aCFEfetuarPagamento_SAT("03", "10", "", ""));
		// The card payment becomes a store credit one, then the cash one is taken out: 1.50 due
		assertEquals(1, tm.aCFEstornarPagamento_SAT("03", "05", "10"));
		// Removing payment 1, the 5.00 in cash, leaves only 10.00 under code 05, and 11.50 - 10.00
		// gives the 1.5 read next.
		assertEquals(1, tm.aCFeCancelarFormaPagamento_SAT("1"));
		info = new char[20];
		assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("2", info));
		assertEquals("1.5", texto(info));
		// Another 2.00 brings the payments to 12.00, which is 0.50 over the total, so the sale can
		// close; the data then lists the 05 payment before this new 01 one.
		assertEquals(1, tm.aCFEfetuarPagamento_SAT("01", "2", "", ""));

		// The closing text becomes infCpl. The job throws only after the SAT has answered, so the
		// recorded data and reply are complete.
		paradoNaLicenca(() -> tm.tCFEncerrar_SAT("Volte sempre", ""));

		String dados = sat.dadosVenda();
		assertTrue(dados, dados.contains("<dest><CPF>12345678909</CPF>"));
		assertTrue(dados, dados.contains("<det nItem=\"1\"><prod><cProd>001</cProd><xProd>CAFE</xProd><NCM>21069090</NCM><CFOP>5102</CFOP>"
				+ "<uCom>UN</uCom><qCom>2.0000</qCom><vUnCom>4.50</vUnCom>"));
		assertTrue(dados, dados.contains("<det nItem=\"2\"><prod><cProd>002</cProd><xProd>PAO</xProd><NCM>19059090</NCM>"));
		assertTrue(dados, dados.contains("<vDesc>0.50</vDesc>"));
		assertTrue(dados, dados.contains("<ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"
				+ "<PIS><PISAliq><CST>01</CST>"));
		// The cancelled third item is absent from the sale data.
		assertFalse(dados, dados.contains("SUCO"));
		assertTrue(dados, dados.contains("<pgto><MP><cMP>05</cMP><vMP>10.00</vMP></MP><MP><cMP>01</cMP><vMP>2.00</vMP></MP></pgto>"));
		assertTrue(dados, dados.contains("<infCpl>Volte sempre</infCpl>"));
		String[] retorno = sat.retornoVenda();
		// Reply code and the total the emulator computed from the data.
		assertEquals("06000", retorno[1]);
		assertEquals("11.50", retorno[9]);
	}

	@Test
	public void cfeEnviadoEmitidoPeloSatEImpresso() {
		// No SATNATIVO option: the ready sale text VENDA is sent as it stands.
		TelleviaMobile tm = fachada("TRATAEXCECAO=TRUE");
		configurar(tm, "URANO");
		final List<String> recebidos = new ArrayList<String>();
		// Collects whatever the facade passes to the SAT callback. It must stay empty, because the
		// job stops before that step.
		tm.setSatCallback(recebidos::add);

		paradoNaLicenca(() -> tm.tCFeEnviar_SAT(VENDA));

		String[] retorno = sat.retornoVenda();
		assertEquals("06000", retorno[1]);
		// From VENDA, 2 x 4.50 + 3.00 - 0.50 = 11.50.
		assertEquals("11.50", retorno[9]);
		// Key, callback and print come after the check.
		assertEquals("", Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context));
		assertTrue(recebidos.isEmpty());
		assertEquals("", impressora.lerImpressao());

		String chave = guardarCFe(retorno);
		// Prints the CF-e saved by guardarCFe; the second argument is "1" here and "2" for the
		// cancellation extract.
		assertEquals(1, tm.iImprimirCFe_SAT(chave + ".xml", "1"));

		String extrato = impressora.lerImpressao();
		assertTrue(extrato, extrato.contains("CAFE 2.0000 UN X"));
		assertTrue(extrato, extrato.contains("PAO 1.0000 UN X"));
		// The (?s) flag lets .* cross lines, so each pattern finds one extract line wherever it
		// sits, with any run of spaces before the amount.
		assertTrue(extrato, extrato.matches("(?s).*Desconto sobre item +0\\.50\n.*"));
		assertTrue(extrato, extrato.matches("(?s).*TOTAL R\\$ +11\\.50\n.*"));
		// Change: 20.00 in cash - 11.50 = 8.50.
		assertTrue(extrato, extrato.matches("(?s).*Troco R\\$ +8\\.50\n.*"));
		// The key in printed form, as chaveImpressa builds it.
		assertTrue(extrato, extrato.contains(chaveImpressa(chave)));
	}

	@Test
	public void nfceComHabilitarSatEmitidaComoCFe() {
		TelleviaMobile tm = fachada("TRATAEXCECAO=TRUE");
		configurar(tm, "URANO");
		// HabilitarSAT is written straight to the registry; with it set, the NFC-e calls below end
		// up as CF-e sale data sent to the SAT.
		Utils.RegAlterarValor("CONFIGURACAO\\HabilitarSAT", "1", 1, context);

		assertEquals(1, tm.aCFAbrir_NFCe("12345678909", "Fulano", "", "", "", "", "", "", ""));
		// PIS and COFINS with CST 49, which the data shows as the PISSN and COFINSSN groups.
		assertEquals(1, tm.aCFConfPisSn_SAT("49"));
		assertEquals(1, tm.aCFConfCofinsSn_SAT("49"));
		// 2.000 x 10.00 with a zero discount gives the 20.00 total the SAT returns.
		assertEquals(1, tm.aCFVender_NFCe("F", "2.000", "10.00", "D$", "0.00", "001", "UN", "Refrigerante"));
		assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0.00"));
		assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", "30.00"));

		paradoNaLicenca(() -> tm.tCFEncerrar_NFCe(""));

		// The NFC-e became the CF-e sale data the SAT issued.
		String dados = sat.dadosVenda();
		assertTrue(dados, dados.startsWith("<CFe><infCFe versaoDadosEnt=\"0.07\"><ide><CNPJ>16716114000172</CNPJ>"));
		assertTrue(dados, dados.contains("<dest><CPF>12345678909</CPF>"));
		assertTrue(dados, dados.contains("<cProd>001</cProd>"));
		assertTrue(dados, dados.contains("<qCom>2.0000</qCom><vUnCom>10.00</vUnCom>"));
		assertTrue(dados, dados.contains("<PIS><PISSN><CST>49</CST></PISSN></PIS><COFINS><COFINSSN><CST>49</CST></COFINSSN></COFINS>"));
		assertTrue(dados, dados.contains("<pgto><MP><cMP>01</cMP><vMP>30.00</vMP></MP></pgto>"));
		String[] retorno = sat.retornoVenda();
		assertEquals("06000", retorno[1]);
		// A 20.00 total against 30.00 paid.
		assertEquals("20.00", retorno[9]);
	}

	@Test
	public void cancelamentoDaVendaEmCursoEDaUltimaVenda() {
		TelleviaMobile tm = fachada("TRATAEXCECAO=TRUE;SATNATIVO=TRUE");
		configurar(tm, "URANO");

		// A sale in progress is dropped without the SAT.
		assertEquals(1, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
		// Cancelling a sale that is still open ends it in the facade; session 0 shows the SAT got
		// no call.
		assertEquals(1, tm.tCFeCancelar_SAT());
		assertEquals(0, sat.getUltimaSessao());
		// A second open-and-cancel round shows the state is clear for a new sale.
		assertEquals(1, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
		assertEquals(1, tm.tCFeCancelar_SAT());

		// With none in progress, the last sale is cancelled in the SAT.
		paradoNaLicenca(() -> tm.tCFeEnviar_SAT(VENDA));
		String venda = guardarCFe(sat.retornoVenda());
		// No sale is open now, so the cancel goes to the SAT for the last sale and, like the sale,
		// stops at the licence check.
		paradoNaLicenca(tm::tCFeCancelar_SAT);

		String[] retorno = sat.retornoCancelamento();
		assertEquals("07000", retorno[1]);
		// The cancellation CF-e names the cancelled sale's key in its chCanc attribute.
		assertTrue(new String(Base64Codec.decode(retorno[6])).contains("chCanc=\"" + venda + "\""));
		// Stores the cancellation key and XML as the driver would, so the extended info and the
		// print below have something to read.
		String cancelamento = guardarCFe(retorno);
		char[] info = new char[50];
		// Info 8 yields the cancellation key and info 4 the sale key; each read uses a new buffer.
		assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("8", info));
		assertEquals(cancelamento, texto(info));
		info = new char[50];
		assertEquals(1, tm.rInfoEstendida_SAT_Tellevia("4", info));
		assertEquals(venda, texto(info));
		// The cancellation extract repeats the 11.50 total of the sale it cancels.
		assertEquals(1, tm.iImprimirCFe_SAT(cancelamento + ".xml", "2"));
		String extrato = impressora.lerImpressao();
		assertTrue(extrato, extrato.contains("CANCELAMENTO"));
		assertTrue(extrato, extrato.contains("TOTAL R$ 11.50"));
		assertTrue(extrato, extrato.contains(chaveImpressa(cancelamento)));

		// From the NFC-e entry with HabilitarSAT: the key is given without "CFe" and stored.
		paradoNaLicenca(() -> tm.tCFeEnviar_SAT(VENDA));
		// A second sale, whose key the NFC-e cancel must find.
		String outraVenda = sat.retornoVenda()[8];
		Utils.RegAlterarValor("CONFIGURACAO\\HabilitarSAT", "1", 1, context);
		// Here the key lacks its first three characters, yet the SAT still receives the full key,
		// as the chCanc check shows.
		paradoNaLicenca(() -> tm.tCFCancelar_NFCe("", "", outraVenda.substring(3), "", ""));

		assertEquals("07000", sat.retornoCancelamento()[1]);
		assertTrue(new String(Base64Codec.decode(sat.retornoCancelamento()[6])).contains("chCanc=\"" + outraVenda + "\""));
		char[] chave = new char[60];
		// No guardarCFe is called this time. The key read back was stored by tCFCancelar_NFCe
		// itself despite its exception, replacing the cancellation key stored earlier.
		assertEquals(1, tm.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta", chave));
		assertEquals(outraVenda, texto(chave));
	}

	@Test
	public void statusEAvisosDoSat() {
		// With TRATAEXCECAO=FALSE most calls below return codes, but the refused status query
		// still throws.
		TelleviaMobile tm = fachada("TRATAEXCECAO=FALSE");
		configurar(tm, "URANO");

		String[] status = tm.rConsultaStatusOperacional().split("\\|");
		// Field 0 echoes the session number of the query, which the emulator recorded.
		assertEquals(sat.getUltimaSessao(), Integer.parseInt(status[0]));
		assertEquals("10000", status[1]);
		assertEquals("000000001", status[5]);
		// The layout version the SAT told is stored for the sale data.
		char[] versao = new char[10];
		assertEquals(1, tm.RegRetornarValor_SAT("CONFIGURACAO\\VersaoDadosEnt", versao));
		assertEquals("0.07", texto(versao));
		Utils.RegAlterarValor("CONFIGURACAO\\HabilitarSAT", "1", 1, context);
		// With HabilitarSAT set, the NFC-e service status answers 1 while the SAT accepts the
		// code.
		assertEquals(1, tm.rStatusWS_NFCe());

		// A wrong activation code: the SAT's refusal reaches the application.
		assertEquals(1, tm.RegAlterarValor_SAT("CONFIGURACAO\\codigoDeAtivacao", "87654321"));
		assertEquals(10001, tm.rStatusWS_NFCe());
		assertEquals(-1, assertThrows(TelleviaException.class, tm::rConsultaStatusOperacional).getCode());
		// The send returns the SAT's error code 6001 instead of throwing, and rAvisoErro_NFCe then
		// gives the matching code and text.
		assertEquals(6001, tm.tCFeEnviar_SAT(VENDA));
		char[] codigo = new char[10];
		char[] descricao = new char[60];
		assertEquals(1, tm.rAvisoErro_NFCe(codigo, descricao));
		assertEquals("6001", texto(codigo));
		assertEquals("C\u00f3digo de ativa\u00e7\u00e3o inv\u00e1lido.", texto(descricao));
	}

	@Test
	public void envioDoXmlEContingencia() {
		TelleviaMobile tm = fachada("TRATAEXCECAO=TRUE");
		configurar(tm, "URANO");
		paradoNaLicenca(() -> tm.tCFeEnviar_SAT(VENDA));
		String[] retorno = sat.retornoVenda();
		String chave = guardarCFe(retorno);
		// With EnviarXML 2 the CF-e is also kept for a later send, named by the key alone.
		Utils.gerarArquivoSAT(new String(Base64Codec.decode(retorno[6])), chave, context);

		// Sends <key>.xml to the local gateway; field 9 of Utils.retWS holds the gateway's answer,
		// which is 100 here.
		assertEquals(1, tm.tEnviarXML_SAT_Tellevia(chave + ".xml"));
		assertEquals("100", Utils.retWS[9]);
		// One document waits in contingency before the send.
		assertEquals(1, tm.rNumDocsContingencia_SAT());
		assertEquals(1, tm.tEnviarContingencia_SAT(0));
		// Accepted documents leave the contingency folder.
		assertEquals(0, assertThrows(TelleviaException.class, tm::rNumDocsContingencia_SAT).getCode());
	}

	@Test
	public void configuracaoEscolheODriver() throws Exception {
		TelleviaMobile tm = fachada("TRATAEXCECAO=FALSE");
		configurar(tm, "URANO");
		// The DIMEP driver wraps an emulator in-process, serial 000000004, with no server.
		assertEquals(1, tm.iniciarSatDimep(new DimepDriver(new EmuladorSat(CODIGO, "000000004", "35"))));

		// Each brand answers from its own emulated SAT, told apart by the serial number.
		assertEquals("000000001", numeroDeSerie(tm, "URANO"));
		// Each extra emulator is started just before selecting the brand expected to answer with
		// its serial.
		servidores.add(ServidorSat.iniciar(new EmuladorSat(CODIGO, "000000002", "35")));
		assertEquals("000000002", numeroDeSerie(tm, "SATCR"));
		servidores.add(ServidorSat.iniciar(new EmuladorSat(CODIGO, "000000003", "35")));
		assertEquals("000000003", numeroDeSerie(tm, "TELLEVIA"));
		assertEquals("000000004", numeroDeSerie(tm, "DIMEP"));

		// The settings are in SAT_Framework.xml for the next facade.
		char[] marca = new char[10];
		// A new facade reads marcaSAT back, so the setting outlived the facade that wrote it.
		assertEquals(1, fachada("TRATAEXCECAO=FALSE").RegRetornarValor_SAT("CONFIGURACAO\\marcaSAT", marca));
		assertEquals("DIMEP", texto(marca));
		// EPSON runs only with the SatGerLib of iniciarSatEPSON, which needs its native library.
		assertEquals(1, tm.RegAlterarValor_SAT("CONFIGURACAO\\marcaSAT", "EPSON"));
		// Without a SatGerLib set up, the status query fails with -1 even though TRATAEXCECAO is
		// FALSE.
		assertEquals(-1, assertThrows(TelleviaException.class, tm::rConsultaStatusOperacional).getCode());
	}

	@Test
	public void regrasDeEstadoDaVendaNativa() {
		TelleviaMobile tm = fachada("TRATAEXCECAO=FALSE;SATNATIVO=TRUE");
		configurar(tm, "URANO");

		// Selling before any sale is open gives -131.
		assertEquals(-131, tm.aCFVender_SAT("T18.00", "1", "1.00", "", "", "001", "UN", "CAFE"));
		assertEquals(1, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
		// Opening a second sale while one is open gives -130.
		assertEquals(-130, tm.aCFAbrir_SAT("", "", "", "", "", "", "", ""));
		// No rate and no tax group set: the item cannot be taxed.
		assertEquals(-99, tm.aCFVender_SAT("", "1", "1.00", "", "", "001", "UN", "CAFE"));
		// Once ICMS40, PISNT and COFINSNT are configured, the same item sells.
		assertEquals(1, tm.aCFConfImposto_SAT("ICMS40", "0;40"));
		assertEquals(1, tm.aCFConfImposto_SAT("PISNT", "04"));
		assertEquals(1, tm.aCFConfImposto_SAT("COFINSNT", "04"));
		assertEquals(1, tm.aCFVender_SAT("", "1", "1.00", "", "", "001", "UN", "CAFE"));
		// Paying before totalizing gives -134.
		assertEquals(-134, tm.aCFEfetuarPagamento_SAT("01", "1", "", ""));
		assertEquals(1, tm.aCFTotalizar_SAT("", ""));
		// After totalizing no item can be added, which gives -132.
		assertEquals(-132, tm.aCFVender_SAT("", "1", "1.00", "", "", "002", "UN", "PAO"));
		// 0.50 paid against the 1.00 item.
		assertEquals(1, tm.aCFEfetuarPagamento_SAT("01", "0.50", "", ""));
		// Paid less than the total: nothing goes to the SAT.
		assertEquals(-135, tm.tCFEncerrar_SAT("", ""));
		// Session 0: during this whole test no call reached the emulator.
		assertEquals(0, sat.getUltimaSessao());
	}
}

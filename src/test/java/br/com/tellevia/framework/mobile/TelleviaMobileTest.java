/*
 * Checks the facade's own setup with no fiscal device: building it from an @FRAMEWORK text,
 * changing and reading those parameters, the NFC-e registry and its file, the in-memory log and
 * the paired Bluetooth list. Each test creates its facade through TelleviaMobile.inicializar.
 * TRATAEXCECAO decides whether a failure is thrown or turned into a return value: null while
 * creating, -1 afterwards. Errors are asserted by exact message, so any change in the facade's
 * wording breaks these tests.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;

import impressoraloopback.ImpressoraLoopback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A fachada como o aplicativo a cria e configura: parametros do @FRAMEWORK, registro de
 * configuracoes da NFC-e, log em memoria e a lista de dispositivos Bluetooth pareados.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileTest {

	private Context context;

	@Before
	public void iniciar() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void criaEConfiguraAFachada() {
		TelleviaMobile tm = TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=FALSE;TIMEOUTWS=5000)");
		assertEquals("FALSE", tm.retornarParametroFramework("TRATAEXCECAO"));
		// TIMEOUTWS comes back from getTimeout as the number given.
		assertEquals(5000, tm.getTimeout());

		// confParametros returns 0 on success, and getTimeout below sees the new value.
		assertEquals(0, tm.confParametros("@FRAMEWORK(TIMEOUTWS=8000;FECHARCOMUNICACAO=TRUE)"));
		String[] valores = new String[3];
		// Values come back in the order the keys are named, across identifiers: the two @FRAMEWORK
		// keys, then the SOCKET host, which was never set here and reads as 127.0.0.1.
		assertEquals(0, tm.retornarParametros("@FRAMEWORK(TIMEOUTWS,FECHARCOMUNICACAO) SOCKET(HOST)", valores));
		assertArrayEquals(new String[] {"8000", "TRUE", "127.0.0.1"}, valores);
		assertEquals(8000, tm.getTimeout());

		// The NFC-e registry answers 1 on success and fills the caller's char buffer, whose spare
		// slots trim removes.
		assertEquals(1, tm.RegAlterarValor_NFCe("EMIT\\CNPJ", "12345678000195"));
		char[] cnpj = new char[20];
		assertEquals(1, tm.regRetornarValor_NFCe("EMIT\\CNPJ", cnpj));
		assertEquals("12345678000195", new String(cnpj).trim());
	}

	@Test
	public void parametrosIncorretosSaoRecusados() {
		// Ao criar: com TRATAEXCECAO=TRUE no texto a falha chega ao aplicativo; com FALSE vem null
		try {
			TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=TRUE;TEMPO=1)");
			fail("parametro inexistente aceito");
		} catch (TelleviaComunicacaoException e) {
			assertEquals("Parametro do identificado @FRAMEWORK inesistente! Parametro[TEMPO=1]", e.getMessage());
		}
		// The same unknown key with TRATAEXCECAO=FALSE raises no exception; it just returns null.
		assertNull(TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=FALSE;TEMPO=1)"));
		try {
			// An identifier without the leading '@' is refused as well.
			TelleviaMobile.inicializar(context, "PDV", "FRAMEWORK(TRATAEXCECAO=TRUE)");
			fail("configuracao sem '@' aceita");
		} catch (TelleviaComunicacaoException e) {
			assertEquals("Nao foi encontrado um identificador de configuracao inciado por '@'.", e.getMessage());
		}

		// Depois de criada: TRATAEXCECAO=FALSE devolve -1, TRUE relanca com a mensagem
		TelleviaMobile tm = TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=FALSE)");
		// The same missing '@' now yields -1 instead of null, because the facade exists.
		assertEquals(-1, tm.confParametros("FRAMEWORK(TIMEOUTWS=1)"));
		assertEquals(-1, tm.retornarParametros("@FRAMEWORK(TEMPO)", new String[1]));
		// TRATAEXCECAO can be switched after creation, and the next failure then throws.
		assertEquals(0, tm.confParametros("@FRAMEWORK(TRATAEXCECAO=TRUE)"));
		try {
			tm.retornarParametros("@FRAMEWORK(TEMPO)", new String[1]);
			fail("chave inexistente aceita");
		} catch (TelleviaComunicacaoException e) {
			assertEquals("Parametro incorreto. Nao foi possivel encontrar a chave 'TEMPO' no identificador de configuracao @FRAMEWORK",
					e.getMessage());
		}
	}

	@Test
	public void regrasDoRegistroDaNFCe() throws Exception {
		TelleviaMobile tm = TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=FALSE)");

		// Sem persistencia o valor vale na memoria e so vai ao arquivo com RegPersistirXML_NFCe
		File arquivo = new File(context.getExternalFilesDir(null), "IT4R/GNE_Framework.xml");
		// The false flag keeps the value in memory: it reads back at once, while the file is
		// untouched.
		assertEquals(1, tm.RegAlterarValor_NFCe("EMIT\\xFant", "LANCHONETE CENTRAL", false));
		char[] fantasia = new char[30];
		assertEquals(1, tm.regRetornarValor_NFCe("EMIT\\xFant", fantasia));
		assertEquals("LANCHONETE CENTRAL", new String(fantasia).trim());
		// Reading the file before persisting shows the value has not reached it yet.
		assertFalse(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8).contains("LANCHONETE CENTRAL"));
		assertEquals(1, tm.RegPersistirXML_NFCe());
		assertTrue(new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8).contains("LANCHONETE CENTRAL"));

		// Em serie de contingencia a serie normal fica fora da faixa RangeCtg (890;989) e a de
		// contingencia dentro dela; o valor recusado nao e gravado
		assertEquals(1, tm.RegAlterarValor_NFCe("CONFIGURACAO\\SerieContingencia", "S"));
		// 900 falls inside 890;989, so it is refused with -124 as the normal series and accepted
		// as the contingency one.
		assertEquals(-124, tm.RegAlterarValor_NFCe("IDE\\Serie", "900"));
		assertEquals(1, tm.RegAlterarValor_NFCe("IDE\\ctgSerie", "900"));
		// 7 falls outside the range, so it is refused as a contingency series with -125.
		assertEquals(-125, tm.RegAlterarValor_NFCe("IDE\\ctgSerie", "7"));
		char[] serie = new char[10];
		// The return values are ignored: these reads only check what was stored, reusing one
		// buffer.
		tm.regRetornarValor_NFCe("IDE\\Serie", serie);
		assertNotEquals("900", new String(serie).trim());
		tm.regRetornarValor_NFCe("IDE\\ctgSerie", serie);
		assertEquals("900", new String(serie).trim());
	}

	@Test
	public void logEmMemoria() throws Exception {
		ImpressoraLoopback impressora = new ImpressoraLoopback(0).iniciar();
		try {
			// enviarComando needs a live link, so the default link is pointed at the loopback
			// printer's free port.
			AComunicacao.COMUNICACAO_PADRAO.setParameter("PORT", String.valueOf(impressora.getPorta()));
			// Capacidade 4: a fila guarda as 3 linhas mais recentes da fachada
			TelleviaMobile tm = TelleviaMobile.inicializar(context, "LOG_FACHADA", "@FRAMEWORK(LOGMEMORIA=4)");

			// O link registra no mesmo log com o seu proprio nome, que nao entra nesta fila
			assertEquals(0, tm.enviarComando("PEDIDO 7"));
			assertEquals(0, tm.confParametros("@FRAMEWORK(TIMEOUTWS=3000)"));

			String[] linhas = new String[4];
			// mostrarLog returns 0 and fills the array oldest first; the slot past the three kept
			// lines stays null.
			assertEquals(0, tm.mostrarLog(linhas));
			assertTrue(linhas[0], linhas[0].endsWith(": [LOG_FACHADA] - enviarComando(0)"));
			assertTrue(linhas[1], linhas[1].endsWith(": [LOG_FACHADA] - confParametros(@FRAMEWORK(TIMEOUTWS=3000))"));
			assertTrue(linhas[2], linhas[2].endsWith(": [LOG_FACHADA] - confParametros(0)"));
			assertNull(linhas[3]);

			try {
				// The array must be at least as long as the capacity, which fails here because 3 <
				// 4.
				tm.mostrarLog(new String[3]);
				fail("vetor menor que a capacidade aceito");
			} catch (TelleviaException e) {
				assertEquals("Array passado por parametro nao tem tamanho suficiente. [3 < 4]", e.getMessage());
			}

			// resetarLog empties the queue, after which showing the log throws.
			assertEquals(0, tm.resetarLog());
			try {
				tm.mostrarLog(linhas);
				fail("log vazio mostrado");
			} catch (TelleviaException e) {
				assertEquals("Lista de Logs esta Vazia.", e.getMessage());
			}
			// Closes the link and sets LOGMEMORIA back to 0 before the printer stops.
			tm.fecharComunicacao();
			assertEquals(0, tm.confParametros("@FRAMEWORK(LOGMEMORIA=0)"));
		} finally {
			impressora.parar();
		}
	}

	@Test
	public void dispositivosBluetoothPareados() {
		// Robolectric's shadow of the default adapter lets the test choose the bonded devices.
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(impressora).setName("IMPRESSORA");
		shadowOf(adaptador).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(impressora)));

		// Each entry is the address followed by the name in brackets.
		assertEquals(Arrays.asList("00:11:22:33:44:55 [IMPRESSORA]"), TelleviaMobile.retornaDispositivosBluetooth());

		// Sem dispositivo pareado a falha so vai ao log, e a lista vem null
		shadowOf(adaptador).setBondedDevices(new HashSet<BluetoothDevice>());
		assertNull(TelleviaMobile.retornaDispositivosBluetooth());
	}
}

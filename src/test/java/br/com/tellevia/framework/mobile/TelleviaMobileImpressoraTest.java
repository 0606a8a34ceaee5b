package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import impressoraloopback.ImpressoraLoopback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Link padrao da fachada (SOCKET em 127.0.0.1, com a porta trocada para a impressora loopback),
 * comandos crus e impressao nao fiscal. O que a impressora recebeu e lido depois de fechar o link e
 * de um pedido de status numa conexao propria: a impressora atende uma conexao por vez e so
 * responde depois de tratar tudo o que chegou antes.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaMobileImpressoraTest {

	private Context context;
	private ImpressoraLoopback impressora;
	private TelleviaMobile tm;
	private int marca = 0;

	@Before
	public void iniciar() throws Exception {
		context = RuntimeEnvironment.getApplication();
		impressora = new ImpressoraLoopback(0).iniciar();
		AComunicacao.COMUNICACAO_PADRAO.setParameter("PORT", String.valueOf(impressora.getPorta()));
		tm = TelleviaMobile.inicializar(context, "PDV", "@FRAMEWORK(TRATAEXCECAO=FALSE)");
	}

	@After
	public void parar() {
		tm.fecharComunicacao();
		impressora.parar();
	}

	/** Bytes recebidos pela impressora desde a chamada anterior. */
	private byte[] recebidos() throws IOException {
		tm.fecharComunicacao();
		try (Socket status = new Socket(InetAddress.getLoopbackAddress(), impressora.getPorta())) {
			status.setSoTimeout(10000);
			status.getOutputStream().write(new byte[] {0x10, 0x04, 0x01});
			assertEquals(0x12, status.getInputStream().read());
		}
		byte[] todos = impressora.getBytesRecebidos();
		byte[] novos = Arrays.copyOfRange(todos, marca, todos.length - 3);
		marca = todos.length;
		return novos;
	}

	private static byte[] bytes(Object... partes) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		for (Object parte : partes) {
			if (parte instanceof String) {
				byte[] texto = ((String) parte).getBytes(StandardCharsets.ISO_8859_1);
				saida.write(texto, 0, texto.length);
			} else {
				saida.write((Integer) parte);
			}
		}
		return saida.toByteArray();
	}

	private static boolean contem(byte[] dados, byte[] trecho) {
		for (int i = 0; i + trecho.length <= dados.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(dados, i, i + trecho.length), trecho)) {
				return true;
			}
		}
		return false;
	}

	/** Imagem 20 x 10 em branco com os pontos (0,0) e (19,9) pretos. */
	private File imagem() throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(19, 9, Color.BLACK);
		File arquivo = new File(context.getExternalFilesDir(null), "logo.png");
		try (OutputStream saida = new FileOutputStream(arquivo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		return arquivo;
	}

	@Test
	public void comandosCrusPeloLinkPadrao() throws Exception {
		assertEquals(0, tm.iniciarComunicacao());
		assertEquals(0, tm.enviarComando("CUPOM 1"));

		// DLE EOT 4: sensor de papel; 0x12 com papel, bits 5 e 6 ligados sem papel
		char[] status = new char[4];
		assertEquals(0, tm.enviarResponderComando("\u0010\u0004\u0004", status));
		assertEquals(0x12, status[0]);
		impressora.setSemPapel(true);
		assertEquals(0, tm.enviarComando("\u0010\u0004\u0004"));
		assertEquals(0, tm.respostaComando(status));
		assertEquals(0x72, status[0]);
		assertEquals(0, tm.retornarStatusConexao());

		// Cada texto enviado ganha um '\n' no fim
		assertArrayEquals(bytes("CUPOM 1\n", 0x10, 0x04, 0x04, "\n", 0x10, 0x04, 0x04, "\n"), recebidos());
		assertEquals("CUPOM 1\n\n\n", impressora.lerImpressao());
	}

	@Test
	public void linkSemImpressoraDevolveErro() {
		impressora.parar();
		char[] resposta = {'x'};
		assertEquals(-1, tm.enviarComando("CUPOM 1"));
		assertEquals(-1, tm.enviarResponderComando("\u0010\u0004\u0004", resposta));
		assertEquals('x', resposta[0]);

		assertEquals(0, tm.confParametros("@FRAMEWORK(TRATAEXCECAO=TRUE)"));
		try {
			tm.iniciarComunicacao();
			fail("link aberto sem impressora");
		} catch (TelleviaComunicacaoException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("O Stream nao pode ser aberto corretamente!"));
		}
	}

	@Test
	public void comandosQueEsperamRespostaDeImpressoraFiscal() throws Exception {
		// Quadro FS: 0x1C, cabecalho, o numero do comando em um byte, os dados e o checksum (XOR de
		// tudo; para 0x00, 0x1B, 0x1C e 0x1D o segundo byte vira 0x0D). A impressora loopback nao
		// fala esse protocolo: sem a resposta ":00000" o comando falha.
		char[] resposta = new char[32];
		assertEquals(-1, tm.enviarComando_FS_C("001E", resposta));
		assertArrayEquals(bytes(0x1C, "C", 0x01, "E", 0x1B, 0x0D, 0x00, "\n"), recebidos());
		assertEquals("\u0003\u0000\u0000", tm.checkSum("AB"));

		// Codigo de barras sem texto ("H") espera a resposta ":E00"; o comando foi enviado
		assertEquals(-1, tm.ImprimeCodBarras("EAN13", "7891234567895", "2", ""));
		assertTrue(contem(recebidos(), bytes(0x1D, "k", 67, 13, "7891234567895")));
	}

	@Test
	public void impressaoDeTextoCodigoDeBarrasEComprovanteTef() throws Exception {
		String url = "http://127.0.0.1/pedido/42";
		assertEquals(1, tm.iImprimirTexto_DUAL("<ce>LANCHONETE</ce>\nPEDIDO 42<qrcode>" + url + "</qrcode><ce>OBRIGADO</ce>"));
		byte[] texto = recebidos();
		assertTrue(contem(texto, bytes(0x1B, "a", 1, "LANCHONETE", 0x1B, "a", 0, "\nPEDIDO 42\n")));
		// QR Code (GS ( k): guarda os dados e imprime, depois o texto que vem apos </qrcode>
		assertTrue(contem(texto, bytes(0x1D, "(k", url.length() + 3, 0, 49, 80, 48, url)));
		assertTrue(contem(texto, bytes(0x1D, "(k", 3, 0, 49, 81, 48, "\n", 0x1B, "a", 1, "OBRIGADO", 0x1B, "a", 0, "\n")));
		assertEquals("LANCHONETE\nPEDIDO 42\n\nOBRIGADO\n\n\n", impressora.lerImpressao());

		// Com texto abaixo das barras ("H") nao ha resposta a esperar
		assertEquals(0, tm.ImprimeCodBarras("EAN13", "7891234567895", "2", "H"));
		assertTrue(contem(recebidos(), bytes(0x1D, "H", 2, 0x1D, "k", 67, 13, "7891234567895")));
		assertEquals("\n", impressora.lerImpressao());

		// Arquivo de resposta do TEF: so o texto entre aspas das linhas, uma vez por via
		File tef = new File(context.getExternalFilesDir(null), "IntPos.001");
		try (OutputStream saida = new FileOutputStream(tef)) {
			saida.write("000-000 = CRT\r\n029-001 = \"  COMPROVANTE DE CREDITO\"\r\n029-002 = \"VALOR: 25,90\"\r\n999-999 = 0\r\n"
					.getBytes(StandardCharsets.ISO_8859_1));
		}
		assertEquals(0, tm.iTEF_ImprimirResposta_NFCe(tef.getAbsolutePath(), 2, 1, 0));
		recebidos();
		assertEquals("  COMPROVANTE DE CREDITO\nVALOR: 25,90\n  COMPROVANTE DE CREDITO\nVALOR: 25,90\n\n", impressora.lerImpressao());
	}

	@Test
	public void imagensLogotipoEQrCode() throws Exception {
		String caminho = imagem().getAbsolutePath();

		// Logotipo gravado na impressora (FS q 1 xL xH yL yH): colunas de 2 bytes, bit alto em cima
		assertEquals(1, tm.eCarregarLogoBMP(caminho));
		byte[] logo = Arrays.copyOf(recebidos(), 7 + 48);
		byte[] esperado = new byte[7 + 48];
		System.arraycopy(bytes(0x1C, "q", 1, 3, 0, 2, 0), 0, esperado, 0, 7);
		esperado[7] = (byte) 0x80;
		esperado[7 + 19 * 2 + 1] = 0x40;
		assertArrayEquals(esperado, logo);

		// Imagem raster (GS v 0): a TecToy linha a linha, 3 bytes por linha e 10 linhas
		assertEquals(0, tm.eImprimirBMPTecToy(caminho));
		byte[] raster = new byte[8 + 30];
		System.arraycopy(bytes(0x1D, "v", 0x30, 0x30, 3, 0, 10, 0), 0, raster, 0, 8);
		raster[8] = (byte) 0x80;
		raster[8 + 9 * 3 + 2] = 0x10;
		assertArrayEquals(raster, recebidos());

		// MP-4200: largura levada ao multiplo de 8 seguinte (20 -> 24 pontos)
		assertEquals(1, tm.imprimirImagem(caminho, ModeloImpressora.MP4200));
		byte[] mp4200 = recebidos();
		assertEquals(8 + 30, mp4200.length);
		assertArrayEquals(bytes(0x1D, "v", 0x30, 0, 3, 0, 10, 0), Arrays.copyOf(mp4200, 8));

		// QR Code em arquivo, lido de volta
		String url = "http://127.0.0.1/qrcode?p=35240512345678000195650010000001231000000019";
		File qrcode = new File(context.getExternalFilesDir(null), "qrcode.bmp");
		assertEquals(1, tm.eGerarQrCode_NFCe(url, qrcode.getAbsolutePath()));
		Bitmap bitmap = BitmapFactory.decodeFile(qrcode.getAbsolutePath());
		assertEquals(400, bitmap.getWidth());
		int[] pontos = new int[400 * 400];
		bitmap.getPixels(pontos, 0, 400, 0, 0, 400, 400);
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pontos))))
				.getText());
		char[] longo = new char[651];
		Arrays.fill(longo, 'x');
		assertEquals(-99, tm.eGerarQrCode_NFCe(new String(longo), qrcode.getAbsolutePath()));
	}
}

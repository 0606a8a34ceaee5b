package br.com.brirelor.tectoy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Looper;

import br.com.brirelor.tectoy.service.RetrofitClient;

import com.sun.net.httpserver.HttpServer;
import com.sunmi.peripheral.printer.PrinterStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import idcard.MifareCard;

/** Os trabalhos de TecToy pelos seus métodos públicos, contra os substitutos dos serviços do equipamento. */
@RunWith(RobolectricTestRunner.class)
public class TecToyTest {

    private Application app;
    private ServicosSimulados servicos;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // A new ServicosSimulados for each test, registered against this test's application; its
        // scanner, led and cartoes fields are what the tests drive and inspect.
        servicos = new ServicosSimulados(app, 101);
    }

    /** Cria o TecToy, deixa as ligações de serviço concluírem e esvazia o diário da impressora. */
    private TecToy tectoy(Dispositivo dispositivo) {
        TecToy tectoy = new TecToy(dispositivo, app);
        // Bindings to the simulated services complete through main-looper callbacks, so idling
        // here makes them ready before the test calls anything.
        shadowOf(Looper.getMainLooper()).idle();
        // Discards whatever the printer recorded during construction, so each test's expected
        // journal lists only its own commands.
        PrinterStandIn.takeJournal();
        return tectoy;
    }

    @Test
    public void imprimeTexto() {
        tectoy(Dispositivo.T2S).imprimir("Pão de queijo x2\n");
        // The text is expected to reach the printer unchanged, accents and trailing newline
        // included.
        assertEquals(Arrays.asList("RAW Pão de queijo x2\n"), PrinterStandIn.takeJournal());
    }

    @Test
    public void imprimeImagemComCorteEQrCode() throws Exception {
        File arquivo = File.createTempFile("logo", ".png");
        // A 20x10 image; the journal below expects BITMAP 24x10, so the width that reaches the
        // printer is not the file's width.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", arquivo);
        TecToy tectoy = tectoy(Dispositivo.T2S);

        assertTrue(tectoy.imprimirImagem(arquivo.getPath(), true));
        tectoy.imprimirQrCode("pedido-42", "M", 4);

        List<String> diario = PrinterStandIn.takeJournal();
        assertEquals("BITMAP 24x10", diario.get(0));
        // Only the first entry and the last two are checked, so other journal lines between the
        // bitmap and the cut do not matter; the QR level "M" is expected to arrive as level=1.
        assertEquals("CUT", diario.get(diario.size() - 2));
        assertEquals("QR size=4 level=1 pedido-42", diario.get(diario.size() - 1));
    }

    @Test
    public void informaStatusDaImpressora() {
        TecToy tectoy = tectoy(Dispositivo.T2S);
        assertEquals(StatusImpressora.OK, tectoy.statusImpressora());
        // The flags stay set, so the last check has paper out and cover open together and expects
        // TAMPA_ABERTA, the cover state over the paper state.
        PrinterStandIn.getInstance().paperOut = true;
        assertEquals(StatusImpressora.SEM_PAPEL, tectoy.statusImpressora());
        PrinterStandIn.getInstance().coverOpen = true;
        assertEquals(StatusImpressora.TAMPA_ABERTA, tectoy.statusImpressora());
    }

    @Test
    public void cortaPapelEAbreGaveta() {
        TecToy tectoy = tectoy(Dispositivo.T2S);
        tectoy.acionarGuilhotina();
        tectoy.abrirGaveta();
        assertEquals(Arrays.asList("CUT", "DRAWER"), PrinterStandIn.takeJournal());
        // gavetaAberta is expected to report true after abrirGaveta on the T2S.
        assertTrue(tectoy.gavetaAberta());

        // The D2_MINI is expected to refuse the cut with a TecToyException carrying code -500
        // rather than journalling CUT.
        TecToyException semGuilhotina = assertThrows(TecToyException.class, () -> tectoy(Dispositivo.D2_MINI).acionarGuilhotina());
        assertEquals(-500, semGuilhotina.getCode());
    }

    @Test
    public void escreveNoDisplayDoCliente() {
        TecToy tectoy = tectoy(Dispositivo.T2_MINI);
        tectoy.escreveDisplay("Total", "R$ 10,00");
        tectoy.qrCodeDisplay("pedido-42");
        // The two display lines are joined by a newline, and the QR code is expected to become a
        // 55x40 LCD bitmap.
        assertEquals(Arrays.asList("LCD Total\nR$ 10,00", "LCD_BITMAP 55x40"), PrinterStandIn.takeJournal());
    }

    @Test
    public void leCodigoDeBarras() {
        TecToy tectoy = tectoy(Dispositivo.V2_PRO);
        List<String> codigos = new ArrayList<>();
        tectoy.iniciarScanner(codigos::add);

        servicos.scanner.show("7891000100103");
        // The code reaches the callback through the main looper, so the looper is idled before
        // checking; the scanner is then expected to have stopped after one read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("7891000100103"), codigos);
        assertFalse(servicos.scanner.isScanning());
    }

    @Test
    public void cadastraProdutoNaBalanca() throws Exception {
        // Port 0 picks a free loopback port with a backlog of one, so TecToy's connection waits in
        // the queue until accept.
        try (ServerSocket balanca = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TecToy tectoy = tectoy(Dispositivo.T2S);
            tectoy.iniciarBalanca(balanca.getInetAddress().getHostAddress(), String.valueOf(balanca.getLocalPort()));
            tectoy.cadProdutoBalanca("123", "Pao frances", "1050", "2", "5", "0", "7");
            // Set after iniciarBalanca and cadProdutoBalanca have run, so accept waits up to 10 s
            // for the connection those calls opened.
            balanca.setSoTimeout(10000);

            StringBuilder recebido = new StringBuilder();
            try (Socket conexao = balanca.accept()) {
                conexao.setSoTimeout(5000);
                InputStream entrada = conexao.getInputStream();
                byte[] buffer = new byte[256];
                // Reading stops at end of stream or when the text ends with the name as passed, in
                // mixed case; a read idle for more than 5 s throws SocketTimeoutException and
                // fails the test.
                while (!recebido.toString().endsWith("Pao frances")) {
                    int n = entrada.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    recebido.append(new String(buffer, 0, n, StandardCharsets.US_ASCII));
                }
            }
            // código, tara, validade, unidade e preço nos campos da balança
            assertTrue(recebido.toString(), recebido.toString().contains("123\t0\t5\t2\t1050"));
            // Tracing the arguments: code 123 comes first, then the sixth argument 0, the fifth 5,
            // the fourth 2 and the third 1050; the seventh, 7, is not checked. The name is
            // expected upper-cased.
            assertTrue(recebido.toString().contains("PAO FRANCES"));
        }
    }

    @Test
    public void leituraDaBalancaQueFalhaTerminaComErro() throws Exception {
        try (ServerSocket balanca = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TecToy tectoy = tectoy(Dispositivo.T2S);
            tectoy.iniciarBalanca(balanca.getInetAddress().getHostAddress(), String.valueOf(balanca.getLocalPort()));
            balanca.setSoTimeout(10000);
            // Closing with linger on and a zero timeout makes TCP reset the connection instead of
            // closing it normally, so TecToy's next exchange on it fails.
            try (Socket conexao = balanca.accept()) {
                // a balança derruba a conexão (reset)
                conexao.setSoLinger(true, 0);
            }
            // Both calls run off the test thread, and get bounds them to 10 s, so a call hanging
            // on the dead connection fails the test instead of blocking it; each is expected to
            // throw code -563, hence the sum -1126.
            CompletableFuture<Integer> codigos = CompletableFuture.supplyAsync(() -> {
                int data = assertThrows(TecToyException.class, tectoy::dataHoraBalanca).getCode();
                return data + assertThrows(TecToyException.class, tectoy::macBalanca).getCode();
            });
            assertEquals(-563 * 2, (int) codigos.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void ligaEDesligaLedDeStatus() {
        TecToy tectoy = tectoy(Dispositivo.K2_MINI);
        tectoy.ligarLedStatus(CorLed.VERDE);
        // Turning on green is expected to light at least one lamp in the simulated LED service,
        // and turning off to leave none lit.
        assertFalse(servicos.led.litLamps().isEmpty());
        tectoy.desligarLedStatus();
        assertTrue(servicos.led.litLamps().isEmpty());
    }

    @Test
    public void operaCartaoMifare() {
        TecToy tectoy = tectoy(Dispositivo.K2);
        tectoy.iniciarNFC();
        // Idled so the card reader service binding completes before a card is placed.
        shadowOf(Looper.getMainLooper()).idle();
        byte[] uid = {0x11, 0x22, 0x33, 0x44};
        servicos.cartoes.place(new MifareCard(uid));

        byte[] tipo = new byte[1];
        byte[] serie = new byte[4];
        // rfCard fills the one-byte type and four-byte serial buffers; the serial is expected to
        // equal the placed card's UID.
        assertEquals(0, tectoy.rfCard(tipo, serie));
        assertArrayEquals(uid, serie);
        // Authenticates block 4 with a six-byte key of 0xFF bytes, each written as -1 in Java,
        // before the write and read below.
        assertEquals(0, tectoy.rfAuthEntication(4, new byte[]{-1, -1, -1, -1, -1, -1}));
        byte[] dados = "saldo do cartao".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, tectoy.rfWrite(4, dados));
        byte[] lido = new byte[16];
        // A block read fills 16 bytes, so only the first 15, the length of the written text, are
        // compared.
        assertEquals(0, tectoy.rfRead(4, lido));
        assertArrayEquals(dados, Arrays.copyOf(lido, dados.length));

        assertEquals(0, tectoy.rfInitVal(5, 100));
        assertEquals(0, tectoy.rfIncrement(5, 20));
        assertEquals(0, tectoy.rfDecrement(5, 5));
        int[] valor = new int[1];
        assertEquals(0, tectoy.rfReadVal(5, valor));
        // Value block 5 starts at 100, gains 20 and loses 5: 100 + 20 - 5 = 115.
        assertEquals(115, valor[0]);
    }

    @Test
    public void leTextoDoCartaoNfc() throws Exception {
        MifareCard cartao = new MifareCard(new byte[]{1, 2, 3, 4});
        byte[] bloco = {0x00, 0x02, 0x00, 'P', 'E', 'D', 'I', 'D', 'O', (byte) 0xFE};
        // Raw bytes copied into block 4 of the card, from which the callback is expected to
        // deliver the text PEDIDO.
        System.arraycopy(bloco, 0, cartao.blocks[4], 0, bloco.length);
        BlockingQueue<String> valores = new LinkedBlockingQueue<>();
        TecToy tectoy = tectoy(Dispositivo.K2);

        tectoy.iniciarNFC(new Intent(), new TecToyNfcCallback() {
            @Override
            public void retornarId(String id) {
            }

            @Override
            public void retornarValor(String valor) {
                valores.add(valor);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no K2 a leitura não usa o NfcAdapter
        tectoy.onPauseNFC(activity);
        tectoy.onResumeNFC(activity, null);
        servicos.cartoes.place(cartao);
        List<Throwable> falhas = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on other threads after the service drops are collected here instead of
        // reaching the previous handler, so the test can assert there were none; that handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, erro) -> falhas.add(erro));
        try {
            assertEquals("PEDIDO", valores.poll(10, TimeUnit.SECONDS));
            servicos.cartoes.remove();
            // o serviço do leitor cai com a leitura em curso
            for (ServiceConnection conexao : shadowOf(app).getBoundServiceConnections()) {
                // Every bound connection gets the disconnect, with a component name for the ID
                // card service.
                conexao.onServiceDisconnected(new ComponentName("com.sunmi.idcardservice", "idcard"));
            }
            // Gives the reading thread 2.5 s to run into the dropped service before checking that
            // nothing escaped uncaught.
            Thread.sleep(2500);
            assertEquals(Collections.emptyList(), falhas);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
            // Removing the card again in finally leaves the reader empty even when an assertion
            // above failed.
            servicos.cartoes.remove();
        }
    }

    @Test
    public void reconheceECadastraFace() throws Exception {
        // A real HTTP server on a loopback port chosen by the system; each request's path and body
        // are recorded, the body decoded as ISO-8859-1 so every byte of the multipart body maps to
        // one character.
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> pedidos = Collections.synchronizedList(new ArrayList<>());
        servidor.createContext("/", troca -> {
            pedidos.add(troca.getRequestURI().getPath() + "\n" + new String(troca.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // Every request gets the same JSON answer; its name "Ana|123" is expected back through
            // the callback as "Ana/123", so the two fields are split at the bar.
            byte[] resposta = "{\"code\":\"OK\",\"retorno\":{\"resposta\":{\"name\":\"Ana|123\"}}}".getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().add("Content-Type", "application/json");
            troca.sendResponseHeaders(200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        servidor.start();
        // The property points RetrofitClient at the local server; it is cleared in finally so
        // later tests do not inherit it.
        System.setProperty(RetrofitClient.PROPRIEDADE_URL, "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
        try {
            TecToy tectoy = tectoy(Dispositivo.K2);
            assertEquals("Ana/123", reconhecer(tectoy));

            tectoy.cadastrarImagemBiometria(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "123", "Ana");
            // Registration gives nothing to wait on, so this polls up to 100 times at 100 ms for
            // the second request to be recorded.
            for (int i = 0; i < 100 && pedidos.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertTrue(pedidos.get(0).startsWith("/person/recognize\n"));
            assertTrue(pedidos.get(1).startsWith("/person/register\n"));
            // o nome vai na parte "name"
            assertTrue(pedidos.get(1).matches("(?s).*name=\"name\"\r\n(?:[^\r\n]+\r\n)*\r\nAna\r\n.*"));
        } finally {
            System.clearProperty(RetrofitClient.PROPRIEDADE_URL);
            servidor.stop(0);
        }
    }

    @Test
    public void biometriaComServidorEmErro() throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", troca -> {
            troca.getRequestBody().readAllBytes();
            // Status 500 with length -1 sends headers only, with no body, and recognition is
            // expected to report the generic photo error.
            troca.sendResponseHeaders(500, -1);
            troca.close();
        });
        servidor.start();
        System.setProperty(RetrofitClient.PROPRIEDADE_URL, "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
        try {
            assertEquals("Erro ao processar foto, tente novamente", reconhecer(tectoy(Dispositivo.K2)));
        } finally {
            System.clearProperty(RetrofitClient.PROPRIEDADE_URL);
            servidor.stop(0);
        }
    }

    /** Envia uma foto ao reconhecimento facial e devolve "campo1/campo2" ou a mensagem de erro. */
    private static String reconhecer(TecToy tectoy) throws InterruptedException {
        BlockingQueue<String> resultados = new LinkedBlockingQueue<>();
        tectoy.enviarImagemBiometria(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new TecToyReconhecimentoFacialCallback() {
            @Override
            public void retoroSucesso(String campo1, String campo2) {
                resultados.add(campo1 + "/" + campo2);
            }

            @Override
            public void retoroErro(String mensagem) {
                resultados.add(mensagem);
            }
        });
        String resultado = null;
        // The callback may be posted to the main looper, so each turn idles it and then waits 100
        // ms on the queue; after 100 empty turns the method returns null.
        for (int i = 0; i < 100 && resultado == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            resultado = resultados.poll(100, TimeUnit.MILLISECONDS);
        }
        return resultado;
    }
}

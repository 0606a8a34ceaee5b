/*
 * Sets up a Robolectric back camera and an activity holding an empty FrameLayout before each test,
 * and stops the scanner after. Tests start reading, fire surfaceCreated by hand through
 * criarSuperficie, and feed synthetic NV21 frames from quadroNV21 through the camera shadow's
 * preview callback. They then pump the main looper with aguardar until the result message reaches
 * the test Handler. The camera instance is read by reflection from the CameraManager singleton,
 * because the scanner opens it itself.
 */
package br.com.tellevia.framework.mobile.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;
import br.com.tellevia.framework.mobile.exception.TelleviaException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads barcodes as a host app does: inicializar on a FrameLayout, lerCodigoDeBarrasAssincrono
 * with the app's Handler, then preview frames from the camera. The camera is Robolectric's, with a
 * 640x480 NV21 preview, mounted at 90 degrees like a phone's back camera, so a code that the user
 * sees upright lies turned in the sensor's frame.
 */
@RunWith(RobolectricTestRunner.class)
public class TelleviaScannerTest {

    /**
     * Sensor frame size in landscape; the display sees it turned, 480 wide and 640 tall.
     */
    private static final int LARGURA = 640;
    private static final int ALTURA = 480;

    private Activity activity;
    private FrameLayout container;
    /**
     * Copies of the messages the test Handler received, in arrival order.
     */
    private final List<Message> recebidas = new ArrayList<Message>();
    private Handler callback;
    private TelleviaScanner scanner;

    @Before
    public void setUp() {
        // Cleared first so that the only camera is the one registered here: id 0, facing back,
        // mounted at 90 degrees.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        callback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept
                // instead of msg itself.
                recebidas.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        if (scanner != null) {
            // Stops reading in every test that created a scanner, so the camera is not left open
            // for the next test.
            scanner.finalizarLeitura();
        }
    }

    @Test
    public void previewWaitsForTheSurfaceAndAFrameWithACode128ReachesTheCallerHandler() throws Exception {
        scanner = TelleviaScanner.inicializar(activity, container);
        assertNotNull(scanner);
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(callback));

        ShadowCamera camera = shadowOf(cameraAberta());
        // Starting to read opens the camera, but the preview waits for a surface; once
        // surfaceCreated runs, it previews onto that display.
        assertFalse(camera.isPreviewing());
        criarSuperficie();
        assertTrue(camera.isPreviewing());
        assertNotNull(camera.getPreviewDisplay());

        // A 300x80 Code 128 image, which quadroNV21 centres upright in the display frame.
        BitMatrix codigo = new MultiFormatWriter().encode("TLV-2024", BarcodeFormat.CODE_128, 300, 80);
        camera.invokePreviewCallback(quadroNV21(codigo));
        aguardar(10000);

        // Exactly one message is expected, of type returnScanResult, carrying the text, the format
        // name and the raw bytes as Intent extras.
        assertEquals(1, recebidas.size());
        Message mensagem = recebidas.get(0);
        assertEquals(IVariaveisScaner.returnScanResult, mensagem.what);
        Intent resultado = (Intent) mensagem.obj;
        assertEquals("TLV-2024", resultado.getStringExtra("SCAN_RESULT"));
        assertEquals("CODE_128", resultado.getStringExtra("SCAN_RESULT_FORMAT"));
        assertNotNull(resultado.getByteArrayExtra("SCAN_RESULT_BYTES"));
    }

    /**
     * The blank frame uses up the frame request; the QR code is only decoded because the failed
     * decode asked the camera for the next frame.
     */
    @Test
    public void aFrameWithoutACodeYieldsNothingAndTheNextFrameIsRead() throws Exception {
        scanner = TelleviaScanner.inicializar(activity, container, "@SCAN(TIPOCODIGO=QR_CODE)");
        assertNotNull(scanner);
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(callback));
        criarSuperficie();
        ShadowCamera camera = shadowOf(cameraAberta());

        // A blank frame: nothing is decoded, and no message arrives within 1 s.
        camera.invokePreviewCallback(quadroNV21(null));
        aguardar(1000);
        assertTrue(recebidas.isEmpty());

        String texto = "https://exemplo.com.br/pedido/42";
        byte[] quadro = quadroNV21(new MultiFormatWriter().encode(texto, BarcodeFormat.QR_CODE, 240, 240));
        long limite = System.currentTimeMillis() + 10000;
        // The same QR frame is resent on every turn, since a frame reaches the decoder only while
        // a frame has been requested; the loop ends on the first result or after 10 s.
        while (recebidas.isEmpty() && System.currentTimeMillis() < limite) {
            camera.invokePreviewCallback(quadro);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(1, recebidas.size());
        Intent resultado = (Intent) recebidas.get(0).obj;
        assertEquals(IVariaveisScaner.returnScanResult, recebidas.get(0).what);
        assertEquals(texto, resultado.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", resultado.getStringExtra("SCAN_RESULT_FORMAT"));
    }

    @Test
    public void aStartThatFailsToOpenTheCameraIsTriedAgain() {
        scanner = TelleviaScanner.inicializar(activity, container);
        // With no camera registered, the start fails with -1; the same scanner started again once
        // a camera exists returns 0 and is decoding.
        ShadowCamera.clearCameraInfo();
        assertEquals(-1, scanner.lerCodigoDeBarrasAssincrono(callback));

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        assertEquals(0, scanner.lerCodigoDeBarrasAssincrono(callback));
        assertTrue(scanner.getDecode().isDecoding());
    }

    @Test
    public void trataExcecaoInTheScanTextMakesInstanceErrorsThrowInsteadOfReturningMinusOne() {
        // Without TRATAEXCECAO, an unknown code type makes confParametros return -1.
        TelleviaScanner semExcecao = TelleviaScanner.inicializar(activity, container, "@SCAN(BEEP=FALSE)");
        assertNotNull(semExcecao);
        assertEquals(-1, semExcecao.confParametros("@SCAN(TIPOCODIGO=NAO_EXISTE)"));

        // The second scanner gets its own container; with TRATAEXCECAO=TRUE the same bad setting
        // throws TelleviaException with the configuration failure message.
        TelleviaScanner comExcecao = TelleviaScanner.inicializar(activity, new FrameLayout(activity),
                "@SCAN(TRATAEXCECAO=TRUE)");
        assertNotNull(comExcecao);
        try {
            comExcecao.confParametros("@SCAN(TIPOCODIGO=NAO_EXISTE)");
            fail("TRATAEXCECAO=TRUE deveria lancar a excecao");
        } catch (TelleviaException e) {
            assertTrue(e.getMessage().startsWith("Falha na configuracao de parametros."));
        }
    }

    private Camera cameraAberta() {
        // Reads CameraManager's private camera field by reflection; a non-null value means the
        // scanner has opened the camera.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertNotNull(camera);
        return camera;
    }

    /**
     * What the system does once the SurfaceView is laid out: the holder's callbacks get
     * surfaceCreated.
     */
    private void criarSuperficie() {
        SurfaceView superficie = (SurfaceView) container.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(superficie).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes holder callbacks during
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
    }

    /**
     * Lets the decode thread work and runs the main looper, 100 ms of its clock per turn, until a
     * result arrives or the real-time limit passes.
     */
    private void aguardar(long limiteMs) throws InterruptedException {
        ShadowLooper principal = shadowOf(Looper.getMainLooper());
        long limite = System.currentTimeMillis() + limiteMs;
        while (recebidas.isEmpty() && System.currentTimeMillis() < limite) {
            Thread.sleep(20);
            // idleFor also advances the looper's clock, so messages delayed by up to 100 ms run on
            // each turn.
            principal.idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * A white NV21 frame with the code drawn upright as the display shows it, so in the sensor's
     * frame it is turned by the 90 degrees of the camera mount; null gives a blank frame.
     */
    private static byte[] quadroNV21(BitMatrix codigo) {
        // NV21 size is width*height*3/2: 640*480 = 307200 luma bytes set to white (255), then
        // 153600 chroma bytes at 128, which carry no colour.
        byte[] quadro = new byte[LARGURA * ALTURA * 3 / 2];
        Arrays.fill(quadro, 0, LARGURA * ALTURA, (byte) 255);
        Arrays.fill(quadro, LARGURA * ALTURA, quadro.length, (byte) 128);
        if (codigo != null) {
            // The display frame's dimensions are the sensor's swapped, 480 wide and 640 tall.
            int larguraTela = ALTURA;
            int alturaTela = LARGURA;
            // Centres the code: for 300x80, x0 = (480-300)/2 = 90 and y0 = (640-80)/2 = 280. The
            // code must fit within 480x640, or the index below leaves the array.
            int x0 = (larguraTela - codigo.getWidth()) / 2;
            int y0 = (alturaTela - codigo.getHeight()) / 2;
            for (int y = 0; y < codigo.getHeight(); y++) {
                for (int x = 0; x < codigo.getWidth(); x++) {
                    if (codigo.get(x, y)) {
                        int xTela = x0 + x;
                        int yTela = y0 + y;
                        // Display point (xTela, yTela) maps to sensor row 479 - xTela and column
                        // yTela, a 90 degree turn; display point (90, 280) lands at row 389,
                        // column 280, and is set to black (0).
                        quadro[(ALTURA - 1 - xTela) * LARGURA + yTela] = 0;
                    }
                }
            }
        }
        return quadro;
    }
}

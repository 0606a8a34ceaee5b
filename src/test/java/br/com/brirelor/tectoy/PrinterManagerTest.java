package br.com.brirelor.tectoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import br.com.tellevia.framework.mobile.PrinterManager;

import com.xcheng.printerservice.PrinterServiceStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** O PrinterManager imprimindo um cupom (bytes, QR Code e corte) na impressora M10. */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    @Test
    public void imprimeCupomNaM10() {
        Application app = RuntimeEnvironment.getApplication();
        new ServicosSimulados(app, 101);
        AtomicBoolean conectado = new AtomicBoolean();
        PrinterManager impressora = new PrinterManager(app, () -> conectado.set(true));

        impressora.onPrinterStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(conectado.get());

        impressora.sendRAWData("CUPOM 1\n".getBytes(StandardCharsets.ISO_8859_1));
        impressora.printQRCode("chave-de-acesso", 0, 200);
        impressora.sendRAWData(new byte[]{0x1D, 0x56, 0x01});

        assertEquals(Arrays.asList("RAW CUPOM 1\n", "INIT", "QR chave-de-acesso", "RAW \u001dV\u0001"),
                PrinterServiceStandIn.takeJournal());
        assertTrue(impressora.printStatus());
    }
}

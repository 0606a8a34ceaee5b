/*
 * Built in each test before the code under test starts. The constructor registers each service
 * object with Robolectric's shadow application, so a later bindService with an Intent that has the
 * matching package and action receives that object as its binder. It also resets the shared
 * PrinterStandIn instance, whose flags and journal would otherwise carry over between tests. The
 * public fields let tests drive and inspect the services.
 */
package br.com.brirelor.tectoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.sunmi.peripheral.printer.PrinterStandIn;
import com.xcheng.printerservice.PrinterServiceStandIn;

import idcard.IdCardServiceStandIn;
import scanner.ScannerServiceStandIn;
import statuslamp.StateLampStandIn;

/**
 * Liga, no Robolectric, as intents de serviço do código TecToy e do PrinterManager aos substitutos
 * dos serviços do equipamento (scanner, led de status, leitor de cartões, impressora M10) e deixa a
 * impressora interna pronta (com papel, tampa e gaveta fechadas, diários vazios). A impressora
 * interna não precisa de ligação: InnerPrinterManager a entrega direto.
 */
public final class ServicosSimulados {

    public final ScannerServiceStandIn scanner;
    public final StateLampStandIn led = new StateLampStandIn();
    public final IdCardServiceStandIn cartoes = new IdCardServiceStandIn();
    public final PrinterServiceStandIn m10 = new PrinterServiceStandIn();

    /**
     * modeloScanner is passed unchanged to ScannerServiceStandIn; the tests here pass 101.
     */
    public ServicosSimulados(Application app, int modeloScanner) {
        scanner = new ScannerServiceStandIn(app, modeloScanner);
        ligar(app, "com.sunmi.scanner", "com.sunmi.scanner.IScanInterface", scanner);
        ligar(app, "com.sunmi.statuslampmanager", "com.sunmi.statuslamp.service", led);
        ligar(app, "com.sunmi.idcardservice", "com.sunmi.idcard", cartoes);
        ligar(app, "com.xcheng.printerservice", "com.xcheng.printerservice.IPrinterService", m10);

        // getInstance returns the same object each time, so these flag settings reach any code
        // using it.
        PrinterStandIn impressora = PrinterStandIn.getInstance();
        impressora.paperOut = false;
        impressora.coverOpen = false;
        impressora.drawerOpen = false;
        // Both takeJournal calls only empty the journals; the lists they return are dropped.
        PrinterStandIn.takeJournal();
        PrinterServiceStandIn.takeJournal();
    }

    private static void ligar(Application app, String pacote, String acao, IBinder servico) {
        Intent intent = new Intent();
        intent.setPackage(pacote);
        intent.setAction(acao);
        // The component name pairs the package with the service object's class name; the binder
        // handed over is the object itself.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pacote, servico.getClass().getName()), servico);
    }
}

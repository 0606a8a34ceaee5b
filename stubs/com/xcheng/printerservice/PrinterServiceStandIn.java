/* Stand-in for the M10 printer service (package com.xcheng.printerservice), bound through IPrinterService. */
package com.xcheng.printerservice;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records what it is sent in a journal, one line per request: "RAW " + the bytes as ISO-8859-1,
 * "TEXT " + text [+ " " + attributes], "COLUMNS " + texts joined by " | ", "BARCODE symbology=N "
 * + data, "BITMAP WxH", "QR " + data, "FEED N", "INIT", "RESET", "SPEED N", "UPGRADE".
 * {@link #takeJournal()} reads and clears it. Each request ends with callback.onComplete().
 * Paper and head temperature are the printer's input: set {@link #paperOut} and {@link #temperature}.
 * Under Robolectric, register an instance for the bind intent (package and action
 * com.xcheng.printerservice[.IPrinterService]) with ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class PrinterServiceStandIn extends IPrinterService.Stub {

    public static final String VERSION = "stand-in";
    private static final List<String> JOURNAL = new ArrayList<>();

    public volatile boolean paperOut;
    public volatile int temperature = 25;

    /** The journal lines since the last call, oldest first; the journal is then empty. */
    public static List<String> takeJournal() {
        synchronized (JOURNAL) {
            List<String> lines = new ArrayList<>(JOURNAL);
            JOURNAL.clear();
            return lines;
        }
    }

    private static void record(String line, IPrinterCallback callback) throws RemoteException {
        synchronized (JOURNAL) {
            JOURNAL.add(line);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public String getBootloaderVersion() {
        return VERSION;
    }

    @Override
    public String getFirmwareVersion() {
        return VERSION;
    }

    @Override
    public void printText(String text, IPrinterCallback callback) throws RemoteException {
        record("TEXT " + text, callback);
    }

    @Override
    public void printTextWithAttributes(String text, Map attributes, IPrinterCallback callback) throws RemoteException {
        record("TEXT " + text + " " + attributes, callback);
    }

    @Override
    public void printColumnsTextWithAttributes(String[] texts, List attributes, IPrinterCallback callback) throws RemoteException {
        record("COLUMNS " + String.join(" | ", texts), callback);
    }

    @Override
    public void printBarCode(String data, int symbology, int height, int width, boolean showText, IPrinterCallback callback) throws RemoteException {
        record("BARCODE symbology=" + symbology + " " + data, callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, IPrinterCallback callback) throws RemoteException {
        record("BITMAP " + bitmap.getWidth() + "x" + bitmap.getHeight(), callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, Map attributes, IPrinterCallback callback) throws RemoteException {
        printBitmap(bitmap, callback);
    }

    @Override
    public void printQRCode(String data, int height, int width, IPrinterCallback callback) throws RemoteException {
        record("QR " + data, callback);
    }

    @Override
    public void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException {
        record("FEED " + lines, callback);
    }

    @Override
    public void printerInit(IPrinterCallback callback) throws RemoteException {
        record("INIT", callback);
    }

    @Override
    public void printerReset(IPrinterCallback callback) throws RemoteException {
        record("RESET", callback);
    }

    @Override
    public boolean printerPaper(IPrinterCallback callback) {
        return !paperOut;
    }

    @Override
    public int printerTemperature(IPrinterCallback callback) {
        return temperature;
    }

    @Override
    public void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException {
        record("RAW " + new String(data, StandardCharsets.ISO_8859_1), callback);
    }

    @Override
    public void setPrinterSpeed(int speed, IPrinterCallback callback) throws RemoteException {
        record("SPEED " + speed, callback);
    }

    @Override
    public void upgradePrinter() throws RemoteException {
        record("UPGRADE", null);
    }
}

/* Stand-in for the device's built-in printer service (with its cash drawer and customer display), reached through InnerPrinterManager. */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Records what it is sent in a journal, one line per request: "RAW " + the bytes as ISO-8859-1,
 * "BITMAP WxH", "QR size=N level=N " + data, "CUT", "DRAWER", "LCD " + text, "LCD_CMD N",
 * "LCD_BITMAP WxH". {@link #takeJournal()} reads and clears it. The paper, cover and drawer
 * conditions are the printer's input: set them on {@link #getInstance()}.
 */
public class PrinterStandIn implements SunmiPrinterService {

    private static final PrinterStandIn INSTANCE = new PrinterStandIn();
    private static final List<String> JOURNAL = new ArrayList<>();

    public volatile boolean paperOut;
    public volatile boolean coverOpen;
    public volatile boolean drawerOpen;

    public static PrinterStandIn getInstance() {
        return INSTANCE;
    }

    /** The journal lines since the last call, oldest first; the journal is then empty. */
    public static List<String> takeJournal() {
        synchronized (JOURNAL) {
            List<String> lines = new ArrayList<>(JOURNAL);
            JOURNAL.clear();
            return lines;
        }
    }

    private static void record(String line, PrinterResultCallback callback) throws RemoteException {
        synchronized (JOURNAL) {
            JOURNAL.add(line);
        }
        // Every request reports code 0 here, even with paperOut or coverOpen set.
        if (callback != null) {
            callback.onResult(0, "ok");
        }
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Override
    public void sendRAWData(byte[] data, PrinterResultCallback callback) throws RemoteException {
        record("RAW " + new String(data, StandardCharsets.ISO_8859_1), callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, PrinterResultCallback callback) throws RemoteException {
        record("BITMAP " + size(bitmap), callback);
    }

    @Override
    public void printQRCode(String data, int moduleSize, int errorLevel, PrinterResultCallback callback) throws RemoteException {
        record("QR size=" + moduleSize + " level=" + errorLevel + " " + data, callback);
    }

    @Override
    public void cutPaper(PrinterResultCallback callback) throws RemoteException {
        record("CUT", callback);
    }

    @Override
    public int updatePrinterState() {
        // Only 6, 4 and 1 come back; cover open wins over paper out, so with both set the state is
        // 6.
        if (coverOpen) {
            return 6;
        }
        return paperOut ? 4 : 1;
    }

    @Override
    public void openDrawer(PrinterResultCallback callback) throws RemoteException {
        // Nothing here sets it back to false; only a caller writing the field closes the drawer.
        drawerOpen = true;
        record("DRAWER", callback);
    }

    @Override
    public boolean getDrawerStatus() {
        return drawerOpen;
    }

    @Override
    public void sendLCDString(String text, PrinterResultCallback callback) throws RemoteException {
        record("LCD " + text, callback);
    }

    @Override
    public void sendLCDDoubleString(String top, String bottom, PrinterResultCallback callback) throws RemoteException {
        record("LCD " + top + "\n" + bottom, callback);
    }

    @Override
    public void sendLCDCommand(int command) throws RemoteException {
        record("LCD_CMD " + command, null);
    }

    @Override
    public void sendLCDBitmap(Bitmap bitmap, PrinterResultCallback callback) throws RemoteException {
        record("LCD_BITMAP " + size(bitmap), callback);
    }
}

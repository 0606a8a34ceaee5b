/* Stand-in for the built-in printer service interface of the vendor printer library (not served by any registry). */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * The built-in printer, its cash drawer and customer display. {@link PrinterStandIn} does the work here.
 */
public interface SunmiPrinterService {

    void sendRAWData(byte[] data, PrinterResultCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, PrinterResultCallback callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, PrinterResultCallback callback) throws RemoteException;

    void cutPaper(PrinterResultCallback callback) throws RemoteException;

    /** 1 ready, 2 preparing, 3 communication error, 4 out of paper, 6 cover open, 7 cutter error, 8 cutter recovered, 9 black mark not found, 505 no printer. */
    int updatePrinterState() throws RemoteException;

    void openDrawer(PrinterResultCallback callback) throws RemoteException;

    boolean getDrawerStatus() throws RemoteException;

    void sendLCDString(String text, PrinterResultCallback callback) throws RemoteException;

    void sendLCDDoubleString(String top, String bottom, PrinterResultCallback callback) throws RemoteException;

    void sendLCDCommand(int command) throws RemoteException;

    void sendLCDBitmap(Bitmap bitmap, PrinterResultCallback callback) throws RemoteException;
}

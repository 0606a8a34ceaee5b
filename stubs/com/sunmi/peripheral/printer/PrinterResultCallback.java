/* Stand-in for the result callback of the built-in printer service (vendor library, not served by any registry). */
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

/**
 * Result of one request to {@link SunmiPrinterService}: code 0 when done.
 */
public interface PrinterResultCallback {
    void onResult(int code, String msg) throws RemoteException;
}

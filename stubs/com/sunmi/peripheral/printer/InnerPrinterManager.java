/* Stand-in for the built-in printer library's InnerPrinterManager (vendor library, not served by any registry). */
package com.sunmi.peripheral.printer;

import android.content.Context;

/**
 * Connects callers to the built-in printer. Here the printer is {@link PrinterStandIn}: bindService
 * hands it to the callback at once, so no Android service binding is involved.
 */
public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onConnected(PrinterStandIn.getInstance());
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onDisconnected();
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null;
    }
}

/* Stand-in for the built-in printer library's InnerPrinterCallback (vendor library, not served by any registry). */
package com.sunmi.peripheral.printer;

/**
 * Told by {@link InnerPrinterManager} when the printer service is connected or lost.
 */
public abstract class InnerPrinterCallback {

    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}

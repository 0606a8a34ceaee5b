/* Stand-in for the scanner service (package com.sunmi.scanner, action com.sunmi.scanner.IScanInterface). */
package scanner;

import android.content.Context;
import android.content.Intent;

/**
 * A scanner whose input is the code put in front of it with {@link #show(String)}. While a scan
 * is started (startScan, until stopScan) the code in view is decoded and broadcast with action
 * {@link #ACTION_DATA_CODE_RECEIVED} and extra "data". Under Robolectric, register an instance for
 * the bind intent with ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class ScannerServiceStandIn extends ScanInterface.Stub {

    public static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";

    private final Context context;
    private final int scannerId;
    private boolean scanning;
    private String inView;

    /** @param scannerId the model number the scanner reports */
    public ScannerServiceStandIn(Context context, int scannerId) {
        this.context = context;
        this.scannerId = scannerId;
    }

    @Override
    public synchronized void startScan() {
        scanning = true;
        decode();
    }

    @Override
    public synchronized void stopScan() {
        scanning = false;
    }

    @Override
    public int getScannerId() {
        // Always the number given to the constructor, whatever scanner is present; a real scanner
        // service reports the model of its attached scanner.
        return scannerId;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    /** Puts a code in front of the scanner: decoded now while scanning, otherwise at the next startScan. */
    public synchronized void show(String code) {
        inView = code;
        decode();
    }

    private void decode() {
        if (scanning && inView != null) {
            Intent intent = new Intent(ACTION_DATA_CODE_RECEIVED);
            intent.putExtra("data", inView);
            inView = null;
            context.sendBroadcast(intent);
        }
    }
}

/*
 * Drives a bound scanner service and turns its barcode broadcasts into callbacks. The constructor
 * starts and binds the service and registers a receiver, but the binding arrives later in
 * connService, which sets scanInterface. iniciarScan stores the callback and starts a scan. If the
 * binding has not arrived yet, it marks the start as pending in scanPendente instead, and
 * onServiceConnected honours that flag when it runs. Each non-empty code the receiver gets is
 * passed to the callback, and the scan is then stopped. configLeitor separately sets up a
 * broadcast profile whose output action is the one the receiver listens on.
 */
package br.com.brirelor.tectoy.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import scanner.ScanInterface;

class TecToyServiceScan {

    private Context ctx;
    /**
     * Package-visible and replaced on every iniciarScan call. While it is null, received codes are
     * dropped but the scan is still stopped.
     */
    TecToyScannerCallback scanCallback;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. Every use
     * must allow for that.
     */
    private ScanInterface scanInterface;
    /**
     * Records a start requested before the binding existed. iniciarScan sets it; pararScan clears
     * it, and so does onServiceConnected when it starts the scan.
     */
    private boolean scanPendente;

    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanInterface = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Use the local interface when available, otherwise a remote proxy
            if (service == null) {
                scanInterface = null;
            } else {
                // The lookup returns a local object only when this descriptor matches the one
                // registered by the service's stub. In any other case the proxy path is taken.
                IInterface localInterface = service.queryLocalInterface("com.sunmi.scanner.IScanInterface");
                scanInterface = localInterface instanceof ScanInterface
                        ? (ScanInterface) localInterface
                        : new ScanInterface.Stub.Proxy(service);
            }
            // Honours a scan requested before the binding finished. RemoteException is only
            // logged, because this callback runs on the main thread with no caller to rethrow to.
            if (scanPendente && scanInterface != null) {
                scanPendente = false;
                try {
                    scanInterface.startScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * configLeitor sets this same string as the output action, so both capture paths reach this
     * receiver.
     */
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private static final String DATA = "data";
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra(DATA);

            // Null or empty payloads are ignored entirely, leaving the scan running.
            if ( result != null && !result.isEmpty() )
            {
                if (scanCallback != null)
                    scanCallback.retornarCodigo(result);


                // Stopping after each delivered code means a new iniciarScan call is needed for
                // the next read.
                try {
                    if ( scanInterface != null )
                        scanInterface.stopScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    };


    public void iniciarScan(TecToyScannerCallback scanCallback, Dispositivo tecToy) {
        try {
            setScanCallback(scanCallback);

            // For K2 and K2_MINI only the callback is stored and no scan is started. Codes on
            // those devices arrive only through broadcasts carrying ACTION_DATA_CODE_RECEIVED.
            if ( tecToy!=Dispositivo.K2 && tecToy!=Dispositivo.K2_MINI ) {
                if ( scanInterface == null )
                    scanPendente = true;
                else
                    scanInterface.startScan();
            }
        } catch (RemoteException e) {
            // Wraps the binder failure with code -531.
            throw TecToyExceptionFactory.create(e, "TECTOY", -531, "Erro ao iniciar scanner");
        }
    }

    public String modeloScanner() {
        try {
            String param = "";
            // Requires a bound service. While scanInterface is still null, this call throws a
            // NullPointerException, which this method does not catch.
            int mode = scanInterface.getScannerId();
            // Maps each id from 101 to 122 to its model string; any other id returns NAO
            // IDENTIFICADO.
            switch (mode) {
                case 101:
                    param = "super_n1365_y1825";
                    break;
                case 102:
                    param = "newland-2096";
                    break;
                case 103:
                    param = "zebra-4710";
                    break;
                case 104:
                    param = "honeywell-3601";
                    break;
                case 105:
                    param = "honeywell-6603";
                    break;
                case 106:
                    param = "zebra-4750";
                    break;
                case 107:
                    param = "zebra-1350";
                    break;
                case 108:
                    param = "honeywell-6703";
                    break;
                case 109:
                    param = "honeywell-3603";
                    break;
                case 110:
                    param = "newland-cm47";
                    break;
                case 111:
                    param = "newland-3108";
                    break;
                case 112:
                    param = "zebra_965";
                    break;
                case 113:
                    param = "sm_ss_1100";
                    break;
                case 114:
                    param = "newland-cm30";
                    break;
                case 115:
                    param = "honeywell-4603";
                    break;
                case 116:
                    param = "zebra_4770";
                    break;
                case 117:
                    param = "newland_2596";
                    break;
                case 118:
                    param = "sm_ss_1103";
                    break;
                case 119:
                    param = "sm_ss_1101";
                    break;
                case 120:
                    param = "honeywell-5703";
                    break;
                case 121:
                    param = "sm_ss_1100_2";
                    break;
                case 122:
                    param = "sm_ss_1104";
                    break;
                default:
                    param = "NAO IDENTIFICADO";
                    break;
            }
            return param;
        } catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e, "TECTOY", -532, "Erro ao consultar modelo leitor");
        }
    }

    /**
     * When the service is unbound, this cancels a pending start so that a later binding will not
     * begin scanning. The -532 code is the same one modeloScanner uses.
     */
    public void pararScan() {
        try {
            if ( scanInterface == null )
                scanPendente = false;
            else
                scanInterface.stopScan();
        } catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e, "TECTOY", -532, "Erro ao parar");
        }
    }

    /**
     * startService keeps the service running apart from this binding. bindService with
     * BIND_AUTO_CREATE delivers the binder to connService asynchronously, so scanInterface is
     * still null when the constructor returns.
     */
    public TecToyServiceScan(Context context) {
        this.ctx = context;
        Intent intent2 = new Intent();
        intent2.setPackage("com.sunmi.scanner");
        intent2.setAction("com.sunmi.scanner.IScanInterface");
        ctx.startService(intent2);
        ctx.bindService(intent2, connService, Context.BIND_AUTO_CREATE);

        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        // The filter admits only ACTION_DATA_CODE_RECEIVED, whichever of the two capture paths
        // sent it.
        this.ctx.registerReceiver(receiver, filter);
    }

    /**
     * Both overloads broadcast one intent with a single extra: this one carries a nested Bundle,
     * the other a String.
     */
    private void sendDataWedgeIntentWithExtra(String action, String extraKey, Bundle extras)
    {
        Intent dwIntent = new Intent();
        dwIntent.setAction(action);
        dwIntent.putExtra(extraKey, extras);
        this.ctx.sendBroadcast(dwIntent);
    }

    private void sendDataWedgeIntentWithExtra(String action, String extraKey, String extraValue)
    {
        Intent dwIntent = new Intent();
        dwIntent.setAction(action);
        dwIntent.putExtra(extraKey, extraValue);
        this.ctx.sendBroadcast(dwIntent);
    }

    private void setScanCallback(TecToyScannerCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /**
     * Sends three broadcasts in order. The first creates the named profile, the second applies the
     * profile settings with the app list, and the third applies the intent output plugin.
     */
    public void configLeitor()
    {
        String PROFILE_NAME = "DWDataCapture1";

        sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.CREATE_PROFILE", PROFILE_NAME);

        Bundle profileConfig = new Bundle();
        profileConfig.putString("PROFILE_NAME", PROFILE_NAME);
        profileConfig.putString("PROFILE_ENABLED", "true");
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
        barcodeConfig.putString("RESET_CONFIG", "true");
        Bundle barcode_props = new Bundle();
        barcodeConfig.putBundle("PARAM_LIST", barcode_props);
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig);

        Bundle appConfig = new Bundle();
        appConfig.putString("PACKAGE_NAME", ctx.getPackageName());
        // The wildcard entry associates every activity of this app's package with the profile.
        appConfig.putStringArray("ACTIVITY_LIST", new String[]{ "*" });
        profileConfig.putParcelableArray("APP_LIST", new Bundle[]{ appConfig });
        profileConfig.remove("PLUGIN_CONFIG");

        sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SET_CONFIG", profileConfig);

        // profileConfig is reused, so this second SET_CONFIG also carries the name, the enabled
        // flag and APP_LIST, together with the intent plugin.
        Bundle intentConfig = new Bundle();
        intentConfig.putString("PLUGIN_NAME", "INTENT");
        intentConfig.putString("RESET_CONFIG", "true");
        Bundle intentProps = new Bundle();
        intentProps.putString("intent_output_enabled", "true");
        // Points output at ACTION_DATA_CODE_RECEIVED, so scanned codes reach the receiver
        // registered in the constructor.
        intentProps.putString("intent_action", ACTION_DATA_CODE_RECEIVED);
        intentProps.putString("intent_delivery", "2");
        intentConfig.putBundle("PARAM_LIST", intentProps);
        profileConfig.putBundle("PLUGIN_CONFIG", intentConfig);
        sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SET_CONFIG", profileConfig);

    }

}

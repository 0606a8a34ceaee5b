/*
 * Finds a USB serial port whose device matches a fixed vendor and product ID pair, gets the user's
 * permission to use it, opens it at 115200 baud with 8 data bits, 1 stop bit and no parity, and
 * then tells a listener to start its I/O manager. The constructor registers one broadcast receiver
 * for attach, detach and permission intents and schedules a first scan shortly afterwards. An
 * attach event rescans, a granted permission connects, and detaching the matching device clears
 * the stored port and connection. Callers check readiness through getSatConnection, and
 * setListener must run before any connect.
 */
package com.gardera.gertec.sat.satger;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.gardera.gertec.sat.serial.CommonUsbSerialPort;
import com.gardera.gertec.sat.serial.UsbSerialDriver;
import com.gardera.gertec.sat.serial.UsbSerialPort;
import com.gardera.gertec.sat.serial.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;

public class SatGerConnectionManager {

    /**
     * connect calls this once the port is open and configured; SatGerLib supplies the parser's I/O
     * listener.
     */
    public interface Listener {
        void startIoManager();
    }

    public class ConnectionFailedException extends Exception {
        public ConnectionFailedException(String s) {
            super(s);
        }
    }

    private String TAG = "SatConnectionManager";
    
    private UsbManager mUsbManager;
    /**
     * Both context and mListener are static, so every instance shares them and the last
     * constructor or setListener call wins.
     */
    private static Context context;
    private static Listener mListener;
    /**
     * This field and mSATport stay null until a matching device connects; a detach or a scan that
     * finds nothing sets them back to null.
     */
    private UsbDeviceConnection mSATconnection;
    private CommonUsbSerialPort mSATport;
    private PendingIntent mPermissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private Logger logger;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public SatGerConnectionManager(Context context) {
        this.context = context;

        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // The same receiver is registered three times, once per action, and onReceive tells the
        // intents apart by their action.
        this.context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        this.context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        this.context.registerReceiver(usbManagerBroadcastReceiver, new IntentFilter(ACTION_USB_PERMISSION));

        // The result of requestPermission comes back as an ACTION_USB_PERMISSION broadcast to the
        // receiver above.
        mPermissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(ACTION_USB_PERMISSION), 0);

        // Find, if any, already connected device
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Handler() binds to the constructing thread's Looper, so the constructor
                        // must run on a thread that has one; the 10 ms delay lets the caller call
                        // setListener before connect can use mListener.
                        checkForDevices();
                    }
                },
                10
        );
    }

    protected final BroadcastReceiver usbManagerBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                
                // Debug
                Log.d(TAG, "INTENT ACTION: " +  action);
                Logger.addRecordToLog(TAG + ": [DEBUG] INTENT ACTION: " +  action);

                if (ACTION_USB_PERMISSION.equals(action)) {

                    // Debug
                    Log.d(TAG, "onUsbPermission");
                    Logger.addRecordToLog(TAG + ": [DEBUG] onUsbPermission");

                    // Locks on the receiver object itself, so the permission, attach and detach
                    // branches never overlap for this receiver.
                    synchronized (this) {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        // A denied permission is only logged; the port stored by checkForDevices
                        // stays set while the connection stays null.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {

                                // Debug
                                Log.d(TAG, "permission granted for device " + device);
                                Logger.addRecordToLog(TAG + ": [DEBUG] permission granted for device " + device);

                                if (isGertecSAT(device)) {
                                    // Debug
                                    Log.d(TAG, "permission granted for SAT -> connecting");
                                    Logger.addRecordToLog(TAG + ": [DEBUG] permission granted for SAT -> connecting");

                                    // connect may throw ConnectionFailedException, which the catch
                                    // at the end of onReceive only logs.
                                    connect();
                                }
                            }
                        }
                        else {
                            // Debug
                            Log.d(TAG, "permission denied for device " + device);
                            Logger.addRecordToLog(TAG + ": [DEBUG] permission denied for device " + device);
                        }
                    }
                }
                
                // The actions are tested with separate ifs rather than else-if, but an intent
                // carries a single action, so at most one branch runs.
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                    // Debug
                    Log.d(TAG, "onDeviceConnected");
                    Logger.addRecordToLog(TAG + ": [DEBUG] onDeviceConnected");

                    synchronized (this) {
                        checkForDevices();
                    }
                }

                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    // Debug
                    Log.d(TAG, "onDeviceDisconnected");
                    Logger.addRecordToLog(TAG + ": [DEBUG] onDeviceDisconnected");

                    synchronized (this) {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        // Detaching any other USB device leaves the state as it is; after this
                        // branch, SatGerLib methods fail with ConnectionFailedException until an
                        // attach triggers a rescan.
                        if (device != null && isGertecSAT(device)) {

                            // Debug
                            Log.d(TAG, "SAT disconnected");
                            Logger.addRecordToLog(TAG + ": [DEBUG] SAT disconnected");

                            mSATport = null;
                            mSATconnection = null;
                        }
                    }
                }
            }
            catch (Exception e) {
                Log.i(TAG, "Exception: " + e);
                Logger.addRecordToLog(TAG + ": [INFO] Exception: " + e);
            }
        }
    };

    /**
     * Returns true only for vendor ID 0x1753 with product ID 0x0A01 or 0x0A03; for example, 0x1753
     * with 0x0A02 gives false.
     */
    private boolean isGertecSAT(UsbDevice device) {
        if (device.getVendorId() == 0x1753) {
            if (device.getProductId() == 0x0A01) {
                return true;
            } 
            else if (device.getProductId() == 0x0A03) {
                return true;
            } 
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Collects every port of every driver the default prober finds and acts only on the first port
     * whose device passes isGertecSAT. Without permission it requests permission and returns with
     * the connection null, leaving the permission broadcast to connect later; with permission it
     * connects at once. If no port matches, both fields are cleared.
     */
    public void checkForDevices() {
        ArrayList<UsbSerialPort> availablePorts = new ArrayList<UsbSerialPort>();
        for (final UsbSerialDriver driver : UsbSerialProber.getDefaultProber()
                .findAllDrivers(mUsbManager)) {
            availablePorts.addAll(driver.getPorts());
        }

        for (UsbSerialPort port : availablePorts) {
            if (isGertecSAT(port.getDriver().getDevice())) {
                // The port is stored before the permission check because the permission branch of
                // the receiver later calls connect, which reads mSATport.
                mSATport = (CommonUsbSerialPort) port;
                if (!mUsbManager.hasPermission(mSATport.getDevice())) {
                    mSATconnection = null;
                    mUsbManager.requestPermission(mSATport.getDevice(), mPermissionIntent);

                    // Debug
                    Log.d(TAG, "Asked for permission to use USB device.");
                    Logger.addRecordToLog(TAG + ": [DEBUG] Asked for permission to use USB device.");
                }
                else {
                    try {
                        connect();
                    }
                    catch (ConnectionFailedException e){
                        Log.i(TAG, "Failed to connect.");
                        Logger.addRecordToLog(TAG + ": [INFO] Failed to connect.");
                        // break skips the return below, so a failed connect falls through to
                        // clearing both the port and the connection.
                        break;
                    }
                }

                return;
            }
        }

        mSATport = null;
        mSATconnection = null;
    }


    private void connect() throws ConnectionFailedException {

        mSATconnection = mUsbManager.openDevice(mSATport.getDriver().getDevice());

        if (mSATconnection == null) {
            throw new ConnectionFailedException("Failed to open device!");
        }

        // The port is closed before it is opened again, which resets a port left open by an
        // earlier connect; any IOException from close is ignored.
        try {
            mSATport.close();
        } catch (IOException e) {
        }

        try {
            mSATport.open(mSATconnection);
            mSATport.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            // Runs only after open and setParameters succeed, and needs setListener to have been
            // called beforehand.
            mListener.startIoManager();
        } catch (IOException e) {
            Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
            try {
                mSATport.close();
            } catch (IOException e2) {
            }

            // On failure the port is closed and cleared, and the error is turned into
            // ConnectionFailedException for the caller to handle.
            mSATport = null;
            throw new ConnectionFailedException("Failed to open port.");
        }
    }

    /**
     * SatGerLib treats null here as meaning no SAT is available.
     */
    public UsbDeviceConnection getSatConnection(){ return mSATconnection; }

    public CommonUsbSerialPort getSatPort(){ return  mSATport; }
}

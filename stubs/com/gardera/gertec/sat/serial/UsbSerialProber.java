/*
 * Stand-in for the driver discovery of the USB serial library bundled with the Gertec SAT library
 * (a renamed usb-serial-for-android, served from no registry). Every attached USB device with a
 * CDC data interface gets a one-port CDC-ACM driver; with no USB device (as under Robolectric) the
 * list is empty.
 */
package com.gardera.gertec.sat.serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
        // A null manager or device list gives an empty list here; the library reads
        // getDeviceList() straight away and would throw.
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return drivers;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    drivers.add(new CdcAcmDriver(device));
                    break;
                }
            }
        }
        return drivers;
    }

    /** Driver CDC-ACM de uma porta. */
    static final class CdcAcmDriver implements UsbSerialDriver {
        private final UsbDevice device;
        private final UsbSerialPort port;

        CdcAcmDriver(UsbDevice device) {
            this.device = device;
            this.port = new CommonUsbSerialPort(device) {
                @Override
                public UsbSerialDriver getDriver() {
                    return CdcAcmDriver.this;
                }
            };
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.singletonList(port);
        }
    }
}

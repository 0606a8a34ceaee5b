/*
 * Stand-in for the driver interface of the USB serial library bundled with the Gertec SAT library
 * (a renamed usb-serial-for-android, served from no registry).
 */
package com.gardera.gertec.sat.serial;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}

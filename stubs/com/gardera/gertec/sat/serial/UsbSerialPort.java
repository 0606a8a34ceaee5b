/*
 * Stand-in for the serial-port interface of the USB serial library bundled with the Gertec SAT
 * library (a renamed usb-serial-for-android, served from no registry).
 */
package com.gardera.gertec.sat.serial;

import java.io.IOException;

/**
 * Unlike the library, open, close and setParameters aren't declared.
 */
public interface UsbSerialPort {

    int STOPBITS_1 = 1;
    int STOPBITS_2 = 2;
    int PARITY_NONE = 0;

    UsbSerialDriver getDriver();

    /** Lê o que chegar em até timeoutMillis; devolve a quantidade lida (0 se nada). */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;
}

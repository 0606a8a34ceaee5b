/*
 * Stand-in for the common base of the serial ports of the USB serial library bundled with the
 * Gertec SAT library (a renamed usb-serial-for-android, served from no registry). Ports speak
 * USB CDC-ACM through android.hardware.usb: bulk IN/OUT endpoints of the data interface and the
 * SET_LINE_CODING / SET_CONTROL_LINE_STATE requests of the control interface.
 */
package com.gardera.gertec.sat.serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public abstract class CommonUsbSerialPort implements UsbSerialPort {

    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    protected final UsbDevice mDevice;
    protected UsbDeviceConnection mConnection;
    private UsbInterface mControlInterface;
    private UsbInterface mDataInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;

    protected CommonUsbSerialPort(UsbDevice device) {
        mDevice = device;
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    /**
     * Only the data interface is claimed here, and with no control interface requests go to index
     * 0; the library's CDC-ACM port also claims the control interface.
     */
    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Port already open");
        }
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            UsbInterface itf = mDevice.getInterface(i);
            if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && mControlInterface == null) {
                mControlInterface = itf;
            } else if (itf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && mDataInterface == null) {
                mDataInterface = itf;
            }
        }
        if (mDataInterface == null) {
            throw new IOException("No CDC data interface");
        }
        if (!connection.claimInterface(mDataInterface, true)) {
            throw new IOException("Could not claim data interface");
        }
        for (int i = 0; i < mDataInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mDataInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                mReadEndpoint = ep;
            } else {
                mWriteEndpoint = ep;
            }
        }
        if (mReadEndpoint == null || mWriteEndpoint == null) {
            connection.releaseInterface(mDataInterface);
            throw new IOException("No bulk endpoints");
        }
        mConnection = connection;
        // DTR e RTS ligados
        controlRequest(SET_CONTROL_LINE_STATE, 0x03, null);
    }

    /**
     * Only the data interface is released; the library's close also closes the
     * UsbDeviceConnection, which stays open here.
     */
    public void close() throws IOException {
        if (mConnection == null) {
            throw new IOException("Already closed");
        }
        mConnection.releaseInterface(mDataInterface);
        mConnection = null;
    }

    /**
     * No argument is checked here, while the library's CDC-ACM port throws
     * IllegalArgumentException for a baud rate of zero or less or data bits outside 5 to 8.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        byte stop = (byte) (stopBits == STOPBITS_2 ? 2 : 0);
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                stop, (byte) parity, (byte) dataBits};
        controlRequest(SET_LINE_CODING, 0, lineCoding);
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
        return Math.max(n, 0);
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        int n = mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
        if (n < 0) {
            throw new IOException("Error writing " + src.length + " bytes");
        }
        return n;
    }

    private void controlRequest(int request, int value, byte[] data) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        int index = mControlInterface != null ? mControlInterface.getId() : 0;
        int n = mConnection.controlTransfer(USB_RT_ACM, request, value, index, data, data == null ? 0 : data.length, 5000);
        if (n < 0) {
            throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed");
        }
    }
}

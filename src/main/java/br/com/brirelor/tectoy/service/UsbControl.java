/*
 * Finds the printer through Android's USB host APIs and keeps one open connection in its fields.
 * connect must succeed before sendData or recvData; otherwise both return -1. connect scans every
 * device and interface, skips those without permission, and reports through the callback on the
 * calling thread. sendData splits the payload into blocks, and recvData reads one transfer into
 * the caller's buffer.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * Ligação USB com a impressora do K2: a primeira interface da classe impressora com endpoint
 * bulk de saída, num dispositivo com permissão de acesso. Sem ela, connect informa onfailed.
 */
public class UsbControl implements Control {

    private static final int TIMEOUT = 3000;
    // maior bloco aceito por bulkTransfer nas versões antigas do Android
    private static final int BLOCO = 16384;

    private UsbDeviceConnection conexao;
    private UsbEndpoint saida;
    /**
     * May stay null, because connect accepts an interface with no bulk IN endpoint; recvData then
     * returns -1.
     */
    private UsbEndpoint entrada;

    @Override
    public void connect(Context context, ConnectCallback callback) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    // Devices that lack permission are skipped; nothing here requests it.
                    if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER || !usbManager.hasPermission(device)) {
                        continue;
                    }
                    UsbEndpoint out = null;
                    UsbEndpoint in = null;
                    for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                // When there are several bulk OUT endpoints, the last one wins.
                                out = endpoint;
                            } else {
                                in = endpoint;
                            }
                        }
                    }
                    if (out == null) {
                        continue;
                    }
                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    // Passing true lets Android detach a kernel driver already bound to the
                    // interface.
                    if (connection != null && connection.claimInterface(usbInterface, true)) {
                        conexao = connection;
                        saida = out;
                        entrada = in;
                        // Runs on the caller's thread before connect returns, and only one
                        // callback method is called per connect.
                        callback.onSuccess();
                        return;
                    }
                    // An opened device that can't be claimed is closed before the search goes on.
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        }
        callback.onfailed();
    }

    @Override
    public int sendData(byte[] data) {
        if (conexao == null) {
            return -1;
        }
        int enviados = 0;
        while (enviados < data.length) {
            // Sends from offset enviados; 40000 bytes go out as 16384, 16384 and 7232.
            int n = conexao.bulkTransfer(saida, data, enviados, Math.min(BLOCO, data.length - enviados), TIMEOUT);
            if (n < 0) {
                // On a failed transfer, the count sent so far is returned, so a result below
                // data.length means the output was cut short.
                break;
            }
            enviados += n;
        }
        return enviados;
    }

    @Override
    public int recvData(byte[] buffer) {
        if (conexao == null || entrada == null) {
            return -1;
        }
        // One transfer of up to buffer.length bytes that waits at most TIMEOUT ms; the result is
        // the byte count or a negative value.
        return conexao.bulkTransfer(entrada, buffer, buffer.length, TIMEOUT);
    }
}

/*
 * Opens a USB serial link to the scale and keeps it in the fields until close. open must succeed
 * before write or read; otherwise both throw IOException. close releases the interface and clears
 * the connection, and open may then be called again. write sends one command in a single transfer
 * with a fixed timeout, and read waits up to a given number of seconds for one packet.
 */
package br.com.brirelor.tectoy.service;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Ligação serial USB com a balança Urano: a primeira interface de dados CDC com endpoints bulk
 * de entrada e de saída, num dispositivo com permissão de acesso.
 */
public class BalancaUranoComunicacao {

    private static final int TIMEOUT = 3000;

    /**
     * Null until open succeeds and again after close; write and read check only this field.
     */
    private UsbDeviceConnection conexao;
    private UsbInterface interfaceDados;
    private UsbEndpoint saida;
    private UsbEndpoint entrada;

    public void open(Context context) throws IOException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface usbInterface = device.getInterface(i);
                    // Devices without permission are skipped and never asked for it, so permission
                    // must be granted beforehand.
                    if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA || !usbManager.hasPermission(device)) {
                        continue;
                    }
                    UsbEndpoint out = null;
                    UsbEndpoint in = null;
                    // If an interface has several bulk endpoints in one direction, the last one
                    // found is kept.
                    for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                        UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                out = endpoint;
                            } else {
                                in = endpoint;
                            }
                        }
                    }
                    // Both directions are required, because the link is both written to and read
                    // from.
                    if (out == null || in == null) {
                        continue;
                    }
                    UsbDeviceConnection connection = usbManager.openDevice(device);
                    if (connection != null && connection.claimInterface(usbInterface, true)) {
                        conexao = connection;
                        interfaceDados = usbInterface;
                        saida = out;
                        entrada = in;
                        return;
                    }
                    // A device that opens but can't be claimed is closed, and the search moves on
                    // to the next interface.
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        }
        // Reached when no device, interface or endpoint pair qualifies, or when the USB service is
        // absent.
        throw new IOException("Balança não encontrada");
    }

    public void write(byte[] dados) throws IOException {
        if (conexao == null) {
            throw new IOException("Comunicação com balança não iniciada");
        }
        // The whole array goes in one transfer; only a negative result counts as failure.
        if (conexao.bulkTransfer(saida, dados, dados.length, TIMEOUT) < 0) {
            throw new IOException("Erro ao enviar comando para a balança");
        }
    }

    /** Lê a resposta que chegar em até {@code segundos}; vazia se nada chegou. */
    public byte[] read(int segundos) throws IOException {
        if (conexao == null) {
            throw new IOException("Comunicação com balança não iniciada");
        }
        // One max-size packet per call, so a longer reply needs repeated reads.
        byte[] buffer = new byte[entrada.getMaxPacketSize()];
        int n = conexao.bulkTransfer(entrada, buffer, buffer.length, segundos * 1000);
        // A timeout and an error both give an empty array, so a caller can't tell them apart.
        return n > 0 ? Arrays.copyOf(buffer, n) : new byte[0];
    }

    public void close() {
        if (conexao != null) {
            conexao.releaseInterface(interfaceDados);
            conexao.close();
            // Clearing it makes a second close do nothing, and later write or read calls throw.
            conexao = null;
        }
    }
}

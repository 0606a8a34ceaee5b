/*
 * Stand-in for the protocol parser of the Gertec SAT library (vendor code, served from no
 * registry). It writes the request built by the native library to the SAT's USB serial port and
 * collects the answer read by its IO thread (started through mIOListener when the port opens). An
 * answer ends when the port stays quiet for FIM_RESPOSTA_MS after data arrived.
 */
package com.gardera.gertec.sat.satger;

import android.content.Context;

import com.gardera.gertec.sat.serial.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SatGerProtocolParser {

    /** Espera máxima pelo início da resposta (a função mais longa do SAT leva até 300 s). */
    public static final long TIMEOUT_RESPOSTA_MS = 310000;
    /** Silêncio que encerra a resposta. */
    public static final long FIM_RESPOSTA_MS = 500;
    private static final int TIMEOUT_USB_MS = 200;

    private final SatGerConnectionManager connectionManager;
    private final ByteArrayOutputStream recebido = new ByteArrayOutputStream();
    private long ultimoDado;
    private Thread ioThread;

    public final SatGerConnectionManager.Listener mIOListener = new SatGerConnectionManager.Listener() {
        @Override
        public void startIoManager() {
            iniciarLeitura();
        }
    };

    public SatGerProtocolParser(Context context, SatGerConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    private synchronized void iniciarLeitura() {
        if (ioThread != null && ioThread.isAlive()) {
            return;
        }
        ioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (true) {
                    UsbSerialPort port = connectionManager.getSatPort();
                    if (port == null) {
                        return;
                    }
                    try {
                        int n = port.read(buf, TIMEOUT_USB_MS);
                        if (n > 0) {
                            synchronized (SatGerProtocolParser.this) {
                                recebido.write(buf, 0, n);
                                ultimoDado = System.currentTimeMillis();
                                SatGerProtocolParser.this.notifyAll();
                            }
                        }
                    } catch (IOException e) {
                        Logger.addRecordToLog("SatGerProtocolParser: [INFO] read: " + e.getMessage());
                        return;
                    }
                }
            }
        }, "SatGerIO");
        ioThread.setDaemon(true);
        ioThread.start();
    }

    public void sendData(String data) throws IOException {
        UsbSerialPort port = connectionManager.getSatPort();
        if (port == null) {
            throw new IOException("SAT port not open");
        }
        synchronized (this) {
            recebido.reset();
        }
        Logger.addRecordToLog("SatGerProtocolParser: [DEBUG] send: " + data);
        port.write(data.getBytes(StandardCharsets.UTF_8), 5000);
    }

    public synchronized String receiveSATAnswer() throws IOException, InterruptedException {
        long limite = System.currentTimeMillis() + TIMEOUT_RESPOSTA_MS;
        while (recebido.size() == 0) {
            long resta = limite - System.currentTimeMillis();
            if (resta <= 0) {
                throw new IOException("SAT answer timeout");
            }
            wait(resta);
        }
        long silencio;
        while ((silencio = System.currentTimeMillis() - ultimoDado) < FIM_RESPOSTA_MS) {
            wait(FIM_RESPOSTA_MS - silencio);
        }
        String resposta = new String(recebido.toByteArray(), StandardCharsets.UTF_8);
        recebido.reset();
        Logger.addRecordToLog("SatGerProtocolParser: [DEBUG] answer: " + resposta);
        return resposta;
    }
}

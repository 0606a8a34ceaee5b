/*
 * Stand-in for an FTDI D2xx device handle (FTDI's FT_Device), under the renamed API used by
 * sat.canal.SatUsbChannel. Bytes written by the host go to the attached far end (an Endpoint, e.g.
 * the satemulador.UsbSat device emulator), and what the far end delivers is queued for read().
 */
package ftdi;

import java.util.ArrayDeque;

public class FtdiDevice {

    /** O outro lado do cabo: recebe os bytes escritos pelo host. */
    public interface Endpoint {
        void hostWrote(FtdiDevice device, byte[] data, int length);
    }

    public static final byte PURGE_RX = 1;
    public static final byte PURGE_TX = 2;

    public final FtdiManager.DeviceInfo info;
    public boolean opened;

    private final Endpoint farEnd;
    private final ArrayDeque<Byte> rx = new ArrayDeque<Byte>();

    FtdiDevice(FtdiManager.DeviceInfo info, Endpoint farEnd) {
        this.info = info;
        this.farEnd = farEnd;
    }

    synchronized void open() {
        opened = true;
        rx.clear();
    }

    public synchronized boolean isOpen() {
        return opened;
    }

    public void close() {
        synchronized (this) {
            opened = false;
            rx.clear();
        }
    }

    /** Início de uma escrita: limpa as filas indicadas (PURGE_RX, PURGE_TX). */
    public void beginWrite(byte purgeFlags) {
        purge((purgeFlags & PURGE_RX) != 0, (purgeFlags & PURGE_TX) != 0);
    }

    public int write(byte[] data, int length) {
        if (!isOpen() || length <= 0) {
            return 0;
        }
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        farEnd.hostWrote(this, copy, length);
        return length;
    }

    public synchronized int available() {
        return opened ? rx.size() : 0;
    }

    public synchronized int read(byte[] buffer, int length) {
        // Returns at once with whatever is queued, possibly 0 bytes. FTDI's read(byte[], int)
        // instead waits, up to the read timeout, for length bytes to arrive.
        int n = 0;
        while (n < length && !rx.isEmpty()) {
            buffer[n++] = rx.poll();
        }
        return n;
    }

    /** O dispositivo envia bytes ao host. */
    public synchronized void deliver(byte[] data) {
        if (!opened) {
            return;
        }
        for (byte b : data) {
            rx.add(b);
        }
    }

    public synchronized boolean reset() {
        rx.clear();
        return opened;
    }

    /** Line settings: no UART lies between host and far end here, so they only need an open handle. */
    public synchronized boolean setBaudRate(int baudRate) {
        return opened;
    }

    public synchronized boolean setDataFormat(byte dataBits, byte stopBits, byte parity) {
        // The dataBits, stopBits and parity arguments are ignored, as are the baud rate and flow
        // control in the neighbouring setters. FTDI's setDataCharacteristics, setBaudRate and
        // setFlowControl program these values into the chip's UART.
        return opened;
    }

    public synchronized boolean setFlowControl(short flowControl) {
        return opened;
    }

    /** Limpa a fila de recepção (rx); a de transmissão não guarda nada, cada write é entregue. */
    public synchronized boolean purge(boolean rxQueue, boolean txQueue) {
        if (rxQueue) {
            rx.clear();
        }
        return opened;
    }
}

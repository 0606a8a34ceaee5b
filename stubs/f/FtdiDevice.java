/*
 * Stand-in for an FTDI D2xx device handle (FTDI's FT_Device) under the member names that
 * comunicacao.impl.SerialTellevia uses. It is the same handle as ftdi.FtdiDevice: this class hands
 * every call to it (setDataCharacteristics is its setDataFormat).
 */
package f;

public class FtdiDevice {

    /** Aberto: atualizado na abertura e em close(). */
    public boolean open;

    private final ftdi.FtdiDevice device;

    FtdiDevice(ftdi.FtdiDevice device) {
        this.device = device;
        this.open = device.isOpen();
    }

    public boolean isOpen() {
        return device.isOpen();
    }

    public synchronized void close() {
        device.close();
        open = false;
    }

    public int write(byte[] data, int length) {
        return device.write(data, length);
    }

    public int available() {
        return device.available();
    }

    public int read(byte[] buffer, int length) {
        return device.read(buffer, length);
    }

    public boolean reset() {
        return device.reset();
    }

    public boolean setBaudRate(int baudRate) {
        return device.setBaudRate(baudRate);
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return device.setDataFormat(dataBits, stopBits, parity);
    }

    public boolean setFlowControl(short flowControl) {
        return device.setFlowControl(flowControl);
    }

    /** Like the line settings of ftdi.FtdiDevice: nothing to time here, so it only needs an open handle. */
    public boolean setLatencyTimer(byte latency) {
        // The latency argument is ignored and only the open state is returned, whereas FTDI's
        // setLatencyTimer writes the value to the chip's USB latency timer.
        return device.isOpen();
    }
}

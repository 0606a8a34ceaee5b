/*
 * Stand-in for the FTDI D2xx Java driver manager (FTDI's D2xxManager), under the renamed API the
 * USB SAT channel (sat.canal.SatUsbChannel) uses. No USB is driven: the devices it lists are the
 * ones attached with attach() (e.g. satemulador.UsbSat); with nothing attached it finds no device.
 * The f.* copy of this library can point here.
 */
package ftdi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FtdiManager {

    public static class FtdiException extends Exception {
    }

    /** Dados de um dispositivo listado; type 5 = FT232R (o SAT USB). */
    public static class DeviceInfo {
        public int type;
    }

    private static FtdiManager instance;
    private static final List<FtdiDevice> attached = new ArrayList<FtdiDevice>();

    /** Dispositivos encontrados na última contagem. */
    public final List<FtdiDevice> devices = new ArrayList<FtdiDevice>();

    private FtdiManager() {
    }

    public static synchronized FtdiManager getInstance(Context context) throws FtdiException {
        if (instance == null) {
            instance = new FtdiManager();
        }
        return instance;
    }

    /** Descarta a lista da contagem anterior; a próxima countDevices volta a procurar. */
    public static synchronized void prepare() {
        if (instance != null) {
            synchronized (instance) {
                instance.devices.clear();
            }
        }
    }

    public synchronized int countDevices(Context context) {
        devices.clear();
        synchronized (FtdiManager.class) {
            devices.addAll(attached);
        }
        return devices.size();
    }

    public synchronized FtdiDevice openByIndex(Context context, int index) {
        if (index < 0 || index >= devices.size()) {
            return null;
        }
        FtdiDevice device = devices.get(index);
        device.open();
        return device;
    }

    /** Liga um dispositivo ao "barramento": far end recebe o que o host escrever. */
    public static synchronized FtdiDevice attach(int type, FtdiDevice.Endpoint farEnd) {
        DeviceInfo info = new DeviceInfo();
        info.type = type;
        FtdiDevice device = new FtdiDevice(info, farEnd);
        attached.add(device);
        return device;
    }

    public static synchronized void detach(FtdiDevice device) {
        attached.remove(device);
        device.close();
    }
}

/*
 * Stand-in for the FTDI D2xx Java driver manager (FTDI's D2xxManager) under the member names that
 * comunicacao.impl.SerialTellevia uses. It is the same library as ftdi.FtdiManager: this class hands
 * every call to it, so with no device attached it lists none.
 */
package f;

import android.content.Context;

public class FtdiManager {

    private static FtdiManager instance;

    private final ftdi.FtdiManager manager;

    private FtdiManager(ftdi.FtdiManager manager) {
        this.manager = manager;
    }

    public static synchronized FtdiManager getInstance(Context context) throws ftdi.FtdiManager.FtdiException {
        if (instance == null) {
            instance = new FtdiManager(ftdi.FtdiManager.getInstance(context));
        }
        return instance;
    }

    public int countDevices(Context context) {
        return manager.countDevices(context);
    }

    /** Abre o dispositivo da posicao index (a partir de 0) da ultima contagem; null se nao houver. */
    public FtdiDevice openDevice(Context context, int index) {
        ftdi.FtdiDevice device = manager.openByIndex(context, index);
        return device == null ? null : new FtdiDevice(device);
    }
}

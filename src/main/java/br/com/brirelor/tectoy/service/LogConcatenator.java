package br.com.brirelor.tectoy.service;

import android.os.RemoteException;

import br.com.brirelor.tectoy.TecToyException;

/**
 * Nome usado por TecToyServiceScan para {@link TecToyExceptionFactory#create}.
 */
final class LogConcatenator {

    static TecToyException create(RemoteException e, String tag, int code, String msg) {
        return TecToyExceptionFactory.create(e, tag, code, msg);
    }
}

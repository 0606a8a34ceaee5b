/*
 * Returns the exception instead of throwing it, so call sites write throw create(...) and keep
 * control of the throw.
 */
package br.com.brirelor.tectoy.service;

import android.util.Log;

import br.com.brirelor.tectoy.TecToyException;

/**
 * Converte a falha de um serviço do equipamento em TecToyException: registra no log com a tag
 * informada e devolve a exceção com o código e a mensagem, tendo a falha como causa.
 */
public class TecToyExceptionFactory {

    public static TecToyException create(Exception e, String tag, int code, String msg) {
        Log.e(tag, msg + ": " + e.getMessage(), e);
        TecToyException ex = new TecToyException(code, msg);
        // Allowed only once; the message-only constructor leaves the cause unset, so this call
        // succeeds.
        ex.initCause(e);
        return ex;
    }
}

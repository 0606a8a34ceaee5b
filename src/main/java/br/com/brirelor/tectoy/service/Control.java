package br.com.brirelor.tectoy.service;

import android.content.Context;

/**
 * Ligação de bytes com a impressora.
 */
public interface Control {

    /** Abre a ligação e informa o resultado em callback. */
    void connect(Context context, ConnectCallback callback);

    /** Envia os bytes; devolve quantos foram enviados, ou -1 sem ligação. */
    int sendData(byte[] data);

    /** Lê a resposta em buffer; devolve quantos bytes chegaram, ou -1 em erro. */
    int recvData(byte[] buffer);
}

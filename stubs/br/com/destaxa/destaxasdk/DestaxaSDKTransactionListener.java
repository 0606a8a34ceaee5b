// Stand-in for the listener interface of the Destaxa TEF SDK (vendor payment-terminal code on no
// public registry). The events a terminal sends while it processes an operation; see DestaxaSDK.
package br.com.destaxa.destaxasdk;

import java.util.HashMap;
import java.util.List;

public interface DestaxaSDKTransactionListener {

    /** The operation ended without completing; the code says why (see DestaxaSDK). */
    void onAbort(int erro);

    void onBeforeDone();

    void onBegin();

    void onConfig();

    void onDisplayPinpadMessage(List<String> mensagens);

    void onDynamicFieldError(String erro);

    void onEnd();

    void onProgress(String mensagem);

    void onProgress(String mensagem, String detalhes);

    /** Returning true accepts the request; the answer comes through DestaxaSDK.enviarCampoDinamico. */
    boolean onRequestDynamicField(HashMap<String, String> campo);

    void onSetKeyboard();

    void onShowPinpad(boolean exibir);

    void onTransactionDone(HashMap<String, String> dados);
}

// Stand-in for the dynamic-field helper of the Destaxa TEF SDK (vendor payment-terminal code on no
// public registry). It keeps the last field request the terminal sent and gives what to show for it.
package br.com.destaxa.destaxasdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DestaxaSDKDynamicField {

    private HashMap<String, String> request;

    public DestaxaSDKDynamicField() {
    }

    public void saveRequest(HashMap<String, String> request) {
        this.request = request;
    }

    /** The prompt of the saved request ("automacao_coleta_mensagem"); empty before any request. */
    public List<String> getOptions() {
        List<String> options = new ArrayList<String>();
        if (request != null && request.get("automacao_coleta_mensagem") != null) {
            options.add(request.get("automacao_coleta_mensagem"));
        }
        return options;
    }
}

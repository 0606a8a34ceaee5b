/*
 * Builds the JSON text of one message for the external client from five string values.
 */
package device;

import com.google.gson.JsonObject;

/**
 * Mensagem JSON do cliente externo (RemoteTransport): sessao, operacao ("VENDA", "CANCELAMENTO"
 * ou "STATUS"), codigoAtivacao, chave (vazia na venda) e dados (XML da venda ou do cancelamento;
 * vazio no status).
 */
public class SaleMessageFormatter {

    /**
     * Every value is written as a JSON string. sessao is passed through as text and is not padded
     * the way the TCP commands pad it.
     */
    public String format(String sessao, String operacao, String codigoAtivacao, String chave, String dados) {
        JsonObject msg = new JsonObject();
        msg.addProperty("sessao", sessao);
        msg.addProperty("operacao", operacao);
        msg.addProperty("codigoAtivacao", codigoAtivacao);
        msg.addProperty("chave", chave);
        msg.addProperty("dados", dados);
        return msg.toString();
    }
}

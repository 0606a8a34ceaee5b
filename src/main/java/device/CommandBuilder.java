/*
 * Builds the text commands for three SAT functions: sales data, cancelling the last sale and the
 * status query. Each command is a pipe-separated line with padded numbers.
 */
package device;

import java.util.Locale;

/**
 * Comandos enviados pela PortConnection: o número da função SAT com 3 dígitos, a sessão com 6
 * dígitos e os parâmetros da função, separados por '|'. O equipamento responde com o mesmo número
 * de 3 dígitos seguido do retorno do SAT.
 */
public class CommandBuilder {

    public static final int ENVIAR_DADOS_VENDA = 3;
    public static final int CANCELAR_ULTIMA_VENDA = 4;
    public static final int CONSULTAR_STATUS_OPERACIONAL = 7;

    public String buildCancelLastSale(int sessao, String codigoAtivacao, String chave, String dadosCancelamento) {
        // For session 42 this gives "004|000042|" followed by the activation code, key and
        // cancellation data. Locale.US keeps the digits ASCII. %06d only sets a minimum width, so
        // a session above 999999 gets more than six digits.
        return String.format(Locale.US, "%03d|%06d|%s|%s|%s", CANCELAR_ULTIMA_VENDA, sessao, codigoAtivacao, chave, dadosCancelamento);
    }

    public String buildStatusQuery(int sessao, String codigoAtivacao) {
        // Example: session 7 gives "007|000007|" followed by the activation code.
        return String.format(Locale.US, "%03d|%06d|%s", CONSULTAR_STATUS_OPERACIONAL, sessao, codigoAtivacao);
    }

    public String buildSaleData(int sessao, String codigoAtivacao, String dadosVenda) {
        return String.format(Locale.US, "%03d|%06d|%s|%s", ENVIAR_DADOS_VENDA, sessao, codigoAtivacao, dadosVenda);
    }
}

package app.fiscal;

import android.content.Context;

import br.com.tellevia.framework.mobile.ValueFormatter;
import device.CommandBuilder;
import device.CommandLog;
import device.PortConnection;
import device.RemoteTransport;
import device.SaleMessageFormatter;

/**
 * Envia comandos ao ECF pela conexão local ou, quando configurado,
 * por um transporte externo.
 */
public final class FiscalPrinter {
    public PortConnection connection;
    public RemoteTransport transport;
    public SaleMessageFormatter messageFormatter;
    public final CommandBuilder commandBuilder = new CommandBuilder();
    public final CommandLog commandLog = new CommandLog();

    /**
     * Exactly one transport path is set up: either transport with messageFormatter, or connection.
     * Every method picks its path by testing transport for null.
     */
    public FiscalPrinter(boolean usesExternalClient, Context context) {
        // Se requerer cliente externo, inicializa transporte; senão, conexão local
        if (usesExternalClient) {
            transport = new RemoteTransport();
            messageFormatter = new SaleMessageFormatter();
            // Returning here leaves connection null in external mode. The catch blocks test for
            // that before closing.
            return;
        }

        connection = new PortConnection(context);
    }

    /**
     * Envia comando para cancelar a última venda
     *
     * @param via ECF info
     * @param numCOOCancelar Número COO para cancelar
     * @param numCCFCancelar Número CCF para cancelar
     * @param valorTotalCompra Valor total da compra
     * @return Resposta do ECF
     */
    public String cancelLastSale(int via, String numCOOCancelar, String numCCFCancelar, String valorTotalCompra) {
        // The call is logged before anything is sent, so a failed attempt still leaves a record
        // with its arguments.
        commandLog.logCall(
                "CancelarUltimaVenda",
                1,
                new String[]{
                        ValueFormatter.format("", via),
                        numCOOCancelar,
                        numCCFCancelar,
                        valorTotalCompra
                }
        );
        StringBuffer response = new StringBuffer();

        String result;
        try {
            // In external mode the formatted message goes through transport.exchange, and its
            // reply is returned as is, without trimming.
            if (transport != null) {
                String msg = messageFormatter.format(Integer.toString(via),
                        "CANCELAMENTO",
                        numCOOCancelar,
                        numCCFCancelar,
                        valorTotalCompra);
                result = transport.exchange(msg);
            } else {
                // The port is opened lazily, on the first local call that finds it unopened.
                if (connection.port == null) {
                    connection.open();
                }

                String comando = commandBuilder.buildCancelLastSale(via,
                        numCOOCancelar, numCCFCancelar, valorTotalCompra);

                // Send and receive are done in this order. The reply wait here is 2000, while the
                // status query waits 3000 and the sale data waits 4000.
                connection.send(comando);

                // Lê resposta
                connection.receive(response, 2000);
                // Dropping the first 3 characters needs a reply of at least 3 characters. A
                // shorter one throws StringIndexOutOfBoundsException, which the catch below
                // handles like any send or receive error.
                String rawResponse = response.toString();
                // Descarta os 3 primeiros caracteres da resposta
                result = rawResponse.substring(3, rawResponse.length());
            }
        } catch (Exception e) {
            // On any error the local connection is closed, the message is logged and the same
            // exception is rethrown. No partial result is returned.
            if (connection != null) {
                connection.close();
            }
            commandLog.logMessage(2, "Erro ao enviar e receber comando: " + e.getMessage());
            throw e;
        }
        // logReturn's value is what the caller receives, so the logged text and the returned text
        // are the same.
        return commandLog.logReturn(1, "CancelarUltimaVenda", result);
    }

    /**
     * Método para enviar comando para consultar status operacional
     *
     * @param via ECF info
     * @param data Data atual
     * @return Resposta do ECF
     */
    public String consultOperationalStatus(int via, String data) {
        commandLog.logCall(
                "ConsultarStatusOperacional",
                1,
                new String[]{
                        ValueFormatter.format("", via),
                        data
                }
        );
        StringBuffer response = new StringBuffer();

        String cleaned;
        try {
            if (transport != null) {
                cleaned = transport.exchange(messageFormatter.format(Integer.toString(via), "STATUS", data, "", ""));
            } else {
            // Verifica se a porta está aberta e se não, abre
            if (connection.port == null) {
                connection.open();
            }

            String comando;
            // Constrói comando
            comando = commandBuilder.buildStatusQuery(via, data);

            // Envia comando
            connection.send(comando);
            // Lê resposta
            connection.receive(response, 3000);

            String rawResponse = response.toString();
            // Descarta os 3 primeiros caracteres da resposta
            cleaned = rawResponse.substring(3, rawResponse.length());
            }
        } catch (Exception e) {
            // The local connection is closed only when it exists, as in the other two methods.
            if (connection != null) {
                connection.close();
            }
            commandLog.logMessage(2, "Erro ao enviar e receber comando: " + e.getMessage());
            throw e;
        }
        return commandLog.logReturn(1, "ConsultarStatusOperacional", cleaned);
    }

    /**
     * Método para enviar dados para venda
     *
     * @param via ECF info
     * @param jsonDados JSON com os dados da venda
     * @return Resposta do ECF
     */
    public String sendSaleData(int via, String jsonDados, String chaveNfce) {
        commandLog.logCall(
                "EnviarDadosVenda",
                1,
                new String[]{
                        ValueFormatter.format("", via),
                        jsonDados,
                        chaveNfce
                }
        );
        StringBuffer response = new StringBuffer();

        String result;
        try {
            if (transport != null) {
                // The sale fills the formatter's fourth slot with an empty string, the slot that
                // carries the CCF number for a cancellation.
                String msg = messageFormatter.format(Integer.toString(via),
                        "VENDA",
                        jsonDados,
                        "",
                        chaveNfce);
                result = transport.exchange(msg);
            } else {
                if (connection.port == null) {
                    connection.open();
                }

                String comando = commandBuilder.buildSaleData(via, jsonDados, chaveNfce);

                connection.send(comando);

                // Lê resposta
                connection.receive(response, 4000);
                String rawResponse = response.toString();
                // Descarta os 3 primeiros caracteres da resposta
                result = rawResponse.substring(3, rawResponse.length());
            }
        } catch (Exception e) {
            if (connection != null) {
                connection.close();
            }
            commandLog.logMessage(2, "Erro ao enviar e receber comando: " + e.getMessage());
            throw e;
        }
        return commandLog.logReturn(1, "EnviarDadosVenda", result);
    }
}

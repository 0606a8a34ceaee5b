/*
 * Writes device calls, plain messages and return values to the framework logger under the tag
 * "FiscalPrinter".
 */
package device;

import br.com.tellevia.framework.mobile.log.TelleviaLogger;

/**
 * Registro das chamadas ao equipamento no log do framework.
 */
public class CommandLog {

    public static final String LOGGER = "FiscalPrinter";

    public void logCall(String funcao, int nivel, String[] parametros) {
        // The call is written as name(p1, p2). For "f" with {"a","b"} it gives "f(a, b)", and an
        // empty array gives "f()".
        StringBuilder sb = new StringBuilder(funcao).append('(');
        for (int i = 0; i < parametros.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(parametros[i]);
        }
        sb.append(')');
        TelleviaLogger.getReference().log(nivel, LOGGER, sb.toString());
    }

    public void logMessage(int nivel, String mensagem) {
        TelleviaLogger.getReference().log(nivel, LOGGER, mensagem);
    }

    /** Registra o retorno da função e o devolve. */
    public String logReturn(int nivel, String funcao, String retorno) {
        // Returns the value it logs, so a call can be wrapped as return logReturn(n, f, call()).
        TelleviaLogger.getReference().log(nivel, LOGGER, funcao + " = [" + retorno + "]");
        return retorno;
    }
}

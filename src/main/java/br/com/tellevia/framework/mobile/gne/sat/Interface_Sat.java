/*
 * Abstract base for the SAT drivers. Subclasses implement the device commands. They inherit a
 * session number generator and two calls to ITServiceWs. Both calls read the emitter's CNPJ, the
 * SAT brand and the printer from the settings through pesquisarValor and act only on a -8 answer.
 * The generator's state is static, so every driver instance in the process shares it.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.security.SecureRandom;

/**
 * Base of the SAT drivers (Dimep, EPSON, SatCr, Tellevia, Urano): the device calls each driver
 * implements, and what they share: the session number, the licence check before a sale or a
 * cancellation, and the report of an issued document to the service.
 */
public abstract class Interface_Sat extends Utils {

    /**
     * Shared by all drivers and used only inside the class lock in numeroSessao.
     */
    private static final SecureRandom gerador = new SecureRandom();
    /**
     * Last number handed out by numeroSessao. It starts at 0, which the six-digit range can never
     * produce, so the first call never has to draw again.
     */
    private static int ultimaSessao = 0;

    public abstract boolean abreComunicacao(Context context);

    public abstract int ConsultarStatusOperacional();

    public abstract String ConsultarStatusOperacionalStr();

    public abstract String cancelaUltimaVenda(String pszXML);

    public abstract String enviaDados(String pszXML, int tipoSaida);

    public abstract String getCodAvisoErro();

    public abstract String getMsgAvisoErro();

    /**
     * A new session number for each SAT command: six digits, from 100000 to 999999, never the
     * same as the one before.
     */
    protected int numeroSessao(Context context) {
        // Locks on the class rather than the instance, because ultimaSessao is static and two
        // drivers must not read and write it at the same time.
        synchronized (Interface_Sat.class) {
            int sessao;
            do {
                // nextInt(900000) yields 0 to 899999, so the sum runs from 100000 to 999999. The
                // loop repeats only when it draws exactly the previous number.
                sessao = 100000 + gerador.nextInt(900000);
            } while (sessao == ultimaSessao);
            ultimaSessao = sessao;
            return sessao;
        }
    }

    /**
     * Licence check with the emitter's CNPJ, the SAT brand and the printer. A blocked licence
     * (-8) stops the operation; any other answer is left to ITServiceWs.
     */
    protected void verificarWs(Context context) {
        String cnpj = pesquisarValor("EMIT\\CNPJ", 2, context);
        String marcaSAT = pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
        String impressora = pesquisarValor("CONFIGURACAO\\Impressora", 2, context);

        // Any result other than -8 is ignored here, so the caller carries on.
        int retorno = ITServiceWs.getInstancia().verificarWs(cnpj, marcaSAT, impressora, context);

        if (retorno == -8) {
            throw new TelleviaException(retorno, "Usu\u00e1rio n\u00e3o Autorizado");
        }
    }

    /**
     * Reports the data sent to the SAT and the document it returned. A blocked licence (-8)
     * stops the operation; any other answer is left to ITServiceWs.
     */
    protected void enviarDadosEmissao(String xmlEnvio, String xmlRetorno, Context context) {
        String cnpj = pesquisarValor("EMIT\\CNPJ", 2, context);
        String marcaSAT = pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
        String impressora = pesquisarValor("CONFIGURACAO\\Impressora", 2, context);

        // The empty strings and the fixed string, which formats to "06.12.04", are passed as they
        // stand. As in verificarWs, only -8 is acted on.
        int retorno = ITServiceWs.getInstancia().enviarDadosEmissao(xmlEnvio, xmlRetorno, cnpj, marcaSAT, impressora, "",
                String.format("%02d.%02d.%02d", 6, 12, 4), "", "", context);

        if (retorno == -8) {
            throw new TelleviaException(retorno, "Usu\u00e1rio n\u00e3o Autorizado");
        }
    }
}

/*
 * Sends a sale over a concentrator channel whose configured port has nothing listening, then
 * checks the failure code in the pipe-separated reply. The address property is global JVM state,
 * so the test saves it first and restores it whatever the outcome.
 */
package sat.canal;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * SatCommandProcessor pelo SatConcentratorChannel sem SAT no endereco de "sat.endereco": a venda
 * volta com o codigo de falha de comunicacao que o proprio processador monta. Venda, cancelamento,
 * status e erros do SAT por este canal estao em TelleviaMobileSatTest (driver URANO).
 */
public class SatCommandProcessorConcentradorTest {

    @Test
    public void semSatRespondeErroDeComunicacao() throws Exception {
        String endereco = System.getProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO);
        int porta;
        // Binding to port 0 lets the system pick a free loopback port, and the try closes the
        // socket right away, so that port is known to be free but has no listener when the sale is
        // sent.
        try (ServerSocket livre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            porta = livre.getLocalPort();
        }
        System.setProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO, String.valueOf(porta));
        try {
            String retorno = new SatCommandProcessor(new SatConcentratorChannel()).formatCommand3(5, "12345678", "<CFe/>");
            // Field 1 of the reply holds the result code.
            assertEquals(6099, Integer.parseInt(retorno.split("\\|")[1]));
        } finally {
            if (endereco == null) {
                System.clearProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO);
            } else {
                System.setProperty(SatConcentratorChannel.PROPRIEDADE_ENDERECO, endereco);
            }
        }
    }
}

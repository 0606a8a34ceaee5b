/*
 * Sends one message per call to the configured address and returns the text of the reply. A
 * missing address is reported as IllegalStateException and I/O errors as UncheckedIOException.
 */
package device;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

import sat.canal.SatConcentratorChannel;

/**
 * Transporte do cliente externo: cada mensagem abre uma conexão TCP com o endereço da propriedade
 * "sat.endereco", vai em UTF-8 seguida do fim de envio, e a resposta (o retorno do SAT) é lida até
 * o fechamento da conexão.
 */
public class RemoteTransport {

    /** Espera máxima pela resposta, em milissegundos. */
    public static final int TIMEOUT = 30000;

    public String exchange(String mensagem) {
        InetSocketAddress endereco = SatConcentratorChannel.enderecoConfigurado();
        if (endereco == null) {
            throw new IllegalStateException("Endereco do cliente externo nao configurado (" + SatConcentratorChannel.PROPRIEDADE_ENDERECO + ")");
        }
        try {
            // The connection gets 5000 ms to open and TIMEOUT (30000 ms) for the reply. The reply
            // string is returned as received.
            return SatConcentratorChannel.trocar(endereco, mensagem, 5000, TIMEOUT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

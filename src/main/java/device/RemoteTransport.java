package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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
        Socket socket = new Socket();
        try {
            socket.connect(endereco, 5000);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(mensagem.getBytes(StandardCharsets.UTF_8));
            out.flush();
            socket.shutdownOutput();

            InputStream in = socket.getInputStream();
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int lidos;
            while ((lidos = in.read(buf)) > 0) {
                resposta.write(buf, 0, lidos);
            }
            return new String(resposta.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Exchanges framed text messages with the equipment over one TCP socket held in port. open() must
 * succeed before send() or receive(), and close() releases the socket. Each message sent is STX,
 * the UTF-8 text and then ETX. receive() collects the bytes between such marks under one overall
 * deadline. All I/O failures come out as UncheckedIOException.
 */
package device;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import sat.canal.SatConcentratorChannel;

/**
 * Conexão local com o equipamento: uma conexão TCP com o endereço da propriedade "sat.endereco"
 * (ver SatConcentratorChannel.enderecoConfigurado). Cada mensagem vai e volta como STX (0x02),
 * texto UTF-8 e ETX (0x03).
 */
public class PortConnection {

    public static final int STX = 0x02;
    public static final int ETX = 0x03;

    /** Conexão aberta; null até open(). */
    public Socket port;

    public PortConnection(Context context) {
    }

    public void open() {
        // A null address means the property is not set. open() then fails before any socket is
        // made.
        InetSocketAddress endereco = SatConcentratorChannel.enderecoConfigurado();
        if (endereco == null) {
            throw new IllegalStateException("Endereco do equipamento nao configurado (" + SatConcentratorChannel.PROPRIEDADE_ENDERECO + ")");
        }
        Socket socket = new Socket();
        try {
            // Connection attempts are limited to 5000 ms. On failure the unconnected socket is
            // closed and the error is rethrown unchecked.
            socket.connect(endereco, 5000);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw new UncheckedIOException(e);
        }
        // port is only set after a successful connect, so a failed open() leaves it as it was.
        port = socket;
    }

    public void send(String comando) {
        try {
            OutputStream out = port.getOutputStream();
            // The frame is the STX byte, the command in UTF-8 and the ETX byte, flushed together.
            out.write(STX);
            out.write(comando.getBytes(StandardCharsets.UTF_8));
            out.write(ETX);
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Lê uma mensagem (de STX a ETX) e acrescenta o texto a resposta. Sem mensagem completa em
     * timeoutMs, nada é acrescentado.
     */
    public void receive(StringBuffer resposta, int timeoutMs) {
        ByteArrayOutputStream texto = new ByteArrayOutputStream();
        // timeoutMs is a limit on the whole message, not on each byte.
        long limite = System.currentTimeMillis() + timeoutMs;
        boolean dentro = false;
        try {
            InputStream in = port.getInputStream();
            while (true) {
                long resta = limite - System.currentTimeMillis();
                if (resta <= 0) {
                    return;
                }
                // Before each byte the remaining time is recomputed and set as the read timeout.
                // With 2000 ms and 1500 already spent, the next read waits at most 500 ms. The
                // cast cannot overflow, because the remaining time never exceeds timeoutMs.
                port.setSoTimeout((int) resta);
                int b;
                try {
                    b = in.read();
                } catch (SocketTimeoutException e) {
                    // A timeout or the end of the stream returns without appending, and any
                    // partial text is discarded.
                    return;
                }
                if (b < 0) {
                    return;
                }
                // Bytes before the first STX are ignored. A later STX starts the text over, and an
                // ETX outside a frame is skipped.
                if (b == STX) {
                    dentro = true;
                    texto.reset();
                } else if (b == ETX && dentro) {
                    // The text is decoded only once it is complete, so multi-byte UTF-8 characters
                    // are never cut in half.
                    resposta.append(new String(texto.toByteArray(), StandardCharsets.UTF_8));
                    return;
                } else if (dentro) {
                    texto.write(b);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        // close() can be called more than once. Errors while closing are ignored, and port returns
        // to null.
        if (port != null) {
            try {
                port.close();
            } catch (IOException ignored) {
            }
            port = null;
        }
    }
}

package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import sat.SatByteChannel;
import sat.canal.SatConcentratorChannel;

/**
 * Canal de bytes do SAT SATCR: a conexão TCP com o SAT cujo endereço vem da propriedade
 * "sat.endereco" (ver SatConcentratorChannel.enderecoConfigurado). O SatTerminal escreve e lê por
 * ela os quadros DRS.
 */
public class SatCrComunicacao implements SatByteChannel, Closeable {

    private final Socket socket;
    private final InputStream entrada;
    private final OutputStream saida;

    /**
     * Abre a conexão com o SAT; sem endereço configurado ou sem resposta da conexão lança
     * TelleviaComunicacaoException.
     */
    public SatCrComunicacao(Context context) {
        InetSocketAddress endereco = SatConcentratorChannel.enderecoConfigurado();
        if (endereco == null) {
            throw new TelleviaComunicacaoException("Endereco do SAT nao configurado (" + SatConcentratorChannel.PROPRIEDADE_ENDERECO + ")");
        }
        socket = new Socket();
        try {
            socket.connect(endereco, 5000);
            entrada = socket.getInputStream();
            saida = socket.getOutputStream();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw new TelleviaComunicacaoException("Nao foi possivel comunicar com o SAT: " + e.getMessage());
        }
    }

    @Override
    public void write(byte[] data) {
        try {
            saida.write(data);
            saida.flush();
        } catch (IOException e) {
            throw new TelleviaComunicacaoException("Erro ao enviar dados ao SAT: " + e.getMessage());
        }
    }

    /**
     * Espera até timeoutMs por dados do SAT. Devolve os bytes recebidos, vetor vazio quando nada
     * chegou no prazo, ou null quando o SAT encerrou a conexão.
     */
    @Override
    public byte[] read(int timeoutMs) {
        byte[] buf = new byte[4096];
        try {
            socket.setSoTimeout(timeoutMs);
            int lidos = entrada.read(buf);
            if (lidos < 0) {
                return null;
            }
            return Arrays.copyOf(buf, lidos);
        } catch (SocketTimeoutException e) {
            return new byte[0];
        } catch (IOException e) {
            throw new TelleviaComunicacaoException("Erro ao receber dados do SAT: " + e.getMessage());
        }
    }

    /** Fecha a conexão com o SAT, e com ela as suas streams. */
    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}

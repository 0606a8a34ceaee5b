package sat;

/**
 * Canal de bytes com o dispositivo SAT usado pelo SatTerminal.
 */
public interface SatByteChannel {

    /** Envia os bytes ao dispositivo. */
    void write(byte[] data);

    /**
     * Aguarda até timeoutMs milissegundos por dados do dispositivo e devolve os bytes recebidos;
     * null ou vetor vazio quando nada chegou.
     */
    byte[] read(int timeoutMs);
}

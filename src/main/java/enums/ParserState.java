/*
 * Maps the numeric state of the USB response protocol to the case number of the step that handles
 * it. Each constant carries the number of its step.
 */
package enums;

/**
 * Etapas da leitura da resposta do SAT pelo canal USB (SatUsbChannel.readSatResponse), cada uma
 * com o número do seu case no switch de SatUsbChannel. ordinal(estado) converte o estado numérico
 * do protocolo na etapa a executar.
 */
public enum ParserState {
    SINCRONIZANDO(0),    // lê o cabeçalho de 5 bytes
    RECEBENDO_DADOS(3),  // blocos de dados
    CONCLUIDO(5);

    private final int etapa;

    ParserState(int etapa) {
        this.etapa = etapa;
    }

    /**
     * Estado do protocolo para a etapa: 1 (início) e 2 (cabeçalho incompleto ou STX inválido)
     * voltam a sincronizar, lendo um novo cabeçalho; 4 (tamanho conhecido) recebe os dados.
     */
    public static int ordinal(int estado) {
        // ordinal(4) gives 3 and ordinal(5) gives 5. Any other number, such as 1 or 2, gives 0,
        // which restarts by reading a new header. This static int method is separate from
        // Enum.ordinal().
        switch (estado) {
            case 4:
                return RECEBENDO_DADOS.etapa;
            case 5:
                return CONCLUIDO.etapa;
            default:
                return SINCRONIZANDO.etapa;
        }
    }
}

package enums;

/**
 * Etapas da leitura da resposta do SAT pelo canal USB (SatUsbChannel.readSatResponse). ordinal(estado)
 * converte o estado numérico do protocolo na etapa a executar.
 */
public enum ParserState {
    SINCRONIZANDO,       // 0: lê o cabeçalho de 5 bytes
    AGUARDANDO_HEADER,   // 1: cabeçalho incompleto
    RECEBENDO_TAMANHO,   // 2: STX e tamanho
    RECEBENDO_DADOS,     // 3: blocos de dados
    FIM_DADOS,           // 4: fim dos dados
    CONCLUIDO;           // 5

    /**
     * Estado do protocolo para a etapa: 1 (início) e 2 (cabeçalho incompleto ou STX inválido)
     * voltam a sincronizar, lendo um novo cabeçalho; 4 (tamanho conhecido) recebe os dados.
     */
    public static int ordinal(int estado) {
        switch (estado) {
            case 4:
                return RECEBENDO_DADOS.ordinal();
            case 5:
                return CONCLUIDO.ordinal();
            default:
                return SINCRONIZANDO.ordinal();
        }
    }
}

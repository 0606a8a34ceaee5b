package sat;

/**
 * Protocolo SAT falado pelo terminal DRS (SatTerminal); o mesmo contrato de SatProtocol.
 */
public interface ArgLogBuilder extends SatProtocol {
}

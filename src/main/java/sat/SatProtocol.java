/*
 * Callers split each reply on '|' and read fields by position; FiscalPrinterSatTest expects
 * session 31 echoed as "000031" in field 0.
 */
package sat;

/**
 * Funções do SAT atendidas por um canal de comunicação. Cada chamada bloqueia até a resposta do
 * SAT e devolve o retorno separado por '|' (sessão, código, ...).
 */
public interface SatProtocol {

    String checkStatus(int sessionId, String activationCode);

    String cancelLastSale(int sessionId, String activationCode, String saleKey, String cancelXml);

    String sendSaleData(int sessionId, String activationCode, String saleXml);
}

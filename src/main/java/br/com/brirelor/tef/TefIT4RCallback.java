/*
 * Lists the events a TEF provider sends the application during a payment. Every method returns
 * void, so the listener only observes and can't steer the operation. All transaction fields, the
 * amount and date included, arrive as Strings that the implementer parses.
 */
package br.com.brirelor.tef;

import java.util.List;

/**
 * Interface de retorno dos procedimentos de TEF. The provider calls it from the SDK events:
 * iniciando when processing begins, the progress messages, the dynamic prompts to answer,
 * antesDeConcluir just before the end, and one final call per operation, either
 * retornarDadosTransacao with the transaction data or retornarFinalizacao with a message.
 */
public interface TefIT4RCallback {

    /**
     * Operação finalizada sem dados de transação (cancelada, não concluída ou sem retorno).
     */
    void retornarFinalizacao(String mensagem);

    /**
     * Evento anterior à conclusão da operação.
     */
    void antesDeConcluir();

    /**
     * Início do processamento.
     */
    void iniciando();

    /**
     * Progress text alone; an implementation may ignore it, as MainActivity's Pagamento does.
     */
    void retornarMensagemProgresso(String mensagem);

    /**
     * Progress text with details; the interface doesn't say which overload a provider uses, so a
     * progress display should implement both.
     */
    void retornarMensagemProgresso(String mensagem, String detalhes);

    /**
     * O SDK solicita um campo dinâmico; a resposta volta por enviarCampoDinamico.
     */
    void retornarSolicitacoesDinamicas(List<String> opcoes);

    /**
     * Dados da transação concluída.
     */
    void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data, String nsu,
                                String nsuRede, String numeroCartao, String rede, String tipoCartao, String valor,
                                String vencimento, String viaCliente, String viaEstabelecimento, String viaSMS);
}

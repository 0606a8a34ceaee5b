/*
 * Bridges an Android app to the Destaxa SDK. The public methods forward payment, cancellation,
 * activation, report and receipt requests to the SDK, and the SDK reports back through the
 * listener methods, which relay events to the TefIT4RCallback. configurar must run before any
 * other SDK-backed call, since it creates destaxaSDK and destaxaSDKDynamicField. Transaction
 * results arrive as a string map in onTransactionDone, are turned into a RetornoTefDestaxa held in
 * dadosTransacao, and are handed to the callback and cleared in onEnd. Most wrappers log and
 * rethrow failures, while dadosTef and versao log and return null.
 */
package br.com.brirelor.tef.providers.destaxa;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.destaxa.destaxasdk.DestaxaSDKDynamicField;
import br.com.destaxa.destaxasdk.DestaxaSDKTransactionListener;
import br.com.brirelor.tef.TefIT4RCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DestaxaProvider implements DestaxaSDKTransactionListener {

    /**
     * Log tag shared by every error this class logs.
     */
    private static final String TAG_LOG = "IT4R-TEF(DESTAXA)";
    private Context ctx;                        //Contexto da aplicação
    /**
     * Null until configurar runs, so every SDK-backed method here needs configurar to have run
     * first.
     */
    private DestaxaSDK destaxaSDK;              //SDK da destaxa
    private TefIT4RCallback callback;           //Interface de retorno de procedimento
    /**
     * Set by onTransactionDone and read then cleared by onEnd; null means no authorized
     * transaction is waiting to be reported.
     */
    private RetornoTefDestaxa dadosTransacao;   //Informação proveniente da destaxa
    /**
     * Created in configurar; it keeps the latest dynamic-field request saved by
     * onRequestDynamicField so that its options can be read back.
     */
    private DestaxaSDKDynamicField destaxaSDKDynamicField;  //Interface de campo dinâmico da destaxa

    /**
     * Construtor
     */
    public DestaxaProvider(Context ctx, TefIT4RCallback callback) {
        // Only assignment happens here; no SDK work is done until configurar, which later casts
        // ctx to Activity.
        try {
            this.ctx = ctx;
            this.callback = callback;
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Efetua o tratamento da informação obtida
     */
    private RetornoTefDestaxa hashMap2DadosTransacao(HashMap<String, String> dadosRede) {
        // Returns null unless the map has a non-empty "transacao_autorizacao", and a null result
        // makes onEnd report an empty finalization instead of transaction data. Keys absent from
        // the map leave the matching field null, since HashMap.get returns null for them. A null
        // map throws NullPointerException on the first get, and it propagates to the caller of
        // onTransactionDone.
        RetornoTefDestaxa retorno = null;

        try {
            //Se a informação está válida
            if (dadosRede.get("transacao_autorizacao") != null && !dadosRede.get("transacao_autorizacao").equals("")) {
                //Define os dados adquiridos
                retorno = new RetornoTefDestaxa();
                // Each setter copies one SDK value as-is, with no trimming or conversion, so
                // amount, date and instalments stay strings.
                retorno.setAutorizacao(dadosRede.get("transacao_autorizacao"));
                retorno.setNumeroCartao(dadosRede.get("transacao_cartao_numero"));
                retorno.setMensagem(dadosRede.get("mensagem"));
                retorno.setParcelas(dadosRede.get("transacao_parcela"));
                retorno.setNsu(dadosRede.get("transacao_nsu"));
                retorno.setNsuRede(dadosRede.get("transacao_nsu_rede"));
                retorno.setRede(dadosRede.get("transacao_rede"));
                retorno.setCnpjRede(dadosRede.get("transacao_rede_cnpj"));
                retorno.setViaCliente(dadosRede.get("via_cliente"));
                retorno.setViaEstabelecimento(dadosRede.get("via_estabelecimento"));
                retorno.setViaSMS(dadosRede.get("via_cliente_sms"));
                retorno.setData(dadosRede.get("transacao_data"));
                retorno.setPagamento(dadosRede.get("transacao_pagamento"));
                retorno.setAdministradora(dadosRede.get("transacao_administradora"));
                retorno.setTipoCartao(dadosRede.get("transacao_tipo_cartao"));
                retorno.setVencimento(dadosRede.get("transacao_vencimento"));
                retorno.setValor(dadosRede.get("transacao_valor"));
                retorno.setRelatorioTransacoes(dadosRede.get("relatorio_transacoes"));
                retorno.setMarcara(dadosRede.get("automacao_coleta_mascara"));
                retorno.setMensagemResultado(dadosRede.get("automacao_coleta_mensagem"));
                retorno.setTipoColeta(dadosRede.get("automacao_coleta_tipo"));
            }

            return retorno;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Ativa o terminal
     */
    public void ativar(String chave) {
        // Logs and then rethrows so the caller still sees the SDK failure; cancelarOperacao,
        // cancelarTransacao, configurar, imprimirRelatorio, realizarTransacao and
        // reimprimirComprovante follow the same pattern.
        try {
            destaxaSDK.activateTerminal(chave);
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Cancela a operação em execução
     */
    public void cancelarOperacao() {
        try {
            destaxaSDK.cancelProcessing();
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Cancela uma transação
     */
    public void cancelarTransacao(double valor, String autorizacao, String nsu) {
        try {
            // The transaction to undo is identified by amount, authorization code and NSU;
            // authorization code and NSU are among the values onEnd passes to
            // retornarDadosTransacao.
            destaxaSDK.cancelarTransacao(valor, autorizacao, nsu);
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Carrega e configura o SDK da destaxa
     */
    public void configurar(String token, int tipoTerminal, String usuario, String senha, String loja, String terminal) {
        try {
            // The SDK is loaded with the context before the instance is built. The cast on the
            // next line needs ctx to be an Activity, otherwise it throws ClassCastException.
            DestaxaSDK.loadSDK(ctx);
            // Registers this object as the listener, so SDK events arrive at the on* methods of
            // this class.
            destaxaSDK = new DestaxaSDK(this, (Activity) ctx);
            destaxaSDK.configure(token, tipoTerminal, usuario, senha, loja, terminal);
            // Created only after configure returns, so a failing configure leaves this field null
            // as well.
            destaxaSDKDynamicField = new DestaxaSDKDynamicField();
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Retorna dados do tef
     */
    public String dadosTef() {
        StringBuilder result = null;

        try {
            // Builds one record of 15 terminal and merchant values, each followed by "|", so the
            // text ends with a trailing "|". A null value shows up as the text "null" through
            // string concatenation.
            result = new StringBuilder();
            result.append(destaxaSDK.obterInformacao("estabelecimento") + "|");
            result.append(destaxaSDK.obterInformacao("loja") + "|");
            result.append(destaxaSDK.obterInformacao("terminal") + "|");
            result.append(destaxaSDK.obterInformacao("razaosocial") + "|");
            result.append(destaxaSDK.obterInformacao("logradouro") + "|");
            result.append(destaxaSDK.obterInformacao("número") + "|");
            result.append(destaxaSDK.obterInformacao("complemento") + "|");
            result.append(destaxaSDK.obterInformacao("cep") + "|");
            result.append(destaxaSDK.obterInformacao("bairro") + "|");
            result.append(destaxaSDK.obterInformacao("cidade") + "|");
            result.append(destaxaSDK.obterInformacao("uf") + "|");
            result.append(destaxaSDK.obterInformacao("pais") + "|");
            result.append(destaxaSDK.obterInformacao("fone") + "|");
            result.append(destaxaSDK.obterInformacao("e-mail\n") + "|");
            result.append(destaxaSDK.obterInformacao("site") + "|");

            return result.toString();
        } catch (Exception ex) {
            // Unlike most wrappers this one swallows the failure, so callers must handle a null
            // result.
            Log.e(TAG_LOG, ex.getMessage());
        }

        return null;
    }

    /**
     * Envio do campo dinamico
     */
    public void enviarCampoDinamico(String resposta) {
        // Hands the reply string to the SDK with no logging or wrapping. It pairs with the options
        // sent out through retornarSolicitacoesDinamicas.
        destaxaSDK.enviarCampoDinamico(resposta);
    }

    /**
     * Imprime o relatório do dia
     */
    public void imprimirRelatorio() {
        try {
            // The report is asked for the device's current day, written as two-digit day, month
            // and year separated by slashes.
            DateFormat df = new SimpleDateFormat("dd/MM/yy");
            destaxaSDK.obterRelatorio(df.format(new Date()));
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Transação abortada
     */
    @Override
    public void onAbort(int erro) {
        // Locale.ROOT keeps the code in plain digits, so erro 5 gives a message ending in "- [5]".
        // It goes through the same retornarFinalizacao that onEnd uses for an empty finalization.
        String mensagem = String.format(Locale.ROOT, "TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [%d]", erro);
        callback.retornarFinalizacao(mensagem);
    }

    /**
     * Evento disparado antes de concluir
     */
    @Override
    public void onBeforeDone() {
        callback.antesDeConcluir();
    }

    /**
     * Evento disparado ao iniciar o processamento
     */
    @Override
    public void onBegin() {
        callback.iniciando();
    }

    /**
     * Evento disparado ao configurar
     */
    @Override
    public void onConfig() {
    }

    /**
     * Evento disparado ao exibir mensagens no pinpad
     */
    @Override
    public void onDisplayPinpadMessage(List<String> list) {
    }

    /**
     * Evento disparado ao existir um erro com o campo dinamico
     */
    @Override
    public void onDynamicFieldError(String s) {
    }

    /**
     * Evento disparado ao finalizar o processamento
     */
    @Override
    public void onEnd() {
        // dadosTransacao is only set by onTransactionDone and is cleared once reported here, so a
        // later operation that ends without a new onTransactionDone reports an empty
        // finalization.
        if (dadosTransacao == null)
            callback.retornarFinalizacao("");
        else
            callback.retornarDadosTransacao(dadosTransacao.getAdministradora(), dadosTransacao.getAutorizacao(), dadosTransacao.getCnpjRede(), dadosTransacao.getData(), dadosTransacao.getNsu(), dadosTransacao.getNsuRede(), dadosTransacao.getNumeroCartao(), dadosTransacao.getRede(), dadosTransacao.getTipoCartao(), dadosTransacao.getValor(), dadosTransacao.getVencimento(), dadosTransacao.getViaCliente(), dadosTransacao.getViaEstabelecimento(), dadosTransacao.getViaSMS());
        dadosTransacao = null;
    }

    /**
     * Evento disparado a cada mensagem de progresso
     */
    @Override
    public void onProgress(String msg) {
        callback.retornarMensagemProgresso(msg);
    }

    /**
     * Evento disparado a cada mensagem de progresso
     */
    @Override
    public void onProgress(String msg, String detalhes) {
        callback.retornarMensagemProgresso(msg, detalhes);
    }

    /**
     * Evento disparado ao ser requisitado um campo dinamico
     */
    @Override
    public boolean onRequestDynamicField(HashMap<String, String> hashMap) {
        // Saves the request first so that getOptions can expose its choices to the callback; this
        // method always returns true.
        destaxaSDKDynamicField.saveRequest(hashMap);
        callback.retornarSolicitacoesDinamicas(destaxaSDKDynamicField.getOptions());
        return true;
    }

    /**
     * Evento de definição do teclado
     */
    @Override
    public void onSetKeyboard() {
    }

    /**
     * Evento de exibição do pinpad
     */
    @Override
    public void onShowPinpad(boolean b) {
    }

    /**
     * Evento disparado ao finalizar uma transação
     */
    @Override
    public void onTransactionDone(HashMap<String, String> hashMap) {
        // Replaces any earlier value, and stores null when the result has no authorization, so
        // onEnd only ever reports the latest transaction.
        dadosTransacao = hashMap2DadosTransacao(hashMap);
    }

    /**
     * Efetua transação
     */
    public void realizarTransacao(double valor, String administradora, int quantidadeParcelas, boolean isParceladoLoja) {
        try {
            // Amount, administradora, instalment count and store-instalment flag are passed to pay
            // unchanged, with no checks here.
            destaxaSDK.pay(valor, administradora, quantidadeParcelas, isParceladoLoja);
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Imprime novamente o comprovante
     */
    public void reimprimirComprovante() {
        try {
            destaxaSDK.obterComprovante();
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
            throw ex;
        }
    }

    /**
     * Retorna a versão do tef
     */
    public String versao() {
        try {
            // Like dadosTef, this returns null instead of throwing when getVersion fails.
            return destaxaSDK.getVersion();
        } catch (Exception ex) {
            Log.e(TAG_LOG, ex.getMessage());
        }

        return null;
    }
}

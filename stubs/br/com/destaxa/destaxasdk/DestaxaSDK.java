// Stand-in for the Destaxa TEF SDK (vendor payment-terminal code on no public registry). It plays the
// terminal and its host for DestaxaProvider: every call answers on the caller's thread through the
// DestaxaSDKTransactionListener, from the input it gets. Nothing passes by default:
// - loadSDK must run before the constructor; configure needs token, usuario, senha, loja and terminal
//   (not empty), else onAbort(3). activateTerminal needs a configured terminal (else onAbort(3)) and a
//   key that is not blank (else onAbort(5)). pay, cancelarTransacao, obterRelatorio and
//   obterComprovante abort with 3 on an unconfigured terminal and 4 on one not activated.
// - pay: the amount must be above zero and parcelas at least 1 (else onAbort(7)). A card on the reader
//   (cartaoNoLeitor, set by whoever plays the customer) is read at once; with none, the terminal asks
//   for the card number as a dynamic field (onRequestDynamicField; a false answer aborts with 1) and the
//   number comes through enviarCampoDinamico. The number must be 13 to 19 digits passing the Luhn
//   check, else onDynamicFieldError and the request for the number. The sale is declined
//   (onAbort(2)) when the amount is above 5000.00 or its cents are 51; otherwise it is approved:
//   onBeforeDone, onTransactionDone with the transaction map, onEnd. The card type in that map follows
//   the sale asked for: DEBITO for administradora DEBITO, CREDITO otherwise.
// - cancelProcessing aborts (1) an operation waiting for a dynamic field. cancelarTransacao reverses an
//   approved sale of this session with the same amount, authorization and NSU, once (else onAbort(6)).
// - obterRelatorio reports the session's operations of a "dd/MM/yy" day (onProgress(title, lines) and
//   "relatorio_transacoes"); obterComprovante sends the last completed operation's data again (none:
//   onAbort(8)). obterInformacao gives loja and terminal from configure, "" for data it does not hold.
// NSUs count from 1 per instance; the authorization code is derived from NSU, amount and card.
package br.com.destaxa.destaxasdk;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DestaxaSDK {

    private static final int CANCELADA = 1;
    private static final int NEGADA = 2;
    private static final int NAO_CONFIGURADO = 3;
    private static final int NAO_ATIVADO = 4;
    private static final int CHAVE_INVALIDA = 5;
    private static final int ORIGINAL_NAO_ENCONTRADA = 6;
    private static final int DADOS_INVALIDOS = 7;
    private static final int SEM_COMPROVANTE = 8;

    private static final long LIMITE_CENTAVOS = 500000L;
    private static final String VERSAO = "stand-in 1.0";

    private static boolean carregado;

    /** The card number the terminal's reader holds; null when no card is on it. */
    public static String cartaoNoLeitor;

    private final DestaxaSDKTransactionListener listener;
    private boolean configurado;
    private boolean ativado;
    private String loja;
    private String terminal;
    private int ultimoNsu;
    private PagamentoPendente pendente;
    private final List<HashMap<String, String>> operacoes = new ArrayList<HashMap<String, String>>();
    private final Set<String> nsusCancelados = new HashSet<String>();
    private HashMap<String, String> ultimaOperacao;

    public static void loadSDK(Context context) {
        carregado = true;
    }

    public DestaxaSDK(DestaxaSDKTransactionListener listener, Activity activity) {
        if (!carregado) {
            throw new IllegalStateException("SDK nao carregado: chame loadSDK antes");
        }
        this.listener = listener;
    }

    public void configure(String token, int tipoTerminal, String usuario, String senha, String loja, String terminal) {
        if (vazio(token) || vazio(usuario) || vazio(senha) || vazio(loja) || vazio(terminal)) {
            configurado = false;
            listener.onAbort(NAO_CONFIGURADO);
            return;
        }
        this.loja = loja;
        this.terminal = terminal;
        configurado = true;
        ativado = false;
        listener.onConfig();
    }

    public void activateTerminal(String chave) {
        if (!configurado) {
            listener.onAbort(NAO_CONFIGURADO);
        } else if (chave == null || chave.trim().isEmpty()) {
            listener.onAbort(CHAVE_INVALIDA);
        } else {
            ativado = true;
            listener.onProgress("TERMINAL ATIVADO");
        }
    }

    public void pay(double valor, String administradora, int parcelas, boolean parceladoLoja) {
        if (!pronto()) {
            return;
        }
        long centavos = Math.round(valor * 100);
        if (centavos <= 0 || parcelas < 1) {
            listener.onAbort(DADOS_INVALIDOS);
            return;
        }
        listener.onBegin();
        pendente = new PagamentoPendente(centavos, administradora, parcelas, parceladoLoja);
        if (cartaoNoLeitor != null) {
            enviarCampoDinamico(cartaoNoLeitor);
        } else {
            solicitarCartao();
        }
    }

    public void enviarCampoDinamico(String resposta) {
        PagamentoPendente pagamento = pendente;
        if (pagamento == null) {
            listener.onDynamicFieldError("NENHUM CAMPO SOLICITADO");
            return;
        }
        if (!cartaoValido(resposta)) {
            listener.onDynamicFieldError("NUMERO DE CARTAO INVALIDO");
            solicitarCartao();
            return;
        }
        pendente = null;
        listener.onProgress("PROCESSANDO TRANSACAO");
        if (pagamento.centavos > LIMITE_CENTAVOS || pagamento.centavos % 100 == 51) {
            listener.onProgress("TRANSACAO NEGADA");
            listener.onAbort(NEGADA);
            return;
        }
        HashMap<String, String> venda = new HashMap<String, String>();
        venda.put("transacao_cartao_numero", mascarar(resposta));
        venda.put("transacao_valor", valor(pagamento.centavos));
        venda.put("transacao_administradora", pagamento.administradora);
        venda.put("transacao_tipo_cartao", "DEBITO".equals(pagamento.administradora) ? "DEBITO" : "CREDITO");
        venda.put("transacao_parcela", String.valueOf(pagamento.parcelas));
        venda.put("transacao_pagamento", pagamento.parcelas == 1 ? "A VISTA"
                : pagamento.parceladoLoja ? "PARCELADO LOJA" : "PARCELADO ADMINISTRADORA");
        concluir(venda, "VENDA", "TRANSACAO APROVADA", resposta);
    }

    public void cancelProcessing() {
        if (pendente != null) {
            pendente = null;
            listener.onAbort(CANCELADA);
        }
    }

    public void cancelarTransacao(double valor, String autorizacao, String nsu) {
        if (!pronto()) {
            return;
        }
        String valorTexto = valor(Math.round(valor * 100));
        HashMap<String, String> original = null;
        for (HashMap<String, String> operacao : operacoes) {
            if ("VENDA".equals(operacao.get("operacao")) && operacao.get("transacao_nsu").equals(nsu)
                    && operacao.get("transacao_autorizacao").equals(autorizacao)
                    && operacao.get("transacao_valor").equals(valorTexto)) {
                original = operacao;
            }
        }
        if (original == null || nsusCancelados.contains(nsu)) {
            listener.onAbort(ORIGINAL_NAO_ENCONTRADA);
            return;
        }
        listener.onBegin();
        listener.onProgress("PROCESSANDO CANCELAMENTO");
        nsusCancelados.add(nsu);
        HashMap<String, String> cancelamento = new HashMap<String, String>(original);
        cancelamento.put("transacao_pagamento", "CANCELAMENTO NSU " + nsu);
        concluir(cancelamento, "CANCELAMENTO", "CANCELAMENTO APROVADO", original.get("transacao_cartao_numero"));
    }

    public void obterRelatorio(String data) {
        if (!pronto()) {
            return;
        }
        listener.onBegin();
        StringBuilder relatorio = new StringBuilder();
        int quantidade = 0;
        for (HashMap<String, String> operacao : operacoes) {
            if (operacao.get("transacao_data").startsWith(data)) {
                quantidade++;
                relatorio.append(operacao.get("operacao")).append(" NSU ").append(operacao.get("transacao_nsu"))
                        .append(" AUT ").append(operacao.get("transacao_autorizacao"))
                        .append(" R$ ").append(operacao.get("transacao_valor"))
                        .append(nsusCancelados.contains(operacao.get("transacao_nsu")) ? " CANCELADA" : "")
                        .append("\n");
            }
        }
        relatorio.append("OPERACOES: ").append(quantidade);
        listener.onProgress("RELATORIO " + data, relatorio.toString());
        HashMap<String, String> dados = new HashMap<String, String>();
        dados.put("relatorio_transacoes", relatorio.toString());
        dados.put("mensagem", "RELATORIO EMITIDO");
        listener.onTransactionDone(dados);
        listener.onEnd();
    }

    public void obterComprovante() {
        if (!pronto()) {
            return;
        }
        if (ultimaOperacao == null) {
            listener.onAbort(SEM_COMPROVANTE);
            return;
        }
        listener.onBegin();
        listener.onProgress("REIMPRESSAO DO COMPROVANTE");
        listener.onTransactionDone(new HashMap<String, String>(ultimaOperacao));
        listener.onEnd();
    }

    /** Data this terminal holds: loja and terminal from configure; "" for any other field. */
    public String obterInformacao(String campo) {
        if (!configurado) {
            throw new IllegalStateException("Terminal nao configurado");
        }
        if ("loja".equals(campo)) {
            return loja;
        }
        if ("terminal".equals(campo)) {
            return terminal;
        }
        return "";
    }

    public String getVersion() {
        return VERSAO;
    }

    private boolean pronto() {
        if (!configurado) {
            listener.onAbort(NAO_CONFIGURADO);
            return false;
        }
        if (!ativado) {
            listener.onAbort(NAO_ATIVADO);
            return false;
        }
        return true;
    }

    private void solicitarCartao() {
        PagamentoPendente pagamento = pendente;
        HashMap<String, String> campo = new HashMap<String, String>();
        campo.put("automacao_coleta_mensagem", "DIGITE O NUMERO DO CARTAO");
        campo.put("automacao_coleta_tipo", "N");
        campo.put("automacao_coleta_mascara", "###################");
        if (!listener.onRequestDynamicField(campo) && pendente == pagamento) {
            pendente = null;
            listener.onAbort(CANCELADA);
        }
    }

    /** Numbers the operation, writes its receipts, keeps it for cancel, report and reprint, and ends it. */
    private void concluir(HashMap<String, String> dados, String operacao, String mensagem, String cartao) {
        String nsu = String.format(Locale.ROOT, "%06d", ++ultimoNsu);
        String autorizacao = String.format(Locale.ROOT, "%06d",
                Math.floorMod((nsu + ":" + dados.get("transacao_valor") + ":" + cartao).hashCode(), 1000000));
        dados.put("operacao", operacao);
        dados.put("mensagem", mensagem);
        dados.put("transacao_nsu", nsu);
        dados.put("transacao_nsu_rede", terminal + nsu);
        dados.put("transacao_autorizacao", autorizacao);
        dados.put("transacao_rede", "SIMULADA");
        dados.put("transacao_data", new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ROOT).format(new Date()));
        dados.put("via_cliente", via(dados, "VIA CLIENTE"));
        dados.put("via_estabelecimento", via(dados, "VIA ESTABELECIMENTO"));
        dados.put("via_cliente_sms", operacao + " " + mensagem + " R$ " + dados.get("transacao_valor")
                + " CARTAO " + dados.get("transacao_cartao_numero") + " AUT " + autorizacao);
        operacoes.add(dados);
        ultimaOperacao = dados;
        listener.onProgress(mensagem);
        listener.onBeforeDone();
        listener.onTransactionDone(new HashMap<String, String>(dados));
        listener.onEnd();
    }

    private String via(HashMap<String, String> dados, String titulo) {
        return "LOJA " + loja + " TERMINAL " + terminal + "\n"
                + dados.get("operacao") + " - " + titulo + "\n"
                + dados.get("transacao_administradora") + " " + dados.get("transacao_cartao_numero") + "\n"
                + dados.get("transacao_pagamento") + " " + dados.get("transacao_parcela") + "x\n"
                + "VALOR R$ " + dados.get("transacao_valor") + "\n"
                + "NSU " + dados.get("transacao_nsu") + " AUT " + dados.get("transacao_autorizacao") + "\n"
                + dados.get("transacao_data") + "\n"
                + dados.get("mensagem");
    }

    private static String valor(long centavos) {
        return String.format(Locale.ROOT, "%d.%02d", centavos / 100, centavos % 100);
    }

    private static String mascarar(String cartao) {
        StringBuilder mascarado = new StringBuilder(cartao.substring(0, 6));
        for (int i = 6; i < cartao.length() - 4; i++) {
            mascarado.append('*');
        }
        return mascarado.append(cartao.substring(cartao.length() - 4)).toString();
    }

    private static boolean cartaoValido(String cartao) {
        if (cartao == null || !cartao.matches("[0-9]{13,19}")) {
            return false;
        }
        int soma = 0;
        boolean dobrar = false;
        for (int i = cartao.length() - 1; i >= 0; i--) {
            int digito = cartao.charAt(i) - '0';
            if (dobrar) {
                digito *= 2;
                if (digito > 9) {
                    digito -= 9;
                }
            }
            soma += digito;
            dobrar = !dobrar;
        }
        return soma % 10 == 0;
    }

    private static boolean vazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    private static final class PagamentoPendente {
        final long centavos;
        final String administradora;
        final int parcelas;
        final boolean parceladoLoja;

        PagamentoPendente(long centavos, String administradora, int parcelas, boolean parceladoLoja) {
            this.centavos = centavos;
            this.administradora = administradora;
            this.parcelas = parcelas;
            this.parceladoLoja = parceladoLoja;
        }
    }
}

/*
 * Drives DestaxaProvider from an Activity built by Robolectric. Registro records every
 * TefIT4RCallback event in order, so each test compares the exact sequence of strings. Sales need
 * configurar followed by ativar, which prontoParaVender performs; vender adds a credit sale,
 * completed by sending the card number, and returns its 14 transaction values. Failures arrive as
 * one finalizacao event made of NAO_CONCLUIDA plus a bracketed number that differs by case.
 */
package br.com.brirelor.tef.providers.destaxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.brirelor.tef.TefIT4RCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * DestaxaProvider against the SDK stand-in: each job, and what reaches the TefIT4RCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class DestaxaProviderTest {

    private static final String CARTAO = "4111111111111111";
    /**
     * The tests expect 3 for an empty configurar field, 5 for a blank key, 6 for mismatched cancel
     * data, 1 for a cancelled operation and 8 for nothing to reprint, each followed by ']'.
     */
    private static final String NAO_CONCLUIDA = "TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [";

    private Activity activity;
    private Registro callback;
    private DestaxaProvider provider;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        callback = new Registro();
        provider = new DestaxaProvider(activity, callback);
    }

    @Test
    public void configureNeedsEveryFieldAndActivationNeedsAKey() {
        // One empty argument, the fifth, is enough to reject the whole configuration.
        provider.configurar("token", 1, "usuario", "senha", "", "T001");
        assertEquals(List.of("finalizacao:" + NAO_CONCLUIDA + "3]"), callback.eventos);

        callback.eventos.clear();
        provider.configurar("token", 1, "usuario", "senha", "LOJA01", "T001");
        // A complete configuration reports no events at all.
        assertTrue(callback.eventos.isEmpty());

        // A key made of a single space is rejected with 5.
        provider.ativar(" ");
        assertEquals(List.of("finalizacao:" + NAO_CONCLUIDA + "5]"), callback.eventos);

        callback.eventos.clear();
        provider.ativar("CHAVE-ATIVACAO");
        assertEquals(List.of("progresso:TERMINAL ATIVADO"), callback.eventos);
    }

    @Test
    public void approvedPaymentAsksForTheCardAndDeliversTheTransactionData() {
        prontoParaVender();

        provider.realizarTransacao(25.90, "CREDITO", 3, true);
        // The payment stops after asking for the card number; nothing more happens until
        // enviarCampoDinamico.
        assertEquals(List.of("iniciando", "solicitacao:[DIGITE O NUMERO DO CARTAO]"), callback.eventos);

        callback.eventos.clear();
        provider.enviarCampoDinamico(CARTAO);
        // The order is fixed: processing, approval, antesDeConcluir, and the data last.
        assertEquals(List.of("progresso:PROCESSANDO TRANSACAO", "progresso:TRANSACAO APROVADA", "antesDeConcluir",
                "dados"), callback.eventos);
        String[] dados = callback.dados;
        assertEquals("CREDITO", dados[0]);
        // The authorization in field 1 is six digits long and reappears in the SMS text in field
        // 13.
        assertTrue(dados[1].matches("[0-9]{6}"));
        // NSU 000001 belongs to the first sale of a fresh provider; the cancellation test later
        // gets 000002 for the reversal.
        assertEquals("000001", dados[4]);
        // The card number is masked, keeping six leading and four trailing digits.
        assertEquals("411111******1111", dados[6]);
        assertEquals("CREDITO", dados[8]);
        assertEquals("25.90", dados[9]);
        assertTrue(dados[11].contains("VALOR R$ 25.90"));
        assertTrue(dados[11].contains("PARCELADO LOJA 3x"));
        assertTrue(dados[12].contains("VIA ESTABELECIMENTO"));
        assertTrue(dados[13].contains(dados[1]));
    }

    @Test
    public void cancelReversesAnApprovedSaleOnlyWithItsData() {
        String[] venda = vender(42.00);

        callback.reset();
        // An NSU that does not match the sale makes the cancel fail with 6, and no data arrives.
        provider.cancelarTransacao(42.00, venda[1], "999999");
        assertEquals(List.of("finalizacao:" + NAO_CONCLUIDA + "6]"), callback.eventos);

        callback.reset();
        // With the sale's own authorization and NSU the cancel succeeds, and the reversal takes
        // the next NSU, 000002, after the sale's 000001.
        provider.cancelarTransacao(42.00, venda[1], venda[4]);
        assertEquals("dados", callback.eventos.get(callback.eventos.size() - 1));
        assertEquals("000002", callback.dados[4]);
        assertEquals("42.00", callback.dados[9]);
        assertTrue(callback.dados[11].contains("CANCELAMENTO"));
    }

    @Test
    public void cancellingTheOperationAbortsAPaymentWaitingForTheCard() {
        prontoParaVender();
        provider.realizarTransacao(15.00, "DEBITO", 1, false);

        callback.eventos.clear();
        // Cancelling while the card is still awaited ends the payment with 1.
        provider.cancelarOperacao();
        assertEquals(List.of("finalizacao:" + NAO_CONCLUIDA + "1]"), callback.eventos);

        callback.eventos.clear();
        // A card sent afterwards is ignored, with no events and no data, so the pending payment
        // was discarded.
        provider.enviarCampoDinamico(CARTAO);
        assertTrue(callback.eventos.isEmpty());
        assertNull(callback.dados);

        // The debit sale asked for again comes back with a debit card
        provider.realizarTransacao(15.00, "DEBITO", 1, false);
        provider.enviarCampoDinamico(CARTAO);
        // dados[8] is tipoCartao in Registro's parameter order.
        assertEquals("DEBITO", callback.dados[8]);
    }

    @Test
    public void reportAndReprintCoverTheSessionSales() {
        prontoParaVender();
        // With no sale yet, there is nothing to reprint, and the result is 8.
        provider.reimprimirComprovante();
        assertEquals(List.of("finalizacao:" + NAO_CONCLUIDA + "8]"), callback.eventos);

        String[] venda = vender(12.34);

        callback.reset();
        provider.reimprimirComprovante();
        assertEquals("dados", callback.eventos.get(callback.eventos.size() - 1));
        // The reprint returns the same authorization, NSU and customer receipt as the sale.
        assertEquals(venda[1], callback.dados[1]);
        assertEquals(venda[4], callback.dados[4]);
        assertEquals(venda[11], callback.dados[11]);

        callback.reset();
        provider.imprimirRelatorio();
        assertEquals("iniciando", callback.eventos.get(0));
        // The report is a single progress event that lists each sale as "VENDA NSU n AUT a R$ v"
        // and ends with the operation count, followed by an empty finalizacao and no transaction
        // data.
        String relatorio = callback.eventos.get(1);
        assertTrue(relatorio.startsWith("progresso:RELATORIO "));
        assertTrue(relatorio.contains("VENDA NSU " + venda[4] + " AUT " + venda[1] + " R$ 12.34"));
        assertTrue(relatorio.endsWith("OPERACOES: 1"));
        assertEquals("finalizacao:", callback.eventos.get(2));
        assertNull(callback.dados);
    }

    @Test
    public void merchantDataAndVersionNeedAConfiguredTerminal() {
        // Before configurar, both queries return null.
        assertNull(provider.dadosTef());
        assertNull(provider.versao());

        provider.configurar("token", 1, "usuario", "senha", "LOJA01", "T001");
        String dadosTef = provider.dadosTef();
        assertNotNull(dadosTef);
        // A limit of -1 keeps trailing empty fields, so all 16 are counted even though the last is
        // empty.
        String[] campos = dadosTef.split("\\|", -1);
        assertEquals(16, campos.length);
        // The store and terminal passed to configurar come back in fields 1 and 2.
        assertEquals("LOJA01", campos[1]);
        assertEquals("T001", campos[2]);
        assertEquals("", campos[15]);
        assertNotNull(provider.versao());
    }

    private void prontoParaVender() {
        provider.configurar("token", 1, "usuario", "senha", "LOJA01", "T001");
        provider.ativar("CHAVE-ATIVACAO");
        // reset discards the events from configuration and activation, so tests see only what
        // follows.
        callback.reset();
    }

    private String[] vender(double valor) {
        prontoParaVender();
        provider.realizarTransacao(valor, "CREDITO", 1, false);
        provider.enviarCampoDinamico(CARTAO);
        // vender fails at once if the sale produced no data.
        assertNotNull(callback.dados);
        return callback.dados;
    }

    /**
     * Records every callback in order; retornarDadosTransacao keeps its 14 values in dados.
     */
    private static final class Registro implements TefIT4RCallback {

        /**
         * Each callback appends one tagged string; the two-argument progress message adds its
         * details after a newline.
         */
        final List<String> eventos = new ArrayList<String>();
        /**
         * Stays null until retornarDadosTransacao runs, which lets tests show that no data
         * arrived.
         */
        String[] dados;

        void reset() {
            eventos.clear();
            dados = null;
        }

        @Override
        public void retornarFinalizacao(String mensagem) {
            eventos.add("finalizacao:" + mensagem);
        }

        @Override
        public void antesDeConcluir() {
            eventos.add("antesDeConcluir");
        }

        @Override
        public void iniciando() {
            eventos.add("iniciando");
        }

        @Override
        public void retornarMensagemProgresso(String mensagem) {
            eventos.add("progresso:" + mensagem);
        }

        @Override
        public void retornarMensagemProgresso(String mensagem, String detalhes) {
            eventos.add("progresso:" + mensagem + "\n" + detalhes);
        }

        @Override
        public void retornarSolicitacoesDinamicas(List<String> opcoes) {
            eventos.add("solicitacao:" + opcoes);
        }

        @Override
        public void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data,
                                           String nsu, String nsuRede, String numeroCartao, String rede,
                                           String tipoCartao, String valor, String vencimento, String viaCliente,
                                           String viaEstabelecimento, String viaSMS) {
            eventos.add("dados");
            // Values are kept in parameter order, so dados[1] is autorizacao, dados[4] nsu,
            // dados[6] numeroCartao, dados[9] valor and dados[11] to dados[13] the three receipts.
            dados = new String[]{administradora, autorizacao, cnpjRede, data, nsu, nsuRede, numeroCartao, rede,
                    tipoCartao, valor, vencimento, viaCliente, viaEstabelecimento, viaSMS};
        }
    }
}

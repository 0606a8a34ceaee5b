/*
 * Keeps the live cart in quantidades and redraws it through mostrar after every change. onCreate
 * wires the buttons, stores the NFC-e settings, then builds the fiscal facade and the payment
 * provider with the Pagamento listener. encerrar copies the cart into pedido and starts a credit
 * payment for valorTotal. Pagamento then calls emitir with the terminal's data, clears the cart
 * and writes the outcome to txtMensagem.
 */
package br.com.pelveno.d2m_lanchnt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import br.com.brirelor.tef.TefIT4RCallback;
import br.com.brirelor.tef.providers.destaxa.DestaxaProvider;
import br.com.pelveno.d2m_lanchnt.databinding.ActivityMainBinding;
import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * The kiosk's order screen: each product has an add and a remove button and shows its count.
 * btnEncerra takes the card payment for the order on the payment terminal; once it is approved,
 * the order is emitted as an NFC-e (the framework prints its DANFE) and cleared. txtMensagem says
 * how the close ended.
 */
public class MainActivity extends Activity {
    /** Products in screen order, with their unit prices (R$). */
    static final String[] PRODUTOS = {"Batata", "Lanche", "Nuggets", "Refri", "Sorvete", "Suco", "Torta"};
    /**
     * Parallel to PRODUTOS by index: index 1 is Lanche at 18.00. Both arrays, the count views and
     * both button arrays must keep the same order and length.
     */
    static final double[] PRECOS = {9.00, 18.00, 14.00, 6.00, 8.00, 7.50, 10.00};

    /**
     * The live cart, one count per product; alterar keeps every count at 0 or above.
     */
    private final int[] quantidades = new int[PRODUTOS.length];
    /** The quantities sent to the payment terminal, which the NFC-e lists. */
    private int[] pedido = new int[PRODUTOS.length];
    private ActivityMainBinding binding;
    private TextView[] txtQuantidades;
    private TextView txtMensagem;
    TelleviaMobile fiscal;
    private DestaxaProvider tef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        txtQuantidades = new TextView[] {binding.txtBatata, binding.txtLanche, binding.txtNug,
                binding.txtRefri, binding.txtSorvete, binding.txtSuco, binding.txtTorta};
        Button[] adicionar = {binding.btnBatata, binding.btnLanche, binding.btnNuggets,
                binding.btnRefri, binding.btnSorvete, binding.btnSuco, binding.btnTorta};
        Button[] remover = {binding.btnBatata2, binding.btnLanche2, binding.btnNuggets2,
                binding.btnRefri2, binding.btnSorvete2, binding.btnSuco2, binding.btnTorta2};
        for (int i = 0; i < PRODUTOS.length; i++) {
            // A copy for each iteration, because a lambda can't capture the changing loop variable
            // i.
            final int produto = i;
            adicionar[i].setOnClickListener(v -> alterar(produto, 1));
            remover[i].setOnClickListener(v -> alterar(produto, -1));
        }
        binding.btnVolta.setOnClickListener(v -> limpar());
        binding.btnEncerra.setOnClickListener(v -> encerrar());
        txtMensagem = findViewById(recurso("txtMensagem", "id"));
        mostrar();

        // The shipped settings (res/values/configuracao.xml) go straight to the NFC-e store: the
        // facade's RegAlterarValor_NFCe first queries the gateway, before its address would be set.
        for (String configuracao : getResources().getStringArray(recurso("configuracao_nfce", "array"))) {
            // Split at the first '=': 'a=b=c' gives key 'a' and value 'b=c'. An entry with no '='
            // makes indexOf return -1, and substring then throws.
            int igual = configuracao.indexOf('=');
            Utils.RegAlterarValor(configuracao.substring(0, igual), configuracao.substring(igual + 1), 1, this);
        }
        fiscal = new TelleviaMobile(this, "FRAMEWORK", getString(recurso("configuracao_fachada", "string")));
        // Needs at least seven entries. Entries 0 to 5 go to configurar, with entry 1 parsed by
        // Integer.parseInt (a non-number throws NumberFormatException), and entry 6 goes to
        // ativar.
        String[] terminal = getResources().getStringArray(recurso("configuracao_tef", "array"));
        tef = new DestaxaProvider(this, new Pagamento());
        tef.configurar(terminal[0], Integer.parseInt(terminal[1]), terminal[2], terminal[3], terminal[4], terminal[5]);
        tef.ativar(terminal[6]);
    }

    /** Resources that R.java does not hold are found by name. */
    private int recurso(String nome, String tipo) {
        return getResources().getIdentifier(nome, tipo, getPackageName());
    }

    private void encerrar() {
        // An empty cart never reaches the terminal; the message asks for a product instead.
        if (totalItens() == 0) {
            txtMensagem.setText("Pedido vazio: escolha um produto");
            return;
        }
        // clone takes a snapshot, so buttons pressed while paying change only quantidades. The
        // amount charged below is read at the same moment, so it matches pedido.
        pedido = quantidades.clone();
        // The amount is in reais as a double; for example, 2 Lanche and 1 Refri give 42.0.
        tef.realizarTransacao(valorTotal(), "CREDITO", 1, false);
    }

    /**
     * Emits the paid order as an NFC-e: each item with its price, the card payment with the
     * terminal's data, then the close, which sends it to the gateway and prints the DANFE.
     */
    private String emitir(String autorizacao, String cnpjRede, String valor) {
        // Any TelleviaException from any step becomes the returned text instead of propagating, so
        // the caller always goes on to clear the cart.
        try {
            fiscal.aCFAbrir_NFCe("", "", "", "", "", "", "", "", "");
            // Only products with a positive count become items, and the item code is the index
            // plus one; for example, Refri is '4'.
            for (int i = 0; i < PRODUTOS.length; i++) {
                if (pedido[i] > 0) {
                    // By position: tax code (F), quantity, unit price, discount type and value,
                    // item code, unit, description.
                    fiscal.aCFVender_NFCe("F", String.valueOf(pedido[i]), String.format(Locale.ROOT, "%.2f", PRECOS[i]),
                            "D$", "0.00", String.valueOf(i + 1), "UN", PRODUTOS[i]);
                }
            }
            fiscal.aCFTotalizar_NFCe("D$", "0.00");
            // Credit card (03) paid on an integrated terminal (1), brand not known (99: other).
            fiscal.aCFEfetuarPagamentoCartao_NFCe("03", valor, "1", cnpjRede == null ? "" : cnpjRede, "99", autorizacao, "CREDITO");
            return "NFC-e [" + fiscal.tCFEncerrar_NFCe("") + "]";
        } catch (TelleviaException e) {
            // A failure reads 'NFC-e [code] message', using the exception's code and text.
            return "NFC-e [" + e.getCode() + "] " + e.getMessage();
        }
    }

    /** The terminal's answers to the payment. */
    private class Pagamento implements TefIT4RCallback {
        @Override
        public void retornarDadosTransacao(String administradora, String autorizacao, String cnpjRede, String data, String nsu,
                                           String nsuRede, String numeroCartao, String rede, String tipoCartao, String valor,
                                           String vencimento, String viaCliente, String viaEstabelecimento, String viaSMS) {
            // Only autorizacao, cnpjRede and valor are used; the NFC-e pays the terminal's valor
            // text, not a recomputed total.
            String resposta = emitir(autorizacao, cnpjRede, valor);
            // limpar resets quantidades only; pedido keeps the paid order until the next encerrar
            // replaces it.
            limpar();
            txtMensagem.setText("Pagamento aprovado. " + resposta);
        }

        @Override
        public void retornarFinalizacao(String mensagem) {
            // The cart is left as it was, so the customer can try again.
            txtMensagem.setText("Pagamento nao aprovado: " + mensagem);
        }

        @Override
        public void retornarSolicitacoesDinamicas(List<String> opcoes) {
            // The options are only shown, joined by spaces; nothing answers them from here.
            txtMensagem.setText(String.join(" ", opcoes));
        }

        /**
         * The start, pre-conclusion and both progress events are ignored, so the screen changes
         * only on prompts and final results.
         */
        @Override
        public void antesDeConcluir() {
        }

        @Override
        public void iniciando() {
        }

        @Override
        public void retornarMensagemProgresso(String mensagem) {
        }

        @Override
        public void retornarMensagemProgresso(String mensagem, String detalhes) {
        }
    }

    private void alterar(int produto, int delta) {
        // Clamped at 0: removing from a count of 0 leaves 0.
        quantidades[produto] = Math.max(0, quantidades[produto] + delta);
        mostrar();
    }

    void limpar() {
        java.util.Arrays.fill(quantidades, 0);
        mostrar();
    }

    /**
     * Counts units, not products: {2, 1, 0, ...} gives 3.
     */
    int totalItens() {
        int itens = 0;
        for (int quantidade : quantidades) {
            itens += quantidade;
        }
        return itens;
    }

    double valorTotal() {
        double valor = 0;
        // Every price is exact in binary floating point, 7.50 included, so sums of whole
        // quantities carry no rounding error for ordinary carts.
        for (int i = 0; i < PRODUTOS.length; i++) {
            valor += quantidades[i] * PRECOS[i];
        }
        return valor;
    }

    private void mostrar() {
        for (int i = 0; i < PRODUTOS.length; i++) {
            txtQuantidades[i].setText(String.valueOf(quantidades[i]));
        }
        binding.txtItens.setText(String.valueOf(totalItens()));
        // The Brazilian format uses a decimal comma, so 16.5 shows as 'R$ 16,50'.
        binding.txtValor.setText(String.format(new Locale("pt", "BR"), "R$ %.2f", valorTotal()));
    }
}

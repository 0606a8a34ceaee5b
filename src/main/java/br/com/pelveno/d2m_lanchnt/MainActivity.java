package br.com.pelveno.d2m_lanchnt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import br.com.pelveno.d2m_lanchnt.databinding.ActivityMainBinding;

/** The kiosk's order screen: each product has an add and a remove button and shows its count. */
public class MainActivity extends Activity {
    /** Products in screen order, with their unit prices (R$). */
    static final String[] PRODUTOS = {"Batata", "Lanche", "Nuggets", "Refri", "Sorvete", "Suco", "Torta"};
    static final double[] PRECOS = {9.00, 18.00, 14.00, 6.00, 8.00, 7.50, 10.00};

    private final int[] quantidades = new int[PRODUTOS.length];
    private ActivityMainBinding binding;
    private TextView[] txtQuantidades;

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
            final int produto = i;
            adicionar[i].setOnClickListener(v -> alterar(produto, 1));
            remover[i].setOnClickListener(v -> alterar(produto, -1));
        }
        binding.btnVolta.setOnClickListener(v -> limpar());
        mostrar();
    }

    private void alterar(int produto, int delta) {
        quantidades[produto] = Math.max(0, quantidades[produto] + delta);
        mostrar();
    }

    void limpar() {
        java.util.Arrays.fill(quantidades, 0);
        mostrar();
    }

    int totalItens() {
        int itens = 0;
        for (int quantidade : quantidades) {
            itens += quantidade;
        }
        return itens;
    }

    double valorTotal() {
        double valor = 0;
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
        binding.txtValor.setText(String.format(new Locale("pt", "BR"), "R$ %.2f", valorTotal()));
    }
}

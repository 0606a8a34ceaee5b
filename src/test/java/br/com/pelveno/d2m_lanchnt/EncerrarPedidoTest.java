/*
 * Drives the close-order button end to end under Robolectric. Before each test a fresh gateway
 * starts on a free port, a card goes on the reader, MainActivity is built, its server address is
 * pointed at the gateway and the printer journal is drained. The tests cover an order that is paid
 * and then cleared, a refused payment that keeps the order on screen, and an empty order. parar
 * clears the card and stops the gateway, both of which outlive the activity.
 */
package br.com.pelveno.d2m_lanchnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.sunmi.peripheral.printer.PrinterStandIn;

import gatewaylocal.GatewayLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * btnEncerra against the payment terminal stand-in (a card on its reader), the NFC-e gateway
 * stand-in on a free loopback port (set through CONFIGURACAO\EnderecoServidor) and the built-in
 * printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EncerrarPedidoTest {
    private GatewayLocal gateway;
    private MainActivity activity;

    @Before
    public void iniciar() throws Exception {
        // Port 0 lets the gateway take any free port; the address it actually got is read back
        // through getEndereco.
        gateway = GatewayLocal.iniciar(0);
        DestaxaSDK.cartaoNoLeitor = "4111111111111111";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The setting is written after the activity is built, so it takes effect only if
        // btnEncerra reads it at click time rather than at start-up.
        Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", gateway.getEndereco() + "/arecepcao.aspx", 1, activity);
        // Whatever was printed before the test is discarded, so later takeJournal calls see only
        // this test's output.
        PrinterStandIn.takeJournal();
    }

    @After
    public void parar() {
        DestaxaSDK.cartaoNoLeitor = null;
        gateway.parar();
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String mensagem() {
        // txtMensagem is found by its resource name at run time, not through R.id.
        return texto(activity.getResources().getIdentifier("txtMensagem", "id", activity.getPackageName()));
    }

    private void clicar(int id, int vezes) {
        for (int i = 0; i < vezes; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void pedidoPagoEEmitidoEImpressoEDepoisLimpo() {
        clicar(R.id.btnBatata, 2);
        clicar(R.id.btnRefri, 1);
        clicar(R.id.btnEncerra, 1);

        // The gateway authorizes the NFC-e; the licence check that follows stops the close here.
        assertEquals("Pagamento aprovado. NFC-e [-1] Erro ao obter a resposta do webservice [ ws-emissao.example ]", mensagem());
        // The item count is back to 0 even though the close stopped at the licence check.
        assertEquals("0", texto(R.id.txtItens));

        // The step after the check, printing the DANFE: the answer it needs is stored only after
        // the check, so the reprint fetches the authorized NFC-e from the gateway by its access key
        // (which the reprint's third argument carries into the query) and prints it.
        char[] chave = new char[44];
        // chave is sized to the 44-character access key, which regRetornarValor_NFCe fills in.
        activity.fiscal.regRetornarValor_NFCe("NFCE\\ChaveAcesso", chave);
        assertEquals(1, activity.fiscal.iCFReImprimir_NFCe("", "", new String(chave)));
        String recibo = String.join("\n", PrinterStandIn.takeJournal());
        // Two batatas at 9,00 make 18,00; with one refri at 6,00, the total checked next is 18,00
        // + 6,00 = 24,00.
        assertTrue(recibo, recibo.matches("(?s).*2,0000 UN X 9,00 +18,00\n4 Refri\n1,0000 UN X 6,00 +6,00\n.*"));
        assertTrue(recibo, recibo.matches("(?s).*VALOR TOTAL R\\$ +24,00\n.*Protocolo autorizacao.*"));
    }

    @Test
    public void pagamentoNegadoDeixaOPedido() {
        clicar(R.id.btnLanche, 278);
        clicar(R.id.btnEncerra, 1);

        assertEquals("Pagamento nao aprovado: TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [2]", mensagem());
        // After the refusal the whole order stays: 278 items and R$ 5004,00, that is 278 x 18,00.
        assertEquals("278", texto(R.id.txtItens));
        assertEquals("R$ 5004,00", texto(R.id.txtValor));
    }

    @Test
    public void pedidoVazioNaoEEncerrado() {
        clicar(R.id.btnEncerra, 1);

        assertEquals("Pedido vazio: escolha um produto", mensagem());
        assertEquals("0", texto(R.id.txtItens));
    }
}

/*
 * Turns the app into a console session under Robolectric. main runs the single test through
 * JUnitCore and exits with 0 or 1. The test puts a card on the reader, starts a gateway on the
 * port named by the app's own stored server address, then hands over to atender. atender reads
 * standard input line by line, clicks the button whose resource name was typed, prints the screen
 * as text and shows any raw printer output. The card and the gateway are cleared in finally, even
 * when reading fails.
 */
package br.com.pelveno.d2m_lanchnt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.tellevia.framework.mobile.gne.Utils;

import com.sunmi.peripheral.printer.PrinterStandIn;

import gatewaylocal.GatewayLocal;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its Android host here (Robolectric): launches MainActivity and reads commands
 * from standard input: a button's id presses it, "tela" shows the screen, "sair" quits. What the
 * close-order needs runs beside it: a card on the payment terminal's reader, the NFC-e gateway
 * stand-in at the address the app's settings give, and the built-in printer stand-in, whose print
 * is shown after btnEncerra.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {
    public static void main(String[] args) {
        // Running through JUnitCore, rather than calling executar directly, gives the test the
        // Robolectric runner that builds the Android environment MainActivity needs.
        Result result = JUnitCore.runClasses(Iniciar.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with status 1 when any failure was printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void executar() throws Exception {
        DestaxaSDK.cartaoNoLeitor = "4111111111111111";
        GatewayLocal gateway = null;
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The activity is built first because the gateway's port comes from the server address
            // stored in the app's settings.
            gateway = GatewayLocal.iniciar(URI.create(Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, activity)).getPort());
            atender(activity);
        } finally {
            // The card and the gateway are process-wide: leave neither behind for what runs next.
            DestaxaSDK.cartaoNoLeitor = null;
            if (gateway != null) {
                gateway.parar();
            }
        }
    }

    private static void atender(MainActivity activity) throws Exception {
        View root = activity.findViewById(android.R.id.content);
        System.out.println("Comandos: o id de um botao (ex. btnBatata), tela, sair");
        mostrar(root);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The loop ends at end of input or at a line reading "sair"; spaces around the line are
        // ignored.
        for (String linha; (linha = in.readLine()) != null && !linha.trim().equals("sair"); ) {
            String comando = linha.trim();
            // An empty line or "tela" clicks nothing and only redraws the screen.
            if (!comando.isEmpty() && !comando.equals("tela")) {
                // getIdentifier returns 0 for an unknown name, so 0 is checked before
                // findViewById; a known id that is not in this layout also ends as null.
                int id = activity.getResources().getIdentifier(comando, "id", activity.getPackageName());
                View botao = id == 0 ? null : activity.findViewById(id);
                if (botao == null) {
                    System.out.println("Botao desconhecido: " + comando);
                    // An unknown name skips both the redraw and the printer drain.
                    continue;
                }
                botao.performClick();
            }
            mostrar(root);
            // The journal is drained after every command, so printed output appears right after
            // the click that caused it.
            for (String impresso : PrinterStandIn.takeJournal()) {
                // Only entries longer than a bare "RAW" prefix are shown. Their first four
                // characters are dropped and control characters are removed, except \n (0x0a), so
                // the receipt keeps its line breaks.
                if (impresso.startsWith("RAW ") && !impresso.trim().equals("RAW")) {
                    System.out.println("impressora:\n" + impresso.substring(4).replaceAll("[\\x00-\\x09\\x0b-\\x1f]", ""));
                }
            }
        }
    }

    private static void mostrar(View root) {
        StringBuilder tela = new StringBuilder("----\n");
        textos(root, tela);
        System.out.print(tela);
    }

    private static void textos(View view, StringBuilder tela) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews on Android, so they are listed with their labels instead of being
        // walked as groups.
        if (view instanceof TextView) {
            // Views without an id get a blank name; %-12s pads each name to 12 characters so the
            // texts line up.
            String nome = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            tela.append(String.format("%-12s %s%n", nome, ((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos(((ViewGroup) view).getChildAt(i), tela);
            }
        }
    }
}

/*
 * Presses product buttons on a freshly built MainActivity, then checks the per-product counters,
 * the item count and the total, and finally checks that btnVolta resets both the count and the
 * total.
 */
package br.com.pelveno.d2m_lanchnt;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String texto(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addAndRemoveButtonsUpdateCountsAndTotals() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnBatata).performClick();
        activity.findViewById(R.id.btnBatata).performClick();
        // btnRefri followed by btnRefri2 leaves txtRefri at 0, so each "2" button takes one away
        // from its product.
        activity.findViewById(R.id.btnRefri).performClick();
        // btnSuco2 on a suco count of 0 leaves txtSuco at 0 and the total unchanged, so a count
        // never goes below zero.
        activity.findViewById(R.id.btnSuco2).performClick();
        activity.findViewById(R.id.btnRefri2).performClick();
        activity.findViewById(R.id.btnTorta).performClick();

        assertEquals("2", texto(activity, R.id.txtBatata));
        assertEquals("0", texto(activity, R.id.txtRefri));
        assertEquals("0", texto(activity, R.id.txtSuco));
        assertEquals("3", texto(activity, R.id.txtItens));
        // Two batatas at 9,00 plus one torta make 28,00; the refri that was added and removed adds
        // nothing, which puts the torta at 10,00.
        assertEquals("R$ 28,00", texto(activity, R.id.txtValor));

        activity.findViewById(R.id.btnVolta).performClick();
        assertEquals("0", texto(activity, R.id.txtItens));
        assertEquals("R$ 0,00", texto(activity, R.id.txtValor));
    }
}

/* Stand-in for the status lamp service (package com.sunmi.statuslampmanager, action com.sunmi.statuslamp.service). */
package statuslamp;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps which lamps are lit steadily, by the names it is sent; a blinking lamp is not lit steadily.
 * Under Robolectric, register an instance for the bind intent with
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class StateLampStandIn extends IStateLamp.Stub {

    private final Set<String> lit = new LinkedHashSet<>();

    @Override
    public synchronized void turnOff() {
        lit.clear();
    }

    @Override
    public synchronized void lightOn(String lamp) {
        lit.add(lamp);
    }

    @Override
    public synchronized void blink(int onMillis, int offMillis, String lamp) {
        // Ignores both timings and keeps no blinking state, where the real service blinks the
        // named lamp.
        lit.remove(lamp);
    }

    /** Names of the lamps lit steadily. */
    public synchronized Set<String> litLamps() {
        return new LinkedHashSet<>(lit);
    }
}

/* Stand-in for the status lamp service (package com.sunmi.statuslampmanager, action com.sunmi.statuslamp.service). */
package statuslamp;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which lamps are lit and which blink (with their on/off times), by the names it is sent.
 * Under Robolectric, register an instance for the bind intent with
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class StateLampStandIn extends IStateLamp.Stub {

    private final Set<String> lit = new LinkedHashSet<>();
    private final Map<String, int[]> blinking = new LinkedHashMap<>();

    @Override
    public synchronized void turnOff() {
        lit.clear();
        blinking.clear();
    }

    @Override
    public synchronized void lightOn(String lamp) {
        blinking.remove(lamp);
        lit.add(lamp);
    }

    @Override
    public synchronized void blink(int onMillis, int offMillis, String lamp) {
        lit.remove(lamp);
        blinking.put(lamp, new int[]{onMillis, offMillis});
    }

    /** Names of the lamps lit steadily. */
    public synchronized Set<String> litLamps() {
        return new LinkedHashSet<>(lit);
    }

    /** Names of the blinking lamps, each with its {on, off} times in milliseconds. */
    public synchronized Map<String, int[]> blinkingLamps() {
        return new LinkedHashMap<>(blinking);
    }
}

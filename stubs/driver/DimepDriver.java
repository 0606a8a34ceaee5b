/*
 * Stand-in for the Dimep SAT driver SDK under its second package name: the same driver as
 * dimep.DimepDriver, which does the work.
 */
package driver;

import satemulador.EmuladorSat;

public class DimepDriver extends dimep.DimepDriver {

    public DimepDriver(EmuladorSat sat) {
        super(sat);
    }
}

/*
 * Each create call returns a new SatFactory; nothing is cached or shared.
 */
package sat;

/**
 * Cria a SatFactory guardada pelos drivers SAT.
 */
public final class SatFactories {

    public static SatFactory create() {
        return new SatFactory();
    }
}

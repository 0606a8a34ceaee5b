package sat;

/**
 * Fábrica guardada por cada driver SAT, criada por SatFactories.
 */
public class SatFactory {
}

package sat;

/**
 * Objeto criado pela fábrica ConnectionErrorFormatter para cada driver SAT.
 */
public class ItemTotalCalculator {
}

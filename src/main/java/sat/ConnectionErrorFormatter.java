package sat;

/**
 * Fábrica do ItemTotalCalculator guardado pelos drivers SAT.
 */
public final class ConnectionErrorFormatter {

    public static ItemTotalCalculator create() {
        return new ItemTotalCalculator();
    }
}

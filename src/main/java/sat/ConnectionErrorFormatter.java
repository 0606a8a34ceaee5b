package sat;

/**
 * Fábrica do ItemTotalCalculator guardado pelos drivers SAT.
 */
public final class ConnectionErrorFormatter {

    private ConnectionErrorFormatter() {
    }

    public static ItemTotalCalculator create() {
        return new ItemTotalCalculator();
    }
}

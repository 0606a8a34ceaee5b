// Stand-in for an unidentified minified library (the step the NFC-e layout applies to the QR-code text
// before the DASCOM bitmap is drawn). What the library does is unknown; this stand-in hands the text on
// unchanged.
package f0;

public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public d_2 a(d_2 input) {
        return input;
    }
}

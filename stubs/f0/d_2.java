// Stand-in for an unidentified minified library (the step the NFC-e layout applies to the QR-code text
// before the DASCOM bitmap is drawn). What the library does is unknown; this stand-in carries the text
// and hands it back unchanged.
package f0;

public class d_2 {

    /** The text. */
    public String c;

    public d_2(g0.a_2<String> source) {
        this.c = source.get();
    }

    /** The text. */
    public String a() {
        return c;
    }
}

// Stand-in for an unidentified minified library (the step the NFC-e layout applies to the QR-code text
// before the DASCOM bitmap is drawn). What the library does is unknown; this stand-in hands the text on
// unchanged.
package f0;

public class f_2 {

    public f_2() {
    }

    public d_2 a(d_2 input) {
        return input;
    }
}

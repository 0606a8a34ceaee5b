// Stand-in for the bundled XML library's output settings under their minified name (a renamed copy of
// JDOM2's org.jdom2.output.Format); a new b_2 is the raw format.
package i1;

import org.jdom2.output.Format;

public class b_2 implements Cloneable {

    /** The standard line separator. */
    public static final String j = "\r\n";

    /** Line separator; null writes none. */
    public String b = j;
    /** Omit the XML declaration. */
    public boolean d;
    /** Omit the encoding in the declaration. */
    public boolean e;
    /** Text handling. */
    public e_2 f = e_2.PRESERVE;

    public b_2() {
    }

    @Override
    public b_2 clone() {
        try {
            return (b_2) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** These settings as a JDOM2 Format. */
    Format jdom() {
        Format format = Format.getRawFormat();
        format.setLineSeparator(b);
        format.setOmitDeclaration(d);
        format.setOmitEncoding(e);
        format.setTextMode(Format.TextMode.valueOf(f.name()));
        return format;
    }

    /** Text handling (JDOM2's Format.TextMode). */
    public enum e_2 {
        PRESERVE, NORMALIZE
    }
}

// Stand-in for the bundled XML library's line separator choice under its minified name (a renamed copy
// of JDOM2's org.jdom2.output.LineSeparator); a holds the separator text.
package i1;

public enum c_2 {
    NONE("");

    public final String a;

    c_2(String value) {
        this.a = value;
    }
}

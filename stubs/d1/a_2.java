// Stand-in for the bundled XML library's attribute under its minified name (a renamed copy of JDOM2's
// org.jdom2.Attribute); it keeps the org.jdom2.Attribute it shows.
package d1;

import org.jdom2.Attribute;

public class a_2 {

    final Attribute peer;

    public a_2(String name, String value, s_2 namespace) {
        this(new Attribute(name, value, namespace == null ? null : namespace.jdom()));
    }

    a_2(Attribute peer) {
        this.peer = peer;
    }

    /** Sets the value. */
    public a_2 b(String value) {
        peer.setValue(value);
        return this;
    }

    /** [Attribute: name="value"] */
    @Override
    public String toString() {
        return peer.toString();
    }
}

// Stand-in for the bundled XML library's namespace under its minified name (a renamed copy of JDOM2's
// org.jdom2.Namespace): the same class as xmldom.XmlNamespace, which it extends.
package d1;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Namespace;

import xmldom.XmlNamespace;

public final class s_2 extends XmlNamespace {

    /** NO_NAMESPACE; the same object as XmlNamespace.DEFAULT. */
    public static final s_2 d = a("", "");

    // No initialiser on purpose: a() may run while this class or XmlNamespace is still being
    // initialised (XmlNamespace.DEFAULT calls it), so the map is made on first use.
    private static Map<String, s_2> known;

    private s_2(Namespace peer) {
        super(peer);
    }

    /** The namespace for a prefix and URI, one object per pair (JDOM2's Namespace.getNamespace). */
    public static synchronized s_2 a(String prefix, String uri) {
        Namespace namespace = Namespace.getNamespace(prefix, uri);
        if (known == null) {
            known = new HashMap<>();
        }
        String key = namespace.getPrefix() + " " + namespace.getURI();
        s_2 found = known.get(key);
        if (found == null) {
            found = new s_2(namespace);
            known.put(key, found);
        }
        return found;
    }

    Namespace jdom() {
        return jdomNamespace();
    }
}

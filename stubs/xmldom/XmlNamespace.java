// Stand-in for the bundled XML library's namespace type under its readable names (a renamed copy of
// JDOM2's org.jdom2.Namespace). Every instance is a d1.s_2, the same class under its minified name,
// so the two name sets share one set of namespace objects.
package xmldom;

import d1.s_2;

import org.jdom2.Namespace;

public class XmlNamespace {

    /** The empty namespace (JDOM2's NO_NAMESPACE); the same object as d1.s_2.d. */
    public static final XmlNamespace DEFAULT = s_2.a("", "");
    public static final XmlNamespace EMPTY = DEFAULT;

    final Namespace peer;

    protected XmlNamespace(Namespace peer) {
        this.peer = peer;
    }

    protected final Namespace jdomNamespace() {
        return peer;
    }

    static s_2 of(Namespace namespace) {
        return s_2.a(namespace.getPrefix(), namespace.getURI());
    }

    /** A null namespace stays null, which JDOM2 reads as it always does (NO_NAMESPACE or any namespace). */
    static Namespace peerOf(XmlNamespace namespace) {
        return namespace == null ? null : namespace.peer;
    }

    @Override
    public String toString() {
        return peer.toString();
    }
}

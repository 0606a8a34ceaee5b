// Stand-in for the bundled XML library's node type under its readable names (a renamed copy of JDOM2;
// here the common base of elements, documents and other content). The tree itself is JDOM2's: every
// node holds the org.jdom2 object it shows (its peer), and JDOM2 does the parsing, the content rules
// and the output.
package xmldom;

import org.jdom2.Document;
import org.jdom2.Element;

public abstract class XmlNode {

    XmlNode() {
    }

    /** The element or document this node belongs to, or null. */
    public abstract XmlNode getParent();

    /** The org.jdom2 object behind this node. */
    abstract Object peer();

    /** The node that shows a JDOM2 object of this model (elements and documents keep theirs). */
    static XmlNode of(Object peer) {
        if (peer == null) {
            return null;
        }
        if (peer instanceof Element) {
            return ((XmlElement.Peer) peer).view;
        }
        if (peer instanceof Document) {
            return ((XmlDocument.Peer) peer).view;
        }
        return new XmlText((org.jdom2.Content) peer);
    }
}

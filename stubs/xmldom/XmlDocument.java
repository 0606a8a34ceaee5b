// Stand-in for the bundled XML library's document under its readable names (a renamed copy of JDOM2's
// org.jdom2.Document). It keeps an org.jdom2.Document (its peer). d1.k_2 is the same document under
// the minified names; documents made by the parsers are always d1.k_2.
package xmldom;

import org.jdom2.Document;

public class XmlDocument extends XmlNode {

    /** The JDOM2 document behind an XmlDocument, pointing back to it. */
    static final class Peer extends Document {

        final XmlDocument view;

        Peer(XmlDocument view) {
            this.view = view;
        }
    }

    final Peer peer;

    public XmlDocument() {
        peer = new Peer(this);
    }

    public XmlDocument(XmlElement root) {
        this();
        setRootElement(root);
    }

    @Override
    Object peer() {
        return peer;
    }

    @Override
    public XmlNode getParent() {
        return null;
    }

    public XmlDocument setRootElement(XmlElement root) {
        peer.setRootElement(root.peer);
        return this;
    }

    public XmlElement getRootElement() {
        return (XmlElement) of(peer.getRootElement());
    }

    public XmlElement root() {
        return getRootElement();
    }

    public XmlElement rootElement() {
        return getRootElement();
    }

    public XmlElement getRoot() {
        return getRootElement();
    }
}

// Stand-in for the bundled XML library's element under its readable names (a renamed copy of JDOM2's
// org.jdom2.Element). The element keeps an org.jdom2.Element (its peer) and hands every operation on
// to it. d1.l_2 is the same element under the minified names and extends this class; elements made by
// the parsers are always d1.l_2.
package xmldom;

import d1.l_2;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class XmlElement extends XmlNode {

    /** The JDOM2 element behind an XmlElement, pointing back to it. */
    static final class Peer extends Element {

        final XmlElement view;

        Peer(String name, Namespace namespace, XmlElement view) {
            super(name, namespace);
            this.view = view;
        }
    }

    public String tagName;
    public XmlNamespace ns;
    public XmlNamespace namespace;
    /** The live content (child elements and text nodes). */
    public List<XmlNode> children;

    final Peer peer;

    public XmlElement(String name) {
        this(name, null);
    }

    public XmlElement(String name, XmlNamespace namespace) {
        peer = new Peer(name, XmlNamespace.peerOf(namespace), this);
        children = new NodeLists.ContentList(this);
        readNames();
    }

    private void readNames() {
        tagName = peer.getName();
        ns = XmlNamespace.of(peer.getNamespace());
        namespace = ns;
    }

    /** Brings the public fields up to date after a change of name, namespace or attributes. */
    protected void sync() {
        readNames();
    }

    protected final Element jdom() {
        return peer;
    }

    @Override
    Object peer() {
        return peer;
    }

    @Override
    public XmlNode getParent() {
        return of(peer.getParent());
    }

    public String getName() {
        return peer.getName();
    }

    public String getText() {
        return peer.getText();
    }

    public String text() {
        return peer.getText();
    }

    public String content() {
        return peer.getText();
    }

    public XmlElement setText(String text) {
        peer.setText(text);
        return this;
    }

    public XmlElement setValue(String text) {
        return setText(text);
    }

    public XmlElement child(String name, XmlNamespace namespace) {
        return (XmlElement) of(peer.getChild(name, XmlNamespace.peerOf(namespace)));
    }

    public XmlElement getChild(String name, XmlNamespace namespace) {
        return child(name, namespace);
    }

    public NodeLists.NodeList<XmlElement> children(String name, XmlNamespace namespace) {
        return new NodeLists.NodeList<>(peer.getChildren(name, XmlNamespace.peerOf(namespace)));
    }

    public NodeLists.NodeList<XmlElement> childrenIn(String name, XmlNamespace namespace) {
        return children(name, namespace);
    }

    public NodeLists.ElementList<XmlElement> childElements() {
        return new NodeLists.ElementList<>(peer.getChildren());
    }

    /** The child elements only (no text nodes). */
    public List<XmlElement> childNodes() {
        return childElements();
    }

    public String childText(String name) {
        return peer.getChildText(name);
    }

    public String childTextIn(String name, XmlNamespace namespace) {
        return peer.getChildText(name, XmlNamespace.peerOf(namespace));
    }

    public String text(String name, XmlNamespace namespace) {
        return childTextIn(name, namespace);
    }

    /** The value of the attribute in no namespace, or null. */
    public String attr(String name) {
        return peer.getAttributeValue(name);
    }

    public String getAttribute(String name) {
        return peer.getAttributeValue(name);
    }

    /** The attribute's string form, [Attribute: name="value"], or null. */
    public String attributeString(String name) {
        Attribute attribute = peer.getAttribute(name);
        return attribute == null ? null : attribute.toString();
    }

    public XmlElement setAttribute(String name, String value) {
        peer.setAttribute(name, value);
        sync();
        return this;
    }

    public XmlElement addContent(XmlElement child) {
        peer.addContent(child.peer);
        return this;
    }

    /** Removes all content; the attributes stay. */
    public void clear() {
        peer.removeContent();
    }

    /** A deep, detached copy. */
    @Override
    protected XmlElement clone() {
        return copy(peer, false);
    }

    /**
     * Builds the d1.l_2 tree for a JDOM2 element: its attributes, namespace declarations and content
     * are moved out of it (move) or cloned.
     */
    static l_2 copy(Element source, boolean move) {
        l_2 target = new l_2(source.getName(), XmlNamespace.of(source.getNamespace()));
        Element peer = ((XmlElement) target).peer;
        for (Namespace declared : source.getAdditionalNamespaces()) {
            peer.addNamespaceDeclaration(declared);
        }
        for (Attribute attribute : new ArrayList<>(source.getAttributes())) {
            peer.setAttribute(move ? attribute.detach() : attribute.clone());
        }
        for (Content content : new ArrayList<>(source.getContent())) {
            if (content instanceof Element) {
                peer.addContent(((XmlElement) copy((Element) content, move)).peer);
            } else {
                peer.addContent(move ? content.detach() : content.clone());
            }
        }
        ((XmlElement) target).sync();
        return target;
    }
}

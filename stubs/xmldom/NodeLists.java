// Stand-in for the bundled XML library's live lists under their readable names (a renamed copy of
// JDOM2's ContentList and its FilterList). They are views: they read and change the JDOM2 content
// of the element they came from. d1.h_2 and d1.h_2.c_2 are the same lists under the minified names.
package xmldom;

import java.util.AbstractList;
import java.util.List;

import org.jdom2.Content;
import org.jdom2.Element;

public final class NodeLists {

    private NodeLists() {
    }

    /** All content of an element (elements and text nodes), in document order. */
    public static class ContentList extends AbstractList<XmlNode> {

        final Element owner;

        ContentList(XmlElement owner) {
            this.owner = owner.peer;
        }

        protected ContentList(ContentList same) {
            this.owner = same.owner;
        }

        @Override
        public XmlNode get(int index) {
            return XmlNode.of(owner.getContent(index));
        }

        @Override
        public int size() {
            return owner.getContentSize();
        }

        @Override
        public void add(int index, XmlNode node) {
            owner.addContent(index, (Content) node.peer());
        }

        @Override
        public XmlNode remove(int index) {
            return XmlNode.of(owner.removeContent(index));
        }
    }

    /** The child elements of an element that match a name and namespace. */
    public static class NodeList<E> extends AbstractList<E> {

        final List<Element> items;

        NodeList(List<Element> items) {
            this.items = items;
        }

        protected NodeList(NodeList<?> same) {
            this.items = same.items;
        }

        @SuppressWarnings("unchecked")
        @Override
        public E get(int index) {
            return (E) XmlNode.of(items.get(index));
        }

        @Override
        public int size() {
            return items.size();
        }
    }

    /** All child elements of an element. */
    public static class ElementList<E> extends NodeList<E> {

        ElementList(List<Element> items) {
            super(items);
        }

        protected ElementList(NodeList<?> same) {
            super(same);
        }
    }
}

// Stand-in for the bundled XML library (a renamed copy of JDOM2): the view of a non-element content
// node (text, CDATA, comment, processing instruction) inside an element's content list.
package xmldom;

import org.jdom2.Content;

final class XmlText extends XmlNode {

    final Content peer;

    XmlText(Content peer) {
        this.peer = peer;
    }

    @Override
    public XmlNode getParent() {
        return of(peer.getParent());
    }

    @Override
    Object peer() {
        return peer;
    }
}

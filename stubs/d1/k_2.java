// Stand-in for the bundled XML library's document under its minified name (a renamed copy of JDOM2's
// org.jdom2.Document): the same document as xmldom.XmlDocument, which it extends.
package d1;

import xmldom.XmlDocument;

public class k_2 extends XmlDocument {

    public k_2() {
    }

    /** Sets the root element. */
    public k_2 a(l_2 root) {
        setRootElement(root);
        return this;
    }

    /** The root element. */
    public l_2 c() {
        return (l_2) getRootElement();
    }
}

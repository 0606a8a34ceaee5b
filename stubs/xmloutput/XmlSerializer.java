// Stand-in for the bundled XML library's writer under its readable names (a renamed copy of JDOM2's
// org.jdom2.output.XMLOutputter with the raw format). JDOM2 writes: declaration, CRLF, the element
// tree without added whitespace, CRLF; empty elements as <name />.
package xmloutput;

import org.jdom2.output.Format;

import xmldom.JdomAdapter;
import xmldom.XmlDocument;
import xmldom.XmlElement;

public class XmlSerializer {

    public XmlSerializer() {
    }

    public String serialize(XmlDocument document) {
        return JdomAdapter.output(Format.getRawFormat(), document);
    }

    /** The element is written as the root of a document. */
    public String serialize(XmlElement element) {
        return JdomAdapter.output(Format.getRawFormat(), element);
    }
}

// Part of the stand-in for the bundled XML library (a renamed copy of JDOM2): the one place where the
// parser and serializer classes of the other packages (xmlinput, xmlparser, xmlout, xmloutput, f1, i1)
// reach the JDOM2 objects behind this model. Parsing and output are JDOM2's own.
package xmldom;

import d1.k_2;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class JdomAdapter {

    private JdomAdapter() {
    }

    public static XmlDocument build(SAXBuilder builder, File file) throws JDOMException, IOException {
        return adopt(builder.build(file));
    }

    public static XmlDocument build(SAXBuilder builder, Reader reader) throws JDOMException, IOException {
        return adopt(builder.build(reader));
    }

    /** Moves a parsed JDOM2 document into a d1.k_2 whose elements are d1.l_2. */
    private static k_2 adopt(Document parsed) {
        k_2 document = new k_2();
        Document peer = ((XmlDocument) document).peer;
        for (Content content : new ArrayList<>(parsed.getContent())) {
            if (content instanceof Element) {
                peer.addContent(((XmlElement) XmlElement.copy((Element) content, true)).peer);
            } else {
                peer.addContent(content.detach());
            }
        }
        return document;
    }

    public static String output(Format format, XmlDocument document) {
        return new XMLOutputter(format).outputString(document.peer);
    }

    /** An element is written as the root of a document: declaration (unless omitted), element. */
    public static String output(Format format, XmlElement element) {
        Element root = element.peer.getParent() == null ? element.peer : element.peer.clone();
        Document document = new Document(root);
        try {
            return new XMLOutputter(format).outputString(document);
        } finally {
            document.detachRootElement();
        }
    }
}

// Stand-in for the bundled XML library's parser under its readable names (a renamed copy of JDOM2's
// org.jdom2.input.SAXBuilder). JDOM2 parses; the documents and elements it returns are always d1.k_2
// and d1.l_2, so they can be used under both name sets.
package xmlinput;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

import xmldom.JdomAdapter;
import xmldom.XmlDocument;

public class XmlParser {

    private final SAXBuilder builder;

    public XmlParser() {
        this(0);
    }

    /** A non-zero argument asks for DTD validation (JDOM2's SAXBuilder(boolean)). */
    public XmlParser(int validate) {
        builder = new SAXBuilder(validate != 0 ? XMLReaders.DTDVALIDATING : XMLReaders.NONVALIDATING);
    }

    public XmlDocument parse(File file) throws JDOMException, IOException {
        return JdomAdapter.build(builder, file);
    }

    public XmlDocument parse(Reader reader) throws JDOMException, IOException {
        return JdomAdapter.build(builder, reader);
    }
}

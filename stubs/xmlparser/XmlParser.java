// Stand-in for the bundled XML library's parser under another readable name (a renamed copy of JDOM2's
// SAXBuilder): the same parser as xmlinput.XmlParser, with load as the name of parse.
package xmlparser;

import java.io.File;
import java.io.IOException;

import org.jdom2.JDOMException;

import xmldom.XmlDocument;

public class XmlParser extends xmlinput.XmlParser {

    public XmlParser(int validate) {
        super(validate);
    }

    public XmlDocument load(File file) throws JDOMException, IOException {
        return parse(file);
    }
}

// Stand-in for the bundled XML library's parser under another readable name (a renamed copy of JDOM2's
// SAXBuilder): the same parser as xmlinput.XmlParser.
package xmlinput;

public class XmlDocumentBuilder extends XmlParser {

    public XmlDocumentBuilder() {
    }

    public XmlDocumentBuilder(int validate) {
        super(validate);
    }
}

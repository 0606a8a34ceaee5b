// Stand-in for the bundled XML library's writer under another readable name (a renamed copy of JDOM2's
// XMLOutputter): the same writer as xmloutput.XmlSerializer.
package xmlout;

public class XmlSerializer extends xmloutput.XmlSerializer {

    public XmlSerializer() {
    }
}

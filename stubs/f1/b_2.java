// Stand-in for the bundled XML library's parser under its minified name (a renamed copy of JDOM2's
// org.jdom2.input.SAXBuilder): the same parser as xmlinput.XmlParser.
package f1;

import d1.k_2;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.jdom2.JDOMException;

import xmlinput.XmlParser;

public class b_2 extends XmlParser {

    public b_2() {
    }

    public b_2(int validate) {
        super(validate);
    }

    public k_2 a(File file) throws JDOMException, IOException {
        return (k_2) parse(file);
    }

    public k_2 a(Reader reader) throws JDOMException, IOException {
        return (k_2) parse(reader);
    }
}

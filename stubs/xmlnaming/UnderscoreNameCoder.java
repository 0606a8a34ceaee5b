// Stand-in for XStream's XmlFriendlyNameCoder under a renamed name: the argument replaces "_" in
// element names (with "_" itself, names such as IDENTIFICACAO_CFE are read as written).
package xmlnaming;

import com.thoughtworks.xstream.io.naming.NameCoder;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

public class UnderscoreNameCoder {

    final NameCoder coder;

    public UnderscoreNameCoder(String underscoreReplacement) {
        this.coder = new XmlFriendlyNameCoder("_-", underscoreReplacement);
    }
}

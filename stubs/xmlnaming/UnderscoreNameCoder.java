// Stand-in for XStream's XmlFriendlyNameCoder under a renamed name: the argument replaces "_" in
// element names (with "_" itself, names such as IDENTIFICACAO_CFE are read as written).
package xmlnaming;

import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

public class UnderscoreNameCoder extends XmlFriendlyNameCoder {

    public UnderscoreNameCoder(String underscoreReplacement) {
        super("_-", underscoreReplacement);
    }
}

// Stand-in for XStream's XML driver (XppDriver) under a renamed name, built with a name coder.
package xmlnaming;

import com.thoughtworks.xstream.io.xml.XppDriver;

public class ItemTotalCalculator extends XppDriver {

    public ItemTotalCalculator(UnderscoreNameCoder nameCoder) {
        super(nameCoder);
    }
}

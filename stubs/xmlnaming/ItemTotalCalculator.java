// Stand-in for XStream's XML driver (XppDriver) under a renamed name, built with a name coder.
package xmlnaming;

import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;

public class ItemTotalCalculator {

    final HierarchicalStreamDriver driver;

    public ItemTotalCalculator(UnderscoreNameCoder nameCoder) {
        this.driver = new XppDriver(nameCoder.coder);
    }

    /** The XStream driver (used by serialization.ConnectionErrorFormatter). */
    public HierarchicalStreamDriver driver() {
        return driver;
    }
}

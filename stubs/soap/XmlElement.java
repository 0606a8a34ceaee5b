// Stand-in for the SOAP client library's object node (the ksoap2-style SoapObject) under a renamed
// name. This class does the work; soapmodel.SoapElement and serialization.XmlElement are the same
// node under the other names the code uses, and every node read from a reply is of the last one,
// so it is an instance of all three.
package soap;

import java.util.ArrayList;
import java.util.List;

/**
 * A named element whose properties are named values: text values (Strings, or XmlValue from a
 * reply) or nested elements. Written as child elements in order; read by name or by position.
 */
public class XmlElement {

    /** One property: the child element name and its value. */
    public static class Property {
        public final String name;
        public final Object value;

        public Property(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    private final String namespace;
    private final String name;
    public final List<Property> properties = new ArrayList<>();

    public XmlElement(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * In ksoap2 getNamespace and getName are public; here only code in package soap can call them.
     */
    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    public XmlElement addProperty(String name, Object value) {
        properties.add(new Property(name, value));
        return this;
    }

    /** The first property of that name; a missing name throws "illegal property: NAME". */
    public Object getProperty(String name) {
        for (Property p : properties) {
            if (p.name.equals(name)) {
                return p.value;
            }
        }
        throw new RuntimeException("illegal property: " + name) {
            @Override
            public String toString() {
                return getMessage();
            }
        };
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** name{prop=value; prop=value; }, with text values as they are (not escaped). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (Property p : properties) {
            sb.append(p.name).append('=').append(p.value).append("; ");
        }
        return sb.append('}').toString();
    }
}

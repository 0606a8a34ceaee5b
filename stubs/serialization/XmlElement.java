// Stand-in for the SOAP client library's object node under a third renamed name: soap.XmlElement
// (through soapmodel.SoapElement), with put and get as the names of addProperty and getProperty.
// Not the XML document element (org.jdom2.Element). The nodes read from a reply are of this class.
package serialization;

public class XmlElement extends soapmodel.SoapElement {

    public XmlElement(String namespace, String name) {
        super(namespace, name);
    }

    public XmlElement put(String name, Object value) {
        addProperty(name, value);
        return this;
    }

    public Object get(String name) {
        return getProperty(name);
    }

    public Object get(int index) {
        return getProperty(index);
    }
}

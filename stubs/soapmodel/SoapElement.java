// Stand-in for the SOAP client library's object node under another renamed name: soap.XmlElement,
// with getPropertyAt as the name of getProperty(int).
package soapmodel;

public class SoapElement extends soap.XmlElement {

    public SoapElement(String namespace, String name) {
        super(namespace, name);
    }

    public Object getPropertyAt(int index) {
        return getProperty(index);
    }
}

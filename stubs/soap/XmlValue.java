// Stand-in for the SOAP client library's text value (the ksoap2-style SoapPrimitive) under a renamed
// name. soapmodel.SoapTextValue is the same value under the other name; replies are read into it.
package soap;

/** The text of an element that has no child elements; toString gives the text. */
public class XmlValue {

    private final String value;

    /**
     * Keeps only the text, unlike ksoap2's SoapPrimitive, which also holds a namespace and a name.
     */
    public XmlValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

// Stand-in for the SOAP client library's text value under another renamed name: soap.XmlValue.
package soapmodel;

public class SoapTextValue extends soap.XmlValue {

    public SoapTextValue(String value) {
        super(value);
    }
}

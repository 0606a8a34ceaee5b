// Stand-in for the SOAP client library's envelope under another renamed name: soap.SoapRequest.
package soapmodel;

public class SoapRequestEnvelope extends soap.SoapRequest {
}

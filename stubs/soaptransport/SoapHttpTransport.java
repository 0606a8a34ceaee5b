// Stand-in for the SOAP client library's HTTP transport under another renamed name:
// transport.SoapClient.
package soaptransport;

public class SoapHttpTransport extends transport.SoapClient {

    public SoapHttpTransport(String url, int timeout) {
        super(url, timeout);
    }
}

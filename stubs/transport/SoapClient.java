// Stand-in for the SOAP client library's HTTP transport (the ksoap2-style HttpTransportSE) under a
// renamed name. This class does the work; soaptransport.SoapHttpTransport is the same transport
// under the other name. call takes the envelope of soap/soapmodel, send the one of serialization.
package transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;
import soap.SoapRequest;

/**
 * Posts the envelope to the URL (SOAP 1.1: text/xml and the SOAPAction header) with the timeout
 * in milliseconds for connecting and for reading, and reads the reply into the envelope. HTTP 200
 * is read; an HTTP 500 whose body is a SOAP Fault is read too (getResponse throws it); any other
 * status throws LogConcatenator. A reply that is not XML throws XmlPullParserException.
 */
public class SoapClient {

    private final String url;
    private final int timeout;

    public SoapClient(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapRequest envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Always text/xml, whatever the envelope's SOAP version, whereas ksoap2's transport
            // sends application/soap+xml for SOAP 1.2 envelopes.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            // Sends no Accept-Encoding or User-Agent header and never unzips a gzip reply, unlike
            // ksoap2's transport.
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                try {
                    envelope.parse(in);
                } finally {
                    in.close();
                }
                return;
            }
            InputStream err = connection.getErrorStream();
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR && err != null) {
                try {
                    envelope.parse(err);
                } catch (XmlPullParserException e) {
                    throw new LogConcatenator(status);
                } finally {
                    err.close();
                }
                if (envelope.bodyIn instanceof response.ConnectionErrorFormatter) {
                    return;
                }
            }
            throw new LogConcatenator(status);
        } finally {
            connection.disconnect();
        }
    }

    public void send(String soapAction, serialization.SoapRequest envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope);
    }
}

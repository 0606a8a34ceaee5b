// Stand-in for the XML pull parser's exception (XmlPullParserException) as the SOAP client library
// throws it under a renamed name: the reply could not be read as XML. Checked, and not an
// IOException.
package parser;

public class WsTransportException extends Exception {

    private static final long serialVersionUID = 1L;

    public WsTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the SOAP client library's SOAP Fault (the ksoap2-style SoapFault, an IOException)
// under a renamed name: what getResponse() throws when the reply Body holds a Fault.
package response;

import java.io.IOException;

/** faultcode, faultstring (the message), faultactor and detail of a SOAP 1.1 Fault. */
public class ConnectionErrorFormatter extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Kept private with no getters, unlike ksoap2's SoapFault, which exposes these four as public
     * fields.
     */
    private final String faultcode;
    private final String faultstring;
    private final String faultactor;
    private final Object detail;

    public ConnectionErrorFormatter(String faultcode, String faultstring, String faultactor, Object detail) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
        this.faultactor = faultactor;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}

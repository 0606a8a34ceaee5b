// Stand-in for the SOAP client library's HTTP error (the ksoap2-style HttpResponseException, an
// IOException) under a renamed name: the server answered with an HTTP error status. Its text is
// "HTTP request failed, HTTP status: N", which is also what toString gives, as the callers compare it.
package transport;

import java.io.IOException;

public class LogConcatenator extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps no status code, unlike ksoap2's HttpResponseException, which exposes it through
     * getStatusCode.
     */
    public LogConcatenator(int statusCode) {
        super("HTTP request failed, HTTP status: " + statusCode);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}

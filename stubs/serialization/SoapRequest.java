// Stand-in for the SOAP client library's envelope under a third renamed name: soap.SoapRequest,
// with body and wrapped as the names of bodyOut and dotNet.
package serialization;

public class SoapRequest extends soap.SoapRequest {

    public Object body;
    public boolean wrapped;

    @Override
    protected Object outgoingBody() {
        return body;
    }

    @Override
    protected boolean isDotNet() {
        return wrapped;
    }
}

// Stand-in for the SOAP client library's envelope (the ksoap2-style SoapSerializationEnvelope, SOAP
// 1.1) under a renamed name. This class does the work; soapmodel.SoapRequestEnvelope and
// serialization.SoapRequest (fields body and wrapped) are the same envelope under the other names.
package soap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParserException;
import response.ConnectionErrorFormatter;

/**
 * bodyOut is the element sent in the Body. With dotNet (the .NET wrapping) the body element
 * declares its namespace as the default one, so the child elements are in it too; without it the
 * body element is prefixed and its children have no namespace. After the call, the first element
 * of the reply Body is in bodyIn: a node tree, or the Fault.
 */
public class SoapRequest {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public boolean dotNet;
    public Object bodyIn;

    protected Object outgoingBody() {
        return bodyOut;
    }

    protected boolean isDotNet() {
        return dotNet;
    }

    /**
     * The first property of the reply element (for a .NET service, the operation's result), or
     * null when there is none. A SOAP Fault in the reply is thrown here.
     */
    public Object getResponse() throws ConnectionErrorFormatter {
        if (bodyIn instanceof ConnectionErrorFormatter) {
            throw (ConnectionErrorFormatter) bodyIn;
        }
        // When the reply element has more than one property, ksoap2 returns a Vector of all of
        // them; this stub returns only the first, and null when there are none.
        if (bodyIn instanceof XmlElement && !((XmlElement) bodyIn).properties.isEmpty()) {
            return ((XmlElement) bodyIn).getProperty(0);
        }
        return null;
    }

    /** The request document, UTF-8. */
    public byte[] write() {
        XmlElement body = (XmlElement) outgoingBody();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // ksoap2 binds the envelope, instance, schema and encoding namespaces to its own prefixes
        // v, i, d and c; this stub writes soap, xsi and xsd and declares no encoding namespace.
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV)
          .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        sb.append("<soap:Body>");
        if (isDotNet()) {
            sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
            writeProperties(sb, body, body.getNamespace());
            sb.append("</").append(body.getName()).append('>');
        } else {
            // With its default adornments, ksoap2 gives the body element id and c:root attributes
            // and each text property an i:type attribute, in both modes; this stub writes none of
            // these attributes.
            sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
            writeProperties(sb, body, null);
            sb.append("</n0:").append(body.getName()).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeProperties(StringBuilder sb, XmlElement element, String defaultNs) {
        for (XmlElement.Property p : element.properties) {
            sb.append('<').append(p.name);
            if (p.value instanceof XmlElement) {
                XmlElement child = (XmlElement) p.value;
                String ns = defaultNs;
                if (defaultNs != null && child.getNamespace() != null && !child.getNamespace().equals(defaultNs)) {
                    ns = child.getNamespace();
                    sb.append(" xmlns=\"").append(escape(ns)).append('"');
                }
                sb.append('>');
                writeProperties(sb, child, ns);
            } else if (p.value == null) {
                sb.append(" />");
                continue;
            } else {
                sb.append('>').append(escape(p.value.toString()));
            }
            sb.append("</").append(p.name).append('>');
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads a reply envelope into bodyIn. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser p = factory.newPullParser();
            p.setInput(in, null);
            p.nextTag();
            p.require(XmlPullParser.START_TAG, ENV, "Envelope");
            bodyIn = null;
            while (p.nextTag() == XmlPullParser.START_TAG) {
                if (ENV.equals(p.getNamespace()) && "Body".equals(p.getName())) {
                    if (p.nextTag() == XmlPullParser.START_TAG) {
                        if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
                            bodyIn = readFault(p);
                        } else {
                            bodyIn = readNode(p);
                        }
                    }
                    break;
                }
                // Any element before Body, such as a Header, is skipped whole; ksoap2 reads a
                // Header into headerIn instead.
                skip(p);
            }
        } catch (XmlPullParserException e) {
            throw new XmlPullParserException(e.getMessage(), null, e);
        }
    }

    /**
     * An element with element children becomes a node whose properties are the children in order;
     * an element with text only (or nothing) becomes a text value.
     */
    private static Object readNode(XmlPullParser p) throws XmlPullParserException, IOException {
        String ns = p.getNamespace();
        String name = p.getName();
        StringBuilder text = new StringBuilder();
        serialization.XmlElement node = null;
        int event;
        while ((event = p.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (node == null) {
                    node = new serialization.XmlElement(ns, name);
                }
                String childName = p.getName();
                node.addProperty(childName, readNode(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (node != null) {
            return node;
        }
        return new soapmodel.SoapTextValue(text.toString());
    }

    private static ConnectionErrorFormatter readFault(XmlPullParser p) throws XmlPullParserException, IOException {
        String code = null;
        String text = null;
        String actor = null;
        Object detail = null;
        while (p.nextTag() == XmlPullParser.START_TAG) {
            String name = p.getName();
            if ("detail".equals(name)) {
                detail = readNode(p);
            } else {
                Object value = readNode(p);
                if ("faultcode".equals(name)) {
                    code = value.toString();
                } else if ("faultstring".equals(name)) {
                    text = value.toString();
                } else if ("faultactor".equals(name)) {
                    actor = value.toString();
                }
            }
        }
        return new ConnectionErrorFormatter(code, text, actor, detail);
    }

    private static void skip(XmlPullParser p) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }
}

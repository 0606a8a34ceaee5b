// Part of the local gateway stand-in (see GatewayLocal): reading the XML documents it receives
// (JDK DOM) and writing the text of its replies.
package gatewaylocal;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class Xml {

    private Xml() {
    }

    /** The root element of the text; throws when the text is not well-formed XML. */
    static Element ler(String texto) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder builder = f.newDocumentBuilder();
        // Errors are thrown to the caller, which answers with a status code, instead of printed.
        builder.setErrorHandler(new DefaultHandler() {
            @Override
            public void fatalError(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        return builder.parse(new InputSource(new StringReader(texto))).getDocumentElement();
    }

    static String nome(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    /** First child element with that local name, or null. */
    static Element filho(Element e, String nome) {
        if (e == null) {
            return null;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && nome.equals(nome((Element) n))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** First element child, or null. */
    static Element primeiroFilho(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Trimmed text of the child element, or "" when absent. */
    static String texto(Element e, String nome) {
        Element f = filho(e, nome);
        return f == null ? "" : f.getTextContent().trim();
    }

    /** First element at any depth with that local name, or null. */
    static Element procurar(Element e, String nome) {
        if (e == null) {
            return null;
        }
        if (nome.equals(nome(e))) {
            return e;
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element achado = procurar((Element) n, nome);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** Trimmed text of the first element at any depth with that name, or "". */
    static String valor(Element e, String nome) {
        Element f = procurar(e, nome);
        return f == null ? "" : f.getTextContent().trim();
    }

    static String esc(String texto) {
        if (texto == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(texto.length() + 16);
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String tag(String nome, String valor) {
        return "<" + nome + ">" + esc(valor) + "</" + nome + ">";
    }

    /** The text without a leading XML declaration. */
    static String semDeclaracao(String texto) {
        String t = texto.trim();
        if (t.startsWith("<?xml")) {
            t = t.substring(t.indexOf("?>") + 2).trim();
        }
        return t;
    }
}

// Stand-in for the bundled XML library's element under its minified name (a renamed copy of JDOM2's
// org.jdom2.Element): the same element as xmldom.XmlElement, which it extends, so one element can be
// handled by both name sets.
package d1;

import java.util.List;

import xmldom.NodeLists;
import xmldom.XmlElement;
import xmldom.XmlNamespace;
import xmldom.XmlNode;

public class l_2 extends XmlElement {

    /** Name. */
    public String c;
    /** Namespace. */
    public s_2 d;
    /** Attribute list; null until the element has attributes. */
    public b_2 f;
    /** Live content list. */
    public h_2 g;

    public l_2(String name) {
        this(name, null);
    }

    public l_2(String name, s_2 namespace) {
        super(name, namespace);
        g = new h_2((NodeLists.ContentList) children);
        children = g;
        sync();
    }

    @Override
    protected void sync() {
        super.sync();
        c = tagName;
        d = (s_2) ns;
        if (f == null && jdom().hasAttributes()) {
            f = new b_2(jdom());
        }
    }

    /** Value of the attribute in no namespace, or null. */
    public String a(String name) {
        return attr(name);
    }

    /** First child element with this name and namespace, or null. */
    public l_2 a(String name, s_2 namespace) {
        return (l_2) child(name, namespace);
    }

    /** Sets the namespace. */
    public l_2 a(s_2 namespace) {
        jdom().setNamespace(namespace == null ? null : namespace.jdom());
        sync();
        return this;
    }

    /** Adds a namespace declaration. */
    public boolean b(s_2 namespace) {
        return jdom().addNamespaceDeclaration(namespace.jdom());
    }

    /** First child element with this name in no namespace, or null. */
    public l_2 b(String name) {
        return (l_2) child(name, XmlNamespace.DEFAULT);
    }

    /** Text of the first child element with this name and namespace, or null. */
    public String b(String name, s_2 namespace) {
        return childTextIn(name, namespace);
    }

    /** Text of the first child element with this name in no namespace, or null. */
    public String c(String name) {
        return childText(name);
    }

    /** The child elements with this name and namespace. */
    public h_2.c_2<l_2> c(String name, s_2 namespace) {
        return new h_2.c_2<>(children(name, namespace));
    }

    /** Sets the text. */
    public l_2 e(String text) {
        setText(text);
        return this;
    }

    /** Detaches the element from its parent. */
    public l_2 e() {
        jdom().detach();
        return this;
    }

    /** The attribute list, made when missing. */
    public b_2 f() {
        if (f == null) {
            f = new b_2(jdom());
        }
        return f;
    }

    /** All child elements. */
    public h_2.c_2<l_2> g() {
        return new h_2.c_2<>(childElements());
    }

    /** All content (the list in g). */
    public List<XmlNode> h() {
        return g;
    }

    public String i() {
        return getName();
    }

    public s_2 j() {
        return d;
    }

    public String m() {
        return getText();
    }

    /** A deep, detached copy. */
    public l_2 a_6() {
        return (l_2) clone();
    }
}

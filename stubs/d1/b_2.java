// Stand-in for the bundled XML library's attribute list under its minified name (a renamed copy of
// JDOM2's org.jdom2.AttributeList): a view of the attributes of one element.
package d1;

import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class b_2 {

    /** The attributes, refreshed by every a(String, s_2) lookup. */
    public a_2[] a;

    private final Element owner;

    b_2(Element owner) {
        this.owner = owner;
    }

    /** Index of the attribute with this name and namespace, or -1. */
    public int a(String name, s_2 namespace) {
        List<Attribute> attributes = owner.getAttributes();
        a = new a_2[attributes.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = new a_2(attributes.get(i));
        }
        String uri = namespace == null ? Namespace.NO_NAMESPACE.getURI() : namespace.jdom().getURI();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = attributes.get(i);
            if (uri.equals(attribute.getNamespaceURI()) && name.equals(attribute.getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the attribute, replacing one with the same name and namespace. */
    public boolean a(a_2 attribute) {
        owner.setAttribute(attribute.peer);
        return true;
    }
}

// Stand-in for XStream's reading side under renamed names (new XStream(driver), alias, fromXML).
// XStream does the reading. The shape it reads is the one xmlwriter.CFeXmlSerializer writes: alias()
// also registers, for the aliased class and the classes of its fields, what the xmlannotations say
// (renamed elements, attributes, inline lists), and allows those classes for XStream's security check.
package serialization;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import xmlannotations.XmlAttribute;
import xmlannotations.XmlElement;
import xmlannotations.XmlElementList;
import xmlnaming.ItemTotalCalculator;

public class ConnectionErrorFormatter {

    private final XStream xstream;
    private final Set<Class<?>> registered = new HashSet<>();

    public ConnectionErrorFormatter(ItemTotalCalculator driver) {
        this.xstream = new XStream(driver);
    }

    /** Elements with no matching field are skipped instead of failing the read. */
    public void configure() {
        xstream.ignoreUnknownElements();
    }

    /** The root element name for a class. */
    public void alias(Class<?> type, String name) {
        xstream.alias(name, type);
        register(type);
    }

    public Object fromXml(String xml) {
        try {
            return xstream.fromXML(xml);
        } catch (XStreamException ex) {
            throw new ConversionException(ex.getMessage(), ex);
        }
    }

    private void register(Class<?> type) {
        if (type == null || type == Object.class || type.isPrimitive() || type.isArray() || type.isEnum()
                || type.getName().startsWith("java.") || !registered.add(type)) {
            return;
        }
        xstream.allowTypes(new Class[] {type});
        register(type.getSuperclass());
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            XmlElement element = field.getAnnotation(XmlElement.class);
            XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
            XmlElementList list = field.getAnnotation(XmlElementList.class);
            if (element != null && !element.name().isEmpty()) {
                xstream.aliasField(element.name(), type, field.getName());
            }
            if (attribute != null) {
                xstream.useAttributeFor(type, field.getName());
                if (!attribute.name().isEmpty()) {
                    xstream.aliasAttribute(type, field.getName(), attribute.name());
                }
            }
            Class<?> entryType = entryType(field);
            if (list != null && entryType != null) {
                String entryName = list.name().isEmpty() ? field.getName() : list.name();
                xstream.addImplicitCollection(type, field.getName(), entryName, entryType);
            }
            register(entryType != null ? entryType : field.getType());
        }
    }

    /** The entry class of a collection field, from its generic type. */
    private static Class<?> entryType(Field field) {
        Type generic = field.getGenericType();
        if (Collection.class.isAssignableFrom(field.getType()) && generic instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return null;
    }
}

// Stand-in for the object serializer the code uses under renamed names (shaped like Simple XML's
// Persister(Format).write). Simple XML itself cannot write the CF-e shape from these annotations
// (it writes wrapped lists and rejects null elements), so this writer does the work by reflection:
// - the root element is named by @XmlRoot, or after the class (simple name, first letter lower-case);
// - @XmlAttribute fields become attributes, @XmlElement fields child elements (a nested element for
//   an object), @XmlElementList fields one element per entry named after the field; nulls are skipped;
// - @XmlPropOrder puts the listed elements first, in its order, the rest follow in declaration order;
// - indent 0 writes no whitespace and no XML declaration.
package xmlwriter;

import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xmlannotations.XmlAttribute;
import xmlannotations.XmlElement;
import xmlannotations.XmlElementList;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;
import xmlconfig.SerializerConfig;

public class CFeXmlSerializer {

    private final int indent;

    public CFeXmlSerializer(SerializerConfig config) {
        this.indent = config.getIndent();
    }

    public void write(Object source, Writer out) throws Exception {
        StringBuilder xml = new StringBuilder();
        writeObject(xml, rootName(source.getClass()), source, 0);
        out.write(xml.toString());
        out.flush();
    }

    private static String rootName(Class<?> type) {
        XmlRoot root = type.getAnnotation(XmlRoot.class);
        if (root != null && !root.name().isEmpty()) {
            return root.name();
        }
        String simple = type.getSimpleName();
        return Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
    }

    private void writeObject(StringBuilder xml, String name, Object source, int depth) throws IllegalAccessException {
        List<Field> fields = fieldsOf(source.getClass());
        newLine(xml, depth);
        xml.append('<').append(name);
        for (Field field : fields) {
            XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
            Object value = attribute == null ? null : field.get(source);
            if (value != null) {
                xml.append(' ').append(named(attribute.name(), field)).append("=\"")
                        .append(escape(String.valueOf(value), true)).append('"');
            }
        }
        int start = xml.length();
        xml.append('>');
        int content = xml.length();
        for (Field field : ordered(source.getClass(), fields)) {
            Object value = field.get(source);
            if (value == null) {
                continue;
            }
            XmlElement element = field.getAnnotation(XmlElement.class);
            if (element != null) {
                writeValue(xml, named(element.name(), field), value, depth + 1);
            } else {
                String entryName = named(field.getAnnotation(XmlElementList.class).name(), field);
                for (Object entry : (Iterable<?>) value) {
                    if (entry != null) {
                        writeValue(xml, entryName, entry, depth + 1);
                    }
                }
            }
        }
        if (xml.length() == content) {
            xml.setLength(start);
            xml.append("/>");
        } else {
            newLine(xml, depth);
            xml.append("</").append(name).append('>');
        }
    }

    private void writeValue(StringBuilder xml, String name, Object value, int depth) throws IllegalAccessException {
        if (isSimple(value)) {
            newLine(xml, depth);
            // An enum is written by its toString here, whereas Simple XML writes its name(), so
            // the two differ when toString is overridden.
            xml.append('<').append(name).append('>').append(escape(String.valueOf(value), false))
                    .append("</").append(name).append('>');
        } else {
            // Walks the value's runtime class and never writes a class attribute, where Simple XML
            // adds one when the runtime type differs from the declared type.
            writeObject(xml, name, value, depth);
        }
    }

    private void newLine(StringBuilder xml, int depth) {
        if (indent > 0 && xml.length() > 0) {
            xml.append('\n');
            for (int i = 0; i < depth * indent; i++) {
                xml.append(' ');
            }
        }
    }

    /**
     * Only these types become text; Simple XML also writes types such as Date, Calendar or Locale
     * as text, while here they are walked as objects and, having no annotated fields, come out as
     * an empty element.
     */
    private static boolean isSimple(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum;
    }

    private static String named(String name, Field field) {
        return name.isEmpty() ? field.getName() : name;
    }

    /** Annotated instance fields, superclass fields first, each class in declaration order. */
    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(fieldsOf(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && (field.isAnnotationPresent(XmlElement.class)
                    || field.isAnnotationPresent(XmlElementList.class) || field.isAnnotationPresent(XmlAttribute.class))) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The element fields, those named in @XmlPropOrder first and in its order. */
    private static List<Field> ordered(Class<?> type, List<Field> fields) {
        List<Field> elements = new ArrayList<>();
        for (Field field : fields) {
            if (!field.isAnnotationPresent(XmlAttribute.class)) {
                elements.add(field);
            }
        }
        XmlPropOrder order = type.getAnnotation(XmlPropOrder.class);
        if (order == null) {
            return elements;
        }
        List<String> names = Arrays.asList(order.elements());
        List<Field> result = new ArrayList<>();
        for (String name : names) {
            for (Field field : elements) {
                if (elementName(field).equals(name)) {
                    result.add(field);
                }
            }
        }
        for (Field field : elements) {
            if (!names.contains(elementName(field))) {
                result.add(field);
            }
        }
        return result;
    }

    private static String elementName(Field field) {
        XmlElement element = field.getAnnotation(XmlElement.class);
        return element != null ? named(element.name(), field) : named(field.getAnnotation(XmlElementList.class).name(), field);
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append(attribute ? "&quot;" : "\"");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}

// Stand-in for an XML binding annotation of the object serializer the code uses under renamed names
// (shaped like Simple XML's annotations). It is read by xmlwriter.CFeXmlSerializer.
package xmlannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field written as a child element: a text element for simple values, a nested element for objects; skipped when null. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlElement {

    /** The element's name; empty means the field's name. */
    String name() default "";
}

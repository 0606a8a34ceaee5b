// Stand-in for an XML binding annotation of the object serializer the code uses under renamed names
// (shaped like Simple XML's annotations). It is read by xmlwriter.CFeXmlSerializer.
package xmlannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A list field written inline: one element per entry, each named after the field, with no wrapping element. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlElementList {

    /** The name of each entry's element; empty means the field's name. */
    String name() default "";
}

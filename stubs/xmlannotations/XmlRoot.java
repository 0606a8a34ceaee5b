// Stand-in for an XML binding annotation of the object serializer the code uses under renamed names
// (shaped like Simple XML's annotations). It is read by xmlwriter.CFeXmlSerializer.
package xmlannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class written as an XML element. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlRoot {

    /** The root element's name; empty means the class's simple name with a lower-case first letter. */
    String name() default "";
}

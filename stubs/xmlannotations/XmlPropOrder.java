// Stand-in for an XML binding annotation of the object serializer the code uses under renamed names
// (shaped like Simple XML's @Order). It is read by xmlwriter.CFeXmlSerializer.
package xmlannotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The order of a class's child elements: the names listed come first, in this order, then the others. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlPropOrder {

    String[] elements();
}

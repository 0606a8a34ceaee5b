// Stand-in for a JSON field-name annotation under a renamed name (the shape of Gson's @SerializedName);
// serializer.JsonSerializer writes the field under this name.
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonName {

    String value();
}

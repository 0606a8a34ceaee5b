package reflect;

/**
 * A provider of the mapping questions of ClassMapper; DefaultReflectionProvider answers them
 * directly, BaseReflectionProvider and its subclasses by wrapping another provider.
 */
public interface ReflectionProvider extends ClassMapper {

    /** What is known about a field written as an XML attribute. */
    interface AttributeInfo {
    }
}

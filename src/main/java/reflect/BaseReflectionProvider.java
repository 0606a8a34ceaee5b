/*
 * Sends every question about names, fields, classes and mappers to the ClassMapper it wraps and
 * returns that answer unchanged. It adds no logic of its own, so a subclass changes behaviour only
 * by overriding a method. Methods that are not overridden keep the wrapped object's behaviour,
 * including any exception it throws.
 */
package reflect;

import mapper.CollectionMapper;
import mapper.FieldMapper;

/**
 * Wraps another provider and passes every question on to it; subclasses override the questions
 * they answer themselves.
 */
public class BaseReflectionProvider implements ReflectionProvider {

    /**
     * The wrapped object is a ClassMapper, and every method below delegates to it.
     */
    private final ClassMapper wrapped;

    /**
     * A null argument is accepted here and only fails with NullPointerException on the first
     * forwarded call.
     */
    public BaseReflectionProvider(final ClassMapper wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public String resolveName(String xmlTagName) {
        return wrapped.resolveName(xmlTagName);
    }

    @Override
    public String escapeName(String typeName) {
        return wrapped.escapeName(typeName);
    }

    @Override
    public CollectionMapper getCollectionMapper(Class clazz, Class keyClazz, String fieldName) {
        return wrapped.getCollectionMapper(clazz, keyClazz, fieldName);
    }

    @Override
    public Class realClass(Class type) {
        return wrapped.realClass(type);
    }

    @Override
    public String normalizeName(String typeName) {
        return wrapped.normalizeName(typeName);
    }

    @Override
    public Class findFieldType(Class clazz, String fieldName) {
        return wrapped.findFieldType(clazz, fieldName);
    }

    @Override
    public ReflectionProvider.AttributeInfo getAttributeInfo(Class clazz, String fieldName) {
        return wrapped.getAttributeInfo(clazz, fieldName);
    }

    @Override
    public FieldMapper getFieldMapper(Class clazz, String fieldName) {
        return wrapped.getFieldMapper(clazz, fieldName);
    }

    @Override
    public ReflectionProvider getNestedProvider(Class clazz) {
        // Returns the wrapped object's nested provider as it is, so overrides in a subclass of
        // this class do not apply to nested classes.
        return wrapped.getNestedProvider(clazz);
    }

    @Override
    public String itemFieldName(Class clazz, Class itemType, String fieldName) {
        return wrapped.itemFieldName(clazz, itemType, fieldName);
    }

    @Override
    public String getRealFieldName(Class clazz, String fieldName) {
        return wrapped.getRealFieldName(clazz, fieldName);
    }

    @Override
    public Class loadClass(String name) {
        // Class loading is left entirely to the wrapped object; this class neither caches nor
        // changes the result.
        return wrapped.loadClass(name);
    }

    @Override
    public boolean shouldSerializeField(Class definedIn, String fieldName) {
        // Whether a field is serialized is the wrapped object's answer, unless a subclass
        // overrides this method.
        return wrapped.shouldSerializeField(definedIn, fieldName);
    }
}

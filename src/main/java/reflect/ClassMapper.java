/*
 * Only declarations live here; ReflectionProvider extends this interface, so every provider must
 * implement all thirteen queries, while getAttributeInfo and getNestedProvider return types from
 * ReflectionProvider, which ties the two interfaces to each other.
 */
package reflect;

import mapper.CollectionMapper;
import mapper.FieldMapper;

/**
 * The mapping questions a provider answers: how XML names and Java types and fields correspond.
 * ReflectionProvider is the same interface under the name the providers implement, so any provider
 * can be wrapped by a BaseReflectionProvider.
 */
public interface ClassMapper {

    String resolveName(String xmlTagName);

    String escapeName(String typeName);

    CollectionMapper getCollectionMapper(Class clazz, Class keyClazz, String fieldName);

    Class realClass(Class type);

    String normalizeName(String typeName);

    Class findFieldType(Class clazz, String fieldName);

    /**
     * AttributeInfo declares no members, so through this interface alone the result carries
     * nothing a caller can read.
     */
    ReflectionProvider.AttributeInfo getAttributeInfo(Class clazz, String fieldName);

    FieldMapper getFieldMapper(Class clazz, String fieldName);

    ReflectionProvider getNestedProvider(Class clazz);

    String itemFieldName(Class clazz, Class itemType, String fieldName);

    String getRealFieldName(Class clazz, String fieldName);

    Class loadClass(String name);

    boolean shouldSerializeField(Class definedIn, String fieldName);
}

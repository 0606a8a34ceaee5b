/*
 * Resolves names and classes without any aliasing: the name methods return their argument
 * unchanged, the mapper and type lookups return null, and every field is serialized. Only
 * loadClass does real work, consulting a shared class cache before Class.forName, with the class
 * loader chosen by the class's package.
 */
package reflect;

import cache.ClassCache;
import config.ConfigContext;
import mapper.CollectionMapper;
import mapper.FieldMapper;

public final class DefaultReflectionProvider implements ReflectionProvider {
    public static final String xstreamPackagePrefix;

    static {
        // The prefix keeps everything through ".xstream." (pos + 9, the length of that marker), so
        // a.b.xstream.core.X gives "a.b.xstream.". Without the marker it becomes ".N/A", which a
        // binary class name cannot start with.
        String clazzName = DefaultReflectionProvider.class.getName();
        int pos = clazzName.indexOf(".xstream.");
        xstreamPackagePrefix = pos > 0 ? clazzName.substring(0, pos + 9) : ".N/A";
    }

    /**
     * Supplies the class loader for names outside the prefix.
     */
    public final ConfigContext context;

    public DefaultReflectionProvider(final ConfigContext context) {
        this.context = context;
    }

    @Override
    public String resolveName(String xmlTagName) {
        return xmlTagName;
    }

    @Override
    public String escapeName(String typeName) {
        return typeName;
    }

    @Override
    public CollectionMapper getCollectionMapper(Class clazz, Class keyClazz, String fieldName) {
        return null;
    }

    @Override
    public Class realClass(final Class type) {
        return type;
    }

    @Override
    public String normalizeName(String typeName) {
        return typeName;
    }

    @Override
    public Class findFieldType(final Class clazz, final String fieldName) {
        return null;
    }

    @Override
    public ReflectionProvider.AttributeInfo getAttributeInfo(final Class clazz, final String fieldName) {
        return null;
    }

    @Override
    public FieldMapper getFieldMapper(final Class clazz, String fieldName) {
        return null;
    }

    @Override
    public ReflectionProvider getNestedProvider(Class clazz) {
        return null;
    }

    @Override
    public String itemFieldName(Class clazz, Class itemType, String fieldName) {
        return null;
    }

    @Override
    public String getRealFieldName(final Class clazz, final String fieldName) {
        return fieldName;
    }

    @Override
    public Class loadClass(String original) {
        final Class clazz = (Class) ClassCache.byName.get(original);
        if (clazz != null) {
            return clazz;
        } else {
            final boolean isXStreamClass = original.startsWith(xstreamPackagePrefix);
            final ClassLoader classLoader = isXStreamClass ? DefaultReflectionProvider.class.getClassLoader()
                    : this.context.classLoader;
            try {
                // Classes under the prefix load through this class's own loader and are
                // initialized, as are array names starting with '['; any other class loads through
                // the context loader without being initialized.
                return Class.forName(original, isXStreamClass || original.charAt(0) == '[', classLoader);
            } catch (ClassNotFoundException e) {
                // A missing class surfaces as ClassResolutionException carrying the requested
                // name.
                throw new ClassResolutionException(original);
            }
        }
    }

    @Override
    public boolean shouldSerializeField(final Class definedIn, final String fieldName) {
        return true;
    }
}

/*
 * Overrides three lookups to search entriesByType for the requested class and then each superclass
 * in turn, stopping at the first hit. When nothing in the chain matches, itemFieldName,
 * findFieldType and getAttributeInfo all return null. AliasEntry declares no members.
 */
package reflect;

import java.util.HashMap;

public final class AnnotatedReflectionProvider extends BaseReflectionProvider {

    /**
     * Raw map from a Class key to an AliasEntry; lookups cast each value to AliasEntry, so a value
     * of any other type fails with ClassCastException.
     */
    public final HashMap entriesByType = new HashMap();

    public AnnotatedReflectionProvider(final ClassMapper classMapper) {
        super(classMapper);
    }

    public final class AliasEntry {
    }

    @Override
    public String itemFieldName(Class definedIn, Class classContext, String fieldName) {
        AliasEntry entry = null;
        Class type = definedIn;
        // The walk ends after Object, whose getSuperclass returns null; interfaces also have a
        // null superclass, so for them only the type itself is checked.
        for (; type != null; type = type.getSuperclass()){
            entry = (AliasEntry)entriesByType.get(type);
            if (entry != null) {
                break;
            }
        }
        // an entry carries no data, so a match cannot be resolved
        if (entry != null) {
            throw null;
        }
        return null;
    }

    @Override
    public Class findFieldType(Class currentClass, String fieldName) {
        AliasEntry entry = null;
        for (Class c = currentClass; c != null; c = c.getSuperclass()) {
            entry = (AliasEntry)entriesByType.get(c);
            if (entry != null) {
                break;
            }
        }
        if (entry == null) {
            return null;
        }
        // an entry carries no data, so a match cannot be resolved
        if (fieldName == null) {
            throw null;
        }
        throw null;
    }

    @Override
    public ReflectionProvider.AttributeInfo getAttributeInfo(final Class clazz, final String fieldName) {
        AliasEntry entry = null;
        Class c = clazz;
        while (c != null) {
            entry = (AliasEntry)entriesByType.get(c);
            if (entry != null) {
                break;
            }
            c = c.getSuperclass();
        }
        // an entry carries no data, so a match cannot be resolved
        if (entry != null) {
            throw null;
        }
        return null;
    }
}

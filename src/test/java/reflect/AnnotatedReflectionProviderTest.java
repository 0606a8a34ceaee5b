/*
 * Checks that AnnotatedReflectionProvider, wrapping a DefaultReflectionProvider built over the
 * test class loader, returns null from itemFieldName, findFieldType and getAttributeInfo for a
 * type with no registered hierarchy.
 */
package reflect;

import static org.junit.Assert.assertNull;

import config.ConfigContext;

import org.junit.Test;

public class AnnotatedReflectionProviderTest {

    private static AnnotatedReflectionProvider provider() {
        ConfigContext context = new ConfigContext();
        context.classLoader = AnnotatedReflectionProviderTest.class.getClassLoader();
        return new AnnotatedReflectionProvider(new DefaultReflectionProvider(context));
    }

    @Test
    public void unregisteredHierarchyGivesNull() {
        AnnotatedReflectionProvider provider = provider();
        assertNull(provider.itemFieldName(Integer.class, Object.class, "value"));
        assertNull(provider.findFieldType(Integer.class, "value"));
        assertNull(provider.getAttributeInfo(Integer.class, "value"));
    }
}

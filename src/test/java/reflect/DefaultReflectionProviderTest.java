/*
 * Checks DefaultReflectionProvider.loadClass: a primitive name gives its primitive class, a class
 * name loads through the context's class loader, and an unknown name throws
 * ClassResolutionException carrying that name as its message.
 */
package reflect;

import static org.junit.Assert.assertEquals;

import config.ConfigContext;

import java.util.ArrayList;

import org.junit.Test;

public class DefaultReflectionProviderTest {

    private static DefaultReflectionProvider provider() {
        ConfigContext context = new ConfigContext();
        context.classLoader = DefaultReflectionProviderTest.class.getClassLoader();
        return new DefaultReflectionProvider(context);
    }

    @Test
    public void primitiveNamesComeFromTheCache() {
        assertEquals(int.class, provider().loadClass("int"));
    }

    @Test
    public void otherNamesLoadThroughTheContextLoader() {
        assertEquals(ArrayList.class, provider().loadClass("java.util.ArrayList"));
    }

    @Test
    public void unknownNameThrowsWithTheName() {
        // Returning from the catch ends the test. Reaching the final throw means loadClass did not
        // fail.
        try {
            provider().loadClass("no.such.Type");
        } catch (ClassResolutionException e) {
            assertEquals("no.such.Type", e.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }
}

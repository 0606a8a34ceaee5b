/*
 * Maps the names of the primitive types and void to their Class objects, filled once when the
 * class loads.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Classes known by name without a class loader: the primitive types, which Class.forName cannot load.
 */
public final class ClassCache {

    /**
     * A lookup such as byName.get("int") gives int.class. The name of any other class gives null.
     */
    public static final Map<String, Class<?>> byName = new HashMap<>();

    static {
        for (Class<?> type : new Class<?>[] {boolean.class, byte.class, char.class, short.class, int.class, long.class,
                float.class, double.class, void.class}) {
            // The key is Class.getName(), which for primitives is the keyword itself, such as
            // "boolean" or "void".
            byName.put(type.getName(), type);
        }
    }
}

/*
 * A PDF array, holding its elements in order and reading them by position.
 */
package objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF array.
 */
public class ArrayObject extends BaseObject {

    private final List<BaseObject> items = new ArrayList<>();

    public BaseObject get(int index) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return items.get(index);
    }
}

package objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PDF array.
 */
public class ArrayObject extends BaseObject {

    private final List<BaseObject> items;

    public ArrayObject(BaseObject... items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public BaseObject get(int index) {
        return items.get(index);
    }
}

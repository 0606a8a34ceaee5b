/*
 * A PDF number, stored as a double even when built from an int.
 */
package objects;

/**
 * A PDF number.
 */
public class NumberObject extends BaseObject {

    public double value;

    public NumberObject(int value) {
        this.value = value;
    }
}

package objects;

/**
 * A value of a PDF document (string, number, array, ...).
 */
public abstract class BaseObject {
}

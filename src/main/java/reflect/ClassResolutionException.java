/*
 * Extends RuntimeException, so callers need not declare or catch it.
 */
package reflect;

/**
 * A class name that no class loader could resolve; the message is the name asked for.
 */
public class ClassResolutionException extends RuntimeException {

    public ClassResolutionException(String className) {
        super(className);
    }
}

// Stand-in for XStream's ConversionException under a renamed name: unchecked, thrown by
// serialization.ConnectionErrorFormatter when XStream cannot read a document.
package serialization;

public class ConversionException extends RuntimeException {

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}

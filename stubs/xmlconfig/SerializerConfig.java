// Stand-in for the output settings of the object serializer the code uses under renamed names (shaped
// like Simple XML's Format(int indent)); read by xmlwriter.CFeXmlSerializer.
package xmlconfig;

public class SerializerConfig {

    /** Spaces per nesting level; 0 writes no whitespace at all. */
    final int indent;

    public SerializerConfig(int indent) {
        this.indent = indent;
    }

    public int getIndent() {
        return indent;
    }
}

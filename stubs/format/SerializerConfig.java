// Stand-in for the output settings of the object serializer under another renamed name: the same
// settings as xmlconfig.SerializerConfig.
package format;

public class SerializerConfig extends xmlconfig.SerializerConfig {

    public SerializerConfig(int indent) {
        super(indent);
    }
}

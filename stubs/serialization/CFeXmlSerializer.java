// Stand-in for the object serializer under another renamed name: the same writer as
// xmlwriter.CFeXmlSerializer, with serialize as the name of write.
package serialization;

import format.SerializerConfig;

import java.io.Writer;

public class CFeXmlSerializer extends xmlwriter.CFeXmlSerializer {

    public CFeXmlSerializer(SerializerConfig config) {
        super(config);
    }

    public void serialize(Object source, Writer out) throws Exception {
        write(source, out);
    }
}

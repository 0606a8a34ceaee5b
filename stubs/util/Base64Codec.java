// Stand-in for the Base64 codec under another renamed name: the same codec as codec.Base64Codec.
package util;

public class Base64Codec {

    public static byte[] decode(String text) {
        return codec.Base64Codec.decode(text);
    }
}

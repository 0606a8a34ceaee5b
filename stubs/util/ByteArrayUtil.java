// Stand-in for the array helper the code uses under a renamed name (the shape of commons-lang3's
// ArrayUtils.toPrimitive(Byte[])).
package util;

public class ByteArrayUtil {

    /** The bytes unboxed; null gives null and an empty array an empty array. A null entry throws. */
    public static byte[] toPrimitive(Byte[] array) {
        if (array == null) {
            return null;
        }
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}

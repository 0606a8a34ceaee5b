// Stand-in for the Base64 codec the code uses under renamed names (util.Base64Codec is the same codec);
// java.util.Base64 does the work. Decoding is lenient (MIME): line breaks and other characters outside
// the Base64 alphabet are skipped, as in the SAT replies and web-service payloads it reads.
package codec;

import java.util.Base64;

public class Base64Codec {

    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** Standard Base64 on one line, with padding. */
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}

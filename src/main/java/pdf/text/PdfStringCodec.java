/*
 * Expands a code range, given as two byte strings of the same length, into one forEachValue
 * callback per code. Each code is paired with a value taken from an array, a counting number or an
 * incrementing byte string. A static helper turns a string object into text, picking the decoding
 * from its hex flag, its encoding field and a leading FE FF byte-order mark.
 */
package pdf.text;

import objects.ArrayObject;
import objects.BaseObject;
import objects.Encodings;
import objects.NumberObject;
import objects.StringObject;

public abstract class PdfStringCodec {
    public int sourceOffset;
    public String encodingName;
    public String alternateName;

    /**
     * Vai iterar sobre o intervalo
     */
    public final void enumerateRange(StringObject in, StringObject out, BaseObject copiador) {

        // Both bounds are copied so that rewriting low for every code below does not touch the
        // arrays returned by getBytes.
        byte[] st = in.getBytes();
        byte low[] = new byte[st.length];
        System.arraycopy(st, 0, low, 0, st.length);
        st = out.getBytes();
        byte high[] = new byte[st.length];
        System.arraycopy(st, 0, high, 0, st.length);
        if (low.length != high.length || low.length == 0) {
            throw new IllegalArgumentException("Invalid map.");
        }
        byte ret[] = null;
        if (copiador instanceof StringObject) {
            byte[] value = ((StringObject)copiador).getBytes();
            ret = new byte[value.length];
            System.arraycopy(value, 0, ret, 0, value.length);
        }
        // Bounds are read as big-endian unsigned integers: low <00 41> and high <00 43> give 65
        // and 67, so three codes are produced and the offset nCurrent - nStart runs 0, 1, 2.
        int nStart = 0;
        for (int byteIndex = 0; byteIndex < low.length; byteIndex++) {
            nStart = nStart << 8 | low[byteIndex] & 0xff;
        }
        int nEnd = 0;
        for (int byteIndex = 0; byteIndex < high.length; byteIndex++) {
            nEnd = nEnd << 8 | high[byteIndex] & 0xff;
        }
        for (int nCurrent = nStart; nCurrent <= nEnd; ++nCurrent) {
            int nTemp = nCurrent;
            for (int byteIndex = low.length - 1; byteIndex >= 0; --byteIndex) {
                low[byteIndex] = (byte)nTemp;
                nTemp >>>= 8;
            }
            StringObject cid = new StringObject(low);
            cid.hexWriting = true;
            if (copiador instanceof ArrayObject) {
                forEachValue(cid, ((ArrayObject)copiador).get(nCurrent - nStart));
            }
            else if (copiador instanceof NumberObject) {
                // Example: a base of 100 over that range yields 100, 101 and 102.
                forEachValue(cid, new NumberObject((int) (((NumberObject)copiador).value) + (nCurrent - nStart)));
            }
            else if (copiador instanceof StringObject) {
                StringObject currentValue = new StringObject(ret);
                currentValue.hexWriting = true;
                // Only the last byte is incremented, so 0xFF wraps to 0x00 without carrying into
                // the byte before it.
                ret[ret.length - 1]++;
                forEachValue(cid, currentValue);
            }
        }
    }

    public abstract void forEachValue(StringObject byteCode, BaseObject out);

    public static String detectEncoding(StringObject in) {

        String enc = null;
        if (in.hexWriting) {
                byte ae[] = in.getBytes();
                enc = Encodings.convertToString(ae, "UnicodeBigUnmarked");
        } else if (in.encoding == null || in.encoding.length() == 0) {
            in.getBytes();
            byte ae[] = in.bytes;
            // A leading FE FF (-2, -1 as signed bytes) marks big-endian UTF-16 with a byte-order
            // mark; shorter arrays and other starts decode with the PDF encoding.
            if (ae.length < 2 || ae[0] != -2 || ae[1] != -1) {
                enc = Encodings.convertToString(ae, "PDF");
            } else {
                enc = Encodings.convertToString(ae, "UnicodeBig");
            }
        } else {
            enc = in.value;
        }
        return enc;
    }
}

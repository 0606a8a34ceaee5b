/*
 * Decodes the bytes of a PDF string into Java text, using a built-in table for PDFDocEncoding and
 * Java charsets for everything else.
 */
package objects;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Turns the bytes of PDF strings into text.
 */
public final class Encodings {

    /**
     * PDFDocEncoding (PDF specification, annex D) where it differs from ISO-8859-1: codes 0x18 to 0x1F
     * and 0x80 to 0xA0. The codes it leaves undefined keep their own value.
     */
    private static final char[] PDF_DOC = new char[256];

    static {
        // The table starts with every code mapped to itself, so only the differing ranges need to
        // be overwritten.
        for (int i = 0; i < 256; i++) {
            PDF_DOC[i] = (char) i;
        }
        char[] low = {'\u02D8', '\u02C7', '\u02C6', '\u02D9', '\u02DD', '\u02DB', '\u02DA', '\u02DC'};
        // The eight entries fill codes 0x18 to 0x1F.
        System.arraycopy(low, 0, PDF_DOC, 0x18, low.length);
        char[] high = {'\u2022', '\u2020', '\u2021', '\u2026', '\u2014', '\u2013', '\u0192', '\u2044', '\u2039', '\u203A',
                '\u2212', '\u2030', '\u201E', '\u201C', '\u201D', '\u2018', '\u2019', '\u201A', '\u2122', '\uFB01',
                '\uFB02', '\u0141', '\u0152', '\u0160', '\u0178', '\u017D', '\u0131', '\u0142', '\u0153', '\u0161',
                '\u017E', '\u009F', '\u20AC'};
        // The 33 entries fill codes 0x80 to 0xA0.
        System.arraycopy(high, 0, PDF_DOC, 0x80, high.length);
    }

    /**
     * "PDF" decodes with PDFDocEncoding, "UnicodeBig" as UTF-16 with a byte order mark,
     * "UnicodeBigUnmarked" as UTF-16BE; any other name is a Java charset name.
     */
    public static String convertToString(byte[] bytes, String encoding) {
        if ("PDF".equals(encoding)) {
            char[] text = new char[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                // & 0xff turns the signed byte into an index from 0 to 255, so byte -128 reads
                // entry 128.
                text[i] = PDF_DOC[bytes[i] & 0xff];
            }
            return new String(text);
        }
        if ("UnicodeBig".equals(encoding)) {
            // UTF_16 reads a byte order mark when one is present and assumes big-endian when there
            // is none.
            return new String(bytes, StandardCharsets.UTF_16);
        }
        if ("UnicodeBigUnmarked".equals(encoding)) {
            return new String(bytes, StandardCharsets.UTF_16BE);
        }
        // Charset.forName throws for a name it does not know or cannot parse, and throws
        // IllegalArgumentException for null.
        return new String(bytes, Charset.forName(encoding));
    }
}

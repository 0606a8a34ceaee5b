/*
 * Tests PdfStringCodec in two areas. detectEncoding chooses UTF-16BE for hex strings and for
 * strings with a byte order mark, and PDFDocEncoding otherwise. enumerateRange walks a code range
 * and calls forEachValue once per code. A Recorder subclass captures those calls as hex text, so
 * the expected sequence can be compared as a plain list.
 */
package pdf.text;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import objects.BaseObject;
import objects.NumberObject;
import objects.StringObject;

import org.junit.Test;

public class PdfStringCodecTest {

    /** Records each code and value as "code=value". */
    private static final class Recorder extends PdfStringCodec {
        final List<String> calls = new ArrayList<>();

        @Override
        public void forEachValue(StringObject byteCode, BaseObject out) {
            String value = out instanceof NumberObject ? String.valueOf((int) ((NumberObject) out).value)
                    : hex(((StringObject) out).getBytes());
            calls.add(hex(byteCode.getBytes()) + "=" + value);
        }
    }

    /**
     * Writes two uppercase hex digits per byte, so {0x01, 0x0A} becomes "010A".
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    @Test
    public void hexStringDecodesAsUtf16BigEndian() {
        StringObject in = new StringObject(new byte[] {0x00, 0x41, 0x20, (byte) 0xAC});
        // Setting hexWriting alone selects UTF-16BE here: 00 41 decodes to A and 20 AC to U+20AC.
        in.hexWriting = true;
        assertEquals("A\u20AC", PdfStringCodec.detectEncoding(in));
    }

    @Test
    public void byteOrderMarkDecodesAsUtf16() {
        // FE FF marks UTF-16 and is not part of the text: 00 4F gives O and 00 6C gives l.
        assertEquals("Ol", PdfStringCodec.detectEncoding(new StringObject(new byte[] {(byte) 0xFE, (byte) 0xFF, 0x00, 0x4F, 0x00, 0x6C})));
    }

    @Test
    public void plainTextDecodesWithPdfDocEncoding() {
        // Without either marker the bytes go through PDFDocEncoding, where 0x80 maps to U+2022 and
        // 0xE9 to é.
        assertEquals("A\u2022\u00E9", PdfStringCodec.detectEncoding(new StringObject(new byte[] {0x41, (byte) 0x80, (byte) 0xE9})));
    }

    @Test
    public void numberRangeCountsUpFromTheBase() {
        Recorder recorder = new Recorder();
        // Both range ends are inclusive: 010A to 010C is three codes, numbered 10, 11, 12 from the
        // base.
        recorder.enumerateRange(new StringObject(new byte[] {0x01, 0x0A}), new StringObject(new byte[] {0x01, 0x0C}), new NumberObject(10));
        assertEquals(List.of("010A=10", "010B=11", "010C=12"), recorder.calls);
    }

    @Test
    public void stringRangeIncrementsTheLastByte() {
        Recorder recorder = new Recorder();
        // With a string base, each later code adds one to the base's last byte: 0041, then 0042.
        recorder.enumerateRange(new StringObject(new byte[] {0x20}), new StringObject(new byte[] {0x21}), new StringObject(new byte[] {0x00, 0x41}));
        assertEquals(List.of("20=0041", "21=0042"), recorder.calls);
    }
}

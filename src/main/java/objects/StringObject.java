/*
 * A PDF string held as raw bytes, as text with a named encoding, or as both, with the bytes made
 * from the text when needed.
 */
package objects;

import java.nio.charset.StandardCharsets;

/**
 * A PDF string: its raw bytes, or text already decoded with a named encoding.
 */
public class StringObject extends BaseObject {

    /** Written as a hex string (<...>) rather than a literal one. */
    public boolean hexWriting;
    /** Encoding of value; empty when the string is held as raw bytes. */
    public String encoding = "";
    /** The text, when the string is held as text. */
    public String value;
    public byte[] bytes;

    /** Keeps a copy, so later changes to the caller's array do not reach this string. */
    public StringObject(byte[] bytes) {
        // A null array throws NullPointerException here.
        this.bytes = bytes.clone();
    }

    /** The raw bytes; when only the text is held, they are made from it, one byte per character. */
    public byte[] getBytes() {
        if (bytes == null) {
            // The bytes are made once and cached, so a later change to value does not change them.
            // Characters above U+00FF become '?'.
            bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        return bytes;
    }
}

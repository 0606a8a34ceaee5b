/*
 * Precomputes the 256-entry table for the CRC-16 described above and computes the CRC of a byte
 * array one byte at a time.
 */
package drs;

/**
 * Tabela do CRC-16 (polinômio 0x1021, MSB primeiro, valor inicial 0) usado no campo edc-word dos
 * quadros DRS: crc = ((crc << 8) & 0xffff) ^ TABLE[((crc >> 8) ^ b) & 0xff].
 */
public final class Crc16 {

    public static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Each entry is its index moved into the high byte and shifted eight times, XOR-ing in
            // 0x1021 whenever the top bit drops out.
            int crc = i << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0) ? ((crc << 1) ^ 0x1021) : (crc << 1);
            }
            TABLE[i] = crc & 0xffff;
        }
    }

    /** CRC-16 dos bytes, como comparado com o edc-word na recepção. */
    public static int compute(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // & binds tighter than ^, so the shifted value is masked to 16 bits before the XOR.
            // Masking the index with 0xff cancels the sign extension of negative bytes. Empty
            // input gives 0.
            crc = ((crc << 8) & 0xffff ^ TABLE[((crc >> 8) ^ b) & 0xff]) & 0xffff;
        }
        return crc;
    }
}

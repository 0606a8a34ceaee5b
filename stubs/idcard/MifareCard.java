/* Stand-in for a Mifare Classic 1K card, the input of the ID card reader stand-in (IdCardServiceStandIn). */
package idcard;

/**
 * 64 blocks of 16 bytes in 16 sectors of 4. Block 0 holds the serial; the last block of each sector
 * (the trailer) holds key A (bytes 0-5), the access bits and key B (bytes 10-15), both keys FF..FF
 * on a new card. Fill {@link #blocks} before placing the card on the reader.
 */
public class MifareCard {

    public final byte[] serial;
    public final byte[][] blocks = new byte[64][16];

    public MifareCard(byte[] serial) {
        this.serial = serial.clone();
        byte bcc = 0;
        for (int i = 0; i < 4; i++) {
            blocks[0][i] = serial[i];
            bcc ^= serial[i];
        }
        blocks[0][4] = bcc;
        blocks[0][5] = 0x08;
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = blocks[sector * 4 + 3];
            for (int i = 0; i < 16; i++) {
                trailer[i] = (byte) 0xFF;
            }
            trailer[7] = 0x07;
            trailer[8] = (byte) 0x80;
            trailer[9] = 0x69;
        }
    }
}

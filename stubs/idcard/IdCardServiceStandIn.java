/* Stand-in for the ID card service and its Mifare reader (package com.sunmi.idcardservice, action com.sunmi.idcard). */
package idcard;

import java.util.Arrays;

/**
 * A Mifare reader whose input is the card placed on it ({@link #place(MifareCard)}, {@link #remove()}).
 * rfCard selects the card; rfAuthEntication opens the sector of a block when the key matches key A
 * or key B of its trailer; reads, writes and value operations work in the opened sector. Value
 * blocks use the Mifare layout (value, inverted value, value, address bytes). Only Mifare cards
 * are known, so the ID, NAN, EM and CPU card commands find no card. Returns 0 on success, -1 otherwise.
 * Under Robolectric, register an instance for the bind intent with
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class IdCardServiceStandIn extends IIdCardService.Stub {

    private final Reader reader = new Reader();

    @Override
    public ArgLogBuilder getMifareService() {
        return reader;
    }

    public void place(MifareCard card) {
        reader.place(card);
    }

    public void remove() {
        reader.place(null);
    }

    private static final class Reader extends ArgLogBuilder.Stub {
        private MifareCard card;
        private boolean halted;
        private int openSector = -1;

        synchronized void place(MifareCard card) {
            this.card = card;
            halted = false;
            openSector = -1;
        }

        private boolean open(int block) {
            return card != null && !halted && block >= 0 && block < 64 && block / 4 == openSector;
        }

        private boolean dataBlock(int block) {
            return open(block) && block != 0 && block % 4 != 3;
        }

        private static int readInt(byte[] b, int at) {
            return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
        }

        private static void writeInt(byte[] b, int at, int v) {
            for (int i = 0; i < 4; i++) {
                b[at + i] = (byte) (v >> (8 * i));
            }
        }

        private boolean valueBlock(byte[] b) {
            int v = readInt(b, 0);
            return readInt(b, 4) == ~v && readInt(b, 8) == v
                    && b[12] == b[14] && b[13] == b[15] && b[12] == (byte) ~b[13];
        }

        private void writeValue(int block, int value) {
            byte[] b = card.blocks[block];
            writeInt(b, 0, value);
            writeInt(b, 4, ~value);
            writeInt(b, 8, value);
            b[12] = b[14] = (byte) block;
            b[13] = b[15] = (byte) ~block;
        }

        @Override
        public synchronized int rfCard(byte[] cardType, byte[] serial) {
            if (card == null || halted) {
                return -1;
            }
            openSector = -1;
            cardType[0] = card.blocks[0][5];
            System.arraycopy(card.serial, 0, serial, 0, Math.min(serial.length, card.serial.length));
            return 0;
        }

        @Override
        public synchronized int rfAuthEntication(int block, byte[] key) {
            openSector = -1;
            if (card == null || halted || block < 0 || block >= 64 || key.length < 6) {
                return -1;
            }
            byte[] trailer = card.blocks[block / 4 * 4 + 3];
            byte[] k = Arrays.copyOf(key, 6);
            // Either key opens the sector for every operation here, because the access bits in
            // trailer bytes 6 to 9 are never consulted; a real Mifare Classic card grants each
            // operation only to the key its access bits name.
            if (Arrays.equals(k, Arrays.copyOfRange(trailer, 0, 6)) || Arrays.equals(k, Arrays.copyOfRange(trailer, 10, 16))) {
                openSector = block / 4;
                return 0;
            }
            return -1;
        }

        @Override
        public synchronized int rfRead(int block, byte[] data) {
            if (!open(block)) {
                return -1;
            }
            // The block is copied as stored, trailer included, so key A reads back as it was set;
            // a real Mifare Classic card never returns key A and gives zeros in its place.
            System.arraycopy(card.blocks[block], 0, data, 0, Math.min(16, data.length));
            return 0;
        }

        @Override
        public synchronized int rfWrite(int block, byte[] data) {
            if (!open(block) || block == 0) {
                return -1;
            }
            Arrays.fill(card.blocks[block], (byte) 0);
            System.arraycopy(data, 0, card.blocks[block], 0, Math.min(16, data.length));
            return 0;
        }

        @Override
        public synchronized int rfInitVal(int block, int value) {
            if (!dataBlock(block)) {
                return -1;
            }
            writeValue(block, value);
            return 0;
        }

        @Override
        public synchronized int rfReadVal(int block, int[] value) {
            if (!dataBlock(block) || !valueBlock(card.blocks[block])) {
                return -1;
            }
            value[0] = readInt(card.blocks[block], 0);
            return 0;
        }

        @Override
        public synchronized int rfIncrement(int block, int value) {
            if (!dataBlock(block) || !valueBlock(card.blocks[block])) {
                return -1;
            }
            writeValue(block, readInt(card.blocks[block], 0) + value);
            return 0;
        }

        @Override
        public synchronized int rfDecrement(int block, int value) {
            if (!dataBlock(block) || !valueBlock(card.blocks[block])) {
                return -1;
            }
            writeValue(block, readInt(card.blocks[block], 0) - value);
            return 0;
        }

        @Override
        public synchronized int rfhalt() {
            if (card == null) {
                return -1;
            }
            halted = true;
            openSector = -1;
            return 0;
        }

        @Override
        public int readSBInfo(byte[] respCode, byte[] info) {
            return -1;
        }

        @Override
        public int readNAN(int mode, byte[] data, byte[] info, byte[] uid) {
            return -1;
        }

        @Override
        public int beep(int delay) {
            return 0;
        }

        @Override
        public int getEMID(byte[] cardSerial, byte[] emId) {
            return -1;
        }

        @Override
        public int getCPUCardState(byte[] state) {
            return -1;
        }
    }
}

/*
 * Builds byte payloads for printer commands. byteMerger concatenates command pieces, and
 * getBytesFromBitMap turns a Bitmap into the header and 1-bit rows of a raster image.
 */
package br.com.brirelor.tectoy.service;

import android.graphics.Bitmap;

/**
 * Montagem de comandos de impressão em bytes.
 */
public class BytesUtil {

    /** Junta dois blocos de bytes, o primeiro seguido do segundo. */
    public static byte[] byteMerger(byte[] primeiro, byte[] segundo) {
        // Neither argument may be null; two empty arrays give an empty result.
        byte[] resultado = new byte[primeiro.length + segundo.length];
        System.arraycopy(primeiro, 0, resultado, 0, primeiro.length);
        System.arraycopy(segundo, 0, resultado, primeiro.length, segundo.length);
        return resultado;
    }

    /**
     * Parâmetros e dados da imagem raster que seguem {@code GS v 0 m}: xL xH (bytes por linha),
     * yL yH (linhas) e, linha a linha, 1 bit por ponto, o mais significativo à esquerda. O ponto é
     * branco quando vermelho, verde e azul passam de 0xA0, como em TecToyService.imprimirBMP, e
     * preto (bit 1) nos demais casos.
     */
    public static byte[] getBytesFromBitMap(Bitmap bitmap) {
        int largura = bitmap.getWidth();
        int altura = bitmap.getHeight();
        // Rows are padded to whole bytes: a width of 10 gives (10+7)/8 = 2 bytes per row, with the
        // last 6 bits left at 0 (white).
        int bytesLinha = (largura + 7) / 8;

        byte[] dados = new byte[4 + bytesLinha * altura];
        // Both counts are little-endian; a height of 300 stores 44, then 1.
        dados[0] = (byte) (bytesLinha & 0xFF);
        dados[1] = (byte) ((bytesLinha >> 8) & 0xFF);
        dados[2] = (byte) (altura & 0xFF);
        dados[3] = (byte) ((altura >> 8) & 0xFF);

        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Alpha is ignored, and each channel must exceed 0xA0, so a grey of exactly 0xA0
                // prints black.
                boolean branco = (0xff & (pixel >> 16)) > 0xA0 && (0xff & (pixel >> 8)) > 0xA0 && (0xff & pixel) > 0xA0;
                if (!branco) {
                    // Example: x = 9 lands in the row's second byte at bit 0x80 >> 1 = 0x40.
                    dados[4 + y * bytesLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return dados;
    }
}

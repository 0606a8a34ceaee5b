/*
 * Checks that BMP.getBitsImageData sets one bit per dark pixel in row-major order, and that
 * buildPOSCommand appends the mode and width bytes to the prefix. It then packs the bits of a
 * 24-dot band into 3 bytes per column, with the top pixel in the high bit. A second case renders a
 * QR code into a 256x256 bitmap that has dark dots and a light corner.
 */
package br.com.tellevia.framework.mobile.gne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.BitSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pontos de um bitmap pequeno e o comando ESC * 33 da faixa de 24 pontos, como
 * TelleviaMobile.fnImprimirLogoBMP os monta.
 */
@RunWith(RobolectricTestRunner.class)
public class BMPTest {

	@Test
	public void faixaEscAsteriscoDeUmBitmapPequeno() {
		BMP bmp = new BMP();
		Bitmap imagem = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 24; y++) {
			imagem.setPixel(0, y, Color.WHITE);
			imagem.setPixel(1, y, Color.WHITE);
		}
		imagem.setPixel(0, 0, Color.BLACK);		// coluna 0: linha 0 e linha 23
		imagem.setPixel(0, 23, Color.BLACK);
		// DKGRAY is counted as a dot as well, so not only pure black is taken as dark.
		imagem.setPixel(1, 8, Color.DKGRAY);	// coluna 1: linha 8

		BitSet pontos = bmp.getBitsImageData(imagem);
		assertTrue(pontos.get(0));
		// Bit index is y * width + x, so row 23 of column 0 is 23 * 2 = 46.
		assertTrue(pontos.get(23 * 2));
		assertTrue(pontos.get(8 * 2 + 1));
		assertEquals(3, pontos.cardinality());

		// After the 0x1B 0x2A prefix come mode 33, then the width as low byte 2 and high byte 0.
		byte[] selecao = bmp.buildPOSCommand(new byte[] {0x1B, 0x2A}, (byte) 33, (byte) 2, (byte) 0);
		assertArrayEquals(new byte[] {0x1B, 0x2A, 33, 2, 0}, selecao);

		// A mesma conta de fnImprimirLogoBMP: 3 bytes verticais por coluna, bit alto em cima.
		byte[] faixa = new byte[2 * 3];
		for (int x = 0; x < 2; x++) {
			for (int dest = 0; dest < 3; dest++) {
				byte fatia = 0;
				for (int pixel = 0; pixel < 8; pixel++) {
					fatia <<= 1;
					// Worked: column 0, dest 2, pixel 7 gives 8*2*2 + 0 + 7*2 = 46, row 23, which
					// lands in the low bit of the third byte as 0x01.
					int indice = 8 * dest * 2 + x + pixel * 2;
					// BitSet.length() is the highest set bit plus one, so rows past it simply read
					// as empty.
					if (indice < pontos.length() && pontos.get(indice)) {
						fatia |= 1;
					}
				}
				faixa[x * 3 + dest] = fatia;
			}
		}
		// Column 1 row 8 is the first pixel of its second byte, hence 0x80 at index 4.
		assertArrayEquals(new byte[] {(byte) 0x80, 0x00, 0x01, 0x00, (byte) 0x80, 0x00}, faixa);
	}

	@Test
	public void qrcodeEmBitmap() throws Exception {
		Bitmap qr = new BMP().fnGerarQrcodeBMP("https://127.0.0.1/qrcode?p=123");
		assertEquals(256, qr.getWidth());
		assertEquals(256, qr.getHeight());

		BitSet pontos = new BMP().getBitsImageData(qr);
		assertFalse(pontos.get(0));							// margem branca
		assertTrue(pontos.cardinality() > 0);
	}
}

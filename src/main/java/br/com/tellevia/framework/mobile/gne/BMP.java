/*
 * Turns images into printer dot data. fnCarregarLogoBMP decodes an image file and asks
 * getBitsImageData for a row-major set of dark dots. It then writes those dots again, column by
 * column, after an FS q header that buildPOSCommand puts together in the caller's buffer.
 * fnGerarQrcodeBMP renders a QR Code as a black-and-white Bitmap, which is the same Bitmap type
 * getBitsImageData reads. The class keeps no state between calls.
 */
package br.com.tellevia.framework.mobile.gne;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;

/**
 * Imagens para a impressora: le bitmaps e gera QR Codes, e os converte nos pontos que os comandos
 * de imagem ESC/POS (ESC *, FS q) enviam.
 */
public class BMP {

	/** Lado, em pontos, do bitmap do QR Code. */
	private static final int TAMANHO_QRCODE = 256;

	/** FS q: grava imagens na memoria da impressora (impressas depois com FS p n 0). */
	private static final byte[] COMANDO_GRAVAR_LOGO = {0x1C, 0x71};

	public BMP() {
	}

	/**
	 * Le o bitmap do arquivo e monta em out o comando que o grava como logotipo 1 na memoria da
	 * impressora (FS q 1 xL xH yL yH d1...dk). A imagem e gravada em colunas de y bytes, de cima
	 * para baixo, com o bit mais alto em cima; largura e altura sao arredondadas para multiplos
	 * de 8 pontos com pontos brancos.
	 *
	 * @param path Caminho do arquivo de imagem
	 * @param out  Buffer que recebe o comando a partir da posicao 0
	 * @return 1 logotipo carregado; 0 arquivo nao lido ou comando maior que o buffer
	 */
	public int fnCarregarLogoBMP(String path, byte[] out) {
		Bitmap imagem = BitmapFactory.decodeFile(path);
		if (imagem == null) {
			return 0;
		}

		int largura = imagem.getWidth();
		int altura = imagem.getHeight();
		// Width and height are rounded up to whole bytes. A 100 x 50 pixel image gives x = 13 and
		// y = 7, which is a 104 x 56 dot area.
		int x = (largura + 7) / 8;
		int y = (altura + 7) / 8;
		// The header is FS q, the count 1, then x and y as 16-bit values with the low byte first.
		// For example, x = 300 is sent as 0x2C, 0x01.
		byte[] comando = buildPOSCommand(COMANDO_GRAVAR_LOGO, (byte) 1,
				(byte) (x & 0xFF), (byte) ((x >> 8) & 0xFF), (byte) (y & 0xFF), (byte) ((y >> 8) & 0xFF));

		// The data is x * 8 columns of y bytes each, so 13 x 7 needs 728 bytes after the header.
		// Nothing is copied into out until this check passes, so a buffer that is too small is
		// left untouched.
		if (comando.length + x * y * 8 > out.length) {
			return 0;
		}

		BitSet pontos = getBitsImageData(imagem);
		System.arraycopy(comando, 0, out, 0, comando.length);

		int indice = comando.length;
		// The output is column-major. For each dot column, the y bytes go from top to bottom.
		// Because the byte shifts left before each OR, the first row of every group of eight lands
		// in bit 7.
		for (int coluna = 0; coluna < x * 8; coluna++) {
			for (int linhaByte = 0; linhaByte < y; linhaByte++) {
				byte fatia = 0;
				for (int bit = 0; bit < 8; bit++) {
					fatia <<= 1;
					int linha = linhaByte * 8 + bit;
					// Dots beyond the real width or height are the padding from rounding up, and
					// they stay 0 (white).
					if (coluna < largura && linha < altura && pontos.get(linha * largura + coluna)) {
						fatia |= 1;
					}
				}
				out[indice++] = fatia;
			}
		}
		return 1;
	}

	/**
	 * Gera o bitmap (preto e branco) do QR Code dos dados, com correcao de erro M.
	 */
	public Bitmap fnGerarQrcodeBMP(String dados) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

		BitMatrix matriz = new MultiFormatWriter().encode(dados, BarcodeFormat.QR_CODE, TAMANHO_QRCODE, TAMANHO_QRCODE, hints);
		int largura = matriz.getWidth();
		int altura = matriz.getHeight();
		int[] pixels = new int[largura * altura];

		for (int y = 0; y < altura; y++) {
			for (int x = 0; x < largura; x++) {
				pixels[y * largura + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, largura, 0, 0, largura, altura);
		return bitmap;
	}

	/**
	 * Pontos da imagem, linha a linha: o bit (y * largura + x) fica ligado quando o pixel (x, y) e
	 * escuro (luminancia abaixo de 128). Pixels transparentes contam como brancos.
	 */
	public BitSet getBitsImageData(Bitmap imagem) {
		int largura = imagem.getWidth();
		int altura = imagem.getHeight();
		BitSet pontos = new BitSet(largura * altura);

		for (int y = 0; y < altura; y++) {
			for (int x = 0; x < largura; x++) {
				int cor = imagem.getPixel(x, y);
				// An unset bit already means white, so skipping mostly transparent pixels is
				// enough to leave them unprinted.
				if (Color.alpha(cor) < 128) {
					continue;
				}
				// Luminance is weighted 299/587/114 in thousandths. Pure red (255,0,0) gives 76
				// and prints as a dot. Pure yellow (255,255,0) gives 225 and does not.
				int luminancia = (Color.red(cor) * 299 + Color.green(cor) * 587 + Color.blue(cor) * 114) / 1000;
				if (luminancia < 128) {
					pontos.set(y * largura + x);
				}
			}
		}
		return pontos;
	}

	/**
	 * Junta o comando e seus argumentos, ex.: {ESC, '*'} com 33, nL, nH da ESC * 33 nL nH.
	 */
	public byte[] buildPOSCommand(byte[] comando, byte... argumentos) {
		// Builds a new array of comando followed by argumentos; neither input array is changed.
		byte[] resultado = new byte[comando.length + argumentos.length];
		System.arraycopy(comando, 0, resultado, 0, comando.length);
		System.arraycopy(argumentos, 0, resultado, comando.length, argumentos.length);
		return resultado;
	}
}

/*
 * Formats receipt text for a 32-column printer and converts a QR code into raster print commands.
 * escreverPadrao word-wraps long text into asterisk-framed lines before handing it to
 * Utils.escreverPadrao; several styling hooks are empty and others append fields set in the
 * constructor. gerarQrCode encodes the data with ZXing and copies the bit matrix into a 0/1 grid
 * padded to a multiple of 8 rows. outconv then writes a header and column bytes for each 8-row
 * band to a text file in external storage rather than into the buffer it is given.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.AberturaTexto;
import br.com.tellevia.framework.mobile.FechamentoDuasPartes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Nonus extends Formatacao {

	
	@Override
	public void escreverPadrao(String texto, StringBuffer buffer) {
		
		// Only text longer than 32 characters is rewrapped; shorter text goes straight to the
		// common call at the end.
		if(texto.length() > 32){
			
			// Literal asterisks are dropped first because the asterisk then serves as the word
			// separator and as the line frame.
			texto = texto.replace("*", "");
			texto = texto.replace(" ", "*");
			
			String[] palavras = texto.split("\\*");
			String aux = "";
			
			for(int i = 0; i < palavras.length; i++){
				
				// A line is flushed when the current text plus the next word and a space reaches
				// 28 characters, which leaves room for the two framing asterisks within 32
				// columns.
				if(AberturaTexto.abrir(aux).append(palavras[i]).append(" ").toString().length() >= (32-4)){
					
					Utils.escreverPadrao("*" + aux.trim() + "*", buffer, 32);
					aux = "";
					
				}

				aux = FechamentoDuasPartes.fechar(AberturaTexto.abrir(aux), palavras[i], " ");
				
			}
			
			// The last partial line is framed the same way and printed by the common call below.
			texto = "*" + aux.trim() + "*";
		}
		
		Utils.escreverPadrao(texto, buffer, 32);
	}



	boolean condensado = false;
	private Context context; 

	public Nonus(Context context) {

		this.context = context;
		condLiga     = "" + ((char) 27) + ((char) 85) + ((char) 1);
		condDesl     = "" + ((char) 27) + ((char) 85) + ((char) 1);
		negritoLiga  = "";
		negritoDesliga = "";                                              
		reiniciar    = "" + ((char) 27) + ((char) 109) + ((char) 32) + ((char) 27) + ((char) 85) + ((char) 1);
	}

	@Override
	public void centralizar(StringBuffer buffer, boolean ativar) {
		
	}

	@Override
	public void justificar(StringBuffer buffer, boolean ativar) {
		
	}

	@Override
	public void condensado(StringBuffer buffer, boolean ativar, boolean UKS) {

	}

	@Override
	public void expandido(StringBuffer buffer, String texto, boolean ativar) {

	}	

	@Override
	public void negrito(StringBuffer buffer, String texto, boolean ativar) {
		if(ativar){

			buffer.append(negritoLiga);
			escreverPadrao(texto, buffer);

		}else{

			buffer.append(negritoDesliga);

		}

	}

	@Override
	public void sublinhado(StringBuffer buffer, boolean ativar) {
		
	}

	@Override
	public void escreverVenda(String texto, StringBuffer buffer) {
		
		// Sale lines use a width of 31, one less than the 32 used by escreverPadrao.
		Utils.escrever(texto, buffer, 31, context);
		
	}

	@Override
	public void reiniciarParam(StringBuffer buffer) {

		buffer.append(negritoDesliga);

	}

	@Override
	public void logotipo(StringBuffer buffer, boolean imprimir) {
		
	}

	@Override
	public void linhaDivisoria(StringBuffer buffer) {

		// 32 underscores, one per column of the printed width.
		buffer.append("________________________________");

	}

	@Override
	public HashMap<String, String> identificaStatus(String texto) {
		
		// No status parsing is done, so callers receive null.
		return null;
	}

	@Override
	public void gerarQrCode(String sdados, StringBuffer qrCode) {


		BitMatrix bitmap = null;
		MultiFormatWriter qrcWriter = new MultiFormatWriter();

		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// A character set hint is added only when some character is above 0xFF; otherwise no hint
		// is passed.
		String encoding = guessAppropriateEncoding(sdados);

		if (encoding != null) {
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

		try {
			// The QR code is requested at 380x360 with error correction level M. If encode throws,
			// nothing is generated.
			bitmap = qrcWriter.encode(sdados, BarcodeFormat.QR_CODE, 380, 360, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			// On an encoding failure the stack trace is printed and no file is written.
			return;
		}


		final int WHITE = 0xFFFFFFFF;
		final int BLACK = 0xFF000000;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();


		// Rows are rounded up to a multiple of 8 so that each band in outconv reads 8 full rows,
		// with the extra rows left at 0; a height of 361 gives 368 rows.
		int tempBar[][] = new int[(int)Math.ceil(height / 8.0) * 8][width];


		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.get(x,y) ? BLACK: WHITE; 
				if(pixel == BLACK) tempBar[y][x] = 1;
				else  tempBar[y][x] = 0;           		
			}
		}

		outconv(tempBar, width, (int)Math.ceil(height / 8.0) * 8, qrCode);

	}

	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}

	// Grava em arquivo os comandos de impressao da imagem, em faixas de 8 linhas
	private void outconv(int[][] input,int width,int height,StringBuffer qrCode) {

		int j1,j0,j;
		char temp;

		// The width is sent as two values with width = j0 + 256*j1, so a width of 380 gives j0 124
		// and j1 1.
		if (width <= 255) {
			j0 = width;
			j1 = 0;
		} else {
			j0 = width - 256;
			j1 = 1;
		}

		try{

			// The file is rewritten on each call, because FileOutputStream truncates an existing
			// file.
			File arq              = new File(Environment.getExternalStorageDirectory(),  "ComandoQRCodeNonus.txt");
			arq.createNewFile();
			FileOutputStream fos  = new FileOutputStream(arq);
			OutputStreamWriter arquivo = new OutputStreamWriter(fos);

			for ( int k4 = 0; k4 < height; k4 += 8){

				arquivo.append(Integer.toString(27) + "*");
				arquivo.append(Integer.toString(75) + "*");
				arquivo.append(Integer.toString(j0) + "*");
				arquivo.append(Integer.toString(j1) + "*");

				j = 0;
				while (j < width) {        

					temp = 0x00;

					for( int i0 = 0; i0 < 8; i0++){
						// Row k4+i0 goes into bit i0, so the top row of the band sits in bit 0
						// before the reversal.
						temp = (char) (temp | input[k4+i0][j] << i0);
					}

					// After the reversal the top row is the most significant bit, so a band with
					// only its top pixel set gives 1, which becomes 128.
					temp = reverse(temp);

					arquivo.append((int)temp + "*");

					j++;
					if((j + k4) % width == 0){
						arquivo.append("\n");
					}
				}
			}

			arquivo.close();
			fos.close();

		}
		catch (Exception ex) {}
	}

	/**
	 * Reverses the order of the low 8 bits by swapping nibbles, then bit pairs, then single bits;
	 * 0x01 becomes 0x10, then 0x40, then 0x80.
	 */
	private char reverse(char input) {
		char output;

		output = (char) ((0x000F & input) << 4 | (0x00F0 & input) >> 4);
		output = (char) ((0x0033 & output) << 2 | (0x00CC & output) >> 2);
		output = (char) ((0x0055 & output) << 1 | (0x00AA & output) >> 1);

		return output;
	}

}

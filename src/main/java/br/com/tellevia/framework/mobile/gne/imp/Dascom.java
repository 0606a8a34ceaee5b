/*
 * Keeps the inherited Tellevia commands and 48/64 widths, replacing only the QR Code output with a
 * text marker.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 80 mm: 48 colunas, 64 na condensada. O QR Code e impresso pelo framework a partir do bitmap QRCODEDASCOM.bmp.
 */
public class Dascom extends Tellevia {

	public Dascom(Context context) {

		super(context);
	}

	/**
	 * Escreve apenas a marca "QR Code": o framework corta o DANFE nesta marca e envia ali o
	 * bitmap QRCODEDASCOM.bmp gerado pelo layout.
	 */
	@Override
	public void gerarQrCode(String sdados, StringBuffer qrCode) {

		// The data in sdados never reaches the buffer.
		qrCode.append("QR Code");
	}
}

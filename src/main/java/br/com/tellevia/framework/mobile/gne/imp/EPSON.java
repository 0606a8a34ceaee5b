/*
 * Adds nothing to Tellevia_2100, so all formatting, widths and commands come from that class.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 80 mm com logotipo em bitmap e codigo de barras proprio: a mesma formatacao da
 * Tellevia_2100.
 */
public class EPSON extends Tellevia_2100 {

	public EPSON(Context context) {

		super(context);
	}
}

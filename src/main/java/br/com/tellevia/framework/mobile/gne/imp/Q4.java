/*
 * Adds nothing to Tellevia_2100, so every formatting method and command comes from that class.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 80 mm com logotipo em bitmap e codigo de barras proprio: a mesma formatacao da
 * Tellevia_2100.
 */
public class Q4 extends Tellevia_2100 {

	public Q4(Context context) {

		super(context);
	}
}

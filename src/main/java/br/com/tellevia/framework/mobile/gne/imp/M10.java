/*
 * Inherits TECTOY_250 unchanged, including its 32/42 widths and bitmap logo marker.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora interna de 58 mm: a mesma formatacao da TECTOY_250.
 */
public class M10 extends TECTOY_250 {

	public M10(Context context) {

		super(context);
	}
}

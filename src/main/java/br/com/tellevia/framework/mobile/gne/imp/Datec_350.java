/*
 * Uses Tellevia unchanged, so its 48/64 widths and ESC/POS commands apply.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 80 mm: 48 colunas, 64 na fonte condensada. Comandos ESC/POS.
 */
public class Datec_350 extends Tellevia {

	public Datec_350(Context context) {

		super(context);
	}
}

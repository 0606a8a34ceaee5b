/*
 * Reuses every Tellevia ESC/POS command with narrower lines.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 58 mm: 32 colunas, 42 na fonte condensada. Comandos ESC/POS.
 */
public class Datec_250 extends Tellevia {

	public Datec_250(Context context) {

		super(context);
		// Assigned after super(), overriding the 48/64 defaults, so expanded text then gets 16
		// columns.
		colunas           = 32;
		colunasCondensado = 42;
	}
}

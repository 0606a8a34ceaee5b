/*
 * Keeps the Tellevia ESC/POS commands but narrows the lines and swaps the stored-logo command for
 * a text marker.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora interna de 58 mm: 32 colunas, 42 na condensada. Logotipo em bitmap.
 */
public class TECTOY_250 extends Tellevia {

	public TECTOY_250(Context context) {

		super(context);
		colunas           = 32;
		colunasCondensado = 42;
		// O logotipo e impresso pelo framework como bitmap no ponto da marca <BMP></BMP>.
		logo              = "<BMP></BMP>";
	}
}

/*
 * Configures the Tellevia base formatter for one printer model: the constructor replaces the
 * inherited logo field with the bitmap marker, and barcode generation is passed straight to the
 * inherited codBarras128 routine.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 80 mm: 48 colunas, 64 na condensada. Logotipo em bitmap e codigo de barras proprio.
 */
public class Tellevia_2100 extends Tellevia {

	public Tellevia_2100(Context context) {

		super(context);
		// O logotipo e impresso pelo framework como bitmap no ponto da marca <BMP></BMP>.
		logo              = "<BMP></BMP>";
	}

	/**
	 * Codigo de barras CODE128 da chave de acesso do CF-e.
	 */
	public void gerarCodBarras(String codigo, StringBuffer buffer) {

		codBarras128(codigo, buffer);
	}
}

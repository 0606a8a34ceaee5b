/*
 * Tellevia with condensed mode turned off: blank condensed commands and equal widths make
 * condensado() change neither the output nor the line width.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Impressora de 80 mm sem fonte condensada: 48 colunas sempre (a chave de acesso quebra a linha no layout). Logotipo em bitmap.
 */
public class TECTOY_380 extends Tellevia {

	public TECTOY_380(Context context) {

		super(context);
		colunas           = 48;
		colunasCondensado = 48;
		// These assignments must follow super(), which sets the ESC M commands.
		condLiga          = "";
		condDesl          = "";
		// O logotipo e impresso pelo framework como bitmap no ponto da marca <BMP></BMP>.
		logo              = "<BMP></BMP>";
	}
}

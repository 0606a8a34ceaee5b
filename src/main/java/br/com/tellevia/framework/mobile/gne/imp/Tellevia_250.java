/*
 * Creates the shared Tellevia formatter with the given Context and adds no behaviour of its own.
 */
package br.com.tellevia.framework.mobile.gne.imp;

import android.content.Context;

/**
 * Formatador ESC/POS de 48 colunas (64 na condensada), tambem usado na geracao do PDF.
 */
public class Tellevia_250 extends Tellevia {

	public Tellevia_250(Context context) {

		super(context);
	}
}

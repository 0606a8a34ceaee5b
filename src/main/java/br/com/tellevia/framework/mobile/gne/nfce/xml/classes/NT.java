/*
 * Holds a single text value, versaoNT. It starts as "" and is replaced only by setVersaoNT.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the CONFIGURACAO/NT group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class NT extends Tags {

	private String versaoNT = "";

	public String getVersaoNT() {
		return versaoNT;
	}

	/**
	 * Stores the argument as given. A null argument makes getVersaoNT return null.
	 */
	public void setVersaoNT(String versaoNT) {
		this.versaoNT = versaoNT;
	}
}

/*
 * Holds only the CST text of this PIS case; it starts as an empty string and is stored and
 * returned without any check.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/PIS/PISNT group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PisNtAuxiliar extends Tags {

	private String CST = "";

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}
}

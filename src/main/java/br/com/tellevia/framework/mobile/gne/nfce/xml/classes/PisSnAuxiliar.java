/*
 * Holds only a CST text value, starting as an empty string; the setter stores whatever it gets and
 * the getter returns it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the PISSN group (Simples Nacional), filled for a sale by alteraImpVenda;
 * GNE_Framework.xml has no group of this name.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PisSnAuxiliar extends Tags {

	private String CST = "";

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}
}

/*
 * Holds the CST, quantity base, per-unit value and PIS amount of this case as text, stored and
 * returned without parsing or checks.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/PIS/PISQTDE group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PisQtdeAuxiliar extends Tags {

	private String CST = "";
	private String qBCProd = "";
	private String vAliqProd = "";
	/**
	 * vPIS is kept as given; nothing here computes it from qBCProd and vAliqProd or checks that
	 * the three agree.
	 */
	private String vPIS = "";

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}

	public String getvPIS() {
		return vPIS;
	}

	public void setvPIS(String vPIS) {
		this.vPIS = vPIS;
	}
}

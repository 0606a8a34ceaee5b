/*
 * Holds five text values of the PIS ST group, stored and returned unchanged with no parsing or
 * checks.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/PIS/PISST group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PisStAuxiliar extends Tags {

	/**
	 * Unlike the other PIS holders this one has no CST field. Both the base-and-rate values and
	 * the quantity-based values are kept, and vPIS is never derived from them.
	 */
	private String vBC = "";
	private String pPIS = "";
	private String qBCProd = "";
	private String vAliqProd = "";
	private String vPIS = "";

	public String getvBC() {
		return vBC;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public String getpPIS() {
		return pPIS;
	}

	public void setpPIS(String pPIS) {
		this.pPIS = pPIS;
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

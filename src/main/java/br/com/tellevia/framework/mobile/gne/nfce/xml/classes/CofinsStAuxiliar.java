/*
 * Keeps the five COFINSST values as strings, in the order in which ElementosXmlAuxiliar adds vBC,
 * pCOFINS, qBCProd, vAliqProd and vCOFINS to that group. That group has no CST tag, so unlike
 * CofinsQtdeAuxiliar this class has no CST field. Nothing is parsed, so "10.5" and "10.50" stay
 * distinct text.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/COFINS/COFINSST group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class CofinsStAuxiliar extends Tags {

	private String vBC = "";
	private String pCOFINS = "";
	private String qBCProd = "";
	private String vAliqProd = "";
	private String vCOFINS = "";

	public String getvBC() {
		return vBC;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public String getpCOFINS() {
		return pCOFINS;
	}

	public void setpCOFINS(String pCOFINS) {
		this.pCOFINS = pCOFINS;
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

	public String getvCOFINS() {
		return vCOFINS;
	}

	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}
}

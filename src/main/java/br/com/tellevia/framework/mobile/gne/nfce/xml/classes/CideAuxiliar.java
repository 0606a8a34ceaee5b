/*
 * Holds three CIDE values as strings: qBCProd, vAliqProd and vCIDE. Nothing converts or checks
 * them, so numeric text is stored and returned exactly as set. Objetos.getInstance(10) hands out
 * the one shared instance.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the PROD/CIDE group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class CideAuxiliar extends Tags {

	private String qBCProd = "";
	private String vAliqProd = "";
	private String vCIDE = "";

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

	public String getvCIDE() {
		return vCIDE;
	}

	public void setvCIDE(String vCIDE) {
		this.vCIDE = vCIDE;
	}
}

/*
 * Holds four COFINS values as text, CST, vBC, pCOFINS and vCOFINS, with getters and setters.
 * Objetos.getInstance(15) gives the single shared instance, so each setter call replaces the value
 * that every other caller sees. Nothing computes vCOFINS from the base and rate.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/COFINS/COFINSALIQ group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class CofinsAliqAuxiliar extends Tags {

	private String CST = "";
	private String vBC = "";
	private String pCOFINS = "";
	private String vCOFINS = "";

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}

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

	public String getvCOFINS() {
		return vCOFINS;
	}

	public void setvCOFINS(String vCOFINS) {
		this.vCOFINS = vCOFINS;
	}
}

/*
 * Stores the values of one ICMS00 group as strings, kept exactly as given, so no rounding or
 * number formatting happens here.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMS00 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Icms00Auxiliar extends Tags {

	/**
	 * The accessors for orig are all lowercase (getorig, setorig), while modBC uses getModBC.
	 * Generic code that builds accessor names from field names has to follow these spellings.
	 */
	private String orig = "";
	private String CST = "";
	private String modBC = "";
	private String vBC = "";
	private String pICMS = "";
	private String vICMS = "";
	/**
	 * pFCP and vFCP are stored independently; nothing here computes one from the other or from
	 * vBC.
	 */
	private String pFCP = "";
	private String vFCP = "";

	public String getorig() {
		return orig;
	}

	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}

	public String getModBC() {
		return modBC;
	}

	public void setModBC(String modBC) {
		this.modBC = modBC;
	}

	public String getvBC() {
		return vBC;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public String getpICMS() {
		return pICMS;
	}

	public void setpICMS(String pICMS) {
		this.pICMS = pICMS;
	}

	public String getvICMS() {
		return vICMS;
	}

	public void setvICMS(String vICMS) {
		this.vICMS = vICMS;
	}

	public String getpFCP() {
		return pFCP;
	}

	public void setpFCP(String pFCP) {
		this.pFCP = pFCP;
	}

	public String getvFCP() {
		return vFCP;
	}

	public void setvFCP(String vFCP) {
		this.vFCP = vFCP;
	}
}

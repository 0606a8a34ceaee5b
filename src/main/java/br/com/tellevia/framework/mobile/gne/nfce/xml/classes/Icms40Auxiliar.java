/*
 * Holds the four ICMS40 group values as strings, stored as given.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMS40 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Icms40Auxiliar extends Tags {

	private String orig = "";
	private String CST = "";
	private String vICMSDeson = "";
	private String motDesICMS = "";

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

	public String getvICMSDeson() {
		return vICMSDeson;
	}

	public void setvICMSDeson(String vICMSDeson) {
		this.vICMSDeson = vICMSDeson;
	}

	/**
	 * Unlike Icms20Auxiliar, Icms30Auxiliar and Icms70Auxiliar, this getter and its setter
	 * capitalize the M (getMotDesICMS, setMotDesICMS), so code that calls them by name must use
	 * this spelling.
	 */
	public String getMotDesICMS() {
		return motDesICMS;
	}

	public void setMotDesICMS(String motDesICMS) {
		this.motDesICMS = motDesICMS;
	}
}

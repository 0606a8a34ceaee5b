/*
 * Holds the four text values of one ICMSSN101 group. The setters overwrite and the getters return
 * the stored strings, with no validation. A field never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMSSN101 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class IcmsSn101Auxiliar extends Tags {

	private String orig = "";
	private String CSOSN = "";
	/**
	 * pCredSN and vCredICMSSN are stored separately, so setting one never updates the other.
	 */
	private String pCredSN = "";
	private String vCredICMSSN = "";

	public String getorig() {
		return orig;
	}

	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCSOSN() {
		return CSOSN;
	}

	public void setCSOSN(String CSOSN) {
		this.CSOSN = CSOSN;
	}

	public String getpCredSN() {
		return pCredSN;
	}

	public void setpCredSN(String pCredSN) {
		this.pCredSN = pCredSN;
	}

	public String getvCredICMSSN() {
		return vCredICMSSN;
	}

	public void setvCredICMSSN(String vCredICMSSN) {
		this.vCredICMSSN = vCredICMSSN;
	}
}

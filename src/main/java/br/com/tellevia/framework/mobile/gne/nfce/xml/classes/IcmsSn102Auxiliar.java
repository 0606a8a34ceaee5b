/*
 * Holds just two text values, orig and CSOSN. Each starts as "" and changes only through its
 * setter.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMSSN102 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class IcmsSn102Auxiliar extends Tags {

	/**
	 * This class has no CST field; it carries CSOSN instead.
	 */
	private String orig = "";
	private String CSOSN = "";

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
}

/*
 * Holds the origin, CSOSN and rate of an ICMSSN900 group as given strings, written in that order;
 * the constructor sets all three and nothing here changes them afterwards.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Simples Nacional ICMS group for CSOSN 900: origin, CSOSN and the rate.
 */
@XmlRoot(name = "ICMSSN900")
@XmlPropOrder(elements = { "Orig", "CSOSN", "pICMS" })
public class Icmssn900 {

	@XmlElement
	private String Orig;

	@XmlElement
	private String CSOSN;

	@XmlElement
	private String pICMS;

	public Icmssn900(String Orig, String CSOSN, String pICMS) {
		this.Orig = Orig;
		this.CSOSN = CSOSN;
		this.pICMS = pICMS;
	}
}

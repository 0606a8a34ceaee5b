/*
 * Holds the three values of an ICMS00 group, written as Orig, CST and pICMS in that order; the
 * strings are kept as given, with no checks.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * ICMS group for CST 00, 20 and 90: origin, CST and the rate, e.g. "18.00".
 */
@XmlRoot(name = "ICMS00")
@XmlPropOrder(elements = { "Orig", "CST", "pICMS" })
public class Icms00 {

	@XmlElement
	private String Orig;

	@XmlElement
	private String CST;

	@XmlElement
	private String pICMS;

	public Icms00(String Orig, String CST, String pICMS) {
		this.Orig = Orig;
		this.CST = CST;
		this.pICMS = pICMS;
	}
}

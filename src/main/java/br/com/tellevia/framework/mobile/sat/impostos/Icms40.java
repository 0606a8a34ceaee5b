/*
 * Holds the origin and CST of an ICMS40 group, written in that order; with no rate field, none can
 * be written.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * ICMS group for CST 40, 41, 50 and 60: origin and CST only, no rate.
 */
@XmlRoot(name = "ICMS40")
@XmlPropOrder(elements = { "Orig", "CST" })
public class Icms40 {

	@XmlElement
	private String Orig;

	@XmlElement
	private String CST;

	public Icms40(String Orig, String CST) {
		this.Orig = Orig;
		this.CST = CST;
	}
}

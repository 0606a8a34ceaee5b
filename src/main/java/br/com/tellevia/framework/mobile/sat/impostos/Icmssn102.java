/*
 * Holds the origin and CSOSN of an ICMSSN102 group as given strings, written in that order; unlike
 * Icmssn900 it has no rate.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Simples Nacional ICMS group for CSOSN 102, 300, 400 and 500: origin and CSOSN only.
 */
@XmlRoot(name = "ICMSSN102")
@XmlPropOrder(elements = { "Orig", "CSOSN" })
public class Icmssn102 {

	@XmlElement
	private String Orig;

	@XmlElement
	private String CSOSN;

	public Icmssn102(String Orig, String CSOSN) {
		this.Orig = Orig;
		this.CSOSN = CSOSN;
	}
}

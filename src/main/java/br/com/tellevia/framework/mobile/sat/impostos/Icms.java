/*
 * Wraps one ICMS group for an item: each constructor fills one of the four fields, the no-argument
 * constructor leaves all four null, and each setter changes only its own field.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The item's ICMS element. Exactly one of its groups is expected to be set; the others stay null
 * and are left out of the XML.
 */
@XmlRoot(name = "ICMS")
@XmlPropOrder(elements = { "ICMS00", "ICMS40", "ICMSSN102", "ICMSSN900" })
public class Icms {

	@XmlElement
	private Icms00 ICMS00;

	@XmlElement
	private Icms40 ICMS40;

	@XmlElement
	private Icmssn102 ICMSSN102;

	@XmlElement
	private Icmssn900 ICMSSN900;

	// Every group starts null here, so the element holds no group until a setter fills one.
	public Icms() {
	}

	public Icms(Icms00 ICMS00) {
		this.ICMS00 = ICMS00;
	}

	public Icms(Icms40 ICMS40) {
		this.ICMS40 = ICMS40;
	}

	public Icms(Icmssn102 ICMSSN102) {
		this.ICMSSN102 = ICMSSN102;
	}

	public Icms(Icmssn900 ICMSSN900) {
		this.ICMSSN900 = ICMSSN900;
	}

	// A setter does not clear the other groups; calling two of them leaves both set.
	public void setICMS00(Icms00 ICMS00) {
		this.ICMS00 = ICMS00;
	}

	public void setICMS40(Icms40 ICMS40) {
		this.ICMS40 = ICMS40;
	}

	public void setICMSSN102(Icmssn102 ICMSSN102) {
		this.ICMSSN102 = ICMSSN102;
	}

	public void setICMSSN900(Icmssn900 ICMSSN900) {
		this.ICMSSN900 = ICMSSN900;
	}
}

/*
 * Holds a PIS rate group; the constructor sets only CST and rate, and the configured instance
 * keeps vBC null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * PIS by rate (CST 01, 02, 05): the configured rate, and the item's base vBC, which is filled in
 * per item when the sale is closed.
 */
@XmlRoot(name = "PISAliq")
@XmlPropOrder(elements = { "CST", "vBC", "pPIS" })
public class Pisaliq {

	@XmlElement
	private String CST;

	@XmlElement
	private String vBC;

	@XmlElement
	private String pPIS;

	public Pisaliq(String CST, String pPIS) {
		this.CST = CST;
		this.pPIS = pPIS;
	}

	// The group is shared by every item that was sold under it, so each item gets its own copy
	// carrying its own base.
	Pisaliq comBase(String vBC) {
		Pisaliq copia = new Pisaliq(CST, pPIS);
		// The base, e.g. "25.00", goes on the copy alone, leaving the configured group ready for
		// the next item.
		copia.vBC = vBC;
		return copia;
	}
}

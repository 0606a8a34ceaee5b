/*
 * Holds a COFINS rate group; the constructor sets only the CST and the rate, and vBC stays null on
 * the configured instance.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * COFINS by rate (CST 01, 02, 05): the configured rate, and the item's base vBC, which is filled in
 * per item when the sale is closed.
 */
@XmlRoot(name = "COFINSAliq")
@XmlPropOrder(elements = { "CST", "vBC", "pCOFINS" })
public class Cofinsaliq {

	@XmlElement
	private String CST;

	@XmlElement
	private String vBC;

	@XmlElement
	private String pCOFINS;

	public Cofinsaliq(String CST, String pCOFINS) {
		this.CST = CST;
		this.pCOFINS = pCOFINS;
	}

	// The group is shared by every item that was sold under it, so each item gets its own copy
	// carrying its own base.
	Cofinsaliq comBase(String vBC) {
		Cofinsaliq copia = new Cofinsaliq(CST, pCOFINS);
		// Only the copy gets the base, e.g. "10.00" for one item, so the configured group still
		// has vBC null for the next.
		copia.vBC = vBC;
		return copia;
	}
}

/*
 * Holds the CST 99 COFINS group: the constructor normalizes the rate and the value per unit, and
 * comBase copies them for one item together with the one base that matches.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Other COFINS operations (CST 99), taxed either by rate or by value per unit. A blank rate or value
 * is kept as null; the rate, when present, wins, and the item's base goes with it: vBC for the
 * rate, qBCProd for the value per unit.
 */
@XmlRoot(name = "COFINSOutr")
@XmlPropOrder(elements = { "CST", "vBC", "pCOFINS", "qBCProd", "vAliqProd" })
public class Cofinsoutr {

	@XmlElement
	private String CST;

	@XmlElement
	private String vBC;

	@XmlElement
	private String pCOFINS;

	@XmlElement
	private String qBCProd;

	@XmlElement
	private String vAliqProd;

	public Cofinsoutr(String CST, String pCOFINS, String vAliqProd) {
		this.CST = CST;
		this.pCOFINS = (pCOFINS == null || pCOFINS.isEmpty()) ? null : pCOFINS;
		// vAliqProd is dropped whenever a rate survived, so at most one of the two is set: ("99",
		// "7.60", "0.05") keeps only the rate, ("99", "", "0.05") keeps only the value.
		this.vAliqProd = (this.pCOFINS != null || vAliqProd == null || vAliqProd.isEmpty()) ? null : vAliqProd;
	}

	Cofinsoutr comBase(String vBC, String qBCProd) {
		Cofinsoutr copia = new Cofinsoutr(CST, pCOFINS, vAliqProd);
		// The test reads the copy's rate, already normalized, so a blank rate sends qBCProd rather
		// than vBC.
		if (copia.pCOFINS != null)
			copia.vBC = vBC;
		else
			copia.qBCProd = qBCProd;
		return copia;
	}
}

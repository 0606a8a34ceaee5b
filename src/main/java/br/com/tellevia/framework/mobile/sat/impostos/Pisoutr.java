/*
 * Holds the CST 99 PIS group: the constructor normalizes rate and value per unit, and comBase
 * copies them for one item with the single base that goes with them.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Other PIS operations (CST 99), taxed either by rate or by value per unit. A blank rate or value
 * is kept as null; the rate, when present, wins, and the item's base goes with it: vBC for the
 * rate, qBCProd for the value per unit.
 */
@XmlRoot(name = "PISOutr")
@XmlPropOrder(elements = { "CST", "vBC", "pPIS", "qBCProd", "vAliqProd" })
public class Pisoutr {

	@XmlElement
	private String CST;

	@XmlElement
	private String vBC;

	@XmlElement
	private String pPIS;

	@XmlElement
	private String qBCProd;

	@XmlElement
	private String vAliqProd;

	public Pisoutr(String CST, String pPIS, String vAliqProd) {
		this.CST = CST;
		this.pPIS = (pPIS == null || pPIS.isEmpty()) ? null : pPIS;
		// vAliqProd is cleared whenever a rate remains, so at most one is set: ("99", "1.65",
		// "0.02") keeps the rate, ("99", null, "0.02") keeps the value.
		this.vAliqProd = (this.pPIS != null || vAliqProd == null || vAliqProd.isEmpty()) ? null : vAliqProd;
	}

	Pisoutr comBase(String vBC, String qBCProd) {
		Pisoutr copia = new Pisoutr(CST, pPIS, vAliqProd);
		// The copy's rate is already normalized, so a blank rate sends qBCProd instead of vBC.
		if (copia.pPIS != null)
			copia.vBC = vBC;
		else
			copia.qBCProd = qBCProd;
		return copia;
	}
}

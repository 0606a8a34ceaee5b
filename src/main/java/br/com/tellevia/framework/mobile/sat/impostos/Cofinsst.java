/*
 * Holds the COFINS substitution group, which has no CST: the constructor keeps at most one of rate
 * and value per unit, and comBase copies it with the base that matches.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * COFINS by tax substitution, taxed either by rate or by value per unit, with the same rules as
 * Cofinsoutr. It has no CST and is written next to the COFINS element, not inside it.
 */
@XmlRoot(name = "COFINSST")
@XmlPropOrder(elements = { "vBC", "pCOFINS", "qBCProd", "vAliqProd" })
public class Cofinsst {

	@XmlElement
	private String vBC;

	@XmlElement
	private String pCOFINS;

	@XmlElement
	private String qBCProd;

	@XmlElement
	private String vAliqProd;

	public Cofinsst(String pCOFINS, String vAliqProd) {
		this.pCOFINS = (pCOFINS == null || pCOFINS.isEmpty()) ? null : pCOFINS;
		// A rate that survived the blank check makes vAliqProd null, e.g. ("3.00", "0.10") keeps
		// only "3.00".
		this.vAliqProd = (this.pCOFINS != null || vAliqProd == null || vAliqProd.isEmpty()) ? null : vAliqProd;
	}

	Cofinsst comBase(String vBC, String qBCProd) {
		Cofinsst copia = new Cofinsst(pCOFINS, vAliqProd);
		if (copia.pCOFINS != null)
			copia.vBC = vBC;
		else
			copia.qBCProd = qBCProd;
		return copia;
	}
}

/*
 * Holds the PIS substitution group, which has no CST: the constructor keeps at most one of rate
 * and value per unit, and comBase copies it with the matching base.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * PIS by tax substitution, taxed either by rate or by value per unit, with the same rules as
 * Pisoutr. It has no CST and is written next to the PIS element, not inside it.
 */
@XmlRoot(name = "PISST")
@XmlPropOrder(elements = { "vBC", "pPIS", "qBCProd", "vAliqProd" })
public class Pisst {

	@XmlElement
	private String vBC;

	@XmlElement
	private String pPIS;

	@XmlElement
	private String qBCProd;

	@XmlElement
	private String vAliqProd;

	public Pisst(String pPIS, String vAliqProd) {
		this.pPIS = (pPIS == null || pPIS.isEmpty()) ? null : pPIS;
		// A rate left after the blank check clears vAliqProd, e.g. ("0.65", "0.01") keeps only
		// "0.65".
		this.vAliqProd = (this.pPIS != null || vAliqProd == null || vAliqProd.isEmpty()) ? null : vAliqProd;
	}

	Pisst comBase(String vBC, String qBCProd) {
		Pisst copia = new Pisst(pPIS, vAliqProd);
		if (copia.pPIS != null)
			copia.vBC = vBC;
		else
			copia.qBCProd = qBCProd;
		return copia;
	}
}

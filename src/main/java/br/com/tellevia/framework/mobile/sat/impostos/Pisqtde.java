/*
 * Holds a PIS by-quantity group; CST and value per unit come from the constructor, and qBCProd is
 * set only on each item's copy from comBase.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * PIS by quantity (CST 03): the configured value per unit, and the item's quantity qBCProd, which
 * is filled in per item when the sale is closed.
 */
@XmlRoot(name = "PISQtde")
@XmlPropOrder(elements = { "CST", "qBCProd", "vAliqProd" })
public class Pisqtde {

	@XmlElement
	private String CST;

	@XmlElement
	private String qBCProd;

	@XmlElement
	private String vAliqProd;

	public Pisqtde(String CST, String vAliqProd) {
		this.CST = CST;
		this.vAliqProd = vAliqProd;
	}

	Pisqtde comBase(String qBCProd) {
		Pisqtde copia = new Pisqtde(CST, vAliqProd);
		// The configured instance keeps qBCProd null, so it serves every item.
		copia.qBCProd = qBCProd;
		return copia;
	}
}

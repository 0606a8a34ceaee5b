/*
 * Holds a COFINS by-quantity group; CST and value per unit come from the constructor, and qBCProd
 * is set only on the copy comBase makes for each item.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * COFINS by quantity (CST 03): the configured value per unit, and the item's quantity qBCProd, which
 * is filled in per item when the sale is closed.
 */
@XmlRoot(name = "COFINSQtde")
@XmlPropOrder(elements = { "CST", "qBCProd", "vAliqProd" })
public class Cofinsqtde {

	@XmlElement
	private String CST;

	@XmlElement
	private String qBCProd;

	@XmlElement
	private String vAliqProd;

	public Cofinsqtde(String CST, String vAliqProd) {
		this.CST = CST;
		this.vAliqProd = vAliqProd;
	}

	Cofinsqtde comBase(String qBCProd) {
		Cofinsqtde copia = new Cofinsqtde(CST, vAliqProd);
		// The configured instance keeps qBCProd null, so it can serve every item.
		copia.qBCProd = qBCProd;
		return copia;
	}
}

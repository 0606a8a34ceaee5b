/*
 * Holds one item's number, product and taxes. nItem is kept as text: InfCFe.buscaItem parses it to
 * find an item, and InfCFe.setEncerramento rewrites it through setnItem to number the items from
 * 1.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlAttribute;
import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * One sold item: its number (the nItem attribute), the product and its taxes.
 */
@XmlRoot(name = "det")
@XmlPropOrder(elements = { "prod", "imposto" })
public class Det {

	@XmlAttribute
	private String nItem;

	@XmlElement
	private Prod prod;

	@XmlElement
	private Imposto imposto;

	public Det(String nItem, Prod prod, Imposto imposto) {
		this.nItem = nItem;
		this.prod = prod;
		this.imposto = imposto;
	}

	public Imposto getImposto() {
		return imposto;
	}

	public String getnItem() {
		return nItem;
	}

	public Prod getProd() {
		return prod;
	}

	public void setnItem(String nItem) {
		this.nItem = nItem;
	}
}

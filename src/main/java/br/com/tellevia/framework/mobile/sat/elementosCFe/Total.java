/*
 * Holds the sale's totals for the total element, with vCFe ahead of the DescAcrEntr group; both
 * start null and change only through the setters.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Totals of the sale. vCFe is the amount due, kept while the sale is open; it is cleared before
 * the sale is written, because the SAT computes it and the data sent to it must not carry it.
 */
@XmlRoot(name = "total")
@XmlPropOrder(elements = { "vCFe", "DescAcrEntr" })
public class Total {

	@XmlElement
	private String vCFe;

	@XmlElement
	private DescAcrEntr DescAcrEntr;

	public String getvCFe() {
		return vCFe;
	}

	public void setvCFe(String vCFe) {
		this.vCFe = vCFe;
	}

	// The field keeps the element's exact name DescAcrEntr, which the XmlPropOrder entry must
	// match for the order to apply.
	public void setDescAcrEntr(DescAcrEntr descAcrEntr) {
		this.DescAcrEntr = descAcrEntr;
	}
}

/*
 * Holds the subtotal discount and increase as text, in that order. InfCFe.setTotalizacao fills one
 * of them with the two-place amount and passes null for the other.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Discount or increase on the subtotal; only one of the two is set.
 */
@XmlRoot(name = "DescAcrEntr")
@XmlPropOrder(elements = { "vDescSubtot", "vAcresSubtot" })
public class DescAcrEntr {

	@XmlElement
	private String vDescSubtot;

	@XmlElement
	private String vAcresSubtot;

	public DescAcrEntr(String vDescSubtot, String vAcresSubtot) {
		this.vDescSubtot = vDescSubtot;
		this.vAcresSubtot = vAcresSubtot;
	}
}

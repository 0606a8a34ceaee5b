/*
 * Holds one payment of the sale as two strings, set once by the constructor and read through the
 * getters; the XmlPropOrder keeps cMP ahead of vMP when written.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * One payment, written as an MP element: the two-digit payment code and the amount.
 */
@XmlRoot(name = "MP")
@XmlPropOrder(elements = { "cMP", "vMP" })
public class MeioDePagamento {

	@XmlElement
	private String cMP;

	@XmlElement
	private String vMP;

	public MeioDePagamento(String cMP, String vMP) {
		this.cMP = cMP;
		this.vMP = vMP;
	}

	public String getcMP() {
		return cMP;
	}

	public String getvMP() {
		return vMP;
	}
}

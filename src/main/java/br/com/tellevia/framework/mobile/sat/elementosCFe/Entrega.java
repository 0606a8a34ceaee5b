/*
 * Holds the delivery address, set as a whole by InfCFe.setEntrega, which replaces any earlier one.
 * Every part except the complement is stored as passed, without checks.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Delivery address. xCpl is optional: a blank complement is left out.
 */
@XmlRoot(name = "entrega")
@XmlPropOrder(elements = { "xLgr", "nro", "xCpl", "xBairro", "xMun", "UF" })
public class Entrega {

	@XmlElement
	private String xLgr;

	@XmlElement
	private String nro;

	@XmlElement
	private String xCpl;

	@XmlElement
	private String xBairro;

	@XmlElement
	private String xMun;

	@XmlElement
	private String UF;

	public Entrega(String xLgr, String nro, String xCpl, String xBairro, String xMun, String UF) {
		this.xLgr = xLgr;
		this.nro = nro;
		this.xCpl = (xCpl == null || xCpl.isEmpty()) ? null : xCpl;
		this.xBairro = xBairro;
		this.xMun = xMun;
		this.UF = UF;
	}
}

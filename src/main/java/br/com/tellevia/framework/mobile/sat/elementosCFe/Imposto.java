/*
 * Carries the tax groups of one item in the element order given by XmlPropOrder. InfCFe.setDet
 * passes the settings in force, where at most one of ICMS and ISSQN is non-null, because setting
 * one clears the other. PISST and COFINSST are filled only by setBase, which
 * InfCFe.setEncerramento calls for each item; until then they stay null.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Cofinsst;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;
import br.com.tellevia.framework.mobile.sat.impostos.Pisst;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Taxes of one item: ICMS or ISSQN (the one in force when the item was sold), PIS and COFINS,
 * and the ST groups, which the CF-e places beside PIS and COFINS.
 */
@XmlRoot(name = "imposto")
@XmlPropOrder(elements = { "ICMS", "PIS", "PISST", "COFINS", "COFINSST", "ISSQN" })
public class Imposto {

	@XmlElement
	private Icms ICMS;

	@XmlElement
	private Pis PIS;

	@XmlElement
	private Pisst PISST;

	@XmlElement
	private Cofins COFINS;

	@XmlElement
	private Cofinsst COFINSST;

	@XmlElement
	private Issqn ISSQN;

	public Imposto(Icms ICMS, Issqn ISSQN, Pis PIS, Cofins COFINS) {
		this.ICMS = ICMS;
		this.ISSQN = ISSQN;
		this.PIS = PIS;
		this.COFINS = COFINS;
	}

	// The PIS and COFINS groups are shared with the other items sold under the same setting; the
	// item keeps its own copies, based on its value vBC and its quantity qBCProd.
	void setBase(String vBC, String qBCProd) {
		if (PIS != null) {
			PIS = PIS.paraItem(vBC, qBCProd);
			// The ST group is read from the item's own group just returned by paraItem, so it
			// matches that item's base.
			PISST = PIS.getPISST();
		}

		if (COFINS != null) {
			COFINS = COFINS.paraItem(vBC, qBCProd);
			COFINSST = COFINS.getCOFINSST();
		}
	}
}

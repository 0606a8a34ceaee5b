/*
 * Holds an item's ISSQN element; every field is set once by the constructor.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The item's ISSQN element, in the order the CF-e expects. cMunFG, cListServ and cServTribMun are
 * optional: a blank value is kept as null so the element is left out.
 */
@XmlRoot(name = "ISSQN")
@XmlPropOrder(elements = { "vDeducISSQN", "vAliq", "cMunFG", "cListServ", "cServTribMun", "cNatOp", "indIncFisc" })
public class Issqn {

	@XmlElement
	private String vDeducISSQN;

	@XmlElement
	private String vAliq;

	@XmlElement
	private String cMunFG;

	@XmlElement
	private String cListServ;

	@XmlElement
	private String cServTribMun;

	@XmlElement
	private String cNatOp;

	@XmlElement
	private String indIncFisc;

	public Issqn(String vDeducISSQN, String vAliq, String cMunFG, String cListServ, String cServTribMun, String cNatOp, String indIncFisc) {
		this.vDeducISSQN = vDeducISSQN;
		this.vAliq = vAliq;
		// Only these three optional codes turn "" into null; vDeducISSQN, vAliq, cNatOp and
		// indIncFisc are stored as given, so an empty one stays an empty string rather than null.
		this.cMunFG = (cMunFG == null || cMunFG.isEmpty()) ? null : cMunFG;
		this.cListServ = (cListServ == null || cListServ.isEmpty()) ? null : cListServ;
		this.cServTribMun = (cServTribMun == null || cServTribMun.isEmpty()) ? null : cServTribMun;
		this.cNatOp = cNatOp;
		this.indIncFisc = indIncFisc;
	}
}

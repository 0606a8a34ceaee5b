/*
 * Groups the PIS settings: one instance, given a group by a constructor or setter, is the sale's
 * configuration, and paraItem builds a new instance from it for every item. Groups with a base are
 * copied through their comBase, so the configuration never keeps an item's base. The CST-only
 * groups are handed on unchanged. Only the XmlElement fields are written, in the XmlPropOrder
 * order.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The PIS configuration of the sale and, per item, its PIS element. Exactly one of the written
 * groups is expected to be set. The ST group is kept here with the others but is not written
 * inside PIS: the item writes it as its own PISST element.
 */
@XmlRoot(name = "PIS")
@XmlPropOrder(elements = { "PISAliq", "PISQtde", "PISNT", "PISSN", "PISOutr" })
public class Pis {

	@XmlElement
	private Pisaliq PISAliq;

	@XmlElement
	private Pisqtde PISQtde;

	@XmlElement
	private Pisnt PISNT;

	@XmlElement
	private Pissn PISSN;

	@XmlElement
	private Pisoutr PISOutr;

	// Without XmlElement the serializer leaves it out; the item reads it through getPISST to write
	// it separately.
	private Pisst PISST;

	// Every group starts null; paraItem fills only the ones the configuration has.
	public Pis() {
	}

	public Pis(Pisaliq PISALIQ) {
		this.PISAliq = PISALIQ;
	}

	public Pis(Pisqtde PISQTDE) {
		this.PISQtde = PISQTDE;
	}

	public Pis(Pisnt PISNT) {
		this.PISNT = PISNT;
	}

	public Pis(Pissn PISSN) {
		this.PISSN = PISSN;
	}

	public Pis(Pisoutr PISOUTR) {
		this.PISOutr = PISOUTR;
	}

	public Pis(Pisst PISST) {
		this.PISST = PISST;
	}

	public Pisst getPISST() {
		return PISST;
	}

	/**
	 * A copy for one item: vBC is the item's value (with its own discount or increase) and
	 * qBCProd its quantity; each group takes the one it is based on.
	 */
	public Pis paraItem(String vBC, String qBCProd) {
		Pis item = new Pis();
		// A configured group is copied with its base through comBase; a null group stays null, so
		// the item's element holds only the configured group.
		item.PISAliq = (PISAliq == null) ? null : PISAliq.comBase(vBC);
		item.PISQtde = (PISQtde == null) ? null : PISQtde.comBase(qBCProd);
		// NT and SN have only a CST, so every item shares the same instance.
		item.PISNT = PISNT;
		item.PISSN = PISSN;
		item.PISOutr = (PISOutr == null) ? null : PISOutr.comBase(vBC, qBCProd);
		item.PISST = (PISST == null) ? null : PISST.comBase(vBC, qBCProd);
		return item;
	}

	public void setPISALIQ(Pisaliq PISALIQ) {
		this.PISAliq = PISALIQ;
	}

	public void setPISQTDE(Pisqtde PISQTDE) {
		this.PISQtde = PISQTDE;
	}

	public void setPISNT(Pisnt PISNT) {
		this.PISNT = PISNT;
	}

	public void setPISSN(Pissn PISSN) {
		this.PISSN = PISSN;
	}

	public void setPISOUTR(Pisoutr PISOUTR) {
		this.PISOutr = PISOUTR;
	}

	public void setPISST(Pisst PISST) {
		this.PISST = PISST;
	}
}

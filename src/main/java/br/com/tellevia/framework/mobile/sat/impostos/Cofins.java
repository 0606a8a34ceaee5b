/*
 * Groups the COFINS settings: one instance, filled with a group through a constructor or setter,
 * is the sale's configuration, and paraItem derives a fresh instance from it for each item. The
 * groups that carry a base go through their own comBase, so the configuration keeps no item's base
 * and can serve the next item. The CST-only groups are passed on as they are. Only the fields
 * marked XmlElement are written, in the XmlPropOrder order.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The COFINS configuration of the sale and, per item, its COFINS element. Exactly one of the written
 * groups is expected to be set. The ST group is kept here with the others but is not written
 * inside COFINS: the item writes it as its own COFINSST element.
 */
@XmlRoot(name = "COFINS")
@XmlPropOrder(elements = { "COFINSAliq", "COFINSQtde", "COFINSNT", "COFINSSN", "COFINSOutr" })
public class Cofins {

	@XmlElement
	private Cofinsaliq COFINSAliq;

	@XmlElement
	private Cofinsqtde COFINSQtde;

	@XmlElement
	private Cofinsnt COFINSNT;

	@XmlElement
	private Cofinssn COFINSSN;

	@XmlElement
	private Cofinsoutr COFINSOutr;

	// Not marked XmlElement, so the serializer skips it; getCOFINSST is how the item reaches it to
	// write it on its own.
	private Cofinsst COFINSST;

	// Leaves every group null; paraItem starts from this and fills only what the configuration
	// has.
	public Cofins() {
	}

	public Cofins(Cofinsaliq COFINSALIQ) {
		this.COFINSAliq = COFINSALIQ;
	}

	public Cofins(Cofinsqtde COFINSQTDE) {
		this.COFINSQtde = COFINSQTDE;
	}

	public Cofins(Cofinsnt COFINSNT) {
		this.COFINSNT = COFINSNT;
	}

	public Cofins(Cofinssn COFINSSN) {
		this.COFINSSN = COFINSSN;
	}

	public Cofins(Cofinsoutr COFINSOUTR) {
		this.COFINSOutr = COFINSOUTR;
	}

	public Cofins(Cofinsst COFINSST) {
		this.COFINSST = COFINSST;
	}

	public Cofinsst getCOFINSST() {
		return COFINSST;
	}

	/**
	 * A copy for one item: vBC is the item's value (with its own discount or increase) and
	 * qBCProd its quantity; each group takes the one it is based on.
	 */
	public Cofins paraItem(String vBC, String qBCProd) {
		Cofins item = new Cofins();
		// Each configured group gets a new copy from comBase; a group left null stays null, so
		// only the configured group shows up in the item's element.
		item.COFINSAliq = (COFINSAliq == null) ? null : COFINSAliq.comBase(vBC);
		item.COFINSQtde = (COFINSQtde == null) ? null : COFINSQtde.comBase(qBCProd);
		// NT and SN carry only a CST, so one instance is shared by every item.
		item.COFINSNT = COFINSNT;
		item.COFINSSN = COFINSSN;
		item.COFINSOutr = (COFINSOutr == null) ? null : COFINSOutr.comBase(vBC, qBCProd);
		item.COFINSST = (COFINSST == null) ? null : COFINSST.comBase(vBC, qBCProd);
		return item;
	}

	public void setCOFINSALIQ(Cofinsaliq COFINSALIQ) {
		this.COFINSAliq = COFINSALIQ;
	}

	public void setCOFINSQTDE(Cofinsqtde COFINSQTDE) {
		this.COFINSQtde = COFINSQTDE;
	}

	public void setCOFINSNT(Cofinsnt COFINSNT) {
		this.COFINSNT = COFINSNT;
	}

	public void setCOFINSSN(Cofinssn COFINSSN) {
		this.COFINSSN = COFINSSN;
	}

	public void setCOFINSOUTR(Cofinsoutr COFINSOUTR) {
		this.COFINSOutr = COFINSOUTR;
	}

	public void setCOFINSST(Cofinsst COFINSST) {
		this.COFINSST = COFINSST;
	}
}

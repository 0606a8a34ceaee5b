/*
 * Plain holder of eleven product text values, each stored and returned exactly as given. Codes
 * such as NCM, CFOP or the barcode fields get no parsing, padding or check.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the PROD group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class ProdAuxiliar extends Tags {

	/**
	 * Fields default to "", so getters return an empty string until set; a setter given null
	 * stores null.
	 */
	private String NCM = "";
	private String CEST = "";
	private String indEscala = "";
	private String CNPJFab = "";
	private String cBenef = "";
	private String CFOP = "";
	/**
	 * indTot is plain text like the rest; nothing here limits it to particular values.
	 */
	private String indTot = "";
	/**
	 * The pairs cEAN and cEANTrib, and cBarra and cBarraTrib, hold independent fields: setting one
	 * member of a pair never fills or checks the other.
	 */
	private String cEAN = "";
	private String cEANTrib = "";
	private String cBarra = "";
	private String cBarraTrib = "";

	public String getNCM() {
		return NCM;
	}

	public void setNCM(String NCM) {
		this.NCM = NCM;
	}

	public String getCEST() {
		return CEST;
	}

	public void setCEST(String CEST) {
		this.CEST = CEST;
	}

	public String getIndEscala() {
		return indEscala;
	}

	public void setIndEscala(String indEscala) {
		this.indEscala = indEscala;
	}

	public String getCNPJFab() {
		return CNPJFab;
	}

	public void setCNPJFab(String CNPJFab) {
		this.CNPJFab = CNPJFab;
	}

	public String getcBenef() {
		return cBenef;
	}

	public void setcBenef(String cBenef) {
		this.cBenef = cBenef;
	}

	public String getCFOP() {
		return CFOP;
	}

	public void setCFOP(String CFOP) {
		this.CFOP = CFOP;
	}

	public String getIndTot() {
		return indTot;
	}

	public void setIndTot(String indTot) {
		this.indTot = indTot;
	}

	public String getcEAN() {
		return cEAN;
	}

	public void setcEAN(String cEAN) {
		this.cEAN = cEAN;
	}

	public String getcEANTrib() {
		return cEANTrib;
	}

	public void setcEANTrib(String cEANTrib) {
		this.cEANTrib = cEANTrib;
	}

	public String getcBarra() {
		return cBarra;
	}

	public void setcBarra(String cBarra) {
		this.cBarra = cBarra;
	}

	public String getcBarraTrib() {
		return cBarraTrib;
	}

	public void setcBarraTrib(String cBarraTrib) {
		this.cBarraTrib = cBarraTrib;
	}
}

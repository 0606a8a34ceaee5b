/*
 * Holds six text values of one MED group. Each is written by its setter and read by its getter,
 * with no parsing of dates, quantities or amounts. A field never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the PROD/MED group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class MedAuxiliar extends Tags {

	private String cProdANVISA = "";
	private String nLote = "";
	private String qLote = "";
	/**
	 * dFab and dVal are plain strings. The class does not check their format or whether one date
	 * comes before the other.
	 */
	private String dFab = "";
	private String dVal = "";
	private String vPMC = "";

	public String getcProdANVISA() {
		return cProdANVISA;
	}

	/**
	 * Stores the argument unchanged. A null argument makes getcProdANVISA return null rather than
	 * "".
	 */
	public void setcProdANVISA(String cProdANVISA) {
		this.cProdANVISA = cProdANVISA;
	}

	public String getnLote() {
		return nLote;
	}

	public void setnLote(String nLote) {
		this.nLote = nLote;
	}

	public String getqLote() {
		return qLote;
	}

	public void setqLote(String qLote) {
		this.qLote = qLote;
	}

	public String getdFab() {
		return dFab;
	}

	public void setdFab(String dFab) {
		this.dFab = dFab;
	}

	public String getdVal() {
		return dVal;
	}

	public void setdVal(String dVal) {
		this.dVal = dVal;
	}

	public String getvPMC() {
		return vPMC;
	}

	public void setvPMC(String vPMC) {
		this.vPMC = vPMC;
	}
}

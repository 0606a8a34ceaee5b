/*
 * Carries the nine PROD/COMB values as strings, one field per tag, in the order in which
 * ElementosXmlAuxiliar links cProdANP through UFCons under COMB. Setters keep whatever text they
 * receive, null included, with no trimming or parsing, so a value such as pGLP keeps the caller's
 * formatting.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the PROD/COMB group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class CombAuxiliar extends Tags {

	private String cProdANP = "";
	private String descANP = "";
	private String pGLP = "";
	private String pGNn = "";
	private String pGNi = "";
	private String vPart = "";
	private String CODIF = "";
	private String qTemp = "";
	private String UFCons = "";

	public String getcProdANP() {
		return cProdANP;
	}

	public void setcProdANP(String cProdANP) {
		this.cProdANP = cProdANP;
	}

	/**
	 * The other accessors keep the tag's lowercase first letter (getcProdANP, getpGLP), but this
	 * pair capitalizes it: getDescANP and setDescANP.
	 */
	public String getDescANP() {
		return descANP;
	}

	public void setDescANP(String descANP) {
		this.descANP = descANP;
	}

	public String getpGLP() {
		return pGLP;
	}

	public void setpGLP(String pGLP) {
		this.pGLP = pGLP;
	}

	public String getpGNn() {
		return pGNn;
	}

	public void setpGNn(String pGNn) {
		this.pGNn = pGNn;
	}

	public String getpGNi() {
		return pGNi;
	}

	public void setpGNi(String pGNi) {
		this.pGNi = pGNi;
	}

	public String getvPart() {
		return vPart;
	}

	public void setvPart(String vPart) {
		this.vPart = vPart;
	}

	public String getCODIF() {
		return CODIF;
	}

	public void setCODIF(String CODIF) {
		this.CODIF = CODIF;
	}

	public String getqTemp() {
		return qTemp;
	}

	public void setqTemp(String qTemp) {
		this.qTemp = qTemp;
	}

	public String getUFCons() {
		return UFCons;
	}

	public void setUFCons(String UFCons) {
		this.UFCons = UFCons;
	}
}

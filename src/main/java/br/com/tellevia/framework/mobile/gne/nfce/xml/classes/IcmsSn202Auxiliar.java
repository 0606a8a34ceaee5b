/*
 * Holds the text values of one ICMSSN202 group. Its fields are the same as IcmsSn201Auxiliar's,
 * without pCredSN and vCredICMSSN. Setters overwrite and getters return the stored strings, with
 * no checks. Every field starts as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMSSN202 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class IcmsSn202Auxiliar extends Tags {

	private String orig = "";
	private String CSOSN = "";
	/**
	 * The ST fields are independent. For example, after setvBCST("50.00") and setpICMSST("12.00"),
	 * getvICMSST() still returns "" until it is set directly.
	 */
	private String modBCST = "";
	private String pMVAST = "";
	private String pRedBCST = "";
	private String vBCST = "";
	private String pICMSST = "";
	private String vICMSST = "";
	private String vBCFCPST = "";
	private String pFCPST = "";
	private String vFCPST = "";

	public String getorig() {
		return orig;
	}

	/**
	 * Passing null here makes getorig return null instead of the "" default.
	 */
	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCSOSN() {
		return CSOSN;
	}

	public void setCSOSN(String CSOSN) {
		this.CSOSN = CSOSN;
	}

	public String getModBCST() {
		return modBCST;
	}

	public void setModBCST(String modBCST) {
		this.modBCST = modBCST;
	}

	public String getpMVAST() {
		return pMVAST;
	}

	public void setpMVAST(String pMVAST) {
		this.pMVAST = pMVAST;
	}

	public String getpRedBCST() {
		return pRedBCST;
	}

	public void setpRedBCST(String pRedBCST) {
		this.pRedBCST = pRedBCST;
	}

	public String getvBCST() {
		return vBCST;
	}

	public void setvBCST(String vBCST) {
		this.vBCST = vBCST;
	}

	public String getpICMSST() {
		return pICMSST;
	}

	public void setpICMSST(String pICMSST) {
		this.pICMSST = pICMSST;
	}

	public String getvICMSST() {
		return vICMSST;
	}

	public void setvICMSST(String vICMSST) {
		this.vICMSST = vICMSST;
	}

	public String getvBCFCPST() {
		return vBCFCPST;
	}

	public void setvBCFCPST(String vBCFCPST) {
		this.vBCFCPST = vBCFCPST;
	}

	public String getpFCPST() {
		return pFCPST;
	}

	public void setpFCPST(String pFCPST) {
		this.pFCPST = pFCPST;
	}

	public String getvFCPST() {
		return vFCPST;
	}

	public void setvFCPST(String vFCPST) {
		this.vFCPST = vFCPST;
	}
}

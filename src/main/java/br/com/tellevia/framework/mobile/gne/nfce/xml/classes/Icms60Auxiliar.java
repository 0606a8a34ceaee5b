/*
 * Holds the ICMS60 group values as strings. It has none of the modBC or vBC fields of the other
 * groups. Besides orig and CST it keeps the fields ending in Ret, pST, vICMSSubstituto and the
 * fields ending in Efet, each stored and returned as given with no calculation.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMS60 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Icms60Auxiliar extends Tags {

	private String orig = "";
	private String CST = "";
	/**
	 * vBCSTRet, pST, vICMSSubstituto and vICMSSTRet are separate strings; the class never derives
	 * one from another.
	 */
	private String vBCSTRet = "";
	private String pST = "";
	private String vICMSSubstituto = "";
	private String vICMSSTRet = "";
	/**
	 * vBCFCPSTRet, pFCPSTRet and vFCPSTRet are independent in the same way.
	 */
	private String vBCFCPSTRet = "";
	private String pFCPSTRet = "";
	private String vFCPSTRet = "";
	/**
	 * pRedBCEfet, vBCEfet, pICMSEfet and vICMSEfet form their own set. They are filled one by one,
	 * so a partly filled set is possible and nothing here detects it.
	 */
	private String pRedBCEfet = "";
	private String vBCEfet = "";
	private String pICMSEfet = "";
	private String vICMSEfet = "";

	public String getorig() {
		return orig;
	}

	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}

	public String getvBCSTRet() {
		return vBCSTRet;
	}

	/**
	 * Setters store whatever text is passed, null included, with no trimming or format check.
	 */
	public void setvBCSTRet(String vBCSTRet) {
		this.vBCSTRet = vBCSTRet;
	}

	public String getpST() {
		return pST;
	}

	public void setpST(String pST) {
		this.pST = pST;
	}

	public String getvICMSSubstituto() {
		return vICMSSubstituto;
	}

	public void setvICMSSubstituto(String vICMSSubstituto) {
		this.vICMSSubstituto = vICMSSubstituto;
	}

	public String getvICMSSTRet() {
		return vICMSSTRet;
	}

	public void setvICMSSTRet(String vICMSSTRet) {
		this.vICMSSTRet = vICMSSTRet;
	}

	public String getvBCFCPSTRet() {
		return vBCFCPSTRet;
	}

	public void setvBCFCPSTRet(String vBCFCPSTRet) {
		this.vBCFCPSTRet = vBCFCPSTRet;
	}

	public String getpFCPSTRet() {
		return pFCPSTRet;
	}

	public void setpFCPSTRet(String pFCPSTRet) {
		this.pFCPSTRet = pFCPSTRet;
	}

	public String getvFCPSTRet() {
		return vFCPSTRet;
	}

	public void setvFCPSTRet(String vFCPSTRet) {
		this.vFCPSTRet = vFCPSTRet;
	}

	public String getpRedBCEfet() {
		return pRedBCEfet;
	}

	public void setpRedBCEfet(String pRedBCEfet) {
		this.pRedBCEfet = pRedBCEfet;
	}

	public String getvBCEfet() {
		return vBCEfet;
	}

	public void setvBCEfet(String vBCEfet) {
		this.vBCEfet = vBCEfet;
	}

	public String getpICMSEfet() {
		return pICMSEfet;
	}

	public void setpICMSEfet(String pICMSEfet) {
		this.pICMSEfet = pICMSEfet;
	}

	public String getvICMSEfet() {
		return vICMSEfet;
	}

	public void setvICMSEfet(String vICMSEfet) {
		this.vICMSEfet = vICMSEfet;
	}
}

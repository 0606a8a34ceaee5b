/*
 * Holds the ICMS10 group values as strings, combining the fields of a plain ICMS group with the ST
 * fields, all kept as given with no parsing. A caller fills it through the setters and reads it
 * back through the getters; no value is derived from another inside the class.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMS10 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Icms10Auxiliar extends Tags {

	private String orig = "";
	private String CST = "";
	private String modBC = "";
	private String vBC = "";
	private String pICMS = "";
	private String vICMS = "";
	/**
	 * vBCFCP, pFCP and vFCP form one trio, and vBCFCPST, pFCPST and vFCPST form another. Each
	 * field is set on its own, so keeping a trio consistent is up to the caller.
	 */
	private String vBCFCP = "";
	private String pFCP = "";
	private String vFCP = "";
	/**
	 * modBCST has a capitalized accessor (getModBCST), as modBC does, while the other ST fields
	 * use a lowercase first letter, such as getpMVAST.
	 */
	private String modBCST = "";
	private String pMVAST = "";
	private String pRedBCST = "";
	private String vBCST = "";
	private String pICMSST = "";
	private String vICMSST = "";
	private String vBCFCPST = "";
	private String pFCPST = "";
	/**
	 * Every field starts empty, so a group that was never filled reads back as eighteen empty
	 * strings rather than nulls.
	 */
	private String vFCPST = "";

	public String getorig() {
		return orig;
	}

	/**
	 * Setters store the reference given, so passing null replaces the empty default and a later
	 * getter returns null.
	 */
	public void setorig(String orig) {
		this.orig = orig;
	}

	public String getCST() {
		return CST;
	}

	public void setCST(String CST) {
		this.CST = CST;
	}

	public String getModBC() {
		return modBC;
	}

	public void setModBC(String modBC) {
		this.modBC = modBC;
	}

	public String getvBC() {
		return vBC;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public String getpICMS() {
		return pICMS;
	}

	public void setpICMS(String pICMS) {
		this.pICMS = pICMS;
	}

	public String getvICMS() {
		return vICMS;
	}

	public void setvICMS(String vICMS) {
		this.vICMS = vICMS;
	}

	public String getvBCFCP() {
		return vBCFCP;
	}

	public void setvBCFCP(String vBCFCP) {
		this.vBCFCP = vBCFCP;
	}

	public String getpFCP() {
		return pFCP;
	}

	public void setpFCP(String pFCP) {
		this.pFCP = pFCP;
	}

	public String getvFCP() {
		return vFCP;
	}

	public void setvFCP(String vFCP) {
		this.vFCP = vFCP;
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

/*
 * Holds the ICMS51 group values as strings. Besides the plain fields it keeps vICMSOp, pDif and
 * vICMSDif, all stored independently, so any relation among them and vICMS is left to the caller.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMS51 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Icms51Auxiliar extends Tags {

	private String orig = "";
	private String CST = "";
	private String modBC = "";
	/**
	 * This field is named pRedBC here, not pRedBC20 as in Icms20Auxiliar.
	 */
	private String pRedBC = "";
	private String vBC = "";
	private String pICMS = "";
	/**
	 * vICMSOp, pDif, vICMSDif and vICMS are four separate fields; setting one never changes
	 * another.
	 */
	private String vICMSOp = "";
	private String pDif = "";
	private String vICMSDif = "";
	private String vICMS = "";
	private String vBCFCP = "";
	private String pFCP = "";
	/**
	 * All thirteen fields start as empty strings, so a group left untouched reads back with no
	 * nulls.
	 */
	private String vFCP = "";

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

	public String getModBC() {
		return modBC;
	}

	public void setModBC(String modBC) {
		this.modBC = modBC;
	}

	public String getpRedBC() {
		return pRedBC;
	}

	public void setpRedBC(String pRedBC) {
		this.pRedBC = pRedBC;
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

	public String getvICMSOp() {
		return vICMSOp;
	}

	public void setvICMSOp(String vICMSOp) {
		this.vICMSOp = vICMSOp;
	}

	public String getpDif() {
		return pDif;
	}

	/**
	 * Setters keep the reference given; a null argument replaces the empty default.
	 */
	public void setpDif(String pDif) {
		this.pDif = pDif;
	}

	public String getvICMSDif() {
		return vICMSDif;
	}

	public void setvICMSDif(String vICMSDif) {
		this.vICMSDif = vICMSDif;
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
}

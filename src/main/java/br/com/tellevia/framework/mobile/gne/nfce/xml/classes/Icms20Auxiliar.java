/*
 * Stores the ICMS20 group values as strings, including pRedBC20 and the vICMSDeson and motDesICMS
 * pair, with no parsing and no check between fields.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMS20 group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Icms20Auxiliar extends Tags {

	private String orig = "";
	private String CST = "";
	private String modBC = "";
	/**
	 * This field is named pRedBC20 here, while Icms51Auxiliar and Icms70Auxiliar name theirs
	 * pRedBC. Code that copies values between these classes must map the names.
	 */
	private String pRedBC20 = "";
	private String vBC = "";
	private String pICMS = "";
	private String vICMS = "";
	/**
	 * The trio vBCFCP, pFCP and vFCP has no link to vBC in this class.
	 */
	private String vBCFCP = "";
	private String pFCP = "";
	private String vFCP = "";
	/**
	 * vICMSDeson and motDesICMS are set separately; nothing requires one when the other is filled.
	 */
	private String vICMSDeson = "";
	private String motDesICMS = "";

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

	public String getpRedBC20() {
		return pRedBC20;
	}

	public void setpRedBC20(String pRedBC20) {
		this.pRedBC20 = pRedBC20;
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

	public String getvICMSDeson() {
		return vICMSDeson;
	}

	public void setvICMSDeson(String vICMSDeson) {
		this.vICMSDeson = vICMSDeson;
	}

	public String getmotDesICMS() {
		return motDesICMS;
	}

	/**
	 * The lowercase setter name setmotDesICMS matches Icms30Auxiliar and Icms70Auxiliar but not
	 * Icms40Auxiliar, which uses setMotDesICMS.
	 */
	public void setmotDesICMS(String motDesICMS) {
		this.motDesICMS = motDesICMS;
	}
}

/*
 * Holds six text values of one ICMSST group. Each is stored by its setter and returned by its
 * getter, with no validation or computation. A field that is never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ICMS/ICMSST group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class IcmsStAuxiliar extends Tags {

	private String orig = "";
	private String CST = "";
	/**
	 * The Ret and Dest fields are independent. Setting vBCSTDest, for example, leaves vICMSSTDest
	 * at "".
	 */
	private String vBCSTRet = "";
	private String vICMSSTRet = "";
	private String vBCSTDest = "";
	private String vICMSSTDest = "";

	public String getorig() {
		return orig;
	}

	/**
	 * Passing null replaces the "" default, and getorig then returns null.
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

	public String getvBCSTRet() {
		return vBCSTRet;
	}

	public void setvBCSTRet(String vBCSTRet) {
		this.vBCSTRet = vBCSTRet;
	}

	public String getvICMSSTRet() {
		return vICMSSTRet;
	}

	public void setvICMSSTRet(String vICMSSTRet) {
		this.vICMSSTRet = vICMSSTRet;
	}

	public String getvBCSTDest() {
		return vBCSTDest;
	}

	public void setvBCSTDest(String vBCSTDest) {
		this.vBCSTDest = vBCSTDest;
	}

	public String getvICMSSTDest() {
		return vICMSSTDest;
	}

	public void setvICMSSTDest(String vICMSSTDest) {
		this.vICMSSTDest = vICMSSTDest;
	}
}

/*
 * Stores the issuer's address values as strings, so they pass unchanged from the code that reads
 * them to the code that uses them.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the EMIT/ENDEREMIT group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class EnderEmitAuxiliar extends Tags {

	private String xLgr = "";
	private String nro = "";
	private String xBairro = "";
	/**
	 * cMun and xMun are independent fields; nothing here checks that they agree.
	 */
	private String cMun = "";
	private String xMun = "";
	private String UF = "";
	/**
	 * CEP is kept as text, so leading zeros survive where an int would drop them.
	 */
	private String CEP = "";

	public String getxLgr() {
		return xLgr;
	}

	public void setxLgr(String xLgr) {
		this.xLgr = xLgr;
	}

	public String getNro() {
		return nro;
	}

	public void setNro(String nro) {
		this.nro = nro;
	}

	public String getxBairro() {
		return xBairro;
	}

	public void setxBairro(String xBairro) {
		this.xBairro = xBairro;
	}

	public String getcMun() {
		return cMun;
	}

	public void setcMun(String cMun) {
		this.cMun = cMun;
	}

	public String getxMun() {
		return xMun;
	}

	public void setxMun(String xMun) {
		this.xMun = xMun;
	}

	public String getUF() {
		return UF;
	}

	public void setUF(String UF) {
		this.UF = UF;
	}

	public String getCEP() {
		return CEP;
	}

	public void setCEP(String CEP) {
		this.CEP = CEP;
	}
}

/*
 * Holds four text settings of one LEIDOIMPOSTO group. Each setting starts as "" and changes only
 * through its setter.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the NFCE/LEIDOIMPOSTO group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class LeiImposto extends Tags {

	/**
	 * habilitar is kept as a string rather than a boolean. No value is checked here, so the reader
	 * decides how to interpret it.
	 */
	private String habilitar = "";
	private String colunasArq = "";
	private String localArq = "";
	/**
	 * The field and its accessors are named sepadorArq. Callers must use that exact spelling.
	 */
	private String sepadorArq = "";

	public String getHabilitar() {
		return habilitar;
	}

	public void setHabilitar(String habilitar) {
		this.habilitar = habilitar;
	}

	public String getColunasArq() {
		return colunasArq;
	}

	public void setColunasArq(String colunasArq) {
		this.colunasArq = colunasArq;
	}

	public String getLocalArq() {
		return localArq;
	}

	public void setLocalArq(String localArq) {
		this.localArq = localArq;
	}

	public String getSepadorArq() {
		return sepadorArq;
	}

	public void setSepadorArq(String sepadorArq) {
		this.sepadorArq = sepadorArq;
	}
}

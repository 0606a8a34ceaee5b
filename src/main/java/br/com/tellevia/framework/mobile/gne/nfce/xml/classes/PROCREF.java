/*
 * Plain holder of three text values, which are set and read back unchanged with no checks.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the NFCE/PROCREF group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PROCREF extends Tags {

	private String NProc = "";
	private String indProc = "";
	private String tpAto = "";

	public String getNProc() {
		return NProc;
	}

	public void setNProc(String NProc) {
		this.NProc = NProc;
	}

	public String getIndProc() {
		return indProc;
	}

	public void setIndProc(String indProc) {
		this.indProc = indProc;
	}

	/**
	 * The tpAto accessors use a lowercase t (gettpAto, settpAto), unlike getNProc and getIndProc,
	 * so callers must use this exact spelling.
	 */
	public String gettpAto() {
		return tpAto;
	}

	public void settpAto(String tpAto) {
		this.tpAto = tpAto;
	}
}

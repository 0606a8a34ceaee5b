/*
 * Carries the issuer's identification values as strings from the code that reads them to the code
 * that uses them; the class only stores and returns them.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the EMIT group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class EmitAuxiliar extends Tags {

	/**
	 * CNPJ and CPF are separate fields, and nothing here requires that only one of them be filled;
	 * both start empty.
	 */
	private String CNPJ = "";
	private String CPF = "";
	private String xNome = "";
	private String IE = "";
	private String IM = "";
	private String CRT = "";

	public String getCNPJ() {
		return CNPJ;
	}

	/**
	 * No validation or trimming is done: whatever text is passed, null included, is what the
	 * getter returns.
	 */
	public void setCNPJ(String CNPJ) {
		this.CNPJ = CNPJ;
	}

	public String getCPF() {
		return CPF;
	}

	public void setCPF(String CPF) {
		this.CPF = CPF;
	}

	public String getxNome() {
		return xNome;
	}

	public void setxNome(String xNome) {
		this.xNome = xNome;
	}

	public String getIE() {
		return IE;
	}

	public void setIE(String IE) {
		this.IE = IE;
	}

	public String getIM() {
		return IM;
	}

	public void setIM(String IM) {
		this.IM = IM;
	}

	public String getCRT() {
		return CRT;
	}

	public void setCRT(String CRT) {
		this.CRT = CRT;
	}
}

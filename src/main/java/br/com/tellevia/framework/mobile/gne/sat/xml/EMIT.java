/*
 * Holds the emitter settings as strings, shared through Objetos index 2. Fields start at their
 * defaults, and a setter never stores null, so no getter returns null.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the EMIT section of SAT_Framework.xml: the emitter. A null value is kept as "".
 */
public class EMIT extends Tags {

	private String CNPJ = "";
	private String IE = "";
	private String IM = "";
	/**
	 * The defaults "1" and "N" are text; a later null set gives "", not these values.
	 */
	private String cRegTribISSQN = "1";
	private String indRatISSQN = "N";

	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ(String CNPJ) {
		this.CNPJ = (CNPJ == null) ? "" : CNPJ;
	}

	public String getIE() {
		return IE;
	}

	public void setIE(String IE) {
		this.IE = (IE == null) ? "" : IE;
	}

	public String getIM() {
		return IM;
	}

	public void setIM(String IM) {
		this.IM = (IM == null) ? "" : IM;
	}

	public String getcRegTribISSQN() {
		return cRegTribISSQN;
	}

	public void setcRegTribISSQN(String cRegTribISSQN) {
		this.cRegTribISSQN = (cRegTribISSQN == null) ? "" : cRegTribISSQN;
	}

	public String getIndRatISSQN() {
		return indRatISSQN;
	}

	public void setIndRatISSQN(String indRatISSQN) {
		this.indRatISSQN = (indRatISSQN == null) ? "" : indRatISSQN;
	}
}

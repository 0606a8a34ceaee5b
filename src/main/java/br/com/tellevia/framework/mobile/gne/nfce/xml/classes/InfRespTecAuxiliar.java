/*
 * Holds six text values of one infRespTec group. Each setter overwrites its field, and each getter
 * returns the stored string. There is no format check on any of them. Fields never set read back
 * as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the infRespTec group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class InfRespTecAuxiliar extends Tags {

	private String CNPJ = "";
	private String contato = "";
	private String email = "";
	private String fone = "";
	/**
	 * idCSRT and CSRT are separate fields, so setting one does not set the other.
	 */
	private String idCSRT = "";
	private String CSRT = "";

	public String getCNPJ() {
		return CNPJ;
	}

	/**
	 * Stores the argument unchanged, with no check on length or digits. A null argument makes
	 * getCNPJ return null.
	 */
	public void setCNPJ(String CNPJ) {
		this.CNPJ = CNPJ;
	}

	public String getContato() {
		return contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFone() {
		return fone;
	}

	public void setFone(String fone) {
		this.fone = fone;
	}

	public String getIdCSRT() {
		return idCSRT;
	}

	public void setIdCSRT(String idCSRT) {
		this.idCSRT = idCSRT;
	}

	public String getCSRT() {
		return CSRT;
	}

	public void setCSRT(String CSRT) {
		this.CSRT = CSRT;
	}
}

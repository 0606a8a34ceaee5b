/*
 * Holds two text values, CNPJ and idCadIntTran, for the infIntermed group. Objetos.getInstance(79)
 * gives the one shared instance, so values set here persist for every caller.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the infIntermed group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Aux_XmlInfIntermed extends Tags {

	private String CNPJ = "";
	private String idCadIntTran = "";

	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ(String CNPJ) {
		this.CNPJ = CNPJ;
	}

	public String getIdCadIntTran() {
		return idCadIntTran;
	}

	public void setIdCadIntTran(String idCadIntTran) {
		this.idCadIntTran = idCadIntTran;
	}
}

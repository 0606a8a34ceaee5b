/*
 * Holds the identification settings and the data of the last CF-e as strings, shared through
 * Objetos index 1. Every field but numeroCaixa starts empty, and no setter stores null, so the
 * getters never return null.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IDENTIFICACAO_CFE section of SAT_Framework.xml: software house and cash register,
 * and data of the last issued CF-e. A null value is kept as "".
 */
public class IDENTIFICACAO_CFE extends Tags {

	private String CNPJ = "";
	private String signAC = "";
	/**
	 * Kept as text so the leading zeros of "001" survive; a later null set gives "", not "001".
	 */
	private String numeroCaixa = "001";
	private String nNF = "";
	private String nSerie = "";
	private String DataHoraEmissao = "";
	/**
	 * The total is text as well, stored as given with no number check.
	 */
	private String vTotalCfe = "";

	public String getCNPJ() {
		return CNPJ;
	}

	public void setCNPJ(String CNPJ) {
		this.CNPJ = (CNPJ == null) ? "" : CNPJ;
	}

	public String getSignAC() {
		return signAC;
	}

	public void setSignAC(String signAC) {
		this.signAC = (signAC == null) ? "" : signAC;
	}

	public String getNumeroCaixa() {
		return numeroCaixa;
	}

	public void setNumeroCaixa(String numeroCaixa) {
		this.numeroCaixa = (numeroCaixa == null) ? "" : numeroCaixa;
	}

	public String getnNF() {
		return nNF;
	}

	public void setnNF(String nNF) {
		this.nNF = (nNF == null) ? "" : nNF;
	}

	public String getnSerie() {
		return nSerie;
	}

	public void setnSerie(String nSerie) {
		this.nSerie = (nSerie == null) ? "" : nSerie;
	}

	public String getDataHoraEmissao() {
		return DataHoraEmissao;
	}

	public void setDataHoraEmissao(String DataHoraEmissao) {
		this.DataHoraEmissao = (DataHoraEmissao == null) ? "" : DataHoraEmissao;
	}

	public String getvTotalCfe() {
		return vTotalCfe;
	}

	public void setvTotalCfe(String vTotalCfe) {
		this.vTotalCfe = (vTotalCfe == null) ? "" : vTotalCfe;
	}
}

/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the PE NFC-e pages, from the URLS/PE group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PE extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoPE = "";
	private String prodPE = "";
	private String chaveConHomoPE = "";
	private String chaveConProdPE = "";

	public String getHomoPE() {
		return homoPE;
	}

	public void setHomoPE(String homoPE) {
		this.homoPE = homoPE;
	}

	public String getProdPE() {
		return prodPE;
	}

	public void setProdPE(String prodPE) {
		this.prodPE = prodPE;
	}

	public String getChaveConHomoPE() {
		return chaveConHomoPE;
	}

	public void setChaveConHomoPE(String chaveConHomoPE) {
		this.chaveConHomoPE = chaveConHomoPE;
	}

	public String getChaveConProdPE() {
		return chaveConProdPE;
	}

	public void setChaveConProdPE(String chaveConProdPE) {
		this.chaveConProdPE = chaveConProdPE;
	}
}

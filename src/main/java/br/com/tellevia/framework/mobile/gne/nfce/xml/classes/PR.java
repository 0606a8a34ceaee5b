/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the PR NFC-e pages, from the URLS/PR group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PR extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoPR = "";
	private String prodPR = "";
	private String chaveConHomoPR = "";
	private String chaveConProdPR = "";

	public String getHomoPR() {
		return homoPR;
	}

	public void setHomoPR(String homoPR) {
		this.homoPR = homoPR;
	}

	public String getProdPR() {
		return prodPR;
	}

	public void setProdPR(String prodPR) {
		this.prodPR = prodPR;
	}

	public String getChaveConHomoPR() {
		return chaveConHomoPR;
	}

	public void setChaveConHomoPR(String chaveConHomoPR) {
		this.chaveConHomoPR = chaveConHomoPR;
	}

	public String getChaveConProdPR() {
		return chaveConProdPR;
	}

	public void setChaveConProdPR(String chaveConProdPR) {
		this.chaveConProdPR = chaveConProdPR;
	}
}

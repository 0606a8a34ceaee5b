/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the SE NFC-e pages, from the URLS/SE group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class SE extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoSE = "";
	private String prodSE = "";
	private String chaveConHomoSE = "";
	private String chaveConProdSE = "";

	public String getHomoSE() {
		return homoSE;
	}

	public void setHomoSE(String homoSE) {
		this.homoSE = homoSE;
	}

	public String getProdSE() {
		return prodSE;
	}

	public void setProdSE(String prodSE) {
		this.prodSE = prodSE;
	}

	public String getChaveConHomoSE() {
		return chaveConHomoSE;
	}

	public void setChaveConHomoSE(String chaveConHomoSE) {
		this.chaveConHomoSE = chaveConHomoSE;
	}

	public String getChaveConProdSE() {
		return chaveConProdSE;
	}

	public void setChaveConProdSE(String chaveConProdSE) {
		this.chaveConProdSE = chaveConProdSE;
	}
}

/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the SP NFC-e pages, from the URLS/SP group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class SP extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoSP = "";
	private String prodSP = "";
	private String chaveConHomoSP = "";
	private String chaveConProdSP = "";

	public String getHomoSP() {
		return homoSP;
	}

	public void setHomoSP(String homoSP) {
		this.homoSP = homoSP;
	}

	public String getProdSP() {
		return prodSP;
	}

	public void setProdSP(String prodSP) {
		this.prodSP = prodSP;
	}

	public String getChaveConHomoSP() {
		return chaveConHomoSP;
	}

	public void setChaveConHomoSP(String chaveConHomoSP) {
		this.chaveConHomoSP = chaveConHomoSP;
	}

	public String getChaveConProdSP() {
		return chaveConProdSP;
	}

	public void setChaveConProdSP(String chaveConProdSP) {
		this.chaveConProdSP = chaveConProdSP;
	}
}

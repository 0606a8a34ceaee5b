/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the SC NFC-e pages, from the URLS/SC group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class SC extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoSC = "";
	private String prodSC = "";
	private String chaveConHomoSC = "";
	private String chaveConProdSC = "";

	public String getHomoSC() {
		return homoSC;
	}

	public void setHomoSC(String homoSC) {
		this.homoSC = homoSC;
	}

	public String getProdSC() {
		return prodSC;
	}

	public void setProdSC(String prodSC) {
		this.prodSC = prodSC;
	}

	public String getChaveConHomoSC() {
		return chaveConHomoSC;
	}

	public void setChaveConHomoSC(String chaveConHomoSC) {
		this.chaveConHomoSC = chaveConHomoSC;
	}

	public String getChaveConProdSC() {
		return chaveConProdSC;
	}

	public void setChaveConProdSC(String chaveConProdSC) {
		this.chaveConProdSC = chaveConProdSC;
	}
}

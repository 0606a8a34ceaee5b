/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the RS NFC-e pages, from the URLS/RS group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class RS extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoRS = "";
	private String prodRS = "";
	private String chaveConHomoRS = "";
	private String chaveConProdRS = "";

	public String getHomoRS() {
		return homoRS;
	}

	public void setHomoRS(String homoRS) {
		this.homoRS = homoRS;
	}

	public String getProdRS() {
		return prodRS;
	}

	public void setProdRS(String prodRS) {
		this.prodRS = prodRS;
	}

	public String getChaveConHomoRS() {
		return chaveConHomoRS;
	}

	public void setChaveConHomoRS(String chaveConHomoRS) {
		this.chaveConHomoRS = chaveConHomoRS;
	}

	public String getChaveConProdRS() {
		return chaveConProdRS;
	}

	public void setChaveConProdRS(String chaveConProdRS) {
		this.chaveConProdRS = chaveConProdRS;
	}
}

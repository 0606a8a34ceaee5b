/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the PA NFC-e pages, from the URLS/PA group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PA extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoPA = "";
	private String prodPA = "";
	private String chaveConHomoPA = "";
	private String chaveConProdPA = "";

	public String getHomoPA() {
		return homoPA;
	}

	public void setHomoPA(String homoPA) {
		this.homoPA = homoPA;
	}

	public String getProdPA() {
		return prodPA;
	}

	public void setProdPA(String prodPA) {
		this.prodPA = prodPA;
	}

	public String getChaveConHomoPA() {
		return chaveConHomoPA;
	}

	public void setChaveConHomoPA(String chaveConHomoPA) {
		this.chaveConHomoPA = chaveConHomoPA;
	}

	public String getChaveConProdPA() {
		return chaveConProdPA;
	}

	public void setChaveConProdPA(String chaveConProdPA) {
		this.chaveConProdPA = chaveConProdPA;
	}
}

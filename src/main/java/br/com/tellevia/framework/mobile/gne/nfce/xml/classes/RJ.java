/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the RJ NFC-e pages, from the URLS/RJ group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class RJ extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoRJ = "";
	private String prodRJ = "";
	private String chaveConHomoRJ = "";
	private String chaveConProdRJ = "";

	public String getHomoRJ() {
		return homoRJ;
	}

	public void setHomoRJ(String homoRJ) {
		this.homoRJ = homoRJ;
	}

	public String getProdRJ() {
		return prodRJ;
	}

	public void setProdRJ(String prodRJ) {
		this.prodRJ = prodRJ;
	}

	public String getChaveConHomoRJ() {
		return chaveConHomoRJ;
	}

	public void setChaveConHomoRJ(String chaveConHomoRJ) {
		this.chaveConHomoRJ = chaveConHomoRJ;
	}

	public String getChaveConProdRJ() {
		return chaveConProdRJ;
	}

	public void setChaveConProdRJ(String chaveConProdRJ) {
		this.chaveConProdRJ = chaveConProdRJ;
	}
}

/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the RN NFC-e pages, from the URLS/RN group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class RN extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoRN = "";
	private String prodRN = "";
	private String chaveConHomoRN = "";
	private String chaveConProdRN = "";

	public String getHomoRN() {
		return homoRN;
	}

	public void setHomoRN(String homoRN) {
		this.homoRN = homoRN;
	}

	public String getProdRN() {
		return prodRN;
	}

	public void setProdRN(String prodRN) {
		this.prodRN = prodRN;
	}

	public String getChaveConHomoRN() {
		return chaveConHomoRN;
	}

	public void setChaveConHomoRN(String chaveConHomoRN) {
		this.chaveConHomoRN = chaveConHomoRN;
	}

	public String getChaveConProdRN() {
		return chaveConProdRN;
	}

	public void setChaveConProdRN(String chaveConProdRN) {
		this.chaveConProdRN = chaveConProdRN;
	}
}

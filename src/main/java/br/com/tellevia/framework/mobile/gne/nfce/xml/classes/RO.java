/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the RO NFC-e pages, from the URLS/RO group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class RO extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoRO = "";
	private String prodRO = "";
	private String chaveConHomoRO = "";
	private String chaveConProdRO = "";

	public String getHomoRO() {
		return homoRO;
	}

	public void setHomoRO(String homoRO) {
		this.homoRO = homoRO;
	}

	public String getProdRO() {
		return prodRO;
	}

	public void setProdRO(String prodRO) {
		this.prodRO = prodRO;
	}

	public String getChaveConHomoRO() {
		return chaveConHomoRO;
	}

	public void setChaveConHomoRO(String chaveConHomoRO) {
		this.chaveConHomoRO = chaveConHomoRO;
	}

	public String getChaveConProdRO() {
		return chaveConProdRO;
	}

	public void setChaveConProdRO(String chaveConProdRO) {
		this.chaveConProdRO = chaveConProdRO;
	}
}

/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the RR NFC-e pages, from the URLS/RR group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class RR extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoRR = "";
	private String prodRR = "";
	private String chaveConHomoRR = "";
	private String chaveConProdRR = "";

	public String getHomoRR() {
		return homoRR;
	}

	public void setHomoRR(String homoRR) {
		this.homoRR = homoRR;
	}

	public String getProdRR() {
		return prodRR;
	}

	public void setProdRR(String prodRR) {
		this.prodRR = prodRR;
	}

	public String getChaveConHomoRR() {
		return chaveConHomoRR;
	}

	public void setChaveConHomoRR(String chaveConHomoRR) {
		this.chaveConHomoRR = chaveConHomoRR;
	}

	public String getChaveConProdRR() {
		return chaveConProdRR;
	}

	public void setChaveConProdRR(String chaveConProdRR) {
		this.chaveConProdRR = chaveConProdRR;
	}
}

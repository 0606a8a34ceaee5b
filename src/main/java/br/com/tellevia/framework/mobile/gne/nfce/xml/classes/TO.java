/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the TO NFC-e pages, from the URLS/TO group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class TO extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoTO = "";
	private String prodTO = "";
	private String chaveConHomoTO = "";
	private String chaveConProdTO = "";

	public String getHomoTO() {
		return homoTO;
	}

	public void setHomoTO(String homoTO) {
		this.homoTO = homoTO;
	}

	public String getProdTO() {
		return prodTO;
	}

	public void setProdTO(String prodTO) {
		this.prodTO = prodTO;
	}

	public String getChaveConHomoTO() {
		return chaveConHomoTO;
	}

	public void setChaveConHomoTO(String chaveConHomoTO) {
		this.chaveConHomoTO = chaveConHomoTO;
	}

	public String getChaveConProdTO() {
		return chaveConProdTO;
	}

	public void setChaveConProdTO(String chaveConProdTO) {
		this.chaveConProdTO = chaveConProdTO;
	}
}

/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the PI NFC-e pages, from the URLS/PI group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PI extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoPI = "";
	private String prodPI = "";
	private String chaveConHomoPI = "";
	private String chaveConProdPI = "";

	public String getHomoPI() {
		return homoPI;
	}

	public void setHomoPI(String homoPI) {
		this.homoPI = homoPI;
	}

	public String getProdPI() {
		return prodPI;
	}

	public void setProdPI(String prodPI) {
		this.prodPI = prodPI;
	}

	public String getChaveConHomoPI() {
		return chaveConHomoPI;
	}

	public void setChaveConHomoPI(String chaveConHomoPI) {
		this.chaveConHomoPI = chaveConHomoPI;
	}

	public String getChaveConProdPI() {
		return chaveConProdPI;
	}

	public void setChaveConProdPI(String chaveConProdPI) {
		this.chaveConProdPI = chaveConProdPI;
	}
}

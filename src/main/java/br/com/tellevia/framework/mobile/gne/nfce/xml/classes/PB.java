/*
 * Holds one state's four NFC-e page addresses as mutable text. Setters store their argument as
 * given, with no validation or trimming, and getters return it unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the PB NFC-e pages, from the URLS/PB group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class PB extends Tags {

	/**
	 * All four fields start as "", so a getter used before its setter returns an empty string
	 * rather than null. A null passed to a setter is stored as is.
	 */
	private String homoPB = "";
	private String prodPB = "";
	private String chaveConHomoPB = "";
	private String chaveConProdPB = "";

	public String getHomoPB() {
		return homoPB;
	}

	public void setHomoPB(String homoPB) {
		this.homoPB = homoPB;
	}

	public String getProdPB() {
		return prodPB;
	}

	public void setProdPB(String prodPB) {
		this.prodPB = prodPB;
	}

	public String getChaveConHomoPB() {
		return chaveConHomoPB;
	}

	public void setChaveConHomoPB(String chaveConHomoPB) {
		this.chaveConHomoPB = chaveConHomoPB;
	}

	public String getChaveConProdPB() {
		return chaveConProdPB;
	}

	public void setChaveConProdPB(String chaveConProdPB) {
		this.chaveConProdPB = chaveConProdPB;
	}
}

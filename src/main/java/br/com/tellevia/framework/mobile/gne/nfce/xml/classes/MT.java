/*
 * Stores four address strings for MT. Each setter overwrites its value, and each getter returns
 * it. No address is checked or built here. A value never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the MT NFC-e pages, from the URLS/MT group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class MT extends Tags {

	/**
	 * Each field name embeds the MT suffix, and so does each accessor. Reading the same value from
	 * MA, MG or MS needs a different method name.
	 */
	private String homoMT = "";
	private String prodMT = "";
	private String chaveConHomoMT = "";
	private String chaveConProdMT = "";

	public String getHomoMT() {
		return homoMT;
	}

	/**
	 * Stores the argument as given. A null argument makes getHomoMT return null instead of "".
	 */
	public void setHomoMT(String homoMT) {
		this.homoMT = homoMT;
	}

	public String getProdMT() {
		return prodMT;
	}

	public void setProdMT(String prodMT) {
		this.prodMT = prodMT;
	}

	public String getChaveConHomoMT() {
		return chaveConHomoMT;
	}

	public void setChaveConHomoMT(String chaveConHomoMT) {
		this.chaveConHomoMT = chaveConHomoMT;
	}

	public String getChaveConProdMT() {
		return chaveConProdMT;
	}

	public void setChaveConProdMT(String chaveConProdMT) {
		this.chaveConProdMT = chaveConProdMT;
	}
}

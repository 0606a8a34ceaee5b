/*
 * Stores four address strings for MS. Each setter overwrites its value, and each getter returns
 * it. No address is checked or built here. A value never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the MS NFC-e pages, from the URLS/MS group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class MS extends Tags {

	/**
	 * Each field name embeds the MS suffix, and so does each accessor. Reading the same value from
	 * MA, MG or MT needs a different method name.
	 */
	private String homoMS = "";
	private String prodMS = "";
	private String chaveConHomoMS = "";
	private String chaveConProdMS = "";

	public String getHomoMS() {
		return homoMS;
	}

	/**
	 * Stores the argument as given. A null argument makes getHomoMS return null instead of "".
	 */
	public void setHomoMS(String homoMS) {
		this.homoMS = homoMS;
	}

	public String getProdMS() {
		return prodMS;
	}

	public void setProdMS(String prodMS) {
		this.prodMS = prodMS;
	}

	public String getChaveConHomoMS() {
		return chaveConHomoMS;
	}

	public void setChaveConHomoMS(String chaveConHomoMS) {
		this.chaveConHomoMS = chaveConHomoMS;
	}

	public String getChaveConProdMS() {
		return chaveConProdMS;
	}

	public void setChaveConProdMS(String chaveConProdMS) {
		this.chaveConProdMS = chaveConProdMS;
	}
}

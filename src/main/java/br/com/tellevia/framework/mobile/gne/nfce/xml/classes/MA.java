/*
 * Stores four address strings for MA. Each setter overwrites its value, and each getter returns
 * it. No address is checked or built here. A value never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the MA NFC-e pages, from the URLS/MA group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class MA extends Tags {

	/**
	 * Each field name embeds the MA suffix, and so does each accessor. Reading the same value from
	 * MG, MS or MT needs a different method name.
	 */
	private String homoMA = "";
	private String prodMA = "";
	private String chaveConHomoMA = "";
	private String chaveConProdMA = "";

	public String getHomoMA() {
		return homoMA;
	}

	/**
	 * Stores the argument as given. A null argument makes getHomoMA return null instead of "".
	 */
	public void setHomoMA(String homoMA) {
		this.homoMA = homoMA;
	}

	public String getProdMA() {
		return prodMA;
	}

	public void setProdMA(String prodMA) {
		this.prodMA = prodMA;
	}

	public String getChaveConHomoMA() {
		return chaveConHomoMA;
	}

	public void setChaveConHomoMA(String chaveConHomoMA) {
		this.chaveConHomoMA = chaveConHomoMA;
	}

	public String getChaveConProdMA() {
		return chaveConProdMA;
	}

	public void setChaveConProdMA(String chaveConProdMA) {
		this.chaveConProdMA = chaveConProdMA;
	}
}

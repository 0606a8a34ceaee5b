/*
 * Stores four address strings for MG. Each setter overwrites its value, and each getter returns
 * it. No address is checked or built here. A value never set reads back as "".
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the MG NFC-e pages, from the URLS/MG group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class MG extends Tags {

	/**
	 * Each field name embeds the MG suffix, and so does each accessor. Reading the same value from
	 * MA, MS or MT needs a different method name.
	 */
	private String homoMG = "";
	private String prodMG = "";
	private String chaveConHomoMG = "";
	private String chaveConProdMG = "";

	public String getHomoMG() {
		return homoMG;
	}

	/**
	 * Stores the argument as given. A null argument makes getHomoMG return null instead of "".
	 */
	public void setHomoMG(String homoMG) {
		this.homoMG = homoMG;
	}

	public String getProdMG() {
		return prodMG;
	}

	public void setProdMG(String prodMG) {
		this.prodMG = prodMG;
	}

	public String getChaveConHomoMG() {
		return chaveConHomoMG;
	}

	public void setChaveConHomoMG(String chaveConHomoMG) {
		this.chaveConHomoMG = chaveConHomoMG;
	}

	public String getChaveConProdMG() {
		return chaveConProdMG;
	}

	public void setChaveConProdMG(String chaveConProdMG) {
		this.chaveConProdMG = chaveConProdMG;
	}
}

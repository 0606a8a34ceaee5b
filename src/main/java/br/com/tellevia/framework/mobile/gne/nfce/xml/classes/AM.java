/*
 * Four text fields with getters and setters for one set of NFC-e page addresses;
 * Objetos.getInstance(49) hands out the one shared instance. The setters accept any string, null
 * included, and nothing checks that the text is a well-formed address. A caller choosing between
 * the homologation and production values therefore gets back exactly what was last stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the AM NFC-e pages, from the URLS/AM group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class AM extends Tags {

	private String homoAM = "";
	private String prodAM = "";
	private String chaveConHomoAM = "";
	private String chaveConProdAM = "";

	public String getHomoAM() {
		return homoAM;
	}

	public void setHomoAM(String homoAM) {
		this.homoAM = homoAM;
	}

	public String getProdAM() {
		return prodAM;
	}

	public void setProdAM(String prodAM) {
		this.prodAM = prodAM;
	}

	public String getChaveConHomoAM() {
		return chaveConHomoAM;
	}

	public void setChaveConHomoAM(String chaveConHomoAM) {
		this.chaveConHomoAM = chaveConHomoAM;
	}

	public String getChaveConProdAM() {
		return chaveConProdAM;
	}

	public void setChaveConProdAM(String chaveConProdAM) {
		this.chaveConProdAM = chaveConProdAM;
	}
}

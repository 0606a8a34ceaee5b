/*
 * Four text fields with getters and setters for one set of NFC-e page addresses;
 * Objetos.getInstance(48) hands out the one shared instance. The setters accept any string, null
 * included, and nothing checks that the text is a well-formed address. A caller choosing between
 * the homologation and production values therefore gets back exactly what was last stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the AP NFC-e pages, from the URLS/AP group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class AP extends Tags {

	private String homoAP = "";
	private String prodAP = "";
	private String chaveConHomoAP = "";
	private String chaveConProdAP = "";

	public String getHomoAP() {
		return homoAP;
	}

	public void setHomoAP(String homoAP) {
		this.homoAP = homoAP;
	}

	public String getProdAP() {
		return prodAP;
	}

	public void setProdAP(String prodAP) {
		this.prodAP = prodAP;
	}

	public String getChaveConHomoAP() {
		return chaveConHomoAP;
	}

	public void setChaveConHomoAP(String chaveConHomoAP) {
		this.chaveConHomoAP = chaveConHomoAP;
	}

	public String getChaveConProdAP() {
		return chaveConProdAP;
	}

	public void setChaveConProdAP(String chaveConProdAP) {
		this.chaveConProdAP = chaveConProdAP;
	}
}

/*
 * Four text fields with getters and setters for one set of NFC-e page addresses;
 * Objetos.getInstance(47) hands out the one shared instance. The setters accept any string, null
 * included, and nothing checks that the text is a well-formed address. A caller choosing between
 * the homologation and production values therefore gets back exactly what was last stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the AL NFC-e pages, from the URLS/AL group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class AL extends Tags {

	private String homoAL = "";
	private String prodAL = "";
	private String chaveConHomoAL = "";
	private String chaveConProdAL = "";

	public String getHomoAL() {
		return homoAL;
	}

	public void setHomoAL(String homoAL) {
		this.homoAL = homoAL;
	}

	public String getProdAL() {
		return prodAL;
	}

	public void setProdAL(String prodAL) {
		this.prodAL = prodAL;
	}

	public String getChaveConHomoAL() {
		return chaveConHomoAL;
	}

	public void setChaveConHomoAL(String chaveConHomoAL) {
		this.chaveConHomoAL = chaveConHomoAL;
	}

	public String getChaveConProdAL() {
		return chaveConProdAL;
	}

	public void setChaveConProdAL(String chaveConProdAL) {
		this.chaveConProdAL = chaveConProdAL;
	}
}

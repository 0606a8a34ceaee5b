/*
 * Four text fields with getters and setters for one set of NFC-e page addresses;
 * Objetos.getInstance(46) hands out the one shared instance. The setters accept any string, null
 * included, and nothing checks that the text is a well-formed address. A caller choosing between
 * the homologation and production values therefore gets back exactly what was last stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the AC NFC-e pages, from the URLS/AC group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class AC extends Tags {

	private String homoAC = "";
	private String prodAC = "";
	private String chaveConHomoAC = "";
	private String chaveConProdAC = "";

	public String getHomoAC() {
		return homoAC;
	}

	public void setHomoAC(String homoAC) {
		this.homoAC = homoAC;
	}

	public String getProdAC() {
		return prodAC;
	}

	public void setProdAC(String prodAC) {
		this.prodAC = prodAC;
	}

	public String getChaveConHomoAC() {
		return chaveConHomoAC;
	}

	public void setChaveConHomoAC(String chaveConHomoAC) {
		this.chaveConHomoAC = chaveConHomoAC;
	}

	public String getChaveConProdAC() {
		return chaveConProdAC;
	}

	public void setChaveConProdAC(String chaveConProdAC) {
		this.chaveConProdAC = chaveConProdAC;
	}
}

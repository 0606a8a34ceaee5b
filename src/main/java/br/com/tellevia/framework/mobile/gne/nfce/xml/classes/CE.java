/*
 * Four text fields with getters and setters for one set of NFC-e page addresses;
 * Objetos.getInstance(51) hands out the one shared instance. The setters accept any string, null
 * included, and nothing checks that the text is a well-formed address. A caller choosing between
 * the homologation and production values therefore gets back exactly what was last stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the CE NFC-e pages, from the URLS/CE group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class CE extends Tags {

	private String homoCE = "";
	private String prodCE = "";
	private String chaveConHomoCE = "";
	private String chaveConProdCE = "";

	public String getHomoCE() {
		return homoCE;
	}

	public void setHomoCE(String homoCE) {
		this.homoCE = homoCE;
	}

	public String getProdCE() {
		return prodCE;
	}

	public void setProdCE(String prodCE) {
		this.prodCE = prodCE;
	}

	public String getChaveConHomoCE() {
		return chaveConHomoCE;
	}

	public void setChaveConHomoCE(String chaveConHomoCE) {
		this.chaveConHomoCE = chaveConHomoCE;
	}

	public String getChaveConProdCE() {
		return chaveConProdCE;
	}

	public void setChaveConProdCE(String chaveConProdCE) {
		this.chaveConProdCE = chaveConProdCE;
	}
}

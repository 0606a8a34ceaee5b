/*
 * Four text fields with getters and setters for one set of NFC-e page addresses;
 * Objetos.getInstance(50) hands out the one shared instance. The setters accept any string, null
 * included, and nothing checks that the text is a well-formed address. A caller choosing between
 * the homologation and production values therefore gets back exactly what was last stored.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the BA NFC-e pages, from the URLS/BA group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class BA extends Tags {

	private String homoBA = "";
	private String prodBA = "";
	private String chaveConHomoBA = "";
	private String chaveConProdBA = "";

	public String getHomoBA() {
		return homoBA;
	}

	public void setHomoBA(String homoBA) {
		this.homoBA = homoBA;
	}

	public String getProdBA() {
		return prodBA;
	}

	public void setProdBA(String prodBA) {
		this.prodBA = prodBA;
	}

	public String getChaveConHomoBA() {
		return chaveConHomoBA;
	}

	public void setChaveConHomoBA(String chaveConHomoBA) {
		this.chaveConHomoBA = chaveConHomoBA;
	}

	public String getChaveConProdBA() {
		return chaveConProdBA;
	}

	public void setChaveConProdBA(String chaveConProdBA) {
		this.chaveConProdBA = chaveConProdBA;
	}
}

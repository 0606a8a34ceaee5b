/*
 * Holds four page addresses as strings, one pair per environment, with no check that they are well
 * formed.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the GO NFC-e pages, from the URLS/GO group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class GO extends Tags {

	/**
	 * The homologation and production values are separate fields; choosing between them by
	 * environment is left to the caller.
	 */
	private String homoGO = "";
	private String prodGO = "";
	private String chaveConHomoGO = "";
	/**
	 * Setters replace the value outright; a null argument is stored and later returned instead of
	 * the empty default.
	 */
	private String chaveConProdGO = "";

	public String getHomoGO() {
		return homoGO;
	}

	public void setHomoGO(String homoGO) {
		this.homoGO = homoGO;
	}

	public String getProdGO() {
		return prodGO;
	}

	public void setProdGO(String prodGO) {
		this.prodGO = prodGO;
	}

	public String getChaveConHomoGO() {
		return chaveConHomoGO;
	}

	public void setChaveConHomoGO(String chaveConHomoGO) {
		this.chaveConHomoGO = chaveConHomoGO;
	}

	public String getChaveConProdGO() {
		return chaveConProdGO;
	}

	public void setChaveConProdGO(String chaveConProdGO) {
		this.chaveConProdGO = chaveConProdGO;
	}
}

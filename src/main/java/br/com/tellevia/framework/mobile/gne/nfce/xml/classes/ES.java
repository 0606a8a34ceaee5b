/*
 * Keeps the four URLS/ES addresses as strings, one field for each element that
 * ElementosXmlAuxiliar hangs under its ES group (homoES, prodES, ChaveConHomoES, ChaveConProdES),
 * in the same order. Those elements share their tag names with all 26 other state groups, so only
 * the ES group ties a value to this class. Setters store any text, null included.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the ES NFC-e pages, from the URLS/ES group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class ES extends Tags {

	private String homoES = "";
	private String prodES = "";
	private String chaveConHomoES = "";
	private String chaveConProdES = "";

	public String getHomoES() {
		return homoES;
	}

	public void setHomoES(String homoES) {
		this.homoES = homoES;
	}

	public String getProdES() {
		return prodES;
	}

	public void setProdES(String prodES) {
		this.prodES = prodES;
	}

	public String getChaveConHomoES() {
		return chaveConHomoES;
	}

	public void setChaveConHomoES(String chaveConHomoES) {
		this.chaveConHomoES = chaveConHomoES;
	}

	public String getChaveConProdES() {
		return chaveConProdES;
	}

	public void setChaveConProdES(String chaveConProdES) {
		this.chaveConProdES = chaveConProdES;
	}
}

/*
 * Keeps the four URLS/DF addresses as strings, one field for each element that
 * ElementosXmlAuxiliar hangs under its DF group (homoDF, prodDF, ChaveConHomoDF, ChaveConProdDF),
 * in the same order. Those elements share their tag names with all 26 other state groups, so only
 * the DF group ties a value to this class. Setters store any text, null included.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Addresses of the DF NFC-e pages, from the URLS/DF group of GNE_Framework.xml: the QR code
 * address for homologation and production (Homologacao, Producao) and the address printed for
 * the access key query (ChaveConsultaHomologacao, ChaveConsultaProducao).
 * Every value is kept as text; an empty string means the value is not set.
 */
public class DF extends Tags {

	private String homoDF = "";
	private String prodDF = "";
	private String chaveConHomoDF = "";
	private String chaveConProdDF = "";

	public String getHomoDF() {
		return homoDF;
	}

	public void setHomoDF(String homoDF) {
		this.homoDF = homoDF;
	}

	public String getProdDF() {
		return prodDF;
	}

	public void setProdDF(String prodDF) {
		this.prodDF = prodDF;
	}

	public String getChaveConHomoDF() {
		return chaveConHomoDF;
	}

	public void setChaveConHomoDF(String chaveConHomoDF) {
		this.chaveConHomoDF = chaveConHomoDF;
	}

	public String getChaveConProdDF() {
		return chaveConProdDF;
	}

	public void setChaveConProdDF(String chaveConProdDF) {
		this.chaveConProdDF = chaveConProdDF;
	}
}

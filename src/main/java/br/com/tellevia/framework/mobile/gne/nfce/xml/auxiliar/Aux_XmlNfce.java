/*
 * Holds seven NFCE values as text behind getters and setters. Objetos.getInstance(2) returns the
 * single shared instance, so whatever one step stores, for example the access key or the protocol,
 * is what later steps read until it is overwritten.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the NFCE group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Aux_XmlNfce extends Tags {

	/**
	 * Nothing here checks length or format, so any key text that is set is returned exactly as
	 * given.
	 */
	private String chaveAcesso = "";
	private String protocolo = "";
	private String urlQRCode = "";
	private String msgLeiImposto = "";
	/**
	 * Flags such as naoReenvioCont and emissaoOff are plain strings too, so the code that sets
	 * them and the code that reads them must use the same text for each state.
	 */
	private String naoReenvioCont = "";
	private String emissaoOff = "";
	private String rangeCtg = "";

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	public String getUrlQRCode() {
		return urlQRCode;
	}

	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = urlQRCode;
	}

	public String getMsgLeiImposto() {
		return msgLeiImposto;
	}

	public void setMsgLeiImposto(String msgLeiImposto) {
		this.msgLeiImposto = msgLeiImposto;
	}

	public String getNaoReenvioCont() {
		return naoReenvioCont;
	}

	public void setNaoReenvioCont(String naoReenvioCont) {
		this.naoReenvioCont = naoReenvioCont;
	}

	public String getEmissaoOff() {
		return emissaoOff;
	}

	public void setEmissaoOff(String emissaoOff) {
		this.emissaoOff = emissaoOff;
	}

	public String getRangeCtg() {
		return rangeCtg;
	}

	public void setRangeCtg(String rangeCtg) {
		this.rangeCtg = rangeCtg;
	}
}

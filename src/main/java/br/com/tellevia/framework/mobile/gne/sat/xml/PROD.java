/*
 * Holds the indRegra and urlQRCode settings, shared through Objetos index 3. indRegra starts at
 * "T" and urlQRCode starts empty; setting null stores "", not the starting value.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the PROD section of SAT_Framework.xml. A null value is kept as "".
 */
public class PROD extends Tags {

	private String indRegra = "T";
	private String urlQRCode = "";

	public String getIndRegra() {
		return indRegra;
	}

	public void setIndRegra(String indRegra) {
		this.indRegra = (indRegra == null) ? "" : indRegra;
	}

	public String getUrlQRCode() {
		return urlQRCode;
	}

	public void setUrlQRCode(String urlQRCode) {
		this.urlQRCode = (urlQRCode == null) ? "" : urlQRCode;
	}
}

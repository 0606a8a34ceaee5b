/*
 * Single-field holder for modFrete as text, shared through Objetos.getInstance(80); it starts
 * empty and the setter stores any value, null included.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the TRANSP group of GNE_Framework.xml.
 * Every value is kept as text; an empty string means the value is not set.
 */
public class Aux_XmlTransp extends Tags {

	private String modFrete = "";

	public String getModFrete() {
		return modFrete;
	}

	public void setModFrete(String modFrete) {
		this.modFrete = modFrete;
	}
}

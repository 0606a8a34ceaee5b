/*
 * Holds the consumer. InfCFe.setDest passes only an empty string, 11 digits or 14 digits. The
 * constructor then chooses CNPJ or CPF by length alone, and leaves both null when the document is
 * empty; an empty name becomes null.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The consumer. The CF-e always carries a dest element, empty when the consumer is not
 * identified; a document of 14 digits is a CNPJ, any other a CPF.
 */
@XmlRoot(name = "dest")
@XmlPropOrder(elements = { "CNPJ", "CPF", "xNome" })
public class Dest {

	@XmlElement
	private String CNPJ;

	@XmlElement
	private String CPF;

	@XmlElement
	private String xNome;

	public Dest(String documento, String nome) {
		if (documento != null && !documento.isEmpty()) {
			if (documento.length() == 14)
				this.CNPJ = documento;
			else
				this.CPF = documento;
		}

		this.xNome = (nome == null || nome.isEmpty()) ? null : nome;
	}
}

/*
 * Wraps the free text for infCpl; InfCFe.setEncerramento creates one only for non-empty text.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlRoot;

/**
 * Additional information printed on the CF-e.
 */
@XmlRoot(name = "infAdic")
public class InfAdic {

	@XmlElement
	private String infCpl;

	public InfAdic(String infCpl) {
		this.infCpl = infCpl;
	}
}

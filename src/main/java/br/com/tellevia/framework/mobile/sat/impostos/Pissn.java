/*
 * Carries only the CST of the Simples Nacional PIS group; having no base, one instance is shared
 * by every item.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlRoot;

/**
 * PIS for a Simples Nacional emitter (CST 49): the CST only.
 */
@XmlRoot(name = "PISSN")
public class Pissn {

	@XmlElement
	private String CST;

	public Pissn(String CST) {
		this.CST = CST;
	}
}

/*
 * Carries only the CST of the Simples Nacional COFINS group; having no base, one instance is
 * shared by every item.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlRoot;

/**
 * COFINS for a Simples Nacional emitter (CST 49): the CST only.
 */
@XmlRoot(name = "COFINSSN")
public class Cofinssn {

	@XmlElement
	private String CST;

	public Cofinssn(String CST) {
		this.CST = CST;
	}
}

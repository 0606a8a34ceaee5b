/*
 * Carries only the CST of a non-taxed PIS group; no base, so items share one instance.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlRoot;

/**
 * PIS not taxed (CST 04, 06, 07, 08, 09): the CST only.
 */
@XmlRoot(name = "PISNT")
public class Pisnt {

	@XmlElement
	private String CST;

	public Pisnt(String CST) {
		this.CST = CST;
	}
}

/*
 * Carries only the CST of a non-taxed COFINS group; with no base to fill, one instance serves
 * every item.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import xmlannotations.XmlElement;
import xmlannotations.XmlRoot;

/**
 * COFINS not taxed (CST 04, 06, 07, 08, 09): the CST only.
 */
@XmlRoot(name = "COFINSNT")
public class Cofinsnt {

	@XmlElement
	private String CST;

	public Cofinsnt(String CST) {
		this.CST = CST;
	}
}

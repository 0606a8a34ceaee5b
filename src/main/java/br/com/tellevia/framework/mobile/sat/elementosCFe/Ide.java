/*
 * Holds the three identification values passed to InfCFe.setEncerramento, which builds a new Ide
 * on each call. They are stored as given, with no check of format or blankness.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * Identification of the sale as sent to the SAT: the software house CNPJ, the AC signature and
 * the cash register number. The SAT fills in the rest of ide itself.
 */
@XmlRoot(name = "ide")
@XmlPropOrder(elements = { "CNPJ", "signAC", "numeroCaixa" })
public class Ide {

	@XmlElement
	private String CNPJ;

	@XmlElement
	private String signAC;

	@XmlElement
	private String numeroCaixa;

	public Ide(String CNPJ, String signAC, String numeroCaixa) {
		this.CNPJ = CNPJ;
		this.signAC = signAC;
		this.numeroCaixa = numeroCaixa;
	}
}

/*
 * Carries the emitter values passed to InfCFe.setEncerramento, which builds a new one on each
 * call. CNPJ, IE and indRatISSQN are stored exactly as passed, even when empty.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * The emitter as sent to the SAT. IM and cRegTribISSQN are optional: a blank value is kept as
 * null so the element is left out.
 */
@XmlRoot(name = "emit")
@XmlPropOrder(elements = { "CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN" })
public class Emit {

	@XmlElement
	private String CNPJ;

	@XmlElement
	private String IE;

	@XmlElement
	private String IM;

	@XmlElement
	private String cRegTribISSQN;

	@XmlElement
	private String indRatISSQN;

	public Emit(String CNPJ, String IE, String IM, String cRegTribISSQN, String indRatISSQN) {
		this.CNPJ = CNPJ;
		this.IE = IE;
		this.IM = (IM == null || IM.isEmpty()) ? null : IM;
		this.cRegTribISSQN = (cRegTribISSQN == null || cRegTribISSQN.isEmpty()) ? null : cRegTribISSQN;
		this.indRatISSQN = indRatISSQN;
	}
}

/*
 * Holds the single cNatOp setting of the IMPOSTO/ISSQN section, shared through Objetos index 4;
 * its setter never stores null.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Values of the IMPOSTO/ISSQN section of SAT_Framework.xml. A null value is kept as "".
 */
public class ISSQN extends Tags {

	private String cNatOp = "";

	public String getcNatOp() {
		return cNatOp;
	}

	public void setcNatOp(String cNatOp) {
		this.cNatOp = (cNatOp == null) ? "" : cNatOp;
	}
}

package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import d1.l_2;

/**
 * Number and series of a note issued in contingency, as the ide tags serie and nNF.
 */
public class ElementosXMLContingencia {

	private l_2 ide = new l_2("ide");
	public l_2 serie = new l_2("serie");
	public l_2 nNF = new l_2("nNF");

	// Puts serie and nNF under ide; a second call rebuilds the same group.
	public void vinculaXml() {
		ide.clear();
		ide.addContent(serie);
		ide.addContent(nNF);
	}
}

package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * Number and series of a note issued in contingency, as the ide tags serie and nNF.
 */
public class ElementosXMLContingencia {

	public Element ide = new Element("ide");
	public Element serie = new Element("serie");
	public Element nNF = new Element("nNF");

	// Puts serie and nNF under ide; a second call rebuilds the same group.
	public void vinculaXml() {
		ide.removeContent();
		ide.addContent(serie);
		ide.addContent(nNF);
	}
}

/*
 * Keeps one JDOM element per value of the cancellation request and links them into a single tree
 * only when asked. Callers set text on the public elements, call vincularXml, then read or
 * serialize EnvioEvento. The three group elements are private, so the tree's shape can only come
 * from vincularXml.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * Elements of the cancellation event request (tpEvento 110111) sent to the gateway:
 * EnvioEvento / ModeloDocumento, Versao, Evento / NtfCnpjEmissor, NtfNumero, NtfSerie, tpAmb,
 * ChaAcesso, EveInf / EveDh, EveFusoHorario, EveTp, EvenSeq, Evedet / EveDesc, EvexJust, EvenProt.
 * The public fields hold the values; vincularXml puts them under EnvioEvento.
 */
public class ElementosXmlCancelamento {

	public Element EnvioEvento = new Element("EnvioEvento");
	public Element ModeloDocumento = new Element("ModeloDocumento");
	public Element Versao = new Element("Versao");

	/**
	 * Evento, EveInf and Evedet carry no text of their own; they exist only as parents that
	 * vincularXml fills.
	 */
	private Element Evento = new Element("Evento");
	public Element NtfCnpjEmissor = new Element("NtfCnpjEmissor");
	public Element NtfNumero = new Element("NtfNumero");
	public Element NtfSerie = new Element("NtfSerie");
	public Element tpAmb = new Element("tpAmb");
	public Element ChaAcesso = new Element("ChaAcesso");

	private Element EveInf = new Element("EveInf");
	public Element EveDh = new Element("EveDh");
	public Element EveFusoHorario = new Element("EveFusoHorario");
	public Element EveTp = new Element("EveTp");
	public Element EvenSeq = new Element("EvenSeq");

	private Element Evedet = new Element("Evedet");
	public Element EveDesc = new Element("EveDesc");
	public Element EvexJust = new Element("EvexJust");
	public Element EvenProt = new Element("EvenProt");

	/**
	 * Builds the EnvioEvento tree from the fields. EvenProt is included only when comProtocolo is
	 * true. The groups are emptied first, so calling it again on the same instance rebuilds the
	 * tree; the text of the fields is kept.
	 */
	public void vincularXml(boolean comProtocolo) {
		// JDOM refuses to add an element that already has a parent, so each group is cleared
		// first. Clearing detaches the children from the earlier call, which lets the same
		// elements be added again.
		EnvioEvento.removeContent();
		Evento.removeContent();
		EveInf.removeContent();
		Evedet.removeContent();

		Evedet.addContent(EveDesc);
		Evedet.addContent(EvexJust);
		// When comProtocolo is false, EvenProt stays detached after the clear above, so a second
		// call with false drops a protocol that an earlier true call had added.
		if (comProtocolo) {
			Evedet.addContent(EvenProt);
		}

		EveInf.addContent(EveDh);
		EveInf.addContent(EveFusoHorario);
		EveInf.addContent(EveTp);
		EveInf.addContent(EvenSeq);
		EveInf.addContent(Evedet);

		Evento.addContent(NtfCnpjEmissor);
		Evento.addContent(NtfNumero);
		Evento.addContent(NtfSerie);
		Evento.addContent(tpAmb);
		Evento.addContent(ChaAcesso);
		Evento.addContent(EveInf);

		EnvioEvento.addContent(ModeloDocumento);
		EnvioEvento.addContent(Versao);
		EnvioEvento.addContent(Evento);
	}

	// Takes the element out of the group that holds it; an element not yet placed is left as is.
	public void retirarElemento(Element elemento) {
		// A later vincularXml call attaches the element again, so retire elements after the last
		// build.
		elemento.detach();
	}
}

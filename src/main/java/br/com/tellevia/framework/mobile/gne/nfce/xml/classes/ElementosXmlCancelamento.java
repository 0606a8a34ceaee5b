package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import d1.l_2;

/**
 * Elements of the cancellation event request (tpEvento 110111) sent to the gateway:
 * EnvioEvento / ModeloDocumento, Versao, Evento / NtfCnpjEmissor, NtfNumero, NtfSerie, tpAmb,
 * ChaAcesso, EveInf / EveDh, EveFusoHorario, EveTp, EvenSeq, Evedet / EveDesc, EvexJust, EvenProt.
 * The public fields hold the values; vincularXml puts them under EnvioEvento.
 */
public class ElementosXmlCancelamento {

	public l_2 EnvioEvento = new l_2("EnvioEvento");
	public l_2 ModeloDocumento = new l_2("ModeloDocumento");
	public l_2 Versao = new l_2("Versao");

	private l_2 Evento = new l_2("Evento");
	public l_2 NtfCnpjEmissor = new l_2("NtfCnpjEmissor");
	public l_2 NtfNumero = new l_2("NtfNumero");
	public l_2 NtfSerie = new l_2("NtfSerie");
	public l_2 tpAmb = new l_2("tpAmb");
	public l_2 ChaAcesso = new l_2("ChaAcesso");

	private l_2 EveInf = new l_2("EveInf");
	public l_2 EveDh = new l_2("EveDh");
	public l_2 EveFusoHorario = new l_2("EveFusoHorario");
	public l_2 EveTp = new l_2("EveTp");
	public l_2 EvenSeq = new l_2("EvenSeq");

	private l_2 Evedet = new l_2("Evedet");
	public l_2 EveDesc = new l_2("EveDesc");
	public l_2 EvexJust = new l_2("EvexJust");
	public l_2 EvenProt = new l_2("EvenProt");

	/**
	 * Builds the EnvioEvento tree from the fields. EvenProt is included only when comProtocolo is
	 * true. The groups are emptied first, so calling it again on the same instance rebuilds the
	 * tree; the text of the fields is kept.
	 */
	public void vincularXml(boolean comProtocolo) {
		EnvioEvento.clear();
		Evento.clear();
		EveInf.clear();
		Evedet.clear();

		Evedet.addContent(EveDesc);
		Evedet.addContent(EvexJust);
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
	public void retirarElemento(l_2 elemento) {
		elemento.e();
	}
}

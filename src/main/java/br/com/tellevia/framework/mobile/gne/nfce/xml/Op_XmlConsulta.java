/*
 * Builds the request as a JDOM tree: a Consulta root with eleven text children in a fixed order.
 * Versao and dhUF are read from configuration through Utils.pesquisarValor, and the other children
 * are copied from the caller's arguments. The tree is then serialized with the outputter's default
 * format.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;

import org.jdom2.output.XMLOutputter;

/**
 * Builds the Consulta request that asks the gateway for issued NFC-e, by number range, access key
 * or issue date range.
 */
public class Op_XmlConsulta {

	public Op_XmlConsulta() {
	}

	/**
	 * Returns the Consulta document as text. It starts with the XML declaration followed by
	 * "\r\n", which callers strip before embedding the request. Versao comes from the configured
	 * NT ("15002" is layout 3.10, 400 and above is 4.00, any other value is sent as it is) and dhUF
	 * is the configured IDE\cUF.
	 */
	public String preencherXmlConsultaNFCe(String modeloDocumento, String numeroInicial, String numeroFinal,
			String serie, String chaveAcesso, String dataEmissaoInicial, String dataEmissaoFinal, String cnpjEmissor,
			String tpAmb, Context context) {

		// Only "15002" is checked before parsing, so any other value that is not a whole number
		// makes the parseInt below throw NumberFormatException.
		String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
		String versao = NT;
		if (NT.equals("15002")) {
			versao = "3.10";
		} else if (Integer.parseInt(NT) >= 400) {
			versao = "4.00";
		}
		String dhUF = Utils.pesquisarValor("IDE\\cUF", 1, context);

		// Children are written in the order they are added here, so the request text lists them
		// exactly in this sequence.
		Element consulta = new Element("Consulta");
		// Values are set as element text, so characters such as & or < are escaped when the
		// document is written.
		consulta.addContent(elemento("ModeloDocumento", modeloDocumento));
		consulta.addContent(elemento("Versao", versao));
		consulta.addContent(elemento("tpAmb", tpAmb));
		consulta.addContent(elemento("CnpjEmissor", cnpjEmissor));
		consulta.addContent(elemento("NumeroInicial", numeroInicial));
		consulta.addContent(elemento("NumeroFinal", numeroFinal));
		consulta.addContent(elemento("Serie", serie));
		consulta.addContent(elemento("ChaveAcesso", chaveAcesso));
		consulta.addContent(elemento("DataEmissaoInicial", dataEmissaoInicial));
		consulta.addContent(elemento("DataEmissaoFinal", dataEmissaoFinal));
		consulta.addContent(elemento("dhUF", dhUF));

		// XMLOutputter's default raw format adds no indentation between the elements.
		return new XMLOutputter().outputString(new Document(consulta));
	}

	/**
	 * Creates a leaf element whose whole content is valor as text.
	 */
	private Element elemento(String nome, String valor) {
		Element elemento = new Element(nome);
		elemento.setText(valor);
		return elemento;
	}
}

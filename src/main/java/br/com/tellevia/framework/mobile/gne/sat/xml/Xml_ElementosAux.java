package br.com.tellevia.framework.mobile.gne.sat.xml;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * The tree written to SAT_Framework.xml by Op_XmlAuxiliar:
 * DARUMAMOBILESAT with the sections CONFIGURACAO, IDENTIFICACAO_CFE, EMIT, PROD and
 * IMPOSTO/ISSQN, each setting an attribute of its section, which is the form
 * Op_XmlAuxiliar.lerXmlAuxiliar reads back.
 *
 * Each setting keeps its value; once fnAdicionarTagsXML has built the tree, set also writes the
 * value into the tree, so values may be set before or after the tree is built.
 */
public class Xml_ElementosAux {

	private static final String CONFIGURACAO = "CONFIGURACAO";
	private static final String IDENTIFICACAO_CFE = "IDENTIFICACAO_CFE";
	private static final String EMIT = "EMIT";
	private static final String PROD = "PROD";
	private static final String ISSQN = "ISSQN";

	private final List<Atributo> atributos = new ArrayList<Atributo>();

	public final Raiz DARUMAMOBILESAT = new Raiz();

	public final Atributo numeroSessao = new Atributo(CONFIGURACAO, "numeroSessao");
	public final Atributo codigoDeAtivacao = new Atributo(CONFIGURACAO, "codigoDeAtivacao");
	public final Atributo marcaSAT = new Atributo(CONFIGURACAO, "marcaSAT");
	public final Atributo chaveConsulta = new Atributo(CONFIGURACAO, "chaveConsulta");
	public final Atributo CPFDest = new Atributo(CONFIGURACAO, "CPF");
	public final Atributo EnviarXML = new Atributo(CONFIGURACAO, "EnviarXML");
	public final Atributo CopiaSeguranca = new Atributo(CONFIGURACAO, "CopiaSeguranca");
	public final Atributo LocalArquivos = new Atributo(CONFIGURACAO, "LocalArquivos");
	public final Atributo Concentrador = new Atributo(CONFIGURACAO, "Concentrador");
	public final Atributo VersaoDadosEnt = new Atributo(CONFIGURACAO, "VersaoDadosEnt");
	public final Atributo Impressora = new Atributo(CONFIGURACAO, "Impressora");

	public final Atributo CNPJIden = new Atributo(IDENTIFICACAO_CFE, "CNPJ");
	public final Atributo signAC = new Atributo(IDENTIFICACAO_CFE, "signAC");
	public final Atributo numeroCaixa = new Atributo(IDENTIFICACAO_CFE, "numeroCaixa");
	public final Atributo nNF = new Atributo(IDENTIFICACAO_CFE, "nNF");
	public final Atributo nSerie = new Atributo(IDENTIFICACAO_CFE, "nSerie");
	public final Atributo DataHoraEmissao = new Atributo(IDENTIFICACAO_CFE, "DataHoraEmissao");
	public final Atributo vTotalCfe = new Atributo(IDENTIFICACAO_CFE, "vTotalCfe");

	public final Atributo CNPJEmit = new Atributo(EMIT, "CNPJ");
	public final Atributo IEEmit = new Atributo(EMIT, "IE");
	public final Atributo IMEmit = new Atributo(EMIT, "IM");
	public final Atributo cRegTribISSQN = new Atributo(EMIT, "cRegTribISSQN");
	public final Atributo indRatISSQN = new Atributo(EMIT, "indRatISSQN");

	public final Atributo indRegra = new Atributo(PROD, "indRegra");
	public final Atributo urlQRCode = new Atributo(PROD, "urlQRCode");

	public final Atributo cNatOp = new Atributo(ISSQN, "cNatOp");

	/**
	 * Builds the tree again under DARUMAMOBILESAT, with every setting's current value.
	 */
	public void fnAdicionarTagsXML() {
		Element configuracao = new Element(CONFIGURACAO);
		Element identificacao = new Element(IDENTIFICACAO_CFE);
		Element emit = new Element(EMIT);
		Element prod = new Element(PROD);
		Element issqn = new Element(ISSQN);

		for (Atributo atributo : atributos) {
			if (atributo.secao.equals(CONFIGURACAO)) {
				atributo.vincular(configuracao);
			} else if (atributo.secao.equals(IDENTIFICACAO_CFE)) {
				atributo.vincular(identificacao);
			} else if (atributo.secao.equals(EMIT)) {
				atributo.vincular(emit);
			} else if (atributo.secao.equals(PROD)) {
				atributo.vincular(prod);
			} else {
				atributo.vincular(issqn);
			}
		}

		DARUMAMOBILESAT.removeContent();
		DARUMAMOBILESAT.addContent(configuracao)
				.addContent(identificacao)
				.addContent(emit)
				.addContent(prod)
				.addContent(new Element("IMPOSTO").addContent(issqn));
	}

	/**
	 * One setting: an attribute of a section.
	 */
	public class Atributo {

		private final String secao;
		private final String nome;
		private String valor = "";
		private Element elemento;

		Atributo(String secao, String nome) {
			this.secao = secao;
			this.nome = nome;
			atributos.add(this);
		}

		public void set(String valor) {
			this.valor = (valor == null) ? "" : valor;

			if (elemento != null) {
				elemento.setAttribute(nome, this.valor);
			}
		}

		void vincular(Element elemento) {
			this.elemento = elemento;
			elemento.setAttribute(nome, valor);
		}
	}

	/**
	 * The root element DARUMAMOBILESAT.
	 */
	public static class Raiz extends Element {

		public Raiz() {
			super("DARUMAMOBILESAT");
		}

		/**
		 * The root element itself, for writing it on its own (Op_XmlAuxiliar writes it again when
		 * a write fails).
		 */
		public Element createDocument() {
			return this;
		}
	}
}

/*
 * Keeps the SAT settings as nested section objects whose String fields start at their defaults, so
 * a new instance is both the default file and the reference for filling gaps. Settings are reached
 * by reflection: secao walks a backslash path down to a section, campo finds a field there by name
 * ignoring case, and the two public accessors read or change that setting, the setter then saving
 * the whole object through PersistenciaXML. completaXml, used after a read, walks this object and
 * a fresh default together and fills every setting the file lacked.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.PersistenciaXML;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import xmlannotations.XmlElement;
import xmlannotations.XmlPropOrder;
import xmlannotations.XmlRoot;

/**
 * SAT settings of the native mode (SAT_Framework.xml). Each section is an element of the root
 * DARUMAMOBILESAT and each setting a text element of its section, named as its field, so what
 * PersistenciaXML writes it reads back.
 *
 * A path names the sections and the setting separated by backslashes, e.g.
 * "CONFIGURACAO\chaveConsulta" or "IMPOSTO\PIS\PISALIQ\pPIS"; names are matched ignoring case.
 */
@XmlRoot(name = "DARUMAMOBILESAT")
@XmlPropOrder(elements = { "CONFIGURACAO", "IDENTIFICACAO_CFE", "EMIT", "PROD", "IMPOSTO" })
public class SAT_Framework_XML {

	// Each section starts as its own fresh instance, so a new object has no null section and
	// completa can take its defaults from one.
	@XmlElement
	private Configuracao CONFIGURACAO = new Configuracao();

	@XmlElement
	private IdentificacaoCfe IDENTIFICACAO_CFE = new IdentificacaoCfe();

	@XmlElement
	private Emit EMIT = new Emit();

	@XmlElement
	private Prod PROD = new Prod();

	@XmlElement
	private Imposto IMPOSTO = new Imposto();

	/**
	 * CONFIGURACAO: device, files, printing and the last issued key.
	 */
	@XmlPropOrder(elements = { "numeroSessao", "codigoDeAtivacao", "marcaSAT", "chaveConsulta", "CPF", "EnviarXML", "CopiaSeguranca", "LocalArquivos", "Concentrador", "VersaoDadosEnt", "Impressora", "CaracterSeparador", "ImpressaoCompleta", "QrcodeBMP", "LocalLogo" })
	public static class Configuracao {

		// Settings without a default start as ""; completa replaces only null fields, so a value
		// of "" is kept as it is.
		@XmlElement
		private String numeroSessao = "";

		@XmlElement
		private String codigoDeAtivacao = "";

		@XmlElement
		private String marcaSAT = "";

		@XmlElement
		private String chaveConsulta = "";

		@XmlElement
		private String CPF = "";

		// Flag-like settings are the strings "0" or "1"; this class stores whatever text it is
		// given without checking it.
		@XmlElement
		private String EnviarXML = "0";

		@XmlElement
		private String CopiaSeguranca = "0";

		@XmlElement
		private String LocalArquivos = "";

		@XmlElement
		private String Concentrador = "0";

		@XmlElement
		private String VersaoDadosEnt = "xx.xx";

		@XmlElement
		private String Impressora = "TELLEVIA";

		@XmlElement
		private String CaracterSeparador = ";";

		@XmlElement
		private String ImpressaoCompleta = "1";

		@XmlElement
		private String QrcodeBMP = "0";

		@XmlElement
		private String LocalLogo = "";
	}

	/**
	 * IDENTIFICACAO_CFE: software house and cash register, and data of the last issued CF-e.
	 */
	@XmlPropOrder(elements = { "CNPJ", "signAC", "numeroCaixa", "nNF", "nSerie", "DataHoraEmissao", "vTotalCfe" })
	public static class IdentificacaoCfe {

		@XmlElement
		private String CNPJ = "";

		@XmlElement
		private String signAC = "";

		// Kept as text, so the leading zeros of "001" survive.
		@XmlElement
		private String numeroCaixa = "001";

		@XmlElement
		private String nNF = "";

		@XmlElement
		private String nSerie = "";

		@XmlElement
		private String DataHoraEmissao = "";

		@XmlElement
		private String vTotalCfe = "";
	}

	/**
	 * EMIT: the emitter.
	 */
	@XmlPropOrder(elements = { "CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN" })
	public static class Emit {

		@XmlElement
		private String CNPJ = "";

		@XmlElement
		private String IE = "";

		@XmlElement
		private String IM = "";

		@XmlElement
		private String cRegTribISSQN = "1";

		@XmlElement
		private String indRatISSQN = "N";
	}

	/**
	 * PROD: item defaults. CFOP 5102 (sale of goods) is used when an item gives none.
	 */
	@XmlPropOrder(elements = { "indRegra", "NCM", "CFOP", "urlQRCode" })
	public static class Prod {

		@XmlElement
		private String indRegra = "T";

		@XmlElement
		private String NCM = "";

		@XmlElement
		private String CFOP = "5102";

		@XmlElement
		private String urlQRCode = "";
	}

	/**
	 * A tax group given by its CST only.
	 */
	@XmlPropOrder(elements = { "CST" })
	public static class Cst {

		// This one class serves PISNT, PISSN, COFINSNT and COFINSSN, reached by paths such as
		// "IMPOSTO\PIS\PISNT\CST".
		@XmlElement
		private String CST = "";
	}

	/**
	 * An ICMS group given by origin and CST.
	 */
	@XmlPropOrder(elements = { "Orig", "CST" })
	public static class OrigCst {

		// Used by both ICMS00 and ICMS40, e.g. "IMPOSTO\ICMS\ICMS40\Orig".
		@XmlElement
		private String Orig = "";

		@XmlElement
		private String CST = "";
	}

	/**
	 * A Simples Nacional ICMS group given by origin and CSOSN.
	 */
	@XmlPropOrder(elements = { "Orig", "CSOSN" })
	public static class OrigCsosn {

		// Used by both ICMSSN102 and ICMSSN900, e.g. "IMPOSTO\ICMS\ICMSSN900\CSOSN".
		@XmlElement
		private String Orig = "";

		@XmlElement
		private String CSOSN = "";
	}

	/**
	 * A PIS group given by CST and rate.
	 */
	@XmlPropOrder(elements = { "CST", "pPIS" })
	public static class CstPPis {

		@XmlElement
		private String CST = "";

		@XmlElement
		private String pPIS = "";
	}

	/**
	 * A COFINS group given by CST and rate.
	 */
	@XmlPropOrder(elements = { "CST", "pCOFINS" })
	public static class CstPCofins {

		@XmlElement
		private String CST = "";

		@XmlElement
		private String pCOFINS = "";
	}

	/**
	 * A PIS or COFINS group given by CST and value per unit.
	 */
	@XmlPropOrder(elements = { "CST", "vAliqProd" })
	public static class CstAliqProd {

		@XmlElement
		private String CST = "";

		// Shared by PISQTDE and COFINSQTDE, each holding its own instance.
		@XmlElement
		private String vAliqProd = "";
	}

	/**
	 * A PIS group given by CST and either a rate or a value per unit.
	 */
	@XmlPropOrder(elements = { "CST", "pPIS", "vAliqProd" })
	public static class CstPPisAliqProd {

		@XmlElement
		private String CST = "";

		// Both start as "", so a file that sets neither still gives both settings as empty text.
		@XmlElement
		private String pPIS = "";

		@XmlElement
		private String vAliqProd = "";
	}

	/**
	 * A COFINS group given by CST and either a rate or a value per unit.
	 */
	@XmlPropOrder(elements = { "CST", "pCOFINS", "vAliqProd" })
	public static class CstPCofinsAliqProd {

		@XmlElement
		private String CST = "";

		@XmlElement
		private String pCOFINS = "";

		@XmlElement
		private String vAliqProd = "";
	}

	/**
	 * IMPOSTO\ICMS: the ICMS group used is the first whose Orig is filled.
	 */
	@XmlPropOrder(elements = { "ICMS00", "ICMS40", "ICMSSN102", "ICMSSN900" })
	public static class Icms {

		// Groups of the same type are separate instances, so changing ICMS00\Orig leaves
		// ICMS40\Orig untouched.
		@XmlElement
		private OrigCst ICMS00 = new OrigCst();

		@XmlElement
		private OrigCst ICMS40 = new OrigCst();

		@XmlElement
		private OrigCsosn ICMSSN102 = new OrigCsosn();

		@XmlElement
		private OrigCsosn ICMSSN900 = new OrigCsosn();
	}

	/**
	 * IMPOSTO\PIS: the PIS group used is the first whose CST is filled.
	 */
	@XmlPropOrder(elements = { "PISALIQ", "PISQTDE", "PISNT", "PISSN", "PISOUTR", "PISST" })
	public static class Pis {

		@XmlElement
		private CstPPis PISALIQ = new CstPPis();

		@XmlElement
		private CstAliqProd PISQTDE = new CstAliqProd();

		@XmlElement
		private Cst PISNT = new Cst();

		@XmlElement
		private Cst PISSN = new Cst();

		@XmlElement
		private CstPPisAliqProd PISOUTR = new CstPPisAliqProd();

		// PISOUTR and PISST are separate instances, each with its own three settings.
		@XmlElement
		private CstPPisAliqProd PISST = new CstPPisAliqProd();
	}

	/**
	 * IMPOSTO\COFINS: the COFINS group used is the first whose CST is filled.
	 */
	@XmlPropOrder(elements = { "COFINSALIQ", "COFINSQTDE", "COFINSNT", "COFINSSN", "COFINSOUTR", "COFINSST" })
	public static class Cofins {

		@XmlElement
		private CstPCofins COFINSALIQ = new CstPCofins();

		@XmlElement
		private CstAliqProd COFINSQTDE = new CstAliqProd();

		@XmlElement
		private Cst COFINSNT = new Cst();

		@XmlElement
		private Cst COFINSSN = new Cst();

		@XmlElement
		private CstPCofinsAliqProd COFINSOUTR = new CstPCofinsAliqProd();

		@XmlElement
		private CstPCofinsAliqProd COFINSST = new CstPCofinsAliqProd();
	}

	/**
	 * IMPOSTO\ISSQN: ISSQN data of the items.
	 */
	@XmlPropOrder(elements = { "vDeducISSQN", "cMunFG", "cListServ", "cServTribMun", "cNatOp", "indIncFisc" })
	public static class Issqn {

		// Unlike the item's ISSQN element, this section has no vAliq setting.
		@XmlElement
		private String vDeducISSQN = "";

		@XmlElement
		private String cMunFG = "";

		@XmlElement
		private String cListServ = "";

		@XmlElement
		private String cServTribMun = "";

		@XmlElement
		private String cNatOp = "";

		@XmlElement
		private String indIncFisc = "";
	}

	/**
	 * IMPOSTO: tax settings of the items.
	 */
	@XmlPropOrder(elements = { "ICMS", "PIS", "COFINS", "ISSQN" })
	public static class Imposto {

		@XmlElement
		private Icms ICMS = new Icms();

		@XmlElement
		private Pis PIS = new Pis();

		@XmlElement
		private Cofins COFINS = new Cofins();

		@XmlElement
		private Issqn ISSQN = new Issqn();
	}

	// Fills every null field of atual with the value of the same field in padrao, going into the
	// sections that are present.
	private static void completa(Object atual, Object padrao) throws IllegalAccessException {
		// Only fields declared by the object's own class are visited, which covers everything
		// because none of these classes extends another.
		for (Field campo : atual.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(campo.getModifiers()))
				continue;

			// Needed because every setting and section field is private.
			campo.setAccessible(true);
			Object valor = campo.get(atual);

			// A null setting or section takes the default's value; padrao is a fresh object made
			// for this call only, so handing over its sections leaves nothing else sharing them.
			if (valor == null)
				campo.set(atual, campo.get(padrao));
			else if (!(valor instanceof String))
				completa(valor, campo.get(padrao));
		}
	}

	// Gives the first non-static field, in declaration order, whose name equals nome ignoring
	// case, already made accessible, or null; e.g. "cpf" finds CPF.
	private static Field campo(Object objeto, String nome) {
		for (Field campo : objeto.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(campo.getModifiers()) && campo.getName().equalsIgnoreCase(nome)) {
				campo.setAccessible(true);
				return campo;
			}
		}
		return null;
	}

	// The section that holds the last name of the path, or null when a section is missing.
	private Object secao(String[] nomes) throws IllegalAccessException {
		Object objeto = this;

		// Follows every name but the last and stops once a step gives null;
		// "IMPOSTO\PIS\PISALIQ\pPIS" goes to IMPOSTO, then PIS, then PISALIQ and returns it, while
		// a single name returns this object itself.
		for (int i = 0; i < nomes.length - 1 && objeto != null; i++) {
			Field campo = campo(objeto, nomes[i]);
			objeto = (campo == null) ? null : campo.get(objeto);
		}
		return objeto;
	}

	/**
	 * Gives every setting missing from a file read back its default value.
	 */
	public void completaXml() {
		try {
			// The fresh object supplies the defaults its field initializers set.
			completa(this, new SAT_Framework_XML());
		} catch (IllegalAccessException e) {
			// Rethrown unchecked so callers need not handle a reflection exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Changes one setting and saves the file. A path that names no setting fails with code -99;
	 * a file that cannot be written fails with code -52, after the value has been changed.
	 */
	public void RegAlterarValor_SAT(String caminho, String valor) {
		// The regex "\\\\" matches one backslash, so "EMIT\CNPJ" splits into EMIT and CNPJ; a path
		// with no backslash names a section of the root and fails the String check below.
		String[] nomes = caminho.split("\\\\");

		try {
			Object secao = secao(nomes);
			Field campo = (secao == null) ? null : campo(secao, nomes[nomes.length - 1]);

			// A path ending at a section, such as "IMPOSTO\PIS", finds a non-String field; the
			// check reports it as -99 instead of setting text into a section.
			if (campo == null || campo.getType() != String.class)
				throw new TelleviaCheckedException(-99, "Erro encontrado: Tag inexistente [ " + caminho + " ]");

			// The value is stored as given, null included; nothing checks its format.
			campo.set(secao, valor);
		} catch (IllegalAccessException e) {
			throw new TelleviaCheckedException(-99, "Erro encontrado: Tag inexistente [ " + caminho + " ]");
		}

		// The whole object is saved, not only the changed setting.
		PersistenciaXML.persiste(this);
	}

	/**
	 * The value of one setting; a path that names no setting gives "".
	 */
	public String RegRetornarValor_SAT(String caminho) {
		// Same split and lookup as RegAlterarValor_SAT, so a path that changes a setting also
		// reads it back.
		String[] nomes = caminho.split("\\\\");

		try {
			Object secao = secao(nomes);
			Field campo = (secao == null) ? null : campo(secao, nomes[nomes.length - 1]);

			// A missing name, a missing section or a path ending at a section all read as "".
			if (campo == null || campo.getType() != String.class)
				return "";

			String valor = (String) campo.get(secao);
			// A null setting is returned as "", so callers never get null.
			return (valor == null) ? "" : valor;
		} catch (IllegalAccessException e) {
			return "";
		}
	}
}

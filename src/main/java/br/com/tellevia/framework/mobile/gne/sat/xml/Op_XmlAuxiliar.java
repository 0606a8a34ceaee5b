/*
 * Loads and saves the SAT_Framework.xml settings file, whose root holds the CONFIGURACAO,
 * IDENTIFICACAO_CFE, EMIT and PROD elements, plus ISSQN nested under IMPOSTO. lerXmlAuxiliar looks
 * for the file in the same places as GerarXmlAuxiliar, in the same order, and copies its
 * attributes into holder objects shared through static fields. GerarXmlAuxiliar writes a file of
 * default values only when no location yields a parseable document. fnGravarValorXML copies the
 * holders' current values into the Xml_ElementosAux fields and writes them through
 * Utils.gravarArquivoXml. escolherObj gives callers the holder for a group name, so edits made
 * through it are saved on the next fnGravarValorXML call.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import java.io.File;

public class Op_XmlAuxiliar {
	
	/**
	 * The holders come from Objetos.getInstance by index (0 to 5), so each cast depends on that
	 * index returning that type; a mismatch throws ClassCastException when the class first loads.
	 */
	private static CONFIGURACAO o_conf = (CONFIGURACAO)Objetos.getInstance(0);
	private static IDENTIFICACAO_CFE o_iden = (IDENTIFICACAO_CFE)Objetos.getInstance(1);
	private static EMIT o_emit = (EMIT)Objetos.getInstance(2);
	private static PROD o_prod = (PROD)Objetos.getInstance(3);
	private static ISSQN o_issqn = (ISSQN)Objetos.getInstance(4);
	private static Xml_ElementosAux o_aux = (Xml_ElementosAux)Objetos.getInstance(5);
	/**
	 * Set only while fnGravarValorXML runs its single retry, so a second failure does not recurse
	 * again.
	 */
	private static boolean gravandoNovamente = false;
	
	public static void lerXmlAuxiliar(Context context) {
		
		SAXBuilder builder = new SAXBuilder();
		Document document = null;
		Element raiz = null;
		File file = null;

		try {
			// On SDK 30 and above the file sits in an IT4R folder under the app's external files
			// directory; if getExternalFilesDir returns null, getPath throws, and the catch falls
			// back to the Downloads folder.
			if (Build.VERSION.SDK_INT >= 30) {

				file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "SAT_Framework.xml");

			} else {

				file = new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml");
			}

			document = builder.build(file);
			
		} catch (Exception e) {
			
			// Second location; if it also fails, the method returns at once and every holder keeps
			// its previous values.
			try {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				file = new File(dir, "SAT_Framework.xml");

				document = builder.build(file);

			} catch (Exception e2) {
				// Se não existir, nada é feito; o arquivo será gerado em GerarXmlAuxiliar()
				return;
			}
		}

		try {

			raiz = document.getRootElement();
			// Each attribute falls back to a default when absent, but a missing element makes
			// getChild return null and throws; the final catch then skips every later setter, so
			// only the values set before that point are loaded.
			o_conf.setNumeroSessao(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("numeroSessao") == null ? ""
					: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("numeroSessao"));
			o_conf.setCodigoDeAtivacao(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("codigoDeAtivacao") == null ? ""
					: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("codigoDeAtivacao"));
			o_conf.setMarcaSAT(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("marcaSAT") == null ? ""
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("marcaSAT"));
			o_conf.setChaveConsulta(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("chaveConsulta") == null ? ""
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("chaveConsulta"));
			o_conf.setCPF(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("CPF") == null ? ""
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("CPF"));

			o_conf.setEnviarXML(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("EnviarXML") == null ? "0"
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("EnviarXML"));

			o_conf.setCopiaSeguranca(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("CopiaSeguranca") == null ? "0"
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("CopiaSeguranca"));
			
			o_conf.setLocalArquivos(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("LocalArquivos") == null ? ""
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("LocalArquivos"));

			o_conf.setConcentrador(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("Concentrador") == null ? "0"
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("Concentrador"));

			// Unlike its neighbours, VersaoDadosEnt is passed through without a default and can be
			// null.
			o_conf.setVersaoDadosEnt(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("VersaoDadosEnt"));

			o_conf.setImpressora(raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("Impressora") == null ? "TELLEVIA"
							: raiz.getChild("CONFIGURACAO", Namespace.NO_NAMESPACE).getAttributeValue("Impressora"));

			o_iden.setCNPJ(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("CNPJ") == null ? ""
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("CNPJ"));
			o_iden.setSignAC(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("signAC") == null ? ""
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE)
									.getAttributeValue("signAC"));
			// These defaults ("001" here, "1", "N" and "T" below) match the values
			// GerarXmlAuxiliar writes into a new file.
			o_iden.setNumeroCaixa(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("numeroCaixa") == null ? "001"
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("numeroCaixa"));
			o_iden.setnNF(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("nNF") == null ? ""
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("nNF"));
			o_iden.setnSerie(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("nSerie") == null ? ""
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("nSerie"));
			
			o_iden.setDataHoraEmissao(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("DataHoraEmissao") == null ? ""
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("DataHoraEmissao"));
			o_iden.setvTotalCfe(raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("vTotalCfe") == null ? ""
							: raiz.getChild("IDENTIFICACAO_CFE", Namespace.NO_NAMESPACE).getAttributeValue("vTotalCfe"));

			o_emit.setCNPJ(raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("CNPJ") == null ? ""
							: raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("CNPJ"));
			o_emit.setIE(raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("IE") == null ? ""
							: raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("IE"));
			o_emit.setIM(raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("IM") == null ? ""
							: raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("IM"));

			o_emit.setcRegTribISSQN(raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("cRegTribISSQN") == null ? "1"
							: raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("cRegTribISSQN"));
			o_emit.setIndRatISSQN(raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("indRatISSQN") == null ? "N"
							: raiz.getChild("EMIT", Namespace.NO_NAMESPACE).getAttributeValue("indRatISSQN"));

			o_prod.setIndRegra(raiz.getChild("PROD", Namespace.NO_NAMESPACE).getAttributeValue("indRegra") == null ? "T"
							: raiz.getChild("PROD", Namespace.NO_NAMESPACE).getAttributeValue("indRegra"));
			
			o_prod.setUrlQRCode(raiz.getChild("PROD", Namespace.NO_NAMESPACE).getAttributeValue("urlQRCode") == null ? ""
							: raiz.getChild("PROD", Namespace.NO_NAMESPACE).getAttributeValue("urlQRCode"));
			
			// ISSQN is read one level down, under IMPOSTO, while every other group is a direct
			// child of the root.
			Element IMPOSTO = raiz.getChild("IMPOSTO", Namespace.NO_NAMESPACE);
			Element ISSQN = IMPOSTO.getChild("ISSQN", Namespace.NO_NAMESPACE);

			o_issqn.setcNatOp(ISSQN.getAttributeValue("cNatOp") != null ? ISSQN.getAttributeValue("cNatOp") : "");

		} catch (Exception e) {
			// Erros de leitura são ignorados
			
		}
	}
	
	/**
	 * Instance method that still uses only the static holders; it does nothing when
	 * TelleviaMobile.isSatNativo() is true, and leaves any file that parses unchanged.
	 */
	public void GerarXmlAuxiliar(Context context) {
		
		if (TelleviaMobile.isSatNativo())
			return;
		
		// A non-validating builder, so a file is accepted whenever it is well-formed XML.
		SAXBuilder builder = new SAXBuilder(false);
		Document document;

		try {
			// Verificação para Leitura de arquivo
			File file = null;

			if (Build.VERSION.SDK_INT >= 30) {

				file = new File(context.getExternalFilesDir(null).getPath() + "//IT4R", "SAT_Framework.xml");
			} else {

				file = new File(Environment.getExternalStorageDirectory(), "SAT_Framework.xml");
			}
			document = builder.build(file);
		} catch (Exception e) {
			// Reached when the first location is missing, unreadable or malformed; a malformed
			// file there still leads to a fresh default file if Downloads also fails.
			try {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				File file = new File(dir, "SAT_Framework.xml");

				document = builder.build(file);

			} catch (Exception e2) {
				// Se não existir, gera o arquivo com os valores padrão
				o_aux.fnAdicionarTagsXML();

				// The values are set after fnAdicionarTagsXML runs, and any o_aux field not listed
				// here keeps whatever it already held.
				o_aux.numeroCaixa.set("001");
				o_aux.CPFDest.set("");
				o_aux.cRegTribISSQN.set("1");
				o_aux.indRatISSQN.set("N");
				o_aux.indRegra.set("T");
				o_aux.EnviarXML.set("0");
				o_aux.CopiaSeguranca.set("0");
				o_aux.LocalArquivos.set("");
				o_aux.Concentrador.set("0");
				o_aux.VersaoDadosEnt.set("xx.xx");
				o_aux.Impressora.set("TELLEVIA");
				o_aux.urlQRCode.set("");

				// Writes the element tree rooted at DARUMAMOBILESAT; the destination is chosen
				// inside Utils.gravarArquivoXml.
				Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
			}
		}

	}

	/**
	 * Matching is exact and case-sensitive, so "emit" returns null, as does any other unknown
	 * name; a null argument throws NullPointerException. The Xml_ElementosAux holder cannot be
	 * reached this way.
	 */
	public static Tags escolherObj(String aux) {

		if (aux.equals("CONFIGURACAO")) {

			return o_conf;

		} else if (aux.equals("IDENTIFICACAO_CFE")) {

			return o_iden;

		} else if (aux.equals("EMIT")) {

			return o_emit;

		} else if (aux.equals("PROD")) {

			return o_prod;

		} else if (aux.equals("ISSQN")) {

			return o_issqn;

		}
		return null;
	}

	/**
	 * Copies every holder value into o_aux in a fixed order and then writes the file. Unlike
	 * GerarXmlAuxiliar, it runs fnAdicionarTagsXML after the values are set.
	 */
	public static void fnGravarValorXML(Context context) {
		
		try {
			// An exception anywhere in this copy jumps to the outer catch, so nothing is written
			// on that attempt.
			o_aux.marcaSAT.set(o_conf.getMarcaSAT());
			o_aux.numeroSessao.set(o_conf.getNumeroSessao());
			o_aux.codigoDeAtivacao.set(o_conf.getCodigoDeAtivacao());
			o_aux.chaveConsulta.set(o_conf.getChaveConsulta());
			o_aux.CPFDest.set(o_conf.getCPF());

			o_aux.EnviarXML.set(o_conf.getEnviarXML());
			o_aux.CopiaSeguranca.set(o_conf.getCopiaSeguranca());
			o_aux.LocalArquivos.set(o_conf.getLocalArquivos());
			o_aux.Concentrador.set(o_conf.getConcentrador());
			o_aux.VersaoDadosEnt.set(o_conf.getVersaoDadosEnt());
			o_aux.Impressora.set(o_conf.getImpressora());

			o_aux.CNPJIden.set(o_iden.getCNPJ());
			o_aux.signAC.set(o_iden.getSignAC());
			o_aux.numeroCaixa.set(o_iden.getNumeroCaixa());
			o_aux.nNF.set(o_iden.getnNF());
			o_aux.nSerie.set(o_iden.getnSerie());
			o_aux.DataHoraEmissao.set(o_iden.getDataHoraEmissao());
			o_aux.vTotalCfe.set(o_iden.getvTotalCfe());

			o_aux.CNPJEmit.set(o_emit.getCNPJ());
			o_aux.IEEmit.set(o_emit.getIE());
			o_aux.IMEmit.set(o_emit.getIM());

			o_aux.cRegTribISSQN.set(o_emit.getcRegTribISSQN());
			o_aux.indRatISSQN.set(o_emit.getIndRatISSQN());

			o_aux.indRegra.set(o_prod.getIndRegra());
			o_aux.urlQRCode.set(o_prod.getUrlQRCode());

			o_aux.cNatOp.set(o_issqn.getcNatOp());

			// Grava o XML
			try {

				o_aux.fnAdicionarTagsXML();

				Utils.gravarArquivoXml(o_aux.DARUMAMOBILESAT, "SAT_Framework.xml", context);
				
			} catch (Exception e) {
				// If adding the tags or writing fails, the method writes the element from
				// createDocument() instead; an exception here still reaches the outer catch.
				Element doc1 = o_aux.DARUMAMOBILESAT.createDocument();

				Utils.gravarArquivoXml(doc1, "SAT_Framework.xml", context);
			}	
		} catch (Exception e) {
			
			// Em caso de erro, verifica o arquivo
			Utils.verificaArqErro("SAT_Framework.xml", context);
			// Gravo o xml novamente (uma única vez)
			if (!gravandoNovamente) {
				// The flag is set before the recursive call, so a failure inside that call runs
				// verificaArqErro but does not call again. For example, with two failures in a row
				// you get two verificaArqErro calls and one retry, and finally resets the flag so
				// a later call can retry once more.
				gravandoNovamente = true;
				try {
					fnGravarValorXML(context);
				} finally {
					gravandoNovamente = false;
				}
			}
		}
	}
}

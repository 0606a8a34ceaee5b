/*
 * Loads, fills with defaults and saves the NFC-e configuration file GNE_Framework.xml, and turns
 * per-sale tax parameters into choices of XML tax group. lerXmlAuxiliar parses the file into
 * static holder objects fetched from Objetos. registrarInfoXmlAuxiliar copies those holders into
 * the element set gs and can write it back, while GerarXmlAuxiliar writes a file of literal
 * defaults when no file parses. alteraImpVenda splits a tax string into groups, fills per-sale
 * override objects and records the chosen group names in the Utils.escolha_* fields, which
 * escolherObj and lerXmlAuxiliar also read and reset. gerarChaveAcesso builds a numbered key with
 * a modulo-11 check digit, and maquinaStatus checks the stored EstadoCFe against a list of allowed
 * states.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlAuxiliar;
import org.jdom2.Element;
import org.jdom2.Parent;

import org.jdom2.input.SAXBuilder;

import java.io.File;
import java.util.ArrayList;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlAvisoServ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlIde;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlInfIntermed;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlNfce;
import br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar.Aux_XmlTransp;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CideAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CombAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ConfiguracaoAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Email;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.EnderEmitAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms00Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms10Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms20Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms30Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms40Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms51Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms60Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms70Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.Icms90Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsPartAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn101Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn102Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.LeiImposto;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MedAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MsgPromocional;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.NT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PROCREF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ProdAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn202Auxiliar;
import org.jdom2.Document;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsAliqAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsQtdeAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn500Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn900Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IssQnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisNtAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisOutrAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisSnAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CofinsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PisStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.InfRespTecAuxiliar;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Nearly all state is static, so every instance and every caller shares the same holder objects,
 * the same override objects and the Utils.escolha_* choices; only ctx and the list fields belong
 * to an instance. No method here synchronizes on any of this shared state, so a caller that uses
 * it from several threads has to order the calls itself.
 */
public class Op_XmlAuxiliar {
	/**
	 * Element set that GerarXmlAuxiliar and registrarInfoXmlAuxiliar write text into; its
	 * FRAMEWORKGNE member is what Utils.gravarArquivoXml is given to save. It is fetched once, at
	 * class initialization, from Objetos by index 39 and is not reassigned anywhere in this class,
	 * so every call works on that one object.
	 */
	public static ElementosXmlAuxiliar gs = (ElementosXmlAuxiliar) Objetos
			.getInstance(39);
	/**
	 * Context read by fnAtualizaGNE, gerarChaveAcesso and the closing reread in alteraImpVenda.
	 * Only GerarXmlAuxiliar assigns it, so on an instance where that method has not run the field
	 * is null, even when a Context is passed to alteraImpVenda or gerarChaveAcesso as an argument.
	 */
	private Context ctx;
	ArrayList<String> retEnderEmit = new ArrayList<String>();
	ArrayList<String> retDest = new ArrayList<String>();
	ArrayList<String> retDet = new ArrayList<String>();
	ArrayList<String> retImp = new ArrayList<String>();
	ArrayList<String> retPag = new ArrayList<String>();
	ArrayList<String> retIde = new ArrayList<String>();
	ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();

	/**
	 * Records which group of a tax a configuration element selects: when the element passed as
	 * slave carries non-blank text of its own, CSTCSOSN becomes the Utils.escolha_* value for
	 * tipo, which is PIS, ICMS, COFINS or ISS. lerXmlAuxiliar calls it once per group, in a fixed
	 * order, and only while the matching choice is still empty, so the first group with text wins.
	 * Example: when ICMS20 and ICMS60 both carry text, escolha_icms ends as ICMS20.
	 */
	public static void verificarTipoImposto(String tipo, String CSTCSOSN,
			Element slave) {
		Xml_ElementosEnvioNFCe elementos = (Xml_ElementosEnvioNFCe) Objetos
				.getInstance(42);
		// The parent of an element's first content node is that element, so this step reaches
		// slave again through its own content list. An element with no content at all makes get(0)
		// throw IndexOutOfBoundsException before any choice is recorded.
		Parent parent = slave.getContent().get(0).getParent();
		// When the parent is not an Element this leaves null and the getText call below throws,
		// so callers must pass element nodes.
		Element elemento = parent instanceof Element ? (Element) parent : null;
		// JDOM's getText returns only the element's own text nodes, not the text of its child
		// elements, so child values such as orig or CST do not count here. Only newline and space
		// characters are stripped; a tab or a carriage return left between child elements still
		// makes the result non-empty.
		String conteudo = elemento.getText().replace("\n", "").replace(" ", "");
		// Empty text leaves every choice untouched. A tipo other than the four names tested below
		// is ignored without any error.
		if (!conteudo.equals("")) {
			if (tipo.equals("PIS")) {
				Utils.escolha_pis = CSTCSOSN;
			} else if (tipo.equals("ICMS")) {
				Utils.escolha_icms = CSTCSOSN;
			} else if (tipo.equals("COFINS")) {
				Utils.escolha_cofins = CSTCSOSN;
			} else if (tipo.equals("ISS")) {
				Utils.escolha_iss = CSTCSOSN;
			}
		}
	}

	/**
	 * Makes sure a configuration file exists: it returns as soon as one of two locations parses,
	 * and only when both fail does it load literal defaults into gs and write a new
	 * GNE_Framework.xml. The parsed documents are discarded, so an existing file's values are not
	 * loaded here; lerXmlAuxiliar does that. It also stores ctx for the instance methods that read
	 * it later.
	 */
	public void GerarXmlAuxiliar(Context ctx) {
		// The false argument builds a non-validating parser, so a well-formed file is accepted
		// without being checked against a DTD.
		SAXBuilder xml = new SAXBuilder(false);
		this.ctx = ctx;
		try {
			// First location tried. Any exception, whether a missing file or malformed XML, moves
			// on to the fallback location.
			xml.build(new File("/storage/extSdCard", "GNE_Framework.xml"));
			return;
		} catch (Exception e) {
			try {
				File file;
				// From API level R (30) the file lives in an IT4R directory under the app's own
				// external files directory. mkdir creates only that last level and its result is
				// not checked; when the directory cannot be made the file cannot exist, the build
				// below fails and the defaults branch runs. java.io.File collapses the doubled
				// slash in the path when it normalizes the name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					File dir = new File(this.ctx.getExternalFilesDir(null).getPath(), "IT4R");
					if (!dir.isDirectory()){
						dir.mkdir();
					}
					file = new File(this.ctx.getExternalFilesDir(null).getPath() + "//IT4R", "GNE_Framework.xml");
				} else {
					// Below API level R the file is looked up at the root of the shared external
					// storage directory.
					file = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
				}

				// A successful parse at the fallback location also returns without touching gs or
				// writing anything.
				xml.build(file);
				return;
			} catch (Exception e3) {
				// No configuration file could be loaded: fill in defaults and write a new one

				gs.vinculaxml();

				// Reached only when both parses failed. gs.vinculaxml() runs before any text is
				// set here, while registrarInfoXmlAuxiliar calls it after copying values. Members
				// of gs not set in this branch, such as EmpPK, EmpCK, LocalLogo, IM, indIntermed
				// or the SMTP fields, keep whatever text they already held when the file is
				// written.
				gs.ValidadeServ.setText("");

				// Configuracoes
				gs.impressora.setText("TELLEVIA"); // Escolha do tipo da
													// impressora
				gs.EmpCO.setText("001"); // Codigo da empresa
				gs.Emissor.setText("MIGRATE"); // Codigo do emissor
				gs.Modelo.setText("NFC-e"); // Modelo (NFC-e / SAT )
				gs.TipoNF.setText("1"); // Tipo operacao (entrada /
											// saida)
				gs.TipoAmbiente.setText("3"); // Ambiente homologacao ou
												// producao
				gs.EstadoCFe.setText("0"); // Estado do ambiente
											// contingencia
				gs.idToken.setText("000001");
				gs.Token.setText("0000011111111120140001"); // Token
				gs.CancInutilizaAutomatico.setText("1"); // Cancelar /
															// Inutilizar
															// automatico
				gs.SalvarDanfePDF.setText("0"); // Chave para salvar o
													// pdf do danfe
				gs.SalvarXMLPDF.setText("0"); // Chave para salvar o
												// xml em pdf
				gs.historicoXML.setText("0"); // Manter historico dos
												// xml's
				gs.ImpressaoCompleta.setText("1"); // Imprimir cupom de
													// venda completo
				gs.NumeracaoAutomatica.setText("1");// Chave para pegar o
														// numero da nota de
														// forma automatica
				gs.QrcodeBMP.setText("0");
				// These settings are written as the text 0, or empty for EnderecoServidor, and
				// lerXmlAuxiliar uses the same literals as fallbacks for absent tags, so a freshly
				// written file and a file missing these tags load the same values.
				gs.AjustarValorFPgto.setText("0");
				gs.AvisoContingencia.setText("0");
				gs.HabilitarSAT.setText("0");
				gs.EnderecoServidor.setText("");
				gs.NaoReenvioCont.setText("0");
				gs.EmissaoOffLine.setText("0");
				// The one-letter text A here matches the fallback lerXmlAuxiliar uses when
				// ArredondarTruncar is absent.
				gs.ArredondarTruncar.setText("A");
				gs.LocalArquivos.setText("");
				gs.LayoutImpressao.setText("0");
				// These two differ from lerXmlAuxiliar's fallbacks: VersaoQRCode is written as 2
				// but falls back to 2.00 when its tag is absent, and versaoNT is written as 400
				// while a file without an NT section reads as 0.
				gs.VersaoQRCode.setText("2");
				gs.versaoNT.setText("400");
				// On reading, this value comes from a tag named TrocoUltimaNFCe and is stored
				// through setTroco; registrarInfoXmlAuxiliar writes it back into this same gs
				// member.
				gs.trocoNFCe.setText("0");
				// gerarChaveAcesso switches to the contingency series and number only when this
				// text equals S and tpEmis equals 9, so the N written here keeps the regular nNF
				// and Serie in use.
				gs.SerieContingencia.setText("N");
				// The literal 200 is also lerXmlAuxiliar's fallback for an absent
				// CodImpressaoSEFAZ tag.
				gs.CodImpressaoSEFAZ.setText("200");
				// On reading, dias and email come from the optional AVISOSERV section; when that
				// section is absent the days also fall back to 2.
				gs.dias.setText("2");
				gs.MsgLeiDoImposto.setText("Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)");
				// The LEIDOIMPOSTO settings written here (Habilitar, ColunasArquivo,
				// LocalArquivoNCM and SeparadorArquivo) are the same literals lerXmlAuxiliar falls
				// back to when the LEIDOIMPOSTO child of NFCE lacks those tags.
				gs.Habilitar.setText("0");
				gs.ColunasArquivo.setText("0;4;5;6;7;1");
				gs.LocalArquivoNCM.setText("INTERNO/IBPTAX.csv");
				gs.SeparadorArquivo.setText(";");
				// Imprimir, Titulo and QtdLinhas belong to MSGPROMOCIONAL, which the reader finds
				// nested inside NFCE; the literals written here are its fallbacks as well.
				gs.Imprimir.setText("0");
				gs.Titulo.setText("Mensagem Promocional"); // Titulo
															// para a
															// mensagem
															// promocional
				gs.QtdLinhas.setText("4"); // Quantidade de linhas a
											// serem impressas
				gs.RangeCtg.setText("890;989"); // Faixa de CTG
													// contingencia

				// QRCODE
				gs.homoAC.setText("http://www.hml.sefaznet.ac.gov.br/nfce/qrcode"); // QrCode
																						// AC
																						// Homologacao
				gs.prodAC.setText("http://www.sefaznet.ac.gov.br/nfce/qrcode"); // QrCode
																					// AC
																					// Producao
				gs.ChaveConHomoAC.setText("www.sefaznet.ac.gov.br/nfce/consulta");
				gs.ChaveConProdAC.setText("www.sefaznet.ac.gov.br/nfce/consulta");

				// Each state block writes four values: the Homologacao and Producao addresses and
				// the two consultation keys. They are the same literals lerXmlAuxiliar uses when
				// the matching child of URLS lacks a tag, for every state except SC, whose read
				// fallbacks are empty, and except the TO production consultation key, whose read
				// fallback is a different literal.
				gs.homoAL.setText("http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp");
				gs.prodAL.setText("http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp");
				gs.ChaveConHomoAL.setText("www.sefaz.al.gov.br/nfce/consulta");
				gs.ChaveConProdAL.setText("www.sefaz.al.gov.br/nfce/consulta");

				gs.homoAP.setText("https://www.sefaz.ap.gov.br/nfcehml/nfce.php");
				gs.prodAP.setText("https://www.sefaz.ap.gov.br/nfce/nfcep.php");
				gs.ChaveConHomoAP.setText("www.sefaz.ap.gov.br/nfce/consulta");
				gs.ChaveConProdAP.setText("www.sefaz.ap.gov.br/nfce/consulta");

				gs.homoAM.setText("http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
				gs.prodAM.setText("http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
				gs.ChaveConHomoAM.setText("www.sefaz.am.gov.br/nfce/consulta");
				gs.ChaveConProdAM.setText("www.sefaz.am.gov.br/nfce/consulta");

				gs.homoBA.setText("http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx");
				gs.prodBA.setText("http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx");
				gs.ChaveConHomoBA.setText("http://hinternet.sefaz.ba.gov.br/nfce/consulta");
				gs.ChaveConProdBA.setText("www.sefaz.ba.gov.br/nfce/consulta");

				gs.homoCE.setText("http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html");
				gs.prodCE.setText("http://nfce.sefaz.ce.gov.br/pages/ShowNFCe.html");
				gs.ChaveConHomoCE.setText("www.sefaz.ce.gov.br/nfce/consulta");
				gs.ChaveConProdCE.setText("www.sefaz.ce.gov.br/nfce/consulta");

				gs.homoDF.setText("http://www.fazenda.df.gov.br/nfce/qrcode");
				gs.prodDF.setText("http://www.fazenda.df.gov.br/nfce/qrcode");
				gs.ChaveConHomoDF.setText("www.fazenda.df.gov.br/nfce/consulta");
				gs.ChaveConProdDF.setText("www.fazenda.df.gov.br/nfce/consulta");

				gs.homoES.setText("http://homologacao.sefaz.es.gov.br/ConsultaNFCe/");
				gs.prodES.setText("http://app.sefaz.es.gov.br/ConsultaNFCe");
				gs.ChaveConHomoES.setText("www.sefaz.es.gov.br/nfce/consulta");
				gs.ChaveConProdES.setText("www.sefaz.es.gov.br/nfce/consulta");

				gs.homoGO.setText("http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
				gs.prodGO.setText("http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
				gs.ChaveConHomoGO.setText("www.sefaz.go.gov.br/nfce/consulta");
				gs.ChaveConProdGO.setText("www.sefaz.go.gov.br/nfce/consulta");

				gs.homoMA.setText("http://homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
				gs.prodMA.setText("http://nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
				gs.ChaveConHomoMA.setText("www.sefaz.ma.gov.br/nfce/consulta");
				gs.ChaveConProdMA.setText("www.sefaz.ma.gov.br/nfce/consulta");

				gs.homoMT.setText("http://homologacao.sefaz.mt.gov.br/nfce/consultanfce");
				gs.prodMT.setText("http://www.sefaz.mt.gov.br/nfce/consultanfce");
				gs.ChaveConHomoMT.setText("http://homologacao.sefaz.mt.gov.br/nfce/consultanfce");
				gs.ChaveConProdMT.setText("http://www.sefaz.mt.gov.br/nfce/consultanfce");

				gs.homoMG.setText("https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml");
				gs.prodMG.setText("https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml");
				gs.ChaveConHomoMG.setText("https://hportalsped.fazenda.mg.gov.br/portalnfce");
				gs.ChaveConProdMG.setText("https://portalsped.fazenda.mg.gov.br/portalnfce");

				gs.homoMS.setText("http://www.dfe.ms.gov.br/nfce/qrcode");
				gs.prodMS.setText("http://www.dfe.ms.gov.br/nfce/qrcode");
				gs.ChaveConHomoMS.setText("www.dfe.ms.gov.br/nfce/consulta");
				gs.ChaveConProdMS.setText("www.dfe.ms.gov.br/nfce/consulta");

				gs.homoPR.setText("http://www.fazenda.pr.gov.br/nfce/qrcode");
				gs.prodPR.setText("http://www.fazenda.pr.gov.br/nfce/qrcode");
				gs.ChaveConHomoPR.setText("http://www.fazenda.pr.gov.br/nfce/consulta");
				gs.ChaveConProdPR.setText("http://www.fazenda.pr.gov.br/nfce/consulta");

				gs.homoPA.setText("https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam");
				gs.prodPA.setText("https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam");
				gs.ChaveConHomoPA.setText("www.sefa.pa.gov.br/nfce/consulta");
				gs.ChaveConProdPA.setText("www.sefa.pa.gov.br/nfce/consulta");

				gs.homoPB.setText("http://www.receita.pb.gov.br/nfcehom");
				gs.prodPB.setText("http://www.receita.pb.gov.br/nfce");
				gs.ChaveConHomoPB.setText("www.receita.pb.gov.br/nfcehom");
				gs.ChaveConProdPB.setText("www.receita.pb.gov.br/nfce/consulta");

				gs.homoPE.setText("http://nfcehomolog.sefaz.pe.gov.br/nfce/consulta");
				gs.prodPE.setText("http://nfce.sefaz.pe.gov.br/nfce/consulta");
				gs.ChaveConHomoPE.setText("nfce.sefaz.pe.gov.br/nfce/consulta");
				gs.ChaveConProdPE.setText("nfce.sefaz.pe.gov.br/nfce/consulta");

				gs.homoPI.setText("http://www.sefaz.pi.gov.br/nfce/qrcode");
				gs.prodPI.setText("http://www.sefaz.pi.gov.br/nfce/qrcode");
				gs.ChaveConHomoPI.setText("www.sefaz.pi.gov.br/nfce/consulta");
				gs.ChaveConProdPI.setText("www.sefaz.pi.gov.br/nfce/consulta");

				gs.homoRO.setText("http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
				gs.prodRO.setText("http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
				gs.ChaveConHomoRO.setText("www.sefin.ro.gov.br/nfce/consulta");
				gs.ChaveConProdRO.setText("www.sefin.ro.gov.br/nfce/consulta");

				gs.homoRR.setText("http://200.174.88.103:8080/nfce/servlet/qrcode");
				gs.prodRR.setText("https://www.sefaz.rr.gov.br/nfce/servlet/qrcode");
				gs.ChaveConHomoRR.setText("www.sefaz.rr.gov.br/nfce/consulta");
				gs.ChaveConProdRR.setText("www.sefaz.rr.gov.br/nfce/consulta");

				gs.homoRN.setText("http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx");
				gs.prodRN.setText("http://nfce.set.rn.gov.br/consultarNFCe.aspx");
				gs.ChaveConHomoRN.setText("www.set.rn.gov.br/nfce/consulta");
				gs.ChaveConProdRN.setText("www.set.rn.gov.br/nfce/consulta");

				gs.homoRS.setText("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
				gs.prodRS.setText("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
				gs.ChaveConHomoRS.setText("www.sefaz.rs.gov.br/nfce/consulta");
				gs.ChaveConProdRS.setText("www.sefaz.rs.gov.br/nfce/consulta");

				gs.homoRJ.setText("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
				gs.prodRJ.setText("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
				gs.ChaveConHomoRJ.setText("www.fazenda.rj.gov.br/nfce/consulta");
				gs.ChaveConProdRJ.setText("www.fazenda.rj.gov.br/nfce/consulta");

				gs.homoSE.setText("http://www.hom.nfe.se.gov.br/nfce/qrcode");
				gs.prodSE.setText("http://www.nfce.se.gov.br/nfce/qrcode");
				gs.ChaveConHomoSE.setText("http://www.hom.nfe.se.gov.br/nfce/consulta");
				gs.ChaveConProdSE.setText("http://www.nfce.se.gov.br/nfce/consulta");

				gs.homoSP.setText("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode");
				gs.prodSP.setText("https://www.nfce.fazenda.sp.gov.br/qrcode");
				gs.ChaveConHomoSP.setText("https://www.homologacao.nfce.fazenda.sp.gov.br/consulta");
				gs.ChaveConProdSP.setText("https://www.nfce.fazenda.sp.gov.br/consulta");

				gs.homoTO.setText("http://homologacao.sefaz.to.gov.br/nfce/qrcode");
				gs.prodTO.setText("http://www.sefaz.to.gov.br/nfce/qrcode");
				gs.ChaveConHomoTO.setText("www.sefaz.to.gov.br/nfce/consulta");
				gs.ChaveConProdTO.setText("www.sefaz.to.gov.br/nfce/consulta");

				// SC receives addresses here, while lerXmlAuxiliar stores empty text for any SC
				// tag that is absent, so a default file and a file missing the SC tags load
				// different values.
				gs.homoSC.setText("https://hom.sat.sef.sc.gov.br/nfce/consulta"); // QrCode
																					// SC
																					// Homologacao
				gs.prodSC.setText("https://sat.sef.sc.gov.br/nfce/consulta"); // QrCode
																				// SC
																				// Producao
				gs.ChaveConHomoSC.setText("https://hom.sat.sef.sc.gov.br/nfce/consulta");
				gs.ChaveConProdSC.setText("https://sat.sef.sc.gov.br/nfce/consulta");

				// IDE defaults; each literal here is also the value lerXmlAuxiliar substitutes
				// when the matching IDE tag is absent. cUF, Mod and tpEmis are later concatenated
				// into the key built by gerarChaveAcesso, and nNF and Serie are parsed there with
				// Integer.valueOf, so they must remain numeric text.
				gs.cUF.setText("43");
				gs.cNF.setText("17102544");
				gs.nNF.setText("1");
				gs.natOP.setText("Venda");
				gs.indPag.setText("0");
				gs.Mod.setText("65");
				gs.Serie.setText("1");
				gs.tpNF.setText("1");
				gs.idDest.setText("1");
				gs.cMunFG.setText("4321808");
				gs.tpImp.setText("4");
				// tpEmis is appended to the key as a single character right after the number; the
				// value 1 here keeps the regular numbering, since only 9 can select contingency
				// numbering.
				gs.tpEmis.setText("1");
				gs.finNfe.setText("1");
				gs.indFinal.setText("1");
				gs.indPres.setText("1");
				gs.verProc.setText("1.0");
				gs.xJust.setText("Envio em contingencia por falha de comunicacao com servidor Sefaz");
				// ctgSerie and ctgNNF start at 0. gerarChaveAcesso parses them as integers
				// whenever contingency numbering applies, so they must stay numeric text.
				gs.ctgSerie.setText("0");
				gs.ctgNNF.setText("0");

				// EMIT defaults, identical to the reader's fallbacks. CNPJ is concatenated into
				// the key built by gerarChaveAcesso, whose check-digit loop turns every character
				// into a digit, so a CNPJ holding anything other than digits makes that loop throw
				// NumberFormatException.
				gs.CNPJ.setText("11111111111111");
				gs.CPF.setText("22222222222");
				gs.xNome.setText("Razao Social");
				// Address values are written to gs members directly, while the reader takes them
				// from an ENDEREMIT element nested in EMIT; the literals match its fallbacks.
				gs.xLgr.setText("Logradouro");
				gs.Nro.setText("001");
				gs.xBairro.setText("Bairro");
				gs.cMun.setText("4321808");
				gs.xMun.setText("Municipio");
				gs.UF.setText("SP");
				gs.CEP.setText("11111111");
				gs.IE.setText("11111111111111");
				gs.CRT.setText("1");

				// modFrete 9 matches the fallback of the optional TRANSP section. NCM, CFOP and
				// indTot match the PROD fallbacks, and orig, CST and modBC match the ICMS00
				// fallbacks 0, 00 and 3, the only ICMS group whose fallbacks are not empty.
				gs.modFrete.setText("9");
				gs.NCM.setText("01061200");
				gs.CFOP.setText("5102");
				gs.indTot.setText("1");
				gs.orig.setText("0");
				gs.CST.setText("00");
				gs.modBC.setText("3");

				// The default set is written only in this branch, where both parses failed. An
				// exception from vinculaxml or from the write is not caught inside this catch
				// block and propagates to the caller of GerarXmlAuxiliar.
				Utils.gravarArquivoXml(gs.FRAMEWORKGNE, "GNE_Framework.xml", ctx);
			}
		}
	}

    // Holds the auxiliary object of each XML tag and looks it up by tag name.

    public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);

    /**
     * Every holder below is fetched once, when the class is initialized, from Objetos by a fixed
     * index, and none of these fields is reassigned in this class. lerXmlAuxiliar fills them,
     * registrarInfoXmlAuxiliar copies them into gs and escolherObj returns them by tag name.
     */
    public static Aux_XmlAvisoServ o_avisoServ = (Aux_XmlAvisoServ) Objetos.getInstance(81);

    /**
     * Email settings, read from the EMAIL element nested in CONFIGURACAO and copied to the gs
     * members ServidorSMTP, Conta, Senha and Porta; escolherObj returns this holder for the tag
     * EMAIL.
     */
    public static Email o_e = (Email) Objetos.getInstance(45);

    public static MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);

    /**
     * registrarInfoXmlAuxiliar copies the LEIDOIMPOSTO values from this field, while
     * lerXmlAuxiliar writes them through a local fetched with the same index 73, so the values
     * read reach gs only when Objetos returns the same object for that index.
     */
    public static LeiImposto o_imp = (LeiImposto) Objetos.getInstance(73);

    /**
     * Same arrangement as o_imp: lerXmlAuxiliar writes PROCREF values through a local fetched with
     * index 82, and registrarInfoXmlAuxiliar reads them from this field.
     */
    public static PROCREF o_PROCREF = (PROCREF) Objetos.getInstance(82);

    /**
     * NFCE holder. An empty MsgLeiImposto in it is one of the four conditions that together let
     * lerXmlAuxiliar read the file; since that value's fallback is non-empty, a single read
     * usually ends that condition.
     */
    public static Aux_XmlNfce o_n = (Aux_XmlNfce) Objetos.getInstance(2);

    public static AC o_ac = (AC) Objetos.getInstance(46);

    public static AL o_al = (AL) Objetos.getInstance(47);

    public static AP o_ap = (AP) Objetos.getInstance(48);

    public static AM o_am = (AM) Objetos.getInstance(49);

    public static BA o_ba = (BA) Objetos.getInstance(50);

    public static CE o_ce = (CE) Objetos.getInstance(51);

    public static DF o_df = (DF) Objetos.getInstance(52);

    public static ES o_es = (ES) Objetos.getInstance(53);

    public static GO o_go = (GO) Objetos.getInstance(54);

    public static MA o_ma = (MA) Objetos.getInstance(55);

    public static MT o_mt = (MT) Objetos.getInstance(56);

    public static MS o_ms = (MS) Objetos.getInstance(57);

    public static MG o_mg = (MG) Objetos.getInstance(58);

    public static PR o_pr = (PR) Objetos.getInstance(59);

    public static PB o_pb = (PB) Objetos.getInstance(60);

    public static PA o_pa = (PA) Objetos.getInstance(61);

    public static PE o_pe = (PE) Objetos.getInstance(62);

    public static PI o_pi = (PI) Objetos.getInstance(63);

    public static RJ o_rj = (RJ) Objetos.getInstance(64);

    public static RN o_rn = (RN) Objetos.getInstance(65);

    public static RS o_rs = (RS) Objetos.getInstance(66);

    public static RO o_ro = (RO) Objetos.getInstance(67);

    public static RR o_rr = (RR) Objetos.getInstance(68);

    public static SC o_sc = (SC) Objetos.getInstance(69);

    public static SE o_se = (SE) Objetos.getInstance(70);

    public static SP o_sp = (SP) Objetos.getInstance(71);

    public static TO o_to = (TO) Objetos.getInstance(72);

    /**
     * IDE holder. gerarChaveAcesso reads cUF, Mod and tpEmis from it, plus either nNF and Serie or
     * ctgNNF and ctgSerie, and an empty cNF is one of the four conditions in lerXmlAuxiliar's
     * reread test.
     */
    public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);

    /**
     * Emitter holder. Its CNPJ is concatenated into the generated key and is also one of the four
     * values tested for emptiness at the start of lerXmlAuxiliar.
     */
    public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);

    /**
     * Filled from the optional infIntermed section; registrarInfoXmlAuxiliar writes its CNPJ to
     * gs.CNPJ_Intermed, separate from the emitter's gs.CNPJ.
     */
    public static Aux_XmlInfIntermed o_ii = (Aux_XmlInfIntermed) Objetos.getInstance(79);

    public static EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);

    public static Aux_XmlTransp o_transp = (Aux_XmlTransp) Objetos.getInstance(80);

    /**
     * PROD holder. The MED, COMB and CIDE holders that follow are read from elements nested inside
     * PROD, not from the root.
     */
    public static ProdAuxiliar o_p = (ProdAuxiliar) Objetos.getInstance(7);

    public static MedAuxiliar o_med = (MedAuxiliar) Objetos.getInstance(8);

    public static CombAuxiliar o_comb = (CombAuxiliar) Objetos.getInstance(9);

    public static CideAuxiliar o_cide = (CideAuxiliar) Objetos.getInstance(10);

    /**
     * Read from infRespTec, a root child that lerXmlAuxiliar requires with no fallback element;
     * registrarInfoXmlAuxiliar copies it to the gs members prefixed irt.
     */
    public static InfRespTecAuxiliar o_infRespTec = (InfRespTecAuxiliar) Objetos.getInstance(78);

    /**
     * ICMS holders loaded from the file. For an ICMS tag, escolherObj returns one of these only
     * when the per-sale override for the same group has a blank orig; otherwise the override is
     * returned.
     */
    public static Icms00Auxiliar o_00 = (Icms00Auxiliar) Objetos.getInstance(38);

    public static Icms10Auxiliar o_10 = (Icms10Auxiliar) Objetos.getInstance(37);

    public static Icms20Auxiliar o_20 = (Icms20Auxiliar) Objetos.getInstance(36);

    public static Icms30Auxiliar o_30 = (Icms30Auxiliar) Objetos.getInstance(35);

    public static Icms40Auxiliar o_40 = (Icms40Auxiliar) Objetos.getInstance(34);

    public static Icms51Auxiliar o_51 = (Icms51Auxiliar) Objetos.getInstance(33);

    public static Icms60Auxiliar o_60 = (Icms60Auxiliar) Objetos.getInstance(32);

    public static Icms70Auxiliar o_70 = (Icms70Auxiliar) Objetos.getInstance(31);

    public static Icms90Auxiliar o_90 = (Icms90Auxiliar) Objetos.getInstance(30);

    /**
     * Loaded from the ICMSPart element; escolherObj reaches it only through that exact mixed-case
     * tag.
     */
    public static IcmsPartAuxiliar o_part = (IcmsPartAuxiliar) Objetos.getInstance(29);

    public static IcmsStAuxiliar o_sst = (IcmsStAuxiliar) Objetos.getInstance(28);

    public static IcmsSn101Auxiliar o_101 = (IcmsSn101Auxiliar) Objetos.getInstance(27);

    public static IcmsSn102Auxiliar o_102 = (IcmsSn102Auxiliar) Objetos.getInstance(26);

    public static NT o_ntAuxi = (NT) Objetos.getInstance(75);

    /**
     *
     * Retorna o objeto da classe indicada, de acordo com a tag/id correspondente;.
     *
     * @param tag Tag/Id
     * @return objeto associado à tag
     * @throws TelleviaException se a tag não for encontrada
     */
    public static Tags escolherObj(String tag) {

        // Stays null only until a branch matches; a tag that matches no branch throws instead, so
        // the method returns null only if the chosen holder field itself is null.
        Tags temp = null;

        // Matching uses String.equals, so it is exact and case-sensitive. "Icms00" does not find
        // the ICMS00 branch, and "infRespTec", "infIntermed" and "ICMSPart" must be passed in this
        // mixed case. A null tag throws NullPointerException here, before the lookup can reach the
        // TelleviaException at the end.
        if (tag.equals("CONFIGURACAO")) {
            temp = o_c;
        } else if (tag.equals("EMAIL")) {
            temp = o_e;
        } else if (tag.equals("AVISOSERV")) {
            temp = o_avisoServ;
        } else if (tag.equals("NFCE")) {
            temp = o_n;
        } else if (tag.equals("AC")) {
            temp = o_ac;
        } else if (tag.equals("AL")) {
            temp = o_al;
        } else if (tag.equals("AP")) {
            temp = o_ap;
        } else if (tag.equals("AM")) {
            temp = o_am;
        } else if (tag.equals("BA")) {
            temp = o_ba;
        } else if (tag.equals("CE")) {
            temp = o_ce;
        } else if (tag.equals("DF")) {
            temp = o_df;
        } else if (tag.equals("ES")) {
            temp = o_es;
        } else if (tag.equals("GO")) {
            temp = o_go;
        } else if (tag.equals("MA")) {
            temp = o_ma;
        } else if (tag.equals("MT")) {
            temp = o_mt;
        } else if (tag.equals("MS")) {
            temp = o_ms;
        } else if (tag.equals("MG")) {
            temp = o_mg;
        } else if (tag.equals("PR")) {
            temp = o_pr;
        } else if (tag.equals("PB")) {
            temp = o_pb;
        } else if (tag.equals("PA")) {
            temp = o_pa;
        } else if (tag.equals("PE")) {
            temp = o_pe;
        } else if (tag.equals("PI")) {
            temp = o_pi;
        } else if (tag.equals("RJ")) {
            temp = o_rj;
        } else if (tag.equals("RN")) {
            temp = o_rn;
        } else if (tag.equals("RS")) {
            temp = o_rs;
        } else if (tag.equals("RO")) {
            temp = o_ro;
        } else if (tag.equals("RR")) {
            temp = o_rr;
        } else if (tag.equals("SC")) {
            temp = o_sc;
        } else if (tag.equals("SE")) {
            temp = o_se;
        } else if (tag.equals("SP")) {
            temp = o_sp;
        } else if (tag.equals("TO")) {
            temp = o_to;
        } else if (tag.equals("MSGPROMOCIONAL")) {
            temp = o_m;
        } else if (tag.equals("LEIDOIMPOSTO")) {
            temp = o_imp;
        } else if (tag.equals("PROCREF")) {
            temp = o_PROCREF;
        } else if (tag.equals("IDE")) {
            temp = o_i;
        } else if (tag.equals("EMIT")) {
            temp = o_em;
        } else if (tag.equals("ENDEREMIT")) {
            temp = o_endem;
        } else if (tag.equals("PROD")) {
            temp = o_p;
        } else if (tag.equals("MED")) {
            temp = o_med;
        } else if (tag.equals("COMB")) {
            temp = o_comb;
        } else if (tag.equals("CIDE")) {
            temp = o_cide;
        } else if (tag.equals("ICMS00")) {
            // For ICMS groups the per-sale override wins whenever its orig is non-blank after
            // trimming, otherwise the holder loaded from the file is returned. Example: after
            // alteraImpVenda stores orig 0 in ICMS_00_aux, the tag ICMS00 yields that override;
            // after fnLimparEstruturaAuxiliar replaces it, the lookup falls back to o_00 as long
            // as the new object's orig is blank.
            if (!ICMS_00_aux.getorig().trim().isEmpty()) {
                temp = ICMS_00_aux;
            } else {
                temp = o_00;
            }
        } else if (tag.equals("ICMS10")) {
            if (!ICMS_10_aux.getorig().trim().isEmpty()) {
                temp = ICMS_10_aux;
            } else {
                temp = o_10;
            }
        } else if (tag.equals("ICMS20")) {
            if (!ICMS_20_aux.getorig().trim().isEmpty()) {
                temp = ICMS_20_aux;
            } else {
                temp = o_20;
            }
        } else if (tag.equals("ICMS30")) {
            if (!ICMS_30_aux.getorig().trim().isEmpty()) {
                temp = ICMS_30_aux;
            } else {
                temp = o_30;
            }
        } else if (tag.equals("ICMS40")) {
            if (!ICMS_40_aux.getorig().trim().isEmpty()) {
                temp = ICMS_40_aux;
            } else {
                temp = o_40;
            }
        } else if (tag.equals("ICMS51")) {
            if (!ICMS_51_aux.getorig().trim().isEmpty()) {
                temp = ICMS_51_aux;
            } else {
                temp = o_51;
            }
        } else if (tag.equals("ICMS60")) {
            if (!ICMS_60_aux.getorig().trim().isEmpty()) {
                temp = ICMS_60_aux;
            } else {
                temp = o_60;
            }
        } else if (tag.equals("ICMS70")) {
            if (!ICMS_70_aux.getorig().trim().isEmpty()) {
                temp = ICMS_70_aux;
            } else {
                temp = o_70;
            }
        } else if (tag.equals("ICMS90")) {
            if (!ICMS_90_aux.getorig().trim().isEmpty()) {
                temp = ICMS_90_aux;
            } else {
                temp = o_90;
            }
        } else if (tag.equals("ICMSPart")) {
            if (!ICMS_part_aux.getorig().trim().isEmpty()) {
                temp = ICMS_part_aux;
            } else {
                temp = o_part;
            }
        } else if (tag.equals("ICMSST")) {
            if (!ICMS_sst_aux.getorig().trim().isEmpty()) {
                temp = ICMS_sst_aux;
            } else {
                temp = o_sst;
            }
        } else if (tag.equals("ICMSSN101")) {
            if (!ICMS_101_aux.getorig().trim().isEmpty()) {
                temp = ICMS_101_aux;
            } else {
                temp = o_101;
            }
        } else if (tag.equals("ICMSSN102")) {
            if (!ICMS_102_aux.getorig().trim().isEmpty()) {
                temp = ICMS_102_aux;
            } else {
                temp = o_102;
            }
        } else if (tag.equals("ICMSSN201")) {
            if (!ICMS_201_aux.getorig().trim().isEmpty()) {
                temp = ICMS_201_aux;
            } else {
                temp = o_201;
            }
        } else if (tag.equals("ICMSSN202")) {
            if (!ICMS_202_aux.getorig().trim().isEmpty()) {
                temp = ICMS_202_aux;
            } else {
                temp = o_202;
            }
        } else if (tag.equals("ICMSSN500")) {
            // ICMSSN500 tests getOrig with a capital O, the accessor spelling of its class; every
            // other ICMS group here calls getorig.
            if (!ICMS_500_aux.getOrig().trim().isEmpty()) {
                temp = ICMS_500_aux;
            } else {
                temp = o_500;
            }
        } else if (tag.equals("ICMSSN900")) {
            if (!ICMS_900_aux.getorig().trim().isEmpty()) {
                temp = ICMS_900_aux;
            } else {
                temp = o_900;
            }
        } else if (tag.equals("PISALIQ")) {
            // PIS and COFINS groups other than ST decide by the override's CST instead of orig: a
            // non-blank CST selects the override.
            if (!PIS_aliq_aux.getCST().trim().isEmpty()) {
                temp = PIS_aliq_aux;
            } else {
                temp = o_aliq;
            }
        } else if (tag.equals("PISQTDE")) {
            if (!PIS_qtde_aux.getCST().trim().isEmpty()) {
                temp = PIS_qtde_aux;
            } else {
                temp = o_qtde;
            }
        } else if (tag.equals("PISNT")) {
            if (!PIS_nt_aux.getCST().trim().isEmpty()) {
                temp = PIS_nt_aux;
            } else {
                temp = o_nt;
            }
        } else if (tag.equals("PISOUTR")) {
            if (!PIS_outr_aux.getCST().trim().isEmpty()) {
                temp = PIS_outr_aux;
            } else {
                temp = o_outr;
            }
        } else if (tag.equals("PISST")) {
            // The ST groups test the other way round: the file holder o_st is returned only when
            // both pPIS and vAliqProd of the override are blank, and a value in either one selects
            // PIS_st_aux.
            if (PIS_st_aux.getpPIS().trim().isEmpty() && PIS_st_aux.getvAliqProd().trim().isEmpty()) {
                temp = o_st;
            } else {
                temp = PIS_st_aux;
            }
        } else if (tag.equals("PISSN")) {
            // alteraImpVenda writes an SN group's CST into the holders o_sn and o_csn, not into
            // PIS_sn_aux or COFINS_sn_aux, so the override chosen here depends on what other code
            // stores in those two objects.
            if (!PIS_sn_aux.getCST().trim().isEmpty()) {
                temp = PIS_sn_aux;
            } else {
                temp = o_sn;
            }
        } else if (tag.equals("COFINSALIQ")) {
            if (!COFINS_aliq_aux.getCST().trim().isEmpty()) {
                temp = COFINS_aliq_aux;
            } else {
                temp = o_caliq;
            }
        } else if (tag.equals("COFINSQTDE")) {
            if (!COFINS_qtde_aux.getCST().trim().isEmpty()) {
                temp = COFINS_qtde_aux;
            } else {
                temp = o_cqtde;
            }
        } else if (tag.equals("COFINSNT")) {
            if (!COFINS_nt_aux.getCST().trim().isEmpty()) {
                temp = COFINS_nt_aux;
            } else {
                temp = o_cnt;
            }
        } else if (tag.equals("COFINSOUTR")) {
            if (!COFINS_outr_aux.getCST().trim().isEmpty()) {
                temp = COFINS_outr_aux;
            } else {
                temp = o_coutr;
            }
        } else if (tag.equals("COFINSST")) {
            // Same rule as PISST, with pCOFINS taking the place of pPIS.
            if (COFINS_st_aux.getpCOFINS().trim().isEmpty() && COFINS_st_aux.getvAliqProd().trim().isEmpty()) {
                temp = o_cst;
            } else {
                temp = COFINS_st_aux;
            }
        } else if (tag.equals("COFINSSN")) {
            if (!COFINS_sn_aux.getCST().trim().isEmpty()) {
                temp = COFINS_sn_aux;
            } else {
                temp = o_csn;
            }
        } else if (tag.equals("ISSQN")) {
            // ISSQN has no override pair: alteraImpVenda writes ISS values straight into o_qn, and
            // that same object is returned here.
            temp = o_qn;
        } else if (tag.equals("NT")) {
            temp = o_ntAuxi;
        } else if (tag.equals("infRespTec")) {
            temp = o_infRespTec;
        } else if (tag.equals("infIntermed")) {
            temp = o_ii;
        } else if (tag.equals("TRANSP")) {
            temp = o_transp;
        } else {
            // TelleviaException needs no throws clause here, so it is unchecked and travels up to
            // the caller uncaught. In alteraImpVenda it is caught by that method's own handler and
            // rethrown with only its message.
            throw new TelleviaException("Tag nao encontrada: " + tag);
        }

        return temp;
    }

    /**
     * Declared after escolherObj but still initialized with the other static fields, in textual
     * order, when the class loads, so they are set before any outside call reaches escolherObj.
     */
    public static IcmsSn201Auxiliar o_201 = (IcmsSn201Auxiliar) Objetos.getInstance(25);
    public static IcmsSn202Auxiliar o_202 = (IcmsSn202Auxiliar) Objetos.getInstance(24);
    public static IcmsSn500Auxiliar o_500 = (IcmsSn500Auxiliar) Objetos.getInstance(23);
    public static IcmsSn900Auxiliar o_900 = (IcmsSn900Auxiliar) Objetos.getInstance(22);

    // Reads GNE_Framework.xml only when nothing is loaded yet or a reload was requested
    public static void lerXmlAuxiliar(Context context){
        // && binds tighter than ||, so the file is read when all four values are blank or when
        // Utils.bLerGNE is true. Example: once a read has stored the non-empty Impressora
        // fallback, the first operand is false and later calls return at once until fnAtualizaGNE
        // sets the flag.
        if( o_c.getImpressora().trim().isEmpty() && o_n.getMsgLeiImposto().trim().isEmpty() &&
            o_i.getcNF().trim().isEmpty() && o_em.getCNPJ().trim().isEmpty() || Utils.bLerGNE){

            // The parser and the document types come from JDOM2: build() parses a File,
            // getRootElement() gives the root, getChild() gets a child element and getChildText()
            // gets a child's text.
            SAXBuilder parser = new SAXBuilder();
            Document doc = null;
            Xml_ElementosEnvioNFCe xmlEnv = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);

            // The two locations and the API level 30 split match GerarXmlAuxiliar; a failure at
            // the first location silently moves on to the second.
            try{
                doc = parser.build(new File("/storage/extSdCard","GNE_Framework.xml"));
            }catch(Exception e1){
                // Falls back to the app's own storage on API 30+, else to the external storage root
                try {
                    doc = parser.build(Build.VERSION.SDK_INT >= 30 ?
                            new File(context.getExternalFilesDir(null).getPath() + "//IT4R","GNE_Framework.xml") :
                            new File(Environment.getExternalStorageDirectory(),"GNE_Framework.xml"));
                } catch (Exception e2) {
                    // Both locations failed. registrarInfoXmlAuxiliar(true, …) then copies the
                    // holders' current values into gs and passes them to Utils.gravarArquivoXml as
                    // GNE_Framework.xml, and the method returns without reading anything.
                    Utils.verificaArqErro("GNE_Framework.xml",context);
                    registrarInfoXmlAuxiliar(true, context);
                    return;
                }
            }

            try {
                // A document whose root lacks a required section makes the first call on the
                // missing child throw; the catch at the end handles it.
                Element dgnfce = doc.getRootElement();
                Element cnf;

                // The four choices are cleared before the tax groups are scanned, because each
                // group below records itself only while its choice is empty; a choice left over
                // from an earlier sale would otherwise block every group.
                Utils.escolha_cofins = "";
                Utils.escolha_icms = "";
                Utils.escolha_iss = "";
                Utils.escolha_pis = "";

                /******************** ENTIDADE CONFIGURACAO ********************/
                cnf = dgnfce.getChild("CONFIGURACAO");
                // Every field follows the same rule: getChildText() returns null for an absent tag, and then
                // the literal default is stored. A tag that is present but empty keeps its empty
                // text and does not receive the default.
                o_c.setValidadeServ(cnf.getChildText("ValidadeServ") == null ? "" : cnf.getChildText("ValidadeServ"));
                // EmpPK and EmpCK fall back to empty text, unlike EmpCO, whose fallback is 001.
                o_c.setEmpPK(cnf.getChildText("EmpPK") == null ? "" : cnf.getChildText("EmpPK"));
                o_c.setEmpCK(cnf.getChildText("EmpCK") == null ? "" : cnf.getChildText("EmpCK"));
                o_c.setEmpCO(cnf.getChildText("EmpCO") == null ? "001" : cnf.getChildText("EmpCO"));
                o_c.setModelo(cnf.getChildText("Modelo") == null ? "NFC-e" : cnf.getChildText("Modelo"));
                o_c.setTipoNF(cnf.getChildText("TipoNF") == null ? "1" : cnf.getChildText("TipoNF"));
                o_c.setTipoAmbiente(cnf.getChildText("TipoAmbiente") == null ? "3" : cnf.getChildText("TipoAmbiente"));
                o_c.setEstadoCFe(cnf.getChildText("EstadoCFe") == null ? "0" : cnf.getChildText("EstadoCFe"));
                // Impressora is one of the four values tested at the start of this method. Because
                // its fallback is non-empty, any read where the tag is absent or filled turns that
                // test false for later calls; only a present but empty tag keeps it true, and then
                // only together with the other three.
                o_c.setImpressora(cnf.getChildText("Impressora") == null ? "TELLEVIA" : cnf.getChildText("Impressora"));
                o_c.setIdToken(cnf.getChildText("IdToken") == null ? "000001" : cnf.getChildText("IdToken"));
                o_c.setEmissor(cnf.getChildText("Emissor") == null ? "MIGRATE" :  cnf.getChildText("Emissor"));
                o_c.setToken(cnf.getChildText("Token") == null ? "0000011111111120140001" :  cnf.getChildText("Token"));
                o_c.setCancInutiliza(cnf.getChildText("CancInutilizaAutomatico") == null ? "1" : cnf.getChildText("CancInutilizaAutomatico"));
                o_c.setSalvarPDF(cnf.getChildText("SalvarDanfePDF") == null ? "0" : cnf.getChildText("SalvarDanfePDF"));
                o_c.setSalvarXML(cnf.getChildText("SalvarXMLPDF") == null ? "0" : cnf.getChildText("SalvarXMLPDF"));
                o_c.setHistoricoXML(cnf.getChildText("HistoricoXML") == null ? "0" : cnf.getChildText("HistoricoXML"));
                o_c.setLayoutImpressao(cnf.getChildText("LayoutImpressao") == null ? "0" : cnf.getChildText("LayoutImpressao"));
                o_c.setImpCompleta(cnf.getChildText("ImpressaoCompleta") == null ? "1" : cnf.getChildText("ImpressaoCompleta"));
                o_c.setAjustarValor(cnf.getChildText("AjustarValorFPgto") == null ? "0" : cnf.getChildText("AjustarValorFPgto"));
                o_c.setNumAuto(cnf.getChildText("NumeracaoAutomatica") == null ? "1" : cnf.getChildText("NumeracaoAutomatica"));
                o_c.setQrcodeBMP(cnf.getChildText("QrcodeBMP") == null ? "0" : cnf.getChildText("QrcodeBMP"));
                o_c.setAvisoCont(cnf.getChildText("AvisoContingencia") == null ? "0" : cnf.getChildText("AvisoContingencia"));
                o_c.setHabSat(cnf.getChildText("HabilitarSAT") == null ? "0" : cnf.getChildText("HabilitarSAT"));
                o_c.setEndServ(cnf.getChildText("EnderecoServidor") == null ? "" : cnf.getChildText("EnderecoServidor"));
                // The tag name TrocoUltimaNFCe differs from the gs member trocoNFCe that
                // registrarInfoXmlAuxiliar writes this value into.
                o_c.setTroco(cnf.getChildText("TrocoUltimaNFCe") == null ? "0" : cnf.getChildText("TrocoUltimaNFCe"));
                o_c.setCodImpressaoSEFAZ(cnf.getChildText("CodImpressaoSEFAZ") == null ? "200" : cnf.getChildText("CodImpressaoSEFAZ"));
                // The EMAIL child is looked up again on each use. If it is missing, the getChild() result
                // is null and the first call on it throws into the outer catch. The o_c fields
                // assigned above keep their new values.
                o_e.setServidor(cnf.getChild("EMAIL").getChildText("ServidorSMTP") == null ? "" : cnf.getChild("EMAIL").getChildText("ServidorSMTP"));
                o_e.setConta(cnf.getChild("EMAIL").getChildText("Conta") == null ? "" : cnf.getChild("EMAIL").getChildText("Conta"));
                o_e.setSenha(cnf.getChild("EMAIL").getChildText("Senha") == null ? "" : cnf.getChild("EMAIL").getChildText("Senha"));
                o_e.setPorta(cnf.getChild("EMAIL").getChildText("Porta") == null ? "" : cnf.getChild("EMAIL").getChildText("Porta"));
                o_c.setArredondarTruncar(cnf.getChildText("ArredondarTruncar") == null ? "A" : cnf.getChildText("ArredondarTruncar"));
                o_c.setLocalArquivos(cnf.getChildText("LocalArquivos") == null ? "" : cnf.getChildText("LocalArquivos"));
                o_c.setLocalLogo(cnf.getChildText("LocalLogo") == null ? "" : cnf.getChildText("LocalLogo"));
                // The fallback here is 2.00, while GerarXmlAuxiliar writes 2 for this setting.
                o_c.setVersaoQRCode(cnf.getChildText("VersaoQRCode") == null ? "2.00" : cnf.getChildText("VersaoQRCode"));
                // The VersaoNT default applies only when the whole NT section is absent. If NT is
                // present without a VersaoNT tag, the stored value is whatever getChildText() returns for a
                // missing tag.
                o_ntAuxi.setVersaoNT(cnf.getChild("NT") == null ? "0" : cnf.getChild("NT").getChildText("VersaoNT"));
                // gerarChaveAcesso compares this value with S exactly, so any other text,
                // including a lowercase s, keeps the regular numbering.
                o_c.setSerieContingencia(cnf.getChildText("SerieContingencia") == null ? "N" : cnf.getChildText("SerieContingencia"));

                /******************** ENTIDADE AVISO SERV ********************/
                cnf = dgnfce.getChild("AVISOSERV");
                // AVISOSERV is optional. An empty element stands in for it, so every getChildText() lookup
                // returns null and the defaults below apply instead of raising an exception.
                if( cnf == null ) cnf = new Element("AVISOSERV");
                // AVISOSERV uses lowercase tag names, email and dias, unlike most sections in this
                // file.
                o_avisoServ.setEmail(cnf.getChildText("email") == null ? "" : cnf.getChildText("email"));
                o_avisoServ.setDias(cnf.getChildText("dias") == null ? "2" : cnf.getChildText("dias"));

                /******************** ENTIDADE NFCE ********************/
                cnf = dgnfce.getChild("NFCE");

                o_n.setChaveAcesso(cnf.getChildText("ChaveAcesso") == null ? "" : cnf.getChildText("ChaveAcesso"));
                o_n.setProtocolo(cnf.getChildText("ProtocoloAutorizacao") == null ? "" : cnf.getChildText("ProtocoloAutorizacao"));
                o_n.setUrlQRCode(cnf.getChildText("urlQRCode") == null ? "" : cnf.getChildText("urlQRCode"));
                // MsgLeiImposto is one of the four values in the reread test at the start; its
                // fallback is a non-empty literal.
                o_n.setMsgLeiImposto(cnf.getChildText("MsgLeiDoImposto") == null ?
                        "Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)" : cnf.getChildText("MsgLeiDoImposto"));

                o_n.setNaoReenvioCont(cnf.getChildText("NaoReenvioCont") == null ? "0" : cnf.getChildText("NaoReenvioCont"));
                o_n.setEmissaoOff(cnf.getChildText("EmissaoOffLine") == null ? "0" : cnf.getChildText("EmissaoOffLine"));
                // The fallback 890;989 is the same literal GerarXmlAuxiliar writes for RangeCtg.
                o_n.setRangeCtg(cnf.getChildText("RangeCtg") == null ? "890;989" : cnf.getChildText("RangeCtg"));
                // MSGPROMOCIONAL, LEIDOIMPOSTO and PROCREF are nested inside NFCE and each is
                // required there; the child lookup is repeated for every value, and a missing
                // child throws on its first lookup.
                o_m.setImprimir(cnf.getChild("MSGPROMOCIONAL").getChildText("Imprimir") == null ? "0" : cnf.getChild("MSGPROMOCIONAL").getChildText("Imprimir"));
                o_m.setTitulo(cnf.getChild("MSGPROMOCIONAL").getChildText("Titulo") == null ? "Mensagem Promocional" : cnf.getChild("MSGPROMOCIONAL").getChildText("Titulo"));
                o_m.setQtdLinhas(cnf.getChild("MSGPROMOCIONAL").getChildText("QtdLinhas") == null ? "4" : cnf.getChild("MSGPROMOCIONAL").getChildText("QtdLinhas"));
                // Fetched with index 73, the same index as the static o_imp that
                // registrarInfoXmlAuxiliar copies from.
                LeiImposto leiImp = (LeiImposto) Objetos.getInstance(73);
                leiImp.setHabilitar(cnf.getChild("LEIDOIMPOSTO").getChildText("Habilitar") == null ? "0" : cnf.getChild("LEIDOIMPOSTO").getChildText("Habilitar"));
                leiImp.setColunasArq(cnf.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo") == null ? "0;4;5;6;7;1" : cnf.getChild("LEIDOIMPOSTO").getChildText("ColunasArquivo"));
                leiImp.setLocalArq(cnf.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM") == null ? "INTERNO/IBPTAX.csv" : cnf.getChild("LEIDOIMPOSTO").getChildText("LocalArquivoNCM"));
                leiImp.setSepadorArq(cnf.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo") == null ? ";" : cnf.getChild("LEIDOIMPOSTO").getChildText("SeparadorArquivo"));
                // Fetched with index 82, the same index as o_PROCREF; all three PROCREF values
                // fall back to empty text.
                PROCREF procRef = (PROCREF) Objetos.getInstance(82);
                procRef.setNProc(cnf.getChild("PROCREF").getChildText("NProc") == null ? "" : cnf.getChild("PROCREF").getChildText("NProc"));
                procRef.setIndProc(cnf.getChild("PROCREF").getChildText("IndProc") == null ? "" : cnf.getChild("PROCREF").getChildText("IndProc"));
                procRef.settpAto(cnf.getChild("PROCREF").getChildText("tpAto") == null ? "" : cnf.getChild("PROCREF").getChildText("tpAto"));

                /******************** ENTIDADE URLS ********************/
                cnf = dgnfce.getChild("URLS");
                // Every state child of URLS is required. The first missing one throws, so states
                // already read keep their new values and later ones keep their old ones. An absent
                // tag inside a present state child takes the literal fallback shown.
                o_ac.setHomoAC(cnf.getChild("AC").getChildText("Homologacao") == null ? "http://www.hml.sefaznet.ac.gov.br/nfce/qrcode" : cnf.getChild("AC").getChildText("Homologacao"));
                o_ac.setProdAC(cnf.getChild("AC").getChildText("Producao") == null ? "http://www.sefaznet.ac.gov.br/nfce/qrcode" : cnf.getChild("AC").getChildText("Producao"));
                o_ac.setChaveConHomoAC(cnf.getChild("AC").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaznet.ac.gov.br/nfce/consulta" : cnf.getChild("AC").getChildText("ChaveConsultaHomologacao"));
                o_ac.setChaveConProdAC(cnf.getChild("AC").getChildText("ChaveConsultaProducao") == null ? "www.sefaznet.ac.gov.br/nfce/consulta" : cnf.getChild("AC").getChildText("ChaveConsultaProducao"));
                o_al.setHomoAL(cnf.getChild("AL").getChildText("Homologacao") == null ? "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp" : cnf.getChild("AL").getChildText("Homologacao"));
                o_al.setProdAL(cnf.getChild("AL").getChildText("Producao") == null ? "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp" : cnf.getChild("AL").getChildText("Producao"));
                o_al.setChaveConHomoAL(cnf.getChild("AL").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.al.gov.br/nfce/consulta" : cnf.getChild("AL").getChildText("ChaveConsultaHomologacao"));
                o_al.setChaveConProdAL(cnf.getChild("AL").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.al.gov.br/nfce/consulta" : cnf.getChild("AL").getChildText("ChaveConsultaProducao"));
                o_ap.setHomoAP(cnf.getChild("AP").getChildText("Homologacao") == null ? "https://www.sefaz.ap.gov.br/nfcehml/nfce.php" : cnf.getChild("AP").getChildText("Homologacao"));
                o_ap.setProdAP(cnf.getChild("AP").getChildText("Producao") == null ? "https://www.sefaz.ap.gov.br/nfce/nfcep.php" : cnf.getChild("AP").getChildText("Producao"));
                o_ap.setChaveConHomoAP(cnf.getChild("AP").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.ap.gov.br/nfce/consulta" : cnf.getChild("AP").getChildText("ChaveConsultaHomologacao"));
                o_ap.setChaveConProdAP(cnf.getChild("AP").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.ap.gov.br/nfce/consulta" : cnf.getChild("AP").getChildText("ChaveConsultaProducao"));
                o_am.setHomoAM(cnf.getChild("AM").getChildText("Homologacao") == null ? "http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : cnf.getChild("AM").getChildText("Homologacao"));
                o_am.setProdAM(cnf.getChild("AM").getChildText("Producao") == null ? "http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : cnf.getChild("AM").getChildText("Producao"));
                o_am.setChaveConHomoAM(cnf.getChild("AM").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.am.gov.br/nfce/consulta" : cnf.getChild("AM").getChildText("ChaveConsultaHomologacao"));
                o_am.setChaveConProdAM(cnf.getChild("AM").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.am.gov.br/nfce/consulta" : cnf.getChild("AM").getChildText("ChaveConsultaProducao"));
                o_ba.setHomoBA(cnf.getChild("BA").getChildText("Homologacao") == null ? "http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx" : cnf.getChild("BA").getChildText("Homologacao"));
                o_ba.setProdBA(cnf.getChild("BA").getChildText("Producao") == null ? "http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx" : cnf.getChild("BA").getChildText("Producao"));
                o_ba.setChaveConHomoBA(cnf.getChild("BA").getChildText("ChaveConsultaHomologacao") == null ? "http://hinternet.sefaz.ba.gov.br/nfce/consulta" : cnf.getChild("BA").getChildText("ChaveConsultaHomologacao"));
                o_ba.setChaveConProdBA(cnf.getChild("BA").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.ba.gov.br/nfce/consulta" : cnf.getChild("BA").getChildText("ChaveConsultaProducao"));
                o_ce.setHomoCE(cnf.getChild("CE").getChildText("Homologacao") == null ? "http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html" : cnf.getChild("CE").getChildText("Homologacao"));
                o_ce.setProdCE(cnf.getChild("CE").getChildText("Producao") == null ? "http://nfce.sefaz.ce.gov.br/pages/ShowNFCe.html" : cnf.getChild("CE").getChildText("Producao"));
                o_ce.setChaveConHomoCE(cnf.getChild("CE").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.ce.gov.br/nfce/consulta" : cnf.getChild("CE").getChildText("ChaveConsultaHomologacao"));
                o_ce.setChaveConProdCE(cnf.getChild("CE").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.ce.gov.br/nfce/consulta" : cnf.getChild("CE").getChildText("ChaveConsultaProducao"));
                o_df.setHomoDF(cnf.getChild("DF").getChildText("Homologacao") == null ? "http://www.fazenda.df.gov.br/nfce/qrcode" : cnf.getChild("DF").getChildText("Homologacao"));
                o_df.setProdDF(cnf.getChild("DF").getChildText("Producao") == null ? "http://www.fazenda.df.gov.br/nfce/qrcode" : cnf.getChild("DF").getChildText("Producao"));
                o_df.setChaveConHomoDF(cnf.getChild("DF").getChildText("ChaveConsultaHomologacao") == null ? "www.fazenda.df.gov.br/nfce/consulta" : cnf.getChild("DF").getChildText("ChaveConsultaHomologacao"));
                o_df.setChaveConProdDF(cnf.getChild("DF").getChildText("ChaveConsultaProducao") == null ? "www.fazenda.df.gov.br/nfce/consulta" : cnf.getChild("DF").getChildText("ChaveConsultaProducao"));
                o_es.setHomoES(cnf.getChild("ES").getChildText("Homologacao") == null ? "http://homologacao.sefaz.es.gov.br/ConsultaNFCe/" : cnf.getChild("ES").getChildText("Homologacao"));
                o_es.setProdES(cnf.getChild("ES").getChildText("Producao") == null ? "http://app.sefaz.es.gov.br/ConsultaNFCe" : cnf.getChild("ES").getChildText("Producao"));
                o_es.setChaveConHomoES(cnf.getChild("ES").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.es.gov.br/nfce/consulta" : cnf.getChild("ES").getChildText("ChaveConsultaHomologacao"));
                o_es.setChaveConProdES(cnf.getChild("ES").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.es.gov.br/nfce/consulta" : cnf.getChild("ES").getChildText("ChaveConsultaProducao"));
                o_go.setHomoGO(cnf.getChild("GO").getChildText("Homologacao") == null ? "http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe" : cnf.getChild("GO").getChildText("Homologacao"));
                o_go.setProdGO(cnf.getChild("GO").getChildText("Producao") == null ? "http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe" : cnf.getChild("GO").getChildText("Producao"));
                o_go.setChaveConHomoGO(cnf.getChild("GO").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.go.gov.br/nfce/consulta" : cnf.getChild("GO").getChildText("ChaveConsultaHomologacao"));
                o_go.setChaveConProdGO(cnf.getChild("GO").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.go.gov.br/nfce/consulta" : cnf.getChild("GO").getChildText("ChaveConsultaProducao"));
                o_ma.setHomoMA(cnf.getChild("MA").getChildText("Homologacao") == null ? "http://homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : cnf.getChild("MA").getChildText("Homologacao"));
                o_ma.setProdMA(cnf.getChild("MA").getChildText("Producao") == null ? "http://nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : cnf.getChild("MA").getChildText("Producao"));
                o_ma.setChaveConHomoMA(cnf.getChild("MA").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.ma.gov.br/nfce/consulta" : cnf.getChild("MA").getChildText("ChaveConsultaHomologacao"));
                o_ma.setChaveConProdMA(cnf.getChild("MA").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.ma.gov.br/nfce/consulta" : cnf.getChild("MA").getChildText("ChaveConsultaProducao"));
                o_mt.setHomoMT(cnf.getChild("MT").getChildText("Homologacao") == null ? "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" : cnf.getChild("MT").getChildText("Homologacao"));
                o_mt.setProdMT(cnf.getChild("MT").getChildText("Producao") == null ? "http://www.sefaz.mt.gov.br/nfce/consultanfce" : cnf.getChild("MT").getChildText("Producao"));
                o_mt.setChaveConHomoMT(cnf.getChild("MT").getChildText("ChaveConsultaHomologacao") == null ? "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" : cnf.getChild("MT").getChildText("ChaveConsultaHomologacao"));
                o_mt.setChaveConProdMT(cnf.getChild("MT").getChildText("ChaveConsultaProducao") == null ? "http://www.sefaz.mt.gov.br/nfce/consultanfce" : cnf.getChild("MT").getChildText("ChaveConsultaProducao"));
                o_ms.setHomoMS(cnf.getChild("MS").getChildText("Homologacao") == null ? "http://www.dfe.ms.gov.br/nfce/qrcode" : cnf.getChild("MS").getChildText("Homologacao"));
                o_ms.setProdMS(cnf.getChild("MS").getChildText("Producao") == null ? "http://www.dfe.ms.gov.br/nfce/qrcode" : cnf.getChild("MS").getChildText("Producao"));
                o_ms.setChaveConHomoMS(cnf.getChild("MS").getChildText("ChaveConsultaHomologacao") == null ? "www.dfe.ms.gov.br/nfce/consulta" : cnf.getChild("MS").getChildText("ChaveConsultaHomologacao"));
                o_ms.setChaveConProdMS(cnf.getChild("MS").getChildText("ChaveConsultaProducao") == null ? "www.dfe.ms.gov.br/nfce/consulta" : cnf.getChild("MS").getChildText("ChaveConsultaProducao"));
                o_mg.setHomoMG(cnf.getChild("MG").getChildText("Homologacao") == null ? "https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml" : cnf.getChild("MG").getChildText("Homologacao"));
                o_mg.setProdMG(cnf.getChild("MG").getChildText("Producao") == null ? "https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml" : cnf.getChild("MG").getChildText("Producao"));
                o_mg.setChaveConHomoMG(cnf.getChild("MG").getChildText("ChaveConsultaHomologacao") == null ? "https://hportalsped.fazenda.mg.gov.br/portalnfce" : cnf.getChild("MG").getChildText("ChaveConsultaHomologacao"));
                o_mg.setChaveConProdMG(cnf.getChild("MG").getChildText("ChaveConsultaProducao") == null ? "https://portalsped.fazenda.mg.gov.br/portalnfce" : cnf.getChild("MG").getChildText("ChaveConsultaProducao"));
                o_pr.setHomoPR(cnf.getChild("PR").getChildText("Homologacao") == null ? "http://www.fazenda.pr.gov.br/nfce/qrcode" : cnf.getChild("PR").getChildText("Homologacao"));
                o_pr.setProdPR(cnf.getChild("PR").getChildText("Producao") == null ? "http://www.fazenda.pr.gov.br/nfce/qrcode" : cnf.getChild("PR").getChildText("Producao"));
                o_pr.setChaveConHomoPR(cnf.getChild("PR").getChildText("ChaveConsultaHomologacao") == null ? "http://www.fazenda.pr.gov.br/nfce/consulta" : cnf.getChild("PR").getChildText("ChaveConsultaHomologacao"));
                o_pr.setChaveConProdPR(cnf.getChild("PR").getChildText("ChaveConsultaProducao") == null ? "http://www.fazenda.pr.gov.br/nfce/consulta" : cnf.getChild("PR").getChildText("ChaveConsultaProducao"));
                o_pb.setHomoPB(cnf.getChild("PB").getChildText("Homologacao") == null ? "http://www.receita.pb.gov.br/nfcehom" : cnf.getChild("PB").getChildText("Homologacao"));
                o_pb.setProdPB(cnf.getChild("PB").getChildText("Producao") == null ? "http://www.receita.pb.gov.br/nfce" : cnf.getChild("PB").getChildText("Producao"));
                o_pb.setChaveConHomoPB(cnf.getChild("PB").getChildText("ChaveConsultaHomologacao") == null ? "www.receita.pb.gov.br/nfcehom" : cnf.getChild("PB").getChildText("ChaveConsultaHomologacao"));
                o_pb.setChaveConProdPB(cnf.getChild("PB").getChildText("ChaveConsultaProducao") == null ? "www.receita.pb.gov.br/nfce/consulta" : cnf.getChild("PB").getChildText("ChaveConsultaProducao"));
                o_pa.setHomoPA(cnf.getChild("PA").getChildText("Homologacao") == null ? "https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam" : cnf.getChild("PA").getChildText("Homologacao"));
                o_pa.setProdPA(cnf.getChild("PA").getChildText("Producao") == null ? "https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam" : cnf.getChild("PA").getChildText("Producao"));
                o_pa.setChaveConHomoPA(cnf.getChild("PA").getChildText("ChaveConsultaHomologacao") == null ? "www.sefa.pa.gov.br/nfce/consulta" : cnf.getChild("PA").getChildText("ChaveConsultaHomologacao"));
                o_pa.setChaveConProdPA(cnf.getChild("PA").getChildText("ChaveConsultaProducao") == null ? "www.sefa.pa.gov.br/nfce/consulta" : cnf.getChild("PA").getChildText("ChaveConsultaProducao"));
                o_pe.setHomoPE(cnf.getChild("PE").getChildText("Homologacao") == null ? "http://nfcehomolog.sefaz.pe.gov.br/nfce/consulta" : cnf.getChild("PE").getChildText("Homologacao"));
                o_pe.setProdPE(cnf.getChild("PE").getChildText("Producao") == null ? "http://nfce.sefaz.pe.gov.br/nfce/consulta" : cnf.getChild("PE").getChildText("Producao"));
                o_pe.setChaveConHomoPE(cnf.getChild("PE").getChildText("ChaveConsultaHomologacao") == null ? "nfce.sefaz.pe.gov.br/nfce/consulta" : cnf.getChild("PE").getChildText("ChaveConsultaHomologacao"));
                o_pe.setChaveConProdPE(cnf.getChild("PE").getChildText("ChaveConsultaProducao") == null ? "nfce.sefaz.pe.gov.br/nfce/consulta" : cnf.getChild("PE").getChildText("ChaveConsultaProducao"));
                o_pi.setHomoPI(cnf.getChild("PI").getChildText("Homologacao") == null ? "http://www.sefaz.pi.gov.br/nfce/qrcode" : cnf.getChild("PI").getChildText("Homologacao"));
                o_pi.setProdPI(cnf.getChild("PI").getChildText("Producao") == null ? "http://www.sefaz.pi.gov.br/nfce/qrcode" : cnf.getChild("PI").getChildText("Producao"));
                o_pi.setChaveConHomoPI(cnf.getChild("PI").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.pi.gov.br/nfce/consulta" : cnf.getChild("PI").getChildText("ChaveConsultaHomologacao"));
                o_pi.setChaveConProdPI(cnf.getChild("PI").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.pi.gov.br/nfce/consulta" : cnf.getChild("PI").getChildText("ChaveConsultaProducao"));
                o_rj.setHomoRJ(cnf.getChild("RJ").getChildText("Homologacao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : cnf.getChild("RJ").getChildText("Homologacao"));
                o_rj.setProdRJ(cnf.getChild("RJ").getChildText("Producao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : cnf.getChild("RJ").getChildText("Producao"));
                o_rj.setChaveConHomoRJ(cnf.getChild("RJ").getChildText("ChaveConsultaHomologacao") == null ? "www.fazenda.rj.gov.br/nfce/consulta" : cnf.getChild("RJ").getChildText("ChaveConsultaHomologacao"));
                o_rj.setChaveConProdRJ(cnf.getChild("RJ").getChildText("ChaveConsultaProducao") == null ? "www.fazenda.rj.gov.br/nfce/consulta" : cnf.getChild("RJ").getChildText("ChaveConsultaProducao"));
                o_rn.setHomoRN(cnf.getChild("RN").getChildText("Homologacao") == null ? "http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx" : cnf.getChild("RN").getChildText("Homologacao"));
                o_rn.setProdRN(cnf.getChild("RN").getChildText("Producao") == null ? "http://nfce.set.rn.gov.br/consultarNFCe.aspx" : cnf.getChild("RN").getChildText("Producao"));
                o_rn.setChaveConHomoRN(cnf.getChild("RN").getChildText("ChaveConsultaHomologacao") == null ? "www.set.rn.gov.br/nfce/consulta" : cnf.getChild("RN").getChildText("ChaveConsultaHomologacao"));
                o_rn.setChaveConProdRN(cnf.getChild("RN").getChildText("ChaveConsultaProducao") == null ? "www.set.rn.gov.br/nfce/consulta" : cnf.getChild("RN").getChildText("ChaveConsultaProducao"));
                o_rs.setHomoRS(cnf.getChild("RS").getChildText("Homologacao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : cnf.getChild("RS").getChildText("Homologacao"));
                o_rs.setProdRS(cnf.getChild("RS").getChildText("Producao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : cnf.getChild("RS").getChildText("Producao"));
                o_rs.setChaveConHomoRS(cnf.getChild("RS").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.rs.gov.br/nfce/consulta" : cnf.getChild("RS").getChildText("ChaveConsultaHomologacao"));
                o_rs.setChaveConProdRS(cnf.getChild("RS").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.rs.gov.br/nfce/consulta" : cnf.getChild("RS").getChildText("ChaveConsultaProducao"));
                o_ro.setHomoRO(cnf.getChild("RO").getChildText("Homologacao") == null ? "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp" : cnf.getChild("RO").getChildText("Homologacao"));
                o_ro.setProdRO(cnf.getChild("RO").getChildText("Producao") == null ? "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp" : cnf.getChild("RO").getChildText("Producao"));
                o_ro.setChaveConHomoRO(cnf.getChild("RO").getChildText("ChaveConsultaHomologacao") == null ? "www.sefin.ro.gov.br/nfce/consulta" : cnf.getChild("RO").getChildText("ChaveConsultaHomologacao"));
                o_ro.setChaveConProdRO(cnf.getChild("RO").getChildText("ChaveConsultaProducao") == null ? "www.sefin.ro.gov.br/nfce/consulta" : cnf.getChild("RO").getChildText("ChaveConsultaProducao"));
                o_rr.setHomoRR(cnf.getChild("RR").getChildText("Homologacao") == null ? "http://200.174.88.103:8080/nfce/servlet/qrcode" : cnf.getChild("RR").getChildText("Homologacao"));
                o_rr.setProdRR(cnf.getChild("RR").getChildText("Producao") == null ? "https://www.sefaz.rr.gov.br/nfce/servlet/qrcode" : cnf.getChild("RR").getChildText("Producao"));
                o_rr.setChaveConHomoRR(cnf.getChild("RR").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.rr.gov.br/nfce/consulta" : cnf.getChild("RR").getChildText("ChaveConsultaHomologacao"));
                o_rr.setChaveConProdRR(cnf.getChild("RR").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.rr.gov.br/nfce/consulta" : cnf.getChild("RR").getChildText("ChaveConsultaProducao"));
                // SC falls back to empty text for all four values, unlike every other state here
                // and unlike GerarXmlAuxiliar, which writes addresses for SC.
                o_sc.setHomoSC(cnf.getChild("SC").getChildText("Homologacao") == null ? "" : cnf.getChild("SC").getChildText("Homologacao"));
                o_sc.setProdSC(cnf.getChild("SC").getChildText("Producao") == null ? "" : cnf.getChild("SC").getChildText("Producao"));
                o_sc.setChaveConHomoSC(cnf.getChild("SC").getChildText("ChaveConsultaHomologacao") == null ? "" : cnf.getChild("SC").getChildText("ChaveConsultaHomologacao"));
                o_sc.setChaveConProdSC(cnf.getChild("SC").getChildText("ChaveConsultaProducao") == null ? "" : cnf.getChild("SC").getChildText("ChaveConsultaProducao"));
                o_se.setHomoSE(cnf.getChild("SE").getChildText("Homologacao") == null ? "http://www.hom.nfe.se.gov.br/nfce/qrcode" : cnf.getChild("SE").getChildText("Homologacao"));
                o_se.setProdSE(cnf.getChild("SE").getChildText("Producao") == null ? "http://www.nfce.se.gov.br/nfce/qrcode" : cnf.getChild("SE").getChildText("Producao"));
                o_se.setChaveConHomoSE(cnf.getChild("SE").getChildText("ChaveConsultaHomologacao") == null ? "http://www.hom.nfe.se.gov.br/nfce/consulta" : cnf.getChild("SE").getChildText("ChaveConsultaHomologacao"));
                o_se.setChaveConProdSE(cnf.getChild("SE").getChildText("ChaveConsultaProducao") == null ? "http://www.nfce.se.gov.br/nfce/consulta" : cnf.getChild("SE").getChildText("ChaveConsultaProducao"));
                o_sp.setHomoSP(cnf.getChild("SP").getChildText("Homologacao") == null ? "https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode" : cnf.getChild("SP").getChildText("Homologacao"));
                o_sp.setProdSP(cnf.getChild("SP").getChildText("Producao") == null ? "https://www.nfce.fazenda.sp.gov.br/qrcode" : cnf.getChild("SP").getChildText("Producao"));
                o_sp.setChaveConHomoSP(cnf.getChild("SP").getChildText("ChaveConsultaHomologacao") == null ? "https://www.homologacao.nfce.fazenda.sp.gov.br/consulta" : cnf.getChild("SP").getChildText("ChaveConsultaHomologacao"));
                o_sp.setChaveConProdSP(cnf.getChild("SP").getChildText("ChaveConsultaProducao") == null ? "https://www.nfce.fazenda.sp.gov.br/consulta" : cnf.getChild("SP").getChildText("ChaveConsultaProducao"));
                o_to.setHomoTO(cnf.getChild("TO").getChildText("Homologacao") == null ? "http://homologacao.sefaz.to.gov.br/nfce/qrcode" : cnf.getChild("TO").getChildText("Homologacao"));
                o_to.setProdTO(cnf.getChild("TO").getChildText("Producao") == null ? "http://www.sefaz.to.gov.br/nfce/qrcode" : cnf.getChild("TO").getChildText("Producao"));
                o_to.setChaveConHomoTO(cnf.getChild("TO").getChildText("ChaveConsultaHomologacao") == null ? "www.sefaz.to.gov.br/nfce/consulta" : cnf.getChild("TO").getChildText("ChaveConsultaHomologacao"));
                o_to.setChaveConProdTO(cnf.getChild("TO").getChildText("ChaveConsultaProducao") == null ? "www.sefaz.to.gov.br/nfce/consultak" : cnf.getChild("TO").getChildText("ChaveConsultaProducao"));

                /******************** ENTIDADE IDE ********************/
                cnf = dgnfce.getChild("IDE");
                // IDE is required. cUF, Mod and tpEmis are concatenated into the key exactly as
                // read, so their text lengths fix where each later part of the key starts.
                o_i.setcUF(cnf.getChildText("cUF") == null ? "43" : cnf.getChildText("cUF"));
                // cNF is one of the four values in the reread test. gerarChaveAcesso computes a
                // new cNF and passes it to Utils.RegAlterarValor under the name IDE\cNF.
                o_i.setcNF(cnf.getChildText("cNF") == null ? "17102544" : cnf.getChildText("cNF"));
                // nNF and Serie are parsed with Integer.valueOf in gerarChaveAcesso, so
                // non-numeric text here makes key generation throw NumberFormatException.
                o_i.setnNF(cnf.getChildText("nNF") == null ? "1" : cnf.getChildText("nNF"));
                o_i.setNatOP(cnf.getChildText("natOP") == null ? "Venda" : cnf.getChildText("natOP"));
                o_i.setIndPag(cnf.getChildText("indPag") == null ? "0" : cnf.getChildText("indPag"));
                o_i.setMod(cnf.getChildText("Mod") == null ? "65" : cnf.getChildText("Mod"));
                o_i.setSerie(cnf.getChildText("Serie") == null ? "1" : cnf.getChildText("Serie"));
                o_i.setTpNF(cnf.getChildText("tpNF") == null ? "1" : cnf.getChildText("tpNF"));
                o_i.setIdDest(cnf.getChildText("idDest") == null ? "1" : cnf.getChildText("idDest"));
                o_i.setcMunFG(cnf.getChildText("cMunFG") == null ? "4321808" : cnf.getChildText("cMunFG"));
                o_i.setTpImp(cnf.getChildText("tpImp") == null ? "4" : cnf.getChildText("tpImp"));
                o_i.setTpEmis(cnf.getChildText("tpEmis") == null ? "1" : cnf.getChildText("tpEmis"));
                o_i.setFinNfe(cnf.getChildText("finNfe") == null ? "1" : cnf.getChildText("finNfe"));
                o_i.setIndFinal(cnf.getChildText("indFinal") == null ? "1" : cnf.getChildText("indFinal"));
                o_i.setIndPres(cnf.getChildText("indPres") == null ? "1" : cnf.getChildText("indPres"));
                o_i.setVerProc(cnf.getChildText("verProc") == null ? "1.0" : cnf.getChildText("verProc"));
                // indIntermed falls back to empty text and is not among the values
                // GerarXmlAuxiliar sets.
                o_i.setIndIntermed(cnf.getChildText("indIntermed") == null ? "" : cnf.getChildText("indIntermed"));
                o_i.setxJust(cnf.getChildText("xJust") == null ? "Envio em contingencia por falha de comunicacao com servidor Sefaz" : cnf.getChildText("xJust"));
                // ctgSerie and ctgNNF replace Serie and nNF in the key only under contingency
                // numbering, and are parsed the same way there.
                o_i.setCtgSerie(cnf.getChildText("ctgSerie") == null ? "0" : cnf.getChildText("ctgSerie"));
                o_i.setCtgNNF(cnf.getChildText("ctgNNF") == null ? "0" : cnf.getChildText("ctgNNF"));

                /******************** ENTIDADE EMIT ********************/
                cnf = dgnfce.getChild("EMIT");
                // EMIT is required. Its CNPJ is both part of the reread test and a part of the
                // generated key.
                o_em.setCNPJ(cnf.getChildText("CNPJ") == null ? "11111111111111" : cnf.getChildText("CNPJ"));
                o_em.setCPF(cnf.getChildText("CPF") == null ? "22222222222" : cnf.getChildText("CPF"));
                o_em.setxNome(cnf.getChildText("xNome") == null ? "Razao Social" : cnf.getChildText("xNome"));
                o_em.setIE(cnf.getChildText("IE") == null ? "11111111111111" : cnf.getChildText("IE"));
                o_em.setIM(cnf.getChildText("IM") == null ? "" : cnf.getChildText("IM"));
                o_em.setCRT(cnf.getChildText("CRT") == null ? "1" : cnf.getChildText("CRT"));

                /******************** ENTIDADE ENDEREMIT ********************/
                o_endem.setxLgr(cnf.getChild("ENDEREMIT").getChildText("xLgr") == null ? "Logradouro" : cnf.getChild("ENDEREMIT").getChildText("xLgr"));
                o_endem.setNro(cnf.getChild("ENDEREMIT").getChildText("Nro") == null ? "001" : cnf.getChild("ENDEREMIT").getChildText("Nro"));
                o_endem.setxBairro(cnf.getChild("ENDEREMIT").getChildText("xBairro") == null ? "Bairro" : cnf.getChild("ENDEREMIT").getChildText("xBairro"));
                o_endem.setcMun(cnf.getChild("ENDEREMIT").getChildText("cMun") == null ? "4321808" : cnf.getChild("ENDEREMIT").getChildText("cMun"));
                o_endem.setxMun(cnf.getChild("ENDEREMIT").getChildText("xMun") == null ? "Municipio" : cnf.getChild("ENDEREMIT").getChildText("xMun"));
                o_endem.setUF(cnf.getChild("ENDEREMIT").getChildText("UF") == null ? "SP" : cnf.getChild("ENDEREMIT").getChildText("UF"));
                o_endem.setCEP(cnf.getChild("ENDEREMIT").getChildText("CEP") == null ? "11111111" : cnf.getChild("ENDEREMIT").getChildText("CEP"));

                /******************** ENTIDADE INFINTERMED ********************/
                cnf = dgnfce.getChild("infIntermed");
                if( cnf == null ) cnf = new Element("infIntermed");
                // With the empty element in place of a missing infIntermed, both values fall back
                // to empty text.
                o_ii.setCNPJ(cnf.getChildText("CNPJ") == null ? "" : cnf.getChildText("CNPJ"));
                o_ii.setIdCadIntTran(cnf.getChildText("idCadIntTran") == null ? "" : cnf.getChildText("idCadIntTran"));

                /******************** ENTIDADE TRANSP ********************/
                cnf = dgnfce.getChild("TRANSP");
                if( cnf == null ) cnf = new Element("TRANSP");
                // TRANSP is optional in the same way; only modFrete is read, with fallback 9.
                o_transp.setModFrete(cnf.getChildText("modFrete") == null ? "9" : cnf.getChildText("modFrete"));

                /******************** ENTIDADE PROD ********************/
                cnf = dgnfce.getChild("PROD");
                // PROD is required. NCM, CFOP and indTot have literal fallbacks, and the remaining
                // product codes fall back to empty text.
                o_p.setNCM(cnf.getChildText("NCM") == null ? "01061200" : cnf.getChildText("NCM"));
                o_p.setCEST(cnf.getChildText("CEST") == null ? "" : cnf.getChildText("CEST"));
                o_p.setIndEscala(cnf.getChildText("indEscala") == null ? "" : cnf.getChildText("indEscala"));
                o_p.setCNPJFab(cnf.getChildText("CNPJFab") == null ? "" : cnf.getChildText("CNPJFab"));
                o_p.setcBenef(cnf.getChildText("cBenef") == null ? "" : cnf.getChildText("cBenef"));
                o_p.setCFOP(cnf.getChildText("CFOP") == null ? "5102" : cnf.getChildText("CFOP"));
                o_p.setIndTot(cnf.getChildText("indTot") == null ? "1" : cnf.getChildText("indTot"));
                o_p.setcEAN(cnf.getChildText("cEAN") == null ? "" : cnf.getChildText("cEAN"));
                o_p.setcEANTrib(cnf.getChildText("cEANTrib") == null ? "" : cnf.getChildText("cEANTrib"));
                o_p.setcBarra(cnf.getChildText("cBarra") == null ? "" : cnf.getChildText("cBarra"));
                o_p.setcBarraTrib(cnf.getChildText("cBarraTrib") == null ? "" : cnf.getChildText("cBarraTrib"));

                /******************** ENTIDADE PROD->MED ********************/
                o_med.setcProdANVISA(cnf.getChild("MED").getChildText("cProdANVISA") == null ? "" : cnf.getChild("MED").getChildText("cProdANVISA"));
                o_med.setnLote(cnf.getChild("MED").getChildText("nLote") == null ? "" : cnf.getChild("MED").getChildText("nLote"));
                o_med.setqLote(cnf.getChild("MED").getChildText("qLote") == null ? "" : cnf.getChild("MED").getChildText("qLote"));
                o_med.setdFab(cnf.getChild("MED").getChildText("dFab") == null ? "" : cnf.getChild("MED").getChildText("dFab"));
                o_med.setdVal(cnf.getChild("MED").getChildText("dVal") == null ? "" : cnf.getChild("MED").getChildText("dVal"));
                o_med.setvPMC(cnf.getChild("MED").getChildText("vPMC") == null ? "" : cnf.getChild("MED").getChildText("vPMC"));

                /******************** ENTIDADE PROD->COMB ********************/
                o_comb.setcProdANP(cnf.getChild("COMB").getChildText("cProdANP") == null ? "" : cnf.getChild("COMB").getChildText("cProdANP"));
                o_comb.setDescANP(cnf.getChild("COMB").getChildText("descANP") == null ? "" : cnf.getChild("COMB").getChildText("descANP"));
                o_comb.setpGLP(cnf.getChild("COMB").getChildText("pGLP") == null ? "" : cnf.getChild("COMB").getChildText("pGLP"));
                o_comb.setpGNn(cnf.getChild("COMB").getChildText("pGNn") == null ? "" : cnf.getChild("COMB").getChildText("pGNn"));
                o_comb.setpGNi(cnf.getChild("COMB").getChildText("pGNi") == null ? "" : cnf.getChild("COMB").getChildText("pGNi"));
                o_comb.setvPart(cnf.getChild("COMB").getChildText("vPart") == null ? "" : cnf.getChild("COMB").getChildText("vPart"));
                o_comb.setCODIF(cnf.getChild("COMB").getChildText("CODIF") == null ? "" : cnf.getChild("COMB").getChildText("CODIF"));
                o_comb.setqTemp(cnf.getChild("COMB").getChildText("qTemp") == null ? "" : cnf.getChild("COMB").getChildText("qTemp"));
                o_comb.setUFCons(cnf.getChild("COMB").getChildText("UFCons") == null ? "" : cnf.getChild("COMB").getChildText("UFCons"));

                /******************** ENTIDADE PROD->CIDE ********************/
                o_cide.setqBCProd(cnf.getChild("CIDE").getChildText("qBCProd") == null ? "" : cnf.getChild("CIDE").getChildText("qBCProd"));
                o_cide.setvAliqProd(cnf.getChild("CIDE").getChildText("vAliqProd") == null ? "" : cnf.getChild("CIDE").getChildText("vAliqProd"));
                o_cide.setvCIDE(cnf.getChild("CIDE").getChildText("vCIDE") == null ? "" : cnf.getChild("CIDE").getChildText("vCIDE"));

                /******************** ENTIDADE INFRESPTEC ********************/
                cnf = dgnfce.getChild("infRespTec");
                // infRespTec is looked up with no fallback element, so a file without it throws
                // here, before any tax group is read, and every tax holder keeps its previous
                // values.
                o_infRespTec.setCNPJ(cnf.getChildText("CNPJ") == null ? "" : cnf.getChildText("CNPJ"));
                o_infRespTec.setContato(cnf.getChildText("xContato") == null ? "" : cnf.getChildText("xContato"));
                o_infRespTec.setEmail(cnf.getChildText("email") == null ? "" : cnf.getChildText("email"));
                o_infRespTec.setFone(cnf.getChildText("Fone") == null ? "" : cnf.getChildText("Fone"));
                o_infRespTec.setIdCSRT(cnf.getChildText("idCSRT") == null ? "" : cnf.getChildText("idCSRT"));
                o_infRespTec.setCSRT(cnf.getChildText("CSRT") == null ? "" : cnf.getChildText("CSRT"));

                /******************** ENTIDADES ICMS 00 - 90 ********************/
                Element icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS00");
                // ICMS00 is the only group with non-empty fallbacks: 0, 00 and 3 for orig, CST and
                // modBC. Every other ICMS group falls back to empty text for every value.
                o_00.setorig(icms.getChildText("orig") == null ? "0" : icms.getChildText("orig"));
                o_00.setCST(icms.getChildText("CST") == null ? "00" : icms.getChildText("CST"));
                o_00.setModBC(icms.getChildText("modBC") == null ? "3" : icms.getChildText("modBC"));
                o_00.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_00.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_00.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_00.setpFCP(icms.getChildText("pFCP") == null ? "" : icms.getChildText("pFCP"));
                o_00.setvFCP(icms.getChildText("vFCP") == null ? "" : icms.getChildText("vFCP"));
                // The choice is tested before each group, so only the first ICMS group whose
                // element has text of its own is recorded. The order is ICMS00, 10, 20, 30, 40,
                // 51, 60, 70, 90, Part, ST, SN101, SN102, SN201, SN202, SN500 and SN900.
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS00",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS10");
                o_10.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_10.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_10.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                o_10.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_10.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_10.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_10.setvBCFCP(icms.getChildText("vBCFCP") == null ? "" : icms.getChildText("vBCFCP"));
                o_10.setpFCP(icms.getChildText("pFCP") == null ? "" : icms.getChildText("pFCP"));
                o_10.setvFCP(icms.getChildText("vFCP") == null ? "" : icms.getChildText("vFCP"));
                o_10.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_10.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_10.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_10.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_10.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_10.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_10.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_10.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_10.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS10",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS20");
                o_20.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_20.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_20.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                // The pRedBC tag of this group is stored through setpRedBC20, and
                // registrarInfoXmlAuxiliar writes it back to gs.pRedBC20.
                o_20.setpRedBC20(icms.getChildText("pRedBC") == null ? "" : icms.getChildText("pRedBC"));
                o_20.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_20.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_20.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_20.setvBCFCP(icms.getChildText("vBCFCP") == null ? "" : icms.getChildText("vBCFCP"));
                o_20.setpFCP(icms.getChildText("pFCP") == null ? "" : icms.getChildText("pFCP"));
                o_20.setvFCP(icms.getChildText("vFCP") == null ? "" : icms.getChildText("vFCP"));
                o_20.setvICMSDeson(icms.getChildText("vICMSDeson") == null ? "" : icms.getChildText("vICMSDeson"));
                o_20.setmotDesICMS(icms.getChildText("motDesICMS") == null ? "" : icms.getChildText("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS20",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS30");
                o_30.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_30.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                // ICMS30 reads no modBC, vBC, pICMS or vICMS tags; apart from orig and CST it
                // reads only the ST, FCP-ST and deson values.
                o_30.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_30.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_30.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_30.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_30.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_30.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_30.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_30.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_30.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                o_30.setvICMSDeson(icms.getChildText("vICMSDeson") == null ? "" : icms.getChildText("vICMSDeson"));
                o_30.setmotDesICMS(icms.getChildText("motDesICMS") == null ? "" : icms.getChildText("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS30",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS40");
                o_40.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_40.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_40.setvICMSDeson(icms.getChildText("vICMSDeson") == null ? "" : icms.getChildText("vICMSDeson"));
                o_40.setMotDesICMS(icms.getChildText("motDesICMS") == null ? "" : icms.getChildText("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS40",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS51");
                o_51.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_51.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_51.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                o_51.setpRedBC(icms.getChildText("pRedBC") == null ? "" : icms.getChildText("pRedBC"));
                o_51.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_51.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_51.setvICMSOp(icms.getChildText("vICMSOp") == null ? "" : icms.getChildText("vICMSOp"));
                o_51.setpDif(icms.getChildText("pDif") == null ? "" : icms.getChildText("pDif"));
                o_51.setvICMSDif(icms.getChildText("vICMSDif") == null ? "" : icms.getChildText("vICMSDif"));
                o_51.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_51.setvBCFCP(icms.getChildText("vBCFCP") == null ? "" : icms.getChildText("vBCFCP"));
                o_51.setpFCP(icms.getChildText("pFCP") == null ? "" : icms.getChildText("pFCP"));
                o_51.setvFCP(icms.getChildText("vFCP") == null ? "" : icms.getChildText("vFCP"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS51",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS60");
                o_60.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_60.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                // ICMS60 reads the same tags as ICMSSN500 below, except that it has CST where
                // SN500 has CSOSN.
                o_60.setvBCSTRet(icms.getChildText("vBCSTRet") == null ? "" : icms.getChildText("vBCSTRet"));
                o_60.setpST(icms.getChildText("pST") == null ? "" : icms.getChildText("pST"));
                o_60.setvICMSSubstituto(icms.getChildText("vICMSSubstituto") == null ? "" : icms.getChildText("vICMSSubstituto"));
                o_60.setvICMSSTRet(icms.getChildText("vICMSSTRet") == null ? "" : icms.getChildText("vICMSSTRet"));
                o_60.setvBCFCPSTRet(icms.getChildText("vBCFCPSTRet") == null ? "" : icms.getChildText("vBCFCPSTRet"));
                o_60.setpFCPSTRet(icms.getChildText("pFCPSTRet") == null ? "" : icms.getChildText("pFCPSTRet"));
                o_60.setvFCPSTRet(icms.getChildText("vFCPSTRet") == null ? "" : icms.getChildText("vFCPSTRet"));
                o_60.setpRedBCEfet(icms.getChildText("pRedBCEfet") == null ? "" : icms.getChildText("pRedBCEfet"));
                o_60.setvBCEfet(icms.getChildText("vBCEfet") == null ? "" : icms.getChildText("vBCEfet"));
                o_60.setpICMSEfet(icms.getChildText("pICMSEfet") == null ? "" : icms.getChildText("pICMSEfet"));
                o_60.setvICMSEfet(icms.getChildText("vICMSEfet") == null ? "" : icms.getChildText("vICMSEfet"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS60",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS70");
                o_70.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_70.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_70.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                o_70.setpRedBC(icms.getChildText("pRedBC") == null ? "" : icms.getChildText("pRedBC"));
                o_70.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_70.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_70.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_70.setvBCFCP(icms.getChildText("vBCFCP") == null ? "" : icms.getChildText("vBCFCP"));
                o_70.setpFCP(icms.getChildText("pFCP") == null ? "" : icms.getChildText("pFCP"));
                o_70.setvFCP(icms.getChildText("vFCP") == null ? "" : icms.getChildText("vFCP"));
                o_70.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_70.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_70.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_70.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_70.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_70.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_70.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_70.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_70.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                o_70.setvICMSDeson(icms.getChildText("vICMSDeson") == null ? "" : icms.getChildText("vICMSDeson"));
                o_70.setmotDesICMS(icms.getChildText("motDesICMS") == null ? "" : icms.getChildText("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS70",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMS90");
                o_90.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_90.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_90.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                o_90.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_90.setpRedBC(icms.getChildText("pRedBC") == null ? "" : icms.getChildText("pRedBC"));
                o_90.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_90.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_90.setvBCFCP(icms.getChildText("vBCFCP") == null ? "" : icms.getChildText("vBCFCP"));
                o_90.setpFCP(icms.getChildText("pFCP") == null ? "" : icms.getChildText("pFCP"));
                o_90.setvFCP(icms.getChildText("vFCP") == null ? "" : icms.getChildText("vFCP"));
                o_90.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_90.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_90.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_90.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_90.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_90.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_90.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_90.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_90.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                o_90.setvICMSDeson(icms.getChildText("vICMSDeson") == null ? "" : icms.getChildText("vICMSDeson"));
                o_90.setmotDesICMS(icms.getChildText("motDesICMS") == null ? "" : icms.getChildText("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS90",icms);


                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSPart");
                o_part.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_part.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_part.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                o_part.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_part.setpRedBC(icms.getChildText("pRedBC") == null ? "" : icms.getChildText("pRedBC"));
                o_part.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_part.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_part.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_part.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_part.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_part.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_part.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_part.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_part.setpBCOp(icms.getChildText("pBCOp") == null ? "" : icms.getChildText("pBCOp"));
                o_part.setUFST(icms.getChildText("UFST") == null ? "" : icms.getChildText("UFST"));
                // The group name passed here is "ICMSPart", the name escolherObj looks up.
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSPart",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSST");
                // Besides orig and CST, ICMSST reads only vBCSTRet, vICMSSTRet, vBCSTDest and
                // vICMSSTDest.
                o_sst.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_sst.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_sst.setvBCSTRet(icms.getChildText("vBCSTRet") == null ? "" : icms.getChildText("vBCSTRet"));
                o_sst.setvICMSSTRet(icms.getChildText("vICMSSTRet") == null ? "" : icms.getChildText("vICMSSTRet"));
                o_sst.setvBCSTDest(icms.getChildText("vBCSTDest") == null ? "" : icms.getChildText("vBCSTDest"));
                o_sst.setvICMSSTDest(icms.getChildText("vICMSSTDest") == null ? "" : icms.getChildText("vICMSSTDest"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSST",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN101");
                o_101.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                // The SN groups read CSOSN instead of CST; escolherObj still decides between
                // override and holder by orig for them.
                o_101.setCSOSN(icms.getChildText("CSOSN") == null ? "" : icms.getChildText("CSOSN"));
                o_101.setpCredSN(icms.getChildText("pCredSN") == null ? "" : icms.getChildText("pCredSN"));
                o_101.setvCredICMSSN(icms.getChildText("vCredICMSSN") == null ? "" : icms.getChildText("vCredICMSSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN101",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN102");
                o_102.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_102.setCSOSN(icms.getChildText("CSOSN") == null ? "" : icms.getChildText("CSOSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN102",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN201");
                o_201.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_201.setCSOSN(icms.getChildText("CSOSN") == null ? "" : icms.getChildText("CSOSN"));
                o_201.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_201.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_201.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_201.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_201.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_201.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_201.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_201.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_201.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                o_201.setpCredSN(icms.getChildText("pCredSN") == null ? "" : icms.getChildText("pCredSN"));
                o_201.setvCredICMSSN(icms.getChildText("vCredICMSSN") == null ? "" : icms.getChildText("vCredICMSSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN201",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN202");
                o_202.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_202.setCSOSN(icms.getChildText("CSOSN") == null ? "" : icms.getChildText("CSOSN"));
                o_202.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_202.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_202.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_202.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_202.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_202.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_202.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_202.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_202.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN202",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN500");
                // This holder uses setOrig with a capital O, the same spelling escolherObj relies
                // on with getOrig.
                o_500.setOrig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_500.setCSOSN(icms.getChildText("CSOSN") == null ? "" : icms.getChildText("CSOSN"));
                o_500.setvBCSTRet(icms.getChildText("vBCSTRet") == null ? "" : icms.getChildText("vBCSTRet"));
                o_500.setpST(icms.getChildText("pST") == null ? "" : icms.getChildText("pST"));
                o_500.setvICMSSubstituto(icms.getChildText("vICMSSubstituto") == null ? "" : icms.getChildText("vICMSSubstituto"));
                o_500.setvICMSSTRet(icms.getChildText("vICMSSTRet") == null ? "" : icms.getChildText("vICMSSTRet"));
                o_500.setvBCFCPSTRet(icms.getChildText("vBCFCPSTRet") == null ? "" : icms.getChildText("vBCFCPSTRet"));
                o_500.setpFCPSTRet(icms.getChildText("pFCPSTRet") == null ? "" : icms.getChildText("pFCPSTRet"));
                o_500.setvFCPSTRet(icms.getChildText("vFCPSTRet") == null ? "" : icms.getChildText("vFCPSTRet"));
                o_500.setpRedBCEfet(icms.getChildText("pRedBCEfet") == null ? "" : icms.getChildText("pRedBCEfet"));
                o_500.setvBCEfet(icms.getChildText("vBCEfet") == null ? "" : icms.getChildText("vBCEfet"));
                o_500.setpICMSEfet(icms.getChildText("pICMSEfet") == null ? "" : icms.getChildText("pICMSEfet"));
                o_500.setvICMSEfet(icms.getChildText("vICMSEfet") == null ? "" : icms.getChildText("vICMSEfet"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN500",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("ICMS").getChild("ICMSSN900");
                o_900.setorig(icms.getChildText("orig") == null ? "" : icms.getChildText("orig"));
                o_900.setCSOSN(icms.getChildText("CSOSN") == null ? "" : icms.getChildText("CSOSN"));
                o_900.setModBC(icms.getChildText("modBC") == null ? "" : icms.getChildText("modBC"));
                o_900.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_900.setpRedBC(icms.getChildText("pRedBC") == null ? "" : icms.getChildText("pRedBC"));
                o_900.setpICMS(icms.getChildText("pICMS") == null ? "" : icms.getChildText("pICMS"));
                o_900.setvICMS(icms.getChildText("vICMS") == null ? "" : icms.getChildText("vICMS"));
                o_900.setModBCST(icms.getChildText("modBCST") == null ? "" : icms.getChildText("modBCST"));
                o_900.setpMVAST(icms.getChildText("pMVAST") == null ? "" : icms.getChildText("pMVAST"));
                o_900.setpRedBCST(icms.getChildText("pRedBCST") == null ? "" : icms.getChildText("pRedBCST"));
                o_900.setvBCST(icms.getChildText("vBCST") == null ? "" : icms.getChildText("vBCST"));
                o_900.setpICMSST(icms.getChildText("pICMSST") == null ? "" : icms.getChildText("pICMSST"));
                o_900.setvICMSST(icms.getChildText("vICMSST") == null ? "" : icms.getChildText("vICMSST"));
                o_900.setvBCFCPST(icms.getChildText("vBCFCPST") == null ? "" : icms.getChildText("vBCFCPST"));
                o_900.setpFCPST(icms.getChildText("pFCPST") == null ? "" : icms.getChildText("pFCPST"));
                o_900.setvFCPST(icms.getChildText("vFCPST") == null ? "" : icms.getChildText("vFCPST"));
                o_900.setpCredSN(icms.getChildText("pCredSN") == null ? "" : icms.getChildText("pCredSN"));
                o_900.setvCredICMSSN(icms.getChildText("vCredICMSSN") == null ? "" : icms.getChildText("vCredICMSSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN900",icms);

                // The PIS groups reuse the variable icms. The scan order ALIQ, QTDE, NT, OUTR, ST
                // decides which group escolha_pis records when more than one carries text; no
                // PISSN group is read from the file.
                icms = dgnfce.getChild("IMPOSTO").getChild("PIS").getChild("PISALIQ");
                o_aliq.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_aliq.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_aliq.setpPIS(icms.getChildText("pPIS") == null ? "" : icms.getChildText("pPIS"));
                o_aliq.setvPIS(icms.getChildText("vPIS") == null ? "" : icms.getChildText("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISALIQ",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("PIS").getChild("PISQTDE");
                o_qtde.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_qtde.setqBCProd(icms.getChildText("qBCProd") == null ? "" : icms.getChildText("qBCProd"));
                o_qtde.setvAliqProd(icms.getChildText("vAliqProd") == null ? "" : icms.getChildText("vAliqProd"));
                o_qtde.setvPIS(icms.getChildText("vPIS") == null ? "" : icms.getChildText("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISQTDE",icms);

                // PISNT carries only a CST value.
                icms = dgnfce.getChild("IMPOSTO").getChild("PIS").getChild("PISNT");
                o_nt.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISNT",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("PIS").getChild("PISOUTR");
                o_outr.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_outr.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_outr.setpPIS(icms.getChildText("pPIS") == null ? "" : icms.getChildText("pPIS"));
                o_outr.setqBCProd(icms.getChildText("qBCProd") == null ? "" : icms.getChildText("qBCProd"));
                o_outr.setvAliqProd(icms.getChildText("vAliqProd") == null ? "" : icms.getChildText("vAliqProd"));
                o_outr.setvPIS(icms.getChildText("vPIS") == null ? "" : icms.getChildText("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISOUTR",icms);

                // PISST has no CST tag, which matches escolherObj testing pPIS and vAliqProd for
                // this group instead.
                icms = dgnfce.getChild("IMPOSTO").getChild("PIS").getChild("PISST");
                o_st.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_st.setpPIS(icms.getChildText("pPIS") == null ? "" : icms.getChildText("pPIS"));
                o_st.setqBCProd(icms.getChildText("qBCProd") == null ? "" : icms.getChildText("qBCProd"));
                o_st.setvAliqProd(icms.getChildText("vAliqProd") == null ? "" : icms.getChildText("vAliqProd"));
                o_st.setvPIS(icms.getChildText("vPIS") == null ? "" : icms.getChildText("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISST",icms);

                // COFINS follows the PIS pattern, with the order ALIQ, QTDE, NT, OUTR, ST and no
                // COFINSSN group read from the file.
                icms = dgnfce.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSALIQ");
                o_caliq.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_caliq.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_caliq.setpCOFINS(icms.getChildText("pCOFINS") == null ? "" : icms.getChildText("pCOFINS"));
                o_caliq.setvCOFINS(icms.getChildText("vCOFINS") == null ? "" : icms.getChildText("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSALIQ",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSQTDE");
                o_cqtde.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_cqtde.setqBCProd(icms.getChildText("qBCProd") == null ? "" : icms.getChildText("qBCProd"));
                o_cqtde.setvAliqProd(icms.getChildText("vAliqProd") == null ? "" : icms.getChildText("vAliqProd"));
                o_cqtde.setvCOFINS(icms.getChildText("vCOFINS") == null ? "" : icms.getChildText("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSQTDE",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSNT");
                o_cnt.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSNT",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSOUTR");
                o_coutr.setCST(icms.getChildText("CST") == null ? "" : icms.getChildText("CST"));
                o_coutr.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_coutr.setpCOFINS(icms.getChildText("pCOFINS") == null ? "" : icms.getChildText("pCOFINS"));
                o_coutr.setqBCProd(icms.getChildText("qBCProd") == null ? "" : icms.getChildText("qBCProd"));
                o_coutr.setvAliqProd(icms.getChildText("vAliqProd") == null ? "" : icms.getChildText("vAliqProd"));
                o_coutr.setvCOFINS(icms.getChildText("vCOFINS") == null ? "" : icms.getChildText("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSOUTR",icms);

                icms = dgnfce.getChild("IMPOSTO").getChild("COFINS").getChild("COFINSST");
                o_cst.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_cst.setpCOFINS(icms.getChildText("pCOFINS") == null ? "" : icms.getChildText("pCOFINS"));
                o_cst.setqBCProd(icms.getChildText("qBCProd") == null ? "" : icms.getChildText("qBCProd"));
                o_cst.setvAliqProd(icms.getChildText("vAliqProd") == null ? "" : icms.getChildText("vAliqProd"));
                o_cst.setvCOFINS(icms.getChildText("vCOFINS") == null ? "" : icms.getChildText("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSST",icms);

                // ISSQN sits directly under IMPOSTO rather than under a tax-family element, and
                // all sixteen values fall back to empty text.
                icms = dgnfce.getChild("IMPOSTO").getChild("ISSQN");
                o_qn.setvBC(icms.getChildText("vBC") == null ? "" : icms.getChildText("vBC"));
                o_qn.setvAliq(icms.getChildText("vAliq") == null ? "" : icms.getChildText("vAliq"));
                o_qn.setvISSQN(icms.getChildText("vISSQN") == null ? "" : icms.getChildText("vISSQN"));
                o_qn.setcMunFG(icms.getChildText("cMunFG") == null ? "" : icms.getChildText("cMunFG"));
                o_qn.setcListServ(icms.getChildText("cListServ") == null ? "" : icms.getChildText("cListServ"));
                o_qn.setvDeducao(icms.getChildText("vDeducao") == null ? "" : icms.getChildText("vDeducao"));
                o_qn.setvOutro(icms.getChildText("vOutro") == null ? "" : icms.getChildText("vOutro"));
                o_qn.setvDescIncond(icms.getChildText("vDescIncond") == null ? "" : icms.getChildText("vDescIncond"));
                o_qn.setvDescCond(icms.getChildText("vDescCond") == null ? "" : icms.getChildText("vDescCond"));
                o_qn.setvISSRet(icms.getChildText("vISSRet") == null ? "" : icms.getChildText("vISSRet"));
                o_qn.setIndISS(icms.getChildText("indISS") == null ? "" : icms.getChildText("indISS"));
                o_qn.setcServico(icms.getChildText("cServico") == null ? "" : icms.getChildText("cServico"));
                o_qn.setcMun(icms.getChildText("cMun") == null ? "" : icms.getChildText("cMun"));
                o_qn.setcPais(icms.getChildText("cPais") == null ? "" : icms.getChildText("cPais"));
                o_qn.setnProcesso(icms.getChildText("nProcesso") == null ? "" : icms.getChildText("nProcesso"));
                o_qn.setIndIncentivo(icms.getChildText("indIncentivo") == null ? "" : icms.getChildText("indIncentivo"));
                // The guard tests escolha_iss, so ISSQN is checked whenever no ISS choice has
                // been recorded yet.
                if(Utils.escolha_iss.equals("")) verificarTipoImposto("ISS","ISSQN",icms);

            }catch(Exception e){
                // Any exception from here on lands in this catch, including a null returned by getChild()
                // for a required section followed by a call on it. Fields assigned before the
                // failing line keep their new values. Fields after it keep whatever they held
                // before, so the objects can end up as a mix of old and new data.
                Utils.verificaArqErro("GNE_Framework.xml",context);
                // After a failed parse of sections, the holders are copied and saved as they
                // stand: values read before the failing line next to values from before the call.
                registrarInfoXmlAuxiliar(true, context);
            }
        }
    }


			// Holds the shared auxiliary objects and copies their configuration values into the
			// GNE framework XML elements.

	public static void registrarInfoXmlAuxiliar(boolean gravaArquivo, Context context) {
		// Copies every holder into gs in a fixed order. An exception during the copy stops it at
		// that point and leaves later gs members unchanged; only after a complete copy does the
		// inner block bind and, when gravaArquivo is true, save. Called by lerXmlAuxiliar after a
		// failed read and by fnAtualizaGNE before it forces a reread.
		try {

                // Each gs member receives the holder's current text, whether it came from the
                // file, a read fallback or a direct write by a sale.
                gs.ValidadeServ.setText(o_c.getValidadeServ());
                gs.EmpPK.setText(o_c.getEmpPK());
			    gs.EmpCK.setText(o_c.getEmpCK());
			    gs.EmpCO.setText(o_c.getEmpCO());
			    gs.Emissor.setText(o_c.getEmissor());
			    gs.Modelo.setText(o_c.getModelo());
			    gs.TipoNF.setText(o_c.getTipoNF());
			    gs.TipoAmbiente.setText(o_c.getTipoAmbiente());
			    gs.EstadoCFe.setText(o_c.getEstadoCFe());
			    gs.impressora.setText(o_c.getImpressora());

			    gs.idToken.setText(o_c.getIdToken());
			    gs.Token.setText(o_c.getToken());
			    gs.CancInutilizaAutomatico.setText(o_c.getCancInutiliza());
			    gs.SalvarDanfePDF.setText(o_c.getSalvarPDF());
			    gs.LayoutImpressao.setText(o_c.getLayoutImpressao());
				gs.SalvarXMLPDF.setText(o_c.getSalvarXML());
				gs.historicoXML.setText(o_c.getHistoricoXML());
			    gs.ImpressaoCompleta.setText(o_c.getImpCompleta());
				gs.AjustarValorFPgto.setText(o_c.getAjustarValor());
			    gs.NumeracaoAutomatica.setText(o_c.getNumAuto());
			    gs.QrcodeBMP.setText(o_c.getQrcodeBMP());
			    gs.AvisoContingencia.setText(o_c.getAvisoCont());
				gs.HabilitarSAT.setText(o_c.getHabSat());
				gs.EnderecoServidor.setText(o_c.getEndServ());
				gs.trocoNFCe.setText(o_c.getTroco());
				gs.CodImpressaoSEFAZ.setText(o_c.getCodImpressaoSEFAZ());
				// The SMTP values come from the email holder o_e, not from o_c, although the
				// reader found them nested inside CONFIGURACAO.
				gs.ServidorSMTP.setText(o_e.getServidor());
				gs.Conta.setText(o_e.getConta());
				gs.Senha.setText(o_e.getSenha());
				gs.Porta.setText(o_e.getPorta());
				gs.ArredondarTruncar.setText(o_c.getArredondarTruncar());
		        gs.LocalArquivos.setText(o_c.getLocalArquivos());
				gs.LocalLogo.setText(o_c.getLocalLogo());
			    gs.VersaoQRCode.setText(o_c.getVersaoQRCode());
			    gs.versaoNT.setText(o_ntAuxi.getVersaoNT());
				gs.SerieContingencia.setText(o_c.getSerieContingencia());

				// With AVISOSERV absent on the last read, dias carries its fallback 2 and email is
				// empty.
				gs.email.setText(o_avisoServ.getEmail());
				gs.dias.setText(o_avisoServ.getDias());

                // chaveAcesso, protocolo and urlQRCode are written back as the NFCE holder has
                // them; gerarChaveAcesso returns its key without storing it in this holder.
                gs.chaveAcesso.setText(o_n.getChaveAcesso());
				gs.protocolo.setText(o_n.getProtocolo());
                gs.urlQRCode.setText(o_n.getUrlQRCode());
                gs.NaoReenvioCont.setText(o_n.getNaoReenvioCont());
                gs.EmissaoOffLine.setText(o_n.getEmissaoOff());
                gs.MsgLeiDoImposto.setText(o_n.getMsgLeiImposto());

                // The PROCREF values come from o_PROCREF, and RangeCtg from the NFCE holder right
                // after them.
                gs.NProc.setText(o_PROCREF.getNProc());
                gs.IndProc.setText(o_PROCREF.getIndProc());
                gs.tpAto.setText(o_PROCREF.gettpAto());
                gs.RangeCtg.setText(o_n.getRangeCtg());

                // The MSGPROMOCIONAL values come from the holder o_m.
                gs.Imprimir.setText(o_m.getImprimir());
                gs.Titulo.setText(o_m.getTitulo());
                gs.QtdLinhas.setText(o_m.getQtdLinhas());

                // These come from the static o_imp, while lerXmlAuxiliar wrote them through a
                // separately fetched local with the same index.
                gs.Habilitar.setText(o_imp.getHabilitar());
                gs.ColunasArquivo.setText(o_imp.getColunasArq());
                gs.LocalArquivoNCM.setText(o_imp.getLocalArq());
                gs.SeparadorArquivo.setText(o_imp.getSepadorArq());

                // State values are copied in the order AC, AL, AP, AM and onward, matching the
                // reader, four values per state.
                gs.homoAC.setText(o_ac.getHomoAC());
                gs.prodAC.setText(o_ac.getProdAC());
                gs.ChaveConHomoAC.setText(o_ac.getChaveConHomoAC());
                gs.ChaveConProdAC.setText(o_ac.getChaveConProdAC());

                gs.homoAL.setText(o_al.getHomoAL());
                gs.prodAL.setText(o_al.getProdAL());
                gs.ChaveConHomoAL.setText(o_al.getChaveConHomoAL());
                gs.ChaveConProdAL.setText(o_al.getChaveConProdAL());

                gs.homoAP.setText(o_ap.getHomoAP());
                gs.prodAP.setText(o_ap.getProdAP());
                gs.ChaveConHomoAP.setText(o_ap.getChaveConHomoAP());
                gs.ChaveConProdAP.setText(o_ap.getChaveConProdAP());

                gs.homoAM.setText(o_am.getHomoAM());
                gs.prodAM.setText(o_am.getProdAM());
                gs.ChaveConHomoAM.setText(o_am.getChaveConHomoAM());
                gs.ChaveConProdAM.setText(o_am.getChaveConProdAM());

                gs.homoBA.setText(o_ba.getHomoBA());
                gs.prodBA.setText(o_ba.getProdBA());
                gs.ChaveConHomoBA.setText(o_ba.getChaveConHomoBA());
                gs.ChaveConProdBA.setText(o_ba.getChaveConProdBA());

                gs.homoCE.setText(o_ce.getHomoCE());
                gs.prodCE.setText(o_ce.getProdCE());
                gs.ChaveConHomoCE.setText(o_ce.getChaveConHomoCE());
                gs.ChaveConProdCE.setText(o_ce.getChaveConProdCE());

                gs.homoDF.setText(o_df.getHomoDF());
                gs.prodDF.setText(o_df.getProdDF());
                gs.ChaveConHomoDF.setText(o_df.getChaveConHomoDF());
                gs.ChaveConProdDF.setText(o_df.getChaveConProdDF());

                gs.homoES.setText(o_es.getHomoES());
                gs.prodES.setText(o_es.getProdES());
                gs.ChaveConHomoES.setText(o_es.getChaveConHomoES());
                gs.ChaveConProdES.setText(o_es.getChaveConProdES());

                gs.homoGO.setText(o_go.getHomoGO());
                gs.prodGO.setText(o_go.getProdGO());
                gs.ChaveConHomoGO.setText(o_go.getChaveConHomoGO());
                gs.ChaveConProdGO.setText(o_go.getChaveConProdGO());

                gs.homoMA.setText(o_ma.getHomoMA());
                gs.prodMA.setText(o_ma.getProdMA());
                gs.ChaveConHomoMA.setText(o_ma.getChaveConHomoMA());
                gs.ChaveConProdMA.setText(o_ma.getChaveConProdMA());

                gs.homoMT.setText(o_mt.getHomoMT());
                gs.prodMT.setText(o_mt.getProdMT());
                gs.ChaveConHomoMT.setText(o_mt.getChaveConHomoMT());
                gs.ChaveConProdMT.setText(o_mt.getChaveConProdMT());

                gs.homoMS.setText(o_ms.getHomoMS());
                gs.prodMS.setText(o_ms.getProdMS());
                gs.ChaveConHomoMS.setText(o_ms.getChaveConHomoMS());
                gs.ChaveConProdMS.setText(o_ms.getChaveConProdMS());

                gs.homoMG.setText(o_mg.getHomoMG());
                gs.prodMG.setText(o_mg.getProdMG());
                gs.ChaveConHomoMG.setText(o_mg.getChaveConHomoMG());
                gs.ChaveConProdMG.setText(o_mg.getChaveConProdMG());

                gs.homoPR.setText(o_pr.getHomoPR());
                gs.prodPR.setText(o_pr.getProdPR());
                gs.ChaveConHomoPR.setText(o_pr.getChaveConHomoPR());
                gs.ChaveConProdPR.setText(o_pr.getChaveConProdPR());

                gs.homoPB.setText(o_pb.getHomoPB());
                gs.prodPB.setText(o_pb.getProdPB());
                gs.ChaveConHomoPB.setText(o_pb.getChaveConHomoPB());
                gs.ChaveConProdPB.setText(o_pb.getChaveConProdPB());

                gs.homoPA.setText(o_pa.getHomoPA());
                gs.prodPA.setText(o_pa.getProdPA());
                gs.ChaveConHomoPA.setText(o_pa.getChaveConHomoPA());
                gs.ChaveConProdPA.setText(o_pa.getChaveConProdPA());

                gs.homoPE.setText(o_pe.getHomoPE());
                gs.prodPE.setText(o_pe.getProdPE());
                gs.ChaveConHomoPE.setText(o_pe.getChaveConHomoPE());
                gs.ChaveConProdPE.setText(o_pe.getChaveConProdPE());

                gs.homoPI.setText(o_pi.getHomoPI());
                gs.prodPI.setText(o_pi.getProdPI());
                gs.ChaveConHomoPI.setText(o_pi.getChaveConHomoPI());
                gs.ChaveConProdPI.setText(o_pi.getChaveConProdPI());

                gs.homoRJ.setText(o_rj.getHomoRJ());
                gs.prodRJ.setText(o_rj.getProdRJ());
                gs.ChaveConHomoRJ.setText(o_rj.getChaveConHomoRJ());
                gs.ChaveConProdRJ.setText(o_rj.getChaveConProdRJ());

                gs.homoRN.setText(o_rn.getHomoRN());
                gs.prodRN.setText(o_rn.getProdRN());
                gs.ChaveConHomoRN.setText(o_rn.getChaveConHomoRN());
                gs.ChaveConProdRN.setText(o_rn.getChaveConProdRN());

                gs.homoRS.setText(o_rs.getHomoRS());
                gs.prodRS.setText(o_rs.getProdRS());
                gs.ChaveConHomoRS.setText(o_rs.getChaveConHomoRS());
                gs.ChaveConProdRS.setText(o_rs.getChaveConProdRS());

                gs.homoRO.setText(o_ro.getHomoRO());
                gs.prodRO.setText(o_ro.getProdRO());
                gs.ChaveConHomoRO.setText(o_ro.getChaveConHomoRO());
                gs.ChaveConProdRO.setText(o_ro.getChaveConProdRO());

                gs.homoRR.setText(o_rr.getHomoRR());
                gs.prodRR.setText(o_rr.getProdRR());
                gs.ChaveConHomoRR.setText(o_rr.getChaveConHomoRR());
                gs.ChaveConProdRR.setText(o_rr.getChaveConProdRR());

                gs.homoSC.setText(o_sc.getHomoSC());
                gs.prodSC.setText(o_sc.getProdSC());
                gs.ChaveConHomoSC.setText(o_sc.getChaveConHomoSC());
                gs.ChaveConProdSC.setText(o_sc.getChaveConProdSC());

                gs.homoSE.setText(o_se.getHomoSE());
                gs.prodSE.setText(o_se.getProdSE());
                gs.ChaveConHomoSE.setText(o_se.getChaveConHomoSE());
                gs.ChaveConProdSE.setText(o_se.getChaveConProdSE());

                gs.homoSP.setText(o_sp.getHomoSP());
                gs.prodSP.setText(o_sp.getProdSP());
                gs.ChaveConHomoSP.setText(o_sp.getChaveConHomoSP());
                gs.ChaveConProdSP.setText(o_sp.getChaveConProdSP());

                gs.homoTO.setText(o_to.getHomoTO());
                gs.prodTO.setText(o_to.getProdTO());
                gs.ChaveConHomoTO.setText(o_to.getChaveConHomoTO());
                gs.ChaveConProdTO.setText(o_to.getChaveConProdTO());

                // IDE values, including indIntermed, xJust and the contingency pair ctgSerie and
                // ctgNNF.
                gs.cUF.setText(o_i.getcUF());
			    gs.cNF.setText(o_i.getcNF());
				gs.nNF.setText(o_i.getnNF());
				gs.natOP.setText(o_i.getNatOP());
				gs.indPag.setText(o_i.getIndPag());
				gs.Mod.setText(o_i.getMod());
			    gs.Serie.setText(o_i.getSerie());
                gs.tpNF.setText(o_i.getTpNF());
                gs.idDest.setText(o_i.getIdDest());
                gs.cMunFG.setText(o_i.getcMunFG());
                gs.tpImp.setText(o_i.getTpImp());
				gs.tpEmis.setText(o_i.getTpEmis());
				gs.finNfe.setText(o_i.getFinNfe());
				gs.indFinal.setText(o_i.getIndFinal());
				gs.indPres.setText(o_i.getIndPres());
				gs.verProc.setText(o_i.getVerProc());

				// indIntermed is copied here even though GerarXmlAuxiliar never sets it, so its
				// text always comes from the IDE holder.
				gs.indIntermed.setText(o_i.getIndIntermed());

				gs.xJust.setText(o_i.getxJust());

				gs.ctgSerie.setText(o_i.getCtgSerie());
				gs.ctgNNF.setText(o_i.getCtgNNF());

                // EMIT values, including IM, which has no default in GerarXmlAuxiliar.
                gs.CNPJ.setText(o_em.getCNPJ());
                gs.CPF.setText(o_em.getCPF());
                gs.xNome.setText(o_em.getxNome());
                gs.IE.setText(o_em.getIE());
                gs.IM.setText(o_em.getIM());
				gs.CRT.setText(o_em.getCRT());

                gs.xLgr.setText(o_endem.getxLgr());
                gs.Nro.setText(o_endem.getNro());
                gs.xBairro.setText(o_endem.getxBairro());
                gs.cMun.setText(o_endem.getcMun());
                gs.xMun.setText(o_endem.getxMun());
                gs.UF.setText(o_endem.getUF());
                gs.CEP.setText(o_endem.getCEP());

				// Intermediary values go to CNPJ_Intermed and idCadIntTran, apart from the
				// emitter's CNPJ above.
				gs.CNPJ_Intermed.setText(o_ii.getCNPJ());
				gs.idCadIntTran.setText(o_ii.getIdCadIntTran());

				gs.modFrete.setText(o_transp.getModFrete());

                // PROD values, including the optional product codes whose fallbacks are empty.
                gs.NCM.setText(o_p.getNCM());
                gs.CEST.setText(o_p.getCEST());
				gs.indEscala.setText(o_p.getIndEscala());
				gs.CNPJFab.setText(o_p.getCNPJFab());
				gs.cBenef.setText(o_p.getcBenef());
			    gs.CFOP.setText(o_p.getCFOP());
			    gs.indTot.setText(o_p.getIndTot());
				gs.cEAN.setText(o_p.getcEAN());
				gs.cEANTrib.setText(o_p.getcEANTrib());
				gs.cBarra.setText(o_p.getcBarra());
				gs.cBarraTrib.setText(o_p.getcBarraTrib());

				// MED values from o_med; all of them may be empty text after a read.
				gs.cProdANVISA.setText(o_med.getcProdANVISA());
				gs.nLote.setText(o_med.getnLote());
			    gs.qLote.setText(o_med.getqLote());
				gs.dFab.setText(o_med.getdFab());
				gs.dVal.setText(o_med.getdVal());
				gs.vPMC.setText(o_med.getvPMC());

				// COMB values from o_comb.
				gs.cProdANP.setText(o_comb.getcProdANP());
				gs.descANP.setText(o_comb.getDescANP());
				gs.pGLP.setText(o_comb.getpGLP());
				gs.pGNn.setText(o_comb.getpGNn());
				gs.pGNi.setText(o_comb.getpGNi());
				gs.vPart.setText(o_comb.getvPart());
				gs.CODIF.setText(o_comb.getCODIF());
				gs.qTemp.setText(o_comb.getqTemp());
				gs.UFCons.setText(o_comb.getUFCons());

				// CIDE values land in gs members without a group suffix (qBCProd, vAliqProd,
				// vCIDE), unlike the PIS and COFINS quantity fields, which carry QTDE, OUTR or ST
				// in their names.
				gs.qBCProd.setText(o_cide.getqBCProd());
				gs.vAliqProd.setText(o_cide.getvAliqProd());
				gs.vCIDE.setText(o_cide.getvCIDE());

				// infRespTec values go to the gs members prefixed irt.
				gs.irtCNPJ.setText(o_infRespTec.getCNPJ());
				gs.irtxContato.setText(o_infRespTec.getContato());
				gs.irtemail.setText(o_infRespTec.getEmail());
				gs.irtFone.setText(o_infRespTec.getFone());
				gs.irtidCSRT.setText(o_infRespTec.getIdCSRT());
				gs.irtCSRT.setText(o_infRespTec.getCSRT());

			    // ICMS values are copied from the file holders o_00 onward, not from the per-sale
			    // overrides such as ICMS_00_aux.
			    gs.orig.setText(o_00.getorig());
			    gs.CST.setText(o_00.getCST());
			    gs.modBC.setText(o_00.getModBC());
			    gs.vBC.setText(o_00.getvBC());
			    gs.pICMS.setText(o_00.getpICMS());
			    gs.vICMS.setText(o_00.getvICMS());
			    gs.pFCP.setText(o_00.getpFCP());
			    gs.vFCP.setText(o_00.getvFCP());

				// ICMS10 members carry the suffix 10. Later groups use suffixes such as 20, PART,
				// ST or SN201, but the SN102 and SN202 groups mix forms, for example CSOSN102 and
				// orig202.
				gs.orig10.setText(o_10.getorig());
				gs.CST10.setText(o_10.getCST());
				gs.modBC10.setText(o_10.getModBC());
				gs.vBC10.setText(o_10.getvBC());
				gs.pICMS10.setText(o_10.getpICMS());
				gs.vICMS10.setText(o_10.getvICMS());
				gs.vBCFCP10.setText(o_10.getvBCFCP());
				gs.pFCP10.setText(o_10.getpFCP());
				gs.vFCP10.setText(o_10.getvFCP());
				gs.modBCST10.setText(o_10.getModBCST());
				gs.pMVAST10.setText(o_10.getpMVAST());
				gs.pRedBCST10.setText(o_10.getpRedBCST());
				gs.vBCST10.setText(o_10.getvBCST());
				gs.pICMSST10.setText(o_10.getpICMSST());
				gs.vICMSST10.setText(o_10.getvICMSST());
				gs.vBCFCPST10.setText(o_10.getvBCFCPST());
				gs.pFCPST10.setText(o_10.getpFCPST());
				gs.vFCPST10.setText(o_10.getvFCPST());

				gs.orig20.setText(o_20.getorig());
				gs.CST20.setText(o_20.getCST());
				gs.modBC20.setText(o_20.getModBC());
				gs.vBC20.setText(o_20.getvBC());
				gs.pICMS20.setText(o_20.getpICMS());
				gs.vICMS20.setText(o_20.getvICMS());
				gs.vBCFCP20.setText(o_20.getvBCFCP());
				gs.pFCP20.setText(o_20.getpFCP());
                gs.vFCP20.setText(o_20.getvFCP());
                gs.pRedBC20.setText(o_20.getpRedBC20());
                gs.vICMSDeson20.setText(o_20.getvICMSDeson());
                gs.motDesICMS20.setText(o_20.getmotDesICMS());

				gs.orig30.setText(o_30.getorig());
				gs.CST30.setText(o_30.getCST());
				gs.modBCST30.setText(o_30.getModBCST());
				gs.pMVAST30.setText(o_30.getpMVAST());
				gs.pRedBCST30.setText(o_30.getpRedBCST());
				gs.vBCST30.setText(o_30.getvBCST());
				gs.pICMSST30.setText(o_30.getpICMSST());
				gs.vICMSST30.setText(o_30.getvICMSST());
				gs.vBCFCPST30.setText(o_30.getvBCFCPST());
				gs.pFCPST30.setText(o_30.getpFCPST());
				gs.vFCPST30.setText(o_30.getvFCPST());
				gs.vICMSDeson30.setText(o_30.getvICMSDeson());
				gs.motDesICMS30.setText(o_30.getmotDesICMS());

				gs.orig40.setText(o_40.getorig());
				gs.CST40.setText(o_40.getCST());
				gs.vICMSDeson40.setText(o_40.getvICMSDeson());
				gs.motDesICMS40.setText(o_40.getMotDesICMS());

				gs.orig51.setText(o_51.getorig());
				gs.CST51.setText(o_51.getCST());
				gs.modBC51.setText(o_51.getModBC());
				gs.pRedBC51.setText(o_51.getpRedBC());
				gs.vBC51.setText(o_51.getvBC());
				gs.pICMS51.setText(o_51.getpICMS());
				gs.vICMSOp51.setText(o_51.getvICMSOp());
				gs.pDif51.setText(o_51.getpDif());
				// vICMSDif is the one ICMS51 member here without the 51 suffix.
				gs.vICMSDif.setText(o_51.getvICMSDif());
				gs.vICMS51.setText(o_51.getvICMS());
				gs.vBCFCP51.setText(o_51.getvBCFCP());
				gs.pFCP51.setText(o_51.getpFCP());
				gs.vFCP51.setText(o_51.getvFCP());

                gs.orig60.setText(o_60.getorig());
                gs.CST60.setText(o_60.getCST());
				gs.vBCSTRet60.setText(o_60.getvBCSTRet());
                gs.pST60.setText(o_60.getpST());
				gs.vICMSSubstituto60.setText(o_60.getvICMSSubstituto());
				gs.vICMSSTRet60.setText(o_60.getvICMSSTRet());
				gs.vBCFCPSTRet60.setText(o_60.getvBCFCPSTRet());
				gs.pFCPSTRet60.setText(o_60.getpFCPSTRet());
				gs.vFCPSTRet60.setText(o_60.getvFCPSTRet());
				gs.pRedBCEfet60.setText(o_60.getpRedBCEfet());
				gs.vBCEfet60.setText(o_60.getvBCEfet());
				gs.pICMSEfet60.setText(o_60.getpICMSEfet());
				gs.vICMSEfet60.setText(o_60.getvICMSEfet());

                gs.orig70.setText(o_70.getorig());
				gs.CST70.setText(o_70.getCST());
				gs.modBC70.setText(o_70.getModBC());
				gs.vBC70.setText(o_70.getvBC());
				gs.pICMS70.setText(o_70.getpICMS());
				gs.vICMS70.setText(o_70.getvICMS());
				gs.vBCFCP70.setText(o_70.getvBCFCP());
				gs.pFCP70.setText(o_70.getpFCP());
				gs.vFCP70.setText(o_70.getvFCP());
				gs.modBCST70.setText(o_70.getModBCST());
				gs.pMVAST70.setText(o_70.getpMVAST());
				gs.pRedBCST70.setText(o_70.getpRedBCST());
				gs.vBCST70.setText(o_70.getvBCST());
				gs.pICMSST70.setText(o_70.getpICMSST());
				gs.vICMSST70.setText(o_70.getvICMSST());
				gs.vBCFCPST70.setText(o_70.getvBCFCPST());
				gs.pFCPST70.setText(o_70.getpFCPST());
				gs.vFCPST70.setText(o_70.getvFCPST());
				gs.pRedBC70.setText(o_70.getpRedBC());
				gs.vICMSDeson70.setText(o_70.getvICMSDeson());
				gs.motDesICMS70.setText(o_70.getmotDesICMS());

                gs.orig90.setText(o_90.getorig());
				gs.CST90.setText(o_90.getCST());
				gs.modBC90.setText(o_90.getModBC());
				gs.vBC90.setText(o_90.getvBC());
				gs.pRedBC90.setText(o_90.getpRedBC());
				gs.pICMS90.setText(o_90.getpICMS());
				gs.vICMS90.setText(o_90.getvICMS());
				gs.vBCFCP90.setText(o_90.getvBCFCP());
				gs.pFCP90.setText(o_90.getpFCP());
				gs.vFCP90.setText(o_90.getvFCP());
				gs.modBCST90.setText(o_90.getModBCST());
				gs.pMVAST90.setText(o_90.getpMVAST());
				gs.pRedBCST90.setText(o_90.getpRedBCST());
				gs.vBCST90.setText(o_90.getvBCST());
				gs.pICMSST90.setText(o_90.getpICMSST());
				gs.vICMSST90.setText(o_90.getvICMSST());
				gs.vBCFCPST90.setText(o_90.getvBCFCPST());
				gs.pFCPST90.setText(o_90.getpFCPST());
				gs.vFCPST90.setText(o_90.getvFCPST());
				gs.vICMSDeson90.setText(o_90.getvICMSDeson());
				gs.motDesICMS90.setText(o_90.getmotDesICMS());

				// ICMSPart members end in PART, including pRedBCPART and UFSTPART.
				gs.origPART.setText(o_part.getorig());
				gs.CSTPART.setText(o_part.getCST());
				gs.modBCPART.setText(o_part.getModBC());
				gs.vBCPART.setText(o_part.getvBC());
				gs.pICMSPART.setText(o_part.getpICMS());
				gs.vICMSPART.setText(o_part.getvICMS());
				gs.modBCSTPART.setText(o_part.getModBCST());
				gs.pMVASTPART.setText(o_part.getpMVAST());
				gs.pRedBCSTPART.setText(o_part.getpRedBCST());
				gs.vBCSTPART.setText(o_part.getvBCST());
				gs.pICMSSTPART.setText(o_part.getpICMSST());
				gs.vICMSSTPART.setText(o_part.getvICMSST());
				gs.pRedBCPART.setText(o_part.getpRedBC());
				gs.pBCOpPART.setText(o_part.getpBCOp());
				gs.UFSTPART.setText(o_part.getUFST());

				gs.origST.setText(o_sst.getorig());
				gs.CSTST.setText(o_sst.getCST());
				gs.vBCSTRetST.setText(o_sst.getvBCSTRet());
				gs.vICMSSTRetST.setText(o_sst.getvICMSSTRet());
				gs.vBCSTDestST.setText(o_sst.getvBCSTDest());
				gs.vICMSSTDestST.setText(o_sst.getvICMSSTDest());

				gs.origSN101.setText(o_101.getorig());
				gs.CSOSNSN101.setText(o_101.getCSOSN());
				gs.pCredSNSN101.setText(o_101.getpCredSN());
				gs.vCredICMSSNSN101.setText(o_101.getvCredICMSSN());

				gs.origSN102.setText(o_102.getorig());
				gs.CSOSN102.setText(o_102.getCSOSN());

				gs.origSN201.setText(o_201.getorig());
				gs.CSOSNSN201.setText(o_201.getCSOSN());
				gs.modBCSTSN201.setText(o_201.getModBCST());
				gs.pMVASTSN201.setText(o_201.getpMVAST());
				gs.pRedBCSTSN201.setText(o_201.getpRedBCST());
				gs.vBCSTSN201.setText(o_201.getvBCST());
				gs.pICMSSTSN201.setText(o_201.getpICMSST());
				gs.vICMSSTSN201.setText(o_201.getvICMSST());
				gs.vBCFCPSTSN201.setText(o_201.getvBCFCPST());
				gs.pFCPSTSN201.setText(o_201.getpFCPST());
				gs.vFCPSTSN201.setText(o_201.getvFCPST());
				gs.pCredSNSN201.setText(o_201.getpCredSN());
				gs.vCredICMSSNSN201.setText(o_201.getvCredICMSSN());

				// The SN202 members are set in a different order from the reader, which does not
				// matter since each setText is independent.
				gs.CSOSNSN202.setText(o_202.getCSOSN());
				gs.modBCSTSN202.setText(o_202.getModBCST());
				gs.pMVASTSN202.setText(o_202.getpMVAST());
				gs.pRedBCSTSN202.setText(o_202.getpRedBCST());
				gs.pICMSSTSN202.setText(o_202.getpICMSST());
				gs.vICMSSTSN202.setText(o_202.getvICMSST());
                gs.orig202.setText(o_202.getorig());
                gs.vBCSTSN202.setText(o_202.getvBCST());
                gs.vBCFCPSTSN202.setText(o_202.getvBCFCPST());
                gs.pFCPSTSN202.setText(o_202.getpFCPST());
                gs.vFCPSTSN202.setText(o_202.getvFCPST());

				// SN500 values are read through getOrig and the other SN500 accessors, the same
				// set as ICMS60 with CSOSN in place of CST.
				gs.origSN500.setText(o_500.getOrig());
				gs.CSOSNSN500.setText(o_500.getCSOSN());
				gs.vBCSTRetSN500.setText(o_500.getvBCSTRet());
				gs.pSTSN500.setText(o_500.getpST());
				gs.vICMSSubstitutoSN500.setText(o_500.getvICMSSubstituto());
				gs.vICMSSTRetSN500.setText(o_500.getvICMSSTRet());
				gs.vBCFCPSTRetSN500.setText(o_500.getvBCFCPSTRet());
				gs.pFCPSTRetSN500.setText(o_500.getpFCPSTRet());
				gs.vFCPSTRetSN500.setText(o_500.getvFCPSTRet());
				gs.pRedBCEfetSN500.setText(o_500.getpRedBCEfet());
				gs.vBCEfetSN500.setText(o_500.getvBCEfet());
				gs.pICMSEfetSN500.setText(o_500.getpICMSEfet());
				gs.vICMSEfetSN500.setText(o_500.getvICMSEfet());

				gs.origSN900.setText(o_900.getorig());
				gs.CSOSNSN900.setText(o_900.getCSOSN());
				gs.modBCSN900.setText(o_900.getModBC());
				gs.vBCSN900.setText(o_900.getvBC());
				gs.pRedBCSN900.setText(o_900.getpRedBC());
				gs.pICMSSN900.setText(o_900.getpICMS());
				gs.vICMSSN900.setText(o_900.getvICMS());
				gs.modBCSTSN900.setText(o_900.getModBCST());
				gs.pMVASTSN900.setText(o_900.getpMVAST());
				gs.pRedBCSTSN900.setText(o_900.getpRedBCST());
				gs.vBCSTSN900.setText(o_900.getvBCST());
				gs.pICMSSTSN900.setText(o_900.getpICMSST());
				gs.vICMSSTSN900.setText(o_900.getvICMSST());
				gs.vBCFCPSTSN900.setText(o_900.getvBCFCPST());
				gs.pFCPSTSN900.setText(o_900.getpFCPST());
				gs.vFCPSTSN900.setText(o_900.getvFCPST());
				gs.pCredSNSN900.setText(o_900.getpCredSN());
				gs.vCredICMSSNSN900.setText(o_900.getvCredICMSSN());

                // Fetched with index 20, the same index as the static o_aliq that lerXmlAuxiliar
                // fills.
                PisAliqAuxiliar pisAliq = (PisAliqAuxiliar)Objetos.getInstance(20);
                gs.CSTALIQ.setText(pisAliq.getCST());
                gs.vBCALIQ.setText(pisAliq.getvBC());
                gs.pPISALIQ.setText(pisAliq.getpPIS());
                gs.vPISALIQ.setText(pisAliq.getvPIS());

                // Fetched with index 19, the same index as o_qtde.
                PisQtdeAuxiliar pisQtde = (PisQtdeAuxiliar)Objetos.getInstance(19);
                gs.CSTQTDE.setText(pisQtde.getCST());
                gs.vPISQTDE.setText(pisQtde.getvPIS());
                gs.qBCProdQTDE.setText(pisQtde.getqBCProd());
                gs.vAliqProdQTDE.setText(pisQtde.getvAliqProd());

				// PISNT's CST goes to CSTSNT. The PISSN and COFINSSN holders o_sn and o_csn are
				// not copied to gs at all.
				gs.CSTSNT.setText(o_nt.getCST());

				gs.CSTPISOUTR.setText(o_outr.getCST());
                gs.vBCPISOUTR.setText(o_outr.getvBC());
                gs.pPISPISOUTR.setText(o_outr.getpPIS());
                gs.vPISPISOUTR.setText(o_outr.getvPIS());
                gs.qBCProdPISOUTR.setText(o_outr.getqBCProd());
                gs.vAliqProdPISOUTR.setText(o_outr.getvAliqProd());

				// PISST has no CST member to copy, matching the reader.
				gs.vBCPISST.setText(o_st.getvBC());
                gs.pPISPISST.setText(o_st.getpPIS());
                gs.vPISPISST.setText(o_st.getvPIS());
                gs.qBCProdPISST.setText(o_st.getqBCProd());
                gs.vAliqProdPISST.setText(o_st.getvAliqProd());

				// COFINS values from the file holders, group by group in the order ALIQ, QTDE, NT,
				// OUTR, ST.
				gs.CSTCOFINSALIQ.setText(o_caliq.getCST());
				gs.vBCCOFINSALIQ.setText(o_caliq.getvBC());
				gs.pCOFINSCOFINSALIQ.setText(o_caliq.getpCOFINS());
				gs.vCOFINSCOFINSALIQ.setText(o_caliq.getvCOFINS());

				gs.CSTCOFINSQTDE.setText(o_cqtde.getCST());
				gs.vCOFINSCOFINSQTDE.setText(o_cqtde.getvCOFINS());
				gs.qBCProdCOFINSQTDE.setText(o_cqtde.getqBCProd());
				gs.vAliqProdCONFISQTDE.setText(o_cqtde.getvAliqProd());

				gs.CSTCOFINSNT.setText(o_cnt.getCST());

				gs.CSTCOFINOUTR.setText(o_coutr.getCST());
				gs.vBCCOFINOUTR.setText(o_coutr.getvBC());
				gs.pCOFINSCOFINSOUTR.setText(o_coutr.getpCOFINS());
				gs.vAliqProdCOFINSOUTR.setText(o_coutr.getvAliqProd());
				gs.vCONFISCONFISOUTR.setText(o_coutr.getvCOFINS());
				gs.qBCProdCOFINSOUTR.setText(o_coutr.getqBCProd());

				gs.vBCCOFINSST.setText(o_cst.getvBC());
				gs.pCOFINSCOFINSST.setText(o_cst.getpCOFINS());
				gs.vAliqProdCOFINSST.setText(o_cst.getvAliqProd());
				gs.vCOFINSCOFINSST.setText(o_cst.getvCOFINS());
				gs.qBCProdCOFINSST.setText(o_cst.getqBCProd());

				// ISSQN values from o_qn go to members with the suffix SQN.
				gs.vBCSQN.setText(o_qn.getvBC());
				gs.vAliqSQN.setText(o_qn.getvAliq());
				gs.vISSQNSQN.setText(o_qn.getvISSQN());
				gs.cMunFgSQN.setText(o_qn.getcMunFG());
				gs.cListServSQN.setText(o_qn.getcListServ());
				gs.vDeducaoSQN.setText(o_qn.getvDeducao());
				gs.vOutroSQN.setText(o_qn.getvOutro());
				gs.vDescIncondSQN.setText(o_qn.getvDescIncond());
				gs.vDescCondSQN.setText(o_qn.getvDescCond());
				gs.vISSRetSQN.setText(o_qn.getvISSRet());
				gs.indISSSQN.setText(o_qn.getIndISS());
				gs.cServicoSQN.setText(o_qn.getcServico());
				gs.cMunSQN.setText(o_qn.getcMun());
				gs.cPaisSQN.setText(o_qn.getcPais());
				gs.nProcessoSQN.setText(o_qn.getnProcesso());
				gs.indIncentivoSQN.setText(o_qn.getIndIncentivo());


			// Binding and writing get their own try so a failure at this stage is reported here
			// instead of reaching the outer catch.
			try {
				// vinculaxml runs after every gs member holds its new text; GerarXmlAuxiliar calls
				// it before setting its defaults.
				gs.vinculaxml();
                // With gravaArquivo false only gs is updated and nothing is saved.
                if (gravaArquivo) Utils.gravarArquivoXml(gs.FRAMEWORKGNE,"GNE_Framework.xml",context);
			}catch(Exception ex){
                // Binding or writing failed: report it and keep the shared root and the saved file as they are
                Utils.verificaArqErro("GNE_Framework.xml",context);
			}

        } catch (Exception ex) {
            // Any exception thrown while copying values lands here, except ones raised by the
            // binding or writing below, which the inner catch absorbs. The error handler gets the
            // file name and context, and the method then returns.
            Utils.verificaArqErro("GNE_Framework.xml",context);
        }
    }


	// Objetos
	public static PisSnAuxiliar  o_sn  = (PisSnAuxiliar) Objetos.getInstance(76);
	/**
	 * PIS and COFINS file holders, resolved from Objetos at class load like the others.
	 * lerXmlAuxiliar fills all of them except o_sn and o_csn, which only alteraImpVenda writes.
	 */
	public static PisAliqAuxiliar o_aliq = (PisAliqAuxiliar) Objetos.getInstance(20);
	public static PisQtdeAuxiliar o_qtde = (PisQtdeAuxiliar) Objetos.getInstance(19);
	public static PisNtAuxiliar o_nt = (PisNtAuxiliar) Objetos.getInstance(18);
	public static PisOutrAuxiliar o_outr = (PisOutrAuxiliar) Objetos.getInstance(17);
	public static PisStAuxiliar o_st = (PisStAuxiliar) Objetos.getInstance(16);
	public static CofinsSnAuxiliar  o_csn  = (CofinsSnAuxiliar) Objetos.getInstance(77);
	public static CofinsAliqAuxiliar o_caliq = (CofinsAliqAuxiliar) Objetos.getInstance(15);
	public static CofinsQtdeAuxiliar o_cqtde = (CofinsQtdeAuxiliar) Objetos.getInstance(14);
	public static CofinsNtAuxiliar o_cnt = (CofinsNtAuxiliar) Objetos.getInstance(13);
	public static CofinsOutrAuxiliar o_coutr = (CofinsOutrAuxiliar) Objetos.getInstance(12);
	public static CofinsStAuxiliar o_cst = (CofinsStAuxiliar) Objetos.getInstance(21);
	/**
	 * ISSQN holder that both lerXmlAuxiliar and alteraImpVenda write directly, so a sale's ISS
	 * values remain in it until a later read of the file overwrites them.
	 */
	public static IssQnAuxiliar o_qn = (IssQnAuxiliar) Objetos.getInstance(11);
	
	
	// ICMS
	public static Icms00Auxiliar ICMS_00_aux = new Icms00Auxiliar();
	/**
	 * Per-sale override objects created with new rather than fetched from Objetos. alteraImpVenda
	 * fills the one for the chosen group, escolherObj prefers it while its orig is non-blank, and
	 * fnLimparEstruturaAuxiliar replaces every one with a new object.
	 */
	public static Icms10Auxiliar ICMS_10_aux = new Icms10Auxiliar();
	public static Icms20Auxiliar ICMS_20_aux = new Icms20Auxiliar();
	public static Icms30Auxiliar ICMS_30_aux = new Icms30Auxiliar();
	public static Icms40Auxiliar ICMS_40_aux = new Icms40Auxiliar();
	public static Icms51Auxiliar ICMS_51_aux = new Icms51Auxiliar();
	public static Icms60Auxiliar ICMS_60_aux = new Icms60Auxiliar();
	public static Icms70Auxiliar ICMS_70_aux = new Icms70Auxiliar();
	public static Icms90Auxiliar ICMS_90_aux = new Icms90Auxiliar();
	public static IcmsStAuxiliar ICMS_sst_aux  = new IcmsStAuxiliar();
	public static IcmsSn101Auxiliar ICMS_101_aux = new IcmsSn101Auxiliar();
	public static IcmsSn102Auxiliar ICMS_102_aux = new IcmsSn102Auxiliar();
	public static IcmsSn201Auxiliar ICMS_201_aux = new IcmsSn201Auxiliar();
	public static IcmsSn202Auxiliar ICMS_202_aux = new IcmsSn202Auxiliar();
	public static IcmsSn500Auxiliar ICMS_500_aux = new IcmsSn500Auxiliar();
	public static IcmsSn900Auxiliar ICMS_900_aux = new IcmsSn900Auxiliar();
	public static IcmsPartAuxiliar ICMS_part_aux = new IcmsPartAuxiliar();
			

	// PIS
	public static PisNtAuxiliar PIS_nt_aux = new PisNtAuxiliar();
	/**
	 * PIS overrides follow the same life cycle; escolherObj tests their CST.
	 */
	public static PisAliqAuxiliar PIS_aliq_aux = new PisAliqAuxiliar();
	public static PisQtdeAuxiliar PIS_qtde_aux = new PisQtdeAuxiliar();
	public static PisOutrAuxiliar PIS_outr_aux = new PisOutrAuxiliar();
	
	// COFINS
	public static CofinsNtAuxiliar COFINS_nt_aux = new CofinsNtAuxiliar();
	/**
	 * COFINS overrides follow the same life cycle as the PIS ones.
	 */
	public static CofinsAliqAuxiliar COFINS_aliq_aux = new CofinsAliqAuxiliar();
	public static CofinsQtdeAuxiliar COFINS_qtde_aux = new CofinsQtdeAuxiliar();
	public static CofinsOutrAuxiliar COFINS_outr_aux = new CofinsOutrAuxiliar();
	
	/**
	 * Applies the tax groups in pszImpostos to the auxiliary XML structures. Any exception is
	 * rethrown as a TelleviaException that carries only the original message.
	 */
	public void alteraImpVenda(String[] pszNomeParam,String[] pszValorParam, String pszImpostos, int iQtd,Xml_ElementosEnvioNFCe xml_elementos, String pszCaminho,Context ctx){
		
		
		// impostos holds the segments of pszImpostos and campos the fields of the segment being
		// handled; both are reassigned for each segment that matches a tax family.
		String[] impostos;
		String[] campos;
		
		
		// Every exception in the body, including a TelleviaException from escolherObj, reaches the
		// catch at the end and is rethrown with only its message.
		try{
			
			//ler o xml auxiliar
			Op_XmlAuxiliar.lerXmlAuxiliar(ctx);
			
			// A blank tax string forces a save and reread of the configuration through
			// fnAtualizaGNE, which uses this.ctx rather than the ctx argument. The loop below then
			// meets a single segment with no tax name and leaves it alone.
			if(pszImpostos.trim().isEmpty())
			  fnAtualizaGNE();
			
			//Seleciona o grupo do XML auxiliar para o produto
			
			if(!Utils.escolha_icms.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_icms);
			// These lookups, like the ICMS one just above, discard their result; each one only
			// throws when a choice recorded by the file scan names no known tag.
			if(!Utils.escolha_pis.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_pis);
			if(!Utils.escolha_cofins.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_cofins);
			if(!Utils.escolha_iss.equals(""))
				Op_XmlAuxiliar.escolherObj(Utils.escolha_iss);
			
			
			// split takes a regular expression, but I@M@P has no special characters, so it splits
			// on that literal text. Example: AI@M@PB gives A and B; a leading separator yields an
			// empty first segment, and trailing empty segments are dropped by split.
			impostos = pszImpostos.split("I@M@P");
			for (  int i = 0; i < impostos.length; i++){
				// Segments are classified by substring in the order ICMS, PIS, COFINS, ISS,
				// searching the whole segment rather than only its header, so the first family
				// whose name appears anywhere wins. Only COFINS is matched together with the
				// D_CERQUILHA prefix.
				if (impostos[i].equals("")) {
					continue;	
				}
				else {
					//faz o tratamento para o ICMS
					if(impostos[i].contains("ICMS")){
					
						// The backslash escapes the first character of Utils.D_PIPE so that split
						// treats it literally. campos[0] supplies the group code, and the whole
						// array is passed to Utils.procurarTagPersistencia for each field name.
						campos = impostos[i].split("\\"+Utils.D_PIPE);
						// Removing D_CERQUILHA followed by ICMS from the header leaves the group
						// code. Example: a header of D_CERQUILHA + ICMS60 leaves 60 and selects
						// the ICMS60 branch; a code that matches no branch is ignored and leaves
						// escolha_icms unchanged.
						String imposto = campos[0].replace(Utils.D_CERQUILHA + "ICMS", "");
					
					
						// Each ICMS branch first calls escolherObj with the full group name,
						// discarding the result, then records that name in escolha_icms and writes
						// the sale's values into the matching override.
						if (imposto.equals("00")){
							escolherObj("ICMS00");
							Utils.escolha_icms = "ICMS00";
							ICMS_00_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_00_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_00_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_00_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
						}else if (imposto.equals("10")){
							escolherObj("ICMS10");	
							Utils.escolha_icms = "ICMS10";
							ICMS_10_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_10_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_10_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_10_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							// ICMS10 reads its modBCST value from the key pszmodBCST with a
							// lowercase m, while the ICMS70, ICMSPart, SN201, SN202 and SN900
							// branches use pszModBCST; callers must supply the spelling each
							// branch asks for.
							ICMS_10_aux.setModBCST(Utils.procurarTagPersistencia("pszmodBCST",campos));
							
							// Optional values are read once to test for blank text and read again
							// to store, so a blank or missing value leaves the override's previous
							// content in place; unguarded values such as vBCST are stored whatever
							// they hold.
							String pszpMVAST = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!pszpMVAST.trim().isEmpty())
								ICMS_10_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							pszpMVAST = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!pszpMVAST.trim().isEmpty())
								ICMS_10_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_10_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_10_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
							
						}else if (imposto.equals("20")){
							escolherObj("ICMS20");	
							Utils.escolha_icms = "ICMS20";
							ICMS_20_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_20_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_20_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							// The sale's pszpRedBC value goes to setpRedBC20, the same accessor
							// the file reader uses for this group.
							ICMS_20_aux.setpRedBC20(Utils.procurarTagPersistencia("pszpRedBC",campos));
							ICMS_20_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							
							
							// vICMSDeson and motDesICMS are guarded separately, so either one can
							// be stored without the other.
							String pszvICMSDeson = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!pszvICMSDeson.trim().isEmpty())
								ICMS_20_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
							
							pszvICMSDeson = Utils.procurarTagPersistencia("pszmotDesICMS",campos);
							if(!pszvICMSDeson.trim().isEmpty())
								ICMS_20_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							
							
						}else if (imposto.equals("30")){
							escolherObj("ICMS30");	
							Utils.escolha_icms = "ICMS30";
							ICMS_30_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_30_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							// The ICMS30 group reads its modBCST value from the pszModBC key, so
							// callers supply it under that name.
							ICMS_30_aux.setModBCST(Utils.procurarTagPersistencia("pszModBC",campos));
							
							String vICMSDeson30 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!vICMSDeson30.trim().isEmpty())
								ICMS_30_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							vICMSDeson30 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!vICMSDeson30.trim().isEmpty() )
								ICMS_30_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							
							ICMS_30_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_30_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
							vICMSDeson30 = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!vICMSDeson30.trim().isEmpty())
								ICMS_30_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
							
							
							vICMSDeson30 = Utils.procurarTagPersistencia("pszmotDesICMS",campos);
							if(!vICMSDeson30.trim().isEmpty())
								ICMS_30_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							
							
						}else if (imposto.equals("40")){
							escolherObj("ICMS40");
							Utils.escolha_icms = "ICMS40";
							
							String pszvICMSDeson  = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							// ICMS40 looks up pszMotDesICMS with a capital M, unlike the
							// pszmotDesICMS key used by ICMS20, 30, 70 and 90; both optional
							// values are read before orig and CST and stored only when non-blank.
							String pszMotDesICMS  = Utils.procurarTagPersistencia("pszMotDesICMS",campos);
							
							
							ICMS_40_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_40_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							if(!pszMotDesICMS.trim().equals(""))
								ICMS_40_aux.setMotDesICMS(pszMotDesICMS);
							
							if(!pszvICMSDeson.trim().isEmpty())
								ICMS_40_aux.setvICMSDeson(pszvICMSDeson);
							
						}else if (imposto.equals("51")){
							escolherObj("ICMS51");	
							Utils.escolha_icms = "ICMS51";
							ICMS_51_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_51_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							String pszModBC51 = Utils.procurarTagPersistencia("pszModBC",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszpRedBC",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszpICMS",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszvICMSOp",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setvICMSOp(Utils.procurarTagPersistencia("pszvICMSOp",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszpDif",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setpDif(Utils.procurarTagPersistencia("pszpDif",campos));
							
							pszModBC51 = Utils.procurarTagPersistencia("pszvICMSDif",campos);
							if(!pszModBC51.trim().isEmpty())
								ICMS_51_aux.setvICMSDif(Utils.procurarTagPersistencia("pszvICMSDif",campos));
							
							
							
						}else if (imposto.equals("60")){
							escolherObj("ICMS60");	
							Utils.escolha_icms = "ICMS60";
							
							// Only orig, CST and these two values come from the sale; every other
							// ICMS60 field of the override stays as it was.
							String pszvBCSTRet  = Utils.procurarTagPersistencia("pszvBCSTRet",campos);
							String pszvICMSSTRet  = Utils.procurarTagPersistencia("pszvICMSSTRet",campos);
							
							ICMS_60_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_60_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							if(!pszvBCSTRet.trim().equals(""))
								ICMS_60_aux.setvBCSTRet(pszvBCSTRet);
							
							
							if(!pszvICMSSTRet.trim().equals(""))
								ICMS_60_aux.setvICMSSTRet(pszvICMSSTRet);
							
						}else if (imposto.equals("70")){
							escolherObj("ICMS70");	
							Utils.escolha_icms = "ICMS70";
							ICMS_70_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_70_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_70_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							ICMS_70_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							ICMS_70_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							ICMS_70_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							String pszMVAST  = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!pszMVAST.trim().isEmpty())
								ICMS_70_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							pszMVAST  = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!pszMVAST.trim().isEmpty())
								ICMS_70_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_70_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_70_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
							
							pszMVAST  = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!pszMVAST.trim().isEmpty()) 
								ICMS_70_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
							
							
							pszMVAST  = Utils.procurarTagPersistencia("pszmotDesICMS",campos);
							if(!pszMVAST.trim().isEmpty())
								ICMS_70_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							
						}else if (imposto.equals("90")){
							escolherObj("ICMS90");	
							Utils.escolha_icms = "ICMS90";
							ICMS_90_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_90_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							
							// pszModBC decides whether the base trio is touched at all: with it
							// blank, pRedBC and pICMS are ignored even when present. The ST block
							// below is keyed on pszModBCST in the same way, and the deson pair on
							// pszvICMSDeson.
							String pszICMS90 = Utils.procurarTagPersistencia("pszModBC",campos);	
							if(!pszICMS90.trim().isEmpty()){
								ICMS_90_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpRedBC",campos);	
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
								
								ICMS_90_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							}
							
							pszICMS90 = Utils.procurarTagPersistencia("pszModBCST",campos);
							if(!pszICMS90.trim().isEmpty()){
								ICMS_90_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpMVAST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
								
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszvBCST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
								
								pszICMS90 = Utils.procurarTagPersistencia("pszpICMSST",campos);
								if(!pszICMS90.trim().isEmpty())
									ICMS_90_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							}
							
							pszICMS90 = Utils.procurarTagPersistencia("pszvICMSDeson",campos);
							if(!pszICMS90.trim().isEmpty()){
								ICMS_90_aux.setvICMSDeson(Utils.procurarTagPersistencia("pszvICMSDeson",campos));
								// motDesICMS is stored without a blank test of its own once
								// vICMSDeson is non-blank.
								ICMS_90_aux.setmotDesICMS(Utils.procurarTagPersistencia("pszmotDesICMS",campos));
							}
							
						}else if (imposto.equals("Part")){
							// The header code for this group is Part, and its values go to
							// ICMS_part_aux.
							escolherObj("ICMSPart");	
							Utils.escolha_icms = "ICMSPart";
							ICMS_part_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_part_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_part_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							
							String ICMSPart = Utils.procurarTagPersistencia("pszpRedBC",campos);
							if(!ICMSPart.trim().isEmpty())
								ICMS_part_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							
							ICMS_part_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
							ICMS_part_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							ICMSPart =  Utils.procurarTagPersistencia("pszpMVAST",campos);
							if (!ICMSPart.trim().isEmpty())
								ICMS_part_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							ICMSPart = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if (!ICMSPart.trim().isEmpty())
								ICMS_part_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							
							ICMS_part_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_part_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							ICMS_part_aux.setpBCOp(Utils.procurarTagPersistencia("pszpBCOp",campos));
							ICMS_part_aux.setUFST(Utils.procurarTagPersistencia("pszUFST",campos));
							
						}else if (imposto.equals("ST")){
							// All six ICMSST values are stored without blank tests.
							escolherObj("ICMSST");	
							Utils.escolha_icms = "ICMSST";
							ICMS_sst_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_sst_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							ICMS_sst_aux.setvBCSTRet(Utils.procurarTagPersistencia("pszvBCSTRet",campos));
							ICMS_sst_aux.setvICMSSTRet(Utils.procurarTagPersistencia("pszvICMSSTRet",campos));
							ICMS_sst_aux.setvBCSTDest(Utils.procurarTagPersistencia("pszvBCSTDest",campos));
							ICMS_sst_aux.setvICMSSTDest(Utils.procurarTagPersistencia("pszvICMSSTDest",campos));
							
						}else if (imposto.equals("SN101")){
							// SN101 stores its four values without blank tests.
							escolherObj("ICMSSN101");	
							Utils.escolha_icms = "ICMSSN101";
							
							ICMS_101_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_101_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							ICMS_101_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN",campos));
							ICMS_101_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN",campos));
							
						}else if(imposto.equals("SN102")){
							// SN102 takes only orig and CSOSN from the sale.
							escolherObj("ICMSSN102");	
							Utils.escolha_icms = "ICMSSN102";
							
							ICMS_102_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_102_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							
						}
						else if(imposto.equals("SN201")){
							// SN201 guards only pMVAST and pRedBCST; the credit pair pCredSN and
							// vCredICMSSN is stored unguarded.
							escolherObj("ICMSSN201");	
							Utils.escolha_icms = "ICMSSN201";
							
							ICMS_201_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_201_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							ICMS_201_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							String SN201 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!SN201.trim().isEmpty())
								ICMS_201_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							SN201 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!SN201.trim().isEmpty())
								ICMS_201_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_201_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_201_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							ICMS_201_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN",campos));
							ICMS_201_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN",campos));
							
						}else if (imposto.equals("SN202")){
							// Unlike SN201, SN202 takes no credit values from the sale.
							escolherObj("ICMSSN202");	
							Utils.escolha_icms = "ICMSSN202";
							
							ICMS_202_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
							ICMS_202_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
							ICMS_202_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							String SN202 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!SN202.trim().isEmpty())
								ICMS_202_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							SN202 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!SN202.trim().isEmpty())
								ICMS_202_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_202_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_202_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
							
						
					}else if(imposto.equals("SN500")){
						// SN500 writes through setOrig with a capital O and takes only four values
						// from the sale.
						escolherObj("ICMSSN500");	
						Utils.escolha_icms = "ICMSSN500";
						
						ICMS_500_aux.setOrig(Utils.procurarTagPersistencia("pszOrig",campos));
						ICMS_500_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
						ICMS_500_aux.setvBCSTRet(Utils.procurarTagPersistencia("pszvBCSTRet",campos));
						ICMS_500_aux.setvICMSSTRet(Utils.procurarTagPersistencia("pszvICMSSTRet",campos));
						
					}else if(imposto.equals("SN900")){
						escolherObj("ICMSSN900");	
						Utils.escolha_icms = "ICMSSN900";
						
						ICMS_900_aux.setorig(Utils.procurarTagPersistencia("pszOrig",campos));
						ICMS_900_aux.setCSOSN(Utils.procurarTagPersistencia("pszCSOSN",campos));
						
						// SN900 has three guarded blocks keyed on pszModBC, pszModBCST and
						// pszpCredSN. Example: a sale that supplies only the credit pair stores
						// orig, CSOSN, pCredSN and vCredICMSSN and leaves every base and ST field
						// untouched.
						String SN900 = Utils.procurarTagPersistencia("pszModBC",campos);
						if(!SN900.trim().isEmpty()){
							ICMS_900_aux.setModBC(Utils.procurarTagPersistencia("pszModBC",campos));
							
							SN900 = Utils.procurarTagPersistencia("pszpRedBC",campos);
							if(!SN900.trim().isEmpty())
								ICMS_900_aux.setpRedBC(Utils.procurarTagPersistencia("pszpRedBC",campos));
							
							ICMS_900_aux.setpICMS(Utils.procurarTagPersistencia("pszpICMS",campos));
						}
						
						
						SN900 = Utils.procurarTagPersistencia("pszModBCST",campos);
						if(!SN900.trim().isEmpty()){
							ICMS_900_aux.setModBCST(Utils.procurarTagPersistencia("pszModBCST",campos));
							
							SN900 = Utils.procurarTagPersistencia("pszpMVAST",campos);
							if(!SN900.trim().isEmpty())
								ICMS_900_aux.setpMVAST(Utils.procurarTagPersistencia("pszpMVAST",campos));
							
							SN900 = Utils.procurarTagPersistencia("pszpRedBCST",campos);
							if(!SN900.trim().isEmpty())
								ICMS_900_aux.setpRedBCST(Utils.procurarTagPersistencia("pszpRedBCST",campos));
							
							ICMS_900_aux.setvBCST(Utils.procurarTagPersistencia("pszvBCST",campos));
							ICMS_900_aux.setpICMSST(Utils.procurarTagPersistencia("pszpICMSST",campos));
						}
						
						SN900 = Utils.procurarTagPersistencia("pszpCredSN",campos);
						if(!SN900.trim().isEmpty()){
							ICMS_900_aux.setpCredSN(Utils.procurarTagPersistencia("pszpCredSN",campos));
							ICMS_900_aux.setvCredICMSSN(Utils.procurarTagPersistencia("pszvCredICMSSN",campos));
						}
						
						
						
					}
				}else
					if(impostos[i].contains("PIS")){
							
							// A segment reaches here only if it contains no ICMS. Removing
							// D_CERQUILHA + PIS from the header leaves ALIQ, QTDE, NT, OUTR or SN;
							// any other code, ST included, matches no branch and is ignored.
							campos = impostos[i].split("\\"+Utils.D_PIPE);
							String imposto = campos[0].replace(Utils.D_CERQUILHA + "PIS", "");
								
							// From an ALIQ segment only CST and pPIS are taken.
							if (imposto.equals("ALIQ")){
								escolherObj("PISALIQ");
								Utils.escolha_pis = "PISALIQ";
								
								PIS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								PIS_aliq_aux.setpPIS(Utils.procurarTagPersistencia("pszpPIS",campos));
								
							}else if (imposto.equals("QTDE")){
								escolherObj("PISQTDE");
								Utils.escolha_pis = "PISQTDE";
								
								PIS_qtde_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								PIS_qtde_aux.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd",campos));
								
							}else if (imposto.equals("NT")){
								escolherObj("PISNT");
								Utils.escolha_pis = "PISNT";
								PIS_nt_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								
								
							}else if (imposto.equals("OUTR")){
								escolherObj("PISOUTR");
								Utils.escolha_pis = "PISOUTR";
								// Both optional values are read before CST is stored, and each is
								// written only when non-blank.
								String PISpPIS = Utils.procurarTagPersistencia("pszpPIS",campos);
								String PISvAliqProd = Utils.procurarTagPersistencia("pszvAliqProd",campos);
								
								PIS_outr_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								if(!PISpPIS.trim().equals(""))
									PIS_outr_aux.setpPIS(PISpPIS);
								
								if(!PISvAliqProd.trim().equals(""))
									PIS_outr_aux.setvAliqProd(PISvAliqProd);
									
							
							}else if (imposto.equals("SN")){
								escolherObj("PISSN");
								Utils.escolha_pis = "PISSN";
								
								// The SN case writes into the holder o_sn, not into the override
								// PIS_sn_aux, so fnLimparEstruturaAuxiliar does not clear it.
								o_sn.setCST(Utils.procurarTagPersistencia("pszCST",campos));
							}
						
							
							
						}else
							
							if( impostos[i].contains(Utils.D_CERQUILHA + "COFINS") ){
								// Removing D_CERQUILHA + COFINS from the header leaves the group
								// code, with the same set of codes as PIS.
								campos = impostos[i].split("\\"+Utils.D_PIPE);
								
								String imposto = campos[0].replace(Utils.D_CERQUILHA + "COFINS", "");
								
								if (imposto.equals("ALIQ")){
									escolherObj("COFINSALIQ");
									Utils.escolha_cofins = "COFINSALIQ";
									// From an ALIQ segment only CST and pCOFINS are taken.
									COFINS_aliq_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
									COFINS_aliq_aux.setpCOFINS(Utils.procurarTagPersistencia("pszpCOFINS",campos));
									
								}else if (imposto.equals("QTDE")){
									escolherObj("COFINSQTDE");
									Utils.escolha_cofins = "COFINSQTDE";
									COFINS_qtde_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
									COFINS_qtde_aux.setvAliqProd(Utils.procurarTagPersistencia("pszvAliqProd",campos));
									
								}else if (imposto.equals("NT")){
									
									escolherObj("COFINSNT");	
									Utils.escolha_cofins = "COFINSNT";
									COFINS_nt_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								
								}else if (imposto.equals("OUTR")){
									escolherObj("COFINSOUTR");
									Utils.escolha_cofins = "COFINSOUTR";
									// CST is stored first, then pCOFINS and vAliqProd only when
									// non-blank.
									COFINS_outr_aux.setCST(Utils.procurarTagPersistencia("pszCST",campos));
									
									String COFINSpCOFINS = Utils.procurarTagPersistencia("pszpCOFINS",campos);
									String COFINSvAliqProd = Utils.procurarTagPersistencia("pszvAliqProd",campos);
									
									if(!COFINSpCOFINS.trim().equals(""))	
									   COFINS_outr_aux.setpCOFINS(COFINSpCOFINS);
									
									if(!COFINSvAliqProd.trim().equals(""))
										COFINS_outr_aux.setvAliqProd(COFINSvAliqProd);
								
								}else if (imposto.equals("SN")){
									escolherObj("COFINSSN");
									Utils.escolha_cofins = "COFINSSN";
									// Like PIS, the SN case writes into the holder o_csn instead
									// of an override.
									o_csn.setCST(Utils.procurarTagPersistencia("pszCST",campos));
								}
								
								
							}else 
								if (impostos[i].contains("ISS")){
									
								// Only the QN code has a branch; a segment with any other ISS code
								// is ignored.
								campos = impostos[i].split("\\"+Utils.D_PIPE);
								
								String imposto = campos[0].replace(Utils.D_CERQUILHA + "ISS","");
							
									if(imposto.equals("QN")){
										escolherObj("ISSQN");
										Utils.escolha_iss = "ISSQN";
										
										// ISS values go straight into the shared holder o_qn.
										// These five are stored unguarded, so a missing key stores
										// whatever Utils.procurarTagPersistencia returns for it.
										o_qn.setvBC(Utils.procurarTagPersistencia("pszvBC",campos));
										o_qn.setvAliq(Utils.procurarTagPersistencia("pszvAliq",campos));
										o_qn.setvISSQN(Utils.procurarTagPersistencia("pszvISSQN",campos));
										o_qn.setcMunFG(Utils.procurarTagPersistencia("pszcMunFG",campos));
										o_qn.setcListServ(Utils.procurarTagPersistencia("pszcListServ",campos));
										
										
										// The deduction, discount, retention, service, location
										// and process values are guarded, so a blank value keeps
										// what o_qn held from the file or an earlier sale.
										String IssQN = Utils.procurarTagPersistencia("pszvDeducao",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvDeducao(Utils.procurarTagPersistencia("pszvDeducao",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvOutro",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvOutro(Utils.procurarTagPersistencia("pszvOutro",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvDescIncond",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvDescIncond(Utils.procurarTagPersistencia("pszvDescIncond",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvDescCond",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvDescCond(Utils.procurarTagPersistencia("pszvDescCond",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszvISSRet",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setvISSRet(Utils.procurarTagPersistencia("pszvISSRet",campos));
										
										// indISS and indIncentivo are stored without blank tests.
										o_qn.setIndISS(Utils.procurarTagPersistencia("pszindISS",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszcServico",campos);
										if(!IssQN.trim().isEmpty())
											o_qn.setcServico(Utils.procurarTagPersistencia("pszcServico",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszcMun",campos);
										if(!IssQN.trim().isEmpty())
										o_qn.setcMun(Utils.procurarTagPersistencia("pszcMun",campos));
										
										IssQN = Utils.procurarTagPersistencia("pszcPais",campos);
										if(!IssQN.trim().isEmpty())
										o_qn.setcPais(Utils.procurarTagPersistencia("pszcPais",campos));
										
										IssQN = Utils.procurarTagPersistencia("psznProcesso",campos);
										if(!IssQN.trim().isEmpty())
										o_qn.setnProcesso(Utils.procurarTagPersistencia("psznProcesso",campos));
										
										o_qn.setIndIncentivo(Utils.procurarTagPersistencia("pszindIncentivo",campos));
										
									
									}
									
								}
					}
			}
			
			
			// Uses this.ctx, not the ctx argument. With data already loaded and Utils.bLerGNE
			// false, this call returns without reading.
			Op_XmlAuxiliar.lerXmlAuxiliar(this.ctx);
			// Discards the overrides filled above, so later escolherObj lookups fall back to the
			// file holders.
			fnLimparEstruturaAuxiliar();
			// escolha_cofins, escolha_iss and escolha_pis are cleared, while escolha_icms keeps
			// the group recorded by this sale.
			Utils.escolha_cofins = "";
			Utils.escolha_iss = "";
			Utils.escolha_pis = "";
			
			
		}
		catch(Exception e){
			
			// The new exception carries only the message, so the original stack trace and type are
			// not passed on.
			throw new TelleviaException(e.getMessage());
		}
		
		
	}

	// Handles the auxiliary XML data for NFC-e: the shared auxiliary objects, the GNE refresh
	// routine, the access key generation and the CF-e status check.
	public static PisStAuxiliar PIS_st_aux = new PisStAuxiliar();
	/**
	 * Override objects for the SN and ST groups. escolherObj tests them and
	 * fnLimparEstruturaAuxiliar replaces them, but alteraImpVenda writes SN values into o_sn and
	 * o_csn and has no ST branch.
	 */
	public static PisSnAuxiliar PIS_sn_aux = new PisSnAuxiliar();
	public static CofinsStAuxiliar COFINS_st_aux = new CofinsStAuxiliar();
	public static CofinsSnAuxiliar COFINS_sn_aux = new CofinsSnAuxiliar();

	/**
	 * Re-registers and re-reads the auxiliary XML; any failure is replaced by a single
	 * TelleviaException, dropping the original cause.
	 */
	public void fnAtualizaGNE() {
		try {
			// Setting the flag makes lerXmlAuxiliar read the file even when its four tested values
			// are filled.
			Utils.bLerGNE = true;
			// Saving first means the values registrarInfoXmlAuxiliar copies from the holders,
			// including ISS values a sale wrote into o_qn, go to the file before it is read back.
			registrarInfoXmlAuxiliar(true, ctx);
			lerXmlAuxiliar(ctx);
			// The flag is reset only after both calls return; if either throws, it stays true and
			// later lerXmlAuxiliar calls keep rereading.
			Utils.bLerGNE = false;
		} catch (Exception e) {
			// The original cause is dropped, leaving only this fixed message.
			throw new TelleviaException("Nao foi possivel atualizar a GNE_Framework.xml");
		}
	}

	/**
	 * Replaces each per-sale override with a new object, so the next escolherObj lookup falls back
	 * to the file holders as long as the new objects' tested fields are blank. The holders o_sn,
	 * o_csn and o_qn, which sales write directly, are not reset.
	 */
	public void fnLimparEstruturaAuxiliar() {
		ICMS_00_aux = new Icms00Auxiliar();
		ICMS_10_aux = new Icms10Auxiliar();
		ICMS_20_aux = new Icms20Auxiliar();
		ICMS_30_aux = new Icms30Auxiliar();
		ICMS_40_aux = new Icms40Auxiliar();
		ICMS_51_aux = new Icms51Auxiliar();
		ICMS_60_aux = new Icms60Auxiliar();
		ICMS_70_aux = new Icms70Auxiliar();
		ICMS_90_aux = new Icms90Auxiliar();
		ICMS_sst_aux = new IcmsStAuxiliar();
		ICMS_101_aux = new IcmsSn101Auxiliar();
		ICMS_102_aux = new IcmsSn102Auxiliar();
		ICMS_201_aux = new IcmsSn201Auxiliar();
		ICMS_202_aux = new IcmsSn202Auxiliar();
		ICMS_500_aux = new IcmsSn500Auxiliar();
		ICMS_900_aux = new IcmsSn900Auxiliar();
		ICMS_part_aux = new IcmsPartAuxiliar();
		PIS_nt_aux = new PisNtAuxiliar();
		PIS_sn_aux = new PisSnAuxiliar();
		PIS_st_aux = new PisStAuxiliar();
		PIS_aliq_aux = new PisAliqAuxiliar();
		PIS_qtde_aux = new PisQtdeAuxiliar();
		PIS_outr_aux = new PisOutrAuxiliar();
		COFINS_nt_aux = new CofinsNtAuxiliar();
		COFINS_sn_aux = new CofinsSnAuxiliar();
		COFINS_st_aux = new CofinsStAuxiliar();
		COFINS_aliq_aux = new CofinsAliqAuxiliar();
		COFINS_qtde_aux = new CofinsQtdeAuxiliar();
		COFINS_outr_aux = new CofinsOutrAuxiliar();

	}

	/**
	 * Builds an access key of cUF, two-digit year and month, CNPJ, Mod, a three-digit series, a
	 * nine-digit number, tpEmis and an eight-digit cNF, then appends a modulo-11 check digit. It
	 * also passes the new cNF to Utils.RegAlterarValor. The Context argument is used only for that
	 * call, while the reread at the start uses the field ctx.
	 */
	public String gerarChaveAcesso(Context context) {
		// Reads through the field ctx; with data already loaded and Utils.bLerGNE false this
		// returns at once and the holders keep their current values.
		lerXmlAuxiliar(ctx);
		String chave = "", cNF = "";
		int nnf = 0, serie = 0;
		double mes;

		// The yy-MM pattern formats the device's current time in the default time zone, giving two
		// digits of year, a hyphen and two digits of month.
		String nAnoMes = new SimpleDateFormat("yy-MM").format(new Date(System.currentTimeMillis()));
		// The month part becomes a double, for example 3.0 for month 03, so the cNF formula below
		// runs in floating point.
		mes = Double.valueOf(nAnoMes.split("\\-")[1]);
		// Removing the hyphen leaves four characters, year then month, for the key.
		nAnoMes = nAnoMes.replace("-", "");

		// Contingency numbering applies only when tpEmis is exactly 9 and SerieContingencia is
		// exactly S; every other combination uses nNF and Serie.
		if (o_i.getTpEmis().equals("9") && o_c.getSerieContingencia().equals("S")) {
			nnf = Integer.valueOf(o_i.getCtgNNF());
			serie = Integer.valueOf(o_i.getCtgSerie());
		} else {
			nnf = Integer.valueOf(o_i.getnNF());
			serie = Integer.valueOf(o_i.getSerie());
		}

		// cNF is (month + number) × number, formatted with zero padding to at least eight digits
		// and cut to its first eight. Example: month 3 and number 1 give 4, so 00000004; number
		// 125 gives 128 × 125 = 16000, so 00016000; number 10000 gives 100030000, nine digits, cut
		// to 10003000.
		cNF = String.format("%08.0f", (mes + nnf) * nnf).substring(0, 8);
		// %03d and %09d only pad, so a series above 999 or a number above nine digits makes the
		// key longer. With a two-character cUF, a 14-character CNPJ and a two-character Mod, the
		// key before the check digit has 43 characters.
		chave = o_i.getcUF() + nAnoMes + o_em.getCNPJ() + o_i.getMod() + String.format("%03d", serie) + String.format("%09d", nnf) + o_i.getTpEmis() + cNF;
		// The new cNF is passed to Utils.RegAlterarValor under the name IDE\cNF before the check
		// digit is computed.
		Utils.RegAlterarValor("IDE\\cNF", cNF, 1, context);

		String strSoma1 = chave;
		char[] arrayC = strSoma1.toCharArray();
		// Holds one weighted product per character, so a key longer than 100 characters makes the
		// loop below throw ArrayIndexOutOfBoundsException.
		int[] arraySoma = new int[100];

		int cont = 0;
		int soma = 0, dig_verificador = 0;
		int multiplica = 2;

		// pesos de 2 a 9, da direita para a esquerda
		for (int i = arrayC.length - 1; i >= 0; i--) {
			// Every character is parsed as a single digit; any non-digit in cUF, CNPJ, Mod or
			// tpEmis makes Integer.valueOf throw NumberFormatException.
			arraySoma[cont] = Integer.valueOf("" + arrayC[i]) * multiplica;
			// Weights run 2, 3, …, 9 from the rightmost character and then restart at 2. Example:
			// the ninth character from the right gets 2 again.
			if (multiplica == 9) {
				multiplica = 2;
			} else {
				multiplica++;
			}

			cont++;
		}

		// Sums exactly as many products as there are characters, so unused slots of arraySoma are
		// never added.
		for (int i = 0; i < arrayC.length; i++) {
			soma = soma + arraySoma[i];
		}

		// A remainder of 0 or 1 gives the digit 0; any other remainder r gives 11 − r. Example:
		// for the key 43, 3 × 2 + 4 × 3 = 18, 18 mod 11 = 7, so the digit is 4; a sum of 12 leaves
		// remainder 1 and gives 0.
		if (soma % 11 == 0 || soma % 11 == 1) {
			dig_verificador = 0;
		} else {
			dig_verificador = 11 - (soma % 11);
		}
		// The digit, from 0 to 9, is appended as text, so the returned key is one character longer
		// than the concatenation.
		chave += dig_verificador;

		return chave;
	}

	/**
	 * Throws TelleviaException unless the stored EstadoCFe equals one of the comma-separated
	 * entries of statusPermitido. The message names the current state through the text chosen in
	 * the switch.
	 */
	public void maquinaStatus(String statusPermitido) {
		String status = null;

		String estado = o_c.getEstadoCFe();
		// EstadoCFe is parsed here, so null or non-numeric text throws before any comparison. Text
		// such as 02 parses to 2 for the message but still fails the string comparison against an
		// entry of 2.
		switch (Integer.valueOf(estado)) {
		case 0:
			status = "CF-e em estado inativo";
			break;
		case 1:
			status = "CF-e aberto";
			break;
		case 2:
			status = "CF-e em estado de venda";
			break;
		case 3:
			status = "CF-e em estado de totalizacao";
			break;
		case 4:
			status = "CF-e em estado de pagamento";
			break;
		case 5:
			status = "CF-e encerrado";
			break;
		case 6:
			status = "CF-e em estado de cancelamento";
			break;
		// Numbers outside 0 to 6 pass the switch with an empty status text, so a rejection message
		// then ends after the hyphen.
		default:
			status = "";
			break;
		}
		// split drops trailing empty strings, so 2, gives one entry, 2, while an empty
		// statusPermitido gives one empty entry that matches no parseable EstadoCFe.
		String[] estadoPermitido = statusPermitido.split(",");
		boolean cond = false;
		
		// With several entries, the comparison is exact string equality with no trimming. Example:
		// allowed 1,2 with EstadoCFe 3 throws with the text for state 3, and 1, 2 with EstadoCFe 2
		// also throws, because the second entry is " 2".
		if(estadoPermitido.length > 1){
			for (int i = 0; i < estadoPermitido.length; i++) {			
				if (estadoPermitido[i].equals(estado)) {
					cond = true;
				}
			}
			if (!cond) {
				throw new TelleviaException("Status atual - " + status);
			}
		}else if(!estadoPermitido[0].equals(estado)){
			// A single entry must equal EstadoCFe exactly; allowed 2 with EstadoCFe 2 passes.
			throw new TelleviaException("Status atual - " + status);	
		}
	}

}

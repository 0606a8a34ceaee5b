package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlAuxiliar;
import xmldom.XmlElement;
import xmldom.XmlNode;

import xmlparser.XmlParser;

import java.io.File;
import java.util.ArrayList;

public class Op_XmlAuxiliar {
	/**
	 * Shared by every instance, so the defaults written below are seen by any other user of this
	 * registry entry.
	 */
	public static ElementosXmlAuxiliar gs = (ElementosXmlAuxiliar) Objetos
			.getInstance(39);
	private Context ctx;
	ArrayList<String> retEnderEmit = new ArrayList<String>();
	ArrayList<String> retDest = new ArrayList<String>();
	ArrayList<String> retDet = new ArrayList<String>();
	ArrayList<String> retImp = new ArrayList<String>();
	ArrayList<String> retPag = new ArrayList<String>();
	ArrayList<String> retIde = new ArrayList<String>();
	ArrayList<ArrayList<String>> listaPag = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> listaVendas = new ArrayList<ArrayList<String>>();

	public static void verificarTipoImposto(String tipo, String CSTCSOSN,
			XmlElement slave) {
		// This lookup's result is never read in this method, but the cast still runs and fails if
		// the registry entry is not of this type.
		Xml_ElementosEnvioNFCe elementos = (Xml_ElementosEnvioNFCe) Objetos
				.getInstance(42);
		// Only the first child's parent is read, and that parent is slave itself, so slave must
		// have at least one child; with none, get(0) throws before anything is chosen.
		XmlNode parent = slave.children.get(0).getParent();
		// When the parent is not an XmlElement this leaves null and the getText call below throws,
		// so callers must pass element nodes.
		XmlElement elemento = parent instanceof XmlElement ? (XmlElement) parent : null;
		// Newlines and spaces are stripped so a tag holding only indentation counts as empty and
		// does not select a tax option.
		String conteudo = elemento.getText().replace("\n", "").replace(" ", "");
		// An empty tag keeps the earlier choice in Utils for this tax instead of clearing it.
		if (!conteudo.equals("")) {
			// An unknown tipo falls through every branch and changes nothing; the match is case
			// sensitive, so "pis" is ignored.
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
	 * Looks for GNE_Framework.xml in three places and stops at the first that loads; only when all
	 * fail are defaults built and a new file written.
	 */
	public void GerarXmlAuxiliar(Context ctx) {
		XmlParser xml = new XmlParser(0);
		this.ctx = ctx;
		try {
			// The fixed external SD card path is tried first, so a file there wins over one in app
			// storage.
			xml.load(new File("/storage/extSdCard", "GNE_Framework.xml"));
			// Each successful load returns at once, so the parsed content is not copied into gs
			// here.
			return;
		} catch (Exception e) {
			try {
				File file;
				// From Android 11 on, the file lives in the app's own external files directory, in
				// an IT4R folder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// getExternalFilesDir can return null when shared storage is unavailable; the
					// NullPointerException is caught by the outer handler and leads to writing
					// defaults.
					File dir = new File(this.ctx.getExternalFilesDir(null).getPath(), "IT4R");
					// mkdir creates only the last folder and its result is not checked; if it
					// fails, the load below fails and the defaults path runs.
					if (!dir.isDirectory()){
						dir.mkdir();
					}
					// The doubled slash resolves to the same IT4R folder created above.
					file = new File(this.ctx.getExternalFilesDir(null).getPath() + "//IT4R", "GNE_Framework.xml");
				} else {
					// Before Android 11 the file sits at the root of shared external storage.
					file = new File(Environment.getExternalStorageDirectory(), "GNE_Framework.xml");
				}

				xml.load(file);
				return;
			} catch (Exception e3) {
				// No configuration file could be loaded: fill in defaults and write a new one

				gs.vinculaxml();

				// Empty string means no value is configured; the same holds for the other fields
				// set to "" below.
				gs.ValidadeServ.setValue("");

				// Configuracoes
				gs.impressora.setValue("TELLEVIA"); // Escolha do tipo da
													// impressora
				gs.EmpCO.setValue("001"); // Codigo da empresa
				// Codes like this must match what the readers of gs.FRAMEWORKGNE compare against,
				// so change them only together with those readers.
				gs.Emissor.setValue("MIGRATE"); // Codigo do emissor
				gs.Modelo.setValue("NFC-e"); // Modelo (NFC-e / SAT )
				gs.TipoNF.setValue("1"); // Tipo operacao (entrada /
											// saida)
				gs.TipoAmbiente.setValue("3"); // Ambiente homologacao ou
												// producao
				gs.EstadoCFe.setValue("0"); // Estado do ambiente
											// contingencia
				gs.idToken.setValue("000001");
				gs.Token.setValue("0000011111111120140001"); // Token
				gs.CancInutilizaAutomatico.setValue("1"); // Cancelar /
															// Inutilizar
															// automatico
				gs.SalvarDanfePDF.setValue("0"); // Chave para salvar o
													// pdf do danfe
				gs.SalvarXMLPDF.setValue("0"); // Chave para salvar o
												// xml em pdf
				gs.historicoXML.setValue("0"); // Manter historico dos
												// xml's
				gs.ImpressaoCompleta.setValue("1"); // Imprimir cupom de
													// venda completo
				gs.NumeracaoAutomatica.setValue("1");// Chave para pegar o
														// numero da nota de
														// forma automatica
				gs.QrcodeBMP.setValue("0");
				// Flags in this block use "0" for off and "1" for on.
				gs.AjustarValorFPgto.setValue("0");
				gs.AvisoContingencia.setValue("0");
				gs.HabilitarSAT.setValue("0");
				gs.EnderecoServidor.setValue("");
				gs.NaoReenvioCont.setValue("0");
				gs.EmissaoOffLine.setValue("0");
				// "A" is one of the letters this setting takes for how values are rounded or cut;
				// keep it a single letter.
				gs.ArredondarTruncar.setValue("A");
				gs.LocalArquivos.setValue("");
				gs.LayoutImpressao.setValue("0");
				gs.VersaoQRCode.setValue("2");
				gs.versaoNT.setValue("400");
				gs.trocoNFCe.setValue("0");
				gs.SerieContingencia.setValue("N");
				gs.CodImpressaoSEFAZ.setValue("200");
				gs.dias.setValue("2");
				gs.MsgLeiDoImposto.setValue("Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)");
				gs.Habilitar.setValue("0");
				// Column indexes are joined by ";", the same separator set for the file below.
				gs.ColunasArquivo.setValue("0;4;5;6;7;1");
				gs.LocalArquivoNCM.setValue("INTERNO/IBPTAX.csv");
				gs.SeparadorArquivo.setValue(";");
				gs.Imprimir.setValue("0");
				gs.Titulo.setValue("Mensagem Promocional"); // Titulo
															// para a
															// mensagem
															// promocional
				gs.QtdLinhas.setValue("4"); // Quantidade de linhas a
											// serem impressas
				gs.RangeCtg.setValue("890;989"); // Faixa de CTG
													// contingencia

				// QRCODE
				gs.homoAC.setValue("http://www.hml.sefaznet.ac.gov.br/nfce/qrcode"); // QrCode
																						// AC
																						// Homologacao
				gs.prodAC.setValue("http://www.sefaznet.ac.gov.br/nfce/qrcode"); // QrCode
																					// AC
																					// Producao
				gs.ChaveConHomoAC.setValue("www.sefaznet.ac.gov.br/nfce/consulta");
				// For several states test and production share an address, so test notes point at
				// the live service.
				gs.ChaveConProdAC.setValue("www.sefaznet.ac.gov.br/nfce/consulta");

				gs.homoAL.setValue("http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp");
				gs.prodAL.setValue("http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp");
				gs.ChaveConHomoAL.setValue("www.sefaz.al.gov.br/nfce/consulta");
				gs.ChaveConProdAL.setValue("www.sefaz.al.gov.br/nfce/consulta");

				gs.homoAP.setValue("https://www.sefaz.ap.gov.br/nfcehml/nfce.php");
				gs.prodAP.setValue("https://www.sefaz.ap.gov.br/nfce/nfcep.php");
				gs.ChaveConHomoAP.setValue("www.sefaz.ap.gov.br/nfce/consulta");
				gs.ChaveConProdAP.setValue("www.sefaz.ap.gov.br/nfce/consulta");

				gs.homoAM.setValue("http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
				gs.prodAM.setValue("http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp");
				gs.ChaveConHomoAM.setValue("www.sefaz.am.gov.br/nfce/consulta");
				gs.ChaveConProdAM.setValue("www.sefaz.am.gov.br/nfce/consulta");

				gs.homoBA.setValue("http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx");
				gs.prodBA.setValue("http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx");
				gs.ChaveConHomoBA.setValue("http://hinternet.sefaz.ba.gov.br/nfce/consulta");
				gs.ChaveConProdBA.setValue("www.sefaz.ba.gov.br/nfce/consulta");

				gs.homoCE.setValue("http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html");
				gs.prodCE.setValue("http://nfce.sefaz.ce.gov.br/pages/ShowNFCe.html");
				gs.ChaveConHomoCE.setValue("www.sefaz.ce.gov.br/nfce/consulta");
				gs.ChaveConProdCE.setValue("www.sefaz.ce.gov.br/nfce/consulta");

				gs.homoDF.setValue("http://www.fazenda.df.gov.br/nfce/qrcode");
				gs.prodDF.setValue("http://www.fazenda.df.gov.br/nfce/qrcode");
				gs.ChaveConHomoDF.setValue("www.fazenda.df.gov.br/nfce/consulta");
				gs.ChaveConProdDF.setValue("www.fazenda.df.gov.br/nfce/consulta");

				gs.homoES.setValue("http://homologacao.sefaz.es.gov.br/ConsultaNFCe/");
				gs.prodES.setValue("http://app.sefaz.es.gov.br/ConsultaNFCe");
				gs.ChaveConHomoES.setValue("www.sefaz.es.gov.br/nfce/consulta");
				gs.ChaveConProdES.setValue("www.sefaz.es.gov.br/nfce/consulta");

				gs.homoGO.setValue("http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
				gs.prodGO.setValue("http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe");
				gs.ChaveConHomoGO.setValue("www.sefaz.go.gov.br/nfce/consulta");
				gs.ChaveConProdGO.setValue("www.sefaz.go.gov.br/nfce/consulta");

				gs.homoMA.setValue("http://homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
				gs.prodMA.setValue("http://nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp");
				gs.ChaveConHomoMA.setValue("www.sefaz.ma.gov.br/nfce/consulta");
				gs.ChaveConProdMA.setValue("www.sefaz.ma.gov.br/nfce/consulta");

				gs.homoMT.setValue("http://homologacao.sefaz.mt.gov.br/nfce/consultanfce");
				gs.prodMT.setValue("http://www.sefaz.mt.gov.br/nfce/consultanfce");
				gs.ChaveConHomoMT.setValue("http://homologacao.sefaz.mt.gov.br/nfce/consultanfce");
				gs.ChaveConProdMT.setValue("http://www.sefaz.mt.gov.br/nfce/consultanfce");

				gs.homoMG.setValue("https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml");
				gs.prodMG.setValue("https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml");
				gs.ChaveConHomoMG.setValue("https://hportalsped.fazenda.mg.gov.br/portalnfce");
				gs.ChaveConProdMG.setValue("https://portalsped.fazenda.mg.gov.br/portalnfce");

				gs.homoMS.setValue("http://www.dfe.ms.gov.br/nfce/qrcode");
				gs.prodMS.setValue("http://www.dfe.ms.gov.br/nfce/qrcode");
				gs.ChaveConHomoMS.setValue("www.dfe.ms.gov.br/nfce/consulta");
				gs.ChaveConProdMS.setValue("www.dfe.ms.gov.br/nfce/consulta");

				gs.homoPR.setValue("http://www.fazenda.pr.gov.br/nfce/qrcode");
				gs.prodPR.setValue("http://www.fazenda.pr.gov.br/nfce/qrcode");
				gs.ChaveConHomoPR.setValue("http://www.fazenda.pr.gov.br/nfce/consulta");
				gs.ChaveConProdPR.setValue("http://www.fazenda.pr.gov.br/nfce/consulta");

				gs.homoPA.setValue("https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam");
				gs.prodPA.setValue("https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam");
				gs.ChaveConHomoPA.setValue("www.sefa.pa.gov.br/nfce/consulta");
				gs.ChaveConProdPA.setValue("www.sefa.pa.gov.br/nfce/consulta");

				gs.homoPB.setValue("http://www.receita.pb.gov.br/nfcehom");
				gs.prodPB.setValue("http://www.receita.pb.gov.br/nfce");
				gs.ChaveConHomoPB.setValue("www.receita.pb.gov.br/nfcehom");
				gs.ChaveConProdPB.setValue("www.receita.pb.gov.br/nfce/consulta");

				gs.homoPE.setValue("http://nfcehomolog.sefaz.pe.gov.br/nfce/consulta");
				gs.prodPE.setValue("http://nfce.sefaz.pe.gov.br/nfce/consulta");
				gs.ChaveConHomoPE.setValue("nfce.sefaz.pe.gov.br/nfce/consulta");
				gs.ChaveConProdPE.setValue("nfce.sefaz.pe.gov.br/nfce/consulta");

				gs.homoPI.setValue("http://www.sefaz.pi.gov.br/nfce/qrcode");
				gs.prodPI.setValue("http://www.sefaz.pi.gov.br/nfce/qrcode");
				gs.ChaveConHomoPI.setValue("www.sefaz.pi.gov.br/nfce/consulta");
				gs.ChaveConProdPI.setValue("www.sefaz.pi.gov.br/nfce/consulta");

				gs.homoRO.setValue("http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
				gs.prodRO.setValue("http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp");
				gs.ChaveConHomoRO.setValue("www.sefin.ro.gov.br/nfce/consulta");
				gs.ChaveConProdRO.setValue("www.sefin.ro.gov.br/nfce/consulta");

				// The RR test entry is a raw IP and port rather than a host name.
				gs.homoRR.setValue("http://200.174.88.103:8080/nfce/servlet/qrcode");
				gs.prodRR.setValue("https://www.sefaz.rr.gov.br/nfce/servlet/qrcode");
				gs.ChaveConHomoRR.setValue("www.sefaz.rr.gov.br/nfce/consulta");
				gs.ChaveConProdRR.setValue("www.sefaz.rr.gov.br/nfce/consulta");

				gs.homoRN.setValue("http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx");
				gs.prodRN.setValue("http://nfce.set.rn.gov.br/consultarNFCe.aspx");
				gs.ChaveConHomoRN.setValue("www.set.rn.gov.br/nfce/consulta");
				gs.ChaveConProdRN.setValue("www.set.rn.gov.br/nfce/consulta");

				gs.homoRS.setValue("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
				gs.prodRS.setValue("https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx");
				gs.ChaveConHomoRS.setValue("www.sefaz.rs.gov.br/nfce/consulta");
				gs.ChaveConProdRS.setValue("www.sefaz.rs.gov.br/nfce/consulta");

				gs.homoRJ.setValue("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
				gs.prodRJ.setValue("http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode");
				gs.ChaveConHomoRJ.setValue("www.fazenda.rj.gov.br/nfce/consulta");
				gs.ChaveConProdRJ.setValue("www.fazenda.rj.gov.br/nfce/consulta");

				gs.homoSE.setValue("http://www.hom.nfe.se.gov.br/nfce/qrcode");
				gs.prodSE.setValue("http://www.nfce.se.gov.br/nfce/qrcode");
				gs.ChaveConHomoSE.setValue("http://www.hom.nfe.se.gov.br/nfce/consulta");
				gs.ChaveConProdSE.setValue("http://www.nfce.se.gov.br/nfce/consulta");

				gs.homoSP.setValue("https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode");
				gs.prodSP.setValue("https://www.nfce.fazenda.sp.gov.br/qrcode");
				gs.ChaveConHomoSP.setValue("https://www.homologacao.nfce.fazenda.sp.gov.br/consulta");
				gs.ChaveConProdSP.setValue("https://www.nfce.fazenda.sp.gov.br/consulta");

				gs.homoTO.setValue("http://homologacao.sefaz.to.gov.br/nfce/qrcode");
				gs.prodTO.setValue("http://www.sefaz.to.gov.br/nfce/qrcode");
				gs.ChaveConHomoTO.setValue("www.sefaz.to.gov.br/nfce/consulta");
				gs.ChaveConProdTO.setValue("www.sefaz.to.gov.br/nfce/consulta");

				gs.homoSC.setValue("https://hom.sat.sef.sc.gov.br/nfce/consulta"); // QrCode
																					// SC
																					// Homologacao
				gs.prodSC.setValue("https://sat.sef.sc.gov.br/nfce/consulta"); // QrCode
																				// SC
																				// Producao
				gs.ChaveConHomoSC.setValue("https://hom.sat.sef.sc.gov.br/nfce/consulta");
				gs.ChaveConProdSC.setValue("https://sat.sef.sc.gov.br/nfce/consulta");

				// Default issue data; cUF and cMunFG must stay consistent with each other as codes
				// for the same place.
				gs.cUF.setValue("43");
				gs.cNF.setValue("17102544");
				gs.nNF.setValue("1");
				gs.natOP.setValue("Venda");
				gs.indPag.setValue("0");
				// Model 65 identifies an NFC-e, matching the "NFC-e" Modelo above.
				gs.Mod.setValue("65");
				gs.Serie.setValue("1");
				gs.tpNF.setValue("1");
				gs.idDest.setValue("1");
				gs.cMunFG.setValue("4321808");
				gs.tpImp.setValue("4");
				gs.tpEmis.setValue("1");
				gs.finNfe.setValue("1");
				gs.indFinal.setValue("1");
				gs.indPres.setValue("1");
				gs.verProc.setValue("1.0");
				gs.xJust.setValue("Envio em contingencia por falha de comunicacao com servidor Sefaz");
				gs.ctgSerie.setValue("0");
				gs.ctgNNF.setValue("0");

				// Issuer data are placeholders with the right digit counts, 14 for CNPJ, 11 for
				// CPF, 8 for CEP, and must be replaced before real use.
				gs.CNPJ.setValue("11111111111111");
				gs.CPF.setValue("22222222222");
				gs.xNome.setValue("Razao Social");
				gs.xLgr.setValue("Logradouro");
				gs.Nro.setValue("001");
				gs.xBairro.setValue("Bairro");
				gs.cMun.setValue("4321808");
				gs.xMun.setValue("Municipio");
				// UF says SP while cUF and cMun keep other codes, so the defaults do not name one
				// single state.
				gs.UF.setValue("SP");
				gs.CEP.setValue("11111111");
				gs.IE.setValue("11111111111111");
				gs.CRT.setValue("1");

				gs.modFrete.setValue("9");
				gs.NCM.setValue("01061200");
				gs.CFOP.setValue("5102");
				gs.indTot.setValue("1");
				gs.orig.setValue("0");
				gs.CST.setValue("00");
				gs.modBC.setValue("3");

				// Writing happens only after every field is set, so the saved file holds the whole
				// default set; if this write fails, the next call tries all three loads again and
				// writes once more.
				Utils.gravarArquivoXml(gs.FRAMEWORKGNE, "GNE_Framework.xml", ctx);
			}
		}
	}
}

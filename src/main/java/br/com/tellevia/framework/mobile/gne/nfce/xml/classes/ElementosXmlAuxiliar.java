package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import xmldom.XmlDocument;
import xmldom.XmlElement;

/**
 * Element tree of GNE_Framework.xml. Each public field is one value element, named after the
 * tag it is written as; where several groups use the same tag, the field carries a suffix of its
 * group (orig10 is the orig tag of IMPOSTO/ICMS/ICMS10). The group elements are private.
 * vinculaxml places every element under its group and every group under FRAMEWORKGNE; the layout
 * is the one Op_XmlAuxiliar.lerXmlAuxiliar reads back.
 */
public class ElementosXmlAuxiliar {

	// Root element and the document that holds it
	private XmlElement raiz = new XmlElement("FRAMEWORKGNE");
	public XmlDocument FRAMEWORKGNE = new XmlDocument(raiz);

	// Group elements
	private XmlElement gCONFIGURACAO = new XmlElement("CONFIGURACAO");
	private XmlElement gCONFIGURACAO_EMAIL = new XmlElement("EMAIL");
	private XmlElement gCONFIGURACAO_NT = new XmlElement("NT");
	private XmlElement gAVISOSERV = new XmlElement("AVISOSERV");
	private XmlElement gNFCE = new XmlElement("NFCE");
	private XmlElement gNFCE_MSGPROMOCIONAL = new XmlElement("MSGPROMOCIONAL");
	private XmlElement gNFCE_LEIDOIMPOSTO = new XmlElement("LEIDOIMPOSTO");
	private XmlElement gNFCE_PROCREF = new XmlElement("PROCREF");
	private XmlElement gURLS = new XmlElement("URLS");
	private XmlElement gURLS_AC = new XmlElement("AC");
	private XmlElement gURLS_AL = new XmlElement("AL");
	private XmlElement gURLS_AP = new XmlElement("AP");
	private XmlElement gURLS_AM = new XmlElement("AM");
	private XmlElement gURLS_BA = new XmlElement("BA");
	private XmlElement gURLS_CE = new XmlElement("CE");
	private XmlElement gURLS_DF = new XmlElement("DF");
	private XmlElement gURLS_ES = new XmlElement("ES");
	private XmlElement gURLS_GO = new XmlElement("GO");
	private XmlElement gURLS_MA = new XmlElement("MA");
	private XmlElement gURLS_MT = new XmlElement("MT");
	private XmlElement gURLS_MS = new XmlElement("MS");
	private XmlElement gURLS_MG = new XmlElement("MG");
	private XmlElement gURLS_PR = new XmlElement("PR");
	private XmlElement gURLS_PB = new XmlElement("PB");
	private XmlElement gURLS_PA = new XmlElement("PA");
	private XmlElement gURLS_PE = new XmlElement("PE");
	private XmlElement gURLS_PI = new XmlElement("PI");
	private XmlElement gURLS_RJ = new XmlElement("RJ");
	private XmlElement gURLS_RN = new XmlElement("RN");
	private XmlElement gURLS_RS = new XmlElement("RS");
	private XmlElement gURLS_RO = new XmlElement("RO");
	private XmlElement gURLS_RR = new XmlElement("RR");
	private XmlElement gURLS_SC = new XmlElement("SC");
	private XmlElement gURLS_SE = new XmlElement("SE");
	private XmlElement gURLS_SP = new XmlElement("SP");
	private XmlElement gURLS_TO = new XmlElement("TO");
	private XmlElement gIDE = new XmlElement("IDE");
	private XmlElement gEMIT = new XmlElement("EMIT");
	private XmlElement gEMIT_ENDEREMIT = new XmlElement("ENDEREMIT");
	private XmlElement ginfIntermed = new XmlElement("infIntermed");
	private XmlElement gTRANSP = new XmlElement("TRANSP");
	private XmlElement gPROD = new XmlElement("PROD");
	private XmlElement gPROD_MED = new XmlElement("MED");
	private XmlElement gPROD_COMB = new XmlElement("COMB");
	private XmlElement gPROD_CIDE = new XmlElement("CIDE");
	private XmlElement ginfRespTec = new XmlElement("infRespTec");
	private XmlElement gIMPOSTO = new XmlElement("IMPOSTO");
	private XmlElement gIMPOSTO_ICMS = new XmlElement("ICMS");
	private XmlElement gIMPOSTO_ICMS_ICMS00 = new XmlElement("ICMS00");
	private XmlElement gIMPOSTO_ICMS_ICMS10 = new XmlElement("ICMS10");
	private XmlElement gIMPOSTO_ICMS_ICMS20 = new XmlElement("ICMS20");
	private XmlElement gIMPOSTO_ICMS_ICMS30 = new XmlElement("ICMS30");
	private XmlElement gIMPOSTO_ICMS_ICMS40 = new XmlElement("ICMS40");
	private XmlElement gIMPOSTO_ICMS_ICMS51 = new XmlElement("ICMS51");
	private XmlElement gIMPOSTO_ICMS_ICMS60 = new XmlElement("ICMS60");
	private XmlElement gIMPOSTO_ICMS_ICMS70 = new XmlElement("ICMS70");
	private XmlElement gIMPOSTO_ICMS_ICMS90 = new XmlElement("ICMS90");
	private XmlElement gIMPOSTO_ICMS_ICMSPart = new XmlElement("ICMSPart");
	private XmlElement gIMPOSTO_ICMS_ICMSST = new XmlElement("ICMSST");
	private XmlElement gIMPOSTO_ICMS_ICMSSN101 = new XmlElement("ICMSSN101");
	private XmlElement gIMPOSTO_ICMS_ICMSSN102 = new XmlElement("ICMSSN102");
	private XmlElement gIMPOSTO_ICMS_ICMSSN201 = new XmlElement("ICMSSN201");
	private XmlElement gIMPOSTO_ICMS_ICMSSN202 = new XmlElement("ICMSSN202");
	private XmlElement gIMPOSTO_ICMS_ICMSSN500 = new XmlElement("ICMSSN500");
	private XmlElement gIMPOSTO_ICMS_ICMSSN900 = new XmlElement("ICMSSN900");
	private XmlElement gIMPOSTO_PIS = new XmlElement("PIS");
	private XmlElement gIMPOSTO_PIS_PISALIQ = new XmlElement("PISALIQ");
	private XmlElement gIMPOSTO_PIS_PISQTDE = new XmlElement("PISQTDE");
	private XmlElement gIMPOSTO_PIS_PISNT = new XmlElement("PISNT");
	private XmlElement gIMPOSTO_PIS_PISOUTR = new XmlElement("PISOUTR");
	private XmlElement gIMPOSTO_PIS_PISST = new XmlElement("PISST");
	private XmlElement gIMPOSTO_COFINS = new XmlElement("COFINS");
	private XmlElement gIMPOSTO_COFINS_COFINSALIQ = new XmlElement("COFINSALIQ");
	private XmlElement gIMPOSTO_COFINS_COFINSQTDE = new XmlElement("COFINSQTDE");
	private XmlElement gIMPOSTO_COFINS_COFINSNT = new XmlElement("COFINSNT");
	private XmlElement gIMPOSTO_COFINS_COFINSOUTR = new XmlElement("COFINSOUTR");
	private XmlElement gIMPOSTO_COFINS_COFINSST = new XmlElement("COFINSST");
	private XmlElement gIMPOSTO_ISSQN = new XmlElement("ISSQN");

	// CONFIGURACAO
	public XmlElement ValidadeServ = new XmlElement("ValidadeServ");
	public XmlElement EmpPK = new XmlElement("EmpPK");
	public XmlElement EmpCK = new XmlElement("EmpCK");
	public XmlElement EmpCO = new XmlElement("EmpCO");
	public XmlElement Modelo = new XmlElement("Modelo");
	public XmlElement TipoNF = new XmlElement("TipoNF");
	public XmlElement TipoAmbiente = new XmlElement("TipoAmbiente");
	public XmlElement EstadoCFe = new XmlElement("EstadoCFe");
	public XmlElement impressora = new XmlElement("Impressora");
	public XmlElement idToken = new XmlElement("IdToken");
	public XmlElement Emissor = new XmlElement("Emissor");
	public XmlElement Token = new XmlElement("Token");
	public XmlElement CancInutilizaAutomatico = new XmlElement("CancInutilizaAutomatico");
	public XmlElement SalvarDanfePDF = new XmlElement("SalvarDanfePDF");
	public XmlElement SalvarXMLPDF = new XmlElement("SalvarXMLPDF");
	public XmlElement historicoXML = new XmlElement("HistoricoXML");
	public XmlElement LayoutImpressao = new XmlElement("LayoutImpressao");
	public XmlElement ImpressaoCompleta = new XmlElement("ImpressaoCompleta");
	public XmlElement AjustarValorFPgto = new XmlElement("AjustarValorFPgto");
	public XmlElement NumeracaoAutomatica = new XmlElement("NumeracaoAutomatica");
	public XmlElement QrcodeBMP = new XmlElement("QrcodeBMP");
	public XmlElement AvisoContingencia = new XmlElement("AvisoContingencia");
	public XmlElement HabilitarSAT = new XmlElement("HabilitarSAT");
	public XmlElement EnderecoServidor = new XmlElement("EnderecoServidor");
	public XmlElement trocoNFCe = new XmlElement("TrocoUltimaNFCe");
	public XmlElement CodImpressaoSEFAZ = new XmlElement("CodImpressaoSEFAZ");
	public XmlElement ArredondarTruncar = new XmlElement("ArredondarTruncar");
	public XmlElement LocalArquivos = new XmlElement("LocalArquivos");
	public XmlElement LocalLogo = new XmlElement("LocalLogo");
	public XmlElement VersaoQRCode = new XmlElement("VersaoQRCode");
	public XmlElement SerieContingencia = new XmlElement("SerieContingencia");

	// CONFIGURACAO/EMAIL
	public XmlElement ServidorSMTP = new XmlElement("ServidorSMTP");
	public XmlElement Conta = new XmlElement("Conta");
	public XmlElement Senha = new XmlElement("Senha");
	public XmlElement Porta = new XmlElement("Porta");

	// CONFIGURACAO/NT
	public XmlElement versaoNT = new XmlElement("VersaoNT");

	// AVISOSERV
	public XmlElement email = new XmlElement("email");
	public XmlElement dias = new XmlElement("dias");

	// NFCE
	public XmlElement chaveAcesso = new XmlElement("ChaveAcesso");
	public XmlElement protocolo = new XmlElement("ProtocoloAutorizacao");
	public XmlElement urlQRCode = new XmlElement("urlQRCode");
	public XmlElement MsgLeiDoImposto = new XmlElement("MsgLeiDoImposto");
	public XmlElement NaoReenvioCont = new XmlElement("NaoReenvioCont");
	public XmlElement EmissaoOffLine = new XmlElement("EmissaoOffLine");
	public XmlElement RangeCtg = new XmlElement("RangeCtg");

	// NFCE/MSGPROMOCIONAL
	public XmlElement Imprimir = new XmlElement("Imprimir");
	public XmlElement Titulo = new XmlElement("Titulo");
	public XmlElement QtdLinhas = new XmlElement("QtdLinhas");

	// NFCE/LEIDOIMPOSTO
	public XmlElement Habilitar = new XmlElement("Habilitar");
	public XmlElement ColunasArquivo = new XmlElement("ColunasArquivo");
	public XmlElement LocalArquivoNCM = new XmlElement("LocalArquivoNCM");
	public XmlElement SeparadorArquivo = new XmlElement("SeparadorArquivo");

	// NFCE/PROCREF
	public XmlElement NProc = new XmlElement("NProc");
	public XmlElement IndProc = new XmlElement("IndProc");
	public XmlElement tpAto = new XmlElement("tpAto");

	// URLS/AC
	public XmlElement homoAC = new XmlElement("Homologacao");
	public XmlElement prodAC = new XmlElement("Producao");
	public XmlElement ChaveConHomoAC = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdAC = new XmlElement("ChaveConsultaProducao");

	// URLS/AL
	public XmlElement homoAL = new XmlElement("Homologacao");
	public XmlElement prodAL = new XmlElement("Producao");
	public XmlElement ChaveConHomoAL = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdAL = new XmlElement("ChaveConsultaProducao");

	// URLS/AP
	public XmlElement homoAP = new XmlElement("Homologacao");
	public XmlElement prodAP = new XmlElement("Producao");
	public XmlElement ChaveConHomoAP = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdAP = new XmlElement("ChaveConsultaProducao");

	// URLS/AM
	public XmlElement homoAM = new XmlElement("Homologacao");
	public XmlElement prodAM = new XmlElement("Producao");
	public XmlElement ChaveConHomoAM = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdAM = new XmlElement("ChaveConsultaProducao");

	// URLS/BA
	public XmlElement homoBA = new XmlElement("Homologacao");
	public XmlElement prodBA = new XmlElement("Producao");
	public XmlElement ChaveConHomoBA = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdBA = new XmlElement("ChaveConsultaProducao");

	// URLS/CE
	public XmlElement homoCE = new XmlElement("Homologacao");
	public XmlElement prodCE = new XmlElement("Producao");
	public XmlElement ChaveConHomoCE = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdCE = new XmlElement("ChaveConsultaProducao");

	// URLS/DF
	public XmlElement homoDF = new XmlElement("Homologacao");
	public XmlElement prodDF = new XmlElement("Producao");
	public XmlElement ChaveConHomoDF = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdDF = new XmlElement("ChaveConsultaProducao");

	// URLS/ES
	public XmlElement homoES = new XmlElement("Homologacao");
	public XmlElement prodES = new XmlElement("Producao");
	public XmlElement ChaveConHomoES = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdES = new XmlElement("ChaveConsultaProducao");

	// URLS/GO
	public XmlElement homoGO = new XmlElement("Homologacao");
	public XmlElement prodGO = new XmlElement("Producao");
	public XmlElement ChaveConHomoGO = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdGO = new XmlElement("ChaveConsultaProducao");

	// URLS/MA
	public XmlElement homoMA = new XmlElement("Homologacao");
	public XmlElement prodMA = new XmlElement("Producao");
	public XmlElement ChaveConHomoMA = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdMA = new XmlElement("ChaveConsultaProducao");

	// URLS/MT
	public XmlElement homoMT = new XmlElement("Homologacao");
	public XmlElement prodMT = new XmlElement("Producao");
	public XmlElement ChaveConHomoMT = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdMT = new XmlElement("ChaveConsultaProducao");

	// URLS/MS
	public XmlElement homoMS = new XmlElement("Homologacao");
	public XmlElement prodMS = new XmlElement("Producao");
	public XmlElement ChaveConHomoMS = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdMS = new XmlElement("ChaveConsultaProducao");

	// URLS/MG
	public XmlElement homoMG = new XmlElement("Homologacao");
	public XmlElement prodMG = new XmlElement("Producao");
	public XmlElement ChaveConHomoMG = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdMG = new XmlElement("ChaveConsultaProducao");

	// URLS/PR
	public XmlElement homoPR = new XmlElement("Homologacao");
	public XmlElement prodPR = new XmlElement("Producao");
	public XmlElement ChaveConHomoPR = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdPR = new XmlElement("ChaveConsultaProducao");

	// URLS/PB
	public XmlElement homoPB = new XmlElement("Homologacao");
	public XmlElement prodPB = new XmlElement("Producao");
	public XmlElement ChaveConHomoPB = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdPB = new XmlElement("ChaveConsultaProducao");

	// URLS/PA
	public XmlElement homoPA = new XmlElement("Homologacao");
	public XmlElement prodPA = new XmlElement("Producao");
	public XmlElement ChaveConHomoPA = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdPA = new XmlElement("ChaveConsultaProducao");

	// URLS/PE
	public XmlElement homoPE = new XmlElement("Homologacao");
	public XmlElement prodPE = new XmlElement("Producao");
	public XmlElement ChaveConHomoPE = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdPE = new XmlElement("ChaveConsultaProducao");

	// URLS/PI
	public XmlElement homoPI = new XmlElement("Homologacao");
	public XmlElement prodPI = new XmlElement("Producao");
	public XmlElement ChaveConHomoPI = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdPI = new XmlElement("ChaveConsultaProducao");

	// URLS/RJ
	public XmlElement homoRJ = new XmlElement("Homologacao");
	public XmlElement prodRJ = new XmlElement("Producao");
	public XmlElement ChaveConHomoRJ = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdRJ = new XmlElement("ChaveConsultaProducao");

	// URLS/RN
	public XmlElement homoRN = new XmlElement("Homologacao");
	public XmlElement prodRN = new XmlElement("Producao");
	public XmlElement ChaveConHomoRN = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdRN = new XmlElement("ChaveConsultaProducao");

	// URLS/RS
	public XmlElement homoRS = new XmlElement("Homologacao");
	public XmlElement prodRS = new XmlElement("Producao");
	public XmlElement ChaveConHomoRS = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdRS = new XmlElement("ChaveConsultaProducao");

	// URLS/RO
	public XmlElement homoRO = new XmlElement("Homologacao");
	public XmlElement prodRO = new XmlElement("Producao");
	public XmlElement ChaveConHomoRO = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdRO = new XmlElement("ChaveConsultaProducao");

	// URLS/RR
	public XmlElement homoRR = new XmlElement("Homologacao");
	public XmlElement prodRR = new XmlElement("Producao");
	public XmlElement ChaveConHomoRR = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdRR = new XmlElement("ChaveConsultaProducao");

	// URLS/SC
	public XmlElement homoSC = new XmlElement("Homologacao");
	public XmlElement prodSC = new XmlElement("Producao");
	public XmlElement ChaveConHomoSC = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdSC = new XmlElement("ChaveConsultaProducao");

	// URLS/SE
	public XmlElement homoSE = new XmlElement("Homologacao");
	public XmlElement prodSE = new XmlElement("Producao");
	public XmlElement ChaveConHomoSE = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdSE = new XmlElement("ChaveConsultaProducao");

	// URLS/SP
	public XmlElement homoSP = new XmlElement("Homologacao");
	public XmlElement prodSP = new XmlElement("Producao");
	public XmlElement ChaveConHomoSP = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdSP = new XmlElement("ChaveConsultaProducao");

	// URLS/TO
	public XmlElement homoTO = new XmlElement("Homologacao");
	public XmlElement prodTO = new XmlElement("Producao");
	public XmlElement ChaveConHomoTO = new XmlElement("ChaveConsultaHomologacao");
	public XmlElement ChaveConProdTO = new XmlElement("ChaveConsultaProducao");

	// IDE
	public XmlElement cUF = new XmlElement("cUF");
	public XmlElement cNF = new XmlElement("cNF");
	public XmlElement nNF = new XmlElement("nNF");
	public XmlElement natOP = new XmlElement("natOP");
	public XmlElement indPag = new XmlElement("indPag");
	public XmlElement Mod = new XmlElement("Mod");
	public XmlElement Serie = new XmlElement("Serie");
	public XmlElement tpNF = new XmlElement("tpNF");
	public XmlElement idDest = new XmlElement("idDest");
	public XmlElement cMunFG = new XmlElement("cMunFG");
	public XmlElement tpImp = new XmlElement("tpImp");
	public XmlElement tpEmis = new XmlElement("tpEmis");
	public XmlElement finNfe = new XmlElement("finNfe");
	public XmlElement indFinal = new XmlElement("indFinal");
	public XmlElement indPres = new XmlElement("indPres");
	public XmlElement verProc = new XmlElement("verProc");
	public XmlElement indIntermed = new XmlElement("indIntermed");
	public XmlElement xJust = new XmlElement("xJust");
	public XmlElement ctgSerie = new XmlElement("ctgSerie");
	public XmlElement ctgNNF = new XmlElement("ctgNNF");

	// EMIT
	public XmlElement CNPJ = new XmlElement("CNPJ");
	public XmlElement CPF = new XmlElement("CPF");
	public XmlElement xNome = new XmlElement("xNome");
	public XmlElement IE = new XmlElement("IE");
	public XmlElement IM = new XmlElement("IM");
	public XmlElement CRT = new XmlElement("CRT");

	// EMIT/ENDEREMIT
	public XmlElement xLgr = new XmlElement("xLgr");
	public XmlElement Nro = new XmlElement("Nro");
	public XmlElement xBairro = new XmlElement("xBairro");
	public XmlElement cMun = new XmlElement("cMun");
	public XmlElement xMun = new XmlElement("xMun");
	public XmlElement UF = new XmlElement("UF");
	public XmlElement CEP = new XmlElement("CEP");

	// infIntermed
	public XmlElement CNPJ_Intermed = new XmlElement("CNPJ");
	public XmlElement idCadIntTran = new XmlElement("idCadIntTran");

	// TRANSP
	public XmlElement modFrete = new XmlElement("modFrete");

	// PROD
	public XmlElement NCM = new XmlElement("NCM");
	public XmlElement CEST = new XmlElement("CEST");
	public XmlElement indEscala = new XmlElement("indEscala");
	public XmlElement CNPJFab = new XmlElement("CNPJFab");
	public XmlElement cBenef = new XmlElement("cBenef");
	public XmlElement CFOP = new XmlElement("CFOP");
	public XmlElement indTot = new XmlElement("indTot");
	public XmlElement cEAN = new XmlElement("cEAN");
	public XmlElement cEANTrib = new XmlElement("cEANTrib");
	public XmlElement cBarra = new XmlElement("cBarra");
	public XmlElement cBarraTrib = new XmlElement("cBarraTrib");

	// PROD/MED
	public XmlElement cProdANVISA = new XmlElement("cProdANVISA");
	public XmlElement nLote = new XmlElement("nLote");
	public XmlElement qLote = new XmlElement("qLote");
	public XmlElement dFab = new XmlElement("dFab");
	public XmlElement dVal = new XmlElement("dVal");
	public XmlElement vPMC = new XmlElement("vPMC");

	// PROD/COMB
	public XmlElement cProdANP = new XmlElement("cProdANP");
	public XmlElement descANP = new XmlElement("descANP");
	public XmlElement pGLP = new XmlElement("pGLP");
	public XmlElement pGNn = new XmlElement("pGNn");
	public XmlElement pGNi = new XmlElement("pGNi");
	public XmlElement vPart = new XmlElement("vPart");
	public XmlElement CODIF = new XmlElement("CODIF");
	public XmlElement qTemp = new XmlElement("qTemp");
	public XmlElement UFCons = new XmlElement("UFCons");

	// PROD/CIDE
	public XmlElement qBCProd = new XmlElement("qBCProd");
	public XmlElement vAliqProd = new XmlElement("vAliqProd");
	public XmlElement vCIDE = new XmlElement("vCIDE");

	// infRespTec
	public XmlElement irtCNPJ = new XmlElement("CNPJ");
	public XmlElement irtxContato = new XmlElement("xContato");
	public XmlElement irtemail = new XmlElement("email");
	public XmlElement irtFone = new XmlElement("Fone");
	public XmlElement irtidCSRT = new XmlElement("idCSRT");
	public XmlElement irtCSRT = new XmlElement("CSRT");

	// IMPOSTO/ICMS/ICMS00
	public XmlElement orig = new XmlElement("orig");
	public XmlElement CST = new XmlElement("CST");
	public XmlElement modBC = new XmlElement("modBC");
	public XmlElement vBC = new XmlElement("vBC");
	public XmlElement pICMS = new XmlElement("pICMS");
	public XmlElement vICMS = new XmlElement("vICMS");
	public XmlElement pFCP = new XmlElement("pFCP");
	public XmlElement vFCP = new XmlElement("vFCP");

	// IMPOSTO/ICMS/ICMS10
	public XmlElement orig10 = new XmlElement("orig");
	public XmlElement CST10 = new XmlElement("CST");
	public XmlElement modBC10 = new XmlElement("modBC");
	public XmlElement vBC10 = new XmlElement("vBC");
	public XmlElement pICMS10 = new XmlElement("pICMS");
	public XmlElement vICMS10 = new XmlElement("vICMS");
	public XmlElement vBCFCP10 = new XmlElement("vBCFCP");
	public XmlElement pFCP10 = new XmlElement("pFCP");
	public XmlElement vFCP10 = new XmlElement("vFCP");
	public XmlElement modBCST10 = new XmlElement("modBCST");
	public XmlElement pMVAST10 = new XmlElement("pMVAST");
	public XmlElement pRedBCST10 = new XmlElement("pRedBCST");
	public XmlElement vBCST10 = new XmlElement("vBCST");
	public XmlElement pICMSST10 = new XmlElement("pICMSST");
	public XmlElement vICMSST10 = new XmlElement("vICMSST");
	public XmlElement vBCFCPST10 = new XmlElement("vBCFCPST");
	public XmlElement pFCPST10 = new XmlElement("pFCPST");
	public XmlElement vFCPST10 = new XmlElement("vFCPST");

	// IMPOSTO/ICMS/ICMS20
	public XmlElement orig20 = new XmlElement("orig");
	public XmlElement CST20 = new XmlElement("CST");
	public XmlElement modBC20 = new XmlElement("modBC");
	public XmlElement pRedBC20 = new XmlElement("pRedBC");
	public XmlElement vBC20 = new XmlElement("vBC");
	public XmlElement pICMS20 = new XmlElement("pICMS");
	public XmlElement vICMS20 = new XmlElement("vICMS");
	public XmlElement vBCFCP20 = new XmlElement("vBCFCP");
	public XmlElement pFCP20 = new XmlElement("pFCP");
	public XmlElement vFCP20 = new XmlElement("vFCP");
	public XmlElement vICMSDeson20 = new XmlElement("vICMSDeson");
	public XmlElement motDesICMS20 = new XmlElement("motDesICMS");

	// IMPOSTO/ICMS/ICMS30
	public XmlElement orig30 = new XmlElement("orig");
	public XmlElement CST30 = new XmlElement("CST");
	public XmlElement modBCST30 = new XmlElement("modBCST");
	public XmlElement pMVAST30 = new XmlElement("pMVAST");
	public XmlElement pRedBCST30 = new XmlElement("pRedBCST");
	public XmlElement vBCST30 = new XmlElement("vBCST");
	public XmlElement pICMSST30 = new XmlElement("pICMSST");
	public XmlElement vICMSST30 = new XmlElement("vICMSST");
	public XmlElement vBCFCPST30 = new XmlElement("vBCFCPST");
	public XmlElement pFCPST30 = new XmlElement("pFCPST");
	public XmlElement vFCPST30 = new XmlElement("vFCPST");
	public XmlElement vICMSDeson30 = new XmlElement("vICMSDeson");
	public XmlElement motDesICMS30 = new XmlElement("motDesICMS");

	// IMPOSTO/ICMS/ICMS40
	public XmlElement orig40 = new XmlElement("orig");
	public XmlElement CST40 = new XmlElement("CST");
	public XmlElement vICMSDeson40 = new XmlElement("vICMSDeson");
	public XmlElement motDesICMS40 = new XmlElement("motDesICMS");

	// IMPOSTO/ICMS/ICMS51
	public XmlElement orig51 = new XmlElement("orig");
	public XmlElement CST51 = new XmlElement("CST");
	public XmlElement modBC51 = new XmlElement("modBC");
	public XmlElement pRedBC51 = new XmlElement("pRedBC");
	public XmlElement vBC51 = new XmlElement("vBC");
	public XmlElement pICMS51 = new XmlElement("pICMS");
	public XmlElement vICMSOp51 = new XmlElement("vICMSOp");
	public XmlElement pDif51 = new XmlElement("pDif");
	public XmlElement vICMSDif = new XmlElement("vICMSDif");
	public XmlElement vICMS51 = new XmlElement("vICMS");
	public XmlElement vBCFCP51 = new XmlElement("vBCFCP");
	public XmlElement pFCP51 = new XmlElement("pFCP");
	public XmlElement vFCP51 = new XmlElement("vFCP");

	// IMPOSTO/ICMS/ICMS60
	public XmlElement orig60 = new XmlElement("orig");
	public XmlElement CST60 = new XmlElement("CST");
	public XmlElement vBCSTRet60 = new XmlElement("vBCSTRet");
	public XmlElement pST60 = new XmlElement("pST");
	public XmlElement vICMSSubstituto60 = new XmlElement("vICMSSubstituto");
	public XmlElement vICMSSTRet60 = new XmlElement("vICMSSTRet");
	public XmlElement vBCFCPSTRet60 = new XmlElement("vBCFCPSTRet");
	public XmlElement pFCPSTRet60 = new XmlElement("pFCPSTRet");
	public XmlElement vFCPSTRet60 = new XmlElement("vFCPSTRet");
	public XmlElement pRedBCEfet60 = new XmlElement("pRedBCEfet");
	public XmlElement vBCEfet60 = new XmlElement("vBCEfet");
	public XmlElement pICMSEfet60 = new XmlElement("pICMSEfet");
	public XmlElement vICMSEfet60 = new XmlElement("vICMSEfet");

	// IMPOSTO/ICMS/ICMS70
	public XmlElement orig70 = new XmlElement("orig");
	public XmlElement CST70 = new XmlElement("CST");
	public XmlElement modBC70 = new XmlElement("modBC");
	public XmlElement pRedBC70 = new XmlElement("pRedBC");
	public XmlElement vBC70 = new XmlElement("vBC");
	public XmlElement pICMS70 = new XmlElement("pICMS");
	public XmlElement vICMS70 = new XmlElement("vICMS");
	public XmlElement vBCFCP70 = new XmlElement("vBCFCP");
	public XmlElement pFCP70 = new XmlElement("pFCP");
	public XmlElement vFCP70 = new XmlElement("vFCP");
	public XmlElement modBCST70 = new XmlElement("modBCST");
	public XmlElement pMVAST70 = new XmlElement("pMVAST");
	public XmlElement pRedBCST70 = new XmlElement("pRedBCST");
	public XmlElement vBCST70 = new XmlElement("vBCST");
	public XmlElement pICMSST70 = new XmlElement("pICMSST");
	public XmlElement vICMSST70 = new XmlElement("vICMSST");
	public XmlElement vBCFCPST70 = new XmlElement("vBCFCPST");
	public XmlElement pFCPST70 = new XmlElement("pFCPST");
	public XmlElement vFCPST70 = new XmlElement("vFCPST");
	public XmlElement vICMSDeson70 = new XmlElement("vICMSDeson");
	public XmlElement motDesICMS70 = new XmlElement("motDesICMS");

	// IMPOSTO/ICMS/ICMS90
	public XmlElement orig90 = new XmlElement("orig");
	public XmlElement CST90 = new XmlElement("CST");
	public XmlElement modBC90 = new XmlElement("modBC");
	public XmlElement vBC90 = new XmlElement("vBC");
	public XmlElement pRedBC90 = new XmlElement("pRedBC");
	public XmlElement pICMS90 = new XmlElement("pICMS");
	public XmlElement vICMS90 = new XmlElement("vICMS");
	public XmlElement vBCFCP90 = new XmlElement("vBCFCP");
	public XmlElement pFCP90 = new XmlElement("pFCP");
	public XmlElement vFCP90 = new XmlElement("vFCP");
	public XmlElement modBCST90 = new XmlElement("modBCST");
	public XmlElement pMVAST90 = new XmlElement("pMVAST");
	public XmlElement pRedBCST90 = new XmlElement("pRedBCST");
	public XmlElement vBCST90 = new XmlElement("vBCST");
	public XmlElement pICMSST90 = new XmlElement("pICMSST");
	public XmlElement vICMSST90 = new XmlElement("vICMSST");
	public XmlElement vBCFCPST90 = new XmlElement("vBCFCPST");
	public XmlElement pFCPST90 = new XmlElement("pFCPST");
	public XmlElement vFCPST90 = new XmlElement("vFCPST");
	public XmlElement vICMSDeson90 = new XmlElement("vICMSDeson");
	public XmlElement motDesICMS90 = new XmlElement("motDesICMS");

	// IMPOSTO/ICMS/ICMSPart
	public XmlElement origPART = new XmlElement("orig");
	public XmlElement CSTPART = new XmlElement("CST");
	public XmlElement modBCPART = new XmlElement("modBC");
	public XmlElement vBCPART = new XmlElement("vBC");
	public XmlElement pRedBCPART = new XmlElement("pRedBC");
	public XmlElement pICMSPART = new XmlElement("pICMS");
	public XmlElement vICMSPART = new XmlElement("vICMS");
	public XmlElement modBCSTPART = new XmlElement("modBCST");
	public XmlElement pMVASTPART = new XmlElement("pMVAST");
	public XmlElement pRedBCSTPART = new XmlElement("pRedBCST");
	public XmlElement vBCSTPART = new XmlElement("vBCST");
	public XmlElement pICMSSTPART = new XmlElement("pICMSST");
	public XmlElement vICMSSTPART = new XmlElement("vICMSST");
	public XmlElement pBCOpPART = new XmlElement("pBCOp");
	public XmlElement UFSTPART = new XmlElement("UFST");

	// IMPOSTO/ICMS/ICMSST
	public XmlElement origST = new XmlElement("orig");
	public XmlElement CSTST = new XmlElement("CST");
	public XmlElement vBCSTRetST = new XmlElement("vBCSTRet");
	public XmlElement vICMSSTRetST = new XmlElement("vICMSSTRet");
	public XmlElement vBCSTDestST = new XmlElement("vBCSTDest");
	public XmlElement vICMSSTDestST = new XmlElement("vICMSSTDest");

	// IMPOSTO/ICMS/ICMSSN101
	public XmlElement origSN101 = new XmlElement("orig");
	public XmlElement CSOSNSN101 = new XmlElement("CSOSN");
	public XmlElement pCredSNSN101 = new XmlElement("pCredSN");
	public XmlElement vCredICMSSNSN101 = new XmlElement("vCredICMSSN");

	// IMPOSTO/ICMS/ICMSSN102
	public XmlElement origSN102 = new XmlElement("orig");
	public XmlElement CSOSN102 = new XmlElement("CSOSN");

	// IMPOSTO/ICMS/ICMSSN201
	public XmlElement origSN201 = new XmlElement("orig");
	public XmlElement CSOSNSN201 = new XmlElement("CSOSN");
	public XmlElement modBCSTSN201 = new XmlElement("modBCST");
	public XmlElement pMVASTSN201 = new XmlElement("pMVAST");
	public XmlElement pRedBCSTSN201 = new XmlElement("pRedBCST");
	public XmlElement vBCSTSN201 = new XmlElement("vBCST");
	public XmlElement pICMSSTSN201 = new XmlElement("pICMSST");
	public XmlElement vICMSSTSN201 = new XmlElement("vICMSST");
	public XmlElement vBCFCPSTSN201 = new XmlElement("vBCFCPST");
	public XmlElement pFCPSTSN201 = new XmlElement("pFCPST");
	public XmlElement vFCPSTSN201 = new XmlElement("vFCPST");
	public XmlElement pCredSNSN201 = new XmlElement("pCredSN");
	public XmlElement vCredICMSSNSN201 = new XmlElement("vCredICMSSN");

	// IMPOSTO/ICMS/ICMSSN202
	public XmlElement orig202 = new XmlElement("orig");
	public XmlElement CSOSNSN202 = new XmlElement("CSOSN");
	public XmlElement modBCSTSN202 = new XmlElement("modBCST");
	public XmlElement pMVASTSN202 = new XmlElement("pMVAST");
	public XmlElement pRedBCSTSN202 = new XmlElement("pRedBCST");
	public XmlElement vBCSTSN202 = new XmlElement("vBCST");
	public XmlElement pICMSSTSN202 = new XmlElement("pICMSST");
	public XmlElement vICMSSTSN202 = new XmlElement("vICMSST");
	public XmlElement vBCFCPSTSN202 = new XmlElement("vBCFCPST");
	public XmlElement pFCPSTSN202 = new XmlElement("pFCPST");
	public XmlElement vFCPSTSN202 = new XmlElement("vFCPST");

	// IMPOSTO/ICMS/ICMSSN500
	public XmlElement origSN500 = new XmlElement("orig");
	public XmlElement CSOSNSN500 = new XmlElement("CSOSN");
	public XmlElement vBCSTRetSN500 = new XmlElement("vBCSTRet");
	public XmlElement pSTSN500 = new XmlElement("pST");
	public XmlElement vICMSSubstitutoSN500 = new XmlElement("vICMSSubstituto");
	public XmlElement vICMSSTRetSN500 = new XmlElement("vICMSSTRet");
	public XmlElement vBCFCPSTRetSN500 = new XmlElement("vBCFCPSTRet");
	public XmlElement pFCPSTRetSN500 = new XmlElement("pFCPSTRet");
	public XmlElement vFCPSTRetSN500 = new XmlElement("vFCPSTRet");
	public XmlElement pRedBCEfetSN500 = new XmlElement("pRedBCEfet");
	public XmlElement vBCEfetSN500 = new XmlElement("vBCEfet");
	public XmlElement pICMSEfetSN500 = new XmlElement("pICMSEfet");
	public XmlElement vICMSEfetSN500 = new XmlElement("vICMSEfet");

	// IMPOSTO/ICMS/ICMSSN900
	public XmlElement origSN900 = new XmlElement("orig");
	public XmlElement CSOSNSN900 = new XmlElement("CSOSN");
	public XmlElement modBCSN900 = new XmlElement("modBC");
	public XmlElement vBCSN900 = new XmlElement("vBC");
	public XmlElement pRedBCSN900 = new XmlElement("pRedBC");
	public XmlElement pICMSSN900 = new XmlElement("pICMS");
	public XmlElement vICMSSN900 = new XmlElement("vICMS");
	public XmlElement modBCSTSN900 = new XmlElement("modBCST");
	public XmlElement pMVASTSN900 = new XmlElement("pMVAST");
	public XmlElement pRedBCSTSN900 = new XmlElement("pRedBCST");
	public XmlElement vBCSTSN900 = new XmlElement("vBCST");
	public XmlElement pICMSSTSN900 = new XmlElement("pICMSST");
	public XmlElement vICMSSTSN900 = new XmlElement("vICMSST");
	public XmlElement vBCFCPSTSN900 = new XmlElement("vBCFCPST");
	public XmlElement pFCPSTSN900 = new XmlElement("pFCPST");
	public XmlElement vFCPSTSN900 = new XmlElement("vFCPST");
	public XmlElement pCredSNSN900 = new XmlElement("pCredSN");
	public XmlElement vCredICMSSNSN900 = new XmlElement("vCredICMSSN");

	// IMPOSTO/PIS/PISALIQ
	public XmlElement CSTALIQ = new XmlElement("CST");
	public XmlElement vBCALIQ = new XmlElement("vBC");
	public XmlElement pPISALIQ = new XmlElement("pPIS");
	public XmlElement vPISALIQ = new XmlElement("vPIS");

	// IMPOSTO/PIS/PISQTDE
	public XmlElement CSTQTDE = new XmlElement("CST");
	public XmlElement qBCProdQTDE = new XmlElement("qBCProd");
	public XmlElement vAliqProdQTDE = new XmlElement("vAliqProd");
	public XmlElement vPISQTDE = new XmlElement("vPIS");

	// IMPOSTO/PIS/PISNT
	public XmlElement CSTSNT = new XmlElement("CST");

	// IMPOSTO/PIS/PISOUTR
	public XmlElement CSTPISOUTR = new XmlElement("CST");
	public XmlElement vBCPISOUTR = new XmlElement("vBC");
	public XmlElement pPISPISOUTR = new XmlElement("pPIS");
	public XmlElement qBCProdPISOUTR = new XmlElement("qBCProd");
	public XmlElement vAliqProdPISOUTR = new XmlElement("vAliqProd");
	public XmlElement vPISPISOUTR = new XmlElement("vPIS");

	// IMPOSTO/PIS/PISST
	public XmlElement vBCPISST = new XmlElement("vBC");
	public XmlElement pPISPISST = new XmlElement("pPIS");
	public XmlElement qBCProdPISST = new XmlElement("qBCProd");
	public XmlElement vAliqProdPISST = new XmlElement("vAliqProd");
	public XmlElement vPISPISST = new XmlElement("vPIS");

	// IMPOSTO/COFINS/COFINSALIQ
	public XmlElement CSTCOFINSALIQ = new XmlElement("CST");
	public XmlElement vBCCOFINSALIQ = new XmlElement("vBC");
	public XmlElement pCOFINSCOFINSALIQ = new XmlElement("pCOFINS");
	public XmlElement vCOFINSCOFINSALIQ = new XmlElement("vCOFINS");

	// IMPOSTO/COFINS/COFINSQTDE
	public XmlElement CSTCOFINSQTDE = new XmlElement("CST");
	public XmlElement qBCProdCOFINSQTDE = new XmlElement("qBCProd");
	public XmlElement vAliqProdCONFISQTDE = new XmlElement("vAliqProd");
	public XmlElement vCOFINSCOFINSQTDE = new XmlElement("vCOFINS");

	// IMPOSTO/COFINS/COFINSNT
	public XmlElement CSTCOFINSNT = new XmlElement("CST");

	// IMPOSTO/COFINS/COFINSOUTR
	public XmlElement CSTCOFINOUTR = new XmlElement("CST");
	public XmlElement vBCCOFINOUTR = new XmlElement("vBC");
	public XmlElement pCOFINSCOFINSOUTR = new XmlElement("pCOFINS");
	public XmlElement qBCProdCOFINSOUTR = new XmlElement("qBCProd");
	public XmlElement vAliqProdCOFINSOUTR = new XmlElement("vAliqProd");
	public XmlElement vCONFISCONFISOUTR = new XmlElement("vCOFINS");

	// IMPOSTO/COFINS/COFINSST
	public XmlElement vBCCOFINSST = new XmlElement("vBC");
	public XmlElement pCOFINSCOFINSST = new XmlElement("pCOFINS");
	public XmlElement qBCProdCOFINSST = new XmlElement("qBCProd");
	public XmlElement vAliqProdCOFINSST = new XmlElement("vAliqProd");
	public XmlElement vCOFINSCOFINSST = new XmlElement("vCOFINS");

	// IMPOSTO/ISSQN
	public XmlElement vBCSQN = new XmlElement("vBC");
	public XmlElement vAliqSQN = new XmlElement("vAliq");
	public XmlElement vISSQNSQN = new XmlElement("vISSQN");
	public XmlElement cMunFgSQN = new XmlElement("cMunFG");
	public XmlElement cListServSQN = new XmlElement("cListServ");
	public XmlElement vDeducaoSQN = new XmlElement("vDeducao");
	public XmlElement vOutroSQN = new XmlElement("vOutro");
	public XmlElement vDescIncondSQN = new XmlElement("vDescIncond");
	public XmlElement vDescCondSQN = new XmlElement("vDescCond");
	public XmlElement vISSRetSQN = new XmlElement("vISSRet");
	public XmlElement indISSSQN = new XmlElement("indISS");
	public XmlElement cServicoSQN = new XmlElement("cServico");
	public XmlElement cMunSQN = new XmlElement("cMun");
	public XmlElement cPaisSQN = new XmlElement("cPais");
	public XmlElement nProcessoSQN = new XmlElement("nProcesso");
	public XmlElement indIncentivoSQN = new XmlElement("indIncentivo");

	/**
	 * Attaches every element to its group and every group to the root. Each group is emptied
	 * first, so a second call rebuilds the same tree instead of adding an element that already has
	 * a parent; the text of the value elements is kept.
	 */
	public void vinculaxml() {
		raiz.clear();
		gCONFIGURACAO.clear();
		gCONFIGURACAO_EMAIL.clear();
		gCONFIGURACAO_NT.clear();
		gAVISOSERV.clear();
		gNFCE.clear();
		gNFCE_MSGPROMOCIONAL.clear();
		gNFCE_LEIDOIMPOSTO.clear();
		gNFCE_PROCREF.clear();
		gURLS.clear();
		gURLS_AC.clear();
		gURLS_AL.clear();
		gURLS_AP.clear();
		gURLS_AM.clear();
		gURLS_BA.clear();
		gURLS_CE.clear();
		gURLS_DF.clear();
		gURLS_ES.clear();
		gURLS_GO.clear();
		gURLS_MA.clear();
		gURLS_MT.clear();
		gURLS_MS.clear();
		gURLS_MG.clear();
		gURLS_PR.clear();
		gURLS_PB.clear();
		gURLS_PA.clear();
		gURLS_PE.clear();
		gURLS_PI.clear();
		gURLS_RJ.clear();
		gURLS_RN.clear();
		gURLS_RS.clear();
		gURLS_RO.clear();
		gURLS_RR.clear();
		gURLS_SC.clear();
		gURLS_SE.clear();
		gURLS_SP.clear();
		gURLS_TO.clear();
		gIDE.clear();
		gEMIT.clear();
		gEMIT_ENDEREMIT.clear();
		ginfIntermed.clear();
		gTRANSP.clear();
		gPROD.clear();
		gPROD_MED.clear();
		gPROD_COMB.clear();
		gPROD_CIDE.clear();
		ginfRespTec.clear();
		gIMPOSTO.clear();
		gIMPOSTO_ICMS.clear();
		gIMPOSTO_ICMS_ICMS00.clear();
		gIMPOSTO_ICMS_ICMS10.clear();
		gIMPOSTO_ICMS_ICMS20.clear();
		gIMPOSTO_ICMS_ICMS30.clear();
		gIMPOSTO_ICMS_ICMS40.clear();
		gIMPOSTO_ICMS_ICMS51.clear();
		gIMPOSTO_ICMS_ICMS60.clear();
		gIMPOSTO_ICMS_ICMS70.clear();
		gIMPOSTO_ICMS_ICMS90.clear();
		gIMPOSTO_ICMS_ICMSPart.clear();
		gIMPOSTO_ICMS_ICMSST.clear();
		gIMPOSTO_ICMS_ICMSSN101.clear();
		gIMPOSTO_ICMS_ICMSSN102.clear();
		gIMPOSTO_ICMS_ICMSSN201.clear();
		gIMPOSTO_ICMS_ICMSSN202.clear();
		gIMPOSTO_ICMS_ICMSSN500.clear();
		gIMPOSTO_ICMS_ICMSSN900.clear();
		gIMPOSTO_PIS.clear();
		gIMPOSTO_PIS_PISALIQ.clear();
		gIMPOSTO_PIS_PISQTDE.clear();
		gIMPOSTO_PIS_PISNT.clear();
		gIMPOSTO_PIS_PISOUTR.clear();
		gIMPOSTO_PIS_PISST.clear();
		gIMPOSTO_COFINS.clear();
		gIMPOSTO_COFINS_COFINSALIQ.clear();
		gIMPOSTO_COFINS_COFINSQTDE.clear();
		gIMPOSTO_COFINS_COFINSNT.clear();
		gIMPOSTO_COFINS_COFINSOUTR.clear();
		gIMPOSTO_COFINS_COFINSST.clear();
		gIMPOSTO_ISSQN.clear();

		raiz.addContent(gCONFIGURACAO);
		raiz.addContent(gAVISOSERV);
		raiz.addContent(gNFCE);
		raiz.addContent(gURLS);
		raiz.addContent(gIDE);
		raiz.addContent(gEMIT);
		raiz.addContent(ginfIntermed);
		raiz.addContent(gTRANSP);
		raiz.addContent(gPROD);
		raiz.addContent(ginfRespTec);
		raiz.addContent(gIMPOSTO);

		gCONFIGURACAO.addContent(ValidadeServ);
		gCONFIGURACAO.addContent(EmpPK);
		gCONFIGURACAO.addContent(EmpCK);
		gCONFIGURACAO.addContent(EmpCO);
		gCONFIGURACAO.addContent(Modelo);
		gCONFIGURACAO.addContent(TipoNF);
		gCONFIGURACAO.addContent(TipoAmbiente);
		gCONFIGURACAO.addContent(EstadoCFe);
		gCONFIGURACAO.addContent(impressora);
		gCONFIGURACAO.addContent(idToken);
		gCONFIGURACAO.addContent(Emissor);
		gCONFIGURACAO.addContent(Token);
		gCONFIGURACAO.addContent(CancInutilizaAutomatico);
		gCONFIGURACAO.addContent(SalvarDanfePDF);
		gCONFIGURACAO.addContent(SalvarXMLPDF);
		gCONFIGURACAO.addContent(historicoXML);
		gCONFIGURACAO.addContent(LayoutImpressao);
		gCONFIGURACAO.addContent(ImpressaoCompleta);
		gCONFIGURACAO.addContent(AjustarValorFPgto);
		gCONFIGURACAO.addContent(NumeracaoAutomatica);
		gCONFIGURACAO.addContent(QrcodeBMP);
		gCONFIGURACAO.addContent(AvisoContingencia);
		gCONFIGURACAO.addContent(HabilitarSAT);
		gCONFIGURACAO.addContent(EnderecoServidor);
		gCONFIGURACAO.addContent(trocoNFCe);
		gCONFIGURACAO.addContent(CodImpressaoSEFAZ);
		gCONFIGURACAO.addContent(ArredondarTruncar);
		gCONFIGURACAO.addContent(LocalArquivos);
		gCONFIGURACAO.addContent(LocalLogo);
		gCONFIGURACAO.addContent(VersaoQRCode);
		gCONFIGURACAO.addContent(SerieContingencia);
		gCONFIGURACAO.addContent(gCONFIGURACAO_EMAIL);
		gCONFIGURACAO.addContent(gCONFIGURACAO_NT);

		gCONFIGURACAO_EMAIL.addContent(ServidorSMTP);
		gCONFIGURACAO_EMAIL.addContent(Conta);
		gCONFIGURACAO_EMAIL.addContent(Senha);
		gCONFIGURACAO_EMAIL.addContent(Porta);

		gCONFIGURACAO_NT.addContent(versaoNT);

		gAVISOSERV.addContent(email);
		gAVISOSERV.addContent(dias);

		gNFCE.addContent(chaveAcesso);
		gNFCE.addContent(protocolo);
		gNFCE.addContent(urlQRCode);
		gNFCE.addContent(MsgLeiDoImposto);
		gNFCE.addContent(NaoReenvioCont);
		gNFCE.addContent(EmissaoOffLine);
		gNFCE.addContent(RangeCtg);
		gNFCE.addContent(gNFCE_MSGPROMOCIONAL);
		gNFCE.addContent(gNFCE_LEIDOIMPOSTO);
		gNFCE.addContent(gNFCE_PROCREF);

		gNFCE_MSGPROMOCIONAL.addContent(Imprimir);
		gNFCE_MSGPROMOCIONAL.addContent(Titulo);
		gNFCE_MSGPROMOCIONAL.addContent(QtdLinhas);

		gNFCE_LEIDOIMPOSTO.addContent(Habilitar);
		gNFCE_LEIDOIMPOSTO.addContent(ColunasArquivo);
		gNFCE_LEIDOIMPOSTO.addContent(LocalArquivoNCM);
		gNFCE_LEIDOIMPOSTO.addContent(SeparadorArquivo);

		gNFCE_PROCREF.addContent(NProc);
		gNFCE_PROCREF.addContent(IndProc);
		gNFCE_PROCREF.addContent(tpAto);

		gURLS.addContent(gURLS_AC);
		gURLS.addContent(gURLS_AL);
		gURLS.addContent(gURLS_AP);
		gURLS.addContent(gURLS_AM);
		gURLS.addContent(gURLS_BA);
		gURLS.addContent(gURLS_CE);
		gURLS.addContent(gURLS_DF);
		gURLS.addContent(gURLS_ES);
		gURLS.addContent(gURLS_GO);
		gURLS.addContent(gURLS_MA);
		gURLS.addContent(gURLS_MT);
		gURLS.addContent(gURLS_MS);
		gURLS.addContent(gURLS_MG);
		gURLS.addContent(gURLS_PR);
		gURLS.addContent(gURLS_PB);
		gURLS.addContent(gURLS_PA);
		gURLS.addContent(gURLS_PE);
		gURLS.addContent(gURLS_PI);
		gURLS.addContent(gURLS_RJ);
		gURLS.addContent(gURLS_RN);
		gURLS.addContent(gURLS_RS);
		gURLS.addContent(gURLS_RO);
		gURLS.addContent(gURLS_RR);
		gURLS.addContent(gURLS_SC);
		gURLS.addContent(gURLS_SE);
		gURLS.addContent(gURLS_SP);
		gURLS.addContent(gURLS_TO);

		gURLS_AC.addContent(homoAC);
		gURLS_AC.addContent(prodAC);
		gURLS_AC.addContent(ChaveConHomoAC);
		gURLS_AC.addContent(ChaveConProdAC);

		gURLS_AL.addContent(homoAL);
		gURLS_AL.addContent(prodAL);
		gURLS_AL.addContent(ChaveConHomoAL);
		gURLS_AL.addContent(ChaveConProdAL);

		gURLS_AP.addContent(homoAP);
		gURLS_AP.addContent(prodAP);
		gURLS_AP.addContent(ChaveConHomoAP);
		gURLS_AP.addContent(ChaveConProdAP);

		gURLS_AM.addContent(homoAM);
		gURLS_AM.addContent(prodAM);
		gURLS_AM.addContent(ChaveConHomoAM);
		gURLS_AM.addContent(ChaveConProdAM);

		gURLS_BA.addContent(homoBA);
		gURLS_BA.addContent(prodBA);
		gURLS_BA.addContent(ChaveConHomoBA);
		gURLS_BA.addContent(ChaveConProdBA);

		gURLS_CE.addContent(homoCE);
		gURLS_CE.addContent(prodCE);
		gURLS_CE.addContent(ChaveConHomoCE);
		gURLS_CE.addContent(ChaveConProdCE);

		gURLS_DF.addContent(homoDF);
		gURLS_DF.addContent(prodDF);
		gURLS_DF.addContent(ChaveConHomoDF);
		gURLS_DF.addContent(ChaveConProdDF);

		gURLS_ES.addContent(homoES);
		gURLS_ES.addContent(prodES);
		gURLS_ES.addContent(ChaveConHomoES);
		gURLS_ES.addContent(ChaveConProdES);

		gURLS_GO.addContent(homoGO);
		gURLS_GO.addContent(prodGO);
		gURLS_GO.addContent(ChaveConHomoGO);
		gURLS_GO.addContent(ChaveConProdGO);

		gURLS_MA.addContent(homoMA);
		gURLS_MA.addContent(prodMA);
		gURLS_MA.addContent(ChaveConHomoMA);
		gURLS_MA.addContent(ChaveConProdMA);

		gURLS_MT.addContent(homoMT);
		gURLS_MT.addContent(prodMT);
		gURLS_MT.addContent(ChaveConHomoMT);
		gURLS_MT.addContent(ChaveConProdMT);

		gURLS_MS.addContent(homoMS);
		gURLS_MS.addContent(prodMS);
		gURLS_MS.addContent(ChaveConHomoMS);
		gURLS_MS.addContent(ChaveConProdMS);

		gURLS_MG.addContent(homoMG);
		gURLS_MG.addContent(prodMG);
		gURLS_MG.addContent(ChaveConHomoMG);
		gURLS_MG.addContent(ChaveConProdMG);

		gURLS_PR.addContent(homoPR);
		gURLS_PR.addContent(prodPR);
		gURLS_PR.addContent(ChaveConHomoPR);
		gURLS_PR.addContent(ChaveConProdPR);

		gURLS_PB.addContent(homoPB);
		gURLS_PB.addContent(prodPB);
		gURLS_PB.addContent(ChaveConHomoPB);
		gURLS_PB.addContent(ChaveConProdPB);

		gURLS_PA.addContent(homoPA);
		gURLS_PA.addContent(prodPA);
		gURLS_PA.addContent(ChaveConHomoPA);
		gURLS_PA.addContent(ChaveConProdPA);

		gURLS_PE.addContent(homoPE);
		gURLS_PE.addContent(prodPE);
		gURLS_PE.addContent(ChaveConHomoPE);
		gURLS_PE.addContent(ChaveConProdPE);

		gURLS_PI.addContent(homoPI);
		gURLS_PI.addContent(prodPI);
		gURLS_PI.addContent(ChaveConHomoPI);
		gURLS_PI.addContent(ChaveConProdPI);

		gURLS_RJ.addContent(homoRJ);
		gURLS_RJ.addContent(prodRJ);
		gURLS_RJ.addContent(ChaveConHomoRJ);
		gURLS_RJ.addContent(ChaveConProdRJ);

		gURLS_RN.addContent(homoRN);
		gURLS_RN.addContent(prodRN);
		gURLS_RN.addContent(ChaveConHomoRN);
		gURLS_RN.addContent(ChaveConProdRN);

		gURLS_RS.addContent(homoRS);
		gURLS_RS.addContent(prodRS);
		gURLS_RS.addContent(ChaveConHomoRS);
		gURLS_RS.addContent(ChaveConProdRS);

		gURLS_RO.addContent(homoRO);
		gURLS_RO.addContent(prodRO);
		gURLS_RO.addContent(ChaveConHomoRO);
		gURLS_RO.addContent(ChaveConProdRO);

		gURLS_RR.addContent(homoRR);
		gURLS_RR.addContent(prodRR);
		gURLS_RR.addContent(ChaveConHomoRR);
		gURLS_RR.addContent(ChaveConProdRR);

		gURLS_SC.addContent(homoSC);
		gURLS_SC.addContent(prodSC);
		gURLS_SC.addContent(ChaveConHomoSC);
		gURLS_SC.addContent(ChaveConProdSC);

		gURLS_SE.addContent(homoSE);
		gURLS_SE.addContent(prodSE);
		gURLS_SE.addContent(ChaveConHomoSE);
		gURLS_SE.addContent(ChaveConProdSE);

		gURLS_SP.addContent(homoSP);
		gURLS_SP.addContent(prodSP);
		gURLS_SP.addContent(ChaveConHomoSP);
		gURLS_SP.addContent(ChaveConProdSP);

		gURLS_TO.addContent(homoTO);
		gURLS_TO.addContent(prodTO);
		gURLS_TO.addContent(ChaveConHomoTO);
		gURLS_TO.addContent(ChaveConProdTO);

		gIDE.addContent(cUF);
		gIDE.addContent(cNF);
		gIDE.addContent(nNF);
		gIDE.addContent(natOP);
		gIDE.addContent(indPag);
		gIDE.addContent(Mod);
		gIDE.addContent(Serie);
		gIDE.addContent(tpNF);
		gIDE.addContent(idDest);
		gIDE.addContent(cMunFG);
		gIDE.addContent(tpImp);
		gIDE.addContent(tpEmis);
		gIDE.addContent(finNfe);
		gIDE.addContent(indFinal);
		gIDE.addContent(indPres);
		gIDE.addContent(verProc);
		gIDE.addContent(indIntermed);
		gIDE.addContent(xJust);
		gIDE.addContent(ctgSerie);
		gIDE.addContent(ctgNNF);

		gEMIT.addContent(CNPJ);
		gEMIT.addContent(CPF);
		gEMIT.addContent(xNome);
		gEMIT.addContent(IE);
		gEMIT.addContent(IM);
		gEMIT.addContent(CRT);
		gEMIT.addContent(gEMIT_ENDEREMIT);

		gEMIT_ENDEREMIT.addContent(xLgr);
		gEMIT_ENDEREMIT.addContent(Nro);
		gEMIT_ENDEREMIT.addContent(xBairro);
		gEMIT_ENDEREMIT.addContent(cMun);
		gEMIT_ENDEREMIT.addContent(xMun);
		gEMIT_ENDEREMIT.addContent(UF);
		gEMIT_ENDEREMIT.addContent(CEP);

		ginfIntermed.addContent(CNPJ_Intermed);
		ginfIntermed.addContent(idCadIntTran);

		gTRANSP.addContent(modFrete);

		gPROD.addContent(NCM);
		gPROD.addContent(CEST);
		gPROD.addContent(indEscala);
		gPROD.addContent(CNPJFab);
		gPROD.addContent(cBenef);
		gPROD.addContent(CFOP);
		gPROD.addContent(indTot);
		gPROD.addContent(cEAN);
		gPROD.addContent(cEANTrib);
		gPROD.addContent(cBarra);
		gPROD.addContent(cBarraTrib);
		gPROD.addContent(gPROD_MED);
		gPROD.addContent(gPROD_COMB);
		gPROD.addContent(gPROD_CIDE);

		gPROD_MED.addContent(cProdANVISA);
		gPROD_MED.addContent(nLote);
		gPROD_MED.addContent(qLote);
		gPROD_MED.addContent(dFab);
		gPROD_MED.addContent(dVal);
		gPROD_MED.addContent(vPMC);

		gPROD_COMB.addContent(cProdANP);
		gPROD_COMB.addContent(descANP);
		gPROD_COMB.addContent(pGLP);
		gPROD_COMB.addContent(pGNn);
		gPROD_COMB.addContent(pGNi);
		gPROD_COMB.addContent(vPart);
		gPROD_COMB.addContent(CODIF);
		gPROD_COMB.addContent(qTemp);
		gPROD_COMB.addContent(UFCons);

		gPROD_CIDE.addContent(qBCProd);
		gPROD_CIDE.addContent(vAliqProd);
		gPROD_CIDE.addContent(vCIDE);

		ginfRespTec.addContent(irtCNPJ);
		ginfRespTec.addContent(irtxContato);
		ginfRespTec.addContent(irtemail);
		ginfRespTec.addContent(irtFone);
		ginfRespTec.addContent(irtidCSRT);
		ginfRespTec.addContent(irtCSRT);

		gIMPOSTO.addContent(gIMPOSTO_ICMS);
		gIMPOSTO.addContent(gIMPOSTO_PIS);
		gIMPOSTO.addContent(gIMPOSTO_COFINS);
		gIMPOSTO.addContent(gIMPOSTO_ISSQN);

		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS00);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS10);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS20);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS30);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS40);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS51);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS60);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS70);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMS90);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSPart);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSST);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSSN101);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSSN102);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSSN201);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSSN202);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSSN500);
		gIMPOSTO_ICMS.addContent(gIMPOSTO_ICMS_ICMSSN900);

		gIMPOSTO_ICMS_ICMS00.addContent(orig);
		gIMPOSTO_ICMS_ICMS00.addContent(CST);
		gIMPOSTO_ICMS_ICMS00.addContent(modBC);
		gIMPOSTO_ICMS_ICMS00.addContent(vBC);
		gIMPOSTO_ICMS_ICMS00.addContent(pICMS);
		gIMPOSTO_ICMS_ICMS00.addContent(vICMS);
		gIMPOSTO_ICMS_ICMS00.addContent(pFCP);
		gIMPOSTO_ICMS_ICMS00.addContent(vFCP);

		gIMPOSTO_ICMS_ICMS10.addContent(orig10);
		gIMPOSTO_ICMS_ICMS10.addContent(CST10);
		gIMPOSTO_ICMS_ICMS10.addContent(modBC10);
		gIMPOSTO_ICMS_ICMS10.addContent(vBC10);
		gIMPOSTO_ICMS_ICMS10.addContent(pICMS10);
		gIMPOSTO_ICMS_ICMS10.addContent(vICMS10);
		gIMPOSTO_ICMS_ICMS10.addContent(vBCFCP10);
		gIMPOSTO_ICMS_ICMS10.addContent(pFCP10);
		gIMPOSTO_ICMS_ICMS10.addContent(vFCP10);
		gIMPOSTO_ICMS_ICMS10.addContent(modBCST10);
		gIMPOSTO_ICMS_ICMS10.addContent(pMVAST10);
		gIMPOSTO_ICMS_ICMS10.addContent(pRedBCST10);
		gIMPOSTO_ICMS_ICMS10.addContent(vBCST10);
		gIMPOSTO_ICMS_ICMS10.addContent(pICMSST10);
		gIMPOSTO_ICMS_ICMS10.addContent(vICMSST10);
		gIMPOSTO_ICMS_ICMS10.addContent(vBCFCPST10);
		gIMPOSTO_ICMS_ICMS10.addContent(pFCPST10);
		gIMPOSTO_ICMS_ICMS10.addContent(vFCPST10);

		gIMPOSTO_ICMS_ICMS20.addContent(orig20);
		gIMPOSTO_ICMS_ICMS20.addContent(CST20);
		gIMPOSTO_ICMS_ICMS20.addContent(modBC20);
		gIMPOSTO_ICMS_ICMS20.addContent(pRedBC20);
		gIMPOSTO_ICMS_ICMS20.addContent(vBC20);
		gIMPOSTO_ICMS_ICMS20.addContent(pICMS20);
		gIMPOSTO_ICMS_ICMS20.addContent(vICMS20);
		gIMPOSTO_ICMS_ICMS20.addContent(vBCFCP20);
		gIMPOSTO_ICMS_ICMS20.addContent(pFCP20);
		gIMPOSTO_ICMS_ICMS20.addContent(vFCP20);
		gIMPOSTO_ICMS_ICMS20.addContent(vICMSDeson20);
		gIMPOSTO_ICMS_ICMS20.addContent(motDesICMS20);

		gIMPOSTO_ICMS_ICMS30.addContent(orig30);
		gIMPOSTO_ICMS_ICMS30.addContent(CST30);
		gIMPOSTO_ICMS_ICMS30.addContent(modBCST30);
		gIMPOSTO_ICMS_ICMS30.addContent(pMVAST30);
		gIMPOSTO_ICMS_ICMS30.addContent(pRedBCST30);
		gIMPOSTO_ICMS_ICMS30.addContent(vBCST30);
		gIMPOSTO_ICMS_ICMS30.addContent(pICMSST30);
		gIMPOSTO_ICMS_ICMS30.addContent(vICMSST30);
		gIMPOSTO_ICMS_ICMS30.addContent(vBCFCPST30);
		gIMPOSTO_ICMS_ICMS30.addContent(pFCPST30);
		gIMPOSTO_ICMS_ICMS30.addContent(vFCPST30);
		gIMPOSTO_ICMS_ICMS30.addContent(vICMSDeson30);
		gIMPOSTO_ICMS_ICMS30.addContent(motDesICMS30);

		gIMPOSTO_ICMS_ICMS40.addContent(orig40);
		gIMPOSTO_ICMS_ICMS40.addContent(CST40);
		gIMPOSTO_ICMS_ICMS40.addContent(vICMSDeson40);
		gIMPOSTO_ICMS_ICMS40.addContent(motDesICMS40);

		gIMPOSTO_ICMS_ICMS51.addContent(orig51);
		gIMPOSTO_ICMS_ICMS51.addContent(CST51);
		gIMPOSTO_ICMS_ICMS51.addContent(modBC51);
		gIMPOSTO_ICMS_ICMS51.addContent(pRedBC51);
		gIMPOSTO_ICMS_ICMS51.addContent(vBC51);
		gIMPOSTO_ICMS_ICMS51.addContent(pICMS51);
		gIMPOSTO_ICMS_ICMS51.addContent(vICMSOp51);
		gIMPOSTO_ICMS_ICMS51.addContent(pDif51);
		gIMPOSTO_ICMS_ICMS51.addContent(vICMSDif);
		gIMPOSTO_ICMS_ICMS51.addContent(vICMS51);
		gIMPOSTO_ICMS_ICMS51.addContent(vBCFCP51);
		gIMPOSTO_ICMS_ICMS51.addContent(pFCP51);
		gIMPOSTO_ICMS_ICMS51.addContent(vFCP51);

		gIMPOSTO_ICMS_ICMS60.addContent(orig60);
		gIMPOSTO_ICMS_ICMS60.addContent(CST60);
		gIMPOSTO_ICMS_ICMS60.addContent(vBCSTRet60);
		gIMPOSTO_ICMS_ICMS60.addContent(pST60);
		gIMPOSTO_ICMS_ICMS60.addContent(vICMSSubstituto60);
		gIMPOSTO_ICMS_ICMS60.addContent(vICMSSTRet60);
		gIMPOSTO_ICMS_ICMS60.addContent(vBCFCPSTRet60);
		gIMPOSTO_ICMS_ICMS60.addContent(pFCPSTRet60);
		gIMPOSTO_ICMS_ICMS60.addContent(vFCPSTRet60);
		gIMPOSTO_ICMS_ICMS60.addContent(pRedBCEfet60);
		gIMPOSTO_ICMS_ICMS60.addContent(vBCEfet60);
		gIMPOSTO_ICMS_ICMS60.addContent(pICMSEfet60);
		gIMPOSTO_ICMS_ICMS60.addContent(vICMSEfet60);

		gIMPOSTO_ICMS_ICMS70.addContent(orig70);
		gIMPOSTO_ICMS_ICMS70.addContent(CST70);
		gIMPOSTO_ICMS_ICMS70.addContent(modBC70);
		gIMPOSTO_ICMS_ICMS70.addContent(pRedBC70);
		gIMPOSTO_ICMS_ICMS70.addContent(vBC70);
		gIMPOSTO_ICMS_ICMS70.addContent(pICMS70);
		gIMPOSTO_ICMS_ICMS70.addContent(vICMS70);
		gIMPOSTO_ICMS_ICMS70.addContent(vBCFCP70);
		gIMPOSTO_ICMS_ICMS70.addContent(pFCP70);
		gIMPOSTO_ICMS_ICMS70.addContent(vFCP70);
		gIMPOSTO_ICMS_ICMS70.addContent(modBCST70);
		gIMPOSTO_ICMS_ICMS70.addContent(pMVAST70);
		gIMPOSTO_ICMS_ICMS70.addContent(pRedBCST70);
		gIMPOSTO_ICMS_ICMS70.addContent(vBCST70);
		gIMPOSTO_ICMS_ICMS70.addContent(pICMSST70);
		gIMPOSTO_ICMS_ICMS70.addContent(vICMSST70);
		gIMPOSTO_ICMS_ICMS70.addContent(vBCFCPST70);
		gIMPOSTO_ICMS_ICMS70.addContent(pFCPST70);
		gIMPOSTO_ICMS_ICMS70.addContent(vFCPST70);
		gIMPOSTO_ICMS_ICMS70.addContent(vICMSDeson70);
		gIMPOSTO_ICMS_ICMS70.addContent(motDesICMS70);

		gIMPOSTO_ICMS_ICMS90.addContent(orig90);
		gIMPOSTO_ICMS_ICMS90.addContent(CST90);
		gIMPOSTO_ICMS_ICMS90.addContent(modBC90);
		gIMPOSTO_ICMS_ICMS90.addContent(vBC90);
		gIMPOSTO_ICMS_ICMS90.addContent(pRedBC90);
		gIMPOSTO_ICMS_ICMS90.addContent(pICMS90);
		gIMPOSTO_ICMS_ICMS90.addContent(vICMS90);
		gIMPOSTO_ICMS_ICMS90.addContent(vBCFCP90);
		gIMPOSTO_ICMS_ICMS90.addContent(pFCP90);
		gIMPOSTO_ICMS_ICMS90.addContent(vFCP90);
		gIMPOSTO_ICMS_ICMS90.addContent(modBCST90);
		gIMPOSTO_ICMS_ICMS90.addContent(pMVAST90);
		gIMPOSTO_ICMS_ICMS90.addContent(pRedBCST90);
		gIMPOSTO_ICMS_ICMS90.addContent(vBCST90);
		gIMPOSTO_ICMS_ICMS90.addContent(pICMSST90);
		gIMPOSTO_ICMS_ICMS90.addContent(vICMSST90);
		gIMPOSTO_ICMS_ICMS90.addContent(vBCFCPST90);
		gIMPOSTO_ICMS_ICMS90.addContent(pFCPST90);
		gIMPOSTO_ICMS_ICMS90.addContent(vFCPST90);
		gIMPOSTO_ICMS_ICMS90.addContent(vICMSDeson90);
		gIMPOSTO_ICMS_ICMS90.addContent(motDesICMS90);

		gIMPOSTO_ICMS_ICMSPart.addContent(origPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(CSTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(modBCPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(vBCPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(pRedBCPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(pICMSPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(vICMSPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(modBCSTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(pMVASTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(pRedBCSTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(vBCSTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(pICMSSTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(vICMSSTPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(pBCOpPART);
		gIMPOSTO_ICMS_ICMSPart.addContent(UFSTPART);

		gIMPOSTO_ICMS_ICMSST.addContent(origST);
		gIMPOSTO_ICMS_ICMSST.addContent(CSTST);
		gIMPOSTO_ICMS_ICMSST.addContent(vBCSTRetST);
		gIMPOSTO_ICMS_ICMSST.addContent(vICMSSTRetST);
		gIMPOSTO_ICMS_ICMSST.addContent(vBCSTDestST);
		gIMPOSTO_ICMS_ICMSST.addContent(vICMSSTDestST);

		gIMPOSTO_ICMS_ICMSSN101.addContent(origSN101);
		gIMPOSTO_ICMS_ICMSSN101.addContent(CSOSNSN101);
		gIMPOSTO_ICMS_ICMSSN101.addContent(pCredSNSN101);
		gIMPOSTO_ICMS_ICMSSN101.addContent(vCredICMSSNSN101);

		gIMPOSTO_ICMS_ICMSSN102.addContent(origSN102);
		gIMPOSTO_ICMS_ICMSSN102.addContent(CSOSN102);

		gIMPOSTO_ICMS_ICMSSN201.addContent(origSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(CSOSNSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(modBCSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(pMVASTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(pRedBCSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(vBCSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(pICMSSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(vICMSSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(vBCFCPSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(pFCPSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(vFCPSTSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(pCredSNSN201);
		gIMPOSTO_ICMS_ICMSSN201.addContent(vCredICMSSNSN201);

		gIMPOSTO_ICMS_ICMSSN202.addContent(orig202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(CSOSNSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(modBCSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(pMVASTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(pRedBCSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(vBCSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(pICMSSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(vICMSSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(vBCFCPSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(pFCPSTSN202);
		gIMPOSTO_ICMS_ICMSSN202.addContent(vFCPSTSN202);

		gIMPOSTO_ICMS_ICMSSN500.addContent(origSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(CSOSNSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vBCSTRetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(pSTSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vICMSSubstitutoSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vICMSSTRetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vBCFCPSTRetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(pFCPSTRetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vFCPSTRetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(pRedBCEfetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vBCEfetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(pICMSEfetSN500);
		gIMPOSTO_ICMS_ICMSSN500.addContent(vICMSEfetSN500);

		gIMPOSTO_ICMS_ICMSSN900.addContent(origSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(CSOSNSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(modBCSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vBCSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pRedBCSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pICMSSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vICMSSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(modBCSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pMVASTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pRedBCSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vBCSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pICMSSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vICMSSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vBCFCPSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pFCPSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vFCPSTSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(pCredSNSN900);
		gIMPOSTO_ICMS_ICMSSN900.addContent(vCredICMSSNSN900);

		gIMPOSTO_PIS.addContent(gIMPOSTO_PIS_PISALIQ);
		gIMPOSTO_PIS.addContent(gIMPOSTO_PIS_PISQTDE);
		gIMPOSTO_PIS.addContent(gIMPOSTO_PIS_PISNT);
		gIMPOSTO_PIS.addContent(gIMPOSTO_PIS_PISOUTR);
		gIMPOSTO_PIS.addContent(gIMPOSTO_PIS_PISST);

		gIMPOSTO_PIS_PISALIQ.addContent(CSTALIQ);
		gIMPOSTO_PIS_PISALIQ.addContent(vBCALIQ);
		gIMPOSTO_PIS_PISALIQ.addContent(pPISALIQ);
		gIMPOSTO_PIS_PISALIQ.addContent(vPISALIQ);

		gIMPOSTO_PIS_PISQTDE.addContent(CSTQTDE);
		gIMPOSTO_PIS_PISQTDE.addContent(qBCProdQTDE);
		gIMPOSTO_PIS_PISQTDE.addContent(vAliqProdQTDE);
		gIMPOSTO_PIS_PISQTDE.addContent(vPISQTDE);

		gIMPOSTO_PIS_PISNT.addContent(CSTSNT);

		gIMPOSTO_PIS_PISOUTR.addContent(CSTPISOUTR);
		gIMPOSTO_PIS_PISOUTR.addContent(vBCPISOUTR);
		gIMPOSTO_PIS_PISOUTR.addContent(pPISPISOUTR);
		gIMPOSTO_PIS_PISOUTR.addContent(qBCProdPISOUTR);
		gIMPOSTO_PIS_PISOUTR.addContent(vAliqProdPISOUTR);
		gIMPOSTO_PIS_PISOUTR.addContent(vPISPISOUTR);

		gIMPOSTO_PIS_PISST.addContent(vBCPISST);
		gIMPOSTO_PIS_PISST.addContent(pPISPISST);
		gIMPOSTO_PIS_PISST.addContent(qBCProdPISST);
		gIMPOSTO_PIS_PISST.addContent(vAliqProdPISST);
		gIMPOSTO_PIS_PISST.addContent(vPISPISST);

		gIMPOSTO_COFINS.addContent(gIMPOSTO_COFINS_COFINSALIQ);
		gIMPOSTO_COFINS.addContent(gIMPOSTO_COFINS_COFINSQTDE);
		gIMPOSTO_COFINS.addContent(gIMPOSTO_COFINS_COFINSNT);
		gIMPOSTO_COFINS.addContent(gIMPOSTO_COFINS_COFINSOUTR);
		gIMPOSTO_COFINS.addContent(gIMPOSTO_COFINS_COFINSST);

		gIMPOSTO_COFINS_COFINSALIQ.addContent(CSTCOFINSALIQ);
		gIMPOSTO_COFINS_COFINSALIQ.addContent(vBCCOFINSALIQ);
		gIMPOSTO_COFINS_COFINSALIQ.addContent(pCOFINSCOFINSALIQ);
		gIMPOSTO_COFINS_COFINSALIQ.addContent(vCOFINSCOFINSALIQ);

		gIMPOSTO_COFINS_COFINSQTDE.addContent(CSTCOFINSQTDE);
		gIMPOSTO_COFINS_COFINSQTDE.addContent(qBCProdCOFINSQTDE);
		gIMPOSTO_COFINS_COFINSQTDE.addContent(vAliqProdCONFISQTDE);
		gIMPOSTO_COFINS_COFINSQTDE.addContent(vCOFINSCOFINSQTDE);

		gIMPOSTO_COFINS_COFINSNT.addContent(CSTCOFINSNT);

		gIMPOSTO_COFINS_COFINSOUTR.addContent(CSTCOFINOUTR);
		gIMPOSTO_COFINS_COFINSOUTR.addContent(vBCCOFINOUTR);
		gIMPOSTO_COFINS_COFINSOUTR.addContent(pCOFINSCOFINSOUTR);
		gIMPOSTO_COFINS_COFINSOUTR.addContent(qBCProdCOFINSOUTR);
		gIMPOSTO_COFINS_COFINSOUTR.addContent(vAliqProdCOFINSOUTR);
		gIMPOSTO_COFINS_COFINSOUTR.addContent(vCONFISCONFISOUTR);

		gIMPOSTO_COFINS_COFINSST.addContent(vBCCOFINSST);
		gIMPOSTO_COFINS_COFINSST.addContent(pCOFINSCOFINSST);
		gIMPOSTO_COFINS_COFINSST.addContent(qBCProdCOFINSST);
		gIMPOSTO_COFINS_COFINSST.addContent(vAliqProdCOFINSST);
		gIMPOSTO_COFINS_COFINSST.addContent(vCOFINSCOFINSST);

		gIMPOSTO_ISSQN.addContent(vBCSQN);
		gIMPOSTO_ISSQN.addContent(vAliqSQN);
		gIMPOSTO_ISSQN.addContent(vISSQNSQN);
		gIMPOSTO_ISSQN.addContent(cMunFgSQN);
		gIMPOSTO_ISSQN.addContent(cListServSQN);
		gIMPOSTO_ISSQN.addContent(vDeducaoSQN);
		gIMPOSTO_ISSQN.addContent(vOutroSQN);
		gIMPOSTO_ISSQN.addContent(vDescIncondSQN);
		gIMPOSTO_ISSQN.addContent(vDescCondSQN);
		gIMPOSTO_ISSQN.addContent(vISSRetSQN);
		gIMPOSTO_ISSQN.addContent(indISSSQN);
		gIMPOSTO_ISSQN.addContent(cServicoSQN);
		gIMPOSTO_ISSQN.addContent(cMunSQN);
		gIMPOSTO_ISSQN.addContent(cPaisSQN);
		gIMPOSTO_ISSQN.addContent(nProcessoSQN);
		gIMPOSTO_ISSQN.addContent(indIncentivoSQN);
	}
}

/*
 * Builds the whole GNE_Framework.xml tree in memory, with one jdom2 Element per tag, all created
 * empty at construction, and one Document whose root never changes. Callers set and read text
 * through the public value elements, and vinculaxml only decides where each element hangs. It must
 * therefore run before the Document is written or navigated, and it can run again without losing
 * any text. Many tags repeat across groups (Homologacao in 27 state groups, orig in 17 ICMS
 * groups), so a value is found by its group path, never by tag name from the root. Within any one
 * group, each tag name occurs only once.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Element tree of GNE_Framework.xml. Each public field is one value element, named after the
 * tag it is written as; where several groups use the same tag, the field carries a suffix of its
 * group (orig10 is the orig tag of IMPOSTO/ICMS/ICMS10). The group elements are private.
 * vinculaxml places every element under its group and every group under FRAMEWORKGNE; the layout
 * is the one Op_XmlAuxiliar.lerXmlAuxiliar reads back.
 */
public class ElementosXmlAuxiliar {

	// Root element and the document that holds it
	private Element raiz = new Element("FRAMEWORKGNE");
	/**
	 * Declared after raiz because field initialisers run in source order, so the Document receives
	 * the root that is already built. The same Document and root stay in place for the object's
	 * whole life, and vinculaxml only swaps raiz's children, so a caller holding FRAMEWORKGNE sees
	 * every rebuild without fetching a new Document.
	 */
	public Document FRAMEWORKGNE = new Document(raiz);

	// Group elements
	private Element gCONFIGURACAO = new Element("CONFIGURACAO");
	/**
	 * Nested groups (EMAIL and NT under CONFIGURACAO, MSGPROMOCIONAL under NFCE, ENDEREMIT under
	 * EMIT and so on) are plain private fields just like the top-level groups. Only the addContent
	 * calls in vinculaxml decide the nesting, so moving a group means changing those calls, not
	 * these declarations.
	 */
	private Element gCONFIGURACAO_EMAIL = new Element("EMAIL");
	private Element gCONFIGURACAO_NT = new Element("NT");
	private Element gAVISOSERV = new Element("AVISOSERV");
	private Element gNFCE = new Element("NFCE");
	private Element gNFCE_MSGPROMOCIONAL = new Element("MSGPROMOCIONAL");
	private Element gNFCE_LEIDOIMPOSTO = new Element("LEIDOIMPOSTO");
	private Element gNFCE_PROCREF = new Element("PROCREF");
	/**
	 * URLS holds 27 state groups, each named by the two-letter tag given here. A value is reached
	 * through its path: the ES production address is
	 * FRAMEWORKGNE.getRootElement().getChild("URLS").getChild("ES").getChildText("Producao").
	 * Asking URLS itself for getChild("Producao") returns null, because jdom2 searches direct
	 * children only.
	 */
	private Element gURLS = new Element("URLS");
	private Element gURLS_AC = new Element("AC");
	private Element gURLS_AL = new Element("AL");
	private Element gURLS_AP = new Element("AP");
	private Element gURLS_AM = new Element("AM");
	private Element gURLS_BA = new Element("BA");
	private Element gURLS_CE = new Element("CE");
	private Element gURLS_DF = new Element("DF");
	private Element gURLS_ES = new Element("ES");
	private Element gURLS_GO = new Element("GO");
	private Element gURLS_MA = new Element("MA");
	private Element gURLS_MT = new Element("MT");
	private Element gURLS_MS = new Element("MS");
	private Element gURLS_MG = new Element("MG");
	private Element gURLS_PR = new Element("PR");
	private Element gURLS_PB = new Element("PB");
	private Element gURLS_PA = new Element("PA");
	private Element gURLS_PE = new Element("PE");
	private Element gURLS_PI = new Element("PI");
	private Element gURLS_RJ = new Element("RJ");
	private Element gURLS_RN = new Element("RN");
	private Element gURLS_RS = new Element("RS");
	private Element gURLS_RO = new Element("RO");
	private Element gURLS_RR = new Element("RR");
	private Element gURLS_SC = new Element("SC");
	private Element gURLS_SE = new Element("SE");
	private Element gURLS_SP = new Element("SP");
	private Element gURLS_TO = new Element("TO");
	/**
	 * IDE, EMIT, infIntermed, TRANSP, PROD and infRespTec are direct children of the root,
	 * alongside CONFIGURACAO, AVISOSERV, NFCE, URLS and IMPOSTO. infIntermed and infRespTec keep a
	 * lowercase first letter in their tags, unlike the other groups.
	 */
	private Element gIDE = new Element("IDE");
	private Element gEMIT = new Element("EMIT");
	private Element gEMIT_ENDEREMIT = new Element("ENDEREMIT");
	private Element ginfIntermed = new Element("infIntermed");
	private Element gTRANSP = new Element("TRANSP");
	private Element gPROD = new Element("PROD");
	private Element gPROD_MED = new Element("MED");
	private Element gPROD_COMB = new Element("COMB");
	private Element gPROD_CIDE = new Element("CIDE");
	private Element ginfRespTec = new Element("infRespTec");
	/**
	 * IMPOSTO nests two levels deep: ICMS, PIS, COFINS and ISSQN sit under it, and under those sit
	 * 17 ICMS variants, five PIS variants and five COFINS variants. ISSQN has no subgroup and
	 * takes its value elements directly.
	 */
	private Element gIMPOSTO = new Element("IMPOSTO");
	private Element gIMPOSTO_ICMS = new Element("ICMS");
	private Element gIMPOSTO_ICMS_ICMS00 = new Element("ICMS00");
	private Element gIMPOSTO_ICMS_ICMS10 = new Element("ICMS10");
	private Element gIMPOSTO_ICMS_ICMS20 = new Element("ICMS20");
	private Element gIMPOSTO_ICMS_ICMS30 = new Element("ICMS30");
	private Element gIMPOSTO_ICMS_ICMS40 = new Element("ICMS40");
	private Element gIMPOSTO_ICMS_ICMS51 = new Element("ICMS51");
	private Element gIMPOSTO_ICMS_ICMS60 = new Element("ICMS60");
	private Element gIMPOSTO_ICMS_ICMS70 = new Element("ICMS70");
	private Element gIMPOSTO_ICMS_ICMS90 = new Element("ICMS90");
	private Element gIMPOSTO_ICMS_ICMSPart = new Element("ICMSPart");
	private Element gIMPOSTO_ICMS_ICMSST = new Element("ICMSST");
	private Element gIMPOSTO_ICMS_ICMSSN101 = new Element("ICMSSN101");
	private Element gIMPOSTO_ICMS_ICMSSN102 = new Element("ICMSSN102");
	private Element gIMPOSTO_ICMS_ICMSSN201 = new Element("ICMSSN201");
	private Element gIMPOSTO_ICMS_ICMSSN202 = new Element("ICMSSN202");
	private Element gIMPOSTO_ICMS_ICMSSN500 = new Element("ICMSSN500");
	private Element gIMPOSTO_ICMS_ICMSSN900 = new Element("ICMSSN900");
	private Element gIMPOSTO_PIS = new Element("PIS");
	private Element gIMPOSTO_PIS_PISALIQ = new Element("PISALIQ");
	private Element gIMPOSTO_PIS_PISQTDE = new Element("PISQTDE");
	private Element gIMPOSTO_PIS_PISNT = new Element("PISNT");
	private Element gIMPOSTO_PIS_PISOUTR = new Element("PISOUTR");
	private Element gIMPOSTO_PIS_PISST = new Element("PISST");
	private Element gIMPOSTO_COFINS = new Element("COFINS");
	private Element gIMPOSTO_COFINS_COFINSALIQ = new Element("COFINSALIQ");
	private Element gIMPOSTO_COFINS_COFINSQTDE = new Element("COFINSQTDE");
	private Element gIMPOSTO_COFINS_COFINSNT = new Element("COFINSNT");
	private Element gIMPOSTO_COFINS_COFINSOUTR = new Element("COFINSOUTR");
	private Element gIMPOSTO_COFINS_COFINSST = new Element("COFINSST");
	private Element gIMPOSTO_ISSQN = new Element("ISSQN");

	// CONFIGURACAO
	public Element ValidadeServ = new Element("ValidadeServ");
	public Element EmpPK = new Element("EmpPK");
	public Element EmpCK = new Element("EmpCK");
	public Element EmpCO = new Element("EmpCO");
	public Element Modelo = new Element("Modelo");
	public Element TipoNF = new Element("TipoNF");
	public Element TipoAmbiente = new Element("TipoAmbiente");
	public Element EstadoCFe = new Element("EstadoCFe");
	/**
	 * A field name is not its tag: impressora writes Impressora, idToken writes IdToken and
	 * historicoXML writes HistoricoXML. A tag is changed only through the constructor argument,
	 * and a reader must look for the capitalised form.
	 */
	public Element impressora = new Element("Impressora");
	public Element idToken = new Element("IdToken");
	public Element Emissor = new Element("Emissor");
	public Element Token = new Element("Token");
	public Element CancInutilizaAutomatico = new Element("CancInutilizaAutomatico");
	public Element SalvarDanfePDF = new Element("SalvarDanfePDF");
	public Element SalvarXMLPDF = new Element("SalvarXMLPDF");
	public Element historicoXML = new Element("HistoricoXML");
	public Element LayoutImpressao = new Element("LayoutImpressao");
	public Element ImpressaoCompleta = new Element("ImpressaoCompleta");
	public Element AjustarValorFPgto = new Element("AjustarValorFPgto");
	public Element NumeracaoAutomatica = new Element("NumeracaoAutomatica");
	public Element QrcodeBMP = new Element("QrcodeBMP");
	public Element AvisoContingencia = new Element("AvisoContingencia");
	public Element HabilitarSAT = new Element("HabilitarSAT");
	public Element EnderecoServidor = new Element("EnderecoServidor");
	/**
	 * The tag is TrocoUltimaNFCe; ConfiguracaoAuxiliar's troco field sits at the same position in
	 * the group.
	 */
	public Element trocoNFCe = new Element("TrocoUltimaNFCe");
	public Element CodImpressaoSEFAZ = new Element("CodImpressaoSEFAZ");
	public Element ArredondarTruncar = new Element("ArredondarTruncar");
	public Element LocalArquivos = new Element("LocalArquivos");
	public Element LocalLogo = new Element("LocalLogo");
	public Element VersaoQRCode = new Element("VersaoQRCode");
	public Element SerieContingencia = new Element("SerieContingencia");

	// CONFIGURACAO/EMAIL
	public Element ServidorSMTP = new Element("ServidorSMTP");
	public Element Conta = new Element("Conta");
	public Element Senha = new Element("Senha");
	public Element Porta = new Element("Porta");

	// CONFIGURACAO/NT
	public Element versaoNT = new Element("VersaoNT");

	// AVISOSERV
	public Element email = new Element("email");
	/**
	 * AVISOSERV holds email and dias. The email tag is also used by irtemail under infRespTec, so
	 * getChild("email") must be asked of the right group.
	 */
	public Element dias = new Element("dias");

	// NFCE
	public Element chaveAcesso = new Element("ChaveAcesso");
	/**
	 * protocolo writes the tag ProtocoloAutorizacao and chaveAcesso writes ChaveAcesso, so field
	 * and tag spellings differ here too.
	 */
	public Element protocolo = new Element("ProtocoloAutorizacao");
	public Element urlQRCode = new Element("urlQRCode");
	public Element MsgLeiDoImposto = new Element("MsgLeiDoImposto");
	public Element NaoReenvioCont = new Element("NaoReenvioCont");
	public Element EmissaoOffLine = new Element("EmissaoOffLine");
	public Element RangeCtg = new Element("RangeCtg");

	// NFCE/MSGPROMOCIONAL
	public Element Imprimir = new Element("Imprimir");
	public Element Titulo = new Element("Titulo");
	public Element QtdLinhas = new Element("QtdLinhas");

	// NFCE/LEIDOIMPOSTO
	public Element Habilitar = new Element("Habilitar");
	public Element ColunasArquivo = new Element("ColunasArquivo");
	public Element LocalArquivoNCM = new Element("LocalArquivoNCM");
	public Element SeparadorArquivo = new Element("SeparadorArquivo");

	// NFCE/PROCREF
	public Element NProc = new Element("NProc");
	public Element IndProc = new Element("IndProc");
	public Element tpAto = new Element("tpAto");

	// URLS/AC
	public Element homoAC = new Element("Homologacao");
	/**
	 * Every state group repeats the same four tags, so the two-letter suffix exists only in the
	 * Java field name. Each of the 27 × 4 = 108 elements is told apart in the output solely by the
	 * state group that vinculaxml hangs it on.
	 */
	public Element prodAC = new Element("Producao");
	public Element ChaveConHomoAC = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdAC = new Element("ChaveConsultaProducao");

	// URLS/AL
	public Element homoAL = new Element("Homologacao");
	public Element prodAL = new Element("Producao");
	public Element ChaveConHomoAL = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdAL = new Element("ChaveConsultaProducao");

	// URLS/AP
	public Element homoAP = new Element("Homologacao");
	public Element prodAP = new Element("Producao");
	public Element ChaveConHomoAP = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdAP = new Element("ChaveConsultaProducao");

	// URLS/AM
	public Element homoAM = new Element("Homologacao");
	public Element prodAM = new Element("Producao");
	public Element ChaveConHomoAM = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdAM = new Element("ChaveConsultaProducao");

	// URLS/BA
	public Element homoBA = new Element("Homologacao");
	public Element prodBA = new Element("Producao");
	public Element ChaveConHomoBA = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdBA = new Element("ChaveConsultaProducao");

	// URLS/CE
	public Element homoCE = new Element("Homologacao");
	public Element prodCE = new Element("Producao");
	public Element ChaveConHomoCE = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdCE = new Element("ChaveConsultaProducao");

	// URLS/DF
	public Element homoDF = new Element("Homologacao");
	/**
	 * The DF class mirrors these four elements with homoDF, prodDF, chaveConHomoDF and
	 * chaveConProdDF, in the same order; its names differ from these only in the case of the Chave
	 * prefix.
	 */
	public Element prodDF = new Element("Producao");
	public Element ChaveConHomoDF = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdDF = new Element("ChaveConsultaProducao");

	// URLS/ES
	public Element homoES = new Element("Homologacao");
	/**
	 * Mirrored in order by the ES class (homoES, prodES, chaveConHomoES, chaveConProdES); no code
	 * in this class reads from or writes to that class.
	 */
	public Element prodES = new Element("Producao");
	public Element ChaveConHomoES = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdES = new Element("ChaveConsultaProducao");

	// URLS/GO
	public Element homoGO = new Element("Homologacao");
	public Element prodGO = new Element("Producao");
	public Element ChaveConHomoGO = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdGO = new Element("ChaveConsultaProducao");

	// URLS/MA
	public Element homoMA = new Element("Homologacao");
	public Element prodMA = new Element("Producao");
	public Element ChaveConHomoMA = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdMA = new Element("ChaveConsultaProducao");

	// URLS/MT
	public Element homoMT = new Element("Homologacao");
	public Element prodMT = new Element("Producao");
	public Element ChaveConHomoMT = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdMT = new Element("ChaveConsultaProducao");

	// URLS/MS
	public Element homoMS = new Element("Homologacao");
	public Element prodMS = new Element("Producao");
	public Element ChaveConHomoMS = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdMS = new Element("ChaveConsultaProducao");

	// URLS/MG
	public Element homoMG = new Element("Homologacao");
	public Element prodMG = new Element("Producao");
	public Element ChaveConHomoMG = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdMG = new Element("ChaveConsultaProducao");

	// URLS/PR
	public Element homoPR = new Element("Homologacao");
	public Element prodPR = new Element("Producao");
	public Element ChaveConHomoPR = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdPR = new Element("ChaveConsultaProducao");

	// URLS/PB
	public Element homoPB = new Element("Homologacao");
	public Element prodPB = new Element("Producao");
	public Element ChaveConHomoPB = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdPB = new Element("ChaveConsultaProducao");

	// URLS/PA
	public Element homoPA = new Element("Homologacao");
	public Element prodPA = new Element("Producao");
	public Element ChaveConHomoPA = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdPA = new Element("ChaveConsultaProducao");

	// URLS/PE
	public Element homoPE = new Element("Homologacao");
	public Element prodPE = new Element("Producao");
	public Element ChaveConHomoPE = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdPE = new Element("ChaveConsultaProducao");

	// URLS/PI
	public Element homoPI = new Element("Homologacao");
	public Element prodPI = new Element("Producao");
	public Element ChaveConHomoPI = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdPI = new Element("ChaveConsultaProducao");

	// URLS/RJ
	public Element homoRJ = new Element("Homologacao");
	public Element prodRJ = new Element("Producao");
	public Element ChaveConHomoRJ = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdRJ = new Element("ChaveConsultaProducao");

	// URLS/RN
	public Element homoRN = new Element("Homologacao");
	public Element prodRN = new Element("Producao");
	public Element ChaveConHomoRN = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdRN = new Element("ChaveConsultaProducao");

	// URLS/RS
	public Element homoRS = new Element("Homologacao");
	public Element prodRS = new Element("Producao");
	public Element ChaveConHomoRS = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdRS = new Element("ChaveConsultaProducao");

	// URLS/RO
	public Element homoRO = new Element("Homologacao");
	public Element prodRO = new Element("Producao");
	public Element ChaveConHomoRO = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdRO = new Element("ChaveConsultaProducao");

	// URLS/RR
	public Element homoRR = new Element("Homologacao");
	public Element prodRR = new Element("Producao");
	public Element ChaveConHomoRR = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdRR = new Element("ChaveConsultaProducao");

	// URLS/SC
	public Element homoSC = new Element("Homologacao");
	public Element prodSC = new Element("Producao");
	public Element ChaveConHomoSC = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdSC = new Element("ChaveConsultaProducao");

	// URLS/SE
	public Element homoSE = new Element("Homologacao");
	public Element prodSE = new Element("Producao");
	public Element ChaveConHomoSE = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdSE = new Element("ChaveConsultaProducao");

	// URLS/SP
	public Element homoSP = new Element("Homologacao");
	public Element prodSP = new Element("Producao");
	public Element ChaveConHomoSP = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdSP = new Element("ChaveConsultaProducao");

	// URLS/TO
	public Element homoTO = new Element("Homologacao");
	/**
	 * TO is the last state, both among these declarations and among the children of URLS, because
	 * vinculaxml adds the states in declaration order.
	 */
	public Element prodTO = new Element("Producao");
	public Element ChaveConHomoTO = new Element("ChaveConsultaHomologacao");
	public Element ChaveConProdTO = new Element("ChaveConsultaProducao");

	// IDE
	public Element cUF = new Element("cUF");
	/**
	 * cNF and nNF are separate IDE tags that differ by one letter. This nNF is also distinct from
	 * the nNF element of ElementosXMLContingencia, which lives in a different tree.
	 */
	public Element cNF = new Element("cNF");
	public Element nNF = new Element("nNF");
	public Element natOP = new Element("natOP");
	public Element indPag = new Element("indPag");
	public Element Mod = new Element("Mod");
	/**
	 * The tag here is Serie with a capital S, while ElementosXMLContingencia writes serie in
	 * lowercase; XML names are case-sensitive, so these are two different tags.
	 */
	public Element Serie = new Element("Serie");
	public Element tpNF = new Element("tpNF");
	public Element idDest = new Element("idDest");
	public Element cMunFG = new Element("cMunFG");
	public Element tpImp = new Element("tpImp");
	public Element tpEmis = new Element("tpEmis");
	public Element finNfe = new Element("finNfe");
	public Element indFinal = new Element("indFinal");
	public Element indPres = new Element("indPres");
	public Element verProc = new Element("verProc");
	public Element indIntermed = new Element("indIntermed");
	public Element xJust = new Element("xJust");
	/**
	 * ctgSerie and ctgNNF close the IDE group after xJust, so a reader that walks IDE by position
	 * finds them last.
	 */
	public Element ctgSerie = new Element("ctgSerie");
	public Element ctgNNF = new Element("ctgNNF");

	// EMIT
	public Element CNPJ = new Element("CNPJ");
	/**
	 * vinculaxml always attaches both CNPJ and CPF, so the file carries the pair even when only
	 * one has text. Three elements use the CNPJ tag in all: this one under EMIT, CNPJ_Intermed
	 * under infIntermed and irtCNPJ under infRespTec.
	 */
	public Element CPF = new Element("CPF");
	public Element xNome = new Element("xNome");
	public Element IE = new Element("IE");
	public Element IM = new Element("IM");
	/**
	 * CRT is the last value of EMIT; the ENDEREMIT subgroup is appended after it.
	 */
	public Element CRT = new Element("CRT");

	// EMIT/ENDEREMIT
	public Element xLgr = new Element("xLgr");
	public Element Nro = new Element("Nro");
	public Element xBairro = new Element("xBairro");
	public Element cMun = new Element("cMun");
	public Element xMun = new Element("xMun");
	/**
	 * UF holds text only; nothing in this class picks a URLS state group from it.
	 */
	public Element UF = new Element("UF");
	public Element CEP = new Element("CEP");

	// infIntermed
	public Element CNPJ_Intermed = new Element("CNPJ");
	/**
	 * infIntermed reuses the CNPJ tag, so its field carries the _Intermed suffix to stay distinct
	 * from EMIT's CNPJ field; idCadIntTran is unique and needs no suffix.
	 */
	public Element idCadIntTran = new Element("idCadIntTran");

	// TRANSP
	public Element modFrete = new Element("modFrete");

	// PROD
	public Element NCM = new Element("NCM");
	/**
	 * PROD lists its eleven value elements first, from NCM to cBarraTrib, and its MED, COMB and
	 * CIDE subgroups after them.
	 */
	public Element CEST = new Element("CEST");
	public Element indEscala = new Element("indEscala");
	public Element CNPJFab = new Element("CNPJFab");
	public Element cBenef = new Element("cBenef");
	public Element CFOP = new Element("CFOP");
	public Element indTot = new Element("indTot");
	public Element cEAN = new Element("cEAN");
	public Element cEANTrib = new Element("cEANTrib");
	public Element cBarra = new Element("cBarra");
	public Element cBarraTrib = new Element("cBarraTrib");

	// PROD/MED
	public Element cProdANVISA = new Element("cProdANVISA");
	/**
	 * Like every value, dFab and dVal are plain text with no parsing, so their format is whatever
	 * the caller writes.
	 */
	public Element nLote = new Element("nLote");
	public Element qLote = new Element("qLote");
	public Element dFab = new Element("dFab");
	public Element dVal = new Element("dVal");
	public Element vPMC = new Element("vPMC");

	// PROD/COMB
	public Element cProdANP = new Element("cProdANP");
	/**
	 * These COMB elements are mirrored in order by the nine fields of CombAuxiliar, and their tag
	 * names match that class's field names exactly.
	 */
	public Element descANP = new Element("descANP");
	public Element pGLP = new Element("pGLP");
	public Element pGNn = new Element("pGNn");
	public Element pGNi = new Element("pGNi");
	public Element vPart = new Element("vPart");
	public Element CODIF = new Element("CODIF");
	public Element qTemp = new Element("qTemp");
	public Element UFCons = new Element("UFCons");

	// PROD/CIDE
	public Element qBCProd = new Element("qBCProd");
	/**
	 * The unsuffixed qBCProd and vAliqProd fields belong to CIDE. The PIS and COFINS elements with
	 * the same tags carry suffixes, such as qBCProdQTDE and vAliqProdPISOUTR.
	 */
	public Element vAliqProd = new Element("vAliqProd");
	public Element vCIDE = new Element("vCIDE");

	// infRespTec
	public Element irtCNPJ = new Element("CNPJ");
	/**
	 * The irt prefix appears only in field names. The tags are CNPJ, xContato, email, Fone, idCSRT
	 * and CSRT, so CNPJ and email repeat tags used under EMIT and AVISOSERV.
	 */
	public Element irtxContato = new Element("xContato");
	public Element irtemail = new Element("email");
	public Element irtFone = new Element("Fone");
	public Element irtidCSRT = new Element("idCSRT");
	public Element irtCSRT = new Element("CSRT");

	// IMPOSTO/ICMS/ICMS00
	public Element orig = new Element("orig");
	/**
	 * ICMS00 is the only ICMS group whose fields have no suffix, so orig and CST here belong to
	 * ICMS00; every other ICMS group's fields carry a suffix.
	 */
	public Element CST = new Element("CST");
	public Element modBC = new Element("modBC");
	public Element vBC = new Element("vBC");
	public Element pICMS = new Element("pICMS");
	/**
	 * ICMS00 has eight elements: orig, CST, modBC, vBC, pICMS, vICMS, pFCP and vFCP. It has no
	 * vBCFCP, which ICMS10, ICMS20, ICMS51, ICMS70 and ICMS90 all carry.
	 */
	public Element vICMS = new Element("vICMS");
	public Element pFCP = new Element("pFCP");
	public Element vFCP = new Element("vFCP");

	// IMPOSTO/ICMS/ICMS10
	public Element orig10 = new Element("orig");
	/**
	 * ICMS10 lists modBC through vFCP and then modBCST through vFCPST, 18 elements in all. ICMS70
	 * and ICMS90 use the same tags plus pRedBC, vICMSDeson and motDesICMS, 21 in all.
	 */
	public Element CST10 = new Element("CST");
	public Element modBC10 = new Element("modBC");
	public Element vBC10 = new Element("vBC");
	public Element pICMS10 = new Element("pICMS");
	public Element vICMS10 = new Element("vICMS");
	public Element vBCFCP10 = new Element("vBCFCP");
	public Element pFCP10 = new Element("pFCP");
	public Element vFCP10 = new Element("vFCP");
	public Element modBCST10 = new Element("modBCST");
	public Element pMVAST10 = new Element("pMVAST");
	public Element pRedBCST10 = new Element("pRedBCST");
	public Element vBCST10 = new Element("vBCST");
	public Element pICMSST10 = new Element("pICMSST");
	public Element vICMSST10 = new Element("vICMSST");
	public Element vBCFCPST10 = new Element("vBCFCPST");
	public Element pFCPST10 = new Element("pFCPST");
	public Element vFCPST10 = new Element("vFCPST");

	// IMPOSTO/ICMS/ICMS20
	public Element orig20 = new Element("orig");
	public Element CST20 = new Element("CST");
	public Element modBC20 = new Element("modBC");
	/**
	 * pRedBC comes before vBC in ICMS20, ICMS51 and ICMS70, but after vBC in ICMS90, ICMSPart and
	 * ICMSSN900, so a reader that relies on position must follow each group's own order.
	 */
	public Element pRedBC20 = new Element("pRedBC");
	public Element vBC20 = new Element("vBC");
	public Element pICMS20 = new Element("pICMS");
	public Element vICMS20 = new Element("vICMS");
	public Element vBCFCP20 = new Element("vBCFCP");
	public Element pFCP20 = new Element("pFCP");
	public Element vFCP20 = new Element("vFCP");
	public Element vICMSDeson20 = new Element("vICMSDeson");
	/**
	 * vICMSDeson and motDesICMS are always the last pair in the groups that have them: ICMS20,
	 * ICMS30, ICMS40, ICMS70 and ICMS90.
	 */
	public Element motDesICMS20 = new Element("motDesICMS");

	// IMPOSTO/ICMS/ICMS30
	public Element orig30 = new Element("orig");
	public Element CST30 = new Element("CST");
	/**
	 * ICMS30 has no modBC, vBC or pICMS; after orig and CST it goes straight to the ST elements,
	 * then to vICMSDeson and motDesICMS.
	 */
	public Element modBCST30 = new Element("modBCST");
	public Element pMVAST30 = new Element("pMVAST");
	public Element pRedBCST30 = new Element("pRedBCST");
	public Element vBCST30 = new Element("vBCST");
	public Element pICMSST30 = new Element("pICMSST");
	public Element vICMSST30 = new Element("vICMSST");
	public Element vBCFCPST30 = new Element("vBCFCPST");
	public Element pFCPST30 = new Element("pFCPST");
	public Element vFCPST30 = new Element("vFCPST");
	public Element vICMSDeson30 = new Element("vICMSDeson");
	public Element motDesICMS30 = new Element("motDesICMS");

	// IMPOSTO/ICMS/ICMS40
	public Element orig40 = new Element("orig");
	/**
	 * ICMS40 holds just four elements: orig, CST, vICMSDeson and motDesICMS.
	 */
	public Element CST40 = new Element("CST");
	public Element vICMSDeson40 = new Element("vICMSDeson");
	public Element motDesICMS40 = new Element("motDesICMS");

	// IMPOSTO/ICMS/ICMS51
	public Element orig51 = new Element("orig");
	public Element CST51 = new Element("CST");
	public Element modBC51 = new Element("modBC");
	public Element pRedBC51 = new Element("pRedBC");
	public Element vBC51 = new Element("vBC");
	public Element pICMS51 = new Element("pICMS");
	public Element vICMSOp51 = new Element("vICMSOp");
	public Element pDif51 = new Element("pDif");
	/**
	 * This is the only ICMS51 field without the 51 suffix; it still belongs to ICMS51 and sits
	 * between pDif51 and vICMS51.
	 */
	public Element vICMSDif = new Element("vICMSDif");
	public Element vICMS51 = new Element("vICMS");
	public Element vBCFCP51 = new Element("vBCFCP");
	public Element pFCP51 = new Element("pFCP");
	public Element vFCP51 = new Element("vFCP");

	// IMPOSTO/ICMS/ICMS60
	public Element orig60 = new Element("orig");
	public Element CST60 = new Element("CST");
	/**
	 * ICMS60 and ICMSSN500 carry the same thirteen tags in the same order, except that the CST tag
	 * here is CSOSN there.
	 */
	public Element vBCSTRet60 = new Element("vBCSTRet");
	public Element pST60 = new Element("pST");
	public Element vICMSSubstituto60 = new Element("vICMSSubstituto");
	public Element vICMSSTRet60 = new Element("vICMSSTRet");
	public Element vBCFCPSTRet60 = new Element("vBCFCPSTRet");
	public Element pFCPSTRet60 = new Element("pFCPSTRet");
	public Element vFCPSTRet60 = new Element("vFCPSTRet");
	public Element pRedBCEfet60 = new Element("pRedBCEfet");
	public Element vBCEfet60 = new Element("vBCEfet");
	public Element pICMSEfet60 = new Element("pICMSEfet");
	public Element vICMSEfet60 = new Element("vICMSEfet");

	// IMPOSTO/ICMS/ICMS70
	public Element orig70 = new Element("orig");
	public Element CST70 = new Element("CST");
	public Element modBC70 = new Element("modBC");
	public Element pRedBC70 = new Element("pRedBC");
	public Element vBC70 = new Element("vBC");
	public Element pICMS70 = new Element("pICMS");
	public Element vICMS70 = new Element("vICMS");
	public Element vBCFCP70 = new Element("vBCFCP");
	public Element pFCP70 = new Element("pFCP");
	public Element vFCP70 = new Element("vFCP");
	public Element modBCST70 = new Element("modBCST");
	public Element pMVAST70 = new Element("pMVAST");
	public Element pRedBCST70 = new Element("pRedBCST");
	public Element vBCST70 = new Element("vBCST");
	public Element pICMSST70 = new Element("pICMSST");
	public Element vICMSST70 = new Element("vICMSST");
	public Element vBCFCPST70 = new Element("vBCFCPST");
	public Element pFCPST70 = new Element("pFCPST");
	public Element vFCPST70 = new Element("vFCPST");
	public Element vICMSDeson70 = new Element("vICMSDeson");
	public Element motDesICMS70 = new Element("motDesICMS");

	// IMPOSTO/ICMS/ICMS90
	public Element orig90 = new Element("orig");
	/**
	 * ICMS90 and ICMSSN900 share modBC, vBC, pRedBC, pICMS, vICMS and the run from modBCST to
	 * vFCPST. ICMS90 adds vBCFCP, pFCP, vFCP, vICMSDeson and motDesICMS, while ICMSSN900 adds
	 * pCredSN and vCredICMSSN.
	 */
	public Element CST90 = new Element("CST");
	public Element modBC90 = new Element("modBC");
	public Element vBC90 = new Element("vBC");
	public Element pRedBC90 = new Element("pRedBC");
	public Element pICMS90 = new Element("pICMS");
	public Element vICMS90 = new Element("vICMS");
	public Element vBCFCP90 = new Element("vBCFCP");
	public Element pFCP90 = new Element("pFCP");
	public Element vFCP90 = new Element("vFCP");
	public Element modBCST90 = new Element("modBCST");
	public Element pMVAST90 = new Element("pMVAST");
	public Element pRedBCST90 = new Element("pRedBCST");
	public Element vBCST90 = new Element("vBCST");
	public Element pICMSST90 = new Element("pICMSST");
	public Element vICMSST90 = new Element("vICMSST");
	public Element vBCFCPST90 = new Element("vBCFCPST");
	public Element pFCPST90 = new Element("pFCPST");
	public Element vFCPST90 = new Element("vFCPST");
	public Element vICMSDeson90 = new Element("vICMSDeson");
	public Element motDesICMS90 = new Element("motDesICMS");

	// IMPOSTO/ICMS/ICMSPart
	public Element origPART = new Element("orig");
	/**
	 * The fields use the uppercase suffix PART while the group tag is ICMSPart. pBCOp and UFST
	 * occur in no other group.
	 */
	public Element CSTPART = new Element("CST");
	public Element modBCPART = new Element("modBC");
	public Element vBCPART = new Element("vBC");
	public Element pRedBCPART = new Element("pRedBC");
	public Element pICMSPART = new Element("pICMS");
	public Element vICMSPART = new Element("vICMS");
	public Element modBCSTPART = new Element("modBCST");
	public Element pMVASTPART = new Element("pMVAST");
	public Element pRedBCSTPART = new Element("pRedBCST");
	public Element vBCSTPART = new Element("vBCST");
	public Element pICMSSTPART = new Element("pICMSST");
	public Element vICMSSTPART = new Element("vICMSST");
	public Element pBCOpPART = new Element("pBCOp");
	public Element UFSTPART = new Element("UFST");

	// IMPOSTO/ICMS/ICMSST
	public Element origST = new Element("orig");
	/**
	 * Each field name here is its tag with ST appended: CSTST writes CST and vBCSTRetST writes
	 * vBCSTRet.
	 */
	public Element CSTST = new Element("CST");
	public Element vBCSTRetST = new Element("vBCSTRet");
	public Element vICMSSTRetST = new Element("vICMSSTRet");
	public Element vBCSTDestST = new Element("vBCSTDest");
	public Element vICMSSTDestST = new Element("vICMSSTDest");

	// IMPOSTO/ICMS/ICMSSN101
	public Element origSN101 = new Element("orig");
	/**
	 * The SN groups use CSOSN in place of CST, and their fields append the group name to the tag,
	 * giving CSOSNSN101 for CSOSN and pCredSNSN101 for pCredSN in ICMSSN101.
	 */
	public Element CSOSNSN101 = new Element("CSOSN");
	public Element pCredSNSN101 = new Element("pCredSN");
	public Element vCredICMSSNSN101 = new Element("vCredICMSSN");

	// IMPOSTO/ICMS/ICMSSN102
	public Element origSN102 = new Element("orig");
	/**
	 * ICMSSN102 has only orig and CSOSN. Its CSOSN field is CSOSN102, without the SN that the
	 * other SN groups repeat, while its orig field is origSN102.
	 */
	public Element CSOSN102 = new Element("CSOSN");

	// IMPOSTO/ICMS/ICMSSN201
	public Element origSN201 = new Element("orig");
	public Element CSOSNSN201 = new Element("CSOSN");
	/**
	 * ICMSSN201 and ICMSSN202 share the nine ST tags from modBCST to vFCPST; only ICMSSN201 adds
	 * pCredSN and vCredICMSSN after them.
	 */
	public Element modBCSTSN201 = new Element("modBCST");
	public Element pMVASTSN201 = new Element("pMVAST");
	public Element pRedBCSTSN201 = new Element("pRedBCST");
	public Element vBCSTSN201 = new Element("vBCST");
	public Element pICMSSTSN201 = new Element("pICMSST");
	public Element vICMSSTSN201 = new Element("vICMSST");
	public Element vBCFCPSTSN201 = new Element("vBCFCPST");
	public Element pFCPSTSN201 = new Element("pFCPST");
	public Element vFCPSTSN201 = new Element("vFCPST");
	public Element pCredSNSN201 = new Element("pCredSN");
	/**
	 * pCredSN and vCredICMSSN close ICMSSN101, ICMSSN201 and ICMSSN900, the three SN groups that
	 * carry them.
	 */
	public Element vCredICMSSNSN201 = new Element("vCredICMSSN");

	// IMPOSTO/ICMS/ICMSSN202
	public Element orig202 = new Element("orig");
	/**
	 * The orig element of ICMSSN202 is the field orig202, with no SN in its name, unlike origSN201
	 * and origSN500; the other ICMSSN202 fields keep the SN202 suffix.
	 */
	public Element CSOSNSN202 = new Element("CSOSN");
	public Element modBCSTSN202 = new Element("modBCST");
	public Element pMVASTSN202 = new Element("pMVAST");
	public Element pRedBCSTSN202 = new Element("pRedBCST");
	public Element vBCSTSN202 = new Element("vBCST");
	public Element pICMSSTSN202 = new Element("pICMSST");
	public Element vICMSSTSN202 = new Element("vICMSST");
	public Element vBCFCPSTSN202 = new Element("vBCFCPST");
	public Element pFCPSTSN202 = new Element("pFCPST");
	public Element vFCPSTSN202 = new Element("vFCPST");

	// IMPOSTO/ICMS/ICMSSN500
	public Element origSN500 = new Element("orig");
	public Element CSOSNSN500 = new Element("CSOSN");
	public Element vBCSTRetSN500 = new Element("vBCSTRet");
	public Element pSTSN500 = new Element("pST");
	public Element vICMSSubstitutoSN500 = new Element("vICMSSubstituto");
	public Element vICMSSTRetSN500 = new Element("vICMSSTRet");
	public Element vBCFCPSTRetSN500 = new Element("vBCFCPSTRet");
	public Element pFCPSTRetSN500 = new Element("pFCPSTRet");
	public Element vFCPSTRetSN500 = new Element("vFCPSTRet");
	public Element pRedBCEfetSN500 = new Element("pRedBCEfet");
	public Element vBCEfetSN500 = new Element("vBCEfet");
	public Element pICMSEfetSN500 = new Element("pICMSEfet");
	public Element vICMSEfetSN500 = new Element("vICMSEfet");

	// IMPOSTO/ICMS/ICMSSN900
	public Element origSN900 = new Element("orig");
	public Element CSOSNSN900 = new Element("CSOSN");
	public Element modBCSN900 = new Element("modBC");
	public Element vBCSN900 = new Element("vBC");
	public Element pRedBCSN900 = new Element("pRedBC");
	public Element pICMSSN900 = new Element("pICMS");
	public Element vICMSSN900 = new Element("vICMS");
	public Element modBCSTSN900 = new Element("modBCST");
	public Element pMVASTSN900 = new Element("pMVAST");
	public Element pRedBCSTSN900 = new Element("pRedBCST");
	public Element vBCSTSN900 = new Element("vBCST");
	public Element pICMSSTSN900 = new Element("pICMSST");
	public Element vICMSSTSN900 = new Element("vICMSST");
	public Element vBCFCPSTSN900 = new Element("vBCFCPST");
	public Element pFCPSTSN900 = new Element("pFCPST");
	public Element vFCPSTSN900 = new Element("vFCPST");
	public Element pCredSNSN900 = new Element("pCredSN");
	/**
	 * This is the last element of ICMSSN900, the group that vinculaxml appends last among the 17
	 * ICMS variants.
	 */
	public Element vCredICMSSNSN900 = new Element("vCredICMSSN");

	// IMPOSTO/PIS/PISALIQ
	public Element CSTALIQ = new Element("CST");
	/**
	 * PIS groups start with CST and have no orig. Their fields end in the subgroup's short name,
	 * so vBCALIQ is the vBC tag of PISALIQ.
	 */
	public Element vBCALIQ = new Element("vBC");
	public Element pPISALIQ = new Element("pPIS");
	public Element vPISALIQ = new Element("vPIS");

	// IMPOSTO/PIS/PISQTDE
	public Element CSTQTDE = new Element("CST");
	/**
	 * The bare QTDE suffix marks PISQTDE. The COFINSQTDE counterparts end in COFINSQTDE instead,
	 * so the suffix alone tells the two taxes apart.
	 */
	public Element qBCProdQTDE = new Element("qBCProd");
	public Element vAliqProdQTDE = new Element("vAliqProd");
	public Element vPISQTDE = new Element("vPIS");

	// IMPOSTO/PIS/PISNT
	public Element CSTSNT = new Element("CST");

	// IMPOSTO/PIS/PISOUTR
	public Element CSTPISOUTR = new Element("CST");
	/**
	 * PISNT holds only the CST field named CSTSNT. PISOUTR combines both forms: vBC and pPIS as in
	 * PISALIQ, then qBCProd and vAliqProd as in PISQTDE, before vPIS.
	 */
	public Element vBCPISOUTR = new Element("vBC");
	public Element pPISPISOUTR = new Element("pPIS");
	public Element qBCProdPISOUTR = new Element("qBCProd");
	public Element vAliqProdPISOUTR = new Element("vAliqProd");
	public Element vPISPISOUTR = new Element("vPIS");

	// IMPOSTO/PIS/PISST
	public Element vBCPISST = new Element("vBC");
	/**
	 * PISST repeats the PISOUTR tags without CST, in the same order from vBC to vPIS;
	 * CofinsStAuxiliar likewise has no CST field for the matching COFINSST group.
	 */
	public Element pPISPISST = new Element("pPIS");
	public Element qBCProdPISST = new Element("qBCProd");
	public Element vAliqProdPISST = new Element("vAliqProd");
	public Element vPISPISST = new Element("vPIS");

	// IMPOSTO/COFINS/COFINSALIQ
	public Element CSTCOFINSALIQ = new Element("CST");
	/**
	 * COFINS groups mirror the PIS ones tag for tag, with pCOFINS and vCOFINS in place of pPIS and
	 * vPIS, and their field suffixes spell out the full COFINS group name.
	 */
	public Element vBCCOFINSALIQ = new Element("vBC");
	public Element pCOFINSCOFINSALIQ = new Element("pCOFINS");
	public Element vCOFINSCOFINSALIQ = new Element("vCOFINS");

	// IMPOSTO/COFINS/COFINSQTDE
	public Element CSTCOFINSQTDE = new Element("CST");
	public Element qBCProdCOFINSQTDE = new Element("qBCProd");
	/**
	 * This field ends in CONFISQTDE while its siblings end in COFINSQTDE, so a search by the
	 * COFINSQTDE suffix misses it; the tag it writes is vAliqProd. CofinsQtdeAuxiliar holds the
	 * same four values in the same order.
	 */
	public Element vAliqProdCONFISQTDE = new Element("vAliqProd");
	public Element vCOFINSCOFINSQTDE = new Element("vCOFINS");

	// IMPOSTO/COFINS/COFINSNT
	public Element CSTCOFINSNT = new Element("CST");

	// IMPOSTO/COFINS/COFINSOUTR
	public Element CSTCOFINOUTR = new Element("CST");
	/**
	 * CSTCOFINOUTR and vBCCOFINOUTR use COFINOUTR, the last field is vCONFISCONFISOUTR, and the
	 * middle three use COFINSOUTR. All six write the COFINSOUTR tags in the usual PISOUTR order.
	 */
	public Element vBCCOFINOUTR = new Element("vBC");
	public Element pCOFINSCOFINSOUTR = new Element("pCOFINS");
	public Element qBCProdCOFINSOUTR = new Element("qBCProd");
	public Element vAliqProdCOFINSOUTR = new Element("vAliqProd");
	public Element vCONFISCONFISOUTR = new Element("vCOFINS");

	// IMPOSTO/COFINS/COFINSST
	public Element vBCCOFINSST = new Element("vBC");
	/**
	 * COFINSST has the same five tags as PISST with COFINS in place of PIS, and CofinsStAuxiliar
	 * keeps them in this order.
	 */
	public Element pCOFINSCOFINSST = new Element("pCOFINS");
	public Element qBCProdCOFINSST = new Element("qBCProd");
	public Element vAliqProdCOFINSST = new Element("vAliqProd");
	public Element vCOFINSCOFINSST = new Element("vCOFINS");

	// IMPOSTO/ISSQN
	public Element vBCSQN = new Element("vBC");
	/**
	 * ISSQN fields end in SQN, not ISSQN. The group has its own cMunFG and cMun tags (fields
	 * cMunFgSQN and cMunSQN), distinct from the IDE and ENDEREMIT elements with the same tag
	 * names.
	 */
	public Element vAliqSQN = new Element("vAliq");
	public Element vISSQNSQN = new Element("vISSQN");
	public Element cMunFgSQN = new Element("cMunFG");
	public Element cListServSQN = new Element("cListServ");
	public Element vDeducaoSQN = new Element("vDeducao");
	public Element vOutroSQN = new Element("vOutro");
	public Element vDescIncondSQN = new Element("vDescIncond");
	public Element vDescCondSQN = new Element("vDescCond");
	public Element vISSRetSQN = new Element("vISSRet");
	/**
	 * The field again just appends SQN to its tag, here indISS.
	 */
	public Element indISSSQN = new Element("indISS");
	public Element cServicoSQN = new Element("cServico");
	public Element cMunSQN = new Element("cMun");
	public Element cPaisSQN = new Element("cPais");
	public Element nProcessoSQN = new Element("nProcesso");
	public Element indIncentivoSQN = new Element("indIncentivo");

	/**
	 * Attaches every element to its group and every group to the root. Each group is emptied
	 * first, so a second call rebuilds the same tree instead of adding an element that already has
	 * a parent; the text of the value elements is kept.
	 */
	public void vinculaxml() {
		// Detaches the eleven top-level groups first. The root itself stays attached to
		// FRAMEWORKGNE, since only its children are removed.
		raiz.removeContent();
		// Emptying a group also removes its nested subgroups, but it leaves each subgroup's own
		// children attached, which is why gCONFIGURACAO_EMAIL and gCONFIGURACAO_NT get their own
		// calls. For example, on a second call ServidorSMTP still has EMAIL as its parent until
		// gCONFIGURACAO_EMAIL.removeContent runs, and skipping that call would make the matching
		// addContent below throw jdom2's IllegalAddException.
		gCONFIGURACAO.removeContent();
		gCONFIGURACAO_EMAIL.removeContent();
		gCONFIGURACAO_NT.removeContent();
		gAVISOSERV.removeContent();
		gNFCE.removeContent();
		gNFCE_MSGPROMOCIONAL.removeContent();
		gNFCE_LEIDOIMPOSTO.removeContent();
		gNFCE_PROCREF.removeContent();
		// URLS follows the same two-step pattern: gURLS loses its 27 state groups here, and each
		// state group is emptied separately so that its four elements can be added again.
		gURLS.removeContent();
		gURLS_AC.removeContent();
		gURLS_AL.removeContent();
		gURLS_AP.removeContent();
		gURLS_AM.removeContent();
		gURLS_BA.removeContent();
		gURLS_CE.removeContent();
		gURLS_DF.removeContent();
		gURLS_ES.removeContent();
		gURLS_GO.removeContent();
		gURLS_MA.removeContent();
		gURLS_MT.removeContent();
		gURLS_MS.removeContent();
		gURLS_MG.removeContent();
		gURLS_PR.removeContent();
		gURLS_PB.removeContent();
		gURLS_PA.removeContent();
		gURLS_PE.removeContent();
		gURLS_PI.removeContent();
		gURLS_RJ.removeContent();
		gURLS_RN.removeContent();
		gURLS_RS.removeContent();
		gURLS_RO.removeContent();
		gURLS_RR.removeContent();
		gURLS_SC.removeContent();
		gURLS_SE.removeContent();
		gURLS_SP.removeContent();
		gURLS_TO.removeContent();
		gIDE.removeContent();
		gEMIT.removeContent();
		gEMIT_ENDEREMIT.removeContent();
		ginfIntermed.removeContent();
		gTRANSP.removeContent();
		gPROD.removeContent();
		gPROD_MED.removeContent();
		gPROD_COMB.removeContent();
		gPROD_CIDE.removeContent();
		ginfRespTec.removeContent();
		// IMPOSTO is three levels deep, so IMPOSTO, each tax group and each variant group are
		// emptied separately; any group added later needs its own removeContent call in this list.
		gIMPOSTO.removeContent();
		gIMPOSTO_ICMS.removeContent();
		gIMPOSTO_ICMS_ICMS00.removeContent();
		gIMPOSTO_ICMS_ICMS10.removeContent();
		gIMPOSTO_ICMS_ICMS20.removeContent();
		gIMPOSTO_ICMS_ICMS30.removeContent();
		gIMPOSTO_ICMS_ICMS40.removeContent();
		gIMPOSTO_ICMS_ICMS51.removeContent();
		gIMPOSTO_ICMS_ICMS60.removeContent();
		gIMPOSTO_ICMS_ICMS70.removeContent();
		gIMPOSTO_ICMS_ICMS90.removeContent();
		gIMPOSTO_ICMS_ICMSPart.removeContent();
		gIMPOSTO_ICMS_ICMSST.removeContent();
		gIMPOSTO_ICMS_ICMSSN101.removeContent();
		gIMPOSTO_ICMS_ICMSSN102.removeContent();
		gIMPOSTO_ICMS_ICMSSN201.removeContent();
		gIMPOSTO_ICMS_ICMSSN202.removeContent();
		gIMPOSTO_ICMS_ICMSSN500.removeContent();
		gIMPOSTO_ICMS_ICMSSN900.removeContent();
		gIMPOSTO_PIS.removeContent();
		gIMPOSTO_PIS_PISALIQ.removeContent();
		gIMPOSTO_PIS_PISQTDE.removeContent();
		gIMPOSTO_PIS_PISNT.removeContent();
		gIMPOSTO_PIS_PISOUTR.removeContent();
		gIMPOSTO_PIS_PISST.removeContent();
		gIMPOSTO_COFINS.removeContent();
		gIMPOSTO_COFINS_COFINSALIQ.removeContent();
		gIMPOSTO_COFINS_COFINSQTDE.removeContent();
		gIMPOSTO_COFINS_COFINSNT.removeContent();
		gIMPOSTO_COFINS_COFINSOUTR.removeContent();
		gIMPOSTO_COFINS_COFINSST.removeContent();
		// No addContent runs until every group is empty, so no element added below can still have
		// its old parent.
		gIMPOSTO_ISSQN.removeContent();

		// This fixes the top-level order in the output, with CONFIGURACAO first and IMPOSTO last.
		// Groups are attached to the root before their children are added; jdom2 elements are
		// live, so contents added afterwards still appear under the root.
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

		// CONFIGURACAO values are added in the order in which ConfiguracaoAuxiliar declares its
		// fields; changing one order without the other breaks the positional pairing between them.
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
		// The subgroups come after all 31 values, so EMAIL and NT are always the last two children
		// of CONFIGURACAO.
		gCONFIGURACAO.addContent(gCONFIGURACAO_EMAIL);
		gCONFIGURACAO.addContent(gCONFIGURACAO_NT);

		gCONFIGURACAO_EMAIL.addContent(ServidorSMTP);
		gCONFIGURACAO_EMAIL.addContent(Conta);
		gCONFIGURACAO_EMAIL.addContent(Senha);
		gCONFIGURACAO_EMAIL.addContent(Porta);

		gCONFIGURACAO_NT.addContent(versaoNT);

		gAVISOSERV.addContent(email);
		gAVISOSERV.addContent(dias);

		// NFCE takes its seven values first and its three subgroups after them, the same
		// values-before-subgroups order used by CONFIGURACAO, EMIT and PROD.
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

		// States are added in declaration order, AC through TO, which is not alphabetical (AP
		// before AM, MT before MS and MG), so a reader that walks URLS by index gets this order.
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

		// Each state block must use that state's own four fields; because the tags are the same in
		// every state, only the field names show which state a value belongs to.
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

		// IDE gets twenty values and no subgroup, in declaration order.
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
		// ENDEREMIT is attached inside EMIT rather than at the root, so the address elements are
		// reached through EMIT.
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
		// MED, COMB and CIDE are attached on every call, whatever the product is; an empty
		// subgroup stays in the tree with its empty value elements.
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

		// Every tax group is attached unconditionally, so the tree always holds all 17 ICMS
		// variants, five PIS variants, five COFINS variants and ISSQN; nothing here selects one by
		// CST or CSOSN.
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

		// Within each variant, the add order is the field declaration order above, so a tag moved
		// in the declarations but not here keeps its old place in the output.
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

		// PIS variants follow ICMS within IMPOSTO. Their order, ALIQ, QTDE, NT, OUTR, ST, is
		// repeated exactly for COFINS below.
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

		// PISNT, and COFINSNT below, each get a single CST element.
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

		// ISSQN takes sixteen value elements and no variant groups; it is the last child of
		// IMPOSTO, which is the last child of the root.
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
		// indIncentivo is the final element placed; once it is added, every value element declared
		// above has exactly one parent and the tree under FRAMEWORKGNE is complete.
		gIMPOSTO_ISSQN.addContent(indIncentivoSQN);
	}
}

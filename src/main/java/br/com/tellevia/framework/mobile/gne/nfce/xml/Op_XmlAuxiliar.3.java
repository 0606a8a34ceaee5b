package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import br.com.tellevia.framework.mobile.gne.Utils;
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
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn201Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsSn202Auxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.IcmsStAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.LeiImposto;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MedAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MsgPromocional;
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

import d1.k_2;
import d1.l_2;

import f1.b_2;

import java.io.File;

/**
 * Loads the values of GNE_Framework.xml into shared static objects that the rest of the NFC-e code
 * reads. All state is global. A reload overwrites the same instances instead of creating new ones,
 * so anything holding a reference sees the new values.
 */
public class Op_XmlAuxiliar {
    /**
     * Each field takes its instance from Objetos by a fixed index. Index and cast must match what
     * the registry stores at that slot, or class initialization fails with a ClassCastException.
     */
    public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);
    public static Aux_XmlAvisoServ o_avisoServ = (Aux_XmlAvisoServ) Objetos.getInstance(81);
    public static Email o_e = (Email) Objetos.getInstance(45);
    public static MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);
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
    public static Aux_XmlIde o_i = (Aux_XmlIde) Objetos.getInstance(4);
    public static EmitAuxiliar o_em = (EmitAuxiliar) Objetos.getInstance(5);
    public static Aux_XmlInfIntermed o_ii = (Aux_XmlInfIntermed) Objetos.getInstance(79);
    public static EnderEmitAuxiliar o_endem = (EnderEmitAuxiliar) Objetos.getInstance(6);
    public static Aux_XmlTransp o_transp = (Aux_XmlTransp) Objetos.getInstance(80);
    public static ProdAuxiliar o_p = (ProdAuxiliar) Objetos.getInstance(7);
    public static MedAuxiliar o_med = (MedAuxiliar) Objetos.getInstance(8);
    public static CombAuxiliar o_comb = (CombAuxiliar) Objetos.getInstance(9);
    public static CideAuxiliar o_cide = (CideAuxiliar) Objetos.getInstance(10);
    /**
     * The ICMS objects take indices 38 down to 24 in descending order, while their CST codes rise,
     * so an index cannot be inferred from a code.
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
    public static IcmsPartAuxiliar o_part = (IcmsPartAuxiliar) Objetos.getInstance(29);
    public static IcmsStAuxiliar o_sst = (IcmsStAuxiliar) Objetos.getInstance(28);
    public static IcmsSn101Auxiliar o_101 = (IcmsSn101Auxiliar) Objetos.getInstance(27);
    public static IcmsSn102Auxiliar o_102 = (IcmsSn102Auxiliar) Objetos.getInstance(26);
    public static IcmsSn201Auxiliar o_201 = (IcmsSn201Auxiliar) Objetos.getInstance(25);
    public static IcmsSn202Auxiliar o_202 = (IcmsSn202Auxiliar) Objetos.getInstance(24);

    // Reads GNE_Framework.xml only when nothing is loaded yet or a reload was requested
    public static void lerXmlAuxiliar(Context context){
        // The check runs as (all four values empty) OR Utils.bLerGNE, because && binds tighter
        // than ||. The file is therefore parsed on the first call, when printer, tax-law message,
        // cNF and CNPJ are all blank. It is parsed again only when Utils.bLerGNE is set. A single
        // non-blank value among the four skips the reload. Whitespace-only values count as blank
        // because of trim().
        if( o_c.getImpressora().trim().isEmpty() && o_n.getMsgLeiImposto().trim().isEmpty() &&
            o_i.getcNF().trim().isEmpty() && o_em.getCNPJ().trim().isEmpty() || Utils.bLerGNE){

            // The parser and the document types come from the bundled XML library: a() parses a
            // File, c() on the document gives the root, b() gets a child element and c() on an
            // element gets a child's text.
            b_2 parser = new b_2();
            k_2 doc = null;
            Xml_ElementosEnvioNFCe xmlEnv = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);

            try{
                // The external SD card is tried first. Any exception, including a missing file,
                // moves on to the fallback below.
                doc = parser.a(new File("/storage/extSdCard","GNE_Framework.xml"));
            }catch(Exception e1){
                // Falls back to the app's own storage on API 30+, else to the external storage root
                try {
                    // On API 30 and later the fallback is the app-specific external directory with
                    // the IT4R subfolder. Before that it is the root of shared external storage.
                    // getExternalFilesDir(null) can return null when storage is unavailable. The
                    // resulting exception is caught below like a parse failure.
                    doc = parser.a(Build.VERSION.SDK_INT >= 30 ?
                            new File(context.getExternalFilesDir(null).getPath() + "//IT4R","GNE_Framework.xml") :
                            new File(Environment.getExternalStorageDirectory(),"GNE_Framework.xml"));
                } catch (Exception e2) {
                    // Both locations failed to open or parse. The error is reported and the
                    // failure recorded, and the method returns before any field is touched, so the
                    // previous values stay in effect.
                    Utils.verificaArqErro("GNE_Framework.xml",context);
                    // The error is recorded with the flag true, the same call that the catch at
                    // the end of the method makes.
                    registrarInfoXmlAuxiliar(true, context);
                    return;
                }
            }

            try {
                // This is the root element. Every section below is looked up from it by name, and
                // section names are case-sensitive: "infIntermed" and "infRespTec" are mixed case,
                // while the others are upper case.
                l_2 dgnfce = doc.c();
                l_2 cnf;

                // These four choice flags are cleared before any tax group is read. Each
                // verificarTipoImposto call below is guarded by its flag still being empty. The
                // first group that sets a flag therefore wins, and the order of the blocks below
                // decides which one that is. Without this reset, a choice from an earlier load
                // would carry over and block every check.
                Utils.escolha_cofins = "";
                Utils.escolha_icms = "";
                Utils.escolha_iss = "";
                Utils.escolha_pis = "";

                /******************** ENTIDADE CONFIGURACAO ********************/
                cnf = dgnfce.b("CONFIGURACAO");
                // Every field follows the same rule: c() returns null for an absent tag, and then
                // the literal default is stored. A tag that is present but empty keeps its empty
                // text and does not receive the default.
                o_c.setValidadeServ(cnf.c("ValidadeServ") == null ? "" : cnf.c("ValidadeServ"));
                o_c.setEmpPK(cnf.c("EmpPK") == null ? "" : cnf.c("EmpPK"));
                o_c.setEmpCK(cnf.c("EmpCK") == null ? "" : cnf.c("EmpCK"));
                // EmpCO defaults to "001", and IdToken and Token to fixed literals. The file
                // should override these, because nothing else here sets them.
                o_c.setEmpCO(cnf.c("EmpCO") == null ? "001" : cnf.c("EmpCO"));
                o_c.setModelo(cnf.c("Modelo") == null ? "NFC-e" : cnf.c("Modelo"));
                o_c.setTipoNF(cnf.c("TipoNF") == null ? "1" : cnf.c("TipoNF"));
                // TipoAmbiente, like the other flags in this section, is kept as a string.
                // Anything that compares it must use the same textual form, such as "3", and not a
                // number.
                o_c.setTipoAmbiente(cnf.c("TipoAmbiente") == null ? "3" : cnf.c("TipoAmbiente"));
                o_c.setEstadoCFe(cnf.c("EstadoCFe") == null ? "0" : cnf.c("EstadoCFe"));
                o_c.setImpressora(cnf.c("Impressora") == null ? "TELLEVIA" : cnf.c("Impressora"));
                o_c.setIdToken(cnf.c("IdToken") == null ? "000001" : cnf.c("IdToken"));
                o_c.setEmissor(cnf.c("Emissor") == null ? "MIGRATE" :  cnf.c("Emissor"));
                o_c.setToken(cnf.c("Token") == null ? "0000011111111120140001" :  cnf.c("Token"));
                o_c.setCancInutiliza(cnf.c("CancInutilizaAutomatico") == null ? "1" : cnf.c("CancInutilizaAutomatico"));
                o_c.setSalvarPDF(cnf.c("SalvarDanfePDF") == null ? "0" : cnf.c("SalvarDanfePDF"));
                o_c.setSalvarXML(cnf.c("SalvarXMLPDF") == null ? "0" : cnf.c("SalvarXMLPDF"));
                o_c.setHistoricoXML(cnf.c("HistoricoXML") == null ? "0" : cnf.c("HistoricoXML"));
                o_c.setLayoutImpressao(cnf.c("LayoutImpressao") == null ? "0" : cnf.c("LayoutImpressao"));
                o_c.setImpCompleta(cnf.c("ImpressaoCompleta") == null ? "1" : cnf.c("ImpressaoCompleta"));
                o_c.setAjustarValor(cnf.c("AjustarValorFPgto") == null ? "0" : cnf.c("AjustarValorFPgto"));
                o_c.setNumAuto(cnf.c("NumeracaoAutomatica") == null ? "1" : cnf.c("NumeracaoAutomatica"));
                o_c.setQrcodeBMP(cnf.c("QrcodeBMP") == null ? "0" : cnf.c("QrcodeBMP"));
                o_c.setAvisoCont(cnf.c("AvisoContingencia") == null ? "0" : cnf.c("AvisoContingencia"));
                o_c.setHabSat(cnf.c("HabilitarSAT") == null ? "0" : cnf.c("HabilitarSAT"));
                o_c.setEndServ(cnf.c("EnderecoServidor") == null ? "" : cnf.c("EnderecoServidor"));
                o_c.setTroco(cnf.c("TrocoUltimaNFCe") == null ? "0" : cnf.c("TrocoUltimaNFCe"));
                o_c.setCodImpressaoSEFAZ(cnf.c("CodImpressaoSEFAZ") == null ? "200" : cnf.c("CodImpressaoSEFAZ"));
                // The EMAIL child is looked up again on each use. If it is missing, the b() result
                // is null and the first call on it throws into the outer catch. The o_c fields
                // assigned above keep their new values.
                o_e.setServidor(cnf.b("EMAIL").c("ServidorSMTP") == null ? "" : cnf.b("EMAIL").c("ServidorSMTP"));
                o_e.setConta(cnf.b("EMAIL").c("Conta") == null ? "" : cnf.b("EMAIL").c("Conta"));
                o_e.setSenha(cnf.b("EMAIL").c("Senha") == null ? "" : cnf.b("EMAIL").c("Senha"));
                o_e.setPorta(cnf.b("EMAIL").c("Porta") == null ? "" : cnf.b("EMAIL").c("Porta"));
                // The default is "A". The stored letter is used as given, without validation here.
                o_c.setArredondarTruncar(cnf.c("ArredondarTruncar") == null ? "A" : cnf.c("ArredondarTruncar"));
                o_c.setLocalArquivos(cnf.c("LocalArquivos") == null ? "" : cnf.c("LocalArquivos"));
                o_c.setLocalLogo(cnf.c("LocalLogo") == null ? "" : cnf.c("LocalLogo"));
                // The QR code version default is "2.00". A value from the file is stored as given,
                // with no check of its format.
                o_c.setVersaoQRCode(cnf.c("VersaoQRCode") == null ? "2.00" : cnf.c("VersaoQRCode"));
                // The VersaoNT default applies only when the whole NT section is absent. If NT is
                // present without a VersaoNT tag, the stored value is whatever c() returns for a
                // missing tag.
                o_ntAuxi.setVersaoNT(cnf.b("NT") == null ? "0" : cnf.b("NT").c("VersaoNT"));
                o_c.setSerieContingencia(cnf.c("SerieContingencia") == null ? "N" : cnf.c("SerieContingencia"));

                /******************** ENTIDADE AVISO SERV ********************/
                cnf = dgnfce.b("AVISOSERV");
                // AVISOSERV is optional. An empty element stands in for it, so every c() lookup
                // returns null and the defaults below apply instead of raising an exception.
                if( cnf == null ) cnf = new l_2("AVISOSERV");
                o_avisoServ.setEmail(cnf.c("email") == null ? "" : cnf.c("email"));
                o_avisoServ.setDias(cnf.c("dias") == null ? "2" : cnf.c("dias"));

                /******************** ENTIDADE NFCE ********************/
                cnf = dgnfce.b("NFCE");

                o_n.setChaveAcesso(cnf.c("ChaveAcesso") == null ? "" : cnf.c("ChaveAcesso"));
                o_n.setProtocolo(cnf.c("ProtocoloAutorizacao") == null ? "" : cnf.c("ProtocoloAutorizacao"));
                o_n.setUrlQRCode(cnf.c("urlQRCode") == null ? "" : cnf.c("urlQRCode"));
                // This default message is the same text that an unset MsgLeiDoImposto produces.
                // After a load the field is never blank, which keeps the reload condition above
                // false on later calls.
                o_n.setMsgLeiImposto(cnf.c("MsgLeiDoImposto") == null ?
                        "Informacao dos Tributos Totais Incidentes (Lei Federal 12.741/2012)" : cnf.c("MsgLeiDoImposto"));

                o_n.setNaoReenvioCont(cnf.c("NaoReenvioCont") == null ? "0" : cnf.c("NaoReenvioCont"));
                o_n.setEmissaoOff(cnf.c("EmissaoOffLine") == null ? "0" : cnf.c("EmissaoOffLine"));
                // The default holds two numbers separated by a semicolon, "890;989". Any value
                // supplied in the file must keep that same two-part form for whatever reads it.
                o_n.setRangeCtg(cnf.c("RangeCtg") == null ? "890;989" : cnf.c("RangeCtg"));
                o_m.setImprimir(cnf.b("MSGPROMOCIONAL").c("Imprimir") == null ? "0" : cnf.b("MSGPROMOCIONAL").c("Imprimir"));
                o_m.setTitulo(cnf.b("MSGPROMOCIONAL").c("Titulo") == null ? "Mensagem Promocional" : cnf.b("MSGPROMOCIONAL").c("Titulo"));
                o_m.setQtdLinhas(cnf.b("MSGPROMOCIONAL").c("QtdLinhas") == null ? "4" : cnf.b("MSGPROMOCIONAL").c("QtdLinhas"));
                // LeiImposto and PROCREF come from the shared object registry at each call rather
                // than from static fields. They are the same instances only if Objetos hands back
                // the same object for the same index.
                LeiImposto leiImp = (LeiImposto) Objetos.getInstance(73);
                leiImp.setHabilitar(cnf.b("LEIDOIMPOSTO").c("Habilitar") == null ? "0" : cnf.b("LEIDOIMPOSTO").c("Habilitar"));
                // The default column list is semicolon-separated, which matches the separator
                // default a few lines below.
                leiImp.setColunasArq(cnf.b("LEIDOIMPOSTO").c("ColunasArquivo") == null ? "0;4;5;6;7;1" : cnf.b("LEIDOIMPOSTO").c("ColunasArquivo"));
                leiImp.setLocalArq(cnf.b("LEIDOIMPOSTO").c("LocalArquivoNCM") == null ? "INTERNO/IBPTAX.csv" : cnf.b("LEIDOIMPOSTO").c("LocalArquivoNCM"));
                leiImp.setSepadorArq(cnf.b("LEIDOIMPOSTO").c("SeparadorArquivo") == null ? ";" : cnf.b("LEIDOIMPOSTO").c("SeparadorArquivo"));
                PROCREF procRef = (PROCREF) Objetos.getInstance(82);
                procRef.setNProc(cnf.b("PROCREF").c("NProc") == null ? "" : cnf.b("PROCREF").c("NProc"));
                procRef.setIndProc(cnf.b("PROCREF").c("IndProc") == null ? "" : cnf.b("PROCREF").c("IndProc"));
                procRef.settpAto(cnf.b("PROCREF").c("tpAto") == null ? "" : cnf.b("PROCREF").c("tpAto"));

                /******************** ENTIDADE URLS ********************/
                cnf = dgnfce.b("URLS");
                o_ac.setHomoAC(cnf.b("AC").c("Homologacao") == null ? "http://www.hml.sefaznet.ac.gov.br/nfce/qrcode" : cnf.b("AC").c("Homologacao"));
                o_ac.setProdAC(cnf.b("AC").c("Producao") == null ? "http://www.sefaznet.ac.gov.br/nfce/qrcode" : cnf.b("AC").c("Producao"));
                o_ac.setChaveConHomoAC(cnf.b("AC").c("ChaveConsultaHomologacao") == null ? "www.sefaznet.ac.gov.br/nfce/consulta" : cnf.b("AC").c("ChaveConsultaHomologacao"));
                o_ac.setChaveConProdAC(cnf.b("AC").c("ChaveConsultaProducao") == null ? "www.sefaznet.ac.gov.br/nfce/consulta" : cnf.b("AC").c("ChaveConsultaProducao"));
                o_al.setHomoAL(cnf.b("AL").c("Homologacao") == null ? "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp" : cnf.b("AL").c("Homologacao"));
                o_al.setProdAL(cnf.b("AL").c("Producao") == null ? "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp" : cnf.b("AL").c("Producao"));
                o_al.setChaveConHomoAL(cnf.b("AL").c("ChaveConsultaHomologacao") == null ? "www.sefaz.al.gov.br/nfce/consulta" : cnf.b("AL").c("ChaveConsultaHomologacao"));
                o_al.setChaveConProdAL(cnf.b("AL").c("ChaveConsultaProducao") == null ? "www.sefaz.al.gov.br/nfce/consulta" : cnf.b("AL").c("ChaveConsultaProducao"));
                o_ap.setHomoAP(cnf.b("AP").c("Homologacao") == null ? "https://www.sefaz.ap.gov.br/nfcehml/nfce.php" : cnf.b("AP").c("Homologacao"));
                o_ap.setProdAP(cnf.b("AP").c("Producao") == null ? "https://www.sefaz.ap.gov.br/nfce/nfcep.php" : cnf.b("AP").c("Producao"));
                o_ap.setChaveConHomoAP(cnf.b("AP").c("ChaveConsultaHomologacao") == null ? "www.sefaz.ap.gov.br/nfce/consulta" : cnf.b("AP").c("ChaveConsultaHomologacao"));
                o_ap.setChaveConProdAP(cnf.b("AP").c("ChaveConsultaProducao") == null ? "www.sefaz.ap.gov.br/nfce/consulta" : cnf.b("AP").c("ChaveConsultaProducao"));
                o_am.setHomoAM(cnf.b("AM").c("Homologacao") == null ? "http://homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : cnf.b("AM").c("Homologacao"));
                o_am.setProdAM(cnf.b("AM").c("Producao") == null ? "http://sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp" : cnf.b("AM").c("Producao"));
                o_am.setChaveConHomoAM(cnf.b("AM").c("ChaveConsultaHomologacao") == null ? "www.sefaz.am.gov.br/nfce/consulta" : cnf.b("AM").c("ChaveConsultaHomologacao"));
                o_am.setChaveConProdAM(cnf.b("AM").c("ChaveConsultaProducao") == null ? "www.sefaz.am.gov.br/nfce/consulta" : cnf.b("AM").c("ChaveConsultaProducao"));
                o_ba.setHomoBA(cnf.b("BA").c("Homologacao") == null ? "http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx" : cnf.b("BA").c("Homologacao"));
                o_ba.setProdBA(cnf.b("BA").c("Producao") == null ? "http://nfe.sefaz.ba.gov.br/servicos/nfce/qrcode.aspx" : cnf.b("BA").c("Producao"));
                o_ba.setChaveConHomoBA(cnf.b("BA").c("ChaveConsultaHomologacao") == null ? "http://hinternet.sefaz.ba.gov.br/nfce/consulta" : cnf.b("BA").c("ChaveConsultaHomologacao"));
                o_ba.setChaveConProdBA(cnf.b("BA").c("ChaveConsultaProducao") == null ? "www.sefaz.ba.gov.br/nfce/consulta" : cnf.b("BA").c("ChaveConsultaProducao"));
                o_ce.setHomoCE(cnf.b("CE").c("Homologacao") == null ? "http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html" : cnf.b("CE").c("Homologacao"));
                o_ce.setProdCE(cnf.b("CE").c("Producao") == null ? "http://nfce.sefaz.ce.gov.br/pages/ShowNFCe.html" : cnf.b("CE").c("Producao"));
                o_ce.setChaveConHomoCE(cnf.b("CE").c("ChaveConsultaHomologacao") == null ? "www.sefaz.ce.gov.br/nfce/consulta" : cnf.b("CE").c("ChaveConsultaHomologacao"));
                o_ce.setChaveConProdCE(cnf.b("CE").c("ChaveConsultaProducao") == null ? "www.sefaz.ce.gov.br/nfce/consulta" : cnf.b("CE").c("ChaveConsultaProducao"));
                o_df.setHomoDF(cnf.b("DF").c("Homologacao") == null ? "http://www.fazenda.df.gov.br/nfce/qrcode" : cnf.b("DF").c("Homologacao"));
                o_df.setProdDF(cnf.b("DF").c("Producao") == null ? "http://www.fazenda.df.gov.br/nfce/qrcode" : cnf.b("DF").c("Producao"));
                o_df.setChaveConHomoDF(cnf.b("DF").c("ChaveConsultaHomologacao") == null ? "www.fazenda.df.gov.br/nfce/consulta" : cnf.b("DF").c("ChaveConsultaHomologacao"));
                o_df.setChaveConProdDF(cnf.b("DF").c("ChaveConsultaProducao") == null ? "www.fazenda.df.gov.br/nfce/consulta" : cnf.b("DF").c("ChaveConsultaProducao"));
                o_es.setHomoES(cnf.b("ES").c("Homologacao") == null ? "http://homologacao.sefaz.es.gov.br/ConsultaNFCe/" : cnf.b("ES").c("Homologacao"));
                o_es.setProdES(cnf.b("ES").c("Producao") == null ? "http://app.sefaz.es.gov.br/ConsultaNFCe" : cnf.b("ES").c("Producao"));
                o_es.setChaveConHomoES(cnf.b("ES").c("ChaveConsultaHomologacao") == null ? "www.sefaz.es.gov.br/nfce/consulta" : cnf.b("ES").c("ChaveConsultaHomologacao"));
                o_es.setChaveConProdES(cnf.b("ES").c("ChaveConsultaProducao") == null ? "www.sefaz.es.gov.br/nfce/consulta" : cnf.b("ES").c("ChaveConsultaProducao"));
                o_go.setHomoGO(cnf.b("GO").c("Homologacao") == null ? "http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe" : cnf.b("GO").c("Homologacao"));
                o_go.setProdGO(cnf.b("GO").c("Producao") == null ? "http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe" : cnf.b("GO").c("Producao"));
                o_go.setChaveConHomoGO(cnf.b("GO").c("ChaveConsultaHomologacao") == null ? "www.sefaz.go.gov.br/nfce/consulta" : cnf.b("GO").c("ChaveConsultaHomologacao"));
                o_go.setChaveConProdGO(cnf.b("GO").c("ChaveConsultaProducao") == null ? "www.sefaz.go.gov.br/nfce/consulta" : cnf.b("GO").c("ChaveConsultaProducao"));
                o_ma.setHomoMA(cnf.b("MA").c("Homologacao") == null ? "http://homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : cnf.b("MA").c("Homologacao"));
                o_ma.setProdMA(cnf.b("MA").c("Producao") == null ? "http://nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp" : cnf.b("MA").c("Producao"));
                o_ma.setChaveConHomoMA(cnf.b("MA").c("ChaveConsultaHomologacao") == null ? "www.sefaz.ma.gov.br/nfce/consulta" : cnf.b("MA").c("ChaveConsultaHomologacao"));
                o_ma.setChaveConProdMA(cnf.b("MA").c("ChaveConsultaProducao") == null ? "www.sefaz.ma.gov.br/nfce/consulta" : cnf.b("MA").c("ChaveConsultaProducao"));
                o_mt.setHomoMT(cnf.b("MT").c("Homologacao") == null ? "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" : cnf.b("MT").c("Homologacao"));
                o_mt.setProdMT(cnf.b("MT").c("Producao") == null ? "http://www.sefaz.mt.gov.br/nfce/consultanfce" : cnf.b("MT").c("Producao"));
                o_mt.setChaveConHomoMT(cnf.b("MT").c("ChaveConsultaHomologacao") == null ? "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce" : cnf.b("MT").c("ChaveConsultaHomologacao"));
                o_mt.setChaveConProdMT(cnf.b("MT").c("ChaveConsultaProducao") == null ? "http://www.sefaz.mt.gov.br/nfce/consultanfce" : cnf.b("MT").c("ChaveConsultaProducao"));
                o_ms.setHomoMS(cnf.b("MS").c("Homologacao") == null ? "http://www.dfe.ms.gov.br/nfce/qrcode" : cnf.b("MS").c("Homologacao"));
                o_ms.setProdMS(cnf.b("MS").c("Producao") == null ? "http://www.dfe.ms.gov.br/nfce/qrcode" : cnf.b("MS").c("Producao"));
                o_ms.setChaveConHomoMS(cnf.b("MS").c("ChaveConsultaHomologacao") == null ? "www.dfe.ms.gov.br/nfce/consulta" : cnf.b("MS").c("ChaveConsultaHomologacao"));
                o_ms.setChaveConProdMS(cnf.b("MS").c("ChaveConsultaProducao") == null ? "www.dfe.ms.gov.br/nfce/consulta" : cnf.b("MS").c("ChaveConsultaProducao"));
                o_mg.setHomoMG(cnf.b("MG").c("Homologacao") == null ? "https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml" : cnf.b("MG").c("Homologacao"));
                o_mg.setProdMG(cnf.b("MG").c("Producao") == null ? "https://portalsped.fazenda.mg.gov.br/portalnfce/sistema/qrcode.xhtml" : cnf.b("MG").c("Producao"));
                o_mg.setChaveConHomoMG(cnf.b("MG").c("ChaveConsultaHomologacao") == null ? "https://hportalsped.fazenda.mg.gov.br/portalnfce" : cnf.b("MG").c("ChaveConsultaHomologacao"));
                o_mg.setChaveConProdMG(cnf.b("MG").c("ChaveConsultaProducao") == null ? "https://portalsped.fazenda.mg.gov.br/portalnfce" : cnf.b("MG").c("ChaveConsultaProducao"));
                o_pr.setHomoPR(cnf.b("PR").c("Homologacao") == null ? "http://www.fazenda.pr.gov.br/nfce/qrcode" : cnf.b("PR").c("Homologacao"));
                o_pr.setProdPR(cnf.b("PR").c("Producao") == null ? "http://www.fazenda.pr.gov.br/nfce/qrcode" : cnf.b("PR").c("Producao"));
                o_pr.setChaveConHomoPR(cnf.b("PR").c("ChaveConsultaHomologacao") == null ? "http://www.fazenda.pr.gov.br/nfce/consulta" : cnf.b("PR").c("ChaveConsultaHomologacao"));
                o_pr.setChaveConProdPR(cnf.b("PR").c("ChaveConsultaProducao") == null ? "http://www.fazenda.pr.gov.br/nfce/consulta" : cnf.b("PR").c("ChaveConsultaProducao"));
                o_pb.setHomoPB(cnf.b("PB").c("Homologacao") == null ? "http://www.receita.pb.gov.br/nfcehom" : cnf.b("PB").c("Homologacao"));
                o_pb.setProdPB(cnf.b("PB").c("Producao") == null ? "http://www.receita.pb.gov.br/nfce" : cnf.b("PB").c("Producao"));
                o_pb.setChaveConHomoPB(cnf.b("PB").c("ChaveConsultaHomologacao") == null ? "www.receita.pb.gov.br/nfcehom" : cnf.b("PB").c("ChaveConsultaHomologacao"));
                o_pb.setChaveConProdPB(cnf.b("PB").c("ChaveConsultaProducao") == null ? "www.receita.pb.gov.br/nfce/consulta" : cnf.b("PB").c("ChaveConsultaProducao"));
                o_pa.setHomoPA(cnf.b("PA").c("Homologacao") == null ? "https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam" : cnf.b("PA").c("Homologacao"));
                o_pa.setProdPA(cnf.b("PA").c("Producao") == null ? "https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam" : cnf.b("PA").c("Producao"));
                o_pa.setChaveConHomoPA(cnf.b("PA").c("ChaveConsultaHomologacao") == null ? "www.sefa.pa.gov.br/nfce/consulta" : cnf.b("PA").c("ChaveConsultaHomologacao"));
                o_pa.setChaveConProdPA(cnf.b("PA").c("ChaveConsultaProducao") == null ? "www.sefa.pa.gov.br/nfce/consulta" : cnf.b("PA").c("ChaveConsultaProducao"));
                o_pe.setHomoPE(cnf.b("PE").c("Homologacao") == null ? "http://nfcehomolog.sefaz.pe.gov.br/nfce/consulta" : cnf.b("PE").c("Homologacao"));
                o_pe.setProdPE(cnf.b("PE").c("Producao") == null ? "http://nfce.sefaz.pe.gov.br/nfce/consulta" : cnf.b("PE").c("Producao"));
                o_pe.setChaveConHomoPE(cnf.b("PE").c("ChaveConsultaHomologacao") == null ? "nfce.sefaz.pe.gov.br/nfce/consulta" : cnf.b("PE").c("ChaveConsultaHomologacao"));
                o_pe.setChaveConProdPE(cnf.b("PE").c("ChaveConsultaProducao") == null ? "nfce.sefaz.pe.gov.br/nfce/consulta" : cnf.b("PE").c("ChaveConsultaProducao"));
                o_pi.setHomoPI(cnf.b("PI").c("Homologacao") == null ? "http://www.sefaz.pi.gov.br/nfce/qrcode" : cnf.b("PI").c("Homologacao"));
                o_pi.setProdPI(cnf.b("PI").c("Producao") == null ? "http://www.sefaz.pi.gov.br/nfce/qrcode" : cnf.b("PI").c("Producao"));
                o_pi.setChaveConHomoPI(cnf.b("PI").c("ChaveConsultaHomologacao") == null ? "www.sefaz.pi.gov.br/nfce/consulta" : cnf.b("PI").c("ChaveConsultaHomologacao"));
                o_pi.setChaveConProdPI(cnf.b("PI").c("ChaveConsultaProducao") == null ? "www.sefaz.pi.gov.br/nfce/consulta" : cnf.b("PI").c("ChaveConsultaProducao"));
                o_rj.setHomoRJ(cnf.b("RJ").c("Homologacao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : cnf.b("RJ").c("Homologacao"));
                o_rj.setProdRJ(cnf.b("RJ").c("Producao") == null ? "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode" : cnf.b("RJ").c("Producao"));
                o_rj.setChaveConHomoRJ(cnf.b("RJ").c("ChaveConsultaHomologacao") == null ? "www.fazenda.rj.gov.br/nfce/consulta" : cnf.b("RJ").c("ChaveConsultaHomologacao"));
                o_rj.setChaveConProdRJ(cnf.b("RJ").c("ChaveConsultaProducao") == null ? "www.fazenda.rj.gov.br/nfce/consulta" : cnf.b("RJ").c("ChaveConsultaProducao"));
                o_rn.setHomoRN(cnf.b("RN").c("Homologacao") == null ? "http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx" : cnf.b("RN").c("Homologacao"));
                o_rn.setProdRN(cnf.b("RN").c("Producao") == null ? "http://nfce.set.rn.gov.br/consultarNFCe.aspx" : cnf.b("RN").c("Producao"));
                o_rn.setChaveConHomoRN(cnf.b("RN").c("ChaveConsultaHomologacao") == null ? "www.set.rn.gov.br/nfce/consulta" : cnf.b("RN").c("ChaveConsultaHomologacao"));
                o_rn.setChaveConProdRN(cnf.b("RN").c("ChaveConsultaProducao") == null ? "www.set.rn.gov.br/nfce/consulta" : cnf.b("RN").c("ChaveConsultaProducao"));
                o_rs.setHomoRS(cnf.b("RS").c("Homologacao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : cnf.b("RS").c("Homologacao"));
                o_rs.setProdRS(cnf.b("RS").c("Producao") == null ? "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx" : cnf.b("RS").c("Producao"));
                o_rs.setChaveConHomoRS(cnf.b("RS").c("ChaveConsultaHomologacao") == null ? "www.sefaz.rs.gov.br/nfce/consulta" : cnf.b("RS").c("ChaveConsultaHomologacao"));
                o_rs.setChaveConProdRS(cnf.b("RS").c("ChaveConsultaProducao") == null ? "www.sefaz.rs.gov.br/nfce/consulta" : cnf.b("RS").c("ChaveConsultaProducao"));
                o_ro.setHomoRO(cnf.b("RO").c("Homologacao") == null ? "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp" : cnf.b("RO").c("Homologacao"));
                o_ro.setProdRO(cnf.b("RO").c("Producao") == null ? "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp" : cnf.b("RO").c("Producao"));
                o_ro.setChaveConHomoRO(cnf.b("RO").c("ChaveConsultaHomologacao") == null ? "www.sefin.ro.gov.br/nfce/consulta" : cnf.b("RO").c("ChaveConsultaHomologacao"));
                o_ro.setChaveConProdRO(cnf.b("RO").c("ChaveConsultaProducao") == null ? "www.sefin.ro.gov.br/nfce/consulta" : cnf.b("RO").c("ChaveConsultaProducao"));
                o_rr.setHomoRR(cnf.b("RR").c("Homologacao") == null ? "http://200.174.88.103:8080/nfce/servlet/qrcode" : cnf.b("RR").c("Homologacao"));
                o_rr.setProdRR(cnf.b("RR").c("Producao") == null ? "https://www.sefaz.rr.gov.br/nfce/servlet/qrcode" : cnf.b("RR").c("Producao"));
                o_rr.setChaveConHomoRR(cnf.b("RR").c("ChaveConsultaHomologacao") == null ? "www.sefaz.rr.gov.br/nfce/consulta" : cnf.b("RR").c("ChaveConsultaHomologacao"));
                o_rr.setChaveConProdRR(cnf.b("RR").c("ChaveConsultaProducao") == null ? "www.sefaz.rr.gov.br/nfce/consulta" : cnf.b("RR").c("ChaveConsultaProducao"));
                // SC is the only state whose four defaults are empty strings, so without entries
                // in the file the stored values are "" rather than a fallback address.
                o_sc.setHomoSC(cnf.b("SC").c("Homologacao") == null ? "" : cnf.b("SC").c("Homologacao"));
                o_sc.setProdSC(cnf.b("SC").c("Producao") == null ? "" : cnf.b("SC").c("Producao"));
                o_sc.setChaveConHomoSC(cnf.b("SC").c("ChaveConsultaHomologacao") == null ? "" : cnf.b("SC").c("ChaveConsultaHomologacao"));
                o_sc.setChaveConProdSC(cnf.b("SC").c("ChaveConsultaProducao") == null ? "" : cnf.b("SC").c("ChaveConsultaProducao"));
                o_se.setHomoSE(cnf.b("SE").c("Homologacao") == null ? "http://www.hom.nfe.se.gov.br/nfce/qrcode" : cnf.b("SE").c("Homologacao"));
                o_se.setProdSE(cnf.b("SE").c("Producao") == null ? "http://www.nfce.se.gov.br/nfce/qrcode" : cnf.b("SE").c("Producao"));
                o_se.setChaveConHomoSE(cnf.b("SE").c("ChaveConsultaHomologacao") == null ? "http://www.hom.nfe.se.gov.br/nfce/consulta" : cnf.b("SE").c("ChaveConsultaHomologacao"));
                o_se.setChaveConProdSE(cnf.b("SE").c("ChaveConsultaProducao") == null ? "http://www.nfce.se.gov.br/nfce/consulta" : cnf.b("SE").c("ChaveConsultaProducao"));
                o_sp.setHomoSP(cnf.b("SP").c("Homologacao") == null ? "https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode" : cnf.b("SP").c("Homologacao"));
                o_sp.setProdSP(cnf.b("SP").c("Producao") == null ? "https://www.nfce.fazenda.sp.gov.br/qrcode" : cnf.b("SP").c("Producao"));
                o_sp.setChaveConHomoSP(cnf.b("SP").c("ChaveConsultaHomologacao") == null ? "https://www.homologacao.nfce.fazenda.sp.gov.br/consulta" : cnf.b("SP").c("ChaveConsultaHomologacao"));
                o_sp.setChaveConProdSP(cnf.b("SP").c("ChaveConsultaProducao") == null ? "https://www.nfce.fazenda.sp.gov.br/consulta" : cnf.b("SP").c("ChaveConsultaProducao"));
                o_to.setHomoTO(cnf.b("TO").c("Homologacao") == null ? "http://homologacao.sefaz.to.gov.br/nfce/qrcode" : cnf.b("TO").c("Homologacao"));
                o_to.setProdTO(cnf.b("TO").c("Producao") == null ? "http://www.sefaz.to.gov.br/nfce/qrcode" : cnf.b("TO").c("Producao"));
                o_to.setChaveConHomoTO(cnf.b("TO").c("ChaveConsultaHomologacao") == null ? "www.sefaz.to.gov.br/nfce/consulta" : cnf.b("TO").c("ChaveConsultaHomologacao"));
                o_to.setChaveConProdTO(cnf.b("TO").c("ChaveConsultaProducao") == null ? "www.sefaz.to.gov.br/nfce/consultak" : cnf.b("TO").c("ChaveConsultaProducao"));

                /******************** ENTIDADE IDE ********************/
                cnf = dgnfce.b("IDE");
                // The defaults in this section are placeholder identification values. A real
                // issuer must supply them in the file, or documents are built with these literals.
                o_i.setcUF(cnf.c("cUF") == null ? "43" : cnf.c("cUF"));
                // Because cNF always receives a non-blank value here, a successful load also keeps
                // the cNF part of the reload condition false afterwards.
                o_i.setcNF(cnf.c("cNF") == null ? "17102544" : cnf.c("cNF"));
                o_i.setnNF(cnf.c("nNF") == null ? "1" : cnf.c("nNF"));
                o_i.setNatOP(cnf.c("natOP") == null ? "Venda" : cnf.c("natOP"));
                o_i.setIndPag(cnf.c("indPag") == null ? "0" : cnf.c("indPag"));
                o_i.setMod(cnf.c("Mod") == null ? "65" : cnf.c("Mod"));
                o_i.setSerie(cnf.c("Serie") == null ? "1" : cnf.c("Serie"));
                o_i.setTpNF(cnf.c("tpNF") == null ? "1" : cnf.c("tpNF"));
                o_i.setIdDest(cnf.c("idDest") == null ? "1" : cnf.c("idDest"));
                o_i.setcMunFG(cnf.c("cMunFG") == null ? "4321808" : cnf.c("cMunFG"));
                o_i.setTpImp(cnf.c("tpImp") == null ? "4" : cnf.c("tpImp"));
                o_i.setTpEmis(cnf.c("tpEmis") == null ? "1" : cnf.c("tpEmis"));
                o_i.setFinNfe(cnf.c("finNfe") == null ? "1" : cnf.c("finNfe"));
                o_i.setIndFinal(cnf.c("indFinal") == null ? "1" : cnf.c("indFinal"));
                o_i.setIndPres(cnf.c("indPres") == null ? "1" : cnf.c("indPres"));
                o_i.setVerProc(cnf.c("verProc") == null ? "1.0" : cnf.c("verProc"));
                o_i.setIndIntermed(cnf.c("indIntermed") == null ? "" : cnf.c("indIntermed"));
                o_i.setxJust(cnf.c("xJust") == null ? "Envio em contingencia por falha de comunicacao com servidor Sefaz" : cnf.c("xJust"));
                o_i.setCtgSerie(cnf.c("ctgSerie") == null ? "0" : cnf.c("ctgSerie"));
                o_i.setCtgNNF(cnf.c("ctgNNF") == null ? "0" : cnf.c("ctgNNF"));

                /******************** ENTIDADE EMIT ********************/
                cnf = dgnfce.b("EMIT");
                // CNPJ always receives a non-blank value, the fourth guard value, so after a full
                // successful load only Utils.bLerGNE can trigger another read.
                o_em.setCNPJ(cnf.c("CNPJ") == null ? "11111111111111" : cnf.c("CNPJ"));
                o_em.setCPF(cnf.c("CPF") == null ? "22222222222" : cnf.c("CPF"));
                o_em.setxNome(cnf.c("xNome") == null ? "Razao Social" : cnf.c("xNome"));
                o_em.setIE(cnf.c("IE") == null ? "11111111111111" : cnf.c("IE"));
                o_em.setIM(cnf.c("IM") == null ? "" : cnf.c("IM"));
                o_em.setCRT(cnf.c("CRT") == null ? "1" : cnf.c("CRT"));

                /******************** ENTIDADE ENDEREMIT ********************/
                o_endem.setxLgr(cnf.b("ENDEREMIT").c("xLgr") == null ? "Logradouro" : cnf.b("ENDEREMIT").c("xLgr"));
                o_endem.setNro(cnf.b("ENDEREMIT").c("Nro") == null ? "001" : cnf.b("ENDEREMIT").c("Nro"));
                o_endem.setxBairro(cnf.b("ENDEREMIT").c("xBairro") == null ? "Bairro" : cnf.b("ENDEREMIT").c("xBairro"));
                // This default is the same literal as the cMunFG default in IDE, so the two agree
                // when both are absent.
                o_endem.setcMun(cnf.b("ENDEREMIT").c("cMun") == null ? "4321808" : cnf.b("ENDEREMIT").c("cMun"));
                o_endem.setxMun(cnf.b("ENDEREMIT").c("xMun") == null ? "Municipio" : cnf.b("ENDEREMIT").c("xMun"));
                o_endem.setUF(cnf.b("ENDEREMIT").c("UF") == null ? "SP" : cnf.b("ENDEREMIT").c("UF"));
                o_endem.setCEP(cnf.b("ENDEREMIT").c("CEP") == null ? "11111111" : cnf.b("ENDEREMIT").c("CEP"));

                /******************** ENTIDADE INFINTERMED ********************/
                cnf = dgnfce.b("infIntermed");
                // infIntermed is optional in the same way. An empty element makes both fields fall
                // back to "".
                if( cnf == null ) cnf = new l_2("infIntermed");
                o_ii.setCNPJ(cnf.c("CNPJ") == null ? "" : cnf.c("CNPJ"));
                o_ii.setIdCadIntTran(cnf.c("idCadIntTran") == null ? "" : cnf.c("idCadIntTran"));

                /******************** ENTIDADE TRANSP ********************/
                cnf = dgnfce.b("TRANSP");
                // TRANSP is optional. With an empty element modFrete falls back to "9".
                if( cnf == null ) cnf = new l_2("TRANSP");
                o_transp.setModFrete(cnf.c("modFrete") == null ? "9" : cnf.c("modFrete"));

                /******************** ENTIDADE PROD ********************/
                cnf = dgnfce.b("PROD");
                o_p.setNCM(cnf.c("NCM") == null ? "01061200" : cnf.c("NCM"));
                o_p.setCEST(cnf.c("CEST") == null ? "" : cnf.c("CEST"));
                o_p.setIndEscala(cnf.c("indEscala") == null ? "" : cnf.c("indEscala"));
                o_p.setCNPJFab(cnf.c("CNPJFab") == null ? "" : cnf.c("CNPJFab"));
                o_p.setcBenef(cnf.c("cBenef") == null ? "" : cnf.c("cBenef"));
                o_p.setCFOP(cnf.c("CFOP") == null ? "5102" : cnf.c("CFOP"));
                o_p.setIndTot(cnf.c("indTot") == null ? "1" : cnf.c("indTot"));
                o_p.setcEAN(cnf.c("cEAN") == null ? "" : cnf.c("cEAN"));
                o_p.setcEANTrib(cnf.c("cEANTrib") == null ? "" : cnf.c("cEANTrib"));
                o_p.setcBarra(cnf.c("cBarra") == null ? "" : cnf.c("cBarra"));
                o_p.setcBarraTrib(cnf.c("cBarraTrib") == null ? "" : cnf.c("cBarraTrib"));

                /******************** ENTIDADE PROD->MED ********************/
                o_med.setcProdANVISA(cnf.b("MED").c("cProdANVISA") == null ? "" : cnf.b("MED").c("cProdANVISA"));
                o_med.setnLote(cnf.b("MED").c("nLote") == null ? "" : cnf.b("MED").c("nLote"));
                o_med.setqLote(cnf.b("MED").c("qLote") == null ? "" : cnf.b("MED").c("qLote"));
                o_med.setdFab(cnf.b("MED").c("dFab") == null ? "" : cnf.b("MED").c("dFab"));
                o_med.setdVal(cnf.b("MED").c("dVal") == null ? "" : cnf.b("MED").c("dVal"));
                o_med.setvPMC(cnf.b("MED").c("vPMC") == null ? "" : cnf.b("MED").c("vPMC"));

                /******************** ENTIDADE PROD->COMB ********************/
                o_comb.setcProdANP(cnf.b("COMB").c("cProdANP") == null ? "" : cnf.b("COMB").c("cProdANP"));
                o_comb.setDescANP(cnf.b("COMB").c("descANP") == null ? "" : cnf.b("COMB").c("descANP"));
                o_comb.setpGLP(cnf.b("COMB").c("pGLP") == null ? "" : cnf.b("COMB").c("pGLP"));
                o_comb.setpGNn(cnf.b("COMB").c("pGNn") == null ? "" : cnf.b("COMB").c("pGNn"));
                o_comb.setpGNi(cnf.b("COMB").c("pGNi") == null ? "" : cnf.b("COMB").c("pGNi"));
                o_comb.setvPart(cnf.b("COMB").c("vPart") == null ? "" : cnf.b("COMB").c("vPart"));
                o_comb.setCODIF(cnf.b("COMB").c("CODIF") == null ? "" : cnf.b("COMB").c("CODIF"));
                o_comb.setqTemp(cnf.b("COMB").c("qTemp") == null ? "" : cnf.b("COMB").c("qTemp"));
                o_comb.setUFCons(cnf.b("COMB").c("UFCons") == null ? "" : cnf.b("COMB").c("UFCons"));

                /******************** ENTIDADE PROD->CIDE ********************/
                o_cide.setqBCProd(cnf.b("CIDE").c("qBCProd") == null ? "" : cnf.b("CIDE").c("qBCProd"));
                o_cide.setvAliqProd(cnf.b("CIDE").c("vAliqProd") == null ? "" : cnf.b("CIDE").c("vAliqProd"));
                o_cide.setvCIDE(cnf.b("CIDE").c("vCIDE") == null ? "" : cnf.b("CIDE").c("vCIDE"));

                /******************** ENTIDADE INFRESPTEC ********************/
                cnf = dgnfce.b("infRespTec");
                o_infRespTec.setCNPJ(cnf.c("CNPJ") == null ? "" : cnf.c("CNPJ"));
                o_infRespTec.setContato(cnf.c("xContato") == null ? "" : cnf.c("xContato"));
                o_infRespTec.setEmail(cnf.c("email") == null ? "" : cnf.c("email"));
                o_infRespTec.setFone(cnf.c("Fone") == null ? "" : cnf.c("Fone"));
                o_infRespTec.setIdCSRT(cnf.c("idCSRT") == null ? "" : cnf.c("idCSRT"));
                o_infRespTec.setCSRT(cnf.c("CSRT") == null ? "" : cnf.c("CSRT"));

                /******************** ENTIDADES ICMS 00 - 90 ********************/
                l_2 icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS00");
                // ICMS00 is the only ICMS group with non-empty defaults for orig, CST and modBC.
                // Every other group defaults each field to "".
                o_00.setorig(icms.c("orig") == null ? "0" : icms.c("orig"));
                o_00.setCST(icms.c("CST") == null ? "00" : icms.c("CST"));
                o_00.setModBC(icms.c("modBC") == null ? "3" : icms.c("modBC"));
                o_00.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_00.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_00.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_00.setpFCP(icms.c("pFCP") == null ? "" : icms.c("pFCP"));
                o_00.setvFCP(icms.c("vFCP") == null ? "" : icms.c("vFCP"));
                // This call is guarded by the cleared flag, so once an earlier group has claimed
                // escolha_icms, the later groups are still read into their objects but are no
                // longer checked.
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS00",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS10");
                o_10.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_10.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_10.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_10.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_10.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_10.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_10.setvBCFCP(icms.c("vBCFCP") == null ? "" : icms.c("vBCFCP"));
                o_10.setpFCP(icms.c("pFCP") == null ? "" : icms.c("pFCP"));
                o_10.setvFCP(icms.c("vFCP") == null ? "" : icms.c("vFCP"));
                o_10.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_10.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_10.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_10.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_10.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_10.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_10.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_10.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_10.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                // This group is checked only if ICMS00 did not set the choice.
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS10",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS20");
                o_20.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_20.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_20.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_20.setpRedBC20(icms.c("pRedBC") == null ? "" : icms.c("pRedBC"));
                o_20.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_20.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_20.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_20.setvBCFCP(icms.c("vBCFCP") == null ? "" : icms.c("vBCFCP"));
                o_20.setpFCP(icms.c("pFCP") == null ? "" : icms.c("pFCP"));
                o_20.setvFCP(icms.c("vFCP") == null ? "" : icms.c("vFCP"));
                o_20.setvICMSDeson(icms.c("vICMSDeson") == null ? "" : icms.c("vICMSDeson"));
                o_20.setmotDesICMS(icms.c("motDesICMS") == null ? "" : icms.c("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS20",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS30");
                o_30.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_30.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_30.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_30.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_30.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_30.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_30.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_30.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_30.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_30.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_30.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                o_30.setvICMSDeson(icms.c("vICMSDeson") == null ? "" : icms.c("vICMSDeson"));
                o_30.setmotDesICMS(icms.c("motDesICMS") == null ? "" : icms.c("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS30",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS40");
                o_40.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_40.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_40.setvICMSDeson(icms.c("vICMSDeson") == null ? "" : icms.c("vICMSDeson"));
                o_40.setMotDesICMS(icms.c("motDesICMS") == null ? "" : icms.c("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS40",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS51");
                o_51.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_51.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_51.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_51.setpRedBC(icms.c("pRedBC") == null ? "" : icms.c("pRedBC"));
                o_51.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_51.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_51.setvICMSOp(icms.c("vICMSOp") == null ? "" : icms.c("vICMSOp"));
                o_51.setpDif(icms.c("pDif") == null ? "" : icms.c("pDif"));
                o_51.setvICMSDif(icms.c("vICMSDif") == null ? "" : icms.c("vICMSDif"));
                o_51.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_51.setvBCFCP(icms.c("vBCFCP") == null ? "" : icms.c("vBCFCP"));
                o_51.setpFCP(icms.c("pFCP") == null ? "" : icms.c("pFCP"));
                o_51.setvFCP(icms.c("vFCP") == null ? "" : icms.c("vFCP"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS51",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS60");
                o_60.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_60.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_60.setvBCSTRet(icms.c("vBCSTRet") == null ? "" : icms.c("vBCSTRet"));
                o_60.setpST(icms.c("pST") == null ? "" : icms.c("pST"));
                o_60.setvICMSSubstituto(icms.c("vICMSSubstituto") == null ? "" : icms.c("vICMSSubstituto"));
                o_60.setvICMSSTRet(icms.c("vICMSSTRet") == null ? "" : icms.c("vICMSSTRet"));
                o_60.setvBCFCPSTRet(icms.c("vBCFCPSTRet") == null ? "" : icms.c("vBCFCPSTRet"));
                o_60.setpFCPSTRet(icms.c("pFCPSTRet") == null ? "" : icms.c("pFCPSTRet"));
                o_60.setvFCPSTRet(icms.c("vFCPSTRet") == null ? "" : icms.c("vFCPSTRet"));
                o_60.setpRedBCEfet(icms.c("pRedBCEfet") == null ? "" : icms.c("pRedBCEfet"));
                o_60.setvBCEfet(icms.c("vBCEfet") == null ? "" : icms.c("vBCEfet"));
                o_60.setpICMSEfet(icms.c("pICMSEfet") == null ? "" : icms.c("pICMSEfet"));
                o_60.setvICMSEfet(icms.c("vICMSEfet") == null ? "" : icms.c("vICMSEfet"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS60",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS70");
                o_70.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_70.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_70.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_70.setpRedBC(icms.c("pRedBC") == null ? "" : icms.c("pRedBC"));
                o_70.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_70.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_70.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_70.setvBCFCP(icms.c("vBCFCP") == null ? "" : icms.c("vBCFCP"));
                o_70.setpFCP(icms.c("pFCP") == null ? "" : icms.c("pFCP"));
                o_70.setvFCP(icms.c("vFCP") == null ? "" : icms.c("vFCP"));
                o_70.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_70.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_70.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_70.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_70.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_70.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_70.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_70.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_70.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                o_70.setvICMSDeson(icms.c("vICMSDeson") == null ? "" : icms.c("vICMSDeson"));
                o_70.setmotDesICMS(icms.c("motDesICMS") == null ? "" : icms.c("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS70",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMS90");
                o_90.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_90.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_90.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_90.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_90.setpRedBC(icms.c("pRedBC") == null ? "" : icms.c("pRedBC"));
                o_90.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_90.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_90.setvBCFCP(icms.c("vBCFCP") == null ? "" : icms.c("vBCFCP"));
                o_90.setpFCP(icms.c("pFCP") == null ? "" : icms.c("pFCP"));
                o_90.setvFCP(icms.c("vFCP") == null ? "" : icms.c("vFCP"));
                o_90.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_90.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_90.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_90.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_90.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_90.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_90.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_90.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_90.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                o_90.setvICMSDeson(icms.c("vICMSDeson") == null ? "" : icms.c("vICMSDeson"));
                o_90.setmotDesICMS(icms.c("motDesICMS") == null ? "" : icms.c("motDesICMS"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMS90",icms);


                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSPart");
                o_part.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_part.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_part.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_part.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_part.setpRedBC(icms.c("pRedBC") == null ? "" : icms.c("pRedBC"));
                o_part.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_part.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_part.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_part.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_part.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_part.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_part.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_part.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_part.setpBCOp(icms.c("pBCOp") == null ? "" : icms.c("pBCOp"));
                o_part.setUFST(icms.c("UFST") == null ? "" : icms.c("UFST"));
                // The group name passed here is in upper case, "ICMSPART", while the element read
                // is "ICMSPart". The two strings differ only in letter case.
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSPART",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSST");
                o_sst.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_sst.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_sst.setvBCSTRet(icms.c("vBCSTRet") == null ? "" : icms.c("vBCSTRet"));
                o_sst.setvICMSSTRet(icms.c("vICMSSTRet") == null ? "" : icms.c("vICMSSTRet"));
                o_sst.setvBCSTDest(icms.c("vBCSTDest") == null ? "" : icms.c("vBCSTDest"));
                o_sst.setvICMSSTDest(icms.c("vICMSSTDest") == null ? "" : icms.c("vICMSSTDest"));
                // In this group and the two ICMSSN groups that follow, the lines above show only
                // o_* fields declared in this class.
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSST",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSSN101");
                o_101.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_101.setCSOSN(icms.c("CSOSN") == null ? "" : icms.c("CSOSN"));
                o_101.setpCredSN(icms.c("pCredSN") == null ? "" : icms.c("pCredSN"));
                o_101.setvCredICMSSN(icms.c("vCredICMSSN") == null ? "" : icms.c("vCredICMSSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN101",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSSN102");
                o_102.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_102.setCSOSN(icms.c("CSOSN") == null ? "" : icms.c("CSOSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN102",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSSN201");
                o_201.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_201.setCSOSN(icms.c("CSOSN") == null ? "" : icms.c("CSOSN"));
                o_201.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_201.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_201.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_201.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_201.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_201.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_201.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_201.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_201.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                o_201.setpCredSN(icms.c("pCredSN") == null ? "" : icms.c("pCredSN"));
                o_201.setvCredICMSSN(icms.c("vCredICMSSN") == null ? "" : icms.c("vCredICMSSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN201",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSSN202");
                o_202.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_202.setCSOSN(icms.c("CSOSN") == null ? "" : icms.c("CSOSN"));
                o_202.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_202.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_202.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_202.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_202.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_202.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_202.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_202.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_202.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN202",icms);

                // From here on, several targets such as o_500, o_900 and the PIS, COFINS and ISSQN
                // objects are used without a static declaration in this class.
                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSSN500");
                o_500.setOrig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_500.setCSOSN(icms.c("CSOSN") == null ? "" : icms.c("CSOSN"));
                o_500.setvBCSTRet(icms.c("vBCSTRet") == null ? "" : icms.c("vBCSTRet"));
                o_500.setpST(icms.c("pST") == null ? "" : icms.c("pST"));
                o_500.setvICMSSubstituto(icms.c("vICMSSubstituto") == null ? "" : icms.c("vICMSSubstituto"));
                o_500.setvICMSSTRet(icms.c("vICMSSTRet") == null ? "" : icms.c("vICMSSTRet"));
                o_500.setvBCFCPSTRet(icms.c("vBCFCPSTRet") == null ? "" : icms.c("vBCFCPSTRet"));
                o_500.setpFCPSTRet(icms.c("pFCPSTRet") == null ? "" : icms.c("pFCPSTRet"));
                o_500.setvFCPSTRet(icms.c("vFCPSTRet") == null ? "" : icms.c("vFCPSTRet"));
                o_500.setpRedBCEfet(icms.c("pRedBCEfet") == null ? "" : icms.c("pRedBCEfet"));
                o_500.setvBCEfet(icms.c("vBCEfet") == null ? "" : icms.c("vBCEfet"));
                o_500.setpICMSEfet(icms.c("pICMSEfet") == null ? "" : icms.c("pICMSEfet"));
                o_500.setvICMSEfet(icms.c("vICMSEfet") == null ? "" : icms.c("vICMSEfet"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN500",icms);

                icms = dgnfce.b("IMPOSTO").b("ICMS").b("ICMSSN900");
                o_900.setorig(icms.c("orig") == null ? "" : icms.c("orig"));
                o_900.setCSOSN(icms.c("CSOSN") == null ? "" : icms.c("CSOSN"));
                o_900.setModBC(icms.c("modBC") == null ? "" : icms.c("modBC"));
                o_900.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_900.setpRedBC(icms.c("pRedBC") == null ? "" : icms.c("pRedBC"));
                o_900.setpICMS(icms.c("pICMS") == null ? "" : icms.c("pICMS"));
                o_900.setvICMS(icms.c("vICMS") == null ? "" : icms.c("vICMS"));
                o_900.setModBCST(icms.c("modBCST") == null ? "" : icms.c("modBCST"));
                o_900.setpMVAST(icms.c("pMVAST") == null ? "" : icms.c("pMVAST"));
                o_900.setpRedBCST(icms.c("pRedBCST") == null ? "" : icms.c("pRedBCST"));
                o_900.setvBCST(icms.c("vBCST") == null ? "" : icms.c("vBCST"));
                o_900.setpICMSST(icms.c("pICMSST") == null ? "" : icms.c("pICMSST"));
                o_900.setvICMSST(icms.c("vICMSST") == null ? "" : icms.c("vICMSST"));
                o_900.setvBCFCPST(icms.c("vBCFCPST") == null ? "" : icms.c("vBCFCPST"));
                o_900.setpFCPST(icms.c("pFCPST") == null ? "" : icms.c("pFCPST"));
                o_900.setvFCPST(icms.c("vFCPST") == null ? "" : icms.c("vFCPST"));
                o_900.setpCredSN(icms.c("pCredSN") == null ? "" : icms.c("pCredSN"));
                o_900.setvCredICMSSN(icms.c("vCredICMSSN") == null ? "" : icms.c("vCredICMSSN"));
                if(Utils.escolha_icms.equals("")) verificarTipoImposto("ICMS","ICMSSN900",icms);

                // PIS groups use their own flag, escolha_pis, so the ICMS choice has no effect on
                // them. The first PIS group that sets the flag wins, in the order ALIQ, QTDE, NT,
                // OUTR, ST.
                icms = dgnfce.b("IMPOSTO").b("PIS").b("PISALIQ");
                o_aliq.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_aliq.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_aliq.setpPIS(icms.c("pPIS") == null ? "" : icms.c("pPIS"));
                o_aliq.setvPIS(icms.c("vPIS") == null ? "" : icms.c("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISALIQ",icms);

                icms = dgnfce.b("IMPOSTO").b("PIS").b("PISQTDE");
                o_qtde.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_qtde.setqBCProd(icms.c("qBCProd") == null ? "" : icms.c("qBCProd"));
                o_qtde.setvAliqProd(icms.c("vAliqProd") == null ? "" : icms.c("vAliqProd"));
                o_qtde.setvPIS(icms.c("vPIS") == null ? "" : icms.c("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISQTDE",icms);

                // PISNT carries only a CST value.
                icms = dgnfce.b("IMPOSTO").b("PIS").b("PISNT");
                o_nt.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISNT",icms);

                icms = dgnfce.b("IMPOSTO").b("PIS").b("PISOUTR");
                o_outr.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_outr.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_outr.setpPIS(icms.c("pPIS") == null ? "" : icms.c("pPIS"));
                o_outr.setqBCProd(icms.c("qBCProd") == null ? "" : icms.c("qBCProd"));
                o_outr.setvAliqProd(icms.c("vAliqProd") == null ? "" : icms.c("vAliqProd"));
                o_outr.setvPIS(icms.c("vPIS") == null ? "" : icms.c("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISOUTR",icms);

                // PISST has no CST setter call, unlike the other PIS groups.
                icms = dgnfce.b("IMPOSTO").b("PIS").b("PISST");
                o_st.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_st.setpPIS(icms.c("pPIS") == null ? "" : icms.c("pPIS"));
                o_st.setqBCProd(icms.c("qBCProd") == null ? "" : icms.c("qBCProd"));
                o_st.setvAliqProd(icms.c("vAliqProd") == null ? "" : icms.c("vAliqProd"));
                o_st.setvPIS(icms.c("vPIS") == null ? "" : icms.c("vPIS"));
                if(Utils.escolha_pis.equals("")) verificarTipoImposto("PIS","PISST",icms);

                // COFINS follows the PIS pattern with escolha_cofins. The same order applies:
                // ALIQ, QTDE, NT, OUTR, ST.
                icms = dgnfce.b("IMPOSTO").b("COFINS").b("COFINSALIQ");
                o_caliq.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_caliq.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_caliq.setpCOFINS(icms.c("pCOFINS") == null ? "" : icms.c("pCOFINS"));
                o_caliq.setvCOFINS(icms.c("vCOFINS") == null ? "" : icms.c("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSALIQ",icms);

                icms = dgnfce.b("IMPOSTO").b("COFINS").b("COFINSQTDE");
                o_cqtde.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_cqtde.setqBCProd(icms.c("qBCProd") == null ? "" : icms.c("qBCProd"));
                o_cqtde.setvAliqProd(icms.c("vAliqProd") == null ? "" : icms.c("vAliqProd"));
                o_cqtde.setvCOFINS(icms.c("vCOFINS") == null ? "" : icms.c("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSQTDE",icms);

                icms = dgnfce.b("IMPOSTO").b("COFINS").b("COFINSNT");
                o_cnt.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSNT",icms);

                icms = dgnfce.b("IMPOSTO").b("COFINS").b("COFINSOUTR");
                o_coutr.setCST(icms.c("CST") == null ? "" : icms.c("CST"));
                o_coutr.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_coutr.setpCOFINS(icms.c("pCOFINS") == null ? "" : icms.c("pCOFINS"));
                o_coutr.setqBCProd(icms.c("qBCProd") == null ? "" : icms.c("qBCProd"));
                o_coutr.setvAliqProd(icms.c("vAliqProd") == null ? "" : icms.c("vAliqProd"));
                o_coutr.setvCOFINS(icms.c("vCOFINS") == null ? "" : icms.c("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSOUTR",icms);

                // COFINSST, like PISST, assigns no CST.
                icms = dgnfce.b("IMPOSTO").b("COFINS").b("COFINSST");
                o_cst.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_cst.setpCOFINS(icms.c("pCOFINS") == null ? "" : icms.c("pCOFINS"));
                o_cst.setqBCProd(icms.c("qBCProd") == null ? "" : icms.c("qBCProd"));
                o_cst.setvAliqProd(icms.c("vAliqProd") == null ? "" : icms.c("vAliqProd"));
                o_cst.setvCOFINS(icms.c("vCOFINS") == null ? "" : icms.c("vCOFINS"));
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("COFINS","COFINSST",icms);

                // ISSQN sits directly under IMPOSTO rather than under a group element.
                icms = dgnfce.b("IMPOSTO").b("ISSQN");
                o_qn.setvBC(icms.c("vBC") == null ? "" : icms.c("vBC"));
                o_qn.setvAliq(icms.c("vAliq") == null ? "" : icms.c("vAliq"));
                o_qn.setvISSQN(icms.c("vISSQN") == null ? "" : icms.c("vISSQN"));
                o_qn.setcMunFG(icms.c("cMunFG") == null ? "" : icms.c("cMunFG"));
                o_qn.setcListServ(icms.c("cListServ") == null ? "" : icms.c("cListServ"));
                o_qn.setvDeducao(icms.c("vDeducao") == null ? "" : icms.c("vDeducao"));
                o_qn.setvOutro(icms.c("vOutro") == null ? "" : icms.c("vOutro"));
                o_qn.setvDescIncond(icms.c("vDescIncond") == null ? "" : icms.c("vDescIncond"));
                o_qn.setvDescCond(icms.c("vDescCond") == null ? "" : icms.c("vDescCond"));
                o_qn.setvISSRet(icms.c("vISSRet") == null ? "" : icms.c("vISSRet"));
                o_qn.setIndISS(icms.c("indISS") == null ? "" : icms.c("indISS"));
                o_qn.setcServico(icms.c("cServico") == null ? "" : icms.c("cServico"));
                o_qn.setcMun(icms.c("cMun") == null ? "" : icms.c("cMun"));
                o_qn.setcPais(icms.c("cPais") == null ? "" : icms.c("cPais"));
                o_qn.setnProcesso(icms.c("nProcesso") == null ? "" : icms.c("nProcesso"));
                o_qn.setIndIncentivo(icms.c("indIncentivo") == null ? "" : icms.c("indIncentivo"));
                // The guard tests escolha_cofins, not escolha_iss, so whether ISSQN is checked
                // depends on whether a COFINS group claimed its flag above.
                if(Utils.escolha_cofins.equals("")) verificarTipoImposto("ISS","ISSQN",icms);

            }catch(Exception e){
                // Any exception from here on lands in this catch, including a null returned by b()
                // for a required section followed by a call on it. Fields assigned before the
                // failing line keep their new values. Fields after it keep whatever they held
                // before, so the objects can end up as a mix of old and new data.
                Utils.verificaArqErro("GNE_Framework.xml",context);
                registrarInfoXmlAuxiliar(true, context);
            }
        }
    }

}

package br.com.tellevia.framework.mobile.gne.nfce.xml;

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

// Holds the auxiliary object of each XML tag and looks it up by tag name.
public class Op_XmlAuxiliar {

    /**
     * These fields are static and are filled once, when the class is initialized, by casting
     * whatever Objetos.getInstance returns for each index. If an index yields an object of another
     * type, class initialization fails with ClassCastException, and every later use of
     * Op_XmlAuxiliar fails with it. Each index must therefore stay paired with the type it is cast
     * to.
     */
    public static ConfiguracaoAuxiliar o_c = (ConfiguracaoAuxiliar) Objetos.getInstance(1);

    public static Aux_XmlAvisoServ o_avisoServ = (Aux_XmlAvisoServ) Objetos.getInstance(81);

    public static Email o_e = (Email) Objetos.getInstance(45);

    public static MsgPromocional o_m = (MsgPromocional) Objetos.getInstance(3);

    public static LeiImposto o_imp = (LeiImposto) Objetos.getInstance(73);

    public static PROCREF o_PROCREF = (PROCREF) Objetos.getInstance(82);

    public static Aux_XmlNfce o_n = (Aux_XmlNfce) Objetos.getInstance(2);

    /**
     * The holders for the two-letter tags run from index 46 to 72 in the order the fields are
     * declared, so each tag maps to its own index. Adding or moving one of these fields means
     * keeping that pairing intact.
     */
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
     * The IDE, EMIT, ENDEREMIT and PROD holders take low indices from 4 to 7, while infIntermed
     * and TRANSP use 79 and 80. The indices are not grouped by where the tag sits in the document.
     */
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
     * The ICMS holders use descending indices, from 38 for o_00 down to 26 for o_102. The
     * numbering is not ordered the same way as the ICMS codes.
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

    /**
     * o_ntAuxi, loaded from index 75, is the object returned for the plain NT tag. It is separate
     * from the holders used for PISNT and COFINSNT.
     */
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

        // The branches run in order and stop at the first match. Every tag string appears once, so
        // the order only affects speed, not which holder is returned.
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
            // For the ICMS tags a second holder is preferred whenever its orig value has any
            // non-blank content; only when orig is empty or all whitespace does the lookup fall
            // back to the field loaded from Objetos. The same pattern repeats for every ICMS and
            // Simples Nacional tag below, so a change to the test here should be mirrored in each
            // branch to keep them consistent.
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
            // ICMSSN500 reads its origin through getOrig with a capital O, unlike the getorig used
            // by the other ICMS branches. Any rename of these accessors has to cover both
            // spellings.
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
            // PIS and COFINS holders are chosen by CST rather than orig. A non-blank CST on the
            // second holder makes it the result; a blank or whitespace-only CST falls back to the
            // Objetos instance.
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
            // PISST inverts the usual test and checks two values instead of CST. The o_st holder
            // is chosen only when both pPIS and vAliqProd are blank; if either one has content,
            // PIS_st_aux wins. A caller who fills only vAliqProd still gets PIS_st_aux.
            if (PIS_st_aux.getpPIS().trim().isEmpty() && PIS_st_aux.getvAliqProd().trim().isEmpty()) {
                temp = o_st;
            } else {
                temp = PIS_st_aux;
            }
        } else if (tag.equals("PISSN")) {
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
            // COFINSST follows the same two-value rule as PISST. o_cst is returned only when
            // pCOFINS and vAliqProd are both blank after trimming; otherwise COFINS_st_aux is
            // returned.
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
            // Any string outside the listed tags, including the empty string, ends here. The
            // method therefore never returns null for an unknown tag; the exception message
            // carries the tag that was passed so the caller can see the rejected name.
            throw new TelleviaException("Tag nao encontrada: " + tag);
        }

        // Every branch that does not throw assigns temp. Whether the value returned can still be
        // null depends only on what Objetos.getInstance or the fallback fields held.
        return temp;
    }
}

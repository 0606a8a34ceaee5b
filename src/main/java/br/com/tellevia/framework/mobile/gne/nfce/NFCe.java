package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlContingencia;
import java.util.ArrayList;
import java.util.HashMap;
import br.com.tellevia.framework.mobile.gne.AberturaDuasPartes;
import br.com.tellevia.framework.mobile.JuncaoTresPartes;
import br.com.tellevia.framework.mobile.JuncaoCincoPartes;
import br.com.tellevia.framework.mobile.FechamentoQuatroPartes;
import br.com.tellevia.framework.mobile.AcrescimoQuatroPartes;
import br.com.tellevia.framework.mobile.AberturaCincoPartes;
import br.com.tellevia.framework.mobile.FechamentoDuasPartes;
import org.jdom2.Element;
import org.jdom2.Namespace;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import br.com.tellevia.framework.mobile.AberturaTexto;
import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.JuncaoDuasPartes;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.List;
import org.jdom2.input.SAXBuilder;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlCanc;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import org.jdom2.Document;
import org.jdom2.output.XMLOutputter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jdom2.Attribute;
import java.util.AbstractList;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

/**
 * Tax state per sale is kept in these fields. xmlAuxi is shared by every instance.
 */
public class NFCe extends Utils {
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
    private ArrayList<String[]> listaPag;
    Layout objlay;
    private String[] pszCOFINS;
    private String[] pszCOFINSST;
    private String[] pszCombustivel;
    private String[] pszICMS;
    private String[] pszISS;
    private String[] pszLeiImposto;
    private String[] pszPIS;
    private String[] pszPISST;
    private String[] pszRastro;
    Op_XmlContingencia xmlContingencia;
    public boolean bEnvioContingenciaOffline = false;
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    ArrayList<String> listICMSvBC = new ArrayList<>();
    ArrayList<String> listPISvBC = new ArrayList<>();
    ArrayList<String> listCOFINSvBC = new ArrayList<>();
    ArrayList<String> listISSQNvBC = new ArrayList<>();
    private String originLog = "NFCE";
    private HashMap<String, String> parametrosAdicionais = new HashMap<>();
    private String[] pszInfoEstendida = new String[13];
    private String strNNFSubstituicao = null;
    private String strSerieSubstituicao = null;
    private Context context;

    /**
     * Recomputes the taxes of one persisted item (record type "02", keyed by the item number)
     * against a new item total. It returns -1 when no group was rewritten and 1 when the only ICMS
     * group found needs no recalculation. Otherwise it returns the result of the last persistence
     * write. It throws -133 when the item has neither ICMS nor ISSQN.
     */
    private int fnAtualizarImpostos(String pszNumeroItem, double pdTotalItem) {
        double dBaseCalc = pdTotalItem;
        String pszlstXML = "";
        String pszICMSAtualizado, pszPISAtualizado, pszCOFINSAtualizado, pszPISSTAtualizado, pszCOFINSSTAtualizado;
        pszICMSAtualizado = pszPISAtualizado = pszCOFINSAtualizado = pszPISSTAtualizado = pszCOFINSSTAtualizado = "";
        int iRet = -1;

        pszlstXML = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + pszNumeroItem);
        if (pszlstXML.contains("ICMS")) {
            String pszICMS = Utils.fnRetornarValorTagXML(pszlstXML, "ICMS");

            // Only these groups take the stored vBC override as their base; the other groups
            // always use pdTotalItem. The list index is the item number minus one, so item "3"
            // reads index 2. A non-numeric item number makes Integer.valueOf throw.
            if (pszICMS.contains("ICMS00") || pszICMS.contains("ICMS20") ||
                    pszICMS.contains("ICMS90") || pszICMS.contains("ICMSSN900"))
                dBaseCalc = !fnTaVazio(getvBCICMS(Integer.valueOf(pszNumeroItem) - 1)) ?
                        Double.valueOf(getvBCICMS(Integer.valueOf(pszNumeroItem) - 1)) :
                        pdTotalItem;

            if (pszICMS.contains("ICMS00")) {
                pszICMSAtualizado = fnAtualizarICMS00(dBaseCalc, pszICMS);
            } else if (pszICMS.contains("ICMS10")) {
                pszICMSAtualizado = fnAtualizarICMS10(pdTotalItem, pszICMS);
            } else if (pszICMS.contains("ICMS20")) {
                pszICMSAtualizado = fnAtualizarICMS20(dBaseCalc, pszICMS);
            } else if (pszICMS.contains("ICMS30")) {
                pszICMSAtualizado = fnAtualizarICMS30(pdTotalItem, pszICMS);
            } else if (pszICMS.contains("ICMS40")) {
                iRet = 1;
            } else if (pszICMS.contains("ICMS51")) {
                pszICMSAtualizado = fnAtualizarICMS51(pdTotalItem, pszICMS);
                // An empty result here is treated as "nothing to recalculate" rather than as an
                // error.
                if (fnTaVazio(pszICMSAtualizado))
                    iRet = 1;
            } else if (pszICMS.contains("ICMS60")) {
                iRet = 1;
            } else if (pszICMS.contains("ICMS70")) {
                pszICMSAtualizado = fnAtualizarICMS70(pdTotalItem, pszICMS);
            } else if (pszICMS.contains("ICMS90")) {
                pszICMSAtualizado = fnAtualizarICMS90(dBaseCalc, pszICMS);
                if (fnTaVazio(pszICMSAtualizado))
                    iRet = 1;
            } else if (pszICMS.contains("ICMSPart")) {
                pszICMSAtualizado = fnAtualizarICMSPart(pdTotalItem, pszICMS);
            } else if (pszICMS.contains("ICMSSN102")) {
                // Returning here skips every later step for this item, so the vTotTrib/infAdProd,
                // PIS, COFINS, PISST and COFINSST groups stay as stored.
                return 1;
            } else if (pszICMS.contains("ICMSSN201")) {
                pszICMSAtualizado = fnAtualizarICMSSN201(pdTotalItem, pszICMS);
            } else if (pszICMS.contains("ICMSSN202")) {
                pszICMSAtualizado = fnAtualizarICMSSN202(pdTotalItem, pszICMS);
            } else if (pszICMS.contains("ICMSSN500")) {
                // Same early return as ICMSSN102: the remaining groups of the item are not
                // recalculated.
                return 1;
            } else if (pszICMS.contains("ICMSSN900")) {
                pszICMSAtualizado = fnAtualizarICMSSN900(dBaseCalc, pszICMS);
                if (fnTaVazio(pszICMSAtualizado))
                    iRet = 1;
            }

            // An empty result means nothing changed, so no write is made and iRet keeps its
            // earlier value.
            if (!fnTaVazio(pszICMSAtualizado)) {
                iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",
                        "" + pszNumeroItem, "ICMS", pszICMSAtualizado);
                pszICMSAtualizado = "";
            }
        } else if (pszlstXML.contains("ISSQN")) {
            String pszISSQN;
            pszISSQN = Utils.fnRetornarValorTagXML(pszlstXML, "ISSQN");

            // The ISSQN base follows the same rule as ICMS: the stored vBC when present, else the
            // item total.
            dBaseCalc = !fnTaVazio(getvBCISSQN(Integer.valueOf(pszNumeroItem) - 1)) ?
                    Double.valueOf(getvBCISSQN(Integer.valueOf(pszNumeroItem) - 1)) :
                    pdTotalItem;

            pszICMSAtualizado = fnAtualizarISSQN(dBaseCalc, pszISSQN);

            if (!fnTaVazio(pszICMSAtualizado)) {
                iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02",
                        "" + pszNumeroItem, "ISSQN", pszICMSAtualizado);
                pszICMSAtualizado = "";
            }
        } else {
            throw new TelleviaException(-133, "Deve haver ICMS ou ISS na venda do item " + pszNumeroItem);
        }

        // The line is read again before each group because the previous write may have changed it.
        // Working on the earlier copy would overwrite that change.
        pszlstXML = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + pszNumeroItem);
        if (pszlstXML.contains("vTotTrib") || pszlstXML.contains("infAdProd")) {
            pszICMSAtualizado = fnAtualizarLeiImposto(pdTotalItem, pszlstXML);
            if (!fnTaVazio(pszICMSAtualizado)) {
                iRet = objPersistenciaAuxiliar.fnAlterarLinhaPersistencia("02", "" + pszNumeroItem, pszICMSAtualizado);
                pszICMSAtualizado = "";
            }
        } else {
            String pszlstXMLTemp = pszlstXML.replaceAll("<leiImpostoFederal>" + fnRetornarValorTagXML(pszlstXML, "leiImpostoFederal") + "</leiImpostoFederal>", "");
            pszlstXMLTemp = pszlstXMLTemp.replaceAll("<leiImpostoEstadual>" + fnRetornarValorTagXML(pszlstXMLTemp, "leiImpostoEstadual") + "</leiImpostoEstadual>", "");
            pszlstXMLTemp = pszlstXMLTemp.replaceAll("<leiImpostoMunicipal>" + fnRetornarValorTagXML(pszlstXMLTemp, "leiImpostoMunicipal") + "</leiImpostoMunicipal>", "");
        }

        pszlstXML = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + pszNumeroItem);
        // contains is a substring test, so a line holding only a PISST group also enters this
        // branch. It changes nothing unless PISAliq or PISOutr is found.
        if (pszlstXML.contains("PIS")) {
            String pszPIS;
            pszPIS = Utils.fnRetornarValorTagXML(pszlstXML, "PIS");

            dBaseCalc = !fnTaVazio(getvBCPIS(Integer.valueOf(pszNumeroItem) - 1)) ?
                    Double.valueOf(getvBCPIS(Integer.valueOf(pszNumeroItem) - 1)) :
                    pdTotalItem;

            if (pszPIS.contains("PISAliq")) {
                pszPISAtualizado = fnAtualizarPISAliq(dBaseCalc, pszPIS);
            } else if (pszPIS.contains("PISOutr")) {
                pszPISAtualizado = fnAtualizarPISOutr(dBaseCalc, pszPIS);
            }
        }

        if (!fnTaVazio(pszPISAtualizado)) {
            iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + pszNumeroItem, "PIS", pszPISAtualizado);
            pszPISAtualizado = "";
        }

        pszlstXML = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + pszNumeroItem);
        // Same substring behaviour as PIS: a COFINSST group alone also matches "COFINS".
        if (pszlstXML.contains("COFINS")) {
            String pszCOFINS;
            pszCOFINS = Utils.fnRetornarValorTagXML(pszlstXML, "COFINS");

            dBaseCalc = !fnTaVazio(getvBCCOFINS(Integer.valueOf(pszNumeroItem) - 1)) ?
                    Double.valueOf(getvBCCOFINS(Integer.valueOf(pszNumeroItem) - 1)) :
                    pdTotalItem;

            if (pszCOFINS.contains("COFINSAliq")) {
                pszCOFINSAtualizado = fnAtualizarCOFINSAliq(dBaseCalc, pszCOFINS);
            } else if (pszCOFINS.contains("COFINSOutr")) {
                pszCOFINSAtualizado = fnAtualizarCOFINSOutr(dBaseCalc, pszCOFINS);
            }
        }

        if (!fnTaVazio(pszCOFINSAtualizado)) {
            iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + pszNumeroItem, "COFINS", pszCOFINSAtualizado);
            pszCOFINSAtualizado = "";
        }

        pszlstXML = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + pszNumeroItem);
        // PISST and COFINSST always use the item total as their base, never a stored vBC.
        if (pszlstXML.contains("PISST")) {
            String pszPISST;
            pszPISST = Utils.fnRetornarValorTagXML(pszlstXML, "PISST");
            pszPISSTAtualizado = fnAtualizarPISST(pdTotalItem, pszPISST);
        }

        if (!fnTaVazio(pszPISSTAtualizado)) {
            iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + pszNumeroItem, "PISST", pszPISSTAtualizado);
            pszPISSTAtualizado = "";
        }

        pszlstXML = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + pszNumeroItem);
        if (pszlstXML.contains("COFINSST")) {
            String pszCOFINSST;
            pszCOFINSST = Utils.fnRetornarValorTagXML(pszlstXML, "COFINSST");
            pszCOFINSSTAtualizado = fnAtualizarCOFINSST(pdTotalItem, pszCOFINSST);
        }

        if (!fnTaVazio(pszCOFINSSTAtualizado)) {
            iRet = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + pszNumeroItem, "COFINSST", pszCOFINSSTAtualizado);
            pszCOFINSSTAtualizado = "";
        }

        return iRet;
    }

    /**
     * Builds the item line with vTotTrib and infAdProd filled from approximate tax rates. It
     * returns "" when the line has neither a non-empty vTotTrib nor a non-empty infAdProd, and the
     * caller then leaves the record untouched.
     */
    private String fnAtualizarLeiImposto(double pdValor, String pszLstXML) {
        double dVTotTrib = 0.0;
        double dTotTribFed = 0.0;
        double dTotTribEst = 0.0;
        double dTotTribMun = 0.0;
        String pszlstXML = pszLstXML;
        String pszInfoCompl = "";
        String pszComplCampos = "";
        String pszIM = "";

        String[][] pszInfoNCM = fnTratarTabelaNCM();
        String pszColunas = pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, context);
        String[] pszInfoColunas = pszColunas.split(";");
        HashMap<String, String> pszInfoCol = retInfoNcm(fnRetornarValorTagXML(pszLstXML, "NCM"),
                pszInfoNCM, pszInfoColunas);

        // An empty map means the NCM was not found in the table. The per-item percentages in the
        // leiImposto tags are then used instead.
        if (!pszInfoCol.isEmpty()) {
            String pszOrigem = fnRetornarValorTagXML(pszLstXML, "orig");

            // Origins 0, 3, 4 and 5 use the national rate column; every other origin, including an
            // empty one, uses the import rate. With a value of 100.00 and a rate of 13.45, the
            // federal part is 13.45.
            String pszAliqImp = (!pszOrigem.trim().equals("0") && !pszOrigem.trim().equals("3") &&
                    !pszOrigem.trim().equals("4") && !pszOrigem.trim().equals("5")) ?
                    "ALIQIMP" :
                    "ALIQNAC";

            dTotTribFed = arredondarTruncar(
                    pdValor * (Double.valueOf(pszInfoCol.get(pszAliqImp)) / 100), 2, context);
            dTotTribEst = arredondarTruncar(
                    pdValor * (Double.valueOf(pszInfoCol.get("ALIQEST")) / 100), 2, context);

            dVTotTrib = dTotTribFed + dTotTribEst;

            // The municipal part is added only when the issuer has a municipal registration
            // (EMIT\IM). The same check decides whether "Municipal" appears in the text below.
            pszIM = pesquisarValor("EMIT\\IM", 1, context);
            if (!fnTaVazio(pszIM)) {
                dTotTribMun = arredondarTruncar(
                        pdValor * (Double.valueOf(pszInfoCol.get("ALIQMUN")) / 100), 2, context);
                dVTotTrib += dTotTribMun;
            }
        } else {
            double pdValOutr = 0.0;
            String pszVal = fnRetornarValorTagXML(pszLstXML, "leiImpostoFederal");
            // A missing percentage counts as 0, which makes that part 0.00.
            pdValOutr = !fnTaVazio(pszVal) ? Double.valueOf(pszVal) : 0.0;
            dTotTribFed = arredondarTruncar(pdValor * (pdValOutr / 100), 2, context);
            // Each leiImposto tag is removed after it is read, so these helper tags are not left
            // in the returned line.
            pszlstXML = pszLstXML.replaceAll("<leiImpostoFederal>" + pszVal + "</leiImpostoFederal>", "");

            pszVal = fnRetornarValorTagXML(pszlstXML, "leiImpostoEstadual");
            pdValOutr = !fnTaVazio(pszVal) ? Double.valueOf(pszVal) : 0.0;
            dTotTribEst = arredondarTruncar(pdValor * (pdValOutr / 100), 2, context);
            dVTotTrib = dTotTribFed + dTotTribEst;
            pszlstXML = pszlstXML.replaceAll("<leiImpostoEstadual>" + pszVal + "</leiImpostoEstadual>", "");

            pszVal = fnRetornarValorTagXML(pszlstXML, "leiImpostoMunicipal");
            pdValOutr = !fnTaVazio(pszVal) ? Double.valueOf(pszVal) : 0.0;
            dTotTribMun = arredondarTruncar(pdValor * (pdValOutr / 100), 2, context);
            dVTotTrib += dTotTribMun;
            pszlstXML = pszlstXML.replaceAll("<leiImpostoMunicipal>" + pszVal + "</leiImpostoMunicipal>", "");
        }

        String pszlstXMLC = "";
        if (!fnTaVazio(fnRetornarValorTagXML(pszlstXML, "vTotTrib"))) {
            pszlstXMLC = fnAlterarValorTagXML(pszlstXML, "vTotTrib",
                    fnFormatarValor("%.2f", dVTotTrib));
        }

        if (!fnTaVazio(pszlstXMLC)) {
            pszlstXML = pszlstXMLC;
        }

        if (!fnTaVazio(fnRetornarValorTagXML(pszlstXML, "infAdProd"))) {
            if (dTotTribFed > 0 || dTotTribEst > 0 || dTotTribMun > 0) {
                String pszHabilitar = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);

                // Habilitar values "0" and "1" suppress the "Trib aprox" text. The FCP fields
                // below are still appended.
                if (pszHabilitar.equals("0") || pszHabilitar.equals("1")) {
                    pszInfoCompl = "";
                } else {
                    pszInfoCompl = "Trib aprox R$: " + fnFormatarValor("%.2f", dTotTribFed) +
                            " Federal, " + fnFormatarValor("%.2f", dTotTribEst) + " Estadual";

                    String pszUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
                    if (!fnTaVazio(pszIM))
                        pszInfoCompl += (" e " + fnFormatarValor("%.2f", dTotTribMun) + " Municipal Fonte: IBPT/" + pszUF);
                    else
                        pszInfoCompl += (" Fonte: IBPT/" + pszUF);
                }
            }

            // Exibição do FCP
            int iVersaoNT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

            // FCP fields are shown only from version 400 on. Each one appears only when its tag
            // has a value.
            if (iVersaoNT >= 400) {
                String pszvBCFCP, pszpFCP, pszvFCP, pszvBCFCPST, pszpFCPST, pszvFCPST;
                pszvBCFCP = pszpFCP = pszvFCP = pszvBCFCPST = pszpFCPST = pszvFCPST = "";

                pszvBCFCP = fnRetornarValorTagXML(pszlstXML, "vBCFCP");
                if (!fnTaVazio(pszvBCFCP))
                    pszvBCFCP = "vBCFCP: " + pszvBCFCP;
                pszpFCP = fnRetornarValorTagXML(pszlstXML, "pFCP");
                if (!fnTaVazio(pszpFCP))
                    pszpFCP = " pFCP: " + pszpFCP;
                pszvFCP = fnRetornarValorTagXML(pszlstXML, "vFCP");
                if (!fnTaVazio(pszvFCP))
                    pszvFCP = " vFCP: " + pszvFCP;

                pszvBCFCPST = fnRetornarValorTagXML(pszlstXML, "vBCFCPST");
                if (!fnTaVazio(pszvBCFCPST))
                    pszvBCFCPST = " vBCFCPST: " + pszvBCFCPST;
                pszpFCPST = fnRetornarValorTagXML(pszlstXML, "pFCPST");
                if (!fnTaVazio(pszpFCPST))
                    pszpFCPST = " pFCPST: " + pszpFCPST;
                pszvFCPST = fnRetornarValorTagXML(pszlstXML, "vFCPST");
                if (!fnTaVazio(pszvFCPST))
                    pszvFCPST = " vFCPST: " + pszvFCPST;

                pszComplCampos = pszvBCFCP + pszpFCP + pszvFCP + pszvBCFCPST + pszpFCPST + pszvFCPST;

                pszComplCampos = pszComplCampos.trim();
            }

            // The tax text and the FCP fields are joined with "; " only when both are present.
            // Otherwise whichever one exists is used alone.
            if (!fnTaVazio(pszInfoCompl)) {
                if (!fnTaVazio(pszComplCampos))
                    pszInfoCompl += ("; " + pszComplCampos);
            } else {
                if (!fnTaVazio(pszComplCampos))
                    pszInfoCompl += ("" + pszComplCampos);
            }

            // infAdProd is rewritten even when both parts are empty, which clears its previous
            // content.
            pszlstXMLC = fnAlterarValorTagXML(pszlstXML, "infAdProd", pszInfoCompl);
        }

        return pszlstXMLC;
    }

    /**
     * Expects the sale line to hold numeric price, quantity, discount and other-charges values,
     * since Double.valueOf fails on empty or non-numeric text.
     */
    private String[] fnTratarCOFINSAliq(String[] pszLstLinhaCofins, String[] pszLstLinhaVenda) {
        String[] pszLstFormCofins = new String[5];
        double pdPreco = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario",
                pszLstLinhaVenda));
        double pdQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade",
                pszLstLinhaVenda));
        double dvDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc",
                pszLstLinhaVenda));
        double dvOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr",
                pszLstLinhaVenda));
        // Sem vBC informado, a base vem dos valores da venda do item
        double pdvBCCofins = !fnTaVazio(Utils.procurarTagPersistencia("pszvBC",
                pszLstLinhaCofins)) ?
                Double.valueOf(Utils.procurarTagPersistencia("pszvBC",
                        pszLstLinhaCofins)) :
                arredondarTruncar(ValorTotalItem.calcular(pdPreco, pdQuantidade, dvOutr, dvDesc), 2, context);
        double pdpCOFINS = Double.valueOf(Utils.procurarTagPersistencia("pszpCOFINS",
                pszLstLinhaCofins));
        // A rate of 1 or more is read as a percentage and a smaller one as a fraction. 7.6 on a
        // base of 100.00 and 0.076 on the same base both give 7.60.
        double pdvCOFINS = arredondarTruncar(pdpCOFINS >= 1.00 ?
                (pdpCOFINS / 100) * pdvBCCofins :
                pdvBCCofins * pdpCOFINS, 2, context);

        // Slot 0 carries the first entry of the COFINS line unchanged. The formatted fields follow
        // in a fixed order.
        pszLstFormCofins[0] = pszLstLinhaCofins[0];
        pszLstFormCofins[1] = "COFINSCST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszLstLinhaCofins);
        pszLstFormCofins[2] = "COFINSvBC" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", pdvBCCofins);
        pszLstFormCofins[3] = "COFINSpCOFINS" + Utils.D_CERQUILHA + fnFormatarValor("%.4f", pdpCOFINS);
        pszLstFormCofins[4] = "COFINSvCOFINS" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", pdvCOFINS);

        return pszLstFormCofins;
    }

    /**
     * Chooses between two forms. When pCOFINS is present, the tax is a rate over a base and the
     * quantity fields stay empty. Otherwise the tax is the item quantity times a per-unit amount
     * and the base/rate fields stay empty. All seven slots are always filled.
     */
    private String[] fnTratarCOFINSOutr(String[] pszLstLinhaCofins, String[] pszLstLinhaVenda) {
        String[] pszLstFormCofins = new String[7];
        pszLstFormCofins[0] = pszLstLinhaCofins[0];
        pszLstFormCofins[1] = "COFINSCST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszLstLinhaCofins);

        double pdvBCCofins, pdpCOFINS, pdvCOFINS;
        pdvBCCofins = pdpCOFINS = pdvCOFINS = 0.0;

        String pszAliq = Utils.procurarTagPersistencia("pszpCOFINS", pszLstLinhaCofins);
        if (!fnTaVazio(pszAliq)) {
            // An explicit vBC takes priority over the base derived from the sale values.
            String pszvOutr = Utils.procurarTagPersistencia("pszvBC", pszLstLinhaCofins);
            if (!fnTaVazio(pszvOutr))
                pdvBCCofins = Double.valueOf(pszvOutr);
            else {
                double pdPreco, pdQuantidade, dvDesc, dvOutr;
                pdPreco = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario",
                        pszLstLinhaVenda));
                pdQuantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade",
                        pszLstLinhaVenda));
                dvDesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc",
                        pszLstLinhaVenda));
                dvOutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr",
                        pszLstLinhaVenda));

                pdvBCCofins = arredondarTruncar(ValorTotalItem.calcular(pdPreco, pdQuantidade, dvOutr, dvDesc), 2, context);
            }

            pdpCOFINS = Double.valueOf(pszAliq);
            pdvCOFINS = arredondarTruncar(pdpCOFINS >= 1.00 ?
                    (pdpCOFINS / 100) * pdvBCCofins :
                    pdvBCCofins * pdpCOFINS, 2, context);

            pszLstFormCofins[2] = "COFINSvBC" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", pdvBCCofins);
            pszLstFormCofins[3] = "COFINSpCOFINS" + Utils.D_CERQUILHA + fnFormatarValor("%.4f", pdpCOFINS);
            pszLstFormCofins[4] = "COFINSqBCProd" + Utils.D_CERQUILHA + "";
            pszLstFormCofins[5] = "COFINSvAliqProd" + Utils.D_CERQUILHA + "";
        } else {
            // Quantity form: 2 units at 0.50 per unit give 1.00. Both values must be numeric.
            String pszRPis = Utils.procurarTagPersistencia("pszQuantidade",
                    pszLstLinhaVenda);
            String pszAliqProd = Utils.procurarTagPersistencia("pszvAliqProd",
                    pszLstLinhaCofins);

            pdvCOFINS = arredondarTruncar(Double.valueOf(pszRPis) * Double.valueOf(pszAliqProd), 2, context);

            pszLstFormCofins[2] = "COFINSvBC" + Utils.D_CERQUILHA + "";
            pszLstFormCofins[3] = "COFINSpCOFINS" + Utils.D_CERQUILHA + "";
            pszLstFormCofins[4] = "COFINSqBCProd" + Utils.D_CERQUILHA + pszRPis;
            pszLstFormCofins[5] = "COFINSvAliqProd" + Utils.D_CERQUILHA + pszAliqProd;
        }
        pszLstFormCofins[6] = "COFINSvCOFINS" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", pdvCOFINS);

        return pszLstFormCofins;
    }

    /**
     * Always uses the quantity form: the item quantity times vAliqProd, rounded or truncated to
     * two decimals. 3 units at 0.25 give 0.75.
     */
    private String[] fnTratarCOFINSQtde(String[] pszLstLinhaCofins, String[] pszLstLinhaVenda) {
        String[] pszLstFormCofins = new String[5];
        String pszAliqProd = Utils.procurarTagPersistencia("pszvAliqProd",
                pszLstLinhaCofins);
        String pszRCofins = Utils.procurarTagPersistencia("pszQuantidade",
                pszLstLinhaVenda);
        double dAliqProd = Double.valueOf(pszAliqProd);
        double pdvCOFINS = arredondarTruncar(Double.valueOf(pszRCofins) * dAliqProd, 2, context);

        pszLstFormCofins[0] = pszLstLinhaCofins[0];
        pszLstFormCofins[1] = "COFINSCST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszLstLinhaCofins);
        pszLstFormCofins[2] = "COFINSqBCProd" + Utils.D_CERQUILHA + pszRCofins;
        pszLstFormCofins[3] = "COFINSvAliqProd" + Utils.D_CERQUILHA + pszAliqProd;
        pszLstFormCofins[4] = "COFINSvCOFINS" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", pdvCOFINS);

        return pszLstFormCofins;
    }

	/**
	 * Builds the six COFINS ST tags for one item. Index 0 repeats the group header from objTags.
	 * Indexes 1 to 4 hold either the percentage fields or the per-unit fields, and the other pair
	 * is left with empty values so every tag is always present. Index 5 always carries the
	 * computed vCOFINS.
	 */
	private String[] fnTratarCOFINSST(String[] objTags, String[] aProd) {
        double objPCOFINSST;
        double objVCOFINSST;
        // Quantity is read in both branches. A missing or non-numeric value throws
        // NumberFormatException before anything is built.
        double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));

        String[] objArrayTagFinalCOFINSST = new String[6];

        objArrayTagFinalCOFINSST[0] = objTags[0];

        if (!fnTaVazio(procurarTagPersistencia("pszpCOFINS", objTags))) {
            double objVprod = java.lang.Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
            double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
            double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));
            objPCOFINSST = java.lang.Double.valueOf(procurarTagPersistencia("pszpCOFINS", objTags));

            // The base is the line total from price, quantity, other charges and discount. It is
            // rounded here so the tax below is computed on the same figure that is written to vBC.
            double objVCalculo = ValorTotalItem.calcular(objVprod, objQBCProd, objVOutros, objVDesconto);

            objVCalculo = arredondarTruncar(objVCalculo, 2, context);

            double objVAliquota = (objPCOFINSST / 100.00);

            // aliquota >= 1 vem em percentual; abaixo disso ja e fracao
            double objVCOFINST = (objPCOFINSST >= 1) ? (objVAliquota * objVCalculo) : (objVCalculo * objPCOFINSST);

            objVCOFINST = arredondarTruncar(objVCOFINST, 2, context);

            // Percentage branch: the base and rate are filled, and the per-unit quantity and
            // amount tags go out empty.
            objArrayTagFinalCOFINSST[1] = TagComValor.completar(objVCalculo, this, "%.2f", new StringBuilder("COFINSSTvBC").append(D_CERQUILHA));

            objArrayTagFinalCOFINSST[2] = TagComValor.completar(objPCOFINSST, this, "%.2f", AberturaDuasPartes.abrir("COFINSSTpCOFINS", D_CERQUILHA));

            objArrayTagFinalCOFINSST[3] = JuncaoTresPartes.juntar("COFINSSTqBCProd", D_CERQUILHA, "");

            objArrayTagFinalCOFINSST[4] = JuncaoTresPartes.juntar("COFINSSTvAliqProd", D_CERQUILHA, "");

            objVCOFINSST = objVCOFINST;

        } else {

            // Without a percentage rate, the value comes from quantity times the per-unit amount.
            // For example, 3 units at 0.5000 gives 1.50.
            double objVAliquotaProd = java.lang.Double.valueOf(procurarTagPersistencia("pszvAliqProd", objTags));

            double objVCalculo = (objQBCProd * objVAliquotaProd);

            objVCalculo = arredondarTruncar(objVCalculo, 2, context);

            // Per-unit branch: the base and rate tags go out empty, and quantity and amount use
            // four decimals.
            objArrayTagFinalCOFINSST[1] = FechamentoDuasPartes.fechar(new StringBuilder("COFINSSTvBC"), D_CERQUILHA, "");

            objArrayTagFinalCOFINSST[2] = JuncaoTresPartes.juntar("COFINSSTpCOFINS", D_CERQUILHA, "");

            objArrayTagFinalCOFINSST[3] = TagComValor.completar(objQBCProd, this, "%.4f", AberturaDuasPartes.abrir("COFINSSTqBCProd", D_CERQUILHA));

            objArrayTagFinalCOFINSST[4] = TagComValor.completar(objVAliquotaProd, this, "%.4f", AberturaDuasPartes.abrir("COFINSSTvAliqProd", D_CERQUILHA));

            objVCOFINSST = objVCalculo;
        }

        objArrayTagFinalCOFINSST[5] = TagComValor.completar(objVCOFINSST, this, "%.2f", new StringBuilder("COFINSSTvCOFINS").append(D_CERQUILHA));

        return objArrayTagFinalCOFINSST;
    }

	/**
	 * Builds the ICMS 00 tags for one item. The array has nine slots, but slots 7 and 8 (FCP) are
	 * set only when the configured NT version is 400 or higher. Otherwise they stay null, and
	 * callers must tolerate that.
	 */
	private String[] fnTratarICMS00(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS00 = new String[9];

		double objVprod = java.lang.Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ValorTotalItem.calcular(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		double objPICMS = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMS", objTags));

		// The rate is rounded to four decimals before it is applied, so 18.005 percent becomes
		// 0.1800 (or 0.1801, depending on the rounding mode in the context) and only then
		// multiplies the base. Changing the order changes the result in the last cent.
		double objVICMSCalc = arredondarTruncar(arredondarTruncar((objPICMS / 100), 4, context) * objVBC, 2, context);

		objArrayTagFinalICMS00[0] = objTags[0];

		objArrayTagFinalICMS00[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS00[2] = AberturaDuasPartes.abrir("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS00[3] = AberturaDuasPartes.abrir("ICMSModBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBC", objTags)).toString();

		objArrayTagFinalICMS00[4] = TagComValor.completar(objVBC, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBC", D_CERQUILHA));

		objArrayTagFinalICMS00[5] = TagComValor.completar(objPICMS, this, "%.2f", AberturaDuasPartes.abrir("ICMSpICMS", D_CERQUILHA));

		objArrayTagFinalICMS00[6] = TagComValor.completar(objVICMSCalc, this, "%.2f", AberturaDuasPartes.abrir("ICMSvICMS", D_CERQUILHA));

		// A missing or non-numeric VersaoNT setting throws NumberFormatException here.
		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			String aux = procurarTagPersistencia("pszpFCP", objTags);
			// With FCP absent, both FCP tags are still emitted with empty values.
			if(!fnTaVazio(aux)) {
				double pFCP = java.lang.Double.valueOf(aux);
				double vFCP = arredondarTruncar(pFCP / 100 * objVBC, 2, context);
				objArrayTagFinalICMS00[7] = TagComValor.completar(pFCP, this, "%.2f", AberturaDuasPartes.abrir("ICMSpFCP", D_CERQUILHA));
				objArrayTagFinalICMS00[8] = TagComValor.completar(vFCP, this, "%.2f", AberturaDuasPartes.abrir("ICMSvFCP", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS00[7] = JuncaoTresPartes.juntar("ICMSpFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS00[8] = JuncaoTresPartes.juntar("ICMSvFCP", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS00;
	}

	/**
	 * Builds the nineteen ICMS 10 tags. Slots 13 to 18 (FCP and FCP ST) stay null when the NT
	 * version is below 400.
	 */
	private String[] fnTratarICMS10(String[] objTags, String[] aProd)
			 {
		String[] objArrayTagFinalICMS10 = new String[19];

		double objVprod = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ValorTotalItem.calcular(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		double objPICMS = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMS", objTags));

		// Own ICMS is computed on the plain base, without the MVA margin.
		double objVICMSCalc = arredondarTruncar(objPICMS / 100 * objVBC, 2, context);

		String aux = procurarTagPersistencia("pszpMVAST", objTags);
		double objPMVAST = fnTaVazio(aux) ? 0 : java.lang.Double.valueOf(aux);

		// The ST base is the item base plus the MVA margin. For example, a base of 100.00 with a
		// 40 percent MVA gives 140.00. An empty MVA counts as 0, so the ST base equals the base.
		double objVBCST = arredondarTruncar(objVBC + (objPMVAST / 100 * objVBC), 2, context);

		// pICMSST is required here. Unlike pMVAST, an empty value is not defaulted and parsing
		// fails.
		double objPICMSST = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMSST", objTags));

		double objVICMSST = arredondarTruncar(objPICMSST / 100 * objVBCST - objVBC, 2, context);

		objArrayTagFinalICMS10[0] = objTags[0];

		objArrayTagFinalICMS10[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS10[2] = AberturaDuasPartes.abrir("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS10[3] = AberturaDuasPartes.abrir("ICMSModBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBC", objTags)).toString();

		objArrayTagFinalICMS10[4] = TagComValor.completar(objVBC, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBC", D_CERQUILHA));

		objArrayTagFinalICMS10[5] = TagComValor.completar(objPICMS, this, "%.2f", AberturaDuasPartes.abrir("ICMSpICMS", D_CERQUILHA));

		objArrayTagFinalICMS10[6] = TagComValor.completar(objVICMSCalc, this, "%.2f", AberturaDuasPartes.abrir("ICMSvICMS", D_CERQUILHA));

		objArrayTagFinalICMS10[7] = AberturaDuasPartes.abrir("ICMSModBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBCST", objTags)).toString();

		// The MVA and ST reduction tags echo the stored text as is, even when the MVA was treated
		// as 0 above.
		objArrayTagFinalICMS10[8] = AberturaDuasPartes.abrir("ICMSpMVAST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpMVAST", objTags)).toString();

		objArrayTagFinalICMS10[9] = AberturaDuasPartes.abrir("ICMSpRedBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpRedBCST", objTags)).toString();

		objArrayTagFinalICMS10[10] = TagComValor.completar(objVBCST, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBCST", D_CERQUILHA));

		objArrayTagFinalICMS10[11] = TagComValor.completar(objPICMSST, this, "%.2f", AberturaDuasPartes.abrir("ICMSpICMSST", D_CERQUILHA));

		objArrayTagFinalICMS10[12] = TagComValor.completar(objVICMSST, this, "%.2f", AberturaDuasPartes.abrir("ICMSvICMSST", D_CERQUILHA));

		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			aux = procurarTagPersistencia("pszpFCP", objTags);
			if(!fnTaVazio(aux)) {
				double pFCP = java.lang.Double.valueOf(aux);
				double vFCP = arredondarTruncar(pFCP / 100 * objVBC, 2, context);
				// The FCP base is the plain ICMS base, while the FCP ST base below uses the ST
				// base.
				objArrayTagFinalICMS10[13] = TagComValor.completar(objVBC, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBCFCP", D_CERQUILHA));
				objArrayTagFinalICMS10[14] = TagComValor.completar(pFCP, this, "%.2f", AberturaDuasPartes.abrir("ICMSpFCP", D_CERQUILHA));
				objArrayTagFinalICMS10[15] = TagComValor.completar(vFCP, this, "%.2f", AberturaDuasPartes.abrir("ICMSvFCP", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS10[13] = JuncaoTresPartes.juntar("ICMSvBCFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS10[14] = JuncaoTresPartes.juntar("ICMSpFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS10[15] = JuncaoTresPartes.juntar("ICMSvFCP", D_CERQUILHA, "");
			}

			aux = procurarTagPersistencia("pszpFCPST", objTags);
			if(!fnTaVazio(aux)) {
				double pFCPST = java.lang.Double.valueOf(aux);
				double vFCPST = arredondarTruncar(pFCPST / 100 * objVBCST, 2, context);
				objArrayTagFinalICMS10[16] = TagComValor.completar(objVBCST, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBCFCPST", D_CERQUILHA));
				objArrayTagFinalICMS10[17] = TagComValor.completar(pFCPST, this, "%.2f", AberturaDuasPartes.abrir("ICMSpFCPST", D_CERQUILHA));
				objArrayTagFinalICMS10[18] = TagComValor.completar(vFCPST, this, "%.2f", AberturaDuasPartes.abrir("ICMSvFCPST", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS10[16] = JuncaoTresPartes.juntar("ICMSvBCFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS10[17] = JuncaoTresPartes.juntar("ICMSpFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS10[18] = JuncaoTresPartes.juntar("ICMSvFCPST", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS10;
	}

	/**
	 * Builds the thirteen ICMS 20 tags. Slots 10 to 12 stay null when the NT version is below 400.
	 */
	private String[] fnTratarICMS20(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS20 = new String[13];

		double objVprod = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ValorTotalItem.calcular(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		// pRedBC is stored as a fraction from here on. The tag at index 4 still echoes the raw
		// stored text, not this value.
		double objPRedBC = java.lang.Double.valueOf(procurarTagPersistencia("pszpRedBC", objTags)) / 100;

		// The reduction amount is rounded on its own and subtracted from the already rounded base.
		// For example, a base of 100.00 with a 33.33 percent reduction gives 100.00 - 33.33 =
		// 66.67.
		double objVBCCal = objVBC - arredondarTruncar(objVBC * objPRedBC, 2, context);

		double objPICMS = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMS", objTags));

		// A missing or non-numeric HabilitarSAT setting throws NumberFormatException.
		int habilitarSAT = Integer.parseInt(pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context));

		if (habilitarSAT != 1) {
			// Unless SAT is enabled, the rate is grossed up by the reduction so the reported pICMS
			// reflects the reduced base. For example, 12 percent with a 40 percent reduction
			// becomes 12 / 0.6 = 20.00. A reduction of 100 percent divides by zero here.
			objPICMS = arredondarTruncar(objPICMS / (1 - objPRedBC), 2, context);
		}

		double objVICMSCalc = arredondarTruncar(objPICMS / 100 * objVBCCal, 2, context);

		objArrayTagFinalICMS20[0] = objTags[0];

		objArrayTagFinalICMS20[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS20[2] = AberturaDuasPartes.abrir("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS20[3] = AberturaDuasPartes.abrir("ICMSModBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBC", objTags)).toString();

		objArrayTagFinalICMS20[4] = AberturaDuasPartes.abrir("ICMSpRedBC", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpRedBC", objTags)).toString();

		// vBC is reported after the reduction, not the full line total.
		objArrayTagFinalICMS20[5] = TagComValor.completar(objVBCCal, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBC", D_CERQUILHA));

		objArrayTagFinalICMS20[6] = TagComValor.completar(objPICMS, this, "%.2f", AberturaDuasPartes.abrir("ICMSpICMS", D_CERQUILHA));

		objArrayTagFinalICMS20[7] = TagComValor.completar(objVICMSCalc, this, "%.2f", AberturaDuasPartes.abrir("ICMSvICMS", D_CERQUILHA));

		String objVICMSDeson = procurarTagPersistencia("pszvICMSDeson", objTags);

		String objMotDesICMS = procurarTagPersistencia("pszmotDesICMS", objTags);

		// The desoneration pair is emitted only when both the value and the reason are present. If
		// either is missing, both go out empty.
		if(!fnTaVazio(objVICMSDeson) && !fnTaVazio(objMotDesICMS)) {

			objArrayTagFinalICMS20[8] = JuncaoTresPartes.juntar("ICMSvICMSDeson", D_CERQUILHA, objVICMSDeson);

			objArrayTagFinalICMS20[9] = AberturaDuasPartes.abrir("ICMSmotDesICMS", D_CERQUILHA)
					.append(procurarTagPersistencia("pszmotDesICMS", objTags)).toString();

		} else {

			objArrayTagFinalICMS20[8] = JuncaoTresPartes.juntar("ICMSvICMSDeson", D_CERQUILHA, "");

			objArrayTagFinalICMS20[9] = JuncaoTresPartes.juntar("ICMSmotDesICMS", D_CERQUILHA, "");

		}

		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			String aux = procurarTagPersistencia("pszpFCP", objTags);
			if(!fnTaVazio(aux)) {
				double pFCP = java.lang.Double.valueOf(aux);
				// FCP is applied to the reduced base.
				double vFCP = arredondarTruncar(pFCP / 100 * objVBCCal, 2, context);
				objArrayTagFinalICMS20[10] = TagComValor.completar(objVBCCal, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBCFCP", D_CERQUILHA));
				objArrayTagFinalICMS20[11] = TagComValor.completar(pFCP, this, "%.2f", AberturaDuasPartes.abrir("ICMSpFCP", D_CERQUILHA));
				objArrayTagFinalICMS20[12] = TagComValor.completar(vFCP, this, "%.2f", AberturaDuasPartes.abrir("ICMSvFCP", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS20[10] = JuncaoTresPartes.juntar("ICMSvBCFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS20[11] = JuncaoTresPartes.juntar("ICMSpFCP", D_CERQUILHA, "");
				objArrayTagFinalICMS20[12] = JuncaoTresPartes.juntar("ICMSvFCP", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS20;
	}

	/**
	 * Builds the fourteen ICMS 30 tags. Slots 11 to 13 stay null when the NT version is below 400.
	 * Only ST fields are produced, and the ST base is the plain line total with no MVA applied.
	 */
	private String[] fnTratarICMS30(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS30 = new String[14];

		double objVprod = java.lang.Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", aProd));
		double objQBCProd = java.lang.Double.valueOf(procurarTagPersistencia("pszQuantidade", aProd));
		double objVDesconto = java.lang.Double.valueOf(procurarTagPersistencia("pszvDesc", aProd));
		double objVOutros = java.lang.Double.valueOf(procurarTagPersistencia("pszvOutr", aProd));

		double objVBC = ValorTotalItem.calcular(objVprod, objQBCProd, objVOutros, objVDesconto);

		objVBC = arredondarTruncar(objVBC, 2, context);

		double objPICMSST = java.lang.Double.valueOf(procurarTagPersistencia("pszpICMSST", objTags));

		double objVICMSCalc = arredondarTruncar(objPICMSST / 100 * objVBC, 2, context);

		objArrayTagFinalICMS30[0] = objTags[0];

		objArrayTagFinalICMS30[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS30[2] = AberturaDuasPartes.abrir("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		objArrayTagFinalICMS30[3] = AberturaDuasPartes.abrir("ICMSModBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszModBCST", objTags)).toString();

		objArrayTagFinalICMS30[4] = AberturaDuasPartes.abrir("ICMSpMVAST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpMVAST", objTags)).toString();

		objArrayTagFinalICMS30[5] = AberturaDuasPartes.abrir("ICMSpRedBCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszpRedBCST", objTags)).toString();

		objArrayTagFinalICMS30[6] = TagComValor.completar(objVBC, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBCST", D_CERQUILHA));

		objArrayTagFinalICMS30[7] = TagComValor.completar(objPICMSST, this, "%.2f", AberturaDuasPartes.abrir("ICMSpICMSST", D_CERQUILHA));

		objArrayTagFinalICMS30[8] = TagComValor.completar(objVICMSCalc, this, "%.2f", AberturaDuasPartes.abrir("ICMSvICMSST", D_CERQUILHA));

		String objVICMSDeson = procurarTagPersistencia("pszvICMSDeson", objTags);

		// Here the reason is emitted whenever the value is present, even if the reason itself is
		// empty.
		if(!fnTaVazio(objVICMSDeson)) {

			objArrayTagFinalICMS30[9] = JuncaoTresPartes.juntar("ICMSvICMSDeson", D_CERQUILHA, objVICMSDeson);

			objArrayTagFinalICMS30[10] = AberturaDuasPartes.abrir("ICMSmotDesICMS", D_CERQUILHA)
					.append(procurarTagPersistencia("pszmotDesICMS", objTags)).toString();

		}

		else {

			objArrayTagFinalICMS30[9] = JuncaoTresPartes.juntar("ICMSvICMSDeson", D_CERQUILHA, "");

			objArrayTagFinalICMS30[10] = JuncaoTresPartes.juntar("ICMSmotDesICMS", D_CERQUILHA, "");
		}

		if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
			String aux = procurarTagPersistencia("pszpFCPST", objTags);
			if(!fnTaVazio(aux)) {
				double pFCPST = java.lang.Double.valueOf(aux);
				double vFCPST = arredondarTruncar(pFCPST / 100 * objVBC, 2, context);
				objArrayTagFinalICMS30[11] = TagComValor.completar(objVBC, this, "%.2f", AberturaDuasPartes.abrir("ICMSvBCFCPST", D_CERQUILHA));
				objArrayTagFinalICMS30[12] = TagComValor.completar(pFCPST, this, "%.2f", AberturaDuasPartes.abrir("ICMSpFCPST", D_CERQUILHA));
				objArrayTagFinalICMS30[13] = TagComValor.completar(vFCPST, this, "%.2f", AberturaDuasPartes.abrir("ICMSvFCPST", D_CERQUILHA));
			} else {
				objArrayTagFinalICMS30[11] = JuncaoTresPartes.juntar("ICMSvBCFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS30[12] = JuncaoTresPartes.juntar("ICMSpFCPST", D_CERQUILHA, "");
				objArrayTagFinalICMS30[13] = JuncaoTresPartes.juntar("ICMSvFCPST", D_CERQUILHA, "");
			}
		}

		return objArrayTagFinalICMS30;
	}

	/**
	 * Builds the five ICMS 40 tags. The desoneration value is reformatted to two decimals and must
	 * parse as a number when present. The reason is always echoed as stored.
	 */
	private String[] fnTratarICMS40(String[] objTags, String[] aProd)
			{
		String[] objArrayTagFinalICMS40 = new String[5];

		objArrayTagFinalICMS40[0] = objTags[0];

		objArrayTagFinalICMS40[1] = new StringBuilder("ICMSorig").append(D_CERQUILHA)
				.append(procurarTagPersistencia("pszOrig", objTags)).toString();

		objArrayTagFinalICMS40[2] = AberturaDuasPartes.abrir("ICMSCST", D_CERQUILHA)
				.append(procurarTagPersistencia("pszCST", objTags)).toString();

		String objVICMSDeson = procurarTagPersistencia("pszvICMSDeson", objTags);

		if(!fnTaVazio(objVICMSDeson)) {
			objArrayTagFinalICMS40[3] = TagComValor.completar(java.lang.Double.valueOf(objVICMSDeson), this, "%.2f", AberturaDuasPartes.abrir("ICMSvICMSDeson", D_CERQUILHA));
		} else {
			objArrayTagFinalICMS40[3] = JuncaoTresPartes.juntar("ICMSvICMSDeson", D_CERQUILHA, "");
		}

		// Unlike the value, the reason is written without an emptiness check, so an empty stored
		// reason yields an empty tag.
		objArrayTagFinalICMS40[4] = AberturaDuasPartes.abrir("ICMSmotDesICMS", D_CERQUILHA)
				.append(procurarTagPersistencia("pszmotDesICMS", objTags)).toString();

		return objArrayTagFinalICMS40;
	}


    // Private helpers of the NFCe class that build the ICMS tag arrays
    // (ICMS51, ICMS60 and ICMS70 tax situations) from item and tax tag data.

    /**
     * CST 51.
     */
    private String[] fnTratarICMS51(String[] pszDadosICMS, String[] DadosItem)
    {
        // Each slot holds one "tag#value" pair, except slot 0, which copies the first entry of
        // pszDadosICMS unchanged.
        String[] aux = new String[14];

        String pszPrecoUnitario = procurarTagPersistencia("pszPrecoUnitario", DadosItem);
        String pszQuantidade = procurarTagPersistencia("pszQuantidade", DadosItem);
        String pszvDesc = procurarTagPersistencia("pszvDesc", DadosItem);
        String pszvOutr = procurarTagPersistencia("pszvOutr", DadosItem);

        // All four item fields must hold numbers; an empty or missing discount or other expenses
        // value throws NumberFormatException rather than counting as zero.
        double dPrecoUnitario = Double.valueOf(pszPrecoUnitario);
        double dQuantidade = Double.valueOf(pszQuantidade);
        double dDesconto = Double.valueOf(pszvDesc);
        double dOutrasDespesas = Double.valueOf(pszvOutr);

        double dValorProdutoTotal = ValorTotalItem.calcular(dPrecoUnitario, dQuantidade, dOutrasDespesas, dDesconto);

        // The item total is rounded to two decimals before the taxes are taken from it, so each
        // tax is computed on the same value written to ICMSvBC.
        dValorProdutoTotal = super.arredondarTruncar(dValorProdutoTotal, 2, context);

        String pszpICMS = procurarTagPersistencia("pszpICMS",pszDadosICMS);
        if ( !super.fnTaVazio(pszpICMS))
        {
            double dpICMS = Double.valueOf(pszpICMS);

            // With pICMS 18 and a total of 100.00, the ICMS is 18.00, rounded again to two
            // decimals.
            double dvICMS = (dpICMS / 100) * dValorProdutoTotal;
            dvICMS = super.arredondarTruncar(dvICMS, 2, context);

            // Slots 5, 6 and 10 are written together, either all with values or all empty. This
            // keeps the three tags consistent for one item.
            aux[5] = TagComValor.completar(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(D_CERQUILHA));
            aux[6] = TagComValor.completar(dpICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(D_CERQUILHA));
            aux[10] = TagComValor.completar(dvICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(D_CERQUILHA));

        } else
        {
            aux[5] = "ICMSvBC" + D_CERQUILHA + "";
            aux[6] = "ICMSpICMS" + D_CERQUILHA + "";
            aux[10] = "ICMSvICMS" + D_CERQUILHA + "";
        }

        aux[0] = pszDadosICMS[0];
        aux[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszDadosICMS);
        aux[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszDadosICMS);
        aux[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC", pszDadosICMS);
        aux[4] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszDadosICMS);
        aux[7] = "ICMSvICMSOp" + D_CERQUILHA + procurarTagPersistencia("pszvICMSOp", pszDadosICMS);
        aux[8] = "ICMSpDif" + D_CERQUILHA + procurarTagPersistencia("pszpDif", pszDadosICMS);
        aux[9] = "ICMSvICMSDif" + D_CERQUILHA + procurarTagPersistencia("pszvICMSDif", pszDadosICMS);

        // The FCP slots 11 to 13 are filled only when VersaoNT is 400 or higher; otherwise they
        // stay null in the returned array. VersaoNT must hold an integer, or parseInt throws
        // NumberFormatException.
        if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            String pszpFCP = procurarTagPersistencia("pszpFCP",pszDadosICMS);
            if ( !super.fnTaVazio(pszpFCP))
            {
                double pfdpFCP = Double.valueOf(pszpFCP);

                // The FCP uses the same base as ICMS: pFCP 2 on 100.00 gives 2.00, and ICMSvBCFCP
                // repeats that base.
                double dvFCP = (pfdpFCP / 100) * dValorProdutoTotal;
                dvFCP = super.arredondarTruncar(dvFCP, 2, context);

                aux[11] = TagComValor.completar(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(D_CERQUILHA));
                aux[12] = TagComValor.completar(pfdpFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(D_CERQUILHA));
                aux[13] = TagComValor.completar(dvFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(D_CERQUILHA));
            }else{
                aux[11] = "ICMSvBCFCP" + D_CERQUILHA + "";
                aux[12] = "ICMSpFCP" + D_CERQUILHA + "";
                aux[13] = "ICMSvFCP" + D_CERQUILHA + "";

            }
        }

        return aux;
    }

    /**
     * CST 60.
     */
    private String[] fnTratarICMS60(String[] pszDadosICMS, String[] DadosItem)
    {
        // Declara os posicionadores da tag
        int iAcao = 0, iSituacaoTributaria = 1;
        String[] aux = new String[14];
        double dvFCPSTRet = 0.0;

        aux[iAcao] = pszDadosICMS[0];
        aux[iSituacaoTributaria] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszDadosICMS);
        aux[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszDadosICMS);

        String pszvBCSTRet = procurarTagPersistencia("pszvBCSTRet", pszDadosICMS);
        String pszvICMSSubstituto = procurarTagPersistencia("pszvICMSSubstituto", pszDadosICMS);
        double dvBCSTRet = 0.0;

        // The retained base and the substitute ICMS are written only as a pair; if either one is
        // empty, both tags go out empty.
        if (!(super.fnTaVazio(pszvBCSTRet)) && !(super.fnTaVazio(pszvICMSSubstituto)))
        {
            dvBCSTRet = Double.valueOf(pszvBCSTRet);
            aux[3] = TagComValor.completar(dvBCSTRet, this, "%.2f", new StringBuilder("ICMSvBCSTRet").append(D_CERQUILHA));
            // The substitute ICMS is written as received, without the two-decimal formatting used
            // for the retained base.
            aux[4] = "ICMSvICMSSubstituto" + D_CERQUILHA + pszvICMSSubstituto;
        }else{
            aux[3] = "ICMSvBCSTRet" + D_CERQUILHA + "";
            aux[4] = "ICMSvICMSSubstituto" + D_CERQUILHA + "";
        }

        String vICMSSTRet = procurarTagPersistencia("pszvICMSSTRet", pszDadosICMS);
        if(!super.fnTaVazio(vICMSSTRet))
        {
            double dvICMSSTRet = Double.valueOf(vICMSSTRet);
            aux[5] = TagComValor.completar(dvICMSSTRet, this, "%.2f", new StringBuilder("ICMSvICMSSTRet").append(D_CERQUILHA));
        }
        else
        {
            aux[5] = "ICMSvICMSSTRet" + D_CERQUILHA + "";
        }

        // Below VersaoNT 400, slots 6 to 13 stay null, and that includes pST and the effective
        // base fields, not only FCP. A non-integer setting throws NumberFormatException.
        if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            String pszpFCPSTRet = procurarTagPersistencia("pszpFCPSTRet",pszDadosICMS);
            if ( !super.fnTaVazio(pszpFCPSTRet))
            {
                double pfdpFCPSTRet = Double.valueOf(pszpFCPSTRet);

                // The FCP ST retained is taken over dvBCSTRet, which stays 0.0 unless both
                // pszvBCSTRet and pszvICMSSubstituto were filled in. A rate without those two
                // fields therefore yields 0.00.
                dvFCPSTRet = (pfdpFCPSTRet / 100) * dvBCSTRet;
                dvFCPSTRet = super.arredondarTruncar(dvFCPSTRet, 2, context);

                aux[6] = TagComValor.completar(dvBCSTRet, this, "%.2f", new StringBuilder("ICMSvBCFCPSTRet").append(D_CERQUILHA));
                aux[7] = TagComValor.completar(pfdpFCPSTRet, this, "%.2f", new StringBuilder("ICMSpFCPSTRet").append(D_CERQUILHA));
                aux[8] = TagComValor.completar(dvFCPSTRet, this, "%.2f", new StringBuilder("ICMSvFCPSTRet").append(D_CERQUILHA));

            }else{
                aux[6] = "ICMSvBCFCPSTRet" + D_CERQUILHA + "";
                aux[7] = "ICMSpFCPSTRet" + D_CERQUILHA + "";
                aux[8] = "ICMSvFCPSTRet" + D_CERQUILHA + "";
            }

            aux[9] = "ICMSpST" + D_CERQUILHA + procurarTagPersistencia("pszpST", pszDadosICMS);

            String pszpRedBCEfet = procurarTagPersistencia("pszpRedBCEfet", pszDadosICMS);

            // The effective base fields depend only on pRedBCEfet being present. When it is,
            // vBCEfet, pICMSEfet and vICMSEfet are copied as given, even if they are empty.
            if(!super.fnTaVazio(pszpRedBCEfet))
            {
                aux[10] = "ICMSpRedBCEfet" + D_CERQUILHA + pszpRedBCEfet;
                aux[11] = "ICMSvBCEfet" + D_CERQUILHA + procurarTagPersistencia("pszvBCEfet", pszDadosICMS);
                aux[12] = "ICMSpICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszpICMSEfet", pszDadosICMS);
                aux[13] = "ICMSvICMSEfet" + D_CERQUILHA + procurarTagPersistencia("pszvICMSEfet", pszDadosICMS);
            }else{
                aux[10] = "ICMSpRedBCEfet" + D_CERQUILHA + "";
                aux[11] = "ICMSvBCEfet" + D_CERQUILHA + "";
                aux[12] = "ICMSpICMSEfet" + D_CERQUILHA + "";
                aux[13] = "ICMSvICMSEfet" + D_CERQUILHA + "";
            }
        }
        return aux;
    }

    /**
     * CST 70.
     */
    private String[] fnTratarICMS70(String[] pszDadosICMS, String[] DadosItem)
    {
        // This method has 22 slots: 0 to 15 are always filled, and 16 to 21 are filled only for
        // VersaoNT 400 or higher.
        String[] aux = new String[22];

        String pszPrecoUnitario = procurarTagPersistencia("pszPrecoUnitario", DadosItem);
        String pszQuantidade = procurarTagPersistencia("pszQuantidade", DadosItem);
        String pszvDesc = procurarTagPersistencia("pszvDesc", DadosItem);
        String pszvOutr = procurarTagPersistencia("pszvOutr", DadosItem);

        double dPrecoUnitario = Double.valueOf(pszPrecoUnitario);
        double dQuantidade = Double.valueOf(pszQuantidade);
        double dDesconto = Double.valueOf(pszvDesc);
        double dOutrasDespesas = Double.valueOf(pszvOutr);

        double dValorProdutoTotal = ValorTotalItem.calcular(dPrecoUnitario, dQuantidade, dOutrasDespesas, dDesconto);

        dValorProdutoTotal = super.arredondarTruncar(dValorProdutoTotal, 2, context);

        // Unlike CST 51, pICMS is parsed with no emptiness check, so an empty or missing rate
        // makes Double.valueOf throw. The same holds for pszpICMSST below.
        String pszpICMS = procurarTagPersistencia("pszpICMS",pszDadosICMS);

        double dpICMS = Double.valueOf(pszpICMS);

        double dvICMS = (dpICMS / 100) * dValorProdutoTotal;
        dvICMS = super.arredondarTruncar(dvICMS, 2, context);

        String pszpMVAST = procurarTagPersistencia("pszpMVAST", pszDadosICMS);
        double dvBCST = !super.fnTaVazio(pszpMVAST) ? Double.valueOf(pszpMVAST) : 0.0;

        // The ST base adds the MVA margin on top of the item total: a total of 100.00 with
        // pszpMVAST 40 gives 140.00. An empty margin leaves the base equal to the item total.
        dvBCST = ((dvBCST / 100) * dValorProdutoTotal) + dValorProdutoTotal;
        dvBCST = super.arredondarTruncar(dvBCST, 2, context);

        double dpICMSST = Double.valueOf(procurarTagPersistencia("pszpICMSST", pszDadosICMS));

        // The ST value is the ICMS on the ST base minus the item's own ICMS, so it can come out
        // negative when the own rate exceeds the ST rate. With a base of 140.00 at 18% and own
        // ICMS of 12.00, the result is 13.20.
        double dvICMSST = ((dpICMSST / 100) * dvBCST) - dvICMS;
        dvICMSST = super.arredondarTruncar(dvICMSST, 2, context);

        aux[0] = pszDadosICMS[0];
        aux[1] = "ICMSorig" + D_CERQUILHA + procurarTagPersistencia("pszOrig", pszDadosICMS);
        aux[2] = "ICMSCST" + D_CERQUILHA + procurarTagPersistencia("pszCST", pszDadosICMS);
        aux[3] = "ICMSModBC" + D_CERQUILHA + procurarTagPersistencia("pszModBC", pszDadosICMS);
        aux[4] = "ICMSpRedBC" + D_CERQUILHA + procurarTagPersistencia("pszpRedBC", pszDadosICMS);
        aux[5] = TagComValor.completar(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(D_CERQUILHA));
        aux[6] = TagComValor.completar(dpICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(D_CERQUILHA));
        aux[7] = TagComValor.completar(dvICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(D_CERQUILHA));
        aux[8] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST", pszDadosICMS);
        // The raw pMVAST text is written here, which is an empty value when no margin was given,
        // even though the ST base above treated it as 0.
        aux[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", pszDadosICMS);
        aux[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", pszDadosICMS);
        aux[11] = TagComValor.completar(dvBCST, this, "%.2f", new StringBuilder("ICMSvBCST").append(D_CERQUILHA));
        aux[12] = TagComValor.completar(dpICMSST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(D_CERQUILHA));
        aux[13] = TagComValor.completar(dvICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(D_CERQUILHA));

        String pszvICMSDeson = procurarTagPersistencia("pszvICMSDeson", pszDadosICMS);
        String pszmotDesICMS = procurarTagPersistencia("pszmotDesICMS", pszDadosICMS);

        // The desonerated value and its reason are written only as a pair; if either is missing,
        // both tags go out empty.
        if(!super.fnTaVazio(pszvICMSDeson) && !super.fnTaVazio(pszmotDesICMS))
        {
            aux[14] = "ICMSvICMSDeson" + D_CERQUILHA + pszvICMSDeson;
            aux[15] = "ICMSmotDesICMS" + D_CERQUILHA + pszmotDesICMS;
        }
        else
        {
            aux[14] = "ICMSvICMSDeson" + D_CERQUILHA + "";
            aux[15] = "ICMSmotDesICMS" + D_CERQUILHA + "";
        }

        // Below VersaoNT 400, slots 16 to 21 stay null. dvFCP is declared here so the FCP ST step
        // below sees 0.0 when pszpFCP is empty.
        if(Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            double dvFCP = 0.0;
            String pszpFCP = procurarTagPersistencia("pszpFCP",pszDadosICMS);
            if ( !super.fnTaVazio(pszpFCP))
            {
                double pfdpFCP = Double.valueOf(pszpFCP);

                dvFCP = (pfdpFCP / 100) * dValorProdutoTotal;
                dvFCP = super.arredondarTruncar(dvFCP, 2, context);

                aux[16] = TagComValor.completar(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(D_CERQUILHA));
                aux[17] = TagComValor.completar(pfdpFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(D_CERQUILHA));
                aux[18] = TagComValor.completar(dvFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(D_CERQUILHA));
            }else{
                aux[16] = "ICMSvBCFCP" + D_CERQUILHA + "";
                aux[17] = "ICMSpFCP" + D_CERQUILHA + "";
                aux[18] = "ICMSvFCP" + D_CERQUILHA + "";
            }

            String pszpFCPST = procurarTagPersistencia("pszpFCPST",pszDadosICMS);
            if ( !super.fnTaVazio(pszpFCPST))
            {
                double pfdFCPST = Double.valueOf(pszpFCPST);

                // O FCP ST desconta o FCP proprio
                double dvFCPST = ((pfdFCPST / 100) * dvBCST) - dvFCP;
                dvFCPST = super.arredondarTruncar(dvFCPST, 2, context);

                aux[19] = TagComValor.completar(dvBCST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(D_CERQUILHA));
                aux[20] = TagComValor.completar(pfdFCPST, this, "%.2f", new StringBuilder("ICMSpFCPST").append(D_CERQUILHA));
                aux[21] = TagComValor.completar(dvFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(D_CERQUILHA));
            }else{
                aux[19] = "ICMSvBCFCPST" + D_CERQUILHA + "";
                aux[20] = "ICMSpFCPST" + D_CERQUILHA + "";
                aux[21] = "ICMSvFCPST" + D_CERQUILHA + "";
            }
        }
        return aux;
    }

	//ICMS 90
	private String[] fnTratarICMS90(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		// Slot 0 carries the group header taken from pszDadosGrupo[0]; slots 1 to 21 are tag#value
		// pairs, and an absent value is written as the tag followed by an empty value rather than
		// left out.
		String[] aszDados 	= new String[22];

		// The four item fields must hold numeric text; Double.valueOf throws on an empty or
		// non-numeric value, so the item record must carry all of them, even as zero.
		double dPrecoUn		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItemTotal));
		double dQtd			= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItemTotal));
		double dDesc		= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItemTotal));
		double dOutr		= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItemTotal));

		// Every later value derives from this total rounded to 2 decimals, so rounding differences
		// start here rather than at each tag.
		double dValorTotal	= Utils.arredondarTruncar(ValorTotalItem.calcular(dPrecoUn, dQtd, dOutr, dDesc), 2, context);

		double dICMSValorTotal 		 = 0;
		double dICMSAliqTotalPercent = 0;

		double dBCValorTotal 	= 0;

		String szTemp 			= "";
		double dTemp 			= 0;
		double dTemp2 			= 0;

		szTemp = Utils.procurarTagPersistencia("pszModBC", pszDadosGrupo);
		if(!Utils.fnTaVazio(szTemp))	{

			// Calcular Base de Calculo. Caso exista Reducao de BC, deduzir essa reducao do valor total
			String szRedBC = Utils.procurarTagPersistencia("pszpRedBC", pszDadosGrupo);
			if(!Utils.fnTaVazio(szRedBC))	{
				double dAliqRedBc = Double.valueOf(szRedBC);
				// Reduction is a percentage taken off the item total. Example: total 200.00 with
				// pRedBC 25 gives 200.00 - 50.00 = 150.00.
				dBCValorTotal = dValorTotal - ( (dAliqRedBc / 100) * dValorTotal);
				dBCValorTotal = Utils.arredondarTruncar(dBCValorTotal, 2, context);
			}
			else
				dBCValorTotal = dValorTotal;

			// Calcular ICMS Total
			dICMSAliqTotalPercent  = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", pszDadosGrupo));
			dICMSValorTotal = (dICMSAliqTotalPercent / 100) * dBCValorTotal;
			dICMSValorTotal = Utils.arredondarTruncar(dICMSValorTotal, 2, context);

			aszDados[3] = "ICMSModBC"    				+ Utils.D_CERQUILHA + szTemp;
			aszDados[4] = TagComValor.completar(dBCValorTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(Utils.D_CERQUILHA));
			aszDados[5] = "ICMSpRedBC"    	+ Utils.D_CERQUILHA + szRedBC;
			aszDados[6] = TagComValor.completar(dICMSAliqTotalPercent, this, "%.2f", new StringBuilder("ICMSpICMS").append(Utils.D_CERQUILHA));
			aszDados[7] = TagComValor.completar(dICMSValorTotal, this, "%.2f", new StringBuilder("ICMSvICMS").append(Utils.D_CERQUILHA));

		}
		else	{
			aszDados[3] = "ICMSModBC" 	+ Utils.D_CERQUILHA + "";
			aszDados[4] = "ICMSvBC" + Utils.D_CERQUILHA + "";
			aszDados[5] = "ICMSpRedBC"		+ Utils.D_CERQUILHA + "";
			aszDados[6] = "ICMSpICMS" 	+ Utils.D_CERQUILHA + "";
			aszDados[7] = "ICMSvICMS" + Utils.D_CERQUILHA + "";
		}

		double dICMSValorSTTotal 	= 0;
		// A base do ST parte do valor total do item, sem a reducao da BC do ICMS
		double dICMSBCSTTotal 		= dValorTotal;
		double dICMSAliqSTPercent 	= 0;

		szTemp = Utils.procurarTagPersistencia("pszModBCST", pszDadosGrupo);
		if(!Utils.fnTaVazio(szTemp))	{

			String szMvaST 		= Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
			String szRedBCST 	= Utils.procurarTagPersistencia("pszpRedBCST", pszDadosGrupo);

			// Calcular Base de Calculo.
			// Caso exista MVAST, somar ao valor total a aplicacao percentual do MVAST
			// Senao, caso exista Reducao de BC, deduzir essa reducao do valor total
			if(!Utils.fnTaVazio(szMvaST))	{
				dTemp = Double.valueOf(szMvaST);
				dTemp2 = dTemp / 100;
				// Base is the item total raised by the MVA percentage. Example: total 100.00 with
				// MVA 40 gives 100.00 * 0.40 + 100.00 = 140.00.
				dICMSBCSTTotal = dValorTotal * dTemp2;
				dICMSBCSTTotal = dICMSBCSTTotal + dValorTotal;
				dICMSBCSTTotal = (Utils.arredondarTruncar(dICMSBCSTTotal, 2, context));
			}
			else	{
				if(!Utils.fnTaVazio(szRedBCST))	{
					dTemp = Double.valueOf(szRedBCST);
					dICMSBCSTTotal = dValorTotal - (dTemp / 100 * dValorTotal) ;
					dICMSBCSTTotal = Utils.arredondarTruncar(dICMSBCSTTotal, 2, context);
				}
			}

			// Calcular ICMS ST Valor - aliquota do ST sobre dICMSBCSTTotal, menos dICMSValorTotal
			dICMSAliqSTPercent  = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", pszDadosGrupo));
			// ST value is the ST rate applied to the ST base minus the own ICMS already computed
			// above, so this block must run after the ICMS block. With no pszModBC,
			// dICMSValorTotal is still 0 and nothing is subtracted. Example: base 117.00, 18% ST,
			// own ICMS 18.00 gives 21.06 - 18.00 = 3.06.
			dICMSValorSTTotal = (dICMSAliqSTPercent  / 100) * dICMSBCSTTotal - dICMSValorTotal;
			dICMSValorSTTotal = Utils.arredondarTruncar(dICMSValorSTTotal, 2, context);

			aszDados[8]  = "ICMSModBCST"	+ Utils.D_CERQUILHA + szTemp;
			aszDados[9]  = "ICMSpMVAST"	+ Utils.D_CERQUILHA + szMvaST;
			aszDados[10] = "ICMSpRedBCST"	+ Utils.D_CERQUILHA + szRedBCST;
			aszDados[11] = TagComValor.completar(dICMSBCSTTotal, this, "%.2f", new StringBuilder("ICMSvBCST").append(Utils.D_CERQUILHA));
			aszDados[12] = TagComValor.completar(dICMSAliqSTPercent, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
			aszDados[13] = TagComValor.completar(dICMSValorSTTotal, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));
		}
		else	{
			aszDados[8] = "ICMSModBCST"	+ Utils.D_CERQUILHA + "";
			aszDados[9] = "ICMSpMVAST"   	+ Utils.D_CERQUILHA + "";
			aszDados[10] = "ICMSpRedBCST" 	+ Utils.D_CERQUILHA + "";
			aszDados[11] = "ICMSvBCST" + Utils.D_CERQUILHA + "";
			aszDados[12] = "ICMSpICMSST" + Utils.D_CERQUILHA + "";
			aszDados[13] = "ICMSvICMSST" 	  + Utils.D_CERQUILHA + "";
			// Zeroing the ST base here makes the FCP ST block below compute and print a zero base
			// when pszpFCPST is filled but no ST modality was given.
			dICMSBCSTTotal = 0;
		}

		aszDados[0] = pszDadosGrupo[0];
		aszDados[1] = "ICMSorig"	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		aszDados[2] = "ICMSCST"	+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszDadosGrupo);

		String szICMSvICMSDeson =  Utils.procurarTagPersistencia("pszvICMSDeson", pszDadosGrupo);
		String szICMSmotDesICMS =  Utils.procurarTagPersistencia("pszmotDesICMS", pszDadosGrupo);

		// Both desoneration tags are emitted only as a pair; if either is empty both go out blank.
		if(!Utils.fnTaVazio(szICMSvICMSDeson) && !Utils.fnTaVazio(szICMSmotDesICMS)){
			aszDados[14] =  "ICMSvICMSDeson" + Utils.D_CERQUILHA + szICMSvICMSDeson;
			aszDados[15] =  "ICMSmotDesICMS" + Utils.D_CERQUILHA + szICMSmotDesICMS;
		}else{
			aszDados[14] = "ICMSvICMSDeson" + Utils.D_CERQUILHA + "";
			aszDados[15] = "ICMSmotDesICMS" + Utils.D_CERQUILHA + "";
		}

		// VersaoNT must be stored as an integer string; parseInt throws otherwise. Below 400,
		// slots 16 to 21 stay null, so callers must tolerate nulls in the returned array.
		int iPos = Integer.parseInt(
				Utils.pesquisarValor(
						"CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(iPos >= 400) {
			String szFCP = Utils.procurarTagPersistencia("pszpFCP", pszDadosGrupo);
			if(!Utils.fnTaVazio(szFCP))	{
				double dFCPAliqPercent  	= Double.valueOf(szFCP);
				// FCP uses the ICMS base after reduction, so it is 0 when pszModBC is empty.
				double dFCPValor  	= (dFCPAliqPercent  / 100) * dBCValorTotal;

				dFCPValor = Utils.arredondarTruncar(dFCPValor, 2, context);

				aszDados[16] = TagComValor.completar(dBCValorTotal, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(Utils.D_CERQUILHA));
				aszDados[17] = TagComValor.completar(dFCPAliqPercent, this, "%.2f", new StringBuilder("ICMSpFCP").append(Utils.D_CERQUILHA));
				aszDados[18] = TagComValor.completar(dFCPValor, this, "%.2f", new StringBuilder("ICMSvFCP").append(Utils.D_CERQUILHA));
			}
			else {
				aszDados[16] = "ICMSvBCFCP" 		+ Utils.D_CERQUILHA + "";
				aszDados[17] = "ICMSpFCP" 	+ Utils.D_CERQUILHA + "";
				aszDados[18] = "ICMSvFCP" 			+ Utils.D_CERQUILHA + "";
			}

			String szFCPST = Utils.procurarTagPersistencia("pszpFCPST", pszDadosGrupo);
			if(!Utils.fnTaVazio(szFCPST))	{

				double dFCPSTAliqPercent  	= Double.valueOf(szFCPST);
				// FCP ST uses the ST base, which already includes MVA or ST reduction.
				double dFCPSTValor 			= (dFCPSTAliqPercent  / 100) * dICMSBCSTTotal;

				dFCPSTValor = Utils.arredondarTruncar(dFCPSTValor, 2, context);

				aszDados[19] = TagComValor.completar(dICMSBCSTTotal, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
				aszDados[20] = TagComValor.completar(dFCPSTAliqPercent, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
				aszDados[21] = TagComValor.completar(dFCPSTValor, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
			}
			else {
				aszDados[19] = "ICMSvBCFCPST" 	+ Utils.D_CERQUILHA + "";
				aszDados[20] = "ICMSpFCPST" 	+ Utils.D_CERQUILHA + "";
				aszDados[21] = "ICMSvFCPST" 		+ Utils.D_CERQUILHA + "";
			}
		}

		return aszDados;
	}

	//ICMS Part
	private String[] fnTratarICMSPart(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		// Slots hold tag#value pairs; only the numeric ones are computed, the rest are copied from
		// the group data as they stand.
		String[] aszDados 	= new String[16];

		double dPrecoUn		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItemTotal));
		double dQtd			= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItemTotal));
		double dDesc		= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItemTotal));
		double dOutr		= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItemTotal));

		double dValorTotal	= Utils.arredondarTruncar(ValorTotalItem.calcular(dPrecoUn, dQtd, dOutr, dDesc), 2, context);

		double dICMSValorTotal 		 = 0;
		double dICMSAliqTotalPercent = 0;
		double dICMSValorSTTotal 	 = 0;
		double dICMSAliqSTPercent 	 = 0;

		// Both rates are parsed unconditionally, so pszpICMS and pszpICMSST must both be present
		// for this group.
		dICMSAliqTotalPercent    = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", pszDadosGrupo));
		dICMSAliqSTPercent 		= Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", pszDadosGrupo));

		// The rate is rounded to 2 decimals as a fraction before multiplying, so 18.5% becomes
		// 0.19 when rounding or 0.18 when truncating. Example: 0.18 * 100.00 gives 18.00.
		dICMSValorTotal 	 = Utils.arredondarTruncar(Utils.arredondarTruncar(dICMSAliqTotalPercent / 100, 2, context)  * dValorTotal, 2, context);

		// ST here is the rate on the full item total, without MVA, reduction or subtraction of own
		// ICMS, and is not based on the pszvBCST value written to slot 11.
		dICMSValorSTTotal  	 = Utils.arredondarTruncar(Utils.arredondarTruncar(dICMSAliqSTPercent  / 100, 2, context)   * dValorTotal, 2, context);

		aszDados[0] = pszDadosGrupo[0];
		aszDados[1] = "ICMSorig" 	+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		aszDados[2] = "ICMSCST"    	+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", pszDadosGrupo);
		aszDados[3] = "ICMSModBC"   		+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszModBC", pszDadosGrupo);
		aszDados[4] = TagComValor.completar(dValorTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(Utils.D_CERQUILHA));
		aszDados[5] = "ICMSpRedBC" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpRedBC", pszDadosGrupo);
		aszDados[6] = TagComValor.completar(dICMSAliqTotalPercent, this, "%.2f", new StringBuilder("ICMSpICMS").append(Utils.D_CERQUILHA));
		aszDados[7] = TagComValor.completar(dICMSValorTotal, this, "%.2f", new StringBuilder("ICMSvICMS").append(Utils.D_CERQUILHA));
		aszDados[8] = "ICMSModBCST"    		+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszModBCST", pszDadosGrupo);
		aszDados[9] = "ICMSpMVAST"   	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
		aszDados[10] = "ICMSpRedBCST" 	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpRedBCST", pszDadosGrupo);
		aszDados[11] = "ICMSvBCST"   + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvBCST", pszDadosGrupo);
		aszDados[12] = TagComValor.completar(dICMSAliqSTPercent, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
		aszDados[13] = TagComValor.completar(dICMSValorSTTotal, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));
		aszDados[14] = "ICMSpBCOp"    + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpBCOp", pszDadosGrupo);
		aszDados[15] = "ICMSUFST"  		+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszUFST", pszDadosGrupo);

		return aszDados;
	}

	//Tributação pelo ICMS Simples Nacional – código 101 - ICMSSN101
	private String[] fnTratarICMSSN101(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		String[] szDados  	= new String[5];
		// pszpCredSN must be numeric; the credit value in slot 4 is copied as given and not
		// computed from this rate.
		double dAliqCredPercent	= Double.valueOf(Utils.procurarTagPersistencia("pszpCredSN", pszDadosGrupo));

		szDados[0] = pszDadosGrupo[0];
		szDados[1] = "ICMSorig"	 + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		szDados[2] = "ICMSCSOSN"		 + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCSOSN", pszDadosGrupo);
		szDados[3] = TagComValor.completar(dAliqCredPercent, this, "%.2f", new StringBuilder("ICMSpCredSN").append(Utils.D_CERQUILHA));
		szDados[4] = "ICMSvCredICMSSN"				 + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvCredICMSSN", pszDadosGrupo);

		return szDados;
	}

	//Tributação pelo ICMS Simples Nacional - ICMSSN102
	private String[] fnTratarICMSSN102(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		// Only origin and CSOSN are sent for this group; the item totals are not read.
		String[] szDados  	= new String[3];

		szDados[0] = pszDadosGrupo[0];
		szDados[1] = "ICMSorig"		+ Utils.D_CERQUILHA
				+ Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		szDados[2] = "ICMSCSOSN"		+ Utils.D_CERQUILHA
				+ Utils.procurarTagPersistencia("pszCSOSN", pszDadosGrupo);

		return szDados;
	}

	/**
	 * Simples Nacional with ST: the ST base always starts from the item total plus MVA, with no
	 * reduction branch.
	 */
	private String[] fnTratarICMSSN201(String[] pszDadosGrupo, String[] pszItemTotal)
	{
		String[] szDados 	= new String[14];

		double dPrecoUn		= Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItemTotal));
		double dQtd			= Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItemTotal));
		double dDesc		= Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItemTotal));
		double dOutr		= Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItemTotal));

		double dValorTotal	= Utils.arredondarTruncar(ValorTotalItem.calcular(dPrecoUn, dQtd, dOutr, dDesc), 2, context);

		double dICMSValorSTTotal 	= 0;
		double dICMSBCSTTotal 		= 0;
		double dICMSAliqSTPercent 	= 0;
		double dTemp 				= 0;
		double dTemp2 				= 0;

	    // Calcular Base de Calculo.
	    // Caso exista MVAST, somar ao valor total a aplicacao percentual do MVAST
		String szMvaST = Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
		// With no MVA dTemp stays 0, so the base equals the item total.
		if(!Utils.fnTaVazio(szMvaST))	{
			dTemp = Double.valueOf(szMvaST);
		}
		dTemp2 = dTemp / 100;
		dICMSBCSTTotal = dTemp2 * dValorTotal;
		dICMSBCSTTotal = dICMSBCSTTotal + dValorTotal;
		dICMSBCSTTotal = (Utils.arredondarTruncar(dICMSBCSTTotal, 2, context));

		// Calcular ICMS Total
		dICMSAliqSTPercent  = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", pszDadosGrupo));
		// Unlike ICMS 90, no own ICMS is subtracted here. Example: base 140.00 at 18% gives 25.20.
		dICMSValorSTTotal = (dICMSAliqSTPercent  / 100) * dICMSBCSTTotal;
		dICMSValorSTTotal = Utils.arredondarTruncar(dICMSValorSTTotal, 2, context);

		szDados[0] = pszDadosGrupo[0];
		szDados[1] = "ICMSorig"		+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszOrig", pszDadosGrupo);
		szDados[2] = "ICMSCSOSN"		+ Utils.D_CERQUILHA
				+ Utils.procurarTagPersistencia("pszCSOSN", pszDadosGrupo);
		szDados[3] = "ICMSModBCST"    		+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszModBCST", pszDadosGrupo);
		szDados[4] = "ICMSpMVAST"   	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpMVAST", pszDadosGrupo);
		szDados[5] = "ICMSpRedBCST" 	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszpRedBCST", pszDadosGrupo);
		szDados[6] = "ICMSvBCST" 	+ Utils.D_CERQUILHA +
				Utils.procurarTagPersistencia("pszvBCST", pszDadosGrupo);
		szDados[7] = TagComValor.completar(dICMSAliqSTPercent, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
		szDados[8] = TagComValor.completar(dICMSValorSTTotal, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));

		// Below version 400, slots 9 to 13 are never set, so the credit tags are absent as well as
		// FCP ST.
		int iPos = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		if(iPos >= 400)	{
			String szFCPST = Utils.procurarTagPersistencia("pszpFCPST", pszDadosGrupo);
			if(!Utils.fnTaVazio(szFCPST))	{

				double dFCPSTAliqPercent  	= Double.valueOf(szFCPST);
				double dFCPSTValor 			= (dFCPSTAliqPercent  / 100) * dICMSBCSTTotal;

				dFCPSTValor = Utils.arredondarTruncar(dFCPSTValor, 2, context);

				//Informar Crédito
				szDados[9] = "ICMSpCredSN"	+ Utils.D_CERQUILHA
						+ Utils.procurarTagPersistencia("pszpCredSN", pszDadosGrupo);
				szDados[10] = "ICMSvCredICMSSN"	+ Utils.D_CERQUILHA
						+ Utils.procurarTagPersistencia("pszvCredICMSSN", pszDadosGrupo);

				szDados[11] = TagComValor.completar(dICMSBCSTTotal, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
				szDados[12] = TagComValor.completar(dFCPSTAliqPercent, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
				szDados[13] = TagComValor.completar(dFCPSTValor, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
			}
			else {
				szDados[9] = "ICMSpCredSN" 	+ Utils.D_CERQUILHA + "";
				szDados[10] = "ICMSvCredICMSSN" 	+ Utils.D_CERQUILHA + "";
				szDados[11] = "ICMSvBCFCPST" 		+ Utils.D_CERQUILHA + "";
				szDados[12] = "ICMSpFCPST" 	+ Utils.D_CERQUILHA + "";
				szDados[13] = "ICMSvFCPST" 		+ Utils.D_CERQUILHA + "";
			}
		}

		return szDados;
	}


	// Private helpers that build the ICMS tax-group tag arrays (CSOSN 202, 500 and 900, and ICMS-ST)
	// for an NFC-e item.

    /**
     * Builds the CSOSN 202 group as tag/value strings joined by D_CERQUILHA. Slot 0 is copied from
     * vetorCNF[0], and the slot positions are fixed.
     */
    private String[] fnTratarICMSSN202(String[] vetorCNF, String[] vetorItem) {
        String retorno[] = new String[12];

        // Each Double.valueOf throws if its tag is absent or non-numeric. The item must carry all
        // five values, even when the discount or other charges are zero.
        double cargaTrib = Double.valueOf(Utils.procurarTagPersistencia("pszCargaTributaria", vetorItem));
        double ppu = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vetorItem));
        double quantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vetorItem));
        double desconto = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vetorItem));
        double outras = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vetorItem));

        double vBC = ValorTotalItem.calcular(
                ppu,
                quantidade,
                outras,
                desconto);

        // The base is rounded or truncated to two places before any rate is applied, so every
        // derived value starts from the same two-decimal base.
        vBC = Utils.arredondarTruncar(vBC, 2, this.context);

        double vICMS = cargaTrib / 100;
        vICMS = vICMS * vBC;
        vICMS = Utils.arredondarTruncar(vICMS, 2, this.context);

        double pMVAST = 0.0;

        String strPMVAST = Utils.procurarTagPersistencia("pszpMVAST", vetorCNF);

        if(!Utils.fnTaVazio(strPMVAST)) {
            pMVAST = Double.valueOf(strPMVAST);
        }

        double vBC_ST = (pMVAST / 100);
        // The base is raised by the MVA percentage on top of vBC. An empty pszpMVAST leaves pMVAST
        // at 0.0, so vBC_ST equals vBC.
        vBC_ST = (vBC_ST * vBC) + vBC;

        vBC_ST = Utils.arredondarTruncar(vBC_ST, 2, this.context);

        // Unlike pMVAST, this rate has no empty check, so a missing pszpICMSST throws.
        double pICMS_ST = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", vetorCNF));

        double vICMSST = (pICMS_ST / 100);
        // The ST tax is the rate on the raised base minus the item's own ICMS, so vICMS must be
        // computed and rounded first. Example: vBC 100.00, cargaTrib 7 gives vICMS 7.00, and
        // pMVAST 40 gives vBC_ST 140.00. With pICMS_ST 18, that is 25.20 - 7.00 = 18.20.
        vICMSST = (vICMSST * vBC_ST) - vICMS;

        vICMSST = Utils.arredondarTruncar(vICMSST, 2, this.context);

        retorno[0] = vetorCNF[0];
        retorno[1] = "ICMSorig" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", vetorCNF);
        retorno[2] = "ICMSCSOSN"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCSOSN", vetorCNF);
        retorno[3] = "ICMSModBCST"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszModBCST", vetorCNF);
        retorno[4] = "ICMSpMVAST"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpMVAST", vetorCNF);
        retorno[5] = "ICMSpRedBCST"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpRedBCST", vetorCNF);
        // This slot copies the stored pszvBCST text as is. The computed vBC_ST is used only for
        // the tax values and is never written here.
        retorno[6] = "ICMSvBCST"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvBCST", vetorCNF);
        retorno[7] = TagComValor.completar(pICMS_ST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
        retorno[8] = TagComValor.completar(vICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));

        // Integer.parseInt throws NumberFormatException if the configured value is empty or not
        // numeric, so the whole group fails, not just the FCP part.
        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // The FCP-ST slots 9 to 11 are filled only when the configured VersaoNT is 400 or more.
        // Below that they stay null, and the array still has length 12.
        if(versaoNT >= 400) {

            String pFCPST = Utils.procurarTagPersistencia("pszpFCPST", vetorCNF);
            double fcpst = 0.0;
            if(!Utils.fnTaVazio(pFCPST)) {
                fcpst = Double.valueOf(pFCPST);
                double vFCPST = (fcpst / 100) * vBC_ST;
                double vBCFCPST = vBC_ST;

                vFCPST = Utils.arredondarTruncar(vFCPST, 2, this.context);

                retorno[9] = TagComValor.completar(vBCFCPST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
                retorno[10] = TagComValor.completar(fcpst, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
                retorno[11] = TagComValor.completar(vFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
            }
            else {
                // An empty FCP rate still emits the three tags, but with empty values, so the slot
                // count matches the filled case.
                retorno[9] = "ICMSvBCFCPST" + Utils.D_CERQUILHA + "";
                retorno[10] = "ICMSpFCPST" + Utils.D_CERQUILHA + "";
                retorno[11] = "ICMSvFCPST" + Utils.D_CERQUILHA + "";
            }

        }

        return retorno;
    }

    /**
     * Builds the CSOSN 500 group with 14 slots. Retained-ST values are copied from vetorCNF as
     * stored text, and only the FCP value is computed.
     */
    private String[] fnTratarICMSSN500(String[] vetorCNF, String[] vetorItem)
    {
        String retorno[] = new String[14];

        retorno[0] = vetorCNF[0];
        retorno[1] = "ICMSorig"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", vetorCNF);
        retorno[2] = "ICMSCSOSN"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCSOSN", vetorCNF);

        double vBCST = 0.0;

        String strVBCSTRet = Utils.procurarTagPersistencia("pszvBCSTRet", vetorCNF);

        // The four retained-ST slots are filled together or emitted with empty values together.
        // vBCST stays 0.0 when pszvBCSTRet is empty.
        if(!Utils.fnTaVazio(strVBCSTRet))
        {
            vBCST = Double.valueOf(strVBCSTRet);

            retorno[3] = "ICMSvBCSTRet"+ Utils.D_CERQUILHA + strVBCSTRet;
            retorno[4] = "ICMSpST"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpST", vetorCNF);
            retorno[5] = "ICMSvICMSSTRet"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvICMSSTRet", vetorCNF);
            retorno[6] = "ICMSvICMSSubstituto"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvICMSSubstituto", vetorCNF);
        }
        else
        {
            retorno[3] = "ICMSvBCSTRet"+ Utils.D_CERQUILHA + "";
            retorno[4] = "ICMSpST"+ Utils.D_CERQUILHA + "";
            retorno[5] = "ICMSvICMSSTRet"+ Utils.D_CERQUILHA + "";
            retorno[6] = "ICMSvICMSSubstituto"+ Utils.D_CERQUILHA + "";
        }

        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        if(versaoNT >= 400) {

            String pFCPSTRet = Utils.procurarTagPersistencia("pszpFCPSTRet", vetorCNF);
            if(!Utils.fnTaVazio(pFCPSTRet)) {
                double fcpstret = Double.valueOf(pFCPSTRet);
                // The FCP base is the retained ST base read above. If pszvBCSTRet was empty, the
                // base is 0.0 and vFCPSTRet comes out as 0.00 even with a rate present.
                double vFCPSTRet = (fcpstret / 100) * vBCST;
                vFCPSTRet = Utils.arredondarTruncar(vFCPSTRet, 2, this.context);

                retorno[7] = TagComValor.completar(vBCST, this, "%.2f", new StringBuilder("ICMSvBCFCPSTRet").append(Utils.D_CERQUILHA));
                retorno[8] = TagComValor.completar(fcpstret, this, "%.2f", new StringBuilder("ICMSpFCPSTRet").append(Utils.D_CERQUILHA));
                retorno[9] = TagComValor.completar(vFCPSTRet, this, "%.2f", new StringBuilder("ICMSvFCPSTRet").append(Utils.D_CERQUILHA));
            }
            else {
                retorno[7] = "ICMSvBCFCPSTRet" + Utils.D_CERQUILHA + "";
                retorno[8] = "ICMSpFCPSTRet" + Utils.D_CERQUILHA + "";
                retorno[9] = "ICMSvFCPSTRet" + Utils.D_CERQUILHA + "";
            }

            String pRedBCEfet = Utils.procurarTagPersistencia("pszpRedBCEfet", vetorCNF);
            // The effective-base group is gated only on pszpRedBCEfet. The other three values are
            // copied without their own emptiness checks.
            if(!Utils.fnTaVazio(pRedBCEfet)) {
                retorno[10] = "ICMSpRedBCEfet" + Utils.D_CERQUILHA + pRedBCEfet;
                retorno[11] = "ICMSvBCEfet" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvBCEfet", vetorCNF);
                retorno[12] = "ICMSpICMSEfet" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpICMSEfet", vetorCNF);
                retorno[13] = "ICMSvICMSEfet" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvICMSEfet", vetorCNF);
            }
            else {
                retorno[10] = "ICMSpRedBCEfet" + Utils.D_CERQUILHA + "";
                retorno[11] = "ICMSvBCEfet" + Utils.D_CERQUILHA + "";
                retorno[12] = "ICMSpICMSEfet" + Utils.D_CERQUILHA + "";
                retorno[13] = "ICMSvICMSEfet" + Utils.D_CERQUILHA + "";
            }

        }

        return retorno;
    }

    /**
     * Builds the CSOSN 900 group with 19 slots. Each optional block writes every slot it owns in
     * both branches, so the slots stay aligned.
     */
    private String[] fnTratarICMSSN900(String[] vetorCNF, String[] vetorItem) {
        String retorno[] = new String[19];

        double ppu = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", vetorItem));
        double quantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", vetorItem));
        double desconto = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", vetorItem));
        double outras = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", vetorItem));

        double vBC = ValorTotalItem.calcular(
                ppu,
                quantidade,
                outras,
                desconto);

        vBC = Utils.arredondarTruncar(vBC, 2, this.context);

        String modBC = Utils.procurarTagPersistencia("pszModBC", vetorCNF);
        // An empty pszModBC emits the own-ICMS tags with empty values and skips parsing pszpICMS
        // entirely.
        if (!Utils.fnTaVazio(modBC)) {
            double aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpICMS", vetorCNF));
            double valorICMS = Utils.arredondarTruncar(aliquota / 100 * vBC, 2, this.context);

            retorno[3] = "ICMSModBC" + Utils.D_CERQUILHA + modBC;
            retorno[5] = "ICMSpRedBC" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpRedBC", vetorCNF);
            retorno[4] = TagComValor.completar(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(Utils.D_CERQUILHA));
            retorno[6] = TagComValor.completar(aliquota, this, "%.2f", new StringBuilder("ICMSpICMS").append(Utils.D_CERQUILHA));
            retorno[7] = TagComValor.completar(valorICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(Utils.D_CERQUILHA));
        } else {
            retorno[3] = "ICMSModBC" + Utils.D_CERQUILHA + "";
            retorno[5] = "ICMSpRedBC" + Utils.D_CERQUILHA + "";
            retorno[4] = "ICMSvBC" + Utils.D_CERQUILHA + "";
            retorno[6] = "ICMSpICMS" + Utils.D_CERQUILHA + "";
            retorno[7] = "ICMSvICMS" + Utils.D_CERQUILHA + "";
        }

        modBC = Utils.procurarTagPersistencia("pszModBCST", vetorCNF);
        if (!Utils.fnTaVazio(modBC)) {
            double aliquota = Double.valueOf(Utils.procurarTagPersistencia("pszpICMSST", vetorCNF));
            // The ST value here is the ST rate applied directly to vBC, not to an MVA-raised base.
            double valorICMS = Utils.arredondarTruncar(aliquota / 100 * vBC, 2, this.context);

            retorno[8] = "ICMSModBCST" + Utils.D_CERQUILHA + modBC;
            retorno[9] = "ICMSpMVAST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpMVAST", vetorCNF);
            retorno[10] = "ICMSpRedBCST" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszpRedBCST", vetorCNF);
            retorno[11] = TagComValor.completar(vBC, this, "%.2f", new StringBuilder("ICMSvBCST").append(Utils.D_CERQUILHA));
            retorno[12] = TagComValor.completar(aliquota, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
            retorno[13] = TagComValor.completar(valorICMS, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));
        } else {
            retorno[8] = "ICMSModBCST" + Utils.D_CERQUILHA + "";
            retorno[9] = "ICMSpMVAST" + Utils.D_CERQUILHA + "";
            retorno[10] = "ICMSpRedBCST" + Utils.D_CERQUILHA + "";
            retorno[11] = "ICMSvBCST" + Utils.D_CERQUILHA + "";
            retorno[12] = "ICMSpICMSST" + Utils.D_CERQUILHA + "";
            retorno[13] = "ICMSvICMSST" + Utils.D_CERQUILHA + "";
        }

        retorno[0] = vetorCNF[0];
        retorno[1] = "ICMSorig" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", vetorCNF);
        retorno[2] = "ICMSCSOSN" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCSOSN", vetorCNF);

        String pCredSN = Utils.procurarTagPersistencia("pszpCredSN", vetorCNF);
        String vCredICMSSN = Utils.procurarTagPersistencia("pszvCredICMSSN", vetorCNF);

        // The credit tags are emitted only when both rate and value are present. If either is
        // missing, both are left empty.
        if (!Utils.fnTaVazio(pCredSN) && !Utils.fnTaVazio(vCredICMSSN)) {
            retorno[14] = "ICMSpCredSN" + Utils.D_CERQUILHA + pCredSN;
            retorno[15] = "ICMSvCredICMSSN" + Utils.D_CERQUILHA + vCredICMSSN;
        } else {
            retorno[14] = "ICMSpCredSN" + Utils.D_CERQUILHA + "";
            retorno[15] = "ICMSvCredICMSSN" + Utils.D_CERQUILHA + "";
        }

        int versaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context));
        // Slots 16 to 18 stay null when VersaoNT is below 400.
        if(versaoNT >= 400) {

            String pFCPST = Utils.procurarTagPersistencia("pszpFCPST", vetorCNF);
            if (!Utils.fnTaVazio(pFCPST)) {
                double aliquota = Double.valueOf(pFCPST);
                // Example: vBC 50.00 and pFCPST 2 give a valorFCP of 1.00, reported with vBC as
                // its base.
                double valorFCP = Utils.arredondarTruncar(aliquota / 100 * vBC, 2, this.context);

                retorno[16] = TagComValor.completar(vBC, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
                retorno[17] = TagComValor.completar(aliquota, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
                retorno[18] = TagComValor.completar(valorFCP, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
            } else {
                retorno[16] = "ICMSvBCFCPST" + Utils.D_CERQUILHA + "";
                retorno[17] = "ICMSpFCPST" + Utils.D_CERQUILHA + "";
                retorno[18] = "ICMSvFCPST" + Utils.D_CERQUILHA + "";
            }
        }

        return retorno;
    }

    /**
     * Copies the retained and destination ST values from vetorCNF as stored text. Nothing is
     * parsed, so empty tags cannot throw here.
     */
    private String[] fnTratarICMSST(String[] vetorCNF, String[] vetorItem)
    {
        String retorno[] = new String[7];

        retorno[0] = vetorCNF[0];
        retorno[1] = "ICMSorig"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszOrig", vetorCNF);
        retorno[2] = "ICMSCST"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszCST", vetorCNF);
        retorno[3] = "ICMSvBCSTRet"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvBCSTRet", vetorCNF);
        retorno[4] = "ICMSvICMSSTRet"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvICMSSTRet", vetorCNF);
        retorno[5] = "ICMSvBCSTDest"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvBCSTDest", vetorCNF);
        retorno[6] = "ICMSvICMSSTDest"+ Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszvICMSSTDest", vetorCNF);

        return retorno;
    }


    /**
     * Builds the 17 ISSQN tag strings for one item. Entry 0 carries the item identifier from
     * infProd[0], and the remaining entries are "tag" + D_CERQUILHA + value. The price, quantity,
     * discount and other-charge fields in prod must all parse as numbers, or Double.valueOf
     * throws.
     */
    private String[] fnTratarISSQN(String[] infProd, String[] prod) {
        String[] results = new String[17];

        double pszPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",prod)).doubleValue();
        double pszQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",prod)).doubleValue();
        double pszvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",prod)).doubleValue();
        double pszvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",prod)).doubleValue();

        double valorItem = arredondarTruncar(ValorTotalItem.calcular(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc),2,context);
        double pszvAliq = Double.valueOf(procurarTagPersistencia("pszvAliq",infProd)).doubleValue();
        // The rate is rounded to two decimals as a fraction before it is multiplied, so only
        // whole-percent precision survives. Example: a rate of 2.5 becomes 0.03 (or 0.02 if
        // truncating), not 0.025, so an item of 200.00 gives 6.00 rather than 5.00.
        double valorISSQN = arredondarTruncar(pszvAliq/100,2,context) * valorItem;
        valorISSQN = arredondarTruncar(valorISSQN,2,context);

        results[0] = infProd[0];
        results[1] = TagComValor.completar(valorItem, this, "%.2f", new StringBuilder("ISSQNvBC").append(D_CERQUILHA));
        results[2] = TagComValor.completar(pszvAliq, this, "%.4f", AberturaDuasPartes.abrir("ISSQNvAliq", D_CERQUILHA));
        results[3] = TagComValor.completar(valorISSQN, this, "%.2f", AberturaDuasPartes.abrir("ISSQNvISSQN", D_CERQUILHA));
        results[4] = AberturaDuasPartes.abrir("ISSQNcMunFG", D_CERQUILHA).append(procurarTagPersistencia("pszcMunFG", infProd)).toString();
        results[5] = AberturaDuasPartes.abrir("ISSQNcListServ", D_CERQUILHA).append(procurarTagPersistencia("pszcListServ", infProd)).toString();
        // Each optional monetary field below is formatted only when present; when absent, the tag
        // is still emitted with an empty value so its position in the array stays fixed.
        if (!fnTaVazio(procurarTagPersistencia("pszvDeducao", infProd))) {
            results[6] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvDeducao", infProd)).doubleValue(),
                    this, "%.2f", AberturaDuasPartes.abrir("ISSQNvDeducao", D_CERQUILHA));
        } else {
            results[6] = JuncaoTresPartes.juntar("ISSQNvDeducao", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvOutro", infProd))) {
            results[7] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvOutro", infProd)).doubleValue(),
                    this, "%.2f", AberturaDuasPartes.abrir("ISSQNvOutro", D_CERQUILHA));
        } else {
            results[7] = JuncaoTresPartes.juntar("ISSQNvOutro", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvDescIncond", infProd))) {
            results[8] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvDescIncond", infProd)).doubleValue(),
                    this, "%.2f", AberturaDuasPartes.abrir("ISSQNvDescIncond", D_CERQUILHA));
        } else {
            results[8] = JuncaoTresPartes.juntar("ISSQNvDescIncond", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvDescCond", infProd))) {
            results[9] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvDescCond", infProd)).doubleValue(),
                    this, "%.2f", AberturaDuasPartes.abrir("ISSQNvDescCond", D_CERQUILHA));
        } else {
            results[9] = JuncaoTresPartes.juntar("ISSQNvDescCond", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvISSRet", infProd))) {
            results[10] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvISSRet", infProd)).doubleValue(),
                    this, "%.2f", AberturaDuasPartes.abrir("ISSQNvISSRet", D_CERQUILHA));
        } else {
            results[10] = JuncaoTresPartes.juntar("ISSQNvISSRet", D_CERQUILHA, "");
        }
        results[11] = AberturaDuasPartes.abrir("ISSQNindISS", D_CERQUILHA).append(procurarTagPersistencia("pszindISS", infProd)).toString();
        results[12] = AberturaDuasPartes.abrir("ISSQNcServico", D_CERQUILHA).append(procurarTagPersistencia("pszcServico", infProd)).toString();
        results[13] = AberturaDuasPartes.abrir("ISSQNcMun", D_CERQUILHA).append(procurarTagPersistencia("pszcMun", infProd)).toString();
        results[14] = AberturaDuasPartes.abrir("ISSQNcPais", D_CERQUILHA).append(procurarTagPersistencia("pszcPais", infProd)).toString();
        results[15] = AberturaDuasPartes.abrir("ISSQNnProcesso", D_CERQUILHA).append(procurarTagPersistencia("psznProcesso", infProd)).toString();
        results[16] = AberturaDuasPartes.abrir("ISSQNindIncentivo", D_CERQUILHA).append(procurarTagPersistencia("pszindIncentivo", infProd)).toString();

        return results;
    }

    /**
     * Builds the 23 fuel (COMB) tag strings for one item. The quantity sold is reused as the tax
     * base quantity (qBCProd).
     */
    private String[] fnTratarImpostoCombustivel(String[] infProd, String[] prod){
        String[] result = new String[23];
        double pszQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",prod)).doubleValue();

        result[0] = infProd[0];
        result[1] = "COMBcProdANP" + D_CERQUILHA +
                procurarTagPersistencia("pszcProdANP", infProd);

        if (!fnTaVazio(procurarTagPersistencia("pszpMixGN", infProd))) {
            result[2] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszpMixGN", infProd)).doubleValue(), this, "%.4f", AberturaDuasPartes.abrir("COMBpMixGN", D_CERQUILHA));
        } else {
            result[2] = JuncaoTresPartes.juntar("COMBpMixGN", D_CERQUILHA, "");
        }
        result[3] = AberturaDuasPartes.abrir("COMBCODIF", D_CERQUILHA).append(procurarTagPersistencia("pszCODIF", infProd)).toString();
        if (!fnTaVazio(procurarTagPersistencia("pszqTemp", infProd))) {
            result[4] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszqTemp", infProd)).doubleValue(), this, "%.4f", AberturaDuasPartes.abrir("COMBqTemp", D_CERQUILHA));
        } else {
            result[4] = JuncaoTresPartes.juntar("COMBqTemp", D_CERQUILHA, "");
        }
        result[5] = AberturaDuasPartes.abrir("COMBUFCons", D_CERQUILHA).append(procurarTagPersistencia("pszUFCons", infProd)).toString();
        result[6] = TagComValor.completar(pszQuantidade, this, "%.2f", AberturaDuasPartes.abrir("COMBqBCProd", D_CERQUILHA));

        if (!fnTaVazio(procurarTagPersistencia("pszvAliqProd", infProd))) {
            result[7] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvAliqProd", infProd)).doubleValue(), this, "%.4f", AberturaDuasPartes.abrir("COMBvAliqProd", D_CERQUILHA));
        } else {
            result[7] = JuncaoTresPartes.juntar("COMBvAliqProd", D_CERQUILHA, "");
        }

        if (!fnTaVazio(procurarTagPersistencia("pszvCIDE", infProd))) {
            result[8] = TagComValor.completar(Double.valueOf(procurarTagPersistencia("pszvCIDE", infProd)).doubleValue(), this, "%.4f", AberturaDuasPartes.abrir("COMBvCIDE", D_CERQUILHA));
        } else {
            result[8] = JuncaoTresPartes.juntar("COMBvCIDE", D_CERQUILHA, "");
        }
        result[9] = AberturaDuasPartes.abrir("COMBnBico", D_CERQUILHA).append(procurarTagPersistencia("psznBico", infProd)).toString();
        result[10] = AberturaDuasPartes.abrir("COMBnBomba", D_CERQUILHA).append(procurarTagPersistencia("psznBomba", infProd)).toString();
        result[11] = AberturaDuasPartes.abrir("COMBnTanque", D_CERQUILHA).append(procurarTagPersistencia("psznTanque", infProd)).toString();
        result[12] = AberturaDuasPartes.abrir("COMBvEncInicial", D_CERQUILHA).append(procurarTagPersistencia("pszvEncInicial", infProd)).toString();
        result[13] = AberturaDuasPartes.abrir("COMBvEncFinal", D_CERQUILHA).append(procurarTagPersistencia("pszvEncFinal", infProd)).toString();

        String ntVersion = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        // Throws NumberFormatException if the configured NT version is empty or not an integer, so
        // this setting must always be present.
        int iNTversion = Integer.parseInt(ntVersion);
        // A partir da NT 4.00 os campos extras vêm de pszUsoFuturo ou da configuração
        if(iNTversion >= 400){
            String pszUsoFuturo = procurarTagPersistencia("pszUsoFuturo", infProd);
            if(!fnTaVazio(pszUsoFuturo)){

                // Each field is read as a named metaparameter from pszUsoFuturo; a name that is
                // not present there yields whatever fnRetornarMetaparametro returns for it.
                result[14] = AberturaDuasPartes.abrir("COMBdescANP", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "descANP")).toString();
                result[15] = AberturaDuasPartes.abrir("COMBpGLP", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pGLP")).toString();
                result[16] = AberturaDuasPartes.abrir("COMBpGNn", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pGNn")).toString();
                result[17] = AberturaDuasPartes.abrir("COMBpGNi", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pGNi")).toString();
                result[18] = AberturaDuasPartes.abrir("COMBvPart", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "vPart")).toString();
                result[19] = AberturaDuasPartes.abrir("COMBpBio", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pBio")).toString();
                result[20] = AberturaDuasPartes.abrir("COMBindImport", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "indImport")).toString();

                result[21] = AberturaDuasPartes.abrir("COMBcUFOrig", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "cUFOrig")).toString();
                result[22] = AberturaDuasPartes.abrir("COMBpOrig", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pOrig")).toString();

            }else{
                result[14] = AberturaDuasPartes.abrir("COMBdescANP", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\descANP", 1, context)).toString();
                result[15] = AberturaDuasPartes.abrir("COMBpGLP", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\pGLP", 1, context)).toString();
                result[16] = AberturaDuasPartes.abrir("COMBpGNn", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\pGNn", 1, context)).toString();
                result[17] = AberturaDuasPartes.abrir("COMBpGNi", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\pGNi", 1, context)).toString();
                result[18] = AberturaDuasPartes.abrir("COMBvPart", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\vPart", 1, context)).toString();
            }
        }else{
            result[14] = JuncaoTresPartes.juntar("COMBdescANP", D_CERQUILHA, "");
            result[15] = JuncaoTresPartes.juntar("COMBpGLP", D_CERQUILHA, "");
            result[16] = JuncaoTresPartes.juntar("COMBpGNn", D_CERQUILHA, "");
            result[17] = JuncaoTresPartes.juntar("COMBpGNi", D_CERQUILHA, "");
            result[18] = JuncaoTresPartes.juntar("COMBvPart", D_CERQUILHA, "");
        }

        return result;
    }

    // Monta os campos da Lei do Imposto (tributos aproximados, fonte IBPT)
    private String[] fnTratarImpostoLei(String[] infProd, String[] prod) {
        String[] saida = new String[6];

        // Without ICMS data every entry is left null, and the caller receives an array of six
        // nulls.
        if ( getImpostoICMS() == null )
            return saida;

        String icmsOrig =  procurarTagPersistencia("pszOrig", getImpostoICMS());
        String aliqNacionalFed = procurarTagPersistencia("pszNacionalFed", infProd);
        String aliqImportadoFed = procurarTagPersistencia("pszImportadoFed", infProd);
        String aliqEstadual = procurarTagPersistencia("pszEstadual", infProd);
        String aliqMunicipal = procurarTagPersistencia("pszMun", infProd);

        // An item is skipped only when both federal rates are empty. If just the rate that is
        // chosen further down is empty, parsing it still throws.
        if (fnTaVazio(aliqNacionalFed) && fnTaVazio(aliqImportadoFed)) {
            //Sai se as tag forem vazias
            return saida;
        }

        double preco_unitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",prod)).doubleValue();
        double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",prod)).doubleValue();
        double valorDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",prod)).doubleValue();
        double valorOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",prod)).doubleValue();

        double valorTotal = arredondarTruncar(ValorTotalItem.calcular(preco_unitario, quantidade, valorOutr, valorDesc), 2, context);

        double aliqFederal;
        // ICMS origin codes 0, 3, 4 and 5 take the national federal rate; any other code,
        // including an unexpected one, takes the imported rate. Only the two rate strings that can
        // be chosen are checked above, so an empty chosen rate fails to parse here.
        if (!icmsOrig.trim().equals("0") && !icmsOrig.trim().equals("3") && !icmsOrig.trim().equals("4") && !icmsOrig.trim().equals("5")) {
            aliqFederal = Double.valueOf(aliqImportadoFed).doubleValue();
        } else {
            aliqFederal = Double.valueOf(aliqNacionalFed).doubleValue();
        }
        double dibpt_federal = arredondarTruncar(aliqFederal / 100d * valorTotal, 2, context);

        // An empty state rate is never checked before this parse, so it throws even though entry 4
        // later treats empty as optional.
        double dibpt_estadual = arredondarTruncar(Double.valueOf(aliqEstadual).doubleValue() / 100d * valorTotal, 2, context);

        // The total is the sum of already rounded parts, so it can differ by a cent from rounding
        // the summed rates once.
        double dibpt_total = dibpt_federal + dibpt_estadual;

        String im = pesquisarValor("EMIT\\IM", 1, context);
        double dibpt_municipal;
        // The municipal share is added only when the issuer has a municipal registration
        // (EMIT\IM). Without it, the municipal rate is still echoed in entry 5 but does not count
        // toward the total or the text.
        if (!fnTaVazio(im)) {
            dibpt_municipal = arredondarTruncar(Double.valueOf(aliqMunicipal).doubleValue() / 100d * valorTotal, 2, context);
            dibpt_total += dibpt_municipal;
        } else {
            dibpt_municipal = 0;
        }

        String uf = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

        String infAdProd = "Trib aprox R$: " + fnFormatarValor("%.2f", dibpt_federal) + " Federal, " +
                fnFormatarValor("%.2f", dibpt_estadual) + " Estadual";

        if (!fnTaVazio(im)) {
            infAdProd = AberturaDuasPartes.abrir(infAdProd, " e ").append(fnFormatarValor("%.2f", dibpt_municipal))
                    .append(" Municipal Fonte: IBPT/").append(uf).toString();
        } else {
            infAdProd = JuncaoTresPartes.juntar(infAdProd, " Fonte: IBPT/", uf);
        }

        saida[0] = infProd[0];
        saida[1] = TagComValor.completar(dibpt_total, this, "%.2f", new StringBuilder("LeiImpostovTotTrib").append(D_CERQUILHA));

        String infTable = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
        // The approximate-tax text goes into the item only when the setting is 2, 3 or 4;
        // otherwise the tag is emitted with an empty value.
        if (infTable.equals("2") || infTable.equals("3") || infTable.equals("4")) {
            saida[2] = JuncaoTresPartes.juntar("LeiImpostoinfAdProd", D_CERQUILHA, infAdProd);
        } else {
            saida[2] = JuncaoTresPartes.juntar("LeiImpostoinfAdProd", D_CERQUILHA, "");
        }

        // Unlike the rate chosen for the calculation above, the reported federal rate uses the
        // imported rate only for origins "1" and "2" and compares without trimming. Origins such
        // as 6, 7 or 8 are therefore taxed at the imported rate but reported with the national
        // rate.
        if (icmsOrig.equals("1") || icmsOrig.equals("2")) {
            saida[3] = JuncaoTresPartes.juntar("LeiImpostoFederal", D_CERQUILHA, aliqImportadoFed);
        } else {
            saida[3] = JuncaoTresPartes.juntar("LeiImpostoFederal", D_CERQUILHA, aliqNacionalFed);
        }

        // Empty state or municipal rates leave their entries null instead of emitting an empty
        // tag. Other builders here emit an empty tag, so callers must tolerate null entries.
        if(!fnTaVazio(aliqEstadual))
            saida[4] = JuncaoTresPartes.juntar("LeiImpostoEstadual", D_CERQUILHA, aliqEstadual);

        if(!fnTaVazio(aliqMunicipal))
            saida[5] = JuncaoTresPartes.juntar("LeiImpostoMunicipal", D_CERQUILHA, aliqMunicipal);

        return saida;
    }

    private String[] fnTratarPISAliq(String[] infProd, String[] prod){
        String[] result = new String[5];
        double valorItem = 0;
        double pszPrecoUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",prod)).doubleValue();
        double pszQuantidade =  Double.valueOf(procurarTagPersistencia("pszQuantidade",prod)).doubleValue();
        double pszvDesc =  Double.valueOf(procurarTagPersistencia("pszvDesc",prod)).doubleValue();
        double pszvOutr =  Double.valueOf(procurarTagPersistencia("pszvOutr",prod)).doubleValue();

        // An explicit base value, when given, replaces the computed item value and is used without
        // rounding.
        String pszvBC = procurarTagPersistencia("pszvBC",infProd);

        if(!fnTaVazio(pszvBC)){
           valorItem = Double.valueOf(pszvBC).doubleValue();
        }else{
           valorItem = arredondarTruncar(ValorTotalItem.calcular(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc),2,context);
        }

        double pszpPIS =  Double.valueOf(procurarTagPersistencia("pszpPIS",infProd)).doubleValue();
        double valorPIS = 0;

        // A rate of 1 or more is read as a percentage and a rate below 1 as a fraction, so 1.65
        // and 0.0165 give the same tax. Example: base 100.00 at 1.65 gives 1.65; at 0.0165 it also
        // gives 1.65. The rate is written back out unchanged, so the two forms still differ in
        // PISpPIS.
        if(pszpPIS >= 1){
          valorPIS = pszpPIS/100 * valorItem;
          valorPIS = arredondarTruncar(valorPIS,2,context);
        }else{
          valorPIS = valorItem * pszpPIS;
          valorPIS = arredondarTruncar(valorPIS,2,context);
        }

        result[0] = infProd[0];
        result[1] = "PISCST" + D_CERQUILHA +  procurarTagPersistencia("pszCST",infProd);
        result[2] = TagComValor.completar(valorItem, this, "%.2f", AberturaDuasPartes.abrir("PISvBC", D_CERQUILHA));
        result[3] = TagComValor.completar(pszpPIS, this, "%.4f", AberturaDuasPartes.abrir("PISpPIS", D_CERQUILHA));
        result[4] = TagComValor.completar(valorPIS, this, "%.2f", AberturaDuasPartes.abrir("PISvPIS", D_CERQUILHA));

        return result;
    }

    /**
     * With a percentage rate, PIS is computed from a base value and the product-quantity fields
     * are left empty. Without a rate, PIS is quantity times the per-unit value and the base and
     * percentage fields are left empty. Either way, all seven positions are filled.
     */
    private String[] fnTratarPISOutr(String[] infProd, String[] prod){
        String[] result = new String[7];
        double valorItem = 0;
        double valorAliq = 0;

        result[0] = infProd[0];
        result[1] = "PISCST" + D_CERQUILHA +  procurarTagPersistencia("pszCST",infProd);

        String alqPIS =  procurarTagPersistencia("pszpPIS", infProd);
        if(!fnTaVazio(alqPIS)){
            String vBC = procurarTagPersistencia("pszvBC",infProd);
            if(!fnTaVazio(vBC)){
                valorItem = Double.valueOf(vBC).doubleValue();
            }else{
                double dAliq = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",prod)).doubleValue();
                double dQuantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",prod)).doubleValue();
                double dvDesc = Double.valueOf(procurarTagPersistencia("pszvDesc",prod)).doubleValue();
                double dvOutr = Double.valueOf(procurarTagPersistencia("pszvOutr",prod)).doubleValue();
                valorItem = arredondarTruncar(ValorTotalItem.calcular(dAliq, dQuantidade, dvOutr, dvDesc),2,context);
            }

            double pszpPIS =  Double.valueOf(alqPIS).doubleValue();
            double valorPIS = 0;
            // Same percentage-or-fraction rule as in fnTratarPISAliq: values of 1 or more are
            // divided by 100, values below 1 are used as they are.
            if(pszpPIS >= 1){
                valorPIS = pszpPIS/100 * valorItem;
                valorPIS = arredondarTruncar(valorPIS,2,context);
            }else{
                valorPIS = valorItem * pszpPIS;
                valorPIS = arredondarTruncar(valorPIS,2,context);
            }
            result[2] = TagComValor.completar(valorItem, this, "%.2f", AberturaDuasPartes.abrir("PISvBC", D_CERQUILHA));
            result[3] = TagComValor.completar(pszpPIS, this, "%.4f", AberturaDuasPartes.abrir("PISpPIS", D_CERQUILHA));
            result[4] = JuncaoTresPartes.juntar("PISqBCProd", D_CERQUILHA, "");
            result[5] = JuncaoTresPartes.juntar("PISvAliqProd", D_CERQUILHA, "");
            result[6] = TagComValor.completar(valorPIS, this, "%.2f", AberturaDuasPartes.abrir("PISvPIS", D_CERQUILHA));
        }else{
            String qBCProd = procurarTagPersistencia("pszQuantidade",prod);
            String vAliqProd = procurarTagPersistencia("pszvAliqProd",infProd);
            // Example: a quantity of 10 and a per-unit value of 0.1234 give 1.234, which becomes
            // 1.23 after rounding. An empty pszvAliqProd makes the parse throw.
            double valorAliq2 = Double.valueOf(qBCProd).doubleValue() * Double.valueOf(vAliqProd).doubleValue();
            valorAliq = arredondarTruncar(valorAliq2,2,context);
            result[2] = JuncaoTresPartes.juntar("PISvBC", D_CERQUILHA, "");
            result[3] = JuncaoTresPartes.juntar("PISpPIS", D_CERQUILHA, "");
            result[4] = JuncaoTresPartes.juntar("PISqBCProd", D_CERQUILHA, qBCProd);
            result[5] = JuncaoTresPartes.juntar("PISvAliqProd", D_CERQUILHA, vAliqProd);
            result[6] = TagComValor.completar(valorAliq, this, "%.2f", AberturaDuasPartes.abrir("PISvPIS", D_CERQUILHA));
        }
        return result;
    }

    private String[] fnTratarPISQtde(String[] dadosPISConcatenar, String[] dadosProduto) {
        String[] incrementos = new String[5];
        String pszvAliqProd = Utils.procurarTagPersistencia("pszvAliqProd", dadosPISConcatenar);
        String quantidade = Utils.procurarTagPersistencia("pszQuantidade", dadosProduto);
        // The amount is quantity times a per-unit rate, for example 2 * 0.5000 = 1.00.
        // Double.valueOf throws if either tag is empty or not numeric.
        double pis = (Double.valueOf(quantidade) * Double.valueOf(pszvAliqProd));
        pis = Utils.arredondarTruncar(pis, 2, context);
        // The first slot keeps the leading entry of the input unchanged, and the remaining slots
        // are the generated tags in this fixed order.
        incrementos[0] = dadosPISConcatenar[0];
        incrementos[1] = "PISCST" +
                Utils.D_CERQUILHA +
                Utils.procurarTagPersistencia("pszCST", dadosPISConcatenar);
        incrementos[2] = JuncaoTresPartes.juntar("PISqBCProd", Utils.D_CERQUILHA, quantidade);
        incrementos[3] = JuncaoTresPartes.juntar("PISvAliqProd", Utils.D_CERQUILHA, pszvAliqProd);
        // Values are formatted with "%.2f", which uses the default locale.
        incrementos[4] = TagComValor.completar(pis, this, "%.2f", AberturaDuasPartes.abrir("PISvPIS", Utils.D_CERQUILHA));

        return incrementos;
    }

    private String[] fnTratarPISST(String[] dadosPIS, String[] dadosProduto) {
        String[] incremento = new String[6];
        double quantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", dadosProduto));
        double resultado;
        incremento[0] = dadosPIS[0];
        // A filled pszpPIS selects the rate-on-value form, and the quantity-based fields are
        // emitted empty. Otherwise the quantity form is used and the value-based fields are
        // emitted empty.
        if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszpPIS", dadosPIS))) {
            double valorProd = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", dadosProduto));
            double vdesc = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", dadosProduto));
            double voutr = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", dadosProduto));

            resultado = ValorTotalItem.calcular(valorProd, quantidade, voutr, vdesc);
            resultado = Utils.arredondarTruncar(resultado, 2, context);
            Double vPIS = Double.valueOf(Utils.procurarTagPersistencia("pszpPIS", dadosPIS));
            // pszpPIS may be a percentage or a fraction. For example, 1.65 gives 1.65 / 100 *
            // 100.00 = 1.65, and 0.0165 gives 0.0165 * 100.00 = 1.65. A rate of exactly 1 is read
            // as 1 percent.
            if (vPIS >= 1)
                vPIS = (vPIS / 100) * resultado;
            else
                vPIS = vPIS * resultado;

            vPIS = Utils.arredondarTruncar(vPIS, 2, context);
            incremento[1] = TagComValor.completar(resultado, this, "%.2f", new StringBuilder("PISSTvBC").append(Utils.D_CERQUILHA));

            incremento[2] = TagComValor.completar(Double.valueOf(Utils.procurarTagPersistencia("pszpPIS", dadosPIS)), this, "%.2f", AberturaDuasPartes.abrir("PISSTpPIS", Utils.D_CERQUILHA));

            incremento[3] = JuncaoTresPartes.juntar("PISSTqBCProd", Utils.D_CERQUILHA, "");

            incremento[4] = JuncaoTresPartes.juntar("PISSTvAliqProd", Utils.D_CERQUILHA, "");

            resultado = vPIS;
        } else {
            resultado = Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", dadosPIS));

            // The tax is quantity times a per-unit rate, for example 3 * 0.6500 = 1.95, rounded or
            // truncated to 2 places by configuration.
            resultado = quantidade * resultado;
            resultado = Utils.arredondarTruncar(resultado, 2, context);

            incremento[1] = FechamentoDuasPartes.fechar(new StringBuilder("PISSTvBC"), Utils.D_CERQUILHA, "");

            incremento[2] = JuncaoTresPartes.juntar("PISSTpPIS", Utils.D_CERQUILHA, "");

            incremento[3] = TagComValor.completar(quantidade, this, "%.4f", AberturaDuasPartes.abrir("PISSTqBCProd", Utils.D_CERQUILHA));

            incremento[4] = TagComValor.completar(Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", dadosPIS)), this, "%.4f", AberturaDuasPartes.abrir("PISSTvAliqProd", Utils.D_CERQUILHA));
        }
        incremento[5] = TagComValor.completar(resultado, this, "%.2f", new StringBuilder("PISSTvPIS").append(Utils.D_CERQUILHA));

        return incremento;
    }

    private String[] fnTratarTagLeiImposto(String CodNCM) {

        String[] tags = new String[7];

        // The NCM table columns come from a configured ';'-separated list, so the keys ALIQNAC,
        // ALIQIMP, ALIQEST and ALIQMUN must be among those column names.
        HashMap<String, String> retorno = retInfoNcm(CodNCM, fnTratarTabelaNCM(), Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\ColunasArquivo", 1, context).split(";"));

        String tFederalNacional = retorno.get("ALIQNAC");

        // Missing rates become empty tags, so all seven tags are always emitted.
        if (Utils.fnTaVazio(tFederalNacional)) {
            tFederalNacional = "";
        }

        String tFederalImportado = retorno.get("ALIQIMP");

        if (Utils.fnTaVazio(tFederalImportado)) {
            tFederalImportado = "";
        }
        String tEstadual = retorno.get("ALIQEST");

        if (Utils.fnTaVazio(tEstadual)) {
            tEstadual = "";
        }
        String tMunicipal = retorno.get("ALIQMUN");

        if (Utils.fnTaVazio(tMunicipal)) {
            tMunicipal = "";
        }

        tags[0] = FechamentoDuasPartes.fechar(new StringBuilder("pszNCM"), Utils.D_CERQUILHA, CodNCM);
        tags[1] = JuncaoTresPartes.juntar("pszEx", Utils.D_CERQUILHA, "");
        tags[2] = JuncaoTresPartes.juntar("pszTipo", Utils.D_CERQUILHA, "0");
        tags[3] = JuncaoTresPartes.juntar("pszNacionalFed", Utils.D_CERQUILHA, tFederalNacional);
        tags[4] = JuncaoTresPartes.juntar("pszImportadoFed", Utils.D_CERQUILHA, tFederalImportado);
        tags[5] = JuncaoTresPartes.juntar("pszEstadual", Utils.D_CERQUILHA, tEstadual);
        tags[6] = JuncaoTresPartes.juntar("pszMun", Utils.D_CERQUILHA, tMunicipal);

        return tags;
    }

    public String atualizarXML(String NomeArquivo, String atualizacao) {
        Document XmlDoc;
        Element Raiz, infNFe, Sub1, Sub2, Sub3, Sub4;
        XMLOutputter XMLSerializer = new XMLOutputter();
        SAXBuilder XMLParser = new SAXBuilder(false);

        try {
            String arquivoXML = Utils.fnLerArquivoTexto(NomeArquivo, context);

            XmlDoc = XMLParser.build(new StringReader(arquivoXML));
            Raiz = XmlDoc.getRootElement();

//          adicionar cada atualização no XML
            Namespace namespace = Raiz.getNamespace();
            infNFe = Raiz.getChild("NFe", namespace).getChild("infNFe", namespace);

            // Each update has the form path=value, with updates separated by ';'. An entry without
            // '=' makes substring throw.
            String[] arrayAtualizacao = atualizacao.split(";");

            for (int i = 0; i < arrayAtualizacao.length; i++) {
                int posIgual = arrayAtualizacao[i].indexOf("=");
                HashMap<String, String> arrayTags = Utils.identificaTags(arrayAtualizacao[i].substring(0, posIgual));

                // Only paths of 2 to 4 levels below infNFe are applied; other depths are ignored.
                if (arrayTags.size() == 4) {
                    Sub1 = infNFe.getChild(arrayTags.get("0"), namespace);
                    Sub2 = Sub1.getChild(arrayTags.get("1"), namespace);
                    Sub3 = Sub2.getChild(arrayTags.get("2"), namespace);
                    Sub4 = Sub3.getChild(arrayTags.get("3"), namespace);
                    Sub4.setText(arrayAtualizacao[i].substring(posIgual + 1));
                } else if (arrayTags.size() == 3) {
                    Sub1 = infNFe.getChild(arrayTags.get("0"), namespace);
                    Sub2 = Sub1.getChild(arrayTags.get("1"), namespace);
                    Sub3 = Sub2.getChild(arrayTags.get("2"), namespace);
                    Sub3.setText(arrayAtualizacao[i].substring(posIgual + 1));
                } else if (arrayTags.size() == 2) {
                    Sub1 = infNFe.getChild(arrayTags.get("0"), namespace);
                    Sub2 = Sub1.getChild(arrayTags.get("1"), namespace);
                    Sub2.setText(arrayAtualizacao[i].substring(posIgual + 1));
                }
            }
//          apagar assinatura anterior
            Element raizSign = Raiz.getChild("NFe", namespace);
            raizSign.getChildren().get(1).detach();
//          remover o protocolo de autorização
            Element sinalXML = Raiz.getChild("protNFe", namespace);
            sinalXML.detach();

//          serializar e remover o envelope nfeProc
            String aux = XMLSerializer.outputString(XmlDoc);
            aux = aux.substring(aux.indexOf("<NFe"));
            aux = aux.replace("</nfeProc>", "");

            // The NFe namespace is re-declared without a prefix on the new root and on infNFe.
            Namespace namesapceSemPrefixo = Namespace.getNamespace("", "http://www.portalfiscal.inf.br/nfe");
            Document doc2 = XMLParser.build(new StringReader(aux));
            Element nota2 = doc2.getRootElement();
            nota2.setNamespace(namespace);
            nota2.addNamespaceDeclaration(namesapceSemPrefixo);

            Element modelo = nota2.getChild("infNFe", Namespace.NO_NAMESPACE);
            modelo.setNamespace(namespace);

//          redefinir o namespace dos elementos filhos da nota
            for (Iterator i = nota2.getChildren().iterator(); i.hasNext(); ) {
                Element filho = (Element) i.next();
                filho.setNamespace(namespace);
                filho.addNamespaceDeclaration(namesapceSemPrefixo);

                for (Iterator i2 = filho.getChildren().iterator(); i2.hasNext(); ) {
                    Element filho2 = (Element) i2.next();
                    filho2.setNamespace(namespace);
                    filho2.addNamespaceDeclaration(namesapceSemPrefixo);

                    for (Iterator i3 = filho2.getChildren().iterator(); i3.hasNext(); ) {
                        Element filho3 = (Element) i3.next();
                        filho3.setNamespace(namespace);
                        filho3.addNamespaceDeclaration(namesapceSemPrefixo);

                        for (Iterator i4 = filho3.getChildren().iterator(); i4.hasNext(); ) {
                            Element filho4 = (Element) i4.next();
                            filho4.setNamespace(namespace);
                            filho4.addNamespaceDeclaration(namesapceSemPrefixo);

                            for (Iterator i5 = filho4.getChildren().iterator(); i5.hasNext(); ) {
                                Element filho5 = (Element) i5.next();
                                filho5.setNamespace(namespace);
                                filho5.addNamespaceDeclaration(namesapceSemPrefixo);

                            }
                        }
                    }
                }
            }

            return XMLSerializer.outputString(doc2);
        } catch (Exception e) {
            // Every failure, including parse errors and missing elements, leaves here as a
            // TelleviaException with code -1.
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    public String fnConsultarContingencia(String NumeroNota, String Serie, String Chave) {
        String contingencia = null;
        ArrayList<String[]> Dados;
        String Xml1;

        try {
            Dados = procuraDescripto(0, ".ctg");

            String[] arrayZip = Dados.get(0);

            SAXBuilder XMLParser = new SAXBuilder(false);
            Document XmlDoc;
            Element Raiz, Sub;

            // Each entry is one stored XML. Line breaks are removed so the string returned is the
            // flattened document, and the loop stops at the first match.
            for (int i = 0; i < arrayZip.length; i++) {
                Xml1 = arrayZip[i].trim();
                Xml1 = Xml1.replace("\r", "");
                Xml1 = Xml1.replace("\n", "");

                XmlDoc = XMLParser.build(new StringReader(Xml1));

                Raiz = XmlDoc.getRootElement();

                Sub = Raiz.getChildren().get(0);

                // atributo Id do primeiro elemento filho, sem namespace
                Attribute atributoId = null;
                if (Sub.hasAttributes()) {
                    List<Attribute> atributos = Sub.getAttributes();
                    int indice = atributos.indexOf(Sub.getAttribute("Id", Namespace.NO_NAMESPACE));
                    if (indice >= 0) {
                        atributoId = atributos.get(indice);
                    }
                }

                // atributoId stays null when the first child has no attributes or no Id, and
                // toString then throws; the catch below turns that into a TelleviaException.
                String idChave = atributoId.toString();
                // Stripping "NFe" and the attribute wrapper leaves only the digits of the key,
                // which must match Chave exactly.
                idChave = idChave.replace("NFe", "");
                idChave = idChave.replace("[Attribute: Id=\"", "");
                idChave = idChave.replace("\"]", "");

                // The access key is a fixed-width digit string, so fixed offsets apply: characters
                // 22 to 24 hold the series and 25 to 33 hold the note number. Integer.valueOf
                // drops leading zeros, so a series of "001" matches a Serie argument of "1".
                int notaId = Integer.valueOf(idChave.substring(25, 34));
                int notaSerie = Integer.valueOf(idChave.substring(22, 25));

                // A key match wins. Number and series are compared only when both are given, and
                // parsing them throws when they are not numeric.
                if (idChave.equals(Chave)) {
                    contingencia = Xml1;
                    break;
                } else if (!NumeroNota.isEmpty() && !Serie.isEmpty()) {
                    if ((notaId == Integer.valueOf(NumeroNota)) && (notaSerie == Integer.valueOf(Serie))) {
                        contingencia = Xml1;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new TelleviaException(-1, e.getMessage());
        }

        // This is null when no stored document matches.
        return contingencia;
    }

    public String fnGerarQRCodeNT(String Xml) {
        String cDest = "";
        String cIdToken;

        /* Grupo de totais do XML da NFC-e */
        String total = Utils.fnRetornarValorTagXML(Xml, "total");

        String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
        String tipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
        String cIdTokenNT = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
        String cToken = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, context);

        String vNF = Utils.fnRetornarValorTagXML(total, "vNF");
        String vICMS = Utils.fnRetornarValorTagXML(total, "vICMS");

        String dhEmissaoXML = Utils.fnRetornarValorTagXML(Xml, "dhEmi");
        // %040x gives at least 40 lowercase hex digits of the text's bytes, left-padded with
        // zeros. Longer text yields more digits.
        String dhEmissao = String.format("%040x", new BigInteger(dhEmissaoXML.getBytes()));
        String digVal = Utils.tratarDigValue(Xml);

        // The digest value is kept as extended info 7 before it is hex-encoded.
        setInfoEstendida(7, digVal);
        String digValHex = String.format("%040x", new BigInteger(digVal.getBytes()));

        // This is a plain substring test, so any occurrence of "dest" in the XML enters this
        // branch. The recipient ID is taken from the first of CNPJ, CPF or idEstrangeiro found.
        if (Xml.contains("dest")) {
            String dest = Utils.fnRetornarValorTagXML(Xml, "dest");
            String destCpf;

            if (dest.contains("CNPJ")) {
                destCpf = "CNPJ";
            } else if (dest.contains("CPF")) {
                destCpf = "CPF";
            } else if (dest.contains("idEstrangeiro")) {
                destCpf = "idEstrangeiro";
            } else
                destCpf = "";

            if (!destCpf.equals(""))
                dest = Utils.fnRetornarValorTagXML(dest, destCpf);
            else
                dest = "";

            cDest = dest;
        }

        String cHashQRCode;
        // cDest is included in the hashed text only when a recipient ID was found, so the field
        // order must match the URL built below.
        if (Utils.fnTaVazio(cDest)) {
            cHashQRCode = FechamentoDuasPartes.fechar(AcrescimoQuatroPartes.acrescentar(AcrescimoQuatroPartes.acrescentar(AberturaCincoPartes.abrir("chNFe=", chave,
                    "&nVersao=100&tpAmb=", tipoAmbiente, "&dhEmi="), dhEmissao, "&vNF=", vNF, "&vICMS="), vICMS,
                    "&digVal=", digValHex, "&cIdToken="), cIdTokenNT, cToken);
        } else {
            cHashQRCode = FechamentoQuatroPartes.fechar(AcrescimoQuatroPartes.acrescentar(AcrescimoQuatroPartes.acrescentar(AberturaCincoPartes.abrir("chNFe=", chave,
                    "&nVersao=100&tpAmb=", tipoAmbiente, "&cDest="), cDest, "&dhEmi=", dhEmissao, "&vNF="), vNF,
                    "&vICMS=", vICMS, "&digVal="), digValHex, "&cIdToken=", cIdTokenNT, cToken);
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(cHashQRCode.getBytes());
            byte byteData[] = md.digest();
            cHashQRCode = "";
            // SHA-1 yields 20 bytes, which become 40 uppercase hex characters. Single digits are
            // zero-padded, so 0x0a becomes "0A".
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1)
                    hex = '0' + hex;
                cHashQRCode += hex.toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, the hash stays as the unhashed text.
            e.printStackTrace();
        }

        String UF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

        String tagUrlQRCode;
        String tagUrlTxt;
        // Only tipoAmbiente "1" picks production URLs; every other value picks homologation.
        if (tipoAmbiente.equals("1")) {
            tagUrlTxt = JuncaoTresPartes.juntar("URLS\\", UF, "\\ChaveConsultaProducao");
            tagUrlQRCode = JuncaoTresPartes.juntar("URLS\\", UF, "\\Producao");
        } else {
            tagUrlTxt = JuncaoTresPartes.juntar("URLS\\", UF, "\\ChaveConsultaHomologacao");
            tagUrlQRCode = JuncaoTresPartes.juntar("URLS\\", UF, "\\Homologacao");
        }

        String urlPrincipal = Utils.pesquisarValor(tagUrlQRCode, 1, context);
        String urlTxt = Utils.pesquisarValor(tagUrlTxt, 1, context);

        if (Utils.fnTaVazio(cDest)) {
            cIdToken = FechamentoQuatroPartes.fechar(AcrescimoQuatroPartes.acrescentar(AcrescimoQuatroPartes.acrescentar(new StringBuilder()
                    .append(urlPrincipal).append("?chNFe=").append(chave).append("&nVersao=100&tpAmb=").append(tipoAmbiente),
                    "&dhEmi=", dhEmissao, "&vNF=", vNF), "&vICMS=", vICMS, "&digVal=", digValHex),
                    "&cIdToken=", cIdTokenNT, "&cHashQRCode=", cHashQRCode);
        } else {
            cIdToken = FechamentoDuasPartes.fechar(AcrescimoQuatroPartes.acrescentar(AcrescimoQuatroPartes.acrescentar(AcrescimoQuatroPartes.acrescentar(new StringBuilder()
                    .append(urlPrincipal).append("?chNFe=").append(chave).append("&nVersao=100&tpAmb=").append(tipoAmbiente),
                    "&cDest=", cDest, "&dhEmi=", dhEmissao), "&vNF=", vNF, "&vICMS=", vICMS),
                    "&digVal=", digValHex, "&cIdToken=", cIdTokenNT), "&cHashQRCode=", cHashQRCode);
        }

        String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        // The version must parse as an integer. From 400 on, the urlChave element is added.
        if (Integer.parseInt(NT) >= 400) {
            cIdToken = JuncaoCincoPartes.juntar("<infNFeSupl><qrCode><![CDATA[", cIdToken, "]]></qrCode><urlChave>", urlTxt, "</urlChave></infNFeSupl>");
        } else {
            cIdToken = JuncaoTresPartes.juntar("<infNFeSupl><qrCode><![CDATA[", cIdToken, "]]></qrCode></infNFeSupl>");
        }

        return cIdToken;
    }

    public String fnGerarQRCodeNT2(String Xml) {
        String url;
        String urlTxt;

        String UF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
        String tpAmb = Utils.fnRetornarValorTagXML(Xml, "tpAmb");

        String tagUrl;
        String tagUrlTxt;
        if (tpAmb.equals("1")) {
            tagUrlTxt = JuncaoTresPartes.juntar("URLS\\", UF, "\\ChaveConsultaProducao");
            tagUrl = JuncaoTresPartes.juntar("URLS\\", UF, "\\Producao");
        } else {
            tagUrlTxt = JuncaoTresPartes.juntar("URLS\\", UF, "\\ChaveConsultaHomologacao");
            tagUrl = JuncaoTresPartes.juntar("URLS\\", UF, "\\Homologacao");
        }

        url = Utils.pesquisarValor(tagUrl, 1, context);
        urlTxt = Utils.pesquisarValor(tagUrlTxt, 1, context);

        String cIdTokenNT = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
        String cToken = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, context);
        String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
        String versao = "2";

        String tpEmis = Utils.fnRetornarValorTagXML(Xml, "tpEmis");

        String stringQrCode = br.com.tellevia.framework.mobile.JuncaoTresPartes.juntar(
                chave,
                "|" + versao + "|",
                tpAmb);

        // Only tpEmis "9" adds the day, total and digest value to the QR string.
        if (tpEmis.equals("9")) {
            String dataEmissao = Utils.fnRetornarValorTagXML(Xml, "dhEmi");
            // dhEmi starts with year-month-day, so characters 8 to 9 are the day.
            String diaEmissao = dataEmissao.substring(8, 10);
            String totalXml = Utils.fnRetornarValorTagXML(Xml, "total");
            String vNF = Utils.fnRetornarValorTagXML(totalXml, "vNF");
            String digVal = Utils.tratarDigValue(Xml);
            setInfoEstendida(7, digVal);
            String digValHex = String.format("%040x", new BigInteger(digVal.getBytes()));
            stringQrCode = FechamentoDuasPartes.fechar(new StringBuilder().append(stringQrCode)
                    .append("|").append(diaEmissao)
                    .append("|").append(vNF),
                    "|", digValHex);
        }
        // The token id is parsed as an integer, which drops leading zeros and throws on
        // non-numeric input.
        stringQrCode = AberturaDuasPartes.abrir(stringQrCode, "|").append(Integer.parseInt(cIdTokenNT)).toString();

        String qrCode = br.com.tellevia.framework.mobile.JuncaoTresPartes.juntar(
                url,
                "?p=",
                stringQrCode);

        String separador = "|";
        // The hash covers the QR parameter string combined with cToken, and only the hash, not the
        // token, goes into the URL.
        String toBase64 = br.com.tellevia.framework.mobile.JuncaoDuasPartes.juntar(
                stringQrCode,
                cToken);
        String cHashQRCode;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(toBase64.getBytes());
            byte byteData[] = md.digest();
            cHashQRCode = "";
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() == 1)
                    hex = '0' + hex;
                cHashQRCode += hex.toUpperCase();
            }
            qrCode = br.com.tellevia.framework.mobile.JuncaoTresPartes.juntar(
                    qrCode,
                    separador,
                    cHashQRCode);
            // The final URL is stored before it is wrapped in XML, so it exists even without the
            // infNFeSupl wrapper.
            Utils.RegAlterarValor("NFCE\\urlQRCode", qrCode, 1, context);

        } catch (NoSuchAlgorithmException e) {
            // Unlike fnGerarQRCodeNT, a missing SHA-1 here is fatal.
            throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar hash do QRCode");
        }

        String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        if (Integer.parseInt(NT) >= 400) {
            qrCode = JuncaoCincoPartes.juntar("<infNFeSupl><qrCode><![CDATA[" ,qrCode,"]]></qrCode><urlChave>",urlTxt,"</urlChave></infNFeSupl>");
        } else {
            qrCode = JuncaoTresPartes.juntar("<infNFeSupl><qrCode><![CDATA[" ,qrCode,"]]></qrCode></infNFeSupl>");
        }
        return qrCode;
    }



	/*
	 * Builds the NFC-e send, cancellation and offline-contingency XML, and reads the webservice reply.
	 * Every lookup goes through the context field, which is never assigned in this class.
	 */

	public String fnGerarXMLCancelamento(String numeroNFe, String serie,
			String chaveAcesso, String numeroProtocolo, String justificativa,
			boolean ignorarValidacaoProtocolo) {

		StringBuffer xml = new StringBuffer(
				"<EnvioEvento><ModeloDocumento>NFCe</ModeloDocumento><Versao>1.00</Versao>");
		xml.append("<Evento><NtfCnpjEmissor>");
		String cnpjEmitente = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		String tipoEmissao = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
		// An ambiente value of 3 is sent as 2 in the event's tpAmb.
		if (tipoEmissao.equals("3"))
			tipoEmissao = "2";

		int notaFiscal;
		int nSerie;

		if (!Utils.fnTaVazio(chaveAcesso)) {
			// Series and number are taken by fixed positions in the access key: chars 22-24 for
			// the series and 25-33 for the number. A key shorter than 34 chars throws
			// StringIndexOutOfBoundsException.
			String _serie = chaveAcesso.substring(22, 25);
			String _notaFiscal = chaveAcesso.substring(25, 34);

			nSerie = Integer.parseInt(_serie);
			notaFiscal = Integer.parseInt(_notaFiscal);
		} else {
			// Without a key, serie and numeroNFe must be numeric strings, or parseInt throws
			// NumberFormatException.
			nSerie = Integer.parseInt(serie);
			notaFiscal = Integer.parseInt(numeroNFe);
		}

		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getDefault());

		// This is the whole-hour offset only. A zone such as -03:30 truncates to -3, so the
		// minutes are always written as ":00".
		int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis())
				/ (3600 * 1000);

		// Prefixes a zero only on negative offsets: -3 becomes "-03:00". A positive offset such as
		// 2 becomes "2:00", with no sign and no padding.
		String TimeZOne = (String.valueOf(offset)).replace("-", "-0")
				.concat(":00");

		// Date, hour, minute and second each come from a separate clock read. If a minute or day
		// rolls over between the reads, the parts can disagree.
		String data = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis()));
		String hora = new SimpleDateFormat("HH")
				.format(new Date(System.currentTimeMillis()));
		String minuto = new SimpleDateFormat("mm")
				.format(new Date(System.currentTimeMillis()));

		int segundo = 0;
		segundo = Integer.valueOf(new SimpleDateFormat("ss")
				.format(new Date(System.currentTimeMillis())));

		// O horario do evento e recuado em 5 segundos
		if (segundo < 5) {
			// Borrows a minute. At second 2 the result is 2 - 5 + 60 = 57, and the minute drops by
			// one.
			segundo = segundo - 5;
			segundo = segundo + 60;

			int _minutos = Integer.valueOf(minuto);
			int _hora = Integer.valueOf(hora);

			if (_minutos == 0) {
				_minutos = 59;
				// Minute 0 wraps to 59 and the hour drops by one. At 00:00:02 the hour becomes -1
				// and the date is left unchanged.
				_hora--;
			} else {
				_minutos--;
			}
			hora = fnFormatarValor("%02d", _hora);
			minuto = fnFormatarValor("%02d", _minutos);
		} else {
			segundo = segundo - 5;
		}

		String dhEvento = AberturaDuasPartes.abrir(data, "T")
				.append(hora).append(":").append(minuto)
				.append(":").append(fnFormatarValor("%02d", segundo))
				.toString();

		xml.append(cnpjEmitente).append("</NtfCnpjEmissor>")
				.append("<NtfNumero>").append(notaFiscal)
				.append("</NtfNumero>").append("<NtfSerie>").append(nSerie)
				.append("</NtfSerie>").append("<tpAmb>").append(tipoEmissao).append("</tpAmb>");

		if (!Utils.fnTaVazio(chaveAcesso)) {
			XmlElementWriter.write(xml, "<ChaAcesso>", chaveAcesso,
					"</ChaAcesso>");
		}

		// 110111 is written as the event type, with sequence 1.
		XmlEventTagAppender.append(xml, "<EveInf><EveDh>", dhEvento, "</EveDh><EveFusoHorario>", TimeZOne)
				.append("</EveFusoHorario><EveTp>110111</EveTp><EvenSeq>1</EvenSeq><Evedet>");

		xml.append("<EveDesc>Cancelamento</EveDesc>");
		if (!Utils.fnTaVazio(justificativa)) {
			XmlElementWriter.write(xml, "<EvexJust>", justificativa,
					"</EvexJust>");
		} else {
			// An empty justification falls back to a fixed text.
			xml.append("<EvexJust>Cancelamento de NFCe</EvexJust>");
		}

		// The protocol is left out when the caller asks to skip it, or when it is empty.
		if (!ignorarValidacaoProtocolo) {
			if (!Utils.fnTaVazio(numeroProtocolo)) {
				XmlElementWriter.write(xml, "<EvenProt>", numeroProtocolo,
						"</EvenProt>");
			}
		}
		xml.append("</Evedet></EveInf></Evento>");
		xml.append("</EnvioEvento>");
		String xmlCanc = xml.toString();
		String localArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
		// Deletes the previous XMl_Cancelamento.xml before the new one is written. The exact name
		// casing has to match the name passed to the save call.
		fnApagarLocalArquivo("XMl_Cancelamento.xml",context);
		fnGravarLocalArquivo(xmlCanc, "XMl_Cancelamento", ".xml",
				localArquivos, 1,context);
		return xmlCanc;
	}

	/**
	 * Mode 1 builds the normal XML from the persistence records 01 to 06. Mode 2 rebuilds mode 1
	 * as offline contingency (tpEmis 9). Any other value yields an empty string. Every mode
	 * overwrites EnvioWS.xml and info slots 1, 2 and 5.
	 */
	public String fnGerarXMLEnvio(int _tipoProcessamento) {
		StringBuffer retornoXml = new StringBuffer();
		String versaoXML = "";
		String xmlValQr;
		String cDV;
		String nNF;
		String nSeg;
		int posIni = 0;
		if (_tipoProcessamento == 1) {
			String chaveAcesso = montarChaveAcesso();

			int cLength = chaveAcesso.length();
			// The check digit is the last char of the access key. The key is also stored in info
			// slot 3, which mode 2 reads back.
			cDV = chaveAcesso.substring(cLength - 1, cLength);
			setInfoEstendida(3, chaveAcesso);
			String ID = "NFe".concat(chaveAcesso);
			versaoXML = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1,
					context);
			// VersaoNT must be "15002" or numeric; anything else makes parseInt throw. Values from
			// 400 up map to "4.00". Other numbers are kept as given and later matched against
			// "4.00" and "0".
			if (versaoXML.equals("15002")) {
				versaoXML = "3.10";
			} else if (Integer.parseInt(versaoXML) >= 400) {
				versaoXML = "4.00";
			}
			retornoXml.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
			retornoXml.append(JuncaoCincoPartes.juntar("<infNFe Id=\"", ID,
					"\" versao=\"", versaoXML, "\">"));
			
			Calendar cal = new GregorianCalendar();
			// obtém o fuso do dispositivo
			int offset = cal.getTimeZone().getOffset(System.currentTimeMillis())
					/ (3600 * 1000);

			// %+03d on the hour offset gives "-03" for -3 and "+02" for +2.
			String dhEmi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis()));
			dhEmi = dhEmi.replace(" ", "T");
			dhEmi = dhEmi.concat(String.format("%+03d", offset) + ":00");
			String cNF = pesquisarValor("IDE\\cNF", 1,
					context);
			// The same timestamp is stored as both dhEmi and dhCont.
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", dhEmi);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", cDV);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", cNF);

			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", dhEmi);
			String tipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1,
					context);
			// Each persistence line is split on the first D_PIPE, and the text after it is used as
			// XML. A missing record or a line without a separator makes [1] throw
			// ArrayIndexOutOfBoundsException.
			String sIde = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "").split("\\" + D_PIPE, 2)[1];
			nSeg = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1,context); 
	    	if (nSeg.equals("S")){ //Verificar se software esta obrigado a usar serie diferente na contingencia
			     nSeg = pesquisarValor("IDE\\Serie", 1, context);
			    // The series and nNF are overwritten only when fnVerificarSeries returns 1. When
			    // the flag is not "S", only nNF is replaced.
			    if(fnVerificarSeries("Serie",nSeg) == 1 ){
			    	sIde =  Utils.fnAlterarValorTagXML(sIde, "serie", nSeg);
			    	nNF = pesquisarValor("IDE\\nNF", 1, context);
                    sIde =  Utils.fnAlterarValorTagXML(sIde, "nNF", nNF);
			    }
	    	}else{
				nNF = pesquisarValor("IDE\\nNF", 1, context);
				sIde = Utils.fnAlterarValorTagXML(sIde, "nNF", nNF);
	    	}
	    	
			retornoXml.append(sIde);
			int i = 1;
			
			// DET
			for (int lin = 1; lin <= getContadorItens(); lin++) {

				String detTemporario = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + lin);

				// Empty item slots are skipped, so nItem stays consecutive even when the stored
				// line numbers have gaps.
				if (!Utils.fnTaVazio(detTemporario)) {
					String xP;

					String det = detTemporario.split("\\" + D_PIPE, 3)[2];
					// Only the first emitted item gets the homologation product text, and only in
					// ambiente 2 or 3.
					if (i == 1) {
						if (tipoAmbiente.equals("2") || tipoAmbiente.equals("3")) {
							
							xP = "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
							det = Utils.fnAlterarValorTagXML(det, "xProd", xP);
						}
					}
					retornoXml.append("<det nItem=\"" + i + "\">" + det
							+ "</det>");
					i++;
				}
			}

			// Montar o XML com o total da NF

			retornoXml.append(objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "").split("\\" + D_PIPE, 2)[1]);

			// Montar o XML com os dados de transporte da NF

			String dadosTransp = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");
			// Sem dados de transporte, usa modFrete 9
			if (!Utils.fnTaVazio(dadosTransp)) {
				dadosTransp = dadosTransp.split("\\" + D_PIPE, 2)[1];
			} else {
				dadosTransp = "<transp><modFrete>9</modFrete></transp>";
			}
			retornoXml.append(dadosTransp);

			// Montar o XML com os dados de forma de pagamento da NF
			String detPag;

			// Version 4.00 wraps all payment lines in a single <pag>. Older versions wrap each
			// line in its own <pag>.
			if (versaoXML.matches("4\\.?00")) {
				retornoXml.append("<pag>");
				for (int lin = 1; lin <= getContadorPagamento(); lin++) {
					detPag = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", "" + lin).split("\\" + D_PIPE, 3)[2];
					retornoXml.append(detPag);
				}
				retornoXml.append("</pag>");
			} else {
				for (int lin = 1; lin <= getContadorPagamento(); lin++) {
					String triPag = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", "" + lin).split("\\" + D_PIPE, 3)[2];
					retornoXml.append("<pag>").append(triPag).append("</pag>");
				}
			}
			// Montar o XML com o registro 06 da persistencia
			String tagTemp = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "");
			retornoXml.append(tagTemp.split("\\" + D_PIPE, 2)[1]);

			retornoXml.append("</infNFe></NFe>");
			// Accents are removed before the QR code is computed. With version "0" no QR code is
			// added, so the returned XML is the accent-free one.
			xmlValQr = Utils.retirarAcentuacao(retornoXml.toString());

			if (!versaoXML.equals("0")) {
				String versaoQR = Utils.pesquisarValor("CONFIGURACAO\\VersaoQRCode",
						1, context);
				String qrCode;
				if (versaoQR.matches("2\\.00")||versaoQR.matches("2")) {
					qrCode = fnGerarQRCodeNT2(xmlValQr);
				} else {
					qrCode = fnGerarQRCodeNT(xmlValQr);
				}
				// The QR code is inserted into the un-stripped buffer, so the returned XML keeps
				// its accents while the QR code was computed from the stripped text.
				String xmlQRCode = retornoXml.toString();
				xmlQRCode = xmlQRCode.replace("</NFe>", qrCode + "</NFe>");
				xmlValQr = xmlQRCode;
			}

		} else if (_tipoProcessamento == 2) {
			// Mode 2 recurses into mode 1. That overwrites EnvioWS.xml and the info slots, which
			// are then written again at the end of this call.
			String xmlNormal = fnGerarXMLEnvio(1);

			int offset = new GregorianCalendar().getTimeZone().getOffset(
					System.currentTimeMillis())
					/ (3600 * 1000);
			String dhContStr = "";
			String xJustStr = "";
			String dhCont = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis()));

			dhCont = dhCont.replace(" ", "T");
			dhCont = dhCont.concat(String.format("%+03d", offset) + ":00");
			dhContStr = "<dhCont>" + dhCont + "</dhCont>";

			xJustStr = "<xJust>" + Utils.pesquisarValor("IDE\\xJust", 1, context) + "</xJust>";

			// The variable cDV temporarily holds the inner text of <ide>. dhCont and xJust are
			// joined onto it before it goes back into <ide>.
			cDV = fnRetornarValorTagXML(xmlNormal, "ide");

			String nSeg1 = "";
			cDV = JuncaoTresPartes.juntar(cDV, dhContStr, xJustStr);
			nSeg = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1,context); 
	    	if (nSeg.equals("S")){ //Verificar se software esta obrigado a usar serie diferente na contingencia
			     nSeg1 = pesquisarValor("IDE\\ctgSerie",1,context); 
			    if(fnVerificarSeries("ctgSerie",nSeg1) == 1){
			    	cDV =  Utils.fnAlterarValorTagXML(cDV, "serie", nSeg1);
			    	cDV = Utils.fnAlterarValorTagXML(cDV, "nNF", pesquisarValor("IDE\\ctgNNF", 1,context));
			    }
	    	}

			xmlNormal = Utils.fnAlterarValorTagXML(xmlNormal, "ide", cDV);
			// tpEmis 9 marks offline contingency.
			xmlNormal = Utils.fnAlterarValorTagXML(xmlNormal, "tpEmis", "9");

			String chaveAcesso = getInfoEstendida(3);
			// The key in slot 3 was set by mode 1, or just before the call by
			// fnIniciarContingencia. Its last char becomes the cDV tag.
			cDV = chaveAcesso.substring(chaveAcesso.length() - 1,
					chaveAcesso.length());

			xmlNormal = Utils.fnAlterarValorTagXML(xmlNormal, "cDV", cDV);
			versaoXML = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			if (versaoXML.equals("15002")) {
				versaoXML = "3.10";
			} else if (Integer.parseInt(versaoXML) >= 400) {
				versaoXML = "4.00";
			}
			String infNFeStr;
			// Cuts the body out after the first ="<version>"> and before </infNFe>, then rewraps
			// it with a fresh Id and versao. The version text must match what mode 1 wrote, or
			// indexOf returns -1 and the cut starts at the wrong place.
			posIni = xmlNormal.indexOf("=\"" + versaoXML + "\">");
			infNFeStr = xmlNormal.substring(("=\"" + versaoXML + "\">").length() + posIni,
					xmlNormal.indexOf("</infNFe>"));
			xmlValQr = Utils.retirarAcentuacao(AberturaCincoPartes.abrir(
					"<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"",
					"NFe".concat(chaveAcesso), "\" versao=\"", versaoXML, "\">")
					.append(infNFeStr).append("</infNFe></NFe>").toString());

			if (!versaoXML.equals("0")) {
				String versaoQR = Utils.pesquisarValor("CONFIGURACAO\\VersaoQRCode",
						1, context);
				String qrCode;
				if (versaoQR.matches("2\\.00")||versaoQR.matches("2")) {
					qrCode = fnGerarQRCodeNT2(xmlValQr);
				} else {
					qrCode = fnGerarQRCodeNT(xmlValQr);
				}
				String xmlQR = xmlValQr;
				xmlQR = xmlQR.toString().replace("</NFe>", qrCode + "</NFe>");
				xmlValQr = xmlQR;
			}

		} else {
			xmlValQr = "";
		}


		String valorNF = Utils.fnRetornarValorTagXML(xmlValQr, "vNF");
		String numeroNF = Utils.fnRetornarValorTagXML(xmlValQr,
				"nNF");
		String serieNF = Utils.fnRetornarValorTagXML(xmlValQr,
				"serie");
		setInfoEstendida(1, valorNF);
		setInfoEstendida(2, numeroNF);
		setInfoEstendida(5, serieNF);

		Utils.apagarArquivo("EnvioWS.xml", context);
		gerarArquivo(xmlValQr, "EnvioWS.xml", context);

		return xmlValQr;
	}

	/** INICIO FUNCOES CONTINGENCIA OFF-LINE */

	public String fnIniciarContingencia(boolean isGeraXMLPdf) {
		// tpEmis is set to 9 in the registry before the key is built, so the key reflects
		// contingency emission.
		Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);
		String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		String nomeXml = montarChaveAcesso();
		setInfoEstendida(3, nomeXml);
		String xml = fnGerarXMLEnvio(2);
		if(Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
			gerarPdf(xml, JuncaoDuasPartes.juntar(nomeXml, "_XML"), context);
		}
		if (isGeraXMLPdf) {
			// The .ctg file is written only when the flag is true, despite the parameter name.
			fnCriptografarContOff(xml, nomeXml + ".ctg", cnpj);
		}
		if(Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1")){
			if(!xml.trim().isEmpty()){
				Utils.fnGravarLocalArquivo(xml, nomeXml, ".xml", "", 1,context);
			}
		}
		
		if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1,context).equals("S")){ //verificar se esta obrigado a ter uma numeracao sequencial na serie de contingencia
			if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1,context).equals("1")){ //a numeracao na serie de contingencia sera numeracao automatica
				 
		log(16, "Numeracao Automatica [ 1 ]");
		String numeroNotaXML = Utils.fnRetornarValorTagXML(xml, "nNF");
		// The next contingency number is the emitted nNF + 1. A non-numeric nNF throws
		// NumberFormatException.
		int proximoNumero = Integer.valueOf(numeroNotaXML) + 1; //obter proximo numero da nota
		String numeroContingencia = String.valueOf(proximoNumero);
		Utils.RegAlterarValor("IDE\\ctgNNF", numeroContingencia, 1,context);
		log(16, "Numero da proxima nota contingencia [ "+ proximoNumero + " ]");
			}
	    }

		return xml;
	}
	/** FIM FUNCOES CONTINGENCIA OFF-LINE */

	public int fnPreencherInfoEstendida() {
		String nomeArquivoXml = fnLerArquivoTexto("RetornoWS.xml", context);

		// A discard-request reply counts as success, and the info slots and PDF are skipped.
		if (nomeArquivoXml.contains("Solicita\u00e7\u00e3o de descarte de documento recebido")) {
			return 1;
		}

		if (fnTaVazio(nomeArquivoXml)) {
			throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
		}

		// Reads the status from SitCodigo, or from cStat when that is empty. The same fallback
		// pattern is used for every field below.
		String workarround = fnRetornarValorTagXML(nomeArquivoXml, "SitCodigo");

		if(workarround.isEmpty()){
			workarround = fnRetornarValorTagXML(nomeArquivoXml, "cStat");
		}
		
		if (workarround.equals("100")) {

			String nNF = fnRetornarValorTagXML(nomeArquivoXml, "DocNumero");
			if (nNF.isEmpty()) {
				nNF = fnRetornarValorTagXML(nomeArquivoXml, "nNF");
			}
			setInfoEstendida(2, nNF);

			String chaveAcesso = fnRetornarValorTagXML(nomeArquivoXml, "DocChaAcesso");
			if (chaveAcesso.isEmpty()) {
				chaveAcesso = fnRetornarValorTagXML(nomeArquivoXml, "chNFe");
			}
			setInfoEstendida(3, chaveAcesso);

			String nProt = fnRetornarValorTagXML(nomeArquivoXml, "DocProtocolo");
			if (nProt.isEmpty()) {
				nProt = fnRetornarValorTagXML(nomeArquivoXml, "nProt");
			}
			Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", nProt, 1,context);
			setInfoEstendida(4, nProt);

			String serie = fnRetornarValorTagXML(nomeArquivoXml, "DocSerie");
			if (serie.isEmpty()) {
				serie = fnRetornarValorTagXML(nomeArquivoXml, "serie");
			}
			setInfoEstendida(5, serie);

			String dhAutorizacao = fnRetornarValorTagXML(nomeArquivoXml, "DocDhAut");
			if (dhAutorizacao.isEmpty()) {
				dhAutorizacao = fnRetornarValorTagXML(nomeArquivoXml, "dhRecbto");
			}
			setInfoEstendida(6, dhAutorizacao);

			String digestValue = fnRetornarValorTagXML(nomeArquivoXml, "DocDigestValue");
			if (digestValue.isEmpty()) {
				digestValue = fnRetornarValorTagXML(nomeArquivoXml, "digVal");
			}
			setInfoEstendida(7, digestValue);
			
			String dscMsg = fnRetornarValorTagXML(nomeArquivoXml, "DscMsg");
			if (dscMsg.isEmpty()) {
				// The fallback for DscMsg reads digVal, not a message tag.
				dscMsg = fnRetornarValorTagXML(nomeArquivoXml, "digVal");
			}
			setInfoEstendida(12, dscMsg);

			String xmlEnvio = fnLerArquivoTexto("EnvioWS.xml", context);

			if (fnTaVazio(xmlEnvio)) {
				throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
				

			}

			String total = fnRetornarValorTagXML(xmlEnvio, "total");

			String vNF = fnRetornarValorTagXML(total, "vNF");
			setInfoEstendida(1, vNF);

			String vTotTrib = fnRetornarValorTagXML(total, "vTotTrib");
			setInfoEstendida(9, vTotTrib);

		} else if (workarround.equals("101")) {
			setInfoEstendida(1, "");
			setInfoEstendida(2, "");
			setInfoEstendida(3, "");
			setInfoEstendida(4, "");
			setInfoEstendida(5, "");
			setInfoEstendida(6, "");
			setInfoEstendida(7, "");
			setInfoEstendida(8, "");
			setInfoEstendida(10, "");
			setInfoEstendida(11, "");
			setInfoEstendida(12, "");
			String protocoloCanc = fnRetornarValorTagXML(nomeArquivoXml,
					"DocProtocolo");
			setInfoEstendida(9, protocoloCanc);
			
		} else {
			int ini = nomeArquivoXml.indexOf("Codigo=");
			// Any other status is raised as an exception only when both "Codigo=" and "Descricao="
			// appear, each followed by ';'. Otherwise execution falls through and returns 1.
			int fim = nomeArquivoXml.indexOf(";");
			if((ini != -1) && (fim != -1)){
				String codigoErro = nomeArquivoXml.substring(ini + 7, fim);
				TelleviaException erro;
				int erroNFCE = fnTrataRetornoNFCe(codigoErro);
				ini = nomeArquivoXml.indexOf("Descricao=");
				fim = nomeArquivoXml.indexOf(";", ini);
				if((ini != -1) && (fim != -1)){
					String mensagemErro = nomeArquivoXml.substring(ini + 10, fim);
					erro = new TelleviaException(erroNFCE, mensagemErro);
					throw erro;
				}
			}
		}

		if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
			String xml = fnRetornarValorTagXML(nomeArquivoXml, "DocXMLBase64");
			String[] infoXML = XmlBase64ParaUtf_Completo(xml, context);
			// The PDF is generated only when the decoded Base64 XML yields a name in index 2.
			if (infoXML[2] != null) {
				gerarPdf(infoXML[0], FechamentoDuasPartes.fechar(new StringBuilder(), infoXML[2], "_XML"), context);
			}
		}

		return 1;
	}

	/**
	 * Returns 3 when the last accepted file had status 105 or 150, 1 for other accepted statuses,
	 * and -1 when none were accepted. Failures are appended to retorno separated by '|', with one
	 * final newline.
	 */
	public int fnVerificarRetornoContingencia(int qntArq, int tipoXML,
			String[] arquivosXML, String[] nomeArquivoXML, StringBuffer retorno) {
		String[] erros = new String[qntArq];
		int arqErro = 0;
		int situacao = -1;
		int cod_retorno;
		for (int i = 0; i < qntArq; i++) {
			try {
				cod_retorno = verificaCodigo(tipoXML, arquivosXML[i]);
				if (cod_retorno == 100 || cod_retorno == 101 || cod_retorno == 102 || cod_retorno == 105 || cod_retorno == 109 || cod_retorno == 150){
					// Accepted files are deleted along with their .ctgParam companion.
					Utils.fnApagarLocalArquivo(nomeArquivoXML[i], context);
					Utils.fnApagarLocalArquivo(nomeArquivoXML[i].replace(".ctg", ".ctgParam"), context);
					if (cod_retorno == 105 || cod_retorno == 150){
						situacao = 3;
					} else{
						situacao = 1;
					}
				} else {
					throw new TelleviaException(-1,"Erro encontrado: Erro ao executar o metodo");
				}
			} catch (TelleviaException e) {
				erros[arqErro] = ErrorMessageBuilder.build(e, new StringBuilder().append(nomeArquivoXML[i]).append("-"));
				arqErro++;
			}
		}
		if (arqErro > 0) {
			String erroAux = "";
			for (int i = 0; i < arqErro; i++) {
				erroAux = FechamentoDuasPartes.fechar(AberturaTexto.abrir(erroAux), erros[i], "|");
			}
			retorno.append(erroAux);
			retorno.append("\n");
		}
		return situacao;
	}

	
	/**
	 * Gera um texto utilizando o arquivo do layout TEF.
	 * 
	 * @param nome
	 *            nome do arquivo.
	 * @param qntVias
	 *            numero de vias.
	 * 
	 * @return String contendo o texto.
	 */
	public String geraLayoutTef(String nome, int qntVias) {
		String velhoTefText = Utils.fnLerArquivoTexto(nome, this.context);
		String teste10[] = velhoTefText.split("\n");
		StringBuffer auxiliar = new StringBuffer();
		
		for (int i = 0; i < teste10.length; i++) {
			// Keeps each line from its first double quote onward. The quotes themselves are
			// removed at the end.
			if(teste10[i].contains("\"")){
				int position = teste10[i].indexOf("\"");
				auxiliar.append(teste10[i].substring(position, teste10[i].length()));
			}
		}
		String aux = "";
		for (int i = 0; i < qntVias; i++) {
			aux = AberturaTexto.abrir(aux).append(String.valueOf(auxiliar)).toString();
		}		  
		// A file with no quoted lines is repeated as-is, qntVias times, with three blank lines
		// after each copy.
		if(aux.equals("")){
			for (int i = 0; i < qntVias; i++) {
				aux = JuncaoDuasPartes.juntar(JuncaoDuasPartes.juntar(aux, velhoTefText),"\n\n\n\n");
			}
		}
		
		// Every \r becomes \r\n, so an existing \r\n ends up as \r\n\n.
		aux = aux.replace("\r", "\r\n");
		return aux.replace("\"", "");
	}

	/* Metodo Para tratar a tag dhRecbto, formatando para receber recibo */
	public void retornaConfHora(String xml, char[] retCont) {
		int[] a = new int[5];
		int[] b = new int[5];
		String retorno = "";
		// Local device clock, formatted to the minute so its digits line up with a[] field by
		// field.
		String dataHoraAtual = new SimpleDateFormat("yyyyMMddHHmm")
				.format(new Date(System.currentTimeMillis()));

		try {
			SAXBuilder p = new SAXBuilder(false);
			Element doc = p.build(new StringReader(xml)).getRootElement();
			List nodeList = doc.getChildren();

			// converte dhRecbto para número
			String data = ((Element) nodeList.get(11)).getText().substring(0, 19);
			data = data.replace("-", "");
			data = data.replace(":", "");
			data = data.replace(" ", "");
			data = data.replace("T", "");

			// Ano/Mes/dia/Hora/minuto data de transmissao
			a[0] = Integer.valueOf(data.substring(0, 4));
			a[1] = Integer.valueOf(data.substring(4, 6));
			a[2] = Integer.valueOf(data.substring(6, 8));
			a[3] = Integer.valueOf(data.substring(8, 10));
			a[4] = Integer.valueOf(data.substring(10, 12));

			// Ano/Mes/dia/Hora/minuto hora atual
			b[0] = Integer.valueOf(dataHoraAtual.substring(0, 4));
			b[1] = Integer.valueOf(dataHoraAtual.substring(4, 6));
			b[2] = Integer.valueOf(dataHoraAtual.substring(6, 8));
			b[3] = Integer.valueOf(dataHoraAtual.substring(8, 10));
			b[4] = Integer.valueOf(dataHoraAtual.substring(10, 12));

			// faz a conferencia dos anos, dias e horas
			for (int i = 0; i < b.length; i++) {
				// Each field is compared on its own, with no borrow between fields. Received
				// 2023-12-31 23:59 and now 2024-01-01 00:00 gives "+1-11-30-23-59", not one
				// minute.
				int dif = b[i] - a[i]; // data atual - data emitida
				if (dif > 0) {
					retorno += "+" + dif;

				} else if (dif >= 0) {
					retorno += "+0";
				} else {
					retorno += dif;
				}
			}
			// Preenche o array de retorno
			char[] valorPe = retorno.toCharArray();
			// Copies only as many chars as the diff string holds; retCont must be at least that
			// long or an ArrayIndexOutOfBoundsException is raised and rethrown as
			// TelleviaException(-2). Chars of retCont past the string are left unchanged.
			for (int i = 0; i < valorPe.length; i++) {
				retCont[i] = valorPe[i];
			}
		} catch (Exception e) {
			throw new TelleviaException(-2, e.getMessage());
		}
	}
	
	/**
	 * Wraps one field of a webservice response in its own tag, picked by codigo. Codes 4, 6 and 7
	 * read from the Resumo child; code 5 and unknown codes give "". Code 14 writes files and PDFs
	 * and also returns "". Any failure, such as a missing Resumo, becomes TelleviaException(-1) and
	 * loses the cause.
	 */
	public String separarCod(int codigo, String xml) {
		String retorno = "";
		Element doc;
		try {
			SAXBuilder p = new SAXBuilder(false);
			doc = p.build(new StringReader(xml)).getRootElement();

			switch (codigo) {
			case 1:
				retorno += new StringBuilder("<DocSitDescricao>")
						.append(doc.getChildText("DocSitDescricao"));
				retorno += "</DocSitDescricao>";
				return retorno;
			case 2:
				retorno += new StringBuilder("<DocSitCodigo>").append(
						doc.getChildText("DocSitCodigo")).toString();
				retorno += "</DocSitCodigo>";
				return retorno;
			case 3:
				retorno += new StringBuilder("<DocXML>").append(
						doc.getChildText("DocXML")).toString();
				retorno += "</DocXML>";
				return retorno;
			case 4:
				retorno += new StringBuilder("<DocDataEmissao>")
						.append(doc.getChild("Resumo", Namespace.NO_NAMESPACE)
								.getChildText("DocDataEmissao"));
				retorno += "</DocDataEmissao>";
				return retorno;
			case 6:
				retorno += new StringBuilder("<DocCNPJDestinatario>")
						.append(doc.getChild("Resumo", Namespace.NO_NAMESPACE)
								.getChildText("DocCNPJDestinatario"));
				retorno += "</DocCNPJDestinatario>";
				return retorno;
			case 7:
				retorno += new StringBuilder("<DocVlrTotal>")
						.append(doc.getChild("Resumo", Namespace.NO_NAMESPACE)
								.getChildText("DocVlrTotal"));
				retorno += "</DocVlrTotal>";
				return retorno;
			case 8:
				retorno += new StringBuilder("<DocModelo>").append(
						doc.getChildText("DocModelo")).toString();
				retorno += "</DocModelo>";
				return retorno;
			case 9:
				retorno += new StringBuilder("<DocNumero>").append(
						doc.getChildText("DocNumero")).toString();
				retorno += "</DocNumero>";
				return retorno;
			case 10:
				retorno += new StringBuilder("<DocSerie>").append(
						doc.getChildText("DocSerie")).toString();
				retorno += "</DocSerie>";
				return retorno;
			case 11:
				retorno += new StringBuilder("<DocChaAcesso>")
						.append(doc.getChildText("DocChaAcesso"));
				retorno += "</DocChaAcesso>";
				return retorno;
			case 12:
				retorno += new StringBuilder("<dhRecbto>").append(
						doc.getChildText("dhRecbto")).toString();
				retorno += "</dhRecbto>";
				return retorno;
			case 13:
				retorno += new StringBuilder("<DocProtocolo>")
						.append(doc.getChildText("DocProtocolo"));
				retorno += "</DocProtocolo>";
				return retorno;

			case 14:
				StringBuffer xEventos = new StringBuffer();
				// The resposta indexes are used as the XML body [0], the formatting input [1] and
				// the file name prefix [2]. EnvioWSConsulta.xml must be written before the
				// formatted PDF path is built from it.
				String[] resposta = separarXmlRet64(xml, context);
				gerarArquivo(resposta[0], "EnvioWSConsulta.xml", context);
				// xEventos is filled by this call and read by the next one, so the order must
				// stay.
				String pathXML = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", resposta[1], xEventos);
				gerarPdf( xEventos.toString(), resposta[2] + "_DANFE" , pathXML , 1, context);
				gerarPdf(resposta[0], resposta[2] + "_XML", context);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}

		return "";
	}
	/**
	 * The context is kept for config lookups, file and PDF output, and rounding in every method of
	 * this class.
	 */
	public NFCe(Context contexto) {
		context = contexto;
	}

	
	/**
	 * A rate above 1 is taken as a percentage and one of 1 or less as a fraction. With vl 100.00,
	 * pCOFINS 7.6 gives vCOFINS 7.60, and 0.076 gives the same. Unlike the Outr/ST variants, an
	 * empty pCOFINS is not checked and makes Double.valueOf throw.
	 */
	private String fnAtualizarCOFINSAliq(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pCOFINS");
        double vlrCOFINS;
        if (Double.valueOf(aliq) > 1)
            vlrCOFINS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        else
            vlrCOFINS = arredondarTruncar(Double.valueOf(aliq) * vl, 2, context);
        
        String strlVlrItem    = fnFormatarValor("%.2f", vl);
        String strADRVlrCOFINS = fnFormatarValor("%.2f", vlrCOFINS);

        String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
        String tagsCOFINS = fnAlterarValorTagXML(xmlAux, "vCOFINS", strADRVlrCOFINS);

        return tagsCOFINS;
    }
	
	/**
	 * Returns "" when pCOFINS is empty, so the caller gets no tags rather than the unchanged
	 * input.
	 */
	private String fnAtualizarCOFINSOutr(double vl, String xDados)
    {
        String tagsCOFINS = "";
        String aliq = fnRetornarValorTagXML(xDados, "pCOFINS");
        if ((!fnTaVazio(aliq)))
        {
            double vlrCOFINS;
            if (Double.valueOf(aliq) > 1)
                vlrCOFINS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
            else
                vlrCOFINS = arredondarTruncar(Double.valueOf(aliq) * vl, 2, context);
            
            String strlVlrItem    = fnFormatarValor("%.2f", vl);
            String strADRVlrCOFINS = fnFormatarValor("%.2f", vlrCOFINS);
            String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
            tagsCOFINS = fnAlterarValorTagXML(xmlAux, "vCOFINS", strADRVlrCOFINS);
        }

        return tagsCOFINS;
    }
	
	private String fnAtualizarCOFINSST(double vl, String xDados)
    {
        String tagsCOFINS = "";
        String aliq = fnRetornarValorTagXML(xDados, "pCOFINS");
        if ((!fnTaVazio(aliq)))
        {
            double vlrCOFINS;
            if (Double.valueOf(aliq) > 1)
                vlrCOFINS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
            else
                vlrCOFINS = arredondarTruncar(Double.valueOf(aliq) * vl, 2, context);
            
            String strlVlrItem    = fnFormatarValor("%.2f", vl);
            String strADRVlrCOFINS = fnFormatarValor("%.2f", vlrCOFINS);
            String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
            tagsCOFINS = fnAlterarValorTagXML(xmlAux, "vCOFINS", strADRVlrCOFINS);
        }
        return tagsCOFINS;
    }
	
	/**
	 * vBC is the item value. With vl 100.00 and pICMS 18 it gives vICMS 18.00. vFCP is updated
	 * only when the configured technical note version is 400 or more and pFCP is present.
	 */
	private String fnAtualizarICMS00(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        String strlVlrItem = fnFormatarValor("%.2f", vl);
        String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);
        String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
        String tagsICMS  = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            String fcp = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(fcp))
            {
                double vlrFCP = arredondarTruncar((Double.valueOf(fcp) / 100) * vl, 2, context);
                String strlVlrFCP = fnFormatarValor("%.2f", vlrFCP);
                tagsICMS = fnAlterarValorTagXML(tagsICMS, "vFCP", strlVlrFCP);
            }
        }
        return tagsICMS;
    }
	
	/**
	 * pMVAST and pICMSST are used as fractions here, not percentages, unlike pICMS and pFCP. If
	 * pMVAST is empty, vlrBST stays 0 and vICMSST becomes -vl after rounding.
	 */
	private String fnAtualizarICMS10(double vl, String xDados) 
	{
		String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        double vlrBST = 0;
        
        aliq = fnRetornarValorTagXML(xDados, "pMVAST");
        if (!fnTaVazio(aliq)) vlrBST = vl + (Double.valueOf(aliq) * vl);
        
        aliq = fnRetornarValorTagXML(xDados, "pICMSST");
        double vlrSt = arredondarTruncar((Double.valueOf(aliq) * vlrBST) - vl, 2, context);
        
        String strlVlrItem  = fnFormatarValor("%.2f", vl);
        String strlVlrICMS  = fnFormatarValor("%.2f", vlrICMS);
        String strlVlrBST   = fnFormatarValor("%.2f", vlrBST);
        String strlVlrICMST = fnFormatarValor("%.2f", vlrSt);
        
        String xmlAux    = fnAlterarValorTagXML(xDados, "vBC", strlVlrItem);
        String tagsICMS  = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        xmlAux    = fnAlterarValorTagXML(tagsICMS, "vBCST", strlVlrBST);
        tagsICMS  = fnAlterarValorTagXML(xmlAux, "vICMSST", strlVlrICMST);

        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {

            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(aliq))
            {
                double vlrFCP = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);

                String strlVlrFCP  = fnFormatarValor("%.2f", vlrFCP);

                xmlAux   = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrItem);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrFCP);
            }

            aliq = fnRetornarValorTagXML(xDados, "pFCPST");
            if (!fnTaVazio(aliq))
            {
                // FCP-ST reuses vlrSt and takes its base from vBCST.
                vlrSt = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBST, 2, context);
                String strlVlrFCPST = fnFormatarValor("%.2f", vlrSt);
                xmlAux   = fnAlterarValorTagXML(tagsICMS, "vBCFCPST", strlVlrBST);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCPST", strlVlrFCPST);
            }
        }
        return tagsICMS;

    }
    
    /**
     * The base is reduced by pRedBC percent first, and ICMS and FCP are taken from that base. With
     * vl 100.00, pRedBC 10 and pICMS 18, vBC is 90.00 and vICMS is 16.20. pICMS is also rewritten
     * with 2 decimals.
     */
    private String fnAtualizarICMS20(double vl, String xDados)
    {
        String redBC = fnRetornarValorTagXML(xDados, "pRedBC");
        
        // Base de Cálculo
        double vlrBC = vl - arredondarTruncar((Double.valueOf(redBC) / 100) * vl, 2, context);
            
        // ICMS
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBC, 2, context);
        String strlVlrBC = fnFormatarValor("%.2f", vlrBC);
        String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);
        String strAliqICMS = fnFormatarValor("%.2f", Double.valueOf(aliq));
        String xmlAux = fnAlterarValorTagXML(xDados, "vBC", strlVlrBC);
        String tagsICMS = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        tagsICMS = fnAlterarValorTagXML(tagsICMS, "pICMS", strAliqICMS);

        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if ((!fnTaVazio(aliq)))
            {
                double vlrFCP = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBC, 2, context);

                String strlVlrICMSFCP = fnFormatarValor("%.2f", vlrFCP);
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrBC);
                
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrICMSFCP);
            }
        }
        return tagsICMS;
    }

    /**
     * Only the ST fields are set, with the item value as the ST base. With vl 50.00 and pICMSST
     * 12, vICMSST is 6.00.
     */
    private String fnAtualizarICMS30(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pICMSST");
        double vlrT = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);

        String strlVlrBC = fnFormatarValor("%.2f", vl);
        String strlVlrT = fnFormatarValor("%.2f", vlrT);

        String xmlAux = fnAlterarValorTagXML(xDados, "vICMSST", strlVlrT);
        String tagsICMS = fnAlterarValorTagXML(xmlAux, "vBCST", strlVlrBC);
        
        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            aliq = fnRetornarValorTagXML(xDados, "pFCPST");
            if ((!fnTaVazio(aliq)))
            {
                vlrT = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);

                String strlVlrFCP = fnFormatarValor("%.2f", vlrT);
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCPST", strlVlrBC);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCPST", strlVlrFCP);
            }
        }
        return tagsICMS;
    }
	
    /**
     * If pICMS is empty, tagsICMS stays "" and the FCP edits below act on that empty string, not
     * on xDados.
     */
    private String fnAtualizarICMS51(double vl, String xDados) 
    {
        double vlrICMS;
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        String tagsICMS = "";
        if ((!fnTaVazio(aliq)))
        {
            vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
            String strlVlrBC = fnFormatarValor("%.2f", vl);
            String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);

            String xmlAux = fnAlterarValorTagXML(xDados, "vBC", strlVlrBC);
            tagsICMS = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        }
     
        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(aliq))
            { 
                vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
                String strlVlrBC = fnFormatarValor("%.2f", vl);
                String strlVlrFCP = fnFormatarValor("%.2f", vlrICMS);
                String xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrBC);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrFCP);
            }
            
        }
        return tagsICMS;
    }

    /**
     * An empty pMVAST counts as 0, so vBCST equals vl. vICMSST is the ST rate on vBCST minus the
     * own ICMS. With vl 100.00, pICMS 18, pMVAST 40 and pICMSST 18: vBCST is 140.00 and vICMSST is
     * 25.20 minus 18.00, which is 7.20.
     */
    private String fnAtualizarICMS70(double vl, String xDados)
    {
        String aliq = fnRetornarValorTagXML(xDados, "pICMS");
        double vlrICMS = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
        aliq = fnRetornarValorTagXML(xDados, "pMVAST");
        if (fnTaVazio(aliq)) aliq = "0";
        double vlrBST = arredondarTruncar((Double.valueOf(aliq) / 100) * vl + vl, 2, context);
        aliq = fnRetornarValorTagXML(xDados, "pICMSST");
        double vlrSt = arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBST - vlrICMS, 2, context);
        String strlVlrBC = fnFormatarValor("%.2f", vl);
        String strlVlrICMS = fnFormatarValor("%.2f", vlrICMS);
        String strlVlrICMST = fnFormatarValor("%.2f", vlrBST);
        String strVrlST = fnFormatarValor("%.2f", vlrSt);

        String xmlAux = fnAlterarValorTagXML(xDados, "vBC", strlVlrBC);
        xmlAux = fnAlterarValorTagXML(xmlAux, "vICMS", strlVlrICMS);
        xmlAux = fnAlterarValorTagXML(xmlAux, "vBCST", strlVlrICMST);
        String tagsICMS = fnAlterarValorTagXML(xmlAux, "vICMSST", strVrlST);

        if (Integer.parseInt(this.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400)
        {
            double vlrFCP = 0.00;
            aliq = fnRetornarValorTagXML(xDados, "pFCP");
            if (!fnTaVazio(aliq))
            {
                vlrFCP = arredondarTruncar((Double.valueOf(aliq) / 100) * vl, 2, context);
                String strlVlrFCP = fnFormatarValor("%.2f", vlrFCP);
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCP", strlVlrBC);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCP", strlVlrFCP);
            }

            aliq = fnRetornarValorTagXML(xDados, "pFCPST");
            if (!fnTaVazio(aliq))
            {
                // vlrFCP is still 0.00 when pFCP was empty, so nothing is subtracted then.
                String strlVlrFCP = fnFormatarValor("%.2f",
                        arredondarTruncar((Double.valueOf(aliq) / 100) * vlrBST - vlrFCP, 2, context));
                xmlAux = fnAlterarValorTagXML(tagsICMS, "vBCFCPST", strlVlrICMST);
                tagsICMS = fnAlterarValorTagXML(xmlAux, "vFCPST", strlVlrFCP);
            }

        }

        return tagsICMS;
    }
    

	/**
	 * Reads fields from a signed NF-e/NFC-e XML using the root element's namespace. Code 5 keeps
	 * only the last non-null of CPF, CNPJ and idEstrangeiro, in that order. Errors become
	 * TelleviaException(-1).
	 */
	public String separarCodCont(int codigo, String xml) {
		String retorno = "";
		Element doc;
		Namespace ns = null;
		try {
			SAXBuilder p = new SAXBuilder(false);
			doc = p.build(new StringReader(xml)).getRootElement();
			ns = doc.getNamespace() ;
			Element xmlGeral = doc.getChild("infNFe", ns);

			switch (codigo) {
			case 1:
				// Strips the "NFe" prefix and any text of the attribute's string form, so only the
				// access key digits remain.
				String chave = xmlGeral.getAttribute("Id").toString();
				chave = chave.replace("NFe", "");
				chave = chave.replace("[Attribute: Id=\"", "");
				chave = chave.replace("\"]", "");

				retorno += new StringBuilder("<DocChaAcesso>")
						.append(chave);
				retorno += "</DocChaAcesso>";
				return retorno;
			case 2:
				retorno += new StringBuilder("<DocNumero>").append(xmlGeral.getChild("ide",ns).getChildText("nNF", ns));
				retorno += "</DocNumero>";
				return retorno;
			case 3:
				retorno += new StringBuilder("<DocSerie>").append(xmlGeral.getChild("ide",ns).getChildText("serie",ns));
				retorno += "</DocSerie>";
				return retorno;
			case 4:
				retorno += new StringBuilder("<DocDataEmissao>").append(xmlGeral.getChild("ide",ns).getChildText("dhEmi", ns));
				retorno += "</DocDataEmissao>";
				return retorno;
			case 5:
				String CPF, CNPJ, ID;

				if (xmlGeral.getChild("dest", ns) != null) {

					CPF = xmlGeral.getChild("dest", ns).getChildText("CPF",ns);
					CNPJ = xmlGeral.getChild("dest",ns).getChildText("CNPJ",ns);
					ID = xmlGeral.getChild("dest",ns).getChildText("idEstrangeiro", ns);

					if (CPF != null)
						retorno = "<DestCPF>" + CPF + "</DestCPF>";
					if (CNPJ != null)
						retorno = "<DestCNPJ>" + CNPJ + "</DestCNPJ>";
					if (ID != null)
						retorno = new StringBuilder("<DestID>").append(ID + "</DestID>").toString();
				}

				return retorno;

			case 6:
				String NomeDest;
				if (xmlGeral.getChild("dest", ns) != null) {
					NomeDest = xmlGeral.getChild("dest", ns).getChildText("xNome", ns);
					if (NomeDest != null) {
						retorno += new StringBuilder("<DestxNome>").append(NomeDest);
						retorno += "</DestxNome>";
					}
					return retorno;
				} else
					return "";

			case 7:

				// Reads total, then its first child element, then vNF.
				retorno += new StringBuilder("<DocVlrTotal>").append(xmlGeral.getChildren("total", ns).get(0).getChildren().get(0).getChildText("vNF", ns));
				retorno += "</DocVlrTotal>";
				return retorno;

			case 8:
				
				// Searched in the raw XML text rather than through the tree, so the namespace does
				// not matter here.
				String QrLink = Utils.fnRetornarValorTagXML(xml, "qrCode");
				retorno += new StringBuilder("<LinkQRCode>").append(QrLink);
				retorno += "</LinkQRCode>";
				return retorno;
				
			default:
				return retorno;
			}
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao executar o metodo");
		}
		

	}

	/**
	 * Fills the caller's buffers. Types 1 and 2 take the key from the response. Other types wrap
	 * the fragment in a synthetic root and take the key from config. Exceptions are swallowed, so
	 * buffers may be left partly filled.
	 */
	public void separarInfoCont(String codigo, String xml, int tipoTrans,
			char[] xmlBuff, char[] danfeBuff, char[] chaAcesso, char[] prot,
			char[] retCont, char[] cod02) {

		Op_XmlContingencia opXML = new Op_XmlContingencia(context);

		opXML.sepraraInfoXML(codigo, xmlBuff, danfeBuff, chaAcesso);
		String chaveAcessoS = "";
		SAXBuilder p = new SAXBuilder(false);
		Element doc;
		try {
			if (tipoTrans == 1 || tipoTrans == 2) {
				doc = p.build(new StringReader(xml)).getRootElement();
				chaveAcessoS = doc.getChildText("DocChaAcesso");
			} else {
				StringReader strR = new StringReader("<migrate>" + xml
						+ "</migrate>");
				doc = p.build(strR).getRootElement();
				chaveAcessoS = this.pesquisarValor("NFCE\\ChaveAcesso", 1, context).trim();
			}

			char[] chaveAcessoAux = chaveAcessoS.toCharArray();

			// conteudo do elemento SitCodigo do grupo Situacao
			char[] cod02Aux = doc.getChild("Situacao", Namespace.NO_NAMESPACE).getChildText("SitCodigo").toCharArray();
			char[] protAux = doc.getChildText("DocProtocolo").toCharArray();

			String cod02String = String.valueOf(cod02Aux);
			// The protocol is copied only for these status codes; for the others prot stays as it
			// was.
			if (cod02String.equals("100") || cod02String.equals("101")
					|| cod02String.equals("102") || cod02String.equals("150")) {
				fnCharToChar(protAux, prot);
			}

			fnCharToChar(cod02Aux, cod02);
			fnCharToChar(chaveAcessoAux, retCont);

		} catch (Exception e) {
		}
	}

	/**
	 * Verifica o código retornado pelo ws ao emitir uma NFC-e
	 */
	public int verificaCodigo(int tipoTrans, String xml) {
		try {
			Element resultado = null;
			SAXBuilder p = new SAXBuilder(false);
			if (tipoTrans == 1 || tipoTrans == 2) {
				resultado = p.build(new StringReader(xml)).getRootElement();
			} else {
				// Wraps the fragment so that text with several top-level elements parses as one
				// document.
				String valorxml = "<migrate>" + xml + "</migrate>";
				resultado = p.build(new StringReader(valorxml)).getRootElement();
			}
			return Integer.valueOf(resultado.getChild("Situacao", Namespace.NO_NAMESPACE).getChildText("SitCodigo"));
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro ao verificar codigo do retorno do webservice");
		}
	}

	
	/**
	 * Recomputes the ICMS, ST, FCP and FCP-ST tags of an ICMS90 item XML for a new product value.
	 * Each group is only touched when its mode or rate tag is present in the item. A present but
	 * non-numeric rate tag makes Double.valueOf throw NumberFormatException.
	 */
	private String fnAtualizarICMS90(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		double lnAliquotaICMS = 0;
		double lnBaseICMS = 0;
		double lnValorICMS = 0;
		double lnBaseST = 0;
		double lnValorST = 0;
		double lnValorFCP = 0;
		String pszXMLItemAux = pszXMLItem;
		// Stays empty when none of the tax groups below is updated
		String pszXMLRetorno = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBC")))
		{
			String lszValorReducaoBC = fnRetornarValorTagXML(pszXMLItemAux, "pRedBC");
			
			if(!fnTaVazio(lszValorReducaoBC))
				lnBaseICMS = arredondarTruncar(pnValorProduto - (Double.valueOf(lszValorReducaoBC) / 100 * pnValorProduto), 2, context);
			else
				lnBaseICMS = pnValorProduto;
			
			// pICMS is required once modBC is present. An empty value makes Double.valueOf throw.
			lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMS"));
			lnValorICMS = arredondarTruncar(lnAliquotaICMS / 100 * lnBaseICMS, 2, context);
			
			pszValor = fnFormatarValor("%.2f", lnBaseICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMS", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBCST")))
		{
			String lszValorMargemST = fnRetornarValorTagXML(pszXMLItemAux, "pMVAST");
			String lszValorReducaoST = fnRetornarValorTagXML(pszXMLItemAux, "pRedBCST");
			
			// When both are filled, the MVA margin wins over the ST reduction and pRedBCST is
			// ignored. The margin raises the base and the reduction lowers it.
			if(!fnTaVazio(lszValorMargemST))
				lnBaseST = arredondarTruncar(pnValorProduto + (Double.valueOf(lszValorMargemST) / 100 * pnValorProduto), 2, context);
			else if(!fnTaVazio(lszValorReducaoST))
				lnBaseST = arredondarTruncar(pnValorProduto - (Double.valueOf(lszValorReducaoST) / 100 * pnValorProduto), 2, context);
			else
				lnBaseST = pnValorProduto;
			
			double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMSST"));
			// The ST value is the ST rate on the ST base minus the ICMS already worked out above,
			// so this block must run after the ICMS block. Example: product 100.00, pRedBC 20 and
			// pICMS 18 give vBC 80.00 and vICMS 14.40. pMVAST 40 and pICMSST 18 give vBCST 140.00,
			// and vICMSST is 25.20 - 14.40 = 10.80. If modBC is absent, lnValorICMS stays 0 and
			// the full ST amount is written.
			lnValorST = arredondarTruncar((lnAliquotaICMSST / 100 * lnBaseST) - lnValorICMS, 2, context);
			
			pszValor = fnFormatarValor("%.2f", lnBaseST);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCST", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorST);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		// The setting is read on every call. A non-numeric value makes parseInt throw
		// NumberFormatException, which no caller shown here catches.
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		// The FCP and FCP-ST tags are only updated for a note version of 400 or higher. Older
		// versions leave them as they are.
		if(lnVersaoXML >= 400)
		{
			// A base of 0 means the ICMS block did not run, so FCP falls back to the full product
			// value. A computed base that is truly 0 is also replaced by the product value.
			if(lnBaseICMS == 0)
				lnBaseICMS = pnValorProduto;
			
			String lszAliquotaFCP = fnRetornarValorTagXML(pszXMLItemAux, "pFCP");
			if(!fnTaVazio(lszAliquotaFCP))
			{
				lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCP) / 100 * lnBaseICMS, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseICMS);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCP", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCP", pszValor);
				pszXMLRetorno = pszXMLItemAux;
			}
			
			// As with the FCP base, a zero ST base means the ST block did not run, and FCP-ST is
			// then based on the full product value.
			if(lnBaseST == 0)
				lnBaseST = pnValorProduto;
			
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItemAux, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				// lnValorFCP is reused here, so after this line it holds the FCP-ST amount rather
				// than the FCP amount.
				lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * lnBaseST, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseST);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
				pszXMLRetorno = pszXMLItemAux;
			}
		}
		
		return pszXMLRetorno;
	}	
	
	/**
	 * Both rates are required here. Unlike ICMS90, the ST value is the rate on the product value
	 * with no margin, and nothing is subtracted.
	 */
	private String fnAtualizarICMSPart(double pnValorProduto, String pszXMLItem)
	{
		double lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMS"));
		double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMSST"));
		double lnValorICMS = arredondarTruncar((lnAliquotaICMS / 100) * pnValorProduto, 2, context);
		double lnValorICMSST = arredondarTruncar((lnAliquotaICMSST / 100) * pnValorProduto, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", pnValorProduto);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMS);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMS", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMSST);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
		
		return pszXMLItemAux;
	}
	
	/**
	 * The MVA margin is optional and counts as 0 when absent. pICMSST is required. Example: value
	 * 50.00, pMVAST 30 and pICMSST 12 give vBCST 65.00 and vICMSST 7.80.
	 */
	private String fnAtualizarICMSSN201(double pnValorProduto, String pszXMLItem)
	{
		String lszAliquotaMVAST = fnRetornarValorTagXML(pszXMLItem, "pMVAST");
		double lnAliquotaMVAST = fnTaVazio(lszAliquotaMVAST) ? 0 : Double.valueOf(lszAliquotaMVAST);
		double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMSST"));
		// This base is formatted as it is, with no rounding step like the other bases. Only the
		// "%.2f" formatting brings it to two decimals.
		double lnBaseICMSST =  pnValorProduto + (lnAliquotaMVAST / 100 * pnValorProduto);
		double lnValorICMSST = arredondarTruncar((lnAliquotaICMSST / 100) * lnBaseICMSST, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBCST", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMSST);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
		
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		if(lnVersaoXML >= 400)
		{
			// The rate is read from the original item XML. This is the same as the working copy,
			// because the changes above only touch vBCST and vICMSST.
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItem, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				double lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * lnBaseICMSST, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
			}
		}
		
		return pszXMLItemAux;
	}
	
	/**
	 * Uses the same calculation as fnAtualizarICMSSN201, applied to a 202 item.
	 */
	private String fnAtualizarICMSSN202(double pnValorProduto, String pszXMLItem)
	{
		String lszAliquotaMVAST = fnRetornarValorTagXML(pszXMLItem, "pMVAST");
		double lnAliquotaMVAST = fnTaVazio(lszAliquotaMVAST) ? 0 : Double.valueOf(lszAliquotaMVAST);
		double lnAliquotaICMSST = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pICMSST"));
		double lnBaseICMSST =  pnValorProduto + (lnAliquotaMVAST / 100 * pnValorProduto);
		double lnValorICMSST = arredondarTruncar((lnAliquotaICMSST / 100) * lnBaseICMSST, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBCST", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorICMSST);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
		
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		if(lnVersaoXML >= 400)
		{
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItem, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				double lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * lnBaseICMSST, 2, context);
				
				pszValor = fnFormatarValor("%.2f", lnBaseICMSST);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
			}
		}
		
		return pszXMLItemAux;
	}
	
	/**
	 * The ICMS group honours pRedBC. The ST group always uses the full product value as its base,
	 * with no margin or reduction. FCP-ST is also based on the full product value.
	 */
	private String fnAtualizarICMSSN900(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		double lnBaseICMS = 0;
		String pszXMLItemAux = pszXMLItem;
		// Stays empty when none of the tax groups below is updated
		String pszXMLRetorno = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBC")))
		{
			String lszAliquotaReducaoICMS = fnRetornarValorTagXML(pszXMLItemAux, "pRedBC");
			if(!fnTaVazio(lszAliquotaReducaoICMS))
				lnBaseICMS = arredondarTruncar(pnValorProduto - (Double.valueOf(lszAliquotaReducaoICMS) / 100 * pnValorProduto), 2, context);
			else
				lnBaseICMS = pnValorProduto;
			
			double lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMS"));
			double lnValorICMS = arredondarTruncar((lnAliquotaICMS / 100) * lnBaseICMS, 2, context);
			
			pszValor = fnFormatarValor("%.2f", lnBaseICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMS", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItemAux, "modBCST")))
		{
			double lnAliquotaICMS = Double.valueOf(fnRetornarValorTagXML(pszXMLItemAux, "pICMSST"));
			double lnValorICMS = arredondarTruncar((lnAliquotaICMS / 100) * pnValorProduto, 2, context);
			
			pszValor = fnFormatarValor("%.2f", pnValorProduto);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCST", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorICMS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vICMSST", pszValor);
			pszXMLRetorno = pszXMLItemAux;
		}
		
		int lnVersaoXML = Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
		
		if(lnVersaoXML >= 400)
		{
			String lszAliquotaFCPST = fnRetornarValorTagXML(pszXMLItemAux, "pFCPST");
			if(!fnTaVazio(lszAliquotaFCPST))
			{
				double lnValorFCP = arredondarTruncar(Double.valueOf(lszAliquotaFCPST) / 100 * pnValorProduto, 2, context);
				
				pszValor = fnFormatarValor("%.2f", pnValorProduto);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vBCFCPST", pszValor);
				
				pszValor = fnFormatarValor("%.2f", lnValorFCP);
				pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vFCPST", pszValor);
				pszXMLRetorno = pszXMLItemAux;
			}
		}
		
		return pszXMLRetorno;
	}
	
	private String fnAtualizarISSQN(double pnValorProduto, String pszXMLItem)
	{
		// vAliq is required. Example: 5 on 80.00 gives vISSQN 4.00.
		double lnAliquotaISSQN = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "vAliq"));
		double lnValorISSQN = arredondarTruncar((lnAliquotaISSQN / 100) * pnValorProduto, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", pnValorProduto);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorISSQN);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vISSQN", pszValor);
		
		return pszXMLItemAux;
	}
	
	private String fnAtualizarPISAliq(double pnValorProduto, String pszXMLItem)
	{
		double lnAliquotaPIS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pPIS"));
		// Rates above 1 are percentages, otherwise fractions
		double lnValorPIS = (lnAliquotaPIS > 1) ? arredondarTruncar((lnAliquotaPIS / 100) * pnValorProduto, 2, context) : arredondarTruncar(lnAliquotaPIS * pnValorProduto, 2, context);
		
		String pszValor = fnFormatarValor("%.2f", pnValorProduto);
		String pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
		
		pszValor = fnFormatarValor("%.2f", lnValorPIS);
		pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vPIS", pszValor);
		
		return pszXMLItemAux;
	}
	
	private String fnAtualizarPISOutr(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		// Stays empty when the item has no PIS rate
		String pszXMLItemAux = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItem, "pPIS")))
		{
			double lnAliquotaPIS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pPIS"));
			double lnValorPIS = (lnAliquotaPIS > 1) ? arredondarTruncar((lnAliquotaPIS / 100) * pnValorProduto, 2, context) : arredondarTruncar(lnAliquotaPIS * pnValorProduto, 2, context);
			
			pszValor = fnFormatarValor("%.2f", pnValorProduto);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorPIS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vPIS", pszValor);
		}
		
		return pszXMLItemAux;
	}
	
	private String fnAtualizarPISST(double pnValorProduto, String pszXMLItem)
	{
		String pszValor = "";
		// Stays empty when the item has no PIS rate
		String pszXMLItemAux = "";
		
		if(!fnTaVazio(fnRetornarValorTagXML(pszXMLItem, "pPIS")))
		{
			double lnAliquotaPIS = Double.valueOf(fnRetornarValorTagXML(pszXMLItem, "pPIS"));
			double lnValorPIS = (lnAliquotaPIS > 1) ? arredondarTruncar((lnAliquotaPIS / 100) * pnValorProduto, 2, context) : arredondarTruncar(lnAliquotaPIS * pnValorProduto, 2, context);
			
			pszValor = fnFormatarValor("%.2f", pnValorProduto);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItem, "vBC", pszValor);
			
			pszValor = fnFormatarValor("%.2f", lnValorPIS);
			pszXMLItemAux = fnAlterarValorTagXML(pszXMLItemAux, "vPIS", pszValor);
		}
		
		return pszXMLItemAux;
	}
	
	/**
	 * Picks the calculator for the ICMS group named in the persisted tax data. Any group not
	 * listed, such as ICMS10 or ICMS30, raises TelleviaException -99.
	 */
	private String[] fnCalcularImpostoICMS(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados;
		
		try
		{
			String pszICMS = Utils.procurarTagPersistencia("ImpostoICMS", arrImposto);
			
			if(pszICMS.equals("ICMS00"))
				arrDados = fnCalcularImpostoICMS00(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS02"))
				arrDados = fnCalcularImpostoICMS02(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS15"))
				arrDados = fnCalcularImpostoICMS15(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS20"))
				arrDados = fnCalcularImpostoICMS20(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS40"))
				arrDados = fnCalcularImpostoICMS40(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS60"))
				arrDados = fnCalcularImpostoICMS60(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS61"))
				arrDados = fnCalcularImpostoICMS61(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMS90"))
				arrDados = fnCalcularImpostoICMS90(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMSSN102"))
				arrDados = fnCalcularImpostoICMSSN102(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMSSN500"))
				arrDados = fnCalcularImpostoICMSSN500(arrPropriedades, arrImposto);
			else if(pszICMS.equals("ICMSSN900"))
				arrDados = fnCalcularImpostoICMSSN900(arrPropriedades, arrImposto);
			else
				throw new TelleviaException(-99, "Erro encontrado: ICMS informado nao encontrado");
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
	
	/**
	 * Fills nine "name<D_CERQUILHA>value" entries. Values given in arrImposto (vBC, vICMS, vFCP)
	 * take priority over computed ones.
	 */
	private String[] fnCalcularImpostoICMS00(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados = new String[9];
		double aliquotaFCP = 0;
		double valorFCP = 0;
		double valorICMS = 0;
		
		try
		{
			double baseCalculoICMS;
			String pszAuxiliar = procurarTagPersistencia("vBC", arrImposto);
			if(!Utils.fnTaVazio(pszAuxiliar))
			{
				baseCalculoICMS = Double.valueOf(pszAuxiliar);
			}
			else
			{
				// Without vBC, the base is the item total built from the unit price, quantity,
				// other charges and discount. All four properties must be numeric, because an
				// empty value makes Double.valueOf throw.
				double valorUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario", arrPropriedades));
				double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", arrPropriedades));
				double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc", arrPropriedades));
				double outros = Double.valueOf(procurarTagPersistencia("pszvOutr", arrPropriedades));
				double totalItem = ValorTotalItem.calcular(valorUnitario, quantidade, outros, desconto);
				baseCalculoICMS = Utils.arredondarTruncar(totalItem, 2, context);
			}

			double aliquotaICMS = Double.valueOf(procurarTagPersistencia("pICMS", arrImposto));

			pszAuxiliar = procurarTagPersistencia("vICMS", arrImposto);

			if(!Utils.fnTaVazio(pszAuxiliar))
				valorICMS = Double.valueOf(pszAuxiliar);
			else
				valorICMS = arredondarTruncar(aliquotaICMS / 100 * baseCalculoICMS, 2, context);
			
			pszAuxiliar = procurarTagPersistencia("pFCP", arrImposto);
			if(!Utils.fnTaVazio(pszAuxiliar))
			{
				aliquotaFCP = Double.valueOf(pszAuxiliar);

				pszAuxiliar = procurarTagPersistencia("vFCP", arrImposto);
				if(!Utils.fnTaVazio(pszAuxiliar))
				{
					valorFCP = Double.valueOf(pszAuxiliar);
				}
				else
				{
					valorFCP = arredondarTruncar(aliquotaFCP / 100 * baseCalculoICMS, 2, context);
				}
			}
			 
			String pszTag = Utils.D_CERQUILHA;
			arrDados[0] = "pszImpostoICMS" + pszTag + "ICMS00";
			arrDados[1] = "ICMSorig" + pszTag + procurarTagPersistencia("orig", arrImposto);
			arrDados[2] = "ICMSCST" + pszTag + procurarTagPersistencia("CST", arrImposto);
			arrDados[3] = "ICMSModBC" + pszTag + procurarTagPersistencia("modBC", arrImposto);
			arrDados[4] = "ICMSvBC" + pszTag + fnFormatarValor("%.2f", baseCalculoICMS);
			arrDados[5] = "ICMSpICMS" + pszTag + fnFormatarValor("%.2f", aliquotaICMS);
			arrDados[6] = "ICMSvICMS" + pszTag + fnFormatarValor("%.2f", valorICMS);
			
			// When pFCP is absent or 0, entries 7 and 8 are left null, so consumers must skip null
			// elements.
			if(aliquotaFCP != 0)
			{
				arrDados[7] = "ICMSpFCP" + pszTag + fnFormatarValor("%.2f", aliquotaFCP);
				arrDados[8] = "ICMSvFCP" + pszTag + fnFormatarValor("%.2f", valorFCP);
			}
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
	
	/**
	 * The single-phase ICMS is the quantity times the ad rem rate unless vICMSMono is given.
	 * Example: 10 units at 1.50 give 15.00.
	 */
	private String[] fnCalcularImpostoICMS02(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados = new String[5];
		
		try
		{
			double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", arrPropriedades));
			double adRemICMS = Double.valueOf(procurarTagPersistencia("adRemICMS", arrImposto));
			
			double valorICMSMono = 0;
			String lszValor = procurarTagPersistencia("vICMSMono", arrImposto);
			if(!fnTaVazio(lszValor))
				valorICMSMono = Double.valueOf(lszValor);
			else
				valorICMSMono = arredondarTruncar(quantidade * adRemICMS, 2, context);
			
			String pszTag = Utils.D_CERQUILHA;
			arrDados[0] = "pszImpostoICMS" + pszTag + "ICMS02";
			arrDados[1] = "ICMSorig" + pszTag + procurarTagPersistencia("orig", arrImposto);
			arrDados[2] = "ICMSCST" + pszTag + procurarTagPersistencia("CST", arrImposto);
			// The rate is copied as the raw persisted text, not reformatted to two decimals like
			// the computed value.
			arrDados[3] = "ICMSadRemICMS" + pszTag + procurarTagPersistencia("adRemICMS", arrImposto);
			arrDados[4] = "ICMSvICMSMono" + pszTag + fnFormatarValor("%.2f", valorICMSMono);
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}
	
	/**
	 * Works like ICMS02, with a second retained amount computed the same way from adRemICMSReten.
	 * Both rates are required even when both values are given.
	 */
	private String[] fnCalcularImpostoICMS15(String[] arrPropriedades, String[] arrImposto)
	{
		String[] arrDados = new String[7];
		
		try
		{
			double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade", arrPropriedades));
			double adRemICMS = Double.valueOf(procurarTagPersistencia("adRemICMS", arrImposto));
			double adRemICMSReten = Double.valueOf(procurarTagPersistencia("adRemICMSReten", arrImposto));
			
			double valorICMSMono = 0;
			String lszValor = procurarTagPersistencia("vICMSMono", arrImposto);
			if(!fnTaVazio(lszValor))
				valorICMSMono = Double.valueOf(lszValor);
			else
				valorICMSMono = arredondarTruncar(quantidade * adRemICMS, 2, context);
			
			double valorICMSMonoReten = 0;
			lszValor = procurarTagPersistencia("vICMSMonoReten", arrImposto);
			if(!fnTaVazio(lszValor))
				valorICMSMonoReten = Double.valueOf(lszValor);
			else
				valorICMSMonoReten = arredondarTruncar(quantidade * adRemICMSReten, 2, context);
			
			String pszTag = Utils.D_CERQUILHA;
			arrDados[0] = "pszImpostoICMS" + pszTag + "ICMS15";
			arrDados[1] = "ICMSorig" + pszTag + procurarTagPersistencia("orig", arrImposto);
			arrDados[2] = "ICMSCST" + pszTag + procurarTagPersistencia("CST", arrImposto);
			arrDados[3] = "ICMSadRemICMS" + pszTag + procurarTagPersistencia("adRemICMS", arrImposto);
			arrDados[4] = "ICMSvICMSMono" + pszTag + fnFormatarValor("%.2f", valorICMSMono);
			arrDados[5] = "ICMSadRemICMSReten" + pszTag + procurarTagPersistencia("adRemICMSReten", arrImposto);
			arrDados[6] = "ICMSvICMSMonoReten" + pszTag + fnFormatarValor("%.2f", valorICMSMonoReten);
		}
		catch(TelleviaException erro)
		{
			throw erro;
		}
		
		return arrDados;
	}

    private String[] fnCalcularImpostoICMS20(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        double vbc;
        double pRedBC;
        double vicms;
        double pFCP;
        double vBCFCP;
        double vFCP;
        try {
            // Each output slot is fixed to one field, so optional groups that are skipped leave
            // null entries in the array; callers must skip nulls rather than rely on the array
            // being packed.
            String[] arrImpostosICMS20 = new String[13];
            String vBC = procurarTagPersistencia("vBC",arrTagsImp);
            // A vBC given in the tags wins over the computed base, and the reduction below is
            // still applied to it.
            if(!fnTaVazio(vBC)){
                vbc = Double.valueOf(vBC);
            }else {
                // The computed base needs all four product tags (price, quantity, discount, other
                // costs) to be numeric. An empty or missing one throws NumberFormatException out
                // of this method.
                double vUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",arrTagsProd));
                double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",arrTagsProd));
                double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc",arrTagsProd));
                double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", arrTagsProd));

                double vTotal = ValorTotalItem.calcular(vUnitario, quantidade,outrasDespesas, desconto);
                vbc = arredondarTruncar(vTotal,2,context);
            }
            // Redução de Base de Calculo do ICMS
            double pRedBC1 = Double.valueOf(procurarTagPersistencia("pRedBC",arrTagsImp));
            // pRedBC briefly holds the fraction (20 -> 0.20) so the base can be reduced. The next
            // statements depend on it going back to the percentage before the rate and the output
            // use it.
            pRedBC = pRedBC1 / 100;
            // The reduction is rounded on its own and then subtracted, so the base keeps two
            // decimals. With base 100.00 and pRedBC 20: 100.00 - 20.00 = 80.00.
            vbc = vbc - arredondarTruncar((vbc * pRedBC), 2, context);
            pRedBC = pRedBC1;
            //----------------------------------------------------------------------------------
            // Aliquota ICMS
            vicms = Double.valueOf(procurarTagPersistencia("pICMS",arrTagsImp));
            // The rate is grossed up by the base reduction and rounded to two places. With pICMS
            // 12 and pRedBC 20 this gives 12 / 0.8 = 15.00. This only works because pRedBC was
            // restored to a percentage just above.
            vicms = arredondarTruncar((vicms / (1-(pRedBC/100))),2,context);
            //----------------------------------------------------------------------------------
            // Valor Final do ICMS
            String vIcms1 = procurarTagPersistencia("vICMS",arrTagsImp);
            double icms;
            if(!fnTaVazio(vIcms1)){
                icms = Double.valueOf(vIcms1);
            }else {
                // This uses the reduced base and the grossed-up rate. With base 80.00 and rate
                // 15.00 it gives 12.00. A vICMS in the tags replaces this value unchanged.
                icms = arredondarTruncar((vicms / 100) * vbc,2,context);
            }
            //----------------------------------------------------------------------------------
            // Aliquota Fundo de Combate a Pobreza
            String pFCP1 = procurarTagPersistencia("pFCP", arrTagsImp);
            if(!fnTaVazio(pFCP1)){
                pFCP = Double.valueOf(pFCP1);
                // Valor Base do Fundo de Combate a Pobreza
                String vVBCFCP = procurarTagPersistencia("vBCFCP", arrTagsImp);
                if(!fnTaVazio(vVBCFCP)){
                    vBCFCP = Double.valueOf(vVBCFCP);
                }else {
                    // Without an explicit FCP base, the reduced ICMS base is used, not the full
                    // item total.
                    vBCFCP = vbc;
                }
                // Valor do Fundo de Combate a Pobreza
                String vFCP1 = procurarTagPersistencia("vFCP", arrTagsImp);
                if(!fnTaVazio(vFCP1)){
                    vFCP = Double.valueOf(vFCP1);
                }else {
                    // With pFCP 2 and base 80.00, vFCP = 1.60.
                    vFCP = arredondarTruncar((pFCP / 100) * vBCFCP,2,context);
                }
            }else {
                pFCP = 0.00;
                vBCFCP = 0.00;
                vFCP = 0.00;
            }
            //----------------------------------------------------------------------------------
            arrImpostosICMS20[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMS20";
            arrImpostosICMS20[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMS20[2] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",arrTagsImp);
            arrImpostosICMS20[3] = "ICMSModBC"+D_CERQUILHA+procurarTagPersistencia("modBC",arrTagsImp);
            arrImpostosICMS20[4] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor("%.2f", pRedBC);
            arrImpostosICMS20[5] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor("%.2f", vbc);
            arrImpostosICMS20[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor("%.2f", vicms);
            arrImpostosICMS20[7] = "ICMSvICMS"+D_CERQUILHA+fnFormatarValor("%.2f", icms);
            // An FCP rate that is absent or zero keeps all three FCP fields out of the output,
            // even if vBCFCP or vFCP were supplied.
            if(pFCP != 0.00) {
                arrImpostosICMS20[8] = "ICMSvBCFCP" + D_CERQUILHA + fnFormatarValor("%.2f", vBCFCP);
                arrImpostosICMS20[9] = "ICMSpFCP" + D_CERQUILHA + fnFormatarValor("%.2f", pFCP);
                arrImpostosICMS20[10] = "ICMSvFCP"+D_CERQUILHA+fnFormatarValor("%.2f", vFCP);
            }
            String vvICMSDeson = procurarTagPersistencia("vICMSDeson",arrTagsImp);
            // Desoneration value and reason are written only as a pair, with the value taken
            // verbatim and not reformatted.
            if(!fnTaVazio(vvICMSDeson)){
                arrImpostosICMS20[11] = "ICMSvICMSDeson"+D_CERQUILHA+vvICMSDeson;
                arrImpostosICMS20[12] = "ICMSmotDesICMS"+D_CERQUILHA+procurarTagPersistencia("motDesICMS",arrTagsImp);
            }
            return arrImpostosICMS20;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMS40(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        try {
            // The array is sized for the case with desoneration. Without it, the last two slots
            // stay null.
            String[] arrImpostosICMS40 = new String[5];
            int i = 0;
            arrImpostosICMS40[i++] = "pszImpostoICMS"+D_CERQUILHA+"ICMS40";
            arrImpostosICMS40[i++] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMS40[i++] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",arrTagsImp);
            String vvICMSDeson = procurarTagPersistencia("vICMSDeson",arrTagsImp);
            if(!fnTaVazio(vvICMSDeson)){
                arrImpostosICMS40[i++] = "ICMSvICMSDeson"+D_CERQUILHA+vvICMSDeson;
                arrImpostosICMS40[i++] = "ICMSmotDesICMS"+D_CERQUILHA+procurarTagPersistencia("motDesICMS",arrTagsImp);
            }

            return arrImpostosICMS40;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMS53(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        try {
            String[] arrImpostosICMS53 = new String[5];
            // Despite the name, this is the item quantity. The monophase amount is quantity times
            // the ad rem rate, for example 10 x 0.15 = 1.50.
            double vItem = Double.valueOf(procurarTagPersistencia("pszQuantidade",arrTagsProd));
            // adRemICMSDif must be numeric even when vICMSMonoDif is supplied, because it is
            // parsed before that check.
            double aliqAD = Double.valueOf(procurarTagPersistencia("adRemICMSDif",arrTagsImp));
            double icmsTemp;
            String icmsTemp1 = procurarTagPersistencia("vICMSMonoDif",arrTagsImp);
            if(!fnTaVazio(icmsTemp1)){
                icmsTemp = Double.valueOf(icmsTemp1);
            }else {
                icmsTemp = arredondarTruncar((vItem * aliqAD),2,context);
            }
            int i = 0;
            arrImpostosICMS53[i++] = "pszImpostoICMS"+D_CERQUILHA+"ICMS53";
            arrImpostosICMS53[i++] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMS53[i++] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",arrTagsImp);
            // The ad rem rate is emitted as the raw tag text, while the amount is formatted with
            // two decimals.
            arrImpostosICMS53[i++] = "ICMSadRemICMSDif"+D_CERQUILHA+procurarTagPersistencia("adRemICMSDif",arrTagsImp);
            arrImpostosICMS53[i++] = "ICMSvICMSMonoDif"+D_CERQUILHA+fnFormatarValor("%.2f", icmsTemp);
            return arrImpostosICMS53;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMS60(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException {
        try {
            // Every value in this CST is copied as tag text without calculation or formatting.
            // Each optional group appears only when its first field is present.
            String[] arrImpostosICMS60 = new String[14];
            arrImpostosICMS60[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMS60";
            arrImpostosICMS60[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMS60[2] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",arrTagsImp);
            //----------------------------------------------------------------------------------
            String vvBCSTRet = procurarTagPersistencia("vBCSTRet",arrTagsImp);
            if(!fnTaVazio(vvBCSTRet)){
                arrImpostosICMS60[3] = "ICMSvBCSTRet"+D_CERQUILHA+vvBCSTRet;
                arrImpostosICMS60[4] = "ICMSpST"+D_CERQUILHA+procurarTagPersistencia("pST",arrTagsImp);
                arrImpostosICMS60[5] = "ICMSvICMSSubstituto"+D_CERQUILHA+procurarTagPersistencia("vICMSSubstituto",arrTagsImp);
                arrImpostosICMS60[6] = "ICMSvICMSSTRet"+D_CERQUILHA+procurarTagPersistencia("vICMSSTRet",arrTagsImp);
            }
            //----------------------------------------------------------------------------------
            String vvBCFCPSTRet = procurarTagPersistencia("vBCFCPSTRet", arrTagsImp);
            if(!fnTaVazio(vvBCFCPSTRet)){
                arrImpostosICMS60[7] = "ICMSvBCFCPSTRet"+D_CERQUILHA+vvBCFCPSTRet;
                arrImpostosICMS60[8] = "ICMSpFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("pFCPSTRet",arrTagsImp);
                arrImpostosICMS60[9] = "ICMSvFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("vFCPSTRet",arrTagsImp);
            }
            //----------------------------------------------------------------------------------
            String vpRedBCEfet = procurarTagPersistencia("pRedBCEfet",arrTagsImp);
            if(!fnTaVazio(vpRedBCEfet)){
                arrImpostosICMS60[10] = "ICMSpRedBCEfet"+D_CERQUILHA+vpRedBCEfet;
                arrImpostosICMS60[11] = "ICMSvBCEfet"+D_CERQUILHA+procurarTagPersistencia("vBCEfet",arrTagsImp);
                arrImpostosICMS60[12] = "ICMSpICMSEfet"+D_CERQUILHA+procurarTagPersistencia("pICMSEfet",arrTagsImp);
                arrImpostosICMS60[13] = "ICMSvICMSEfet"+D_CERQUILHA+procurarTagPersistencia("vICMSEfet",arrTagsImp);
            }
            return arrImpostosICMS60;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMS61(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        try {
            String[] arrImpostosICMS61 = new String[6];
            // The calculation uses the product quantity, not the qBCMonoRet tag that is emitted
            // below.
            double vItem = Double.valueOf(procurarTagPersistencia("pszQuantidade",arrTagsProd));
            // adRemICMSRet must parse as a number even when vICMSMonoRet is supplied.
            double aliqAD = Double.valueOf(procurarTagPersistencia("adRemICMSRet",arrTagsImp));
            double icmsTemp;
            String icmsTemp1 = procurarTagPersistencia("vICMSMonoRet",arrTagsImp);
            if(!fnTaVazio(icmsTemp1)){
                icmsTemp = Double.valueOf(icmsTemp1);
            }else {
                icmsTemp = arredondarTruncar((vItem * aliqAD),2,context);
            }
            int i = 0;
            arrImpostosICMS61[i++] = "pszImpostoICMS"+D_CERQUILHA+"ICMS61";
            arrImpostosICMS61[i++] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMS61[i++] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",arrTagsImp);
            arrImpostosICMS61[i++] = "ICMSqBCMonoRet"+D_CERQUILHA+procurarTagPersistencia("qBCMonoRet",arrTagsImp);
            arrImpostosICMS61[i++] = "ICMSadRemICMSRet"+D_CERQUILHA+procurarTagPersistencia("adRemICMSRet",arrTagsImp);
            arrImpostosICMS61[i++] = "ICMSvICMSMonoRet"+D_CERQUILHA+fnFormatarValor("%.2f", icmsTemp);
            return arrImpostosICMS61;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMS90(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        double vbc;
        double pRedBC;
        double vicms;
        double pFCP;
        double vBCFCP;
        double vFCP;
        try {
            String[] arrImpostosICMS90 = new String[13];
            String vBC = procurarTagPersistencia("vBC",arrTagsImp);
            if(!fnTaVazio(vBC)){
                vbc = Double.valueOf(vBC);
            }else {
                double vUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",arrTagsProd));
                double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",arrTagsProd));
                double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc",arrTagsProd));
                double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", arrTagsProd));

                double vTotal = ValorTotalItem.calcular(vUnitario, quantidade,outrasDespesas, desconto);
                vbc = arredondarTruncar(vTotal,2,context);
            }
            // Redução de Base de Calculo do ICMS
            String pRedBC1 = procurarTagPersistencia("pRedBC",arrTagsImp);
            // Unlike ICMS20, the reduction is optional here. When it is absent the base is left
            // intact and pRedBC is 0.
            if(!fnTaVazio(pRedBC1)){
                pRedBC = Double.valueOf(pRedBC1);
                // With base 100.00 and pRedBC 10: 100.00 - 10.00 = 90.00.
                vbc = vbc - arredondarTruncar(((pRedBC / 100) * vbc), 2, context);
            }else {
                pRedBC = 0.00;
            }
            //----------------------------------------------------------------------------------
            // Aliquota e Valor Final do ICMS
            String apICMS = procurarTagPersistencia("pICMS",arrTagsImp);
            double icms;
            // Without pICMS, both the rate and the value become 0 and any vICMS tag is ignored.
            if(!fnTaVazio(apICMS)){
                vicms = Double.valueOf(apICMS);
                String vIcms1 = procurarTagPersistencia("vICMS",arrTagsImp);
                if(!fnTaVazio(vIcms1)){
                    icms = Double.valueOf(vIcms1);
                }else {
                    icms = arredondarTruncar((vicms / 100) * vbc,2,context);
                }
            }else {
                vicms = 0.0;
                icms = 0.0;
            }
            //----------------------------------------------------------------------------------
            // Aliquota Fundo de Combate a Pobreza
            String pFCP1 = procurarTagPersistencia("pFCP", arrTagsImp);
            if(!fnTaVazio(pFCP1)){
                pFCP = Double.valueOf(pFCP1);
                // Valor Base do Fundo de Combate a Pobreza
                String vVBCFCP = procurarTagPersistencia("vBCFCP", arrTagsImp);
                if(!fnTaVazio(vVBCFCP)){
                    vBCFCP = Double.valueOf(vVBCFCP);
                }else {
                    vBCFCP = vbc;
                }
                // Valor do Fundo de Combate a Pobreza
                String vFCP1 = procurarTagPersistencia("vFCP", arrTagsImp);
                if(!fnTaVazio(vFCP1)){
                    vFCP = Double.valueOf(vFCP1);
                }else {
                    vFCP = arredondarTruncar((pFCP / 100) * vBCFCP,2,context);
                }
            }else {
                vFCP = 0.00;
                pFCP = 0.00;
                vBCFCP = 0.00;
            }
            //----------------------------------------------------------------------------------
            arrImpostosICMS90[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMS90";
            arrImpostosICMS90[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMS90[2] = "ICMSCST"+D_CERQUILHA+procurarTagPersistencia("CST",arrTagsImp);
            String modBC1 = procurarTagPersistencia("modBC",arrTagsImp);
            // The base, the rate and the ICMS value are emitted only when modBC is present.
            // Otherwise the computed values are dropped.
            if(!fnTaVazio(modBC1)){
                arrImpostosICMS90[3] = "ICMSModBC"+D_CERQUILHA+modBC1;
                arrImpostosICMS90[4] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor("%.2f", vbc);
                // A zero reduction is left out of the output, not written as 0.00.
                if(pRedBC != 0.00){
                    arrImpostosICMS90[5] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor("%.2f", pRedBC);
                }
                arrImpostosICMS90[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor("%.2f", vicms);
                arrImpostosICMS90[7] = "ICMSvICMS"+D_CERQUILHA+fnFormatarValor("%.2f", icms);
            }
            if(pFCP != 0.00){
                arrImpostosICMS90[8] = "ICMSvBCFCP"+D_CERQUILHA+fnFormatarValor("%.2f", vBCFCP);
                arrImpostosICMS90[9] = "ICMSpFCP"+D_CERQUILHA+fnFormatarValor("%.2f", pFCP);
                arrImpostosICMS90[10] = "ICMSvFCP"+D_CERQUILHA+fnFormatarValor("%.2f", vFCP);
            }
            String vvICMSDeson = procurarTagPersistencia("vICMSDeson",arrTagsImp);
            if(!fnTaVazio(vvICMSDeson)){
                arrImpostosICMS90[11] = "ICMSvICMSDeson"+D_CERQUILHA+vvICMSDeson;
                arrImpostosICMS90[12] = "ICMSmotDesICMS"+D_CERQUILHA+procurarTagPersistencia("motDesICMS",arrTagsImp);
            }
            return arrImpostosICMS90;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMSSN102(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        try {
            // Only origin and CSOSN are carried. The product tags are not read.
            String[] arrImpostosICMSSN102 = new String[3];
            int i = 0;
            arrImpostosICMSSN102[i++] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN102";
            arrImpostosICMSSN102[i++] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMSSN102[i++] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",arrTagsImp);
            return arrImpostosICMSSN102;
        }catch (TelleviaException ex){throw ex;}
    }

    private String[] fnCalcularImpostoICMSSN500(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        try {
            // These fields are passed through as tag text in the same slot layout as ICMS60, with
            // nulls for the groups that are absent.
            String[] arrImpostosICMSSN500 = new String[14];
            arrImpostosICMSSN500[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN500";
            arrImpostosICMSSN500[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMSSN500[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",arrTagsImp);
            //----------------------------------------------------------------------------------
            String vvBCSTRet = procurarTagPersistencia("vBCSTRet",arrTagsImp);
            if(!fnTaVazio(vvBCSTRet)){
                arrImpostosICMSSN500[3] = "ICMSvBCSTRet"+D_CERQUILHA+vvBCSTRet;
                arrImpostosICMSSN500[4] = "ICMSpST"+D_CERQUILHA+procurarTagPersistencia("pST",arrTagsImp);
                arrImpostosICMSSN500[5] = "ICMSvICMSSubstituto"+D_CERQUILHA+procurarTagPersistencia("vICMSSubstituto",arrTagsImp);
                arrImpostosICMSSN500[6] = "ICMSvICMSSTRet"+D_CERQUILHA+procurarTagPersistencia("vICMSSTRet",arrTagsImp);
            }
            //----------------------------------------------------------------------------------
            String vvBCFCPSTRet = procurarTagPersistencia("vBCFCPSTRet", arrTagsImp);
            if(!fnTaVazio(vvBCFCPSTRet)){
                // The base is read from the tags a second time instead of reusing vvBCFCPSTRet.
                // Both reads return the same key.
                arrImpostosICMSSN500[7] = "ICMSvBCFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("vBCFCPSTRet",arrTagsImp);
                arrImpostosICMSSN500[8] = "ICMSpFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("pFCPSTRet",arrTagsImp);
                arrImpostosICMSSN500[9] = "ICMSvFCPSTRet"+D_CERQUILHA+procurarTagPersistencia("vFCPSTRet",arrTagsImp);
            }
            //----------------------------------------------------------------------------------
            String vpRedBCEfet = procurarTagPersistencia("pRedBCEfet",arrTagsImp);
            if(!fnTaVazio(vpRedBCEfet)){
                arrImpostosICMSSN500[10] = "ICMSpRedBCEfet"+D_CERQUILHA+vpRedBCEfet;
                arrImpostosICMSSN500[11] = "ICMSvBCEfet"+D_CERQUILHA+procurarTagPersistencia("vBCEfet",arrTagsImp);
                arrImpostosICMSSN500[12] = "ICMSpICMSEfet"+D_CERQUILHA+procurarTagPersistencia("pICMSEfet",arrTagsImp);
                arrImpostosICMSSN500[13] = "ICMSvICMSEfet"+D_CERQUILHA+procurarTagPersistencia("vICMSEfet",arrTagsImp);
            }
            return arrImpostosICMSSN500;
        }catch (TelleviaException ex){throw ex;}
    }

    /**
     * This follows the same base, reduction and rate rules as ICMS90 but has no FCP block. Slots 8
     * and 9 carry the Simples credit instead.
     */
    private String[] fnCalcularImpostoICMSSN900(String[] arrTagsProd, String[] arrTagsImp) throws TelleviaException{
        double vbc;
        double pRedBC;
        double vicms;
        try {
            String[] arrImpostosICMSSN900 = new String[10];
            String vBC = procurarTagPersistencia("vBC",arrTagsImp);
            if(!fnTaVazio(vBC)){
                vbc = Double.valueOf(vBC);
            }else {
                double vUnitario = Double.valueOf(procurarTagPersistencia("pszPrecoUnitario",arrTagsProd));
                double quantidade = Double.valueOf(procurarTagPersistencia("pszQuantidade",arrTagsProd));
                double desconto = Double.valueOf(procurarTagPersistencia("pszvDesc",arrTagsProd));
                double outrasDespesas = Double.valueOf(procurarTagPersistencia("pszvOutr", arrTagsProd));

                double vTotal = ValorTotalItem.calcular(vUnitario, quantidade,outrasDespesas, desconto);
                vbc = arredondarTruncar(vTotal,2,context);
            }
            // Redução de Base de Calculo do ICMS
            String pRedBC1 = procurarTagPersistencia("pRedBC",arrTagsImp);
            if(!fnTaVazio(pRedBC1)){
                pRedBC = Double.valueOf(pRedBC1);
                vbc = vbc - arredondarTruncar(((pRedBC / 100) * vbc), 2, context);
            }else {
                pRedBC = 0.00;
            }
            //----------------------------------------------------------------------------------
            // Aliquota e Valor Final do ICMS
            String apICMS = procurarTagPersistencia("pICMS",arrTagsImp);
            double icms;
            if(!fnTaVazio(apICMS)){
                vicms = Double.valueOf(apICMS);
                String vIcms1 = procurarTagPersistencia("vICMS",arrTagsImp);
                if(!fnTaVazio(vIcms1)){
                    icms = Double.valueOf(vIcms1);
                }else {
                    icms = arredondarTruncar((vicms / 100) * vbc,2,context);
                }
            }else {
                vicms = 0.0;
                icms = 0.0;
            }
            //----------------------------------------------------------------------------------
            arrImpostosICMSSN900[0] = "pszImpostoICMS"+D_CERQUILHA+"ICMSSN900";
            arrImpostosICMSSN900[1] = "ICMSorig"+D_CERQUILHA+procurarTagPersistencia("orig",arrTagsImp);
            arrImpostosICMSSN900[2] = "ICMSCSOSN"+D_CERQUILHA+procurarTagPersistencia("CSOSN",arrTagsImp);
            String modBC1 = procurarTagPersistencia("modBC",arrTagsImp);
            if(!fnTaVazio(modBC1)){
                arrImpostosICMSSN900[3] = "ICMSModBC"+D_CERQUILHA+modBC1;
                arrImpostosICMSSN900[4] = "ICMSvBC"+D_CERQUILHA+fnFormatarValor("%.2f", vbc);
                if(pRedBC != 0.00){
                    arrImpostosICMSSN900[5] = "ICMSpRedBC"+D_CERQUILHA+fnFormatarValor("%.2f", pRedBC);
                }
                arrImpostosICMSSN900[6] = "ICMSpICMS"+D_CERQUILHA+fnFormatarValor("%.2f", vicms);
                arrImpostosICMSSN900[7] = "ICMSvICMS"+D_CERQUILHA+fnFormatarValor("%.2f", icms);
            }
            String apCredSN = procurarTagPersistencia("pCredSN",arrTagsImp);
            // The credit rate and credit value are copied verbatim and emitted only together,
            // keyed on pCredSN.
            if(!fnTaVazio(apCredSN)){
                arrImpostosICMSSN900[8] = "ICMSpCredSN"+D_CERQUILHA+apCredSN;
                arrImpostosICMSSN900[9] = "ICMSvCredICMSSN"+D_CERQUILHA+procurarTagPersistencia("vCredICMSSN",arrTagsImp);
            }
            return arrImpostosICMSSN900;
        }catch (TelleviaException ex){throw ex;}
    }

	/*
	 * Builds the tax entries for an NFC-e item from configuration read through the shared Context;
	 * each builder returns either a status code or an array of "tag" + D_CERQUILHA + "value" entries.
	 */

	/**
	 * Monta as entradas do imposto ISSQN a partir das tags do item (pszItem)
	 * e do imposto (pszImposto). Quando vBC nao e informado, e calculado a
	 * partir do preco, quantidade, desconto e acrescimo do item.<br/>
	 *********** *********** *********** ************
	 * vBC			
	 * vAliq	
	 * vISSQN		
	 * cMunFG		
	 * cListServ	
	 * vDeducao		
	 * vOutro		
	 * vDescIncond	
	 * vDescCond	
	 * vISSRet		
	 * indISS		
	 * cServico		
	 * cMun			
	 * cPais			
	 * nProcesso	
	 * indIncentivo
	 */
	private String[] fnCalcularImpostoISSQN(String[] pszItem, String[] pszImposto)
			throws TelleviaException {
		double dvBC = 0;
		double dvAliq = 0;
		double dvISSQN = 0;

		try {
			// There are seventeen slots in the fixed order listed in the method comment; optional
			// tags left empty stay null in their slots, so callers must skip nulls rather than
			// expect a packed array.
			String[] pszTemp = new String[17];

			// The base is taken from pszvBC only when that tag is non-empty; otherwise it comes
			// from the item's price, quantity, discount and surcharge, rounded or truncated to two
			// places by the context's rule.
			if (Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvBC", pszImposto))) {
				// These four item tags are parsed without an emptiness check, so any of them
				// missing or non-numeric makes Double.valueOf throw when vBC is absent.
				double precoItem = Double.valueOf(Utils.procurarTagPersistencia("pszPrecoUnitario", pszItem));
				double quantidade = Double.valueOf(Utils.procurarTagPersistencia("pszQuantidade", pszItem));
				double descontoItem = Double.valueOf(Utils.procurarTagPersistencia("pszvDesc", pszItem));
				double acrescimoItem = Double.valueOf(Utils.procurarTagPersistencia("pszvOutr", pszItem));
				double dTotal = ValorTotalItem.calcular(precoItem, quantidade, acrescimoItem, descontoItem);

				dvBC = Utils.arredondarTruncar(dTotal, 2, context);
			} else {
				dvBC = Double.valueOf(Utils.procurarTagPersistencia("pszvBC", pszImposto));
			}

			// With no rate, both vAliq and vISSQN stay 0 and are still written, as 0.0000 and
			// 0.00.
			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvAliq", pszImposto))) {
				dvAliq = Double.valueOf(Utils.procurarTagPersistencia("pszvAliq", pszImposto));
				// The tax is rate percent of the base, rounded to two places; for example, rate 5
				// on a base of 200.00 gives 10.00.
				dvISSQN = Utils.arredondarTruncar((dvAliq / 100) * dvBC, 2, context);
			}

			pszTemp[0] = "pszImpostoISS" + Utils.D_CERQUILHA + "ISSQN";
			// The value text comes from fnFormatarValor with a format of two decimals for amounts
			// and four for the rate.
			pszTemp[1] = "ISSQNvBC" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dvBC);
			pszTemp[2] = "ISSQNvAliq" + Utils.D_CERQUILHA + fnFormatarValor("%.4f", dvAliq);
			pszTemp[3] = "ISSQNvISSQN" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dvISSQN);
			pszTemp[4] = "ISSQNcMunFG" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcMunFG", pszImposto);
			pszTemp[5] = "ISSQNcListServ" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcListServ", pszImposto);

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDeducao", pszImposto))) {
				pszTemp[6] = "ISSQNvDeducao" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvDeducao", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvOutro", pszImposto))) {
				pszTemp[7] = "ISSQNvOutro" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvOutro", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescIncond", pszImposto))) {
				pszTemp[8] = "ISSQNvDescIncond" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvDescIncond", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvDescCond", pszImposto))) {
				pszTemp[9] = "ISSQNvDescCond" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvDescCond", pszImposto)));
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszvISSRet", pszImposto))) {
				pszTemp[10] = "ISSQNvISSRet" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", Double.valueOf(Utils.procurarTagPersistencia("pszvISSRet", pszImposto)));
			}

			// indISS, cMunFG, cListServ and indIncentivo are always written, even when their tag
			// is empty.
			pszTemp[11] = "ISSQNindISS" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszindISS", pszImposto);

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszcServico", pszImposto))) {
				pszTemp[12] = "ISSQNcServico" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcServico", pszImposto);
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszcMun", pszImposto))) {
				pszTemp[13] = "ISSQNcMun" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcMun", pszImposto);
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("pszcPais", pszImposto))) {
				pszTemp[14] = "ISSQNcPais" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszcPais", pszImposto);
			}

			if (!Utils.fnTaVazio(Utils.procurarTagPersistencia("psznProcesso", pszImposto))) {
				pszTemp[15] = "ISSQNnProcesso" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("psznProcesso", pszImposto);
			}

			pszTemp[16] = "ISSQNindIncentivo" + Utils.D_CERQUILHA + Utils.procurarTagPersistencia("pszindIncentivo", pszImposto);

			return pszTemp;
		} catch (TelleviaException dex) {
			throw dex;
		}
	}

	/**
	 * Carrega a configuracao de COFINS gravada (ALIQ, QTDE, NT ou OUTR).
	 * 
	 * @return retorno da configuracao aplicada, ou 0 se nenhuma estiver definida
	 */
	private int fnCarregarCOFINS() throws TelleviaException {
		try {
			String[] pszTemp = null;
			// The groups are tried in the fixed order ALIQ, QTDE, NT and OUTR, and only the first
			// one with a non-empty CST is applied, so a CST in an earlier group hides any later
			// one.
			String pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				String pCOFINS = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSALIQ\\pCOFINS", 1, context);
				pCOFINS = Utils.fnNormalizarDecimais(pCOFINS);
				pszTemp = new String[]{pszCST, pCOFINS};
				// The COFINS base is cleared before each configuration so a value from an earlier
				// item is not carried over.
				setvBCCOFINS("");
				return this.fnConfigCofinsAliq(pszTemp);
			}

			pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				String vAliqProd = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSQTDE\\vAliqProd", 1, context);
				pszTemp = new String[]{pszCST, vAliqProd};
				setvBCCOFINS("");
				return this.fnConfigCofinsQtde(pszTemp);
			}

			pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSNT\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				pszTemp = new String[]{pszCST};
				setvBCCOFINS("");
				return this.fnConfigCofinsNT(pszTemp);
			}

			pszCST = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\CST", 1, context);
			if (!Utils.fnTaVazio(pszCST)) {
				String pCOFINS = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\pCOFINS", 1, context);
				pCOFINS = Utils.fnNormalizarDecimais(pCOFINS);

				String vAliqProd = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSOUTR\\vAliqProd", 1, context);
				pszTemp = new String[]{pszCST, pCOFINS, vAliqProd};
				setvBCCOFINS("");
				return this.fnConfigCofinsOutr(pszTemp);
			} else {
				// A return of 0 here means no COFINS group is configured; the ST loader below uses
				// 1 for the same case.
				return 0;
			}
		} catch (TelleviaException dex) {
			throw dex;
		}
	}

	/**
	 * Carrega a configuracao de COFINSST gravada (pCOFINS ou vAliqProd).
	 * 
	 * @return retorno da configuracao aplicada, ou 1 se nenhuma estiver definida
	 */
	private int fnCarregarCOFISST() throws TelleviaException {
		String[] pszTemp = new String[2];

		try {
			// pCOFINS takes precedence over vAliqProd; only one of the two slots is ever filled
			// and the other stays null.
			String pCOFINS = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\pCOFINS", 1, context);
			if (!Utils.fnTaVazio(pCOFINS)) {
				pszTemp[0] = Utils.fnNormalizarDecimais(pCOFINS);
				return this.fnConfigCofinsst(pszTemp);
			}

			String vAliqProd = Utils.pesquisarValor("IMPOSTO\\COFINS\\COFINSST\\vAliqProd", 1, context);
			if (!Utils.fnTaVazio(vAliqProd)) {
				pszTemp[1] = vAliqProd;
				return this.fnConfigCofinsst(pszTemp);
			}

			return 1;
		} catch (TelleviaException dex) {
			throw dex;
		}
	}
	
	/**
	 * Loads the stored fuel data for the item and returns 1 when no cProdANP is configured.
	 */
	private int fnCarregarCombustivel() throws TelleviaException {
		String[] pszTemp= new String[14];

		try {
			String cProdANP = Utils.pesquisarValor("PROD\\COMB\\cProdANP", 1, context);
			if(Utils.fnTaVazio(cProdANP))
				return 1;
			else 
			{
				pszTemp[0] = cProdANP;
				// Slot 1 and slots 8 to 12 are always passed as empty strings.
				pszTemp[1] = "";
				pszTemp[2] = Utils.pesquisarValor("PROD\\COMB\\CODIF", 1, context);
				pszTemp[3] = Utils.pesquisarValor("PROD\\COMB\\qTemp", 1, context);			
				pszTemp[4] = Utils.pesquisarValor("PROD\\COMB\\UFCons", 1, context);			
				pszTemp[5] = Utils.pesquisarValor("PROD\\CIDE\\qBCProd", 1, context);			
				pszTemp[6] = Utils.pesquisarValor("PROD\\CIDE\\vAliqProd", 1, context);			
				pszTemp[7] = Utils.pesquisarValor("PROD\\CIDE\\vCIDE", 1, context);	
				
				pszTemp[8] = "";
				pszTemp[9] = "";						
				pszTemp[10] = "";
				pszTemp[11] = "";				
				pszTemp[12] = "";
				pszTemp[13] = "";
						
				String aux = Utils.pesquisarValor("PROD\\COMB\\descANP", 1, context);
				// Slot 13 starts as "" so the appends below never operate on null, even when
				// descANP is empty.
				if(!Utils.fnTaVazio(aux)) pszTemp[13] = "descANP=" + aux + ";";
				
				aux = Utils.pesquisarValor("PROD\\COMB\\pGLP", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "pGLP=" + aux + ";";
				
			    aux = Utils.pesquisarValor("PROD\\COMB\\pGNn", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "pGNn=" + aux + ";";
				
				aux = Utils.pesquisarValor("PROD\\COMB\\pGNi", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "pGNi=" + aux + ";";
				
				aux = Utils.pesquisarValor("PROD\\COMB\\vPart", 1, context);
				if(!Utils.fnTaVazio(aux)) pszTemp[13] += "vPart=" + aux + ";";
					
				return this.fnConfCombustivel(pszTemp);	
			}

		} catch (TelleviaException dex) {
			throw dex;
		}
	}

	// Loads the first configured ICMS group and passes its values on; returns 1 when no group is set.
	private int fnCarregarICMS(String vBC) {
		// Stays 1 unless a group matches. Every matching branch returns its fnConfigIcms result
		// directly, so this value is only returned when no group has an orig.
		int iRetorno = 1;
		String[] params;
		String orig, CST, modBC, modBCST, pRedBC, pRedBCST, pMVAST, vBCST, pICMSST, pICMSDeson, vBCSTRet, vICMSSTRet, vBCSTDest, vICMSSTDest;
		String motDesICMS, vICMSDeson, UFST, pBCOp, CSOSN, pCredSN, vCredICMSSN;
		String pBCEfetRet, pICMSEfetRet, pDif, vICMSOp, vICMSDif;
		String vBCEfet, vICMSEfet, pST;
		String vICMSSubstituto, pFCPSTRet, pFCPST, pFCP;

		boolean isExist;

		// Read once before the search; only groups that have FCP or effective-base fields compare
		// this value against 400.
		String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

		try {
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\orig", 1, context);
			// A group counts as configured only when fnTaVazio reports its orig as non-empty. The
			// other fields of that group are read without being checked.
			isExist = !Utils.fnTaVazio(orig);

			// Groups are tried in a fixed order, and the first one with an orig wins. If several
			// groups are configured, the later ones are ignored, so changing this order changes
			// which group is emitted.
			if (isExist){
			    CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\CST", 1, context);
			    modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\modBC", 1, context);
			    // Starts as null so that below version 400 the array still has its full length,
			    // with a null in the FCP slot instead of a shorter array.
			    pFCP = null;

			    // versaoNT is parsed again in every group that reads FCP fields, so a non-numeric
			    // or absent VersaoNT fails here with NumberFormatException, which the
			    // TelleviaException catch below does not handle. Groups without a version check
			    // never parse it.
			    if(Integer.parseInt(versaoNT) >= 400){
			       pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
			       // Percentages and amounts pass through fnNormalizarDecimais before use. Codes
			       // such as orig, CST, modBC and motDesICMS are passed as read.
			       pFCP = Utils.fnNormalizarDecimais(pFCP);
			    }

			    // setvBCICMS("") is called only in some branches (00, 20, 40, 60, 90, SN102,
			    // SN500, SN900). The others leave whatever value was set earlier, so adding or
			    // removing this call changes what they leave behind.
			    setvBCICMS("");
				// The position of each value in params is the contract with fnConfigIcms00. vBC
				// comes from the caller, not from the group, and pFCP is null when VersaoNT is
				// below 400.
				params = new String[] {orig, CST, modBC, vBC, pFCP};
				return fnConfigIcms00(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBC", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				// Both FCP slots are nulled first so the array keeps eleven entries whatever the
				// version is.
				pFCP = null;
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// The ST fields vBCST and the others come from the group, while the own-operation
				// base vBC comes from the caller's argument.
				params = new String[] {orig, CST, modBC, vBC, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, pFCP, pFCPST};
				return fnConfigIcms10(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				pICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\vICMSDeson", 1, context);
				pICMSDeson = Utils.fnNormalizarDecimais(pICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\motDesICMS", 1, context);
				pFCP = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
				}

				setvBCICMS("");
				// The slot after vBC is filled from the vICMSDeson key, even though the local
				// variable is called pICMSDeson.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, pICMSDeson, motDesICMS, pFCP};		

				return fnConfigIcms20(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\CST", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				vICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\vICMSDeson", 1, context);
				vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\motDesICMS", 1, context);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// This group has no modBC or vBC slot. Its array starts with the ST fields, and
				// pFCPST is its only version-dependent entry.
				params = new String[] {orig, CST, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, vICMSDeson, motDesICMS, pFCPST};

				return fnConfigIcms30(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\CST", 1, context);
				// pMVAST is used here to hold the value read from the vICMSDeson key. The array
				// below therefore carries that amount in its third slot.
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\vICMSDeson", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS40\\motDesICMS", 1, context);

				setvBCICMS("");
				params = new String[] {orig, CST, pMVAST, motDesICMS};

				return fnConfigIcms40(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				vICMSOp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSOp", 1, context);
				vICMSOp = Utils.fnNormalizarDecimais(vICMSOp);
				pDif = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pDif", 1, context);
				pDif = Utils.fnNormalizarDecimais(pDif);
				vICMSDif = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\vICMSDif", 1, context);
				vICMSDif = Utils.fnNormalizarDecimais(vICMSDif);
				pFCP = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
				}

				// pFCP is last, after the deferral fields pDif and vICMSDif. It is null when the
				// version is below 400.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, vICMSOp, pDif, vICMSDif, pFCP};

				return fnConfigIcms51(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\CST", 1, context);
				vBCSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCSTRet", 1, context);
				vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
				vICMSSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSTRet", 1, context);
				vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
				// Seven fields are nulled before the version check, so below 400 the array still
				// has eleven entries with nulls in the retained-FCP and effective-base slots.
				pFCPSTRet = null;
				pST = null;
				vICMSSubstituto = null;
				vBCEfet = null;
				pBCEfetRet = null;
				pICMSEfetRet = null;
				vICMSEfet = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
					pFCPSTRet = Utils.fnNormalizarDecimais(pFCPSTRet);
					pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
					pST = Utils.fnNormalizarDecimais(pST);
					vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
					vICMSSubstituto = Utils.fnNormalizarDecimais(vICMSSubstituto);
					// The pRedBCEfet key is stored in pBCEfetRet, and pICMSEfet in pICMSEfetRet.
					// The key names and the variable names differ.
					pBCEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
					pBCEfetRet = Utils.fnNormalizarDecimais(pBCEfetRet);
					vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
					vBCEfet = Utils.fnNormalizarDecimais(vBCEfet);
					pICMSEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
					pICMSEfetRet = Utils.fnNormalizarDecimais(pICMSEfetRet);
					vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
					vICMSEfet = Utils.fnNormalizarDecimais(vICMSEfet);
				}

				setvBCICMS("");
				// The order is: retained ST base and value, then FCP and pST, then the substitute
				// value, and last the effective reduction, base, rate and value.
				params = new String[] {orig, CST, vBCSTRet, vICMSSTRet, pFCPSTRet, pST,
						vICMSSubstituto, pBCEfetRet, vBCEfet, pICMSEfetRet, vICMSEfet};

				return fnConfigIcms60(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				vICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\vICMSDeson", 1, context);
				vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\motDesICMS", 1, context);
				pFCP = null;
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// The array layout is the same as for ICMS90, with fourteen entries. The only
				// difference is that this branch does not clear vBCICMS.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST, vBCST,
						pICMSST, vICMSDeson, motDesICMS, pFCP, pFCPST};

				return fnConfigIcms70(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				vICMSDeson = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\vICMSDeson", 1, context);
				vICMSDeson = Utils.fnNormalizarDecimais(vICMSDeson);
				motDesICMS = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\motDesICMS", 1, context);
				pFCP = null;
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
					pFCP = Utils.fnNormalizarDecimais(pFCP);
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				setvBCICMS("");
				params = new String[] {orig, CST, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST, vBCST,
						pICMSST, vICMSDeson, motDesICMS, pFCP, pFCPST};

				return fnConfigIcms90(params);
			}
			
			// ICMSPart has no version-dependent fields, so versaoNT is never parsed on this path.
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\CST", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pBCOp = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\pBCOp", 1, context);
				pBCOp = Utils.fnNormalizarDecimais(pBCOp);
				UFST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSPart\\UFST", 1, context);

				// UFST is passed last and is not normalized, because it is read as a code rather
				// than a number.
				params = new String[] {orig, CST, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST,
						vBCST, pICMSST, pBCOp, UFST};

				return fnConfigIcmsPart(params);
			}
			
			// ICMSST carries both retained and destination ST values, and none of them depend on
			// the version.
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\CST", 1, context);
				vBCSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTRet", 1, context);
				vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
				vICMSSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTRet", 1, context);
				vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
				vBCSTDest = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vBCSTDest", 1, context);
				vBCSTDest = Utils.fnNormalizarDecimais(vBCSTDest);
				vICMSSTDest = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSST\\vICMSSTDest", 1, context);
				vICMSSTDest = Utils.fnNormalizarDecimais(vICMSSTDest);

				params = new String[] {orig, CST, vBCSTRet, vICMSSTRet, vBCSTDest, vICMSSTDest};

				return fnConfigIcmsST(params);
			}
			
			// The Simples Nacional groups read CSOSN in place of CST. It fills the second slot of
			// params in the same way CST does.
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\CSOSN", 1, context);
				pCredSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\pCredSN", 1, context);
				pCredSN = Utils.fnNormalizarDecimais(pCredSN);
				vCredICMSSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN101\\vCredICMSSN", 1, context);
				vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);

				params = new String[] {orig, CSOSN, pCredSN, vCredICMSSN};

				return fnConfigIcmsSN101(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN102\\CSOSN", 1, context);

				setvBCICMS("");
				// This is the shortest group, with only origin and CSOSN, and it clears vBCICMS
				// before returning.
				params = new String[] {orig, CSOSN};

				return fnConfigIcmsSN102(params);
			}
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\CSOSN", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pCredSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pCredSN", 1, context);
				pCredSN = Utils.fnNormalizarDecimais(pCredSN);
				vCredICMSSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\vCredICMSSN", 1, context);
				vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				// The credit fields pCredSN and vCredICMSSN follow the ST fields, and pFCPST comes
				// last.
				params = new String[] {orig, CSOSN, modBCST, pMVAST, pRedBCST, vBCST, pICMSST,
				pCredSN, vCredICMSSN, pFCPST};

				return fnConfigIcmsSN201(params);
			}							
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\CSOSN", 1, context);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}					
				
				// This is the same as SN201 without the credit fields, giving eight entries.
				params = new String[] {orig, CSOSN, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, pFCPST};
				
				return fnConfigIcmsSN202(params);
			}					
			
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\CSOSN", 1, context);
				vBCSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCSTRet", 1, context);
				vBCSTRet = Utils.fnNormalizarDecimais(vBCSTRet);
				vICMSSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSTRet", 1, context);
				vICMSSTRet = Utils.fnNormalizarDecimais(vICMSSTRet);
				pFCPSTRet = null;
				pST = null;
				vICMSSubstituto = null;
				pBCEfetRet = null;
				vBCEfet = null;
				pICMSEfetRet = null;
				vICMSEfet = null;

				// This mirrors the ICMS60 block with the same key names and the same eleven-entry
				// layout. Below 400 the last seven entries are null.
				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, context);
					pFCPSTRet = Utils.fnNormalizarDecimais(pFCPSTRet);
					pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, context);
					pST = Utils.fnNormalizarDecimais(pST);
					vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, context);
					vICMSSubstituto = Utils.fnNormalizarDecimais(vICMSSubstituto);
					pBCEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, context);
					pBCEfetRet = Utils.fnNormalizarDecimais(pBCEfetRet);
					vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, context);
					vBCEfet = Utils.fnNormalizarDecimais(vBCEfet);
					pICMSEfetRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, context);
					pICMSEfetRet = Utils.fnNormalizarDecimais(pICMSEfetRet);
					vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, context);
					vICMSEfet = Utils.fnNormalizarDecimais(vICMSEfet);
				}

				setvBCICMS("");
				params = new String[] {orig, CSOSN, vBCSTRet, vICMSSTRet, pFCPSTRet, pST, vICMSSubstituto,
						pBCEfetRet, vBCEfet, pICMSEfetRet, vICMSEfet};
				
				return fnConfigIcmsSN500(params);
			}
										
			orig = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\orig", 1, context);
			isExist = !Utils.fnTaVazio(orig);

			if(isExist)
			{
				CSOSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\CSOSN", 1, context);
				modBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBC", 1, context);
				pRedBC = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBC", 1, context);
				pRedBC = Utils.fnNormalizarDecimais(pRedBC);
				modBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\modBCST", 1, context);
				pMVAST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pMVAST", 1, context);
				pMVAST = Utils.fnNormalizarDecimais(pMVAST);
				pRedBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pRedBCST", 1, context);
				pRedBCST = Utils.fnNormalizarDecimais(pRedBCST);
				vBCST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vBCST", 1, context);
				vBCST = Utils.fnNormalizarDecimais(vBCST);
				pICMSST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pICMSST", 1, context);
				pICMSST = Utils.fnNormalizarDecimais(pICMSST);
				pCredSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pCredSN", 1, context);
				pCredSN = Utils.fnNormalizarDecimais(pCredSN);
				vCredICMSSN = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\vCredICMSSN", 1, context);
				vCredICMSSN = Utils.fnNormalizarDecimais(vCredICMSSN);
				pFCPST = null;

				if(Integer.parseInt(versaoNT) >= 400)
				{
					pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, context);
					pFCPST = Utils.fnNormalizarDecimais(pFCPST);
				}

				setvBCICMS("");
				// This is the widest Simples layout, with thirteen entries: both the own-operation
				// and ST bases, then the credit, then pFCPST.
				params = new String[] {orig, CSOSN, modBC, pRedBC, vBC, modBCST, pMVAST, pRedBCST, vBCST, pICMSST,
						pCredSN, vCredICMSSN, pFCPST};
				
				return fnConfigIcmsSN900(params);
			}	
			
		} catch (TelleviaException e) {
			// TelleviaException from lookups or config calls is passed up unchanged. Runtime
			// exceptions are not caught.
			throw e;
		}

		return iRetorno;
	}

    /*
     * Builds the tax groups of an NFC-e item as "name" + D_CERQUILHA + "value" string arrays and
     * stores them through the inherited setters; every method here either returns 1 or throws
     * TelleviaException, never another error code.
     */

    /**
     * Reads the sixteen ISSQN fields from configuration in the fixed order fnConfigIssqn expects;
     * only cValorImposto comes from the caller and fills slot 1.
     */
    private int fnCarregarISS(String cValorImposto)
    {
        String[] iss;
        
        try
        {
            iss = new String[16];
            iss[0] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vBC", 1, context));
            iss[1] = cValorImposto;
            iss[2] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSQN", 1, context));
            iss[3] = pesquisarValor("IMPOSTO\\ISSQN\\cMunFG", 1, context);
            iss[4] = pesquisarValor("IMPOSTO\\ISSQN\\cListServ", 1, context);
            iss[5] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDeducao", 1, context));
            iss[6] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vOutro", 1, context));
            iss[7] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescIncond", 1, context));
            iss[8] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vDescCond", 1, context));
            iss[9] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\ISSQN\\vISSRet", 1, context));
            iss[10] = pesquisarValor("IMPOSTO\\ISSQN\\indISS", 1, context);
            iss[11] = pesquisarValor("IMPOSTO\\ISSQN\\cServico", 1, context);
            iss[12] = pesquisarValor("IMPOSTO\\ISSQN\\cMun", 1, context);
            iss[13] = pesquisarValor("IMPOSTO\\ISSQN\\cPais", 1, context);
            iss[14] = pesquisarValor("IMPOSTO\\ISSQN\\nProcesso", 1, context);
            iss[15] = pesquisarValor("IMPOSTO\\ISSQN\\indIncentivo", 1, context);
            
            // The ISSQN base is cleared before the group is configured, so no earlier base remains
            // alongside the new group.
            setvBCISSQN("");
            
            return fnConfigIssqn(iss);
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    // "S" carrega ISS; "T", "I", "F" ou sem indicador carregam ICMS
    private int fnCarregarImpostos(String cImposto)
    {
        try
        {
            String cImpostoTratado = fnTratarSeparadorDecimais(cImposto);
            
            if(cImpostoTratado.contains("S"))
            {
                // The rate arrives with an "S" marker and no decimal point, so the marker and any
                // dots are stripped and the result is divided by 100; for example "S0500" becomes
                // 500 / 100 and is formatted as "5.00". A value with letters besides "S" makes
                // parseDouble throw NumberFormatException, which the TelleviaException catch does
                // not handle.
                cImpostoTratado = fnFormatarValor("%.2f", (Double.parseDouble(cImpostoTratado.replace("S", "").replace(".", ""))/100));
                // ISS is read from configuration only when no ISS group is stored yet, so a group
                // set earlier is never overwritten by this call.
                if (getImpostoISS() == null)
                    fnCarregarISS(cImpostoTratado);
            }
            
            else if(cImpostoTratado.contains("T"))
            {
                // Same scaling as the "S" branch: "T1800" becomes 1800 / 100, giving "18.00",
                // which is passed on as the ICMS rate.
                cImpostoTratado = fnFormatarValor("%.2f", (Double.parseDouble(cImpostoTratado.replace("T", "").replace(".", ""))/100));
                if (getImpostoICMS() == null)
                    fnCarregarICMS(cImpostoTratado);
            }
            
            else if(cImpostoTratado.contains("I") || cImpostoTratado.contains("F"))
            {
                // "I" and "F" always load ICMS with a rate of "0.00", whatever digits come with
                // the marker.
                if (getImpostoICMS() == null)
                {
                    cImpostoTratado = "0.00";
                    fnCarregarICMS(cImpostoTratado);
                }
            }
            
            else
            {
                // With no marker the text from fnTratarSeparadorDecimais is passed as is, without
                // the divide by 100 applied to "S" and "T".
                if (getImpostoICMS() == null)
                    fnCarregarICMS(cImpostoTratado);
            }
            
            // PIS, PIS-ST, COFINS, COFINS-ST and fuel data are loaded whatever the marker was,
            // each only if its group is still empty.
            if (getImpostoPIS() == null)
                fnCarregarPIS();
            if (getImpostoPISST() == null)
                fnCarregarPISST();
            if (getImpostoCOFINS() == null)
                fnCarregarCOFINS();
            if (getImpostoCOFINSST() == null)
                fnCarregarCOFISST();
            if (getCombustivel() == null)
                fnCarregarCombustivel();
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * PIS groups are tried in a fixed order, ALIQ, QTDE, NT, then OUTR, and the first one with a
     * non-empty CST wins; later groups are not read. If no CST is set, nothing is configured and 1
     * is still returned.
     */
    private int fnCarregarPIS()
    {
        String[] pisAliq;
        String[] pisQtde;
        String[] pisNT;
        String[] pisOutro;
        
        try
        {
            pisAliq = new String[2];
            pisNT = new String[1];
            pisQtde = new String[2];
            pisOutro = new String[3];

            pisAliq[0] = pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\CST", 1, context);
            if(!fnTaVazio(pisAliq[0]))
            {
                pisAliq[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISALIQ\\pPIS", 1, context));
                
                setvBCPIS("");
                
                return fnConfigPisAliq(pisAliq);
            }
            
            pisQtde[0] = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\CST", 1, context);
            if(!fnTaVazio(pisQtde[0]))
            {
                // vAliqProd is passed as read, without decimal normalising, unlike pPIS in the
                // ALIQ and OUTR groups.
                pisQtde[1] = pesquisarValor("IMPOSTO\\PIS\\PISQTDE\\vAliqProd", 1, context);
                
                setvBCPIS("");
                
                return fnConfigPisQtde(pisQtde);
            }
            
            pisNT[0] = pesquisarValor("IMPOSTO\\PIS\\PISNT\\CST", 1, context);
            if(!fnTaVazio(pisNT[0]))
            {
                setvBCPIS("");
                
                return fnConfigPisNT(pisNT);
            }
            
            pisOutro[0] = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\CST", 1, context);
            if(!fnTaVazio(pisOutro[0]))
            {
                pisOutro[1] = fnNormalizarDecimais(pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\pPIS", 1, context));
                pisOutro[2] = pesquisarValor("IMPOSTO\\PIS\\PISOUTR\\vAliqProd", 1, context);
                
                setvBCPIS("");
                
                return fnConfigPisOutr(pisOutro);
            }

            return 1;
        }
        
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * pPIS takes precedence over vAliqProd; only one of the two slots is ever filled, and the
     * other stays null in the array passed to fnConfigPisst.
     */
    private int fnCarregarPISST()
    {
        String[] pisST;
        
        String cPPIS;
        String cVAliqProd;
        
        try
        {
            pisST = new String[2];
            
            cPPIS = pesquisarValor("IMPOSTO\\PIS\\PISST\\pPIS", 1, context);
            if(!fnTaVazio(cPPIS))
            {
                pisST[0] = fnNormalizarDecimais(cPPIS);
                
                return fnConfigPisst(pisST);
            }
            
            cVAliqProd = pesquisarValor("IMPOSTO\\PIS\\PISST\\vAliqProd", 1, context);
            if(!fnTaVazio(cVAliqProd))
            {
                pisST[1] = cVAliqProd;
                
                return fnConfigPisst(pisST);
            }

            return 1;
        }
        
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINS(String cTipoImposto, String cParam)
    {
        String[] cParametros;
        
        try
        {
            // The limit of 7 keeps any semicolons past the sixth field inside the last element. A
            // string with fewer fields than the chosen group reads makes the index throw
            // ArrayIndexOutOfBoundsException, which is not a TelleviaException and is not caught
            // here. String.split never returns null, so the null branch does not run.
            cParametros = cParam.split(";", 7);
            
            if(cParametros == null)
            {
                throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
            }
            
            else if(cTipoImposto.equals("COFINSALIQ"))
            {
                // Field order for COFINSALIQ is CST;vBC;pCOFINS;vCOFINS, matching the parameters
                // of fnConfImpostoCOFINSAliq.
                return fnConfImpostoCOFINSAliq(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("COFINSQTDE"))
            {
                return fnConfImpostoCOFINSQtde(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("COFINSNT"))
            {
                return fnConfImpostoCOFINSNT(cParametros[0]);
            }
            
            else if(cTipoImposto.equals("COFINSOUTR"))
            {
                // Field order for COFINSOUTR is CST;vBC;pCOFINS;qBCProd;vAliqProd;vCOFINS.
                return fnConfImpostoCOFINSOutr(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5]);
            }
            
            else
            {
                throw new TelleviaException(-99, "Erro encontrado: " + cTipoImposto + " invalido para configuracao");
            }
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINSAliq(String cCST, String cVBC, String cPCOFINS, String cVCOFINS)
    {
        String[] cofinsAliq;
        
        try
        {
            // Amounts are normalised before validation, so the patterns below check the normalised
            // text, not the raw input.
            cVBC = fnNormalizarDecimais(cVBC);
            cPCOFINS = fnNormalizarDecimais(cPCOFINS);
            cVCOFINS = fnNormalizarDecimais(cVCOFINS);
            
            cofinsAliq = new String[5];
            
            cofinsAliq[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSAliq";
            
            // CST and pCOFINS are required; vBC and vCOFINS are optional, and their slots stay
            // null when empty.
            if(fnTaVazio(cCST) || fnTaVazio(cPCOFINS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSALIQ invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsAliq[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            // The COFINS base is stored even when empty, which clears any earlier value.
            setvBCCOFINS(cVBC);
            if(!fnTaVazio(cVBC))
            {
                if(!cVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                
                cofinsAliq[2] = "pszvBC" + Utils.D_CERQUILHA + cVBC;
            }
            // The rate allows up to 3 integer digits and 2 to 4 decimals, for example "7.60" or
            // "100.0000"; the error text says pPIS although the field is pCOFINS.
            if(!cPCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
            }
            cofinsAliq[3] = "pszpCOFINS" + Utils.D_CERQUILHA + cPCOFINS;
            
            if(!fnTaVazio(cVCOFINS))
            {
                if(!cVCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                }
                
                cofinsAliq[4] = "pszvCOFINS" + Utils.D_CERQUILHA + cVCOFINS;
            }
            
            setImpostoCOFINS(cofinsAliq);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    /**
     * The NT group carries only the CST; the base is cleared because no base applies.
     */
    private int fnConfImpostoCOFINSNT(String cCST)
    {
        String[] cofinsNT;
        
        try
        {
            cofinsNT = new String[2];
            
            cofinsNT[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSNT";
            
            if(fnTaVazio(cCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSNT invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsNT[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            setvBCCOFINS("");
            
            setImpostoCOFINS(cofinsNT);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINSOutr(String cCST, String cVBC, String cPCOFINS, String cQBCProd, String cVAliqProd, String cVCOFINS)
    {
        String[] cofinsOutr;
        
        try
        {
            cVBC = fnNormalizarDecimais(cVBC);
            cPCOFINS = fnNormalizarDecimais(cPCOFINS);
            cQBCProd = fnNormalizarDecimais(cQBCProd);
            cVAliqProd = fnNormalizarDecimais(cVAliqProd);
            cVCOFINS = fnNormalizarDecimais(cVCOFINS);
            
            cofinsOutr = new String[7];
            
            cofinsOutr[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSOutr";
            
            if(fnTaVazio(cCST))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSOUTR invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsOutr[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            // The base and rate are written only when pCOFINS is given; with no rate, vBC is
            // ignored and the stored base is left unchanged.
            if(!fnTaVazio(cPCOFINS))
            {
                setvBCCOFINS(cVBC);
                if(!fnTaVazio(cVBC))
                {
                    if(!cVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                    }
                    cofinsOutr[2] = "pszvBC" + Utils.D_CERQUILHA + cVBC;
                }
                if(!cPCOFINS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: pCOFINS invalido");
                }
                cofinsOutr[3] = "pszpCOFINS" + Utils.D_CERQUILHA + cPCOFINS;
            }
            
            // qBCProd is considered only together with vAliqProd, so a quantity without a per-unit
            // rate is dropped without an error.
            if(!fnTaVazio(cVAliqProd))
            {
                if(!fnTaVazio(cQBCProd))
                {
                    // The quantity pattern requires a decimal point but allows 0 to 4 decimals, so
                    // "10." passes and "10" is rejected.
                    if(!cQBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                    }
                    cofinsOutr[4] = "pszqBCProd" + Utils.D_CERQUILHA + cQBCProd;
                }
                if(!cVAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
                }
                cofinsOutr[5] = "pszvAliqProd" + Utils.D_CERQUILHA + cVAliqProd;
            }
            
            if(!fnTaVazio(cVCOFINS))
            {
                if(!cVCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                }
                
                cofinsOutr[6] = "pszvCOFINS" + Utils.D_CERQUILHA + cVCOFINS;
            }
            
            setImpostoCOFINS(cofinsOutr);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoCOFINSQtde(String cCST, String cQBCProd, String cVAliqProd, String cVCOFINS)
    {
        String[] cofinsQtde;
        
        try
        {
            cQBCProd = fnNormalizarDecimais(cQBCProd);
            cVAliqProd = fnNormalizarDecimais(cVAliqProd);
            cVCOFINS = fnNormalizarDecimais(cVCOFINS);
            
            cofinsQtde = new String[5];
            
            cofinsQtde[0] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSQtde";
            
            // vAliqProd is required here, unlike in the OUTR group; qBCProd and vCOFINS are
            // optional.
            if(fnTaVazio(cCST) || fnTaVazio(cVAliqProd))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar COFINSQTDE invalidos/nulos");
            }
            
            else if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            cofinsQtde[1] = "pszCST" + Utils.D_CERQUILHA + cCST;
            
            if(!fnTaVazio(cQBCProd))
            {
                if(!cQBCProd.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                }
                
                cofinsQtde[2] = "pszqBCProd" + Utils.D_CERQUILHA + cQBCProd;
            }
            if(!cVAliqProd.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }
            cofinsQtde[3] = "pszvAliqProd" + Utils.D_CERQUILHA + cVAliqProd;
            
            if(!fnTaVazio(cVCOFINS))
            {
                if(!cVCOFINS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vCOFINS invalido");
                }
                
                cofinsQtde[4] = "pszvCOFINS" + Utils.D_CERQUILHA + cVCOFINS;
            }
            
            // Quantity-based COFINS has no value base, so the stored base is cleared after the
            // group is built.
            setvBCCOFINS("");
            
            setImpostoCOFINS(cofinsQtde);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoICMS(String cTipoImposto, String cParam)
    {
        String[] cParametros;
        
        int nRetorno;
        
        try
        {
            // The limit of 24 covers ICMS90, which reads the most fields (23); fewer fields than
            // the chosen group reads make the index throw ArrayIndexOutOfBoundsException.
            cParametros = cParam.split(";", 24);
            
            if(cParametros == null)
            {
                throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
            }
            
            else if(cTipoImposto.equals("ICMS00"))
            {
                nRetorno = fnConfImpostoICMS00(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7]);
            }
            
            else if(cTipoImposto.equals("ICMS02"))
            {
                nRetorno = fnConfImpostoICMS02(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("ICMS15"))
            {
                nRetorno = fnConfImpostoICMS15(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5]);
            }
            
            else if(cTipoImposto.equals("ICMS20"))
            {
                nRetorno = fnConfImpostoICMS20(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11]);
            }
            
            else if(cTipoImposto.equals("ICMS40"))
            {
                nRetorno = fnConfImpostoICMS40(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("ICMS53"))
            {
                nRetorno = fnConfImpostoICMS53(cParametros[0], cParametros[1], cParametros[2], cParametros[3]);
            }
            
            else if(cTipoImposto.equals("ICMS60"))
            {
                nRetorno = fnConfImpostoICMS60(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12]);
            }
            
            else if(cTipoImposto.equals("ICMS61"))
            {
                nRetorno = fnConfImpostoICMS61(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4]);
            }
            
            else if(cTipoImposto.equals("ICMS90"))
            {
                nRetorno = fnConfImpostoICMS90(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12], cParametros[13], cParametros[14], cParametros[15], cParametros[16], cParametros[17], cParametros[18], cParametros[19], cParametros[20], cParametros[21], cParametros[22]);
            }
            
            else if(cTipoImposto.equals("ICMSSN102"))
            {
                nRetorno = fnConfImpostoICMSSN102(cParametros[0], cParametros[1]);
            }
            
            else if(cTipoImposto.equals("ICMSSN500"))
            {
                nRetorno = fnConfImpostoICMSSN500(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12]);
            }
            
            else if(cTipoImposto.equals("ICMSSN900"))
            {
                nRetorno = fnConfImpostoICMSSN900(cParametros[0], cParametros[1], cParametros[2], cParametros[3], cParametros[4], cParametros[5], cParametros[6], cParametros[7], cParametros[8], cParametros[9], cParametros[10], cParametros[11], cParametros[12], cParametros[13], cParametros[14], cParametros[15], cParametros[16], cParametros[17]);
            }
            
            else
            {
                throw new TelleviaException(-99, "Erro encontrado: " + cTipoImposto + " invalido para configuracao");
            }
            
            // Any successful ICMS configuration clears the ISSQN base; a TelleviaException thrown by
            // a group function skips this step.
            setvBCISSQN("");
            
            return nRetorno;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

    private int fnConfImpostoICMS00(String cOrig, String cCST, String cModBC, String cVBC, String cPICMS, String cVICMS, String cPFCP, String cVFCP)
    {
        String[] icms00;
        
        String cVersaoNT;
        
        try
        {
            // The NT version is read first because it decides whether FCP fields are accepted; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            cVersaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
            
            cVBC = fnNormalizarDecimais(cVBC);
            cPICMS = fnNormalizarDecimais(cPICMS);
            cVICMS = fnNormalizarDecimais(cVICMS);
            cPFCP = fnNormalizarDecimais(cPFCP);
            cVFCP = fnNormalizarDecimais(cVFCP);
            
            icms00 = new String[10];
            
            // Slot 0 always marks the tax as configured and slot 1 names the group, whatever the
            // optional fields hold.
            icms00[0] = "ConfImposto" + Utils.D_CERQUILHA + "1";
            icms00[1] = "ImpostoICMS" + Utils.D_CERQUILHA + "ICMS00";
            
            // orig, CST, modBC and pICMS are required; vBC, vICMS, pFCP and vFCP are optional and
            // leave null slots when empty.
            if(fnTaVazio(cOrig) || fnTaVazio(cCST) || fnTaVazio(cModBC) || fnTaVazio(cPICMS))
            {
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS00 invalidos/nulos");
            }
            
            else if(!cOrig.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: orig invalido");
            }
            
            icms00[2] = "orig" + Utils.D_CERQUILHA + cOrig;
            
            if(!cCST.matches("^[0-9]{2}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");
            }
            
            icms00[3] = "CST" + Utils.D_CERQUILHA + cCST;
            
            if(!cModBC.matches("^[0-9]$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
            }
            
            icms00[4] = "modBC" + Utils.D_CERQUILHA + cModBC;
            
            // The ICMS base is stored before it is validated, so an invalid vBC is kept as the
            // base even though the exception stops the group from being set.
            setvBCICMS(cVBC);
            if(!fnTaVazio(cVBC))
            {
                // Monetary values allow 1 to 13 integer digits and exactly 2 decimals, for example
                // "1234.50".
                if(!cVBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
                }
                
                icms00[5] = "vBC" + Utils.D_CERQUILHA + cVBC;
            }
            
            if(!cPICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
            {
                throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
            }
            
            icms00[6] = "pICMS" + Utils.D_CERQUILHA + cPICMS;
            if(!fnTaVazio(cVICMS))
            {
                if(!cVICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                {
                    throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
                }
                
                icms00[7] = "vICMS" + Utils.D_CERQUILHA + cVICMS;
            }
            
            // pFCP e vFCP apenas a partir da versao 400 da NT
            if(Integer.parseInt(cVersaoNT) >= 400)
            {
                // Below version 400, pFCP and vFCP are ignored without validation or error and
                // slots 8 and 9 stay null.
                if(!fnTaVazio(cPFCP))
                {
                    if(!cPFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
                    }
                    
                    icms00[8] = "pFCP" + Utils.D_CERQUILHA + cPFCP;
                }
                
                if(!fnTaVazio(cVFCP))
                {
                    if(!cVFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    {
                        throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
                    }
                    
                    icms00[9] = "vFCP" + Utils.D_CERQUILHA + cVFCP;
                }
            }
            
            setImpostoICMS(icms00);
            
            return 1;
        }
        catch(TelleviaException e)
        {
            throw e;
        }
    }

	
    /**
     * Builds the ICMS02 key/value list and hands it to setImpostoICMS. origem, CST and the
     * percentual field are required, vICMSMono is optional. Returns 1 on success; any invalid
     * field throws TelleviaException with code -99 and nothing is set.
     */
    private int fnConfImpostoICMS02(String origem, String CST, String percentualAliquotaCobrada,
		String aliquotaCombustivelEspecifica) {
    	
    	int retorno = 1;
    	// Unused slots stay null. Index order is kept fixed so each tag always sits at the same
    	// position.
    	String[] dados = new String[10];
    	
    	try{
    		// Consulta a versão da NT
    		Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
    		
			// Normaliza campos com valores decimais
			percentualAliquotaCobrada = Utils.fnNormalizarDecimais(percentualAliquotaCobrada);
			aliquotaCombustivelEspecifica = Utils.fnNormalizarDecimais(aliquotaCombustivelEspecifica);
			
			// Prepara parametros para enviar
			dados[0] = "ConfImposto"+D_CERQUILHA+"1";
			dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS02";
			
			// Normalization runs before this check, so emptiness is judged on the normalized
			// values.
			if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaCobrada)){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS02 invalidos/nulos");
			}
			else{
				if(origem.matches("^[0-9]$"))
					dados[2] = "orig"+D_CERQUILHA+origem;
				else
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				
				if(CST.matches("^[0-9]{2}$"))
					dados[3] = "CST"+D_CERQUILHA+CST;
				else
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");				
				
				// Percentual fields take 1-3 integer digits and 2-4 decimals after normalization,
				// for example "18.00" or "4.1234"; "18" without a point is rejected.
				if(percentualAliquotaCobrada.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
					dados[4] = "adRemICMS"+D_CERQUILHA+percentualAliquotaCobrada;
				}else{
					throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
				}
				
				if(!Utils.fnTaVazio(aliquotaCombustivelEspecifica)) {   				
					// Value fields take up to 13 integer digits and exactly 2 decimals, for
					// example "1234.56".
					if(aliquotaCombustivelEspecifica.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[5] = "vICMSMono"+D_CERQUILHA+aliquotaCombustivelEspecifica;
					}
					else
						throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
				}			
				
				setImpostoICMS(dados);
			}
		}
    	catch(TelleviaException ex){
			throw ex;
		}
    	
    	return retorno;
	}
	
    /**
     * Same as ICMS02 plus the retained pair. adRemICMSReten is required in practice, because a
     * null one throws NullPointerException and an empty one fails the pattern.
     */
    private int fnConfImpostoICMS15(String origem, String CST,
		String percentualAliquotaCobrada, String aliquotaCombustivelEspecifica,
		String percentualAliquotaCobradaRetido, String aliquotaCombustivelEspecificaRetido) {
    	
    	int retorno = 1;
    	String[] dados = new String[10];
    	
    	try{
    		// Consulta a versão da NT
    		Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
    		
			// Normaliza campos com valores decimais
			percentualAliquotaCobrada = Utils.fnNormalizarDecimais(percentualAliquotaCobrada);
			aliquotaCombustivelEspecifica = Utils.fnNormalizarDecimais(aliquotaCombustivelEspecifica);
			percentualAliquotaCobradaRetido = Utils.fnNormalizarDecimais(percentualAliquotaCobradaRetido);
			aliquotaCombustivelEspecificaRetido = Utils.fnNormalizarDecimais(aliquotaCombustivelEspecificaRetido);
			
			// Prepara parametros para enviar
			dados[0] = "ConfImposto"+D_CERQUILHA+"1";
			dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS15";
			
			if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaCobrada)){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS15 invalidos/nulos");
			}
			else{
				if(origem.matches("^[0-9]$"))
					dados[2] = "orig"+D_CERQUILHA+origem;
				else
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				
				if(CST.matches("^[0-9]{2}$"))
					dados[3] = "CST"+D_CERQUILHA+CST;
				else
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");				
				
				if(percentualAliquotaCobrada.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")) {
					dados[4] = "adRemICMS"+D_CERQUILHA+percentualAliquotaCobrada;
				}else{
					throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
				}
				
				if(!Utils.fnTaVazio(aliquotaCombustivelEspecifica)) {   				
					if(aliquotaCombustivelEspecifica.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[5] = "vICMSMono"+D_CERQUILHA+aliquotaCombustivelEspecifica;
					}
					else
						throw new TelleviaException(-99, "Erro encontrado: vICMSMono invalido");
				}
				
				if(percentualAliquotaCobradaRetido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")){
					dados[6] = "adRemICMSReten"+D_CERQUILHA+percentualAliquotaCobradaRetido;
				}else{
					throw new TelleviaException(-99, "Erro encontrado: adRemICMSReten invalido");
				}
				
				if(!Utils.fnTaVazio(aliquotaCombustivelEspecificaRetido)) {
					if(aliquotaCombustivelEspecificaRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[7] = "vICMSMonoReten"+D_CERQUILHA+aliquotaCombustivelEspecificaRetido;
					}
					else
						throw new TelleviaException(-99, "Erro encontrado: vICMSMonoReten invalido");
				}
				
				setImpostoICMS(dados);
			}
		}
    	catch(TelleviaException ex){
			throw ex;
		}
    	
    	return retorno;
	}
	
	/**
	 * ICMS20 needs origem, CST, modBC, pRedBC and pICMS. vBC, vICMS and the FCP fields are
	 * optional but validated when present. The NT version decides whether FCP is sent.
	 */
	private int fnConfImpostoICMS20(String origem, String CST, String modalidadeBase,
		String percentualReducaoBase, String valorBase, String percentualAliquotaICMS,
		String valorICMS, String valorBaseFundoCombatePobreza, String percentualAliquotaFundoCombatePobreza,
		String valorFundoCombatePobreza, String valorDesoneracao, String motivoDesoneracao) {
		
			int retorno = 1;
			String[] dados = new String[14];
			
			try{
				// Verifica qual é a versão da NT
				String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais
				percentualReducaoBase = Utils.fnNormalizarDecimais(percentualReducaoBase);
				valorBase = Utils.fnNormalizarDecimais(valorBase);
				percentualAliquotaICMS = Utils.fnNormalizarDecimais(percentualAliquotaICMS);
				valorICMS = Utils.fnNormalizarDecimais(valorICMS);
				valorBaseFundoCombatePobreza = Utils.fnNormalizarDecimais(valorBaseFundoCombatePobreza);
				percentualAliquotaFundoCombatePobreza = Utils.fnNormalizarDecimais(percentualAliquotaFundoCombatePobreza);
				valorFundoCombatePobreza = Utils.fnNormalizarDecimais(valorFundoCombatePobreza);
				valorDesoneracao = Utils.fnNormalizarDecimais(valorDesoneracao);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS20";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(modalidadeBase) || Utils.fnTaVazio(percentualReducaoBase) || Utils.fnTaVazio(percentualAliquotaICMS)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS20 invalidos/nulos");
				}
				else{
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");

					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");

					// modBC is a single digit.
					if(modalidadeBase.matches("^[0-9]$"))
						dados[4] = "modBC"+D_CERQUILHA+modalidadeBase;
					else throw new TelleviaException(-99, "Erro encontrado: modBC invalido");

					if(percentualReducaoBase.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[5] = "pRedBC"+D_CERQUILHA+percentualReducaoBase;
					else throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");

					// Guarda o valor da base de calculo do ICMS
					setvBCICMS(valorBase);

					if(!Utils.fnTaVazio(valorBase)) {
						if(valorBase.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[6] = "vBC"+D_CERQUILHA+valorBase;
						else throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}

					if(percentualAliquotaICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[7] = "pICMS"+D_CERQUILHA+percentualAliquotaICMS;
					else throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");

					if(!Utils.fnTaVazio(valorICMS)) {
						if(valorICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[8] = "vICMS"+D_CERQUILHA+valorICMS;
						else throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					}

					// Campos de FCP a partir da NT 400
					if(Integer.parseInt(versaoNT) >= 400){
						if(!Utils.fnTaVazio(valorBaseFundoCombatePobreza)){
							if(valorBaseFundoCombatePobreza.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
								dados[9] = "vBCFCP"+D_CERQUILHA+valorBaseFundoCombatePobreza;
							}else{
								throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
							}
						}
						
						if(!Utils.fnTaVazio(percentualAliquotaFundoCombatePobreza)){
							if(percentualAliquotaFundoCombatePobreza.matches("^[0-9]{1,3}\\.[0-9]{2,4}$")){
								dados[10] = "pFCP"+D_CERQUILHA+percentualAliquotaFundoCombatePobreza;
							}else{
								throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
							}
						}
						
						if(!Utils.fnTaVazio(valorFundoCombatePobreza)){
							if(valorFundoCombatePobreza.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
								dados[11] = "vFCP"+D_CERQUILHA+valorFundoCombatePobreza;
							}else{
								throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
							}
						}
					}

					// Desoneration needs both value and reason; if either is empty, the other is
					// silently dropped, not rejected.
					if(!Utils.fnTaVazio(valorDesoneracao) && !Utils.fnTaVazio(motivoDesoneracao)) {
						if(valorDesoneracao.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
							dados[12] = "vICMSDeson"+D_CERQUILHA+valorDesoneracao;
						}else{
							throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
						}
						// The reason code is one or two digits, for example "9" or "12".
						if(motivoDesoneracao.matches("^[0-9]{1,2}$")){
							dados[13] = "motDesICMS"+D_CERQUILHA+motivoDesoneracao;
						}else{
							throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
						}
					}

					setImpostoICMS(dados);
				}
			}
			catch(TelleviaException ex){
				throw ex;
			}

			return retorno;
	}
	
	/**
	 * ICMS40 only checks origem and CST. The NT version is not read here.
	 */
	private int fnConfImpostoICMS40(String origem, String CST, String valorDesoneracao,
		String motivoDesoneracao) {
		
		int retorno = 1;
    	String[] dados = new String[6];
    	
    	try{
    		// Normaliza campos com valores decimais
			valorDesoneracao = Utils.fnNormalizarDecimais(valorDesoneracao);
			
			// Prepara parametros para enviar
			dados[0] = "ConfImposto"+D_CERQUILHA+"1";
			dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS40";
			
			if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST)){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS40 invalidos/nulos");
			}
			else{
				if(origem.matches("^[0-9]$"))
					dados[2] = "orig"+D_CERQUILHA+origem;
				else
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				
				if(CST.matches("^[0-9]{2}$"))
					dados[3] = "CST"+D_CERQUILHA+CST;
				else
					throw new TelleviaException(-99, "Erro encontrado: CST invalido");				
				
				// Desoneração só é informada com SAT desabilitado
				if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")
						&& !Utils.fnTaVazio(valorDesoneracao) && !Utils.fnTaVazio(motivoDesoneracao)) {
					if(valorDesoneracao.matches("^[0-9]{1,13}\\.[0-9]{2}$")){
						dados[4] = "vICMSDeson"+D_CERQUILHA+valorDesoneracao;
					}else{
						throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
					}
					if(motivoDesoneracao.matches("^[0-9]{1,2}$")){
						dados[5] = "motDesICMS"+D_CERQUILHA+motivoDesoneracao;
					}else{
						throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
					}
				}				
				
				// ICMS40 has no base of calculation, so the stored vBC from an earlier ICMS20 is
				// cleared before the new tax is set.
				setvBCICMS("");
				setImpostoICMS(dados);
			}
		}
    	catch(TelleviaException ex){
			throw ex;
		}
    	
    	return retorno;
	}
	
	/**
	 * ICMS53 requires the deferred percentual; the deferred monophasic value is optional. The
	 * error text for a bad percentual reuses the adRemICMS name though the tag is adRemICMSDif.
	 */
	private int fnConfImpostoICMS53(String origem, String CST,
			String percentualAliquotaDiferido, String valorMonofasicoDiferido) {
			int retorno = 1;
			String[] dados = new String[10];

			try{
				// Consulta a versão da NT
				Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais
				percentualAliquotaDiferido = Utils.fnNormalizarDecimais(percentualAliquotaDiferido);
				valorMonofasicoDiferido = Utils.fnNormalizarDecimais(valorMonofasicoDiferido);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS53";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaDiferido)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS53 invalidos/nulos");
				}
				else{
					
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");
					
					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");
					if(percentualAliquotaDiferido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[4] = "adRemICMSDif"+D_CERQUILHA+percentualAliquotaDiferido;
					else throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
					if(!Utils.fnTaVazio(valorMonofasicoDiferido)) {
						if(valorMonofasicoDiferido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[5] = "vICMSMonoDif"+D_CERQUILHA+valorMonofasicoDiferido;
						else	throw new TelleviaException(-99, "Erro encontrado: vICMSMonoDif invalido");
					}

					setImpostoICMS(dados);
				}
			}
			catch(TelleviaException ex){
				throw ex;
			}

			return retorno;
	}
	
	/**
	 * ICMS60 returns 1 when it configures and -1 when SAT is enabled. pST is only validated and
	 * sent from NT 400 onward, even when the ST group is filled.
	 */
	private int fnConfImpostoICMS60(String origem, String CST,
		String valorBaseSTRetido, String percentualAliquotaST,
		String valorICMSSTRetido, String valorBaseFCPSTRetido,
		String percentualFCPSTRetido, String valorFCPSTRetido,
		String percentualReducaoBaseEfetiva, String valorBaseEfetiva,
		String percentualAliquotaICMSEfetiva,
		String valorICMSEfetivo, String icmsSubstituto) {
		
			int retorno = 1;
			String[] dados = new String[15];

			try{
				// Verifica qual é a versão da NT
				String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais - ST
				valorBaseSTRetido = Utils.fnNormalizarDecimais(valorBaseSTRetido);
				percentualAliquotaST = Utils.fnNormalizarDecimais(percentualAliquotaST);
				icmsSubstituto = Utils.fnNormalizarDecimais(icmsSubstituto);
				valorICMSSTRetido = Utils.fnNormalizarDecimais(valorICMSSTRetido);
				
				// Normaliza campos com valores decimais - FCP
				valorBaseFCPSTRetido = Utils.fnNormalizarDecimais(valorBaseFCPSTRetido);
				percentualFCPSTRetido = Utils.fnNormalizarDecimais(percentualFCPSTRetido);
				valorFCPSTRetido = Utils.fnNormalizarDecimais(valorFCPSTRetido);
				
				// Normaliza campos com valores decimais - STEfetivo
				percentualReducaoBaseEfetiva = Utils.fnNormalizarDecimais(percentualReducaoBaseEfetiva);
				valorBaseEfetiva = Utils.fnNormalizarDecimais(valorBaseEfetiva);
				percentualAliquotaICMSEfetiva = Utils.fnNormalizarDecimais(percentualAliquotaICMSEfetiva);
				valorICMSEfetivo = Utils.fnNormalizarDecimais(valorICMSEfetivo);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS60";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS60 invalidos/nulos");
				}
				else{
					
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");
					
					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");

					// Any other HabilitarSAT value skips the whole block and returns -1 without
					// calling setImpostoICMS, so the previous ICMS configuration is left in place.
					if(Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("0")){

						// If any one of the four ST fields is filled, all of them are matched, and
						// an empty or null vBCSTRet or vICMSSTRet then fails or throws. Only
						// vICMSSubstituto may stay blank.
						if(!Utils.fnTaVazio(valorBaseSTRetido) || !Utils.fnTaVazio(percentualAliquotaST) 
							|| !Utils.fnTaVazio(icmsSubstituto) || !Utils.fnTaVazio(valorICMSSTRetido)){

							if(valorBaseSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
								dados[4] = "vBCSTRet"+D_CERQUILHA+valorBaseSTRetido;
							else throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");

							// pST a partir da NT 400
							if(Integer.parseInt(versaoNT) >= 400){
								if(percentualAliquotaST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[5] = "pST"+D_CERQUILHA+percentualAliquotaST;
								else throw new TelleviaException(-99, "Erro encontrado: pST invalido");
							}

							// vICMSSubstituto é opcional: só entra se estiver no formato
							if(icmsSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
								dados[6] = "vICMSSubstituto"+D_CERQUILHA+icmsSubstituto;

							if(valorICMSSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
								dados[7] = "vICMSSTRet"+D_CERQUILHA+valorICMSSTRetido;
							else throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
						}
						// Campos de FCP e ST efetivo a partir da NT 400
						if(Integer.parseInt(versaoNT) >= 400){
							// The FCP-ST and effective-ST groups are all-or-nothing: one non-empty
							// field in a group makes every field of that group mandatory and
							// format-checked.
							if(!Utils.fnTaVazio(valorBaseFCPSTRetido) || !Utils.fnTaVazio(percentualFCPSTRetido) 
								|| !Utils.fnTaVazio(valorFCPSTRetido) ){

								if(valorBaseFCPSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[8] = "vBCFCPSTRet"+D_CERQUILHA+valorBaseFCPSTRetido;
								else throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");

								if(percentualFCPSTRetido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[9] = "pFCPSTRet"+D_CERQUILHA+percentualFCPSTRetido;
								else throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");

								if(valorFCPSTRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[10] = "vFCPSTRet"+D_CERQUILHA+valorFCPSTRetido;
								else throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
							}

							if(!Utils.fnTaVazio(percentualReducaoBaseEfetiva) || !Utils.fnTaVazio(valorBaseEfetiva) 
								|| !Utils.fnTaVazio(percentualAliquotaICMSEfetiva) || !Utils.fnTaVazio(valorICMSEfetivo) ){

								if(percentualReducaoBaseEfetiva.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[11] = "pRedBCEfet"+D_CERQUILHA+percentualReducaoBaseEfetiva;
								else throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");

								if(valorBaseEfetiva.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[12] = "vBCEfet"+D_CERQUILHA+valorBaseEfetiva;
								else throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");

								if(percentualAliquotaICMSEfetiva.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
									dados[13] = "pICMSEfet"+D_CERQUILHA+percentualAliquotaICMSEfetiva;
								else throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");

								if(valorICMSEfetivo.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
									dados[14] = "vICMSEfet"+D_CERQUILHA+valorICMSEfetivo;
								else throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
							}
						}

						// ICMS60 sends no vBC either, so the stored base is cleared here as well.
						setvBCICMS("");
						setImpostoICMS(dados);
						retorno = 1;
					}
					else{
						retorno = -1;
					}	
				}
			}
			catch(TelleviaException ex){
				throw ex;
			}

			return retorno;
	}
	
	/**
	 * ICMS61 requires the retained percentual. qBCMonoRet is passed through without normalization
	 * or a format check.
	 */
	private int fnConfImpostoICMS61(String origem, String CST, String qtdMonofasicoRetido,
		String percentualAliquotaRetido, String valorMonofasicoRetido) {
		
			int retorno = 1;
			String[] dados = new String[10];

			try{
				// Consulta a versão da NT
				Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				// Normaliza campos com valores decimais
				percentualAliquotaRetido = Utils.fnNormalizarDecimais(percentualAliquotaRetido);
				valorMonofasicoRetido = Utils.fnNormalizarDecimais(valorMonofasicoRetido);

				// Prepara parametros para enviar
				dados[0] = "ConfImposto"+D_CERQUILHA+"1";
				dados[1] = "ImpostoICMS"+D_CERQUILHA+"ICMS61";

				if(Utils.fnTaVazio(origem) || Utils.fnTaVazio(CST) || Utils.fnTaVazio(percentualAliquotaRetido)){
					throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS61 invalidos/nulos");
				}
				else{
					
					if(origem.matches("^[0-9]$"))
						dados[2] = "orig"+D_CERQUILHA+origem;
					else throw new TelleviaException(-99, "Erro encontrado: orig invalido");
					
					if(CST.matches("^[0-9]{2}$"))
						dados[3] = "CST"+D_CERQUILHA+CST;
					else throw new TelleviaException(-99, "Erro encontrado: CST invalido");
					
					// Any non-empty quantity is accepted as is, so its decimal format depends
					// entirely on the caller.
					if(!Utils.fnTaVazio(qtdMonofasicoRetido))
						dados[4] = "qBCMonoRet"+D_CERQUILHA+qtdMonofasicoRetido;
					
					if(percentualAliquotaRetido.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
						dados[5] = "adRemICMSRet"+D_CERQUILHA+percentualAliquotaRetido;
					else throw new TelleviaException(-99, "Erro encontrado: adRemICMS invalido");
					
					if(!Utils.fnTaVazio(valorMonofasicoRetido)) {
						if(valorMonofasicoRetido.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
							dados[6] = "vICMSMonoRet"+D_CERQUILHA+valorMonofasicoRetido;
						else throw new TelleviaException(-99, "Erro encontrado: vICMSMonoRet invalido");
					}

					setImpostoICMS(dados);
				}
		}
		catch(TelleviaException ex){
			throw ex;
		}

		return retorno;
	}

	//----------------------------------------------------Métodos Privados----------------------------------------------------//

	/*
	 * Função: fnConfImpostoICMS90
	 */
	private int fnConfImpostoICMS90(String pszorig, String pszCST, String pszmodBC, String pszvBC,
			String pszpRedBC, String pszpICMS, String pszvICMS, String pszvBCFCP, String pszpFCP,
			String pszvFCP, String pszmodBCST, String pszpMVAST, String pszpRedBCST,
			String pszvBCST, String pszpICMSST, String pszvICMSST, String pszvBCFCPST, 
			String pszpFCPST, String pszvFCPST, String pszvICMSDeson, String pszmotDesICMS, 
			String pszpCredSN, String pszvCredICMSSN) throws TelleviaException 
	{
		// Cada campo tem posicao fixa no array; campos nao informados ficam nulos
		String[] arrayICMS = new String[14];
		// Read from configuration as text; compared numerically against 400 to enable fields of
		// the newer layout.
		String versaoNT;
		//======================================================================================//

		try
		{
			versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

			// Decimals are normalized before any regex test, since every value pattern requires a
			// '.' separator; orig, CST and modBC are codes and are not normalized.
			pszvBC = fnNormalizarDecimais(pszvBC);
			pszpRedBC = fnNormalizarDecimais(pszpRedBC);
			pszpICMS = fnNormalizarDecimais(pszpICMS);
			pszvICMS = fnNormalizarDecimais(pszvICMS);
			pszvBCFCP = fnNormalizarDecimais(pszvBCFCP);
			pszpFCP = fnNormalizarDecimais(pszpFCP);
			pszvFCP = fnNormalizarDecimais(pszvFCP);
			pszvICMSDeson = fnNormalizarDecimais(pszvICMSDeson);

			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMS90";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCST))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMS90 invalidos/nulos");
			}

			if(!pszorig.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			}
			else
			{
				arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
			}

			if(!pszCST.matches("^[0-9]{2}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CST invalido");
			}
			else
			{
				arrayICMS[3] = "CST" + D_CERQUILHA + pszCST;
			}

			// modBC and pICMS together switch the ICMS block on; if either is empty the whole
			// block, vBC included, is skipped and the stored ICMS base is cleared.
			if (fnTaVazio(pszmodBC) || fnTaVazio(pszpICMS))
			{	
				setvBCICMS("");
			}
			else
			{
				if(!pszmodBC.matches("^[0-9]$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
				}
				else
				{
					arrayICMS[4] = "modBC" + D_CERQUILHA + pszmodBC;

					// The base is stored before vBC is format-checked, so an invalid vBC still
					// replaces the stored value before the exception is thrown.
					setvBCICMS(pszvBC);
				}

				if (!fnTaVazio(pszvBC))
				{
					// Monetary values: 1 to 13 integer digits and exactly 2 decimals, e.g.
					// "1500.00" passes, "1500.5" does not.
					if(!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}
					else
					{
						arrayICMS[5] = "vBC" + D_CERQUILHA + pszvBC;
					}
				}

				if(!fnTaVazio(pszpRedBC))
				{
					// Percentages: 1 to 3 integer digits and 2 to 4 decimals, e.g. "18.00" and
					// "12.3456" pass.
					if(!pszpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
					}
					else
					{
						arrayICMS[6] = "pRedBC" + D_CERQUILHA + pszpRedBC;
					}
				}

				if(!pszpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
				}
				else
				{
					arrayICMS[7] = "pICMS" + D_CERQUILHA + pszpICMS;
				}

				if(!fnTaVazio(pszvICMS))
				{
					if(!pszvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					}
					else
					{
						arrayICMS[8] = "vICMS" + D_CERQUILHA + pszvICMS;
					}
				}
			}

			// versaoNT is parsed here, not when it is read, so a non-numeric configured value
			// surfaces as NumberFormatException only at this point; FCP fields are ignored
			// entirely below version 400.
			if(Integer.parseInt(versaoNT) >= 400)
			{
				// The FCP group is written only when pFCP is present; vBCFCP and vFCP given
				// without pFCP are dropped silently.
				if (!fnTaVazio(pszpFCP))
				{	
					if(!fnTaVazio(pszvBCFCP))
					{
						if(!pszvBCFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: vBCFCP invalido");
						}
						else
						{
							arrayICMS[9] = "vBCFCP" + D_CERQUILHA + pszvBCFCP;
						}
					}

					if(!pszpFCP.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pFCP invalido");
					}
					else
					{
						arrayICMS[10] = "pFCP" + D_CERQUILHA + pszpFCP;
					}

					if(!fnTaVazio(pszvFCP))
					{
						if(!pszvFCP.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
						{
							throw new TelleviaException(-99, "Erro encontrado: vFCP invalido");
						}
						else
						{
							arrayICMS[11] = "vFCP" + D_CERQUILHA + pszvFCP;
						}
					}
				}
			}

			// Desoneration needs both value and reason; with only one of them, neither is written.
			if(!fnTaVazio(pszvICMSDeson) && !fnTaVazio(pszmotDesICMS))
			{	
				if(!pszvICMSDeson.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vICMSDeson invalido");
				}
				else
				{
					arrayICMS[12] = "vICMSDeson" + D_CERQUILHA + pszvICMSDeson;
				}

				if(!pszmotDesICMS.matches("^[0-9]{1,2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: motDesICMS invalido");
				}
				else
				{
					arrayICMS[13] = "motDesICMS" + D_CERQUILHA + pszmotDesICMS;
				}
			}

			// Unset positions stay null in the array; setImpostoICMS receives the fixed 14-slot
			// layout.
			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		// Always returns 1; every failure is reported by exception instead.
		return 1;
	}

	/*
	 * Função: fnConfImpostoICMSSN102
	 */
	private int fnConfImpostoICMSSN102(String pszorig, String pszCSOSN) 
			throws TelleviaException 
			{
		// Slot 2 stays null when fnValidarParametro rejects orig, since that case raises no error.
		String[] arrayICMS = new String[4];
		//======================================================================================//

		try
		{
			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMSSN102";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCSOSN))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN102 invalidos/nulos");
			}	

			if(fnValidarParametro(pszorig, 1, 1)) 
			{
				if(!pszorig.matches("^[0-9]$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: orig invalido");
				}
				else
				{
					arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
				}
			}

			if(!pszCSOSN.matches("^[0-9]{3}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
			}
			else
			{
				arrayICMS[3] = "CSOSN" + D_CERQUILHA + pszCSOSN;
			}

			// Simples Nacional CSOSN 102 has no ICMS base, so any previous base is cleared.
			setvBCICMS("");

			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoICMSSN500
	 */
	private int fnConfImpostoICMSSN500(String pszorig, String pszCSOSN, String pszvBCSTRet, String pszpST, String pszvICMSSTRet,
			String pszvBCFCPSTRet, String pszpFCPSTRet, String pszvFCPSTRet, String pszpRedBCEfet, String pszvBCEfet, 
			String pszpICMSEfet, String pszvICMSEfet, String pszvICMSSubstituto) 
					throws TelleviaException 
	{
		String[] arrayICMS = new String[15];
		String versaoNT;
		//======================================================================================//

		try
		{
			versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

			pszvBCSTRet = fnNormalizarDecimais(pszvBCSTRet);
			pszpST = fnNormalizarDecimais(pszpST);
			pszvICMSSubstituto = fnNormalizarDecimais(pszvICMSSubstituto);
			pszvICMSSTRet = fnNormalizarDecimais(pszvICMSSTRet);
			pszvBCFCPSTRet = fnNormalizarDecimais(pszvBCFCPSTRet);
			pszpFCPSTRet = fnNormalizarDecimais(pszpFCPSTRet);
			pszvFCPSTRet = fnNormalizarDecimais(pszvFCPSTRet);
			pszpRedBCEfet = fnNormalizarDecimais(pszpRedBCEfet);
			pszvBCEfet = fnNormalizarDecimais(pszvBCEfet);
			pszpICMSEfet = fnNormalizarDecimais(pszpICMSEfet);
			pszvICMSEfet = fnNormalizarDecimais(pszvICMSEfet);

			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMSSN500";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCSOSN))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN500 invalidos/nulos");
			}	

			if(!pszorig.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			}
			else
			{
				arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
			}

			if(!pszCSOSN.matches("^[0-9]{3}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
			}
			else
			{
				arrayICMS[3] = "CSOSN" + D_CERQUILHA + pszCSOSN;
			}

			// Any one of the four retained-ST values turns the group on, and then vBCSTRet and
			// vICMSSTRet become mandatory; a null field here would throw NullPointerException from
			// matches.
			if (!fnTaVazio(pszvBCSTRet) || !fnTaVazio(pszpST) || !fnTaVazio(pszvICMSSubstituto) || !fnTaVazio(pszvICMSSTRet)) 
			{
				if(!pszvBCSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vBCSTRet invalido");
				}
				else
				{
					arrayICMS[4] = "vBCSTRet" + D_CERQUILHA + pszvBCSTRet;
				}

				// pST is checked only from version 400 on; below it the value is ignored even if
				// malformed.
				if(Integer.parseInt(versaoNT) >= 400)
				{
					if(!pszpST.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pST invalido");
					}
					else
					{
						arrayICMS[5] = "pST" + D_CERQUILHA + pszpST;
					}
				}

				// Unlike its neighbours, vICMSSubstituto is optional: a malformed value is left
				// out without error.
				if(pszvICMSSubstituto.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					arrayICMS[6] = "vICMSSubstituto" + D_CERQUILHA + pszvICMSSubstituto;
				}

				if(!pszvICMSSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vICMSSTRet invalido");
				}
				else
				{
					arrayICMS[7] = "vICMSSTRet" + D_CERQUILHA + pszvICMSSTRet;
				}
			}

			// Both the FCP-ST retained group and the effective-value group exist only from version
			// 400; in each, one filled field makes all of its fields mandatory.
			if(Integer.parseInt(versaoNT) >= 400)
			{
				if (!fnTaVazio(pszvBCFCPSTRet) || !fnTaVazio(pszpFCPSTRet) || !fnTaVazio(pszvFCPSTRet)) 
				{
					if(!pszvBCFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBCFCPSTRet invalido");
					}
					else
					{
						arrayICMS[8] = "vBCFCPSTRet" + D_CERQUILHA + pszvBCFCPSTRet;
					}

					if(!pszpFCPSTRet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pFCPSTRet invalido");
					}
					else
					{
						arrayICMS[9] = "pFCPSTRet" + D_CERQUILHA + pszpFCPSTRet;
					}

					if(!pszvFCPSTRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vFCPSTRet invalido");
					}
					else
					{
						arrayICMS[10] = "vFCPSTRet" + D_CERQUILHA + pszvFCPSTRet;
					}
				}

				if (!fnTaVazio(pszpRedBCEfet) || !fnTaVazio(pszvBCEfet) || !fnTaVazio(pszpICMSEfet) || !fnTaVazio(pszvICMSEfet)) 
				{	
					if(!pszpRedBCEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pRedBCEfet invalido");
					}
					else
					{
						arrayICMS[11] = "pRedBCEfet" + D_CERQUILHA + pszpRedBCEfet;
					}

					if(!pszvBCEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBCEfet invalido");
					}
					else
					{
						arrayICMS[12] = "vBCEfet" + D_CERQUILHA + pszvBCEfet;
					}

					if(!pszpICMSEfet.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pICMSEfet invalido");
					}
					else
					{
						arrayICMS[13] = "pICMSEfet" + D_CERQUILHA + pszpICMSEfet;
					}

					if(!pszvICMSEfet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vICMSEfet invalido");
					}
					else
					{
						arrayICMS[14] = "vICMSEfet" + D_CERQUILHA + pszvICMSEfet;
					}
				}
			}

			// CSOSN 500 carries no own ICMS base, so any previous base is cleared.
			setvBCICMS("");

			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoICMSSN900
	 */
	private int fnConfImpostoICMSSN900(String pszorig, String pszCSOSN, String pszmodBC, String pszvBC, String pszpRedBC,
			String pszpICMS, String pszvICMS, String pszmodBCST, String pszpMVAST, String pszpRedBCST, String pszvBCST,
			String pszpICMSST, String pszvICMSST, String pszvBCFCPST, String pszpFCPST, String pszvFCPST, String pszpCredSN, 
			String pszvCredICMSSN) 
					throws TelleviaException 
	{
		String[] arrayICMS = new String[11];
		//======================================================================================//

		try
		{
			// The returned version is discarded; the configuration key is still read.
			pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context);

			pszvBC = fnNormalizarDecimais(pszvBC);
			pszpRedBC = fnNormalizarDecimais(pszpRedBC);
			pszpICMS = fnNormalizarDecimais(pszpICMS);
			pszvICMS = fnNormalizarDecimais(pszvICMS);
			pszpCredSN = fnNormalizarDecimais(pszpCredSN);
			pszvCredICMSSN = fnNormalizarDecimais(pszvCredICMSSN);

			arrayICMS[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayICMS[1] = "ImpostoICMS" + D_CERQUILHA + "ICMSSN900";

			if (fnTaVazio(pszorig) || fnTaVazio(pszCSOSN))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ICMSSN900 invalidos/nulos");
			}	

			if(!pszorig.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: orig invalido");
			}
			else
			{
				arrayICMS[2] = "orig" + D_CERQUILHA + pszorig;
			}

			if(!pszCSOSN.matches("^[0-9]{3}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: CSOSN invalido");
			}
			else
			{
				arrayICMS[3] = "CSOSN" + D_CERQUILHA + pszCSOSN;
			}

			if (fnTaVazio(pszmodBC) || fnTaVazio(pszpICMS))
			{	
				setvBCICMS("");
			}
			else
			{
				if(!pszmodBC.matches("^[0-9]$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: modBC invalido");
				}
				else
				{
					arrayICMS[4] = "modBC" + D_CERQUILHA + pszmodBC;

					setvBCICMS(pszvBC);
				}

				if (!fnTaVazio(pszvBC))
				{
					if(!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
					}
					else
					{
						arrayICMS[5] = "vBC" + D_CERQUILHA + pszvBC;
					}
				}

				if(!fnTaVazio(pszpRedBC))
				{
					if(!pszpRedBC.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: pRedBC invalido");
					}
					else
					{
						arrayICMS[6] = "pRedBC" + D_CERQUILHA + pszpRedBC;
					}
				}

				if(!pszpICMS.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: pICMS invalido");
				}
				else
				{
					arrayICMS[7] = "pICMS" + D_CERQUILHA + pszpICMS;
				}

				// vICMS must also pass fnValidarParametro(1, 16); if it fails, vICMS is omitted
				// without an error.
				if(!fnTaVazio(pszvICMS) && fnValidarParametro(pszvICMS, 1, 16))
				{
					if(!pszvICMS.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
					{
						throw new TelleviaException(-99, "Erro encontrado: vICMS invalido");
					}
					else
					{
						arrayICMS[8] = "vICMS" + D_CERQUILHA + pszvICMS;
					}
				}
			}

			// Credit is written only when both pCredSN and vCredICMSSN are given; their length
			// limits are 1 to 9 and 1 to 16.
			if(!fnTaVazio(pszpCredSN) && !fnTaVazio(pszvCredICMSSN))
			{
				if(fnValidarParametro(pszpCredSN, 1, 9))
				{
					arrayICMS[9] = "pCredSN" + D_CERQUILHA + pszpCredSN;
				}
				else
				{
					throw new TelleviaException(-99, "Erro encontrado: pCredSN invalido");
				}

				if(fnValidarParametro(pszvCredICMSSN, 1, 16))
				{
					arrayICMS[10] = "vCredICMSSN" + D_CERQUILHA + pszvCredICMSSN;
				}
				else
				{
					throw new TelleviaException(-99, "Erro encontrado: vCredICMSSN invalido");
				}
			}

			setImpostoICMS(arrayICMS);
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoISSQN
	 */
	private int fnConfImpostoISSQN(String pszValores) 
			throws TelleviaException 
	{
		String[] arrayAux;
		//======================================================================================//		 

		try
		{
			// The limit of 17 keeps any extra ';' inside the last element; fewer than 16 fields
			// makes the index arrays below throw ArrayIndexOutOfBoundsException, which the
			// TelleviaException catch does not intercept.
			arrayAux = pszValores.split(";", 17);

			// Fields are passed strictly by position: vBC, vAliq, vISSQN, cMunFG, cListServ,
			// vDeducao, vOutro, vDescIncond, vDescCond, vISSRet, indISS, cServico, cMun, cPais,
			// nProcesso, indIncentivo.
			int result = fnConfImpostoISSQN(arrayAux[0], arrayAux[1], arrayAux[2], arrayAux[3], arrayAux[4], arrayAux[5], arrayAux[6], arrayAux[7], 
					arrayAux[8], arrayAux[9], arrayAux[10], arrayAux[11], arrayAux[12], arrayAux[13], arrayAux[14], arrayAux[15]);

			// This runs after the ISSQN overload, which sets the ISSQN base; it clears the ICMS
			// base so an item does not carry both.
			setvBCICMS("");

			return result;
		}
		catch(TelleviaException e) 
		{ 
			throw e;
		}
	}

	private int fnConfImpostoISSQN(String pszvBC, String pszvAliq, String pszvISSQN, String pszcMunFG,
			String pszcListServ, String pszvDeducao, String pszvOutro, String pszvDescIncond, String pszvDescCond,
			String pszvISSRet, String pszindISS, String pszcServico, String pszcMun, String pszcPais,
			String pszNProcesso, String pszindIncentivo) throws TelleviaException 
	{
		String[] arrayISSQN = new String[18];
		//======================================================================================//		 

		try
		{
			pszvBC = fnNormalizarDecimais(pszvBC);
			pszvAliq = fnNormalizarDecimais(pszvAliq);
			pszvISSQN = fnNormalizarDecimais(pszvISSQN);
			pszvDeducao = fnNormalizarDecimais(pszvDeducao);
			pszvOutro = fnNormalizarDecimais(pszvOutro);
			pszvDescIncond = fnNormalizarDecimais(pszvDescIncond);
			pszvDescCond = fnNormalizarDecimais(pszvDescCond);
			pszvISSRet = fnNormalizarDecimais(pszvISSRet);

			arrayISSQN[0] = "ConfImposto" + D_CERQUILHA + "1";
			arrayISSQN[1] = "pszImpostoISS" + D_CERQUILHA + "ISSQN";

			// vAliq, cMunFG, cListServ, indISS and indIncentivo are mandatory; everything else is
			// optional but format-checked when present.
			if (fnTaVazio(pszvAliq) || fnTaVazio(pszcMunFG) || fnTaVazio(pszcListServ) ||
					fnTaVazio(pszindISS) || fnTaVazio(pszindIncentivo))
			{
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar ISSQN invalidos/nulos");
			}	

			// The ISSQN base is stored before it is validated, so a rejected vBC still replaces
			// the stored base.
			setvBCISSQN(pszvBC);
			if (!fnTaVazio(pszvBC))
			{
				if (!pszvBC.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vBC invalido");
				}
				else
				{
					arrayISSQN[2] = "pszvBC" + D_CERQUILHA + pszvBC;
				}
			}

			if (!pszvAliq.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: vAliq invalido");
			}
			else
			{
				arrayISSQN[3] = "pszvAliq" + D_CERQUILHA + pszvAliq;
			}

			if (!fnTaVazio(pszvISSQN))
			{
				if (!pszvISSQN.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vISSQN invalido");
				}
				else
				{
					arrayISSQN[4] = "pszvISSQN" + D_CERQUILHA + pszvISSQN;
				}
			}

			// Municipality codes are exactly 7 digits; country codes (cPais) exactly 4.
			if (!pszcMunFG.matches("^[0-9]{7}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: cMunFG invalido");
			}
			else
			{
				arrayISSQN[5] = "pszcMunFG" + D_CERQUILHA + pszcMunFG;
			}

			// Any 5 characters are accepted, not only digits.
			if (!pszcListServ.matches("^.{5}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: cListServ invalido");
			}
			else
			{
				arrayISSQN[6] = "pszcListServ" + D_CERQUILHA + pszcListServ;
			}

			if (!fnTaVazio(pszvDeducao))
			{
				if (!pszvDeducao.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vDeducao invalido");
				}
				else
				{
					arrayISSQN[7] = "pszvDeducao" + D_CERQUILHA + pszvDeducao;
				}
			}

			if (!fnTaVazio(pszvOutro))
			{
				if (!pszvOutro.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vOutro invalido");
				}
				else
				{
					arrayISSQN[8] = "pszvOutro" + D_CERQUILHA + pszvOutro;
				}
			}

			if (!fnTaVazio(pszvDescIncond))
			{
				if (!pszvDescIncond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vDescIncond invalido");
				}
				else
				{
					arrayISSQN[9] = "pszvDescIncond" + D_CERQUILHA + pszvDescIncond;
				}
			}

			if (!fnTaVazio(pszvDescCond))
			{
				if (!pszvDescCond.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vDescCond invalido");
				}
				else
				{
					arrayISSQN[10] = "pszvDescCond" + D_CERQUILHA + pszvDescCond;
				}
			}

			if (!fnTaVazio(pszvISSRet))
			{
				if (!pszvISSRet.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: vISSRet invalido");
				}
				else
				{
					arrayISSQN[11] = "pszvISSRet" + D_CERQUILHA + pszvISSRet;
				}
			}

			if (!pszindISS.matches("^[0-9]{1,2}$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: indISS invalido");
			}
			else
			{
				arrayISSQN[12] = "pszindISS" + D_CERQUILHA + pszindISS;
			}

			if (!fnTaVazio(pszcServico))
			{
				if (!pszcServico.matches("^.{1,20}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: cServico invalido");
				}
				else
				{
					arrayISSQN[13] = "pszcServico" + D_CERQUILHA + pszcServico;
				}
			}

			if (!fnTaVazio(pszcMun))
			{
				if (!pszcMun.matches("^[0-9]{7}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: cMun invalido");
				}
				else
				{
					arrayISSQN[14] = "pszcMun" + D_CERQUILHA + pszcMun;
				}
			}

			if (!fnTaVazio(pszcPais))
			{
				if (!pszcPais.matches("^[0-9]{4}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: cPais invalido");
				}
				else
				{
					arrayISSQN[15] = "pszcPais" + D_CERQUILHA + pszcPais;
				}
			}

			if (!fnTaVazio(pszNProcesso))
			{
				if (!pszNProcesso.matches("^.{1,30}$"))
				{
					throw new TelleviaException(-99, "Erro encontrado: nProcesso invalido");
				}
				else
				{
					// Key spelling here is "psznProcesso" with lowercase n, unlike the parameter
					// name.
					arrayISSQN[16] = "psznProcesso" + D_CERQUILHA + pszNProcesso;
				}
			}

			if (!pszindIncentivo.matches("^[0-9]$"))
			{
				throw new TelleviaException(-99, "Erro encontrado: indIncentivo invalido");
			}
			else
			{
				arrayISSQN[17] = "pszindIncentivo" + D_CERQUILHA + pszindIncentivo;
			}

			setImpostoISS(arrayISSQN);
		}
		catch(TelleviaException e) 
		{
			throw e;
		}

		return 1;
	}

	/*
	 * Função: fnConfImpostoPIS
	 */
	private int fnConfImpostoPIS(String pszImposto, String pszValores) 
			throws TelleviaException 
	{
		String []arrayAux;
		int retorno;
		//======================================================================================//

		try
		{
			// The limit of 7 keeps extra ';' inside the last field; split never yields null, so
			// the null check below never fires, while too few fields throw
			// ArrayIndexOutOfBoundsException from the indexing below.
			arrayAux = pszValores.split(";", 7);

			if (arrayAux == null)
			{
				throw new TelleviaException(-99, "Erro encontrado: Valores para configuracao de impostos invalidos/nulos");
			}

			// The tax kind selects how many leading fields are read: 4 for PISALIQ and PISQTDE, 1
			// for PISNT, 6 for PISOUTR; unused fields are ignored.
			if(pszImposto.equals("PISALIQ"))
			{
				retorno = fnConfImpostoPISAliq(arrayAux[0], arrayAux[1], arrayAux[2], arrayAux[3]);
			}
			else if(pszImposto.equals("PISQTDE"))
			{
				retorno = fnConfImpostoPISQtde(arrayAux[0], arrayAux[1], arrayAux[2], arrayAux[3]);
			}
			else if(pszImposto.equals("PISNT"))
			{
				retorno = fnConfImpostoPISNT(arrayAux[0]);	
			}
			else if(pszImposto.equals("PISOUTR"))
			{
				retorno = fnConfImpostoPISOutr(arrayAux[0], arrayAux[1], arrayAux[2],
						arrayAux[3], arrayAux[4], arrayAux[5]);
			}			
			else
			{
				throw new TelleviaException(-99, "Erro encontrado: " + pszImposto + " invalido para configuracao");
			}

			return retorno;
		}
		catch(TelleviaException e)
		{ 
			throw e;
		}
	}



    private int fnConfImpostoPISAliq(String pszCST, String pszvBC, String pszpPIS, String pszVPIS) {

        String[] pszRetorno = null;

        try {
            String pszvBCAux = Utils.fnNormalizarDecimais(pszvBC);
            String pszpPISAux = Utils.fnNormalizarDecimais(pszpPIS);
            String pszVPISAux = Utils.fnNormalizarDecimais(pszVPIS);

            pszRetorno = new String[5];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISAliq";

            if (Utils.fnTaVazio(pszCST) || Utils.fnTaVazio(pszpPISAux))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISALIQ invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            setvBCPIS(pszvBCAux);
            if (!Utils.fnTaVazio(pszvBCAux))
                if (pszvBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[2] = "pszvBC" + D_CERQUILHA + pszvBCAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

            if (pszpPISAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                pszRetorno[3] = "pszpPIS" + D_CERQUILHA + pszpPISAux;
            else
                throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");

            if (!Utils.fnTaVazio(pszVPISAux))
                if (pszVPISAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[4] = "pszvPIS" + D_CERQUILHA + pszVPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfImpostoPISNT(String pszCST) {

        String[] pszRetorno = null;


        try {
            pszRetorno = new String[2];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISNT";

            if (Utils.fnTaVazio(pszCST))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISNT invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");

            setvBCPIS("");
            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfImpostoPISOutr(String pszCST, String pszvBC, String pszpPIS, String pszqBCProd, String pszvAliqProd, String pszvPIS) {

        String[] pszRetorno = null;

        try {
            String pszvBCAux = Utils.fnNormalizarDecimais(pszvBC);
            String pszpPISAux = Utils.fnNormalizarDecimais(pszpPIS);
            String pszqBCAux = Utils.fnNormalizarDecimais(pszqBCProd);
            String pszvAliqAux = Utils.fnNormalizarDecimais(pszvAliqProd);
            String pszVPISAux = Utils.fnNormalizarDecimais(pszvPIS);

            pszRetorno = new String[7];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISOutr";

            if (Utils.fnTaVazio(pszCST))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISOUTR invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");


            if (!Utils.fnTaVazio(pszpPISAux)) {
                setvBCPIS(pszvBCAux);

                if (!Utils.fnTaVazio(pszvBCAux))
                    if (pszvBCAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                        pszRetorno[2] = "pszvBC" + D_CERQUILHA + pszvBCAux;
                    else
                        throw new TelleviaException(-99, "Erro encontrado: vBC invalido");

                if (pszpPISAux.matches("^[0-9]{1,3}\\.[0-9]{2,4}$"))
                    pszRetorno[3] = "pszpPIS" + D_CERQUILHA + pszpPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: pPIS invalido");
            }


            if (!Utils.fnTaVazio(pszvAliqAux)) {
                if (!Utils.fnTaVazio(pszqBCAux))
                    if (pszqBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                        pszRetorno[4] = "pszqBCProd" + D_CERQUILHA + pszqBCAux;
                    else
                        throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");

                if (pszvAliqAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
                    pszRetorno[5] = "pszvAliqProd" + D_CERQUILHA + pszvAliqAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");
            }

            if (!Utils.fnTaVazio(pszVPISAux))
                if (pszVPISAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[6] = "pszvPIS" + D_CERQUILHA + pszVPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfImpostoPISQtde(String pszCST, String pszqBCProd, String pszvAliqProd, String pszVPIS) {

        String[] pszRetorno = null;

        try {
            String pszqBCAux = Utils.fnNormalizarDecimais(pszqBCProd);
            String pszvAliqAux = Utils.fnNormalizarDecimais(pszvAliqProd);
            String pszVPISAux = Utils.fnNormalizarDecimais(pszVPIS);

            pszRetorno = new String[5];
            pszRetorno[0] = "pszImpostoPIS" + D_CERQUILHA + "PISQtde";

            if (Utils.fnTaVazio(pszCST) || Utils.fnTaVazio(pszvAliqAux))
                throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar PISQTDE invalidos/nulos");

            if (pszCST.matches("^[0-9]{2}$"))
                pszRetorno[1] = "pszCST" + D_CERQUILHA + pszCST;
            else
                throw new TelleviaException(-99, "Erro encontrado: CST invalido");


            if (!Utils.fnTaVazio(pszqBCAux))
                if (!pszqBCAux.matches("^[0-9]{1,12}\\.[0-9]{0,4}$"))
                    throw new TelleviaException(-99, "Erro encontrado: qBCProd invalido");
                else
                    pszRetorno[2] = "pszqBCProd" + D_CERQUILHA + pszqBCAux;

            if (pszvAliqAux.matches("^[0-9]{1,11}\\.[0-9]{0,4}$"))
                pszRetorno[3] = "pszvAliqProd" + D_CERQUILHA + pszvAliqAux;
            else
                throw new TelleviaException(-99, "Erro encontrado: vAliqProd invalido");

            if (!Utils.fnTaVazio(pszVPISAux))
                if (pszVPISAux.matches("^[0-9]{1,13}\\.[0-9]{2}$"))
                    pszRetorno[4] = "pszvPIS" + D_CERQUILHA + pszVPISAux;
                else
                    throw new TelleviaException(-99, "Erro encontrado: vPIS invalido");

            setvBCPIS("");
            setImpostoPIS(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    private int fnConfRastro(String pszNLote, String pszQLote, String pszdFab, String pszdVal, String pszcAgreg) {

        String[] pszRetorno = null;

        try {
            pszRetorno = new String[6];
            pszRetorno[0] = "ConfRastro" + D_CERQUILHA + "1";

            if (!Utils.fnValidarParametro(pszNLote, 1, 20))
                throw new TelleviaException(-99, "Erro encontrado: nLote invalido");
            pszRetorno[1] = "nLote" + D_CERQUILHA + pszNLote;

            if (!Utils.fnValidarParametro(pszQLote, 1, 12))
                throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

            String pszAux = null;
            if (pszQLote.contains("."))
                pszAux = pszQLote.split("\\.")[1];

            if (pszAux != null && pszAux.length() > 3)
                throw new TelleviaException(-99, "Erro encontrado: qLote invalido");

            pszRetorno[2] = "qLote" + D_CERQUILHA + fnFormatarValor("%.3f", Double.valueOf(pszQLote));

            if (!Utils.fnValidarParametro(pszdFab, 10, 10))
                throw new TelleviaException(-99, "Erro encontrado: dFab invalido");

            if (!pszdFab.contains("-"))
                throw new TelleviaException(-99, "Erro encontrado: dFab invalido");
            pszRetorno[3] = "dFab" + D_CERQUILHA + pszdFab;

            if (!Utils.fnValidarParametro(pszdVal, 10, 10))
                throw new TelleviaException(-99, "Erro encontrado: dVal invalido");
            if (!pszdVal.contains("-"))
                throw new TelleviaException(-99, "Erro encontrado: dVal invalido");
            pszRetorno[4] = "dVal" + D_CERQUILHA + pszdVal;

            if (!Utils.fnTaVazio(pszcAgreg))
                if (!Utils.fnValidarParametro(pszcAgreg, 1, 20))
                    throw new TelleviaException(-99, "Erro encontrado: cAgreg invalido");
                else
                    pszRetorno[5] = "cAgreg" + D_CERQUILHA + pszcAgreg;

            setRastro(pszRetorno);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }

    }

    public static String fnDescriptografarContOff(byte[] read, String key) {
        int fIn;

        byte[] keyAux = key.getBytes();
        byte[] bytesOutAux = new byte[read.length + 10];
        String saida = null;

        int j = 0;
        int bOut = 0;
        for (int i = 0; i < read.length; i++) {

            // each byte is shifted back by 87 and by the cycling key byte minus 3
            fIn = read[i];
            if (j == keyAux.length)
                j = 0;
            int chave = keyAux[j++] - 3;

            byte bRead = (byte) ((fIn - 87) - chave);
            bytesOutAux[bOut++] = bRead;
        }

        try {
            saida = new String(bytesOutAux, "ISO-8859-1");
        } catch (Exception e) {
            e.getMessage();
        }

        return saida.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
    }

    private void fnLimparParametrosSubstituicao() {
        strNNFSubstituicao = null;
        strSerieSubstituicao = null;
    }

    private void fnLimparPropriedadesVenda() {
        pszICMS = null;
        pszPIS = null;
        pszPISST = null;
        pszCOFINS = null;
        pszCOFINSST = null;
        pszISS = null;
        pszLeiImposto = null;
        pszCombustivel = null;
        pszRastro = null;
    }

    private void fnLimparvBC() {
        listICMSvBC.clear();
        listPISvBC.clear();
        listCOFINSvBC.clear();
        listISSQNvBC.clear();
    }

    public static int fnTrataRetornoNFCe(String strRetorno) {

        int nRetorno;

        try {
            nRetorno = Integer.valueOf(strRetorno);
        } catch (Exception e) {
            throw new TelleviaException(-1, "Erro ao obter retorno do webservice");
        }

        switch (nRetorno) {
            case 100:
            case 101:
            case 102:
            case 105:
            case 107:
            case 108:
            case 109:
            case 150:
                return 1;
            case 173:
            case 203:
                return -2;
            case 215:
                return -3;
            case 243:
                return -4;
            case 204:
            case 539:
                return -6;
            case 606:
                return -8;
            case 607:
                return -9;
            case 174:
                return -10;
            case 176:
                return -13;
            case 27:
            case 28:
            case 29:
            case 30:
            case 205:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 307:
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 410:
            case 411:
            case 412:
            case 413:
            case 414:
            case 415:
            case 416:
            case 417:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
                return -14;
        }
        return -1;
    }

    private String[] fnTratarCOFINSNT(String[] pszRetorno, String[] objPersistenciaAuxiliarInfoAdicional) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszRetorno);
        return new String[]{pszRetorno[0], "COFINSCST" + D_CERQUILHA + vCST};

    }

    private String[] fnTratarCOFINSSN(String[] pszRetorno, String[] objPersistenciaAuxiliarInfoAdicional) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszRetorno);
        return new String[]{pszRetorno[0], "COFINSCST" + D_CERQUILHA + vCST};

    }

    private String[] fnTratarImpostoCOFINS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoCOFINS", pszValoresImposto);

        if (pszAux.equals("COFINSAliq"))
            return fnTratarCOFINSAliq(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSQtde"))
            return fnTratarCOFINSQtde(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSNT"))
            return fnTratarCOFINSNT(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSOutr"))
            return fnTratarCOFINSOutr(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("COFINSSN"))
            return fnTratarCOFINSSN(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarImpostoICMS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoICMS", pszValoresImposto);

        if (pszAux.equals("ICMS00"))
            return fnTratarICMS00(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS10"))
            return fnTratarICMS10(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS20"))
            return fnTratarICMS20(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS30"))
            return fnTratarICMS30(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS40"))
            return fnTratarICMS40(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS51"))
            return fnTratarICMS51(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS60"))
            return fnTratarICMS60(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS70"))
            return fnTratarICMS70(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMS90"))
            return fnTratarICMS90(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSPart"))
            return fnTratarICMSPart(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSST"))
            return fnTratarICMSST(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN101"))
            return fnTratarICMSSN101(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN102"))
            return fnTratarICMSSN102(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN201"))
            return fnTratarICMSSN201(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN202"))
            return fnTratarICMSSN202(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN500"))
            return fnTratarICMSSN500(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("ICMSSN900"))
            return fnTratarICMSSN900(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarImpostoISS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoISS", pszValoresImposto);

        if (pszAux.equals("ISSQN"))
            return fnTratarISSQN(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarImpostoPIS(String[] pszValoresImposto, String[] objPersistenciaAuxiliarInfoAdicional) {
        String pszAux = Utils.procurarTagPersistencia("pszImpostoPIS", pszValoresImposto);

        if (pszAux.equals("PISAliq"))
            return fnTratarPISAliq(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISQtde"))
            return fnTratarPISQtde(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISNT"))
            return fnTratarPISNT(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISOutr"))
            return fnTratarPISOutr(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        else if (pszAux.equals("PISSN"))
            return fnTratarPISSN(pszValoresImposto, objPersistenciaAuxiliarInfoAdicional);
        return null;
    }

    private String[] fnTratarPISNT(String[] pszPIS, String[] pszPISST) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszPIS);
        return new String[]{pszPIS[0], "PISCST" + D_CERQUILHA + vCST};

    }


    private String[] fnTratarPISSN(String[] pszPIS, String[] pszPISST) {

        String vCST = Utils.procurarTagPersistencia("pszCST", pszPIS);
        return new String[]{pszPIS[0], "PISCST" + D_CERQUILHA + vCST};

    }

    private boolean fnVerificarListvBC(ArrayList<String> lista, int indice) {
        return !lista.isEmpty() && (indice <= (lista.size() - 1));
    }

    private double fnVerificarValorPago() {

        int contadorPagamento = getContadorPagamento();

        double valorTotalPagamento = 0;
        if (contadorPagamento > 0)
            for (int i = 1; i <= contadorPagamento; i++)
                valorTotalPagamento += Double.parseDouble(objPersistenciaAuxiliar.fnRetornarValorPersistencia("05", i + "", "vPag"));

        return valorTotalPagamento;
    }

    private String[] getCombustivel() {
        return pszCombustivel;
    }

    private String[] getImpostoCOFINS() {
        return pszCOFINS;
    }

    private String[] getImpostoCOFINSST() {
        return pszCOFINSST;
    }

    private String[] getImpostoICMS() {
        return pszICMS;
    }

    private String[] getImpostoISS() {
        return pszISS;
    }

    private String[] getImpostoPIS() {
        return pszPIS;
    }

    private String[] getImpostoPISST() {
        return pszPISST;
    }

    private String getInfoEstendida(int posicao) {
        return pszInfoEstendida[posicao];
    }

    private String[] getLeiImposto() {
        return pszLeiImposto;
    }

    private String getNNFSubstituicao() {
        return strNNFSubstituicao;
    }

    private String[] getRastro() {
        return pszRastro;
    }

    private String getSerieSubstituicao() {
        return strSerieSubstituicao;
    }

    private String getvBCCOFINS(int indice) {
        if (fnVerificarListvBC(listCOFINSvBC, indice))
            return listCOFINSvBC.get(indice);
        return null;
    }

    private String getvBCICMS(int indice) {
        if (fnVerificarListvBC(listICMSvBC, indice))
            return listICMSvBC.get(indice);
        return null;
    }

    private String getvBCISSQN(int indice) {
        if (fnVerificarListvBC(listISSQNvBC, indice))
            return listISSQNvBC.get(indice);
        return null;
    }

    private String getvBCPIS(int indice) {
        if (fnVerificarListvBC(listPISvBC, indice))
            return listPISvBC.get(indice);
        return null;
    }

    public static HashMap<String, String> retInfoNcm(String cNcm, String[][] matrizDados, String[] indices) {

        HashMap<String, String> taxaIbpt = new HashMap<String, String>();

        int index = Integer.valueOf(indices[0]);

        for (int i = 1; i < matrizDados.length; i++) {
            if (matrizDados[i][index].equals(cNcm)) {
                taxaIbpt.put("ALIQNAC", matrizDados[i][Integer.valueOf(indices[1])]);
                taxaIbpt.put("ALIQIMP", matrizDados[i][Integer.valueOf(indices[2])]);
                taxaIbpt.put("ALIQEST", matrizDados[i][Integer.valueOf(indices[3])]);
                taxaIbpt.put("ALIQMUN", matrizDados[i][Integer.valueOf(indices[4])]);

                break;
            }
        }

        return taxaIbpt;
    }

    public static HashMap<String, String> retInfoNcm(String[] retorno) {

        HashMap<String, String> taxaIbpt = new HashMap<String, String>();

        taxaIbpt.put("ALIQNAC", Utils.procurarTagPersistencia("strNacionalFed", retorno));
        taxaIbpt.put("ALIQIMP", Utils.procurarTagPersistencia("strImportadoFed", retorno));
        taxaIbpt.put("ALIQEST", Utils.procurarTagPersistencia("strEstadual", retorno));
        taxaIbpt.put("ALIQMUN", Utils.procurarTagPersistencia("strMun", retorno));

        return taxaIbpt;
    }

    private void setCombistuvel(String[] pszValoresComb) {
        this.pszCombustivel = pszValoresComb;
    }

    private void setImpostoCOFINS(String[] pszValoresImposto) {
        this.pszCOFINS = pszValoresImposto;
    }

    private void setImpostoCOFINSST(String[] pszValoresImposto) {
        this.pszCOFINSST = pszValoresImposto;
    }

    private void setImpostoICMS(String[] pszICMSValues) {
        this.pszICMS = pszICMSValues;
    }

    private void setImpostoISS(String[] pszValuesISSQN) {
        this.pszISS = pszValuesISSQN;
    }

    private void setImpostoPIS(String[] pszValoresImposto) {
        this.pszPIS = pszValoresImposto;
    }

    private void setImpostoPISST(String[] pszValoresImposto) {
        this.pszPISST = pszValoresImposto;
    }

    private void setInfoEstendida(int posicao, String dado) {
        if (Utils.fnTaVazio(dado) && posicao != 12)
            return;

        pszInfoEstendida[posicao] = dado;
    }

    private void setLeiImposto(String[] pszValoresLeiImposto) {
        this.pszLeiImposto = pszValoresLeiImposto;
    }

    private void setNNFSubstituicao(String strNota) {
        this.strNNFSubstituicao = strNota;
    }

    private void setRastro(String[] pszValoresRastro) {
        this.pszRastro = pszValoresRastro;
    }

    private void setSerieSubstituicao(String strSerie) {
        this.strSerieSubstituicao = strSerie;
    }

    private void setvBCCOFINS(String strvBC) {
        listCOFINSvBC.add(strvBC);
    }

    private void setvBCICMS(String strvBC) {
        listICMSvBC.add(strvBC);
    }


    private void setvBCISSQN(String vBCISSQN) {
        listISSQNvBC.add(vBCISSQN);
    }
    private void setvBCPIS(String vBCPIS) {
        listPISvBC.add(vBCPIS);
    }

    public void GerarXmlAuxiliar() {
        try {
            xmlAuxi.GerarXmlAuxiliar(this.context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int cancelarNFCe(String pszNumero, String pszSerie, String pszChaves, String pszProtocolo, StringBuffer sLayout, String pszJustificativa, boolean bContingenciaOff) {
        int i, itensPreDeclarados = 0, itensNaoPreDeclarados = 0;
        String[] campos = new String[4];
        campos[0] = pszNumero;
        campos[1] = pszSerie;
        campos[2] = pszChaves;
        campos[3] = pszProtocolo;
        String strNumeroNota;
        String strSerie;
        String strChaveNota;
        String strProtocolo;



        for (i = 0; i < campos.length; i++) {
            if (fnTaVazio(campos[i])) {
                itensNaoPreDeclarados += 1;
            } else {
                itensPreDeclarados += 1;
            }
        }
        objlay = new Layout();
        objlay.inicializaProcesso(pszJustificativa,this.context);

        if (!bContingenciaOff) {
            // Online cancel: 3 or 4 filled fields use the caller's values, all 4 empty use the
            // values stored for the last note, and any other mix is rejected with -99.
            if (itensPreDeclarados == 4 || itensPreDeclarados == 3) {
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, pszNumero, pszSerie, pszChaves, pszProtocolo, false,this.context);
            } else if (itensNaoPreDeclarados == 4) {
                strNumeroNota = pesquisarValor("IDE\\nNF", 1, this.context);
                strSerie = pesquisarValor("IDE\\Serie", 1, this.context);
                strProtocolo = pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, this.context);
                strChaveNota = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, strNumeroNota, strSerie, strChaveNota, strProtocolo, false,this.context);
                // Only the stored-value path checks that a layout came back.
                if (sLayout.length() == 0) {
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
                }
            } else {
                throw new TelleviaException(-99, "Favor preencher os parametros corretamente");
            }
        } else {
            // Offline cancel accepts 2 or 3 filled fields and never passes a protocol; with any
            // other count and not all empty, no layout is generated and no exception is raised.
            if (itensPreDeclarados == 3 || itensPreDeclarados == 2) {
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, pszNumero, pszSerie, pszChaves, "", true,this.context);
            } else if (itensNaoPreDeclarados == 4) {
                strNumeroNota = pesquisarValor("IDE\\nNF", 1, this.context);
                strSerie = pesquisarValor("IDE\\Serie", 1, this.context);
                strChaveNota = pesquisarValor("NFCE\\ChaveAcesso", 1,this.context);
                objlay.fnGerarLayoutCancelamentoNFCe(sLayout, strNumeroNota, strSerie, strChaveNota, "", true,this.context);
                if (sLayout.length() == 0) {
                    throw new TelleviaException(-1, "Erro ao gerar layout de impressao de cancelamento");
                }
            }
        }

        String strConfigEDanfe = pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, this.context);
        if (strConfigEDanfe.equals("1")) {
            StringBuffer sDanfePDF = new StringBuffer();
            String CNPJ = pesquisarValor("EMIT\\CNPJ", 1, this.context);
            String strArquivo = CNPJ + pszNumero + pszSerie + "_" + "DANFE";
            objlay.fnGerarLayoutCancelamentoNFCePDF(sDanfePDF, pszNumero, pszSerie, pszChaves, pszProtocolo, bContingenciaOff,this.context);
            gerarPdf(sDanfePDF.toString(), strArquivo, "",5, this.context);
        }
        // The old file is removed first, so ultimaDanfe.bin always holds just the latest layout.
        apagarArquivo("ultimaDanfe.bin", this.context);
        gerarArquivo(String.valueOf(sLayout), "ultimaDanfe.bin", this.context);

        return 1;
    }

    public char[] consultaInfoRetorno(String pszDados, String pszTags, boolean pszContingencia) {
        try {
            String[] tags = pszTags.split("\\+");
            int numTags = tags.length;
            Matcher m1;
            int temp, contador = 0;
            // Wrapping in '+' gives every tag a delimiter on both sides, e.g. "3+5" becomes
            // "+3+5+", so the patterns below can match the first and last tags too.
            pszTags = "+" + pszTags + "+";
            StringBuilder sb = new StringBuilder();
            // Tag 0 anywhere in the list means all fields: 14 in normal mode, 8 in contingency
            // mode.
            final Pattern p = Pattern.compile("(.*?)\\+0\\+(.*?)");
            m1 = p.matcher(pszTags);
            if (m1.find()) {
                if (!pszContingencia) {
                    for (int z = 1; z <= 14; z++) {
                        sb.append(separarCod(z, pszDados));
                    }
                } else {
                    for (int z = 1; z <= 8; z++) {
                        sb.append(separarCodCont(z, pszDados));
                    }
                }
            } else {
                for (temp = 0; temp < numTags; temp++) {
                    Matcher m = Pattern.compile("(.*?)" + "\\+" + tags[temp] + "\\+(.*?)").matcher(pszTags);
                    while (m.find()) {
                        contador++;
                        // When a tag occurs more than once, its delimited occurrences are
                        // collapsed to "+" in pszTags.
                        if (contador > 1) {
                            pszTags = pszTags.replace("+" + tags[temp] + "+", "+");
                        }
                    }
                    if (contador != 0) {
                        if (!pszContingencia) {
                            // Each tag must be a number; otherwise Integer.valueOf throws
                            // NumberFormatException, which the TelleviaException handler does not
                            // catch.
                            sb.append(separarCod(Integer.valueOf(tags[temp]).intValue(), pszDados));
                        } else {
                            sb.append(separarCodCont(Integer.valueOf(tags[temp]).intValue(), pszDados));
                        }
                        contador = 0;
                    }
                }
            }
            // trim removes leading and trailing whitespace from the concatenated fields.
            return sb.toString().trim().toCharArray();

        } catch (TelleviaException e) {
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    public String consultaNFCe_ReImprimir(String pszUFID,  String pszChaves, String pszProtocolo) {
        Op_XmlConsulta xmlReimprimir = new Op_XmlConsulta();
        String cnpj;
        String tpAmbiente;
        String xmlConsulta;
        try {
            // With all three empty, the key stored for the last note is used; UF and key must be
            // given together, while the protocol alone does not affect this check.
            if (pszUFID.equals("") && pszChaves.equals("") && pszProtocolo.equals("")) {
                pszChaves = pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
            } else if ((!pszUFID.equals("") && pszChaves.equals("")) || (pszUFID.equals("") && !pszChaves.equals(""))) {
                throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
            }

            cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
            tpAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
            // pszUFID is passed in both UF positions.
            xmlConsulta = xmlReimprimir.preencherXmlConsultaNFCe("NFCe", pszUFID, pszUFID, pszChaves, pszProtocolo, "","", cnpj, tpAmbiente,this.context);

            return xmlConsulta;
        } catch (TelleviaException e) {
            throw new TelleviaException(-2, e.getMessage());
        }

    }

    public String contingenciaCanc(String pszXMLNFCe) {
        String xmlNfceFinal = "";

        try {
            String[] info;
            Op_XmlCanc cont = new Op_XmlCanc();
            Document dadosLeitura = cont.fnLerXmlCanc(pszXMLNFCe,this.context);

            XMLOutputter serializer = new XMLOutputter();
            // The note state becomes 6 before the XML content is split into info.
            RegAlterarValor("CONFIGURACAO\\EstadoCFe","6",1,context);
            info = cont.separarInfo(dadosLeitura);
            xmlNfceFinal = serializer.outputString(dadosLeitura);
            // Only the declaration followed by CRLF is removed.
            xmlNfceFinal = xmlNfceFinal.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

            if (!xmlNfceFinal.isEmpty()) {
                // File name is info[2] + "_" + info[1] + info[0] + ".ctgCanc"; info[2] is also
                // passed as the third argument.
                fnCriptografarContOff(xmlNfceFinal, info[2] + "_" + info[1] + info[0] + ".ctgCanc", info[2]);
            } else {
                throw new TelleviaException(-1, "Erro ao XML de cancelamento em contingencia");
            }
            return xmlNfceFinal;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int fnAbrirNFCePersistencia(String[] faultParams) {

        // Opening requires state 1; on failure the state is queried again to build the error code.
        if (fnVerificarEstadoNota(1) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
        } else {
            fnZerarContadorItem();
            fnZerarContadorPagamento();
            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
            parametrosAdicionais.clear();
            final int retorno;
            String[] tags = new String[]{"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP"};
            String strEstado;
            int i;
            String[] tagsFinal;
            try {
                // Address fields are all-or-nothing: if faultParams[2] is filled, indexes 3 to 7
                // must be filled too, and if it is empty they must be empty; the CEP at index 8 is
                // not part of this check.
                if ((fnTaVazio(faultParams[2]) && (!fnTaVazio(faultParams[3]) || !fnTaVazio(faultParams[4]) || !fnTaVazio(faultParams[5]) || !fnTaVazio(faultParams[6]) || !fnTaVazio(faultParams[7]))) || !fnTaVazio(faultParams[2]) && (fnTaVazio(faultParams[3]) || fnTaVazio(faultParams[4]) || fnTaVazio(faultParams[5]) || fnTaVazio(faultParams[6]) || fnTaVazio(faultParams[7]))) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                } else {
                    strEstado = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, this.context);
                    // In environment 2 or 3 with a CPF given, the name is replaced by the
                    // homologation notice.
                    if ((strEstado.equals("2") || strEstado.equals("3")) && !fnTaVazio(faultParams[0])) {
                        faultParams[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
                    }

                    // Length bounds per tag, in the order of tags: e.g. CPF 11 to 21, cMun exactly
                    // 7, UF exactly 2, CEP exactly 8.
                    int[] maxTam = new int[]{21, 60, 60, 60, 60, 7, 60, 2, 8};
                    int[] minTam = new int[]{11, 2, 2, 1, 1, 7, 2, 2, 8};
                    if (fnValidarParametro(tags, faultParams, minTam, maxTam) != 1) {
                        throw new TelleviaException(fnValidarParametro(tags, faultParams, minTam, maxTam), "Erro ao validar parametros de abertura");
                    } else {
                        // The last entry is left out of special-character handling, so with 9
                        // entries the CEP stays as given.
                        for (i = 0; i < faultParams.length - 1; ++i) {
                            faultParams[i] = fnTratarCaracteresEspeciais(faultParams[i], 1);
                        }

                        tagsFinal = new String[9];

                        for (i = 0; i < 9; ++i) {
                            // Each persisted entry is the tag name and its value joined by
                            // Utils.D_CERQUILHA.
                            tagsFinal[i] = tags[i] + Utils.D_CERQUILHA + faultParams[i];
                        }

                        retorno = objPersistenciaAuxiliar.fnGerarPersistencia(tagsFinal, 1, this.context);
                    }
                }
            } catch (TelleviaException e) {
                throw e;
            }
            // State 1 is recorded only after persistence was generated without an exception.
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, context);
            return retorno;
        }
    }

    public int fnAbrirNumSeriePersistencia(String[] faultParams) {
        if (fnVerificarEstadoNota(1) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(1), "NFCe fora do estado necessario para abertura");
        } else {
            fnZerarContadorItem();
            fnZerarContadorPagamento();
            String[] nfeParams = new String[9];
            objPersistenciaAuxiliar.fnApagaArquivoPersistencia();
            objPersistenciaAuxiliar.fnZerarPersistenciaMemoria();
            parametrosAdicionais.clear();
            int total = 0;
            // number and series come first; the remaining parameters go to the opening
            for (int i = 2; i < faultParams.length; ++i) {
                nfeParams[total] = faultParams[i];
                ++total;
            }
            final int retorno;
            try {
                if (fnTaVazio(faultParams[0]) || fnTaVazio(faultParams[1])) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                } else {
                    // Number and series are stored before the nested opening, so they remain even
                    // if that opening fails.
                    RegAlterarValor("IDE\\nNF", faultParams[0], 1, this.context);
                    RegAlterarValor("IDE\\Serie", faultParams[1], 1, this.context);
                    // The nested call checks the state and clears counters and persistence again.
                    retorno = fnAbrirNFCePersistencia(nfeParams);
                }
            } catch (TelleviaException e) {
                throw e;
            }
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "1", 1, this.context);
            return retorno;
        }
    }

    public int fnAtualizarSerieNNF(String tipo, String serie, String xml) {
        String numero;
        try {
            if (fnTaVazio(xml)) {
                throw new TelleviaException(-14, "Erro encontrado: Webservice sem retorno para consulta");
            }
            numero = fnRetornarValorTagXML(xml, "DocNumero");
            String serieTemp = fnRetornarValorTagXML(xml, "DocSerie");

            if (!fnTaVazio(serieTemp)) {
                serie = serieTemp;
            }

            if (!fnTaVazio(numero)) {
                // The next number is the returned one plus 1, e.g. DocNumero 41 stores 42; a
                // non-numeric value throws NumberFormatException.
                numero = String.valueOf(Integer.valueOf(numero).intValue() + 1);

            } else {
                throw new TelleviaException(-99, "Erro encontrado: Tag <DocNumero> nao encontrada no retorno do webservice [" + xml + "]");
            }
            // "Serie" updates the normal numbering; any other tipo updates the contingency number
            // and series.
            if (tipo.equals("Serie")) {
                RegAlterarValor("IDE\\nNF", numero, 1, this.context);
                tipo = "IDE\\Serie";
            } else {
                RegAlterarValor("IDE\\ctgNNF", numero, 1, this.context);
                tipo = "IDE\\ctgSerie";
            }
            return RegAlterarValor(tipo, serie, 1, this.context);
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int fnAvisoErro(StringBuilder pszCodigoNProtocolo, StringBuilder pszErrorNDescription) {

        try {
            // retWS comes from Utils; index 9 feeds the code/protocol and index 5 the description.
            if (fnTaVazio(retWS[9]) || fnTaVazio(retWS[5])) {
                throw new TelleviaException(-1, "Erro ao retornar codigo e descricao");
            } else {
                pszCodigoNProtocolo.append(retWS[9]);
                pszErrorNDescription.append(retWS[5]);
                return 1;
            }
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public int fnCancelarDescAcresItemPersistencia(String pszNumItem, String pszTpDescAcres) {



        if (fnVerificarEstadoNota(64) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(64),"NFCe fora do estado necessario para cancelar desconto/acrescimo dos itens");
        }else {
            try {
                if (fnTaVazio(pszNumItem)){
                    // An empty item number means the last item added.
                    pszNumItem = getContadorItens2String();
                }

                String totalItemString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vProd");
                String indice = "";
                double totalItem = 0;
                // the cancelled discount/surcharge no longer counts toward the item total
                double descontoItem = 0;
                double acrescimoItem = 0;

                int ret = -1;
                if (!fnTaVazio(totalItemString))
                totalItem = Double.valueOf(totalItemString);

                if (pszTpDescAcres.equals("DESCONTO")) {
                    indice = "vDesc";
                    totalItemString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, indice);
                    if(!fnTaVazio(totalItemString)) {
                        // Only an exact stored zero is rejected; an empty value is still
                        // overwritten with 0.00.
                        if (Double.valueOf(totalItemString) == 0) {
                            throw new TelleviaException(-21, "Nao existe desconto a ser cancelado");
                        }
                    }
                    ret = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, indice, "0.00");
                } else if (pszTpDescAcres.equals("ACRESCIMO")) {
                    indice = "vOutro";
                    totalItemString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, indice);
                    if(!fnTaVazio(totalItemString)) {
                        if (Double.valueOf(totalItemString) == 0) {
                            throw new TelleviaException(-21, "Nao existe acrescimo a ser cancelado");
                        }
                    }
                    ret = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, indice, "0.00");

                }

                if (ret == 1) {
                    // descontoItem and acrescimoItem stay 0, so taxes are recomputed on vProd
                    // alone; an unknown pszTpDescAcres leaves ret at -1 and nothing is changed.
                    ret = fnAtualizarImpostos(pszNumItem, totalItem + acrescimoItem - descontoItem);
                    if (ret == 1)
                        ret = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
                }

                return ret;
            } catch (TelleviaException e) {
                throw e;
            }
        }


    }

    public int fnCancelarItemNFCePersistencia(String pszNumItem) {

        if (fnVerificarEstadoNota(62) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(62),"NFCe fora do estado necessario para cancelar itens");
        } else {
            try {

                int retorno = objPersistenciaAuxiliar.fnRemoverLinhaPersistencia("02", pszNumItem);

                if (retorno == 1 ) {
                    retorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);
                }
                return retorno;

            } catch (TelleviaException e) {
                throw e;
            }
        }
    }

    public int fnCancelarItemParcialNFCePersistencia(String pszNumItem, String pszQtde) {
        double qtdFinal;
        double valorTotalItem;
        double vTotal;
        double valorDesconto;
        double valorAcrescimo;


        if (fnVerificarEstadoNota(63) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(63),"NFCe fora do estado necessario para cancelar itens parcialmente");
        } else {
            if(fnTaVazio(pszNumItem))
                pszNumItem = getContadorItens2String();

            // The range check runs before the zero mapping below, so "0" passes here and is only
            // then turned into the last item; a non-numeric value throws NumberFormatException.
            if (Integer.parseInt(pszNumItem) > getContadorItens()) {
                throw new TelleviaException(-11, "pszNumItem e maior que o total de itens");
            }

            try {

                double final_qntItem = Double.valueOf(fnTratarSeparadorDecimais(pszQtde));

                // item number zero means the last item
                if(fnTaVazio(pszNumItem) || pszNumItem.equals("0") || pszNumItem.equals("00") || pszNumItem.equals("000"))
                    pszNumItem = getContadorItens2String();

                double quantidade = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "qCom"));
                // A partial cancel must leave a positive quantity, so asking for the whole
                // quantity or more is rejected with -31.
                if (final_qntItem >= quantidade) {
                    throw new TelleviaException(-31, "Quantidade informada maior ou igual a existente na persistencia");
                }
                qtdFinal = quantidade - final_qntItem;
                // Worked example: qCom 3 with pszQtde 1 gives 2.0000; with vUnCom 1.995 the new
                // vProd is 3.99 after arredondarTruncar to 2 places.
                String qtdFinalString = fnFormatarValor("%.4f", qtdFinal);

                String valorUnitarioString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vUnCom");
                double valorUnitario = 0;
                if(!fnTaVazio(valorUnitarioString))
                    valorUnitario = Double.valueOf(valorUnitarioString);

                valorTotalItem = qtdFinal * valorUnitario;
                valorTotalItem = Utils.arredondarTruncar(valorTotalItem, 2,context);
                String valorTotalItemString = fnFormatarValor("%.2f", valorTotalItem);

                // vProd is written first; qCom and qTrib change only if that write returned 1, and
                // their own return values are ignored.
                int retorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "vProd", valorTotalItemString);

                if (retorno == 1) {
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qCom", qtdFinalString);
                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", pszNumItem, "qTrib", qtdFinalString);

                    valorDesconto = 0;
                    valorAcrescimo = 0;

                    String valorDescontoString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vDesc");
                    if(!fnTaVazio(valorDescontoString))
                        valorDesconto = Double.valueOf(valorDescontoString);

                    String valorAcrescimoString = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", pszNumItem, "vOutro");
                    if(!fnTaVazio(valorAcrescimoString))
                        valorAcrescimo = Double.valueOf(valorAcrescimoString);

                    // The item total for taxes keeps the stored discount and surcharge, e.g. vProd
                    // 3.99 + vOutro 0.50 - vDesc 1.00 = 3.49.
                    vTotal = valorTotalItem + valorAcrescimo - valorDesconto;

                    retorno = fnAtualizarImpostos(pszNumItem, vTotal);

                    if (retorno == 1)
                        retorno = objPersistenciaAuxiliar.fnAtualizarPersistencia(this.context);

                }

                return retorno;

            } catch (TelleviaException e) {
                throw e;
            }
        }
    }

    public int fnConfCombustivel(String[] faultParams) {
        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21),"NFCe fora do estado necessario para configurar Combustivel");
        } else {
            try {
                if (fnTaVazio(faultParams[0])||fnTaVazio(faultParams[4]) ){
                    throw new TelleviaException(-123, "Parametro obrigatorio nao preenchido");
                } else if ((Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400) && (fnTaVazio(fnRetornarMetaparametro(faultParams[13], "descANP")))){
                    throw new TelleviaException(-122, "Parametro obrigatorio nao preenchido");
                }

                // Decimal separators are normalized in every field before length validation.
                for(int i = 0; i < faultParams.length; i++){
                    faultParams[i] = fnTratarSeparadorDecimais(faultParams[i]);
                }

                String[] tags = new String[]{"pszcProdANP","pszpMixGN","pszCODIF","pszqTemp","pszUFCons","pszqBCProd","pszvAliqProd","pszvCIDE","psznBico","psznBomba","psznTanque","pszvEncInicial","pszvEncFinal","pszUsoFuturo"};
                int[] max = new int[]{9,6,21,17,2,17,16,16,3,3,3,15,15,600};
                int[] min = new int[]{9,1,1,1,2,1,1,1,1,1,1,1,1,0};

                if (fnValidarParametro(tags,faultParams,min,max) != 1) {
                    throw new TelleviaException(fnValidarParametro(tags,faultParams,min,max), "Erro ao validar parametros de configuracao de Combustivel");
                } else {

                    // The first entry marks the block as ConfCombustivel; the other 14 pair each
                    // tag with its value.
                    String[] tags2 = new String[15];
                    for(int i=0; i<15;i++){
                        if(i == 0){
                            tags2[i] = "pszImpostoCombustivel" + Utils.D_CERQUILHA + "ConfCombustivel";
                        } else {
                            tags2[i] = tags[i-1] + Utils.D_CERQUILHA + faultParams[i-1];
                        }
                    }

                    setCombistuvel(tags2);

                }
            } catch (TelleviaException e) {
                throw e;
            }

            return 1;
        }
    }


	/*
	 * Collects the NFC-e tax, tax-law and traceability settings. Every public method first requires
	 * the note to be in state 21 and otherwise throws TelleviaException. On success it returns 1.
	 */
	
	/**
	 * Dispatches on the tax name by substring, so the order of the tests matters. For example,
	 * "COFINSST" contains no earlier key and reaches the COFINS branch, but any name containing
	 * "ICMS" always goes to ICMS first. Commas in pValores become dots before the value string is
	 * handed on.
	 */
	public int fnConfImposto(String pszImposto,String pValores) {
		
		try {
			
			if (fnVerificarEstadoNota(21) != 1) {
				throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de impostos");
			}
						
			int nRetorno;
			
			// Every comma is replaced, not only the decimal separator, so a value like "1,5"
			// arrives downstream as "1.5".
			pValores = pValores.replaceAll(",", ".");			
			// Upper-casing lets callers pass "icms00" or "Icms00".
			pszImposto = pszImposto.toUpperCase();
			
			if (pszImposto.contains("ICMS")) {
				nRetorno = fnConfImpostoICMS(pszImposto, pValores);
			} else if (pszImposto.contains("ISSQN")) {
				nRetorno = fnConfImpostoISSQN(pValores);
			} else if (pszImposto.contains("PIS")) {
				nRetorno = fnConfImpostoPIS(pszImposto, pValores);
			} else if (pszImposto.contains("COFINS")) {
				nRetorno = fnConfImpostoCOFINS(pszImposto, pValores);
			} else {
				throw new TelleviaException(-99, "Erro encontrado: " + pszImposto + " invalido para configuracao de imposto");
			}
			
			return nRetorno;
			
		} catch (TelleviaException erro) {
			throw erro;
		}
	}
	
	/**
	 * Expects at least seven positions in the order NCM, Ex, Tipo, NacionalFed, ImportadoFed,
	 * Estadual, Mun. A shorter array throws ArrayIndexOutOfBoundsException, not TelleviaException.
	 */
	public int fnConfLeiImposto(String[] pValores) {
		
		// The state is queried a second time to get the code carried by the exception.
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar Lei do Imposto");
		}
		
		try {
			
			// Tipo must be exactly 0 or 1, and the three rates at positions 4 to 6 must lie within
			// 0..99. Double.valueOf throws NumberFormatException on empty or non-numeric text, so
			// these positions must always be filled.
			if ( (Double.valueOf(pValores[2]) != 0 && Double.valueOf(pValores[2]) != 1)
					|| (Double.valueOf(pValores[4]) > 99 || Double.valueOf(pValores[4]) < 0) 
					|| (Double.valueOf(pValores[5]) > 99 || Double.valueOf(pValores[5]) < 0) 
					|| (Double.valueOf(pValores[6]) > 99 || Double.valueOf(pValores[6]) < 0)) 
			{			  
				throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
			}
					
			// Position 1 (Ex) may be empty. It is range-checked only when present.
			if( !fnTaVazio(pValores[1]) ){
				
				if( (Double.valueOf(pValores[1]) > 99 || Double.valueOf(pValores[1])<0) ){				
					throw new TelleviaException(-99, "Valor invalido para Configuracao de Lei do Imposto");
				}				
				
			} 
			
			// Decimal separators are normalised after the numeric range checks, so those checks
			// already saw the raw text.
			for(int nCont=0; nCont < pValores.length; nCont++){
				pValores[nCont] = fnTratarSeparadorDecimais(pValores[nCont]);
			}
			
			String[] sopa = new String[]{"pszNCM", "pszEx", "pszTipo", "pszNacionalFed", "pszImportadoFed", "pszEstadual","pszMun"};
			// Lengths pair by index with sopa and minimos. Tipo must be exactly 1 character, and
			// the rate fields need 4 to 5, e.g. "12.50".
			int tamanhos[] = {8, 99, 1, 5, 5, 5, 5};
			int minimos []= {0 ,0, 1, 4, 4, 4, 4};
			
			// The validator runs again on failure only to obtain the error code for the exception.
			if( fnValidarParametro(sopa, pValores, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(sopa, pValores, minimos, tamanhos);
				
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de configuracao da Lei do Imposto");
			}
			
			// Slot 0 names the group and slots 1..7 hold "name#value" pairs. The array is one
			// longer than sopa, so every name gets used.
			String[] v = new String[8];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoLei" + Utils.D_CERQUILHA + "LeiImposto";
				} else {
					v[d] = sopa[d-1] + Utils.D_CERQUILHA + pValores[d-1];
				}
			}
			
			setLeiImposto(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Takes a single ';'-separated string. Below NT version 400 it returns 1 at once, without
	 * checking the note state or the input.
	 */
	public int fnConfRastro(String pValores) {
				
		try {			
			
			// A missing or non-numeric stored version makes parseInt throw NumberFormatException,
			// which is not caught here.
			if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) < 400)
				return 1;		
								
			if (fnVerificarEstadoNota(21)!= 1) {
				 throw new TelleviaException(-100, "Erro encontrado: NFC-e fora do estado de configuracao de Rastro");
			}
			
			if(Utils.fnTaVazio(pValores) ){
				throw new TelleviaException(-99, "Erro encontrado: Parametros para configurar Rastro invalidos/nulos");
			}
			
			pValores = pValores.replaceAll(",", ".");
			String[] parametros;
			
			// The limit of 6 keeps any text after the fifth ';' inside parametros[5], which is
			// never forwarded. Fewer than five fields throws ArrayIndexOutOfBoundsException.
			parametros = pValores.split(";", 6);
			
			return fnConfRastro(parametros[0], parametros[1], parametros[2], parametros[3], parametros[4]);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
	}	
	
	/**
	 * Expects CST and pCOFINS, both required. CST must be exactly 2 characters.
	 */
	public int fnConfigCofinsAliq(String[] pszConfigImpostoCOFINS){
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
				
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) || Utils.fnTaVazio(pszConfigImpostoCOFINS[1]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSAliq");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINS.length; nCont++){
				pszConfigImpostoCOFINS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINS[nCont]);
			}
			
			String nomes[] = {"pszCST", "pszpCOFINS"};
			int tamanhos[] = {2, 8};
			int minimos []= {2, 1};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSAliq");
			}
			
			String[] v = new String[3];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSAliq";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Takes only CST. Decimal normalisation is skipped because CST is a code, not a number.
	 */
	public int fnConfigCofinsNT(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSNT");
			}
			
			String nomes[] = {"pszCST"};
			int tamanhos[] = {2};
			int minimos []= {2};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSNT");
			}
			
			String[] v = new String[2];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSNT";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * CST is required, and at most one of pCOFINS or vAliqProd may be filled. Both are allowed to
	 * be empty, since their minimum length is 0.
	 */
	public int fnConfigCofinsOutr(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
				
		try {
			
			if( (Utils.fnTaVazio(pszConfigImpostoCOFINS[0])) || (!Utils.fnTaVazio(pszConfigImpostoCOFINS[1]) && !Utils.fnTaVazio(pszConfigImpostoCOFINS[2])) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSOutr");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINS.length; nCont++){
				pszConfigImpostoCOFINS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINS[nCont]);
			}
			
			String nomes[] = {"pszCST", "pszpCOFINS", "pszvAliqProd"};
			int tamanhos[] = {2, 6, 14};
			int minimos []= {2, 0, 0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSOutr");
			}
			
			String[] v = new String[4];
			for (int d = 0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSOutr";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Expects CST and vAliqProd, both required.
	 */
	public int fnConfigCofinsQtde(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
				
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) || Utils.fnTaVazio(pszConfigImpostoCOFINS[1]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSQtde");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINS.length; nCont++){
				pszConfigImpostoCOFINS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINS[nCont]);
			}
			
			String nomes[] = {"pszCST", "pszvAliqProd"};
			int tamanhos[] = {2, 14};
			int minimos []= {2, 1};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSQtde");
			}
			
			String[] v = new String[3];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSQtde";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Takes only CST, like COFINSNT, but labels the group COFINSSN.
	 */
	public int fnConfigCofinssn(String[] pszConfigImpostoCOFINS) {
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINS[0]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados a invalido para COFINSSN");
			}
			
			String nomes[] = {"pszCST"};
			int tamanhos[] = {2};
			int minimos []= {2};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSSN");
			}
			
			String[] v = new String[2];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoCOFINS" + Utils.D_CERQUILHA + "COFINSSN";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoCOFINS[d-1];
				}
			}
			
			setImpostoCOFINS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Fails only when both fields are empty, so one of pCOFINS or vAliqProd alone is enough.
	 */
	public int fnConfigCofinsst(String[] pszConfigImpostoCOFINSST) {

		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoCOFINSST[0]) && Utils.fnTaVazio(pszConfigImpostoCOFINSST[1])){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para COFINSST");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoCOFINSST.length; nCont++){
				pszConfigImpostoCOFINSST[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoCOFINSST[nCont]);
			}
			
			String nomes[] = {"pszpCOFINS","pszvAliqProd"};
			int tamanhos[] = {8,16};
			// A minimum of 1 for both looks stricter than the emptiness check above. The outcome
			// for an empty field depends on fnValidarParametro.
			int minimos []= {1,1};
			
			if( fnValidarParametro(nomes, pszConfigImpostoCOFINSST, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoCOFINSST, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de COFINSST");
			}
			
			String[] v = new String[3];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					// This goes to its own group, pszImpostoCOFINSST, through setImpostoCOFINSST
					// rather than setImpostoCOFINS.
					v[d] = "pszImpostoCOFINSST" + Utils.D_CERQUILHA + "COFINSST";
				} else {
					// Null entries are written as an empty value instead of the text "null".
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + (pszConfigImpostoCOFINSST[d-1] == null ? "" : pszConfigImpostoCOFINSST[d-1]);
				}
			}
			
			setImpostoCOFINSST(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}
		
		return 1;
	}
	
	/**
	 * Orig, CST, ModBC and pICMS are required. pFCP is optional, with a minimum of 0, yet its
	 * index 4 must exist in the array.
	 */
	public int fnConfigIcms00(String[] pszConfigImpostoICMS) {			
		
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
				
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[3]) ){			
				throw new TelleviaException(-99, "Erro encontrado: Quantidade de parametros informados e invalido para ICMS00");
			}
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST", "pszModBC", "pszpICMS","pszpFCP"};
			int tamanhos[] = {1, 2, 1, 8,8};
			int minimos []= {1, 2, 1, 1,0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS00");
			}
			
			String[] v = new String[6];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS00";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}		
		
		return 1;
	}

	/**
	 * Requires indexes 0..4 plus vBCST (7) and pICMSST (8). pMVAST and pRedBCST may be empty
	 * before validation, and the last two FCP fields are optional.
	 */
	public int fnConfigIcms10(String[] pszConfigImpostoICMS) {		

		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[3]) || Utils.fnTaVazio(pszConfigImpostoICMS[4]) ||
				 Utils.fnTaVazio(pszConfigImpostoICMS[7]) || Utils.fnTaVazio(pszConfigImpostoICMS[8]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS10");
			}	
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST", "pszModBC","pszpICMS", "pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST","pszpFCP", "pszpFCPST"};
			int tamanhos[] = {1, 2, 1, 8, 1, 8, 8, 16, 8,8 ,8};
			int minimos []= {1, 2, 1, 1, 1, 1, 1, 1, 1, 0, 0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS10");
			}
			
			// Eleven names plus the group header gives 12 slots, so the array must hold at least
			// 11 entries.
			String[] v = new String[12];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS10";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}			
		
		return 1;
	}

	/**
	 * The array needs at least 8 entries, with pFCP last.
	 */
	public int fnConfigIcms20(String[] pszConfigImpostoICMS) {
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			// A desoneration value without its reason is rejected before any other check, so this
			// error takes priority over a missing required field.
			if( !Utils.fnTaVazio(pszConfigImpostoICMS[5]) && (Utils.fnTaVazio(pszConfigImpostoICMS[6])) ){			
				throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
			}		
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[3]) || Utils.fnTaVazio(pszConfigImpostoICMS[4])){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS20");
			}			
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST", "pszModBC","pszpRedBC", "pszpICMS", "pszvICMSDeson", "pszmotDesICMS", "pszpFCP"};
			int tamanhos[] = {1, 2, 1, 8 ,8, 16, 2, 8};
			int minimos []= {1, 2, 1, 1, 1, 1, 1, 0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS20");
			}
			
			String[] v = new String[9];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS20";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}			
		
		return 1;
	}
	
	/**
	 * Required fields are Orig, CST, ModBCST and pICMSST (index 6). Indexes 7 and 8 pair
	 * vICMSDeson with motDesICMS in the same way as ICMS20.
	 */
	public int fnConfigIcms30(String[] pszConfigImpostoICMS) {
			
		if (fnVerificarEstadoNota(21)!= 1) {
			 throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
		}
		
		try {
			
			if( !Utils.fnTaVazio(pszConfigImpostoICMS[7]) && (Utils.fnTaVazio(pszConfigImpostoICMS[8])) ){			
				throw new TelleviaException(-99, "Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");
			}			
			
			if( Utils.fnTaVazio(pszConfigImpostoICMS[0]) || Utils.fnTaVazio(pszConfigImpostoICMS[1]) || Utils.fnTaVazio(pszConfigImpostoICMS[2]) || Utils.fnTaVazio(pszConfigImpostoICMS[6]) ){			
				throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMS30");
			}			
			
			for(int nCont=0; nCont < pszConfigImpostoICMS.length; nCont++){
				pszConfigImpostoICMS[nCont] = fnTratarSeparadorDecimais(pszConfigImpostoICMS[nCont]);
			}
			
			String nomes[] = {"pszOrig", "pszCST","pszModBCST", "pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson","pszmotDesICMS","pszpFCPST"};
			int tamanhos[] = {1, 2, 1, 8, 8, 16, 8, 16, 2,8};
			int minimos []= {1, 2, 1, 1, 1, 1, 1, 1, 1,0};
			
			if( fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos) != 1 ){
				int	nRetorno = fnValidarParametro(nomes, pszConfigImpostoICMS, minimos, tamanhos);
				throw new TelleviaException(nRetorno, "Erro ao validar parametros de ICMS30");
			}
			
			// Ten names plus the header, so the input must hold at least 10 entries.
			String[] v = new String[11];
			for (int d =0; d < v.length; d++) {
				if( d == 0){
					v[d] = "pszImpostoICMS" + Utils.D_CERQUILHA + "ICMS30";
				} else {
					v[d] = nomes[d-1] + Utils.D_CERQUILHA + pszConfigImpostoICMS[d-1];
				}
			}
			
			setImpostoICMS(v);
			
		} catch (TelleviaException erro) {
			throw erro;
		}			
		
		return 1;
	}

	/**
	 * Preencher ICMS40
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszvICMSDeson - Valor do ICMS desonerado.
	 *            pszmotDesICMS - Motivo da desoneração do ICMS.
	 * 
	 */
	public int fnConfigIcms40(String[] pszICMS) {
		int iRet = 1;

		// fnVerificarEstadoNota(21) must return 1 before any tax is configured; on failure it is
		// called a second time so its result can become the exception code, so a state check with
		// side effects would run twice.
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (!fnTaVazio(pszICMS[2]) && fnTaVazio(pszICMS[3]))
				throw new TelleviaException(
						-99,
						"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

			// pszICMS must hold at least four entries; a shorter array fails with
			// ArrayIndexOutOfBoundsException on the indexed reads above, not with a
			// TelleviaException.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS40");

			// Rewrites the caller's array in place, so after this call the caller sees the
			// converted decimal separators in its own strings.
			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszvICMSDeson",
					"pszmotDesICMS" };
			// iTamMax, iArgObrig and pszParamName are parallel arrays and must keep the same order
			// as the parameter list in the Javadoc; entry i of each describes pszICMS[i].
			int iTamMax[] = { 1, 2, 13, 2 };
			int iArgObrig[] = { 1, 2, 1, 1 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS40");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS40 = new String[5];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS40.length; i++)
				if (i == 0)
					pszICMS40[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS40";
				else
					pszICMS40[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			// The first entry names the tax group, for example "pszImpostoICMS" + D_CERQUILHA +
			// "ICMS40"; each later entry is a name/value pair such as "pszCST" + D_CERQUILHA +
			// pszICMS[1]. The group takes effect for the items launched after this call.
			setImpostoICMS(pszICMS40);

		} catch (TelleviaException e) {
			// Only TelleviaException is caught and rethrown unchanged; other runtime exceptions,
			// such as an index error from a short array, pass through the same way.
			throw e;
		}

		// iRet is never changed, so the method returns 1 on success and reports every failure by
		// throwing.
		return iRet;
	}

	/**
	 * Preencher ICMS51
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszvICMSOp - Valor do ICMS da Operação.
	 *            pszpDif - Percentual do diferimento.
	 *            pszvICMSDif - Valor do ICMS diferido.
	 *            pszpFCP - Percentual do Fundo de Combate à Pobreza (FCP).
	 */
	public int fnConfigIcms51(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS51");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszvICMSOp", "pszpDif",
					"pszvICMSDif", "pszpFCP" };
			// The output array has one more slot than pszParamName, for the group name at index 0;
			// a new parameter must be added to pszParamName, iTamMax, iArgObrig and the output
			// array size together.
			int iTamMax[] = { 1, 2, 1, 8, 8, 16, 8, 16, 8 };
			// The last value, 0, leaves pszpFCP optional, while the other entries are nonzero.
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS51");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS51 = new String[10];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS51.length; i++)
				if (i == 0)
					pszICMS51[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS51";
				else
					pszICMS51[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS51);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMS60
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszvBCSTRet - Valor da BC do ICMS ST retido.
	 *            pszvICMSSTRet - Valor do ICMS ST retido.
	 *            pszpFCPSTRet - pFCPST Retido.
	 *            pszpST - Aliquota com FECP retido.
	 *            pszvICMSSubstituto - Valor do ICMS do substituto.
	 *            pszpRedBCEfet - Percentual redução de BC efetiva.
	 *            pszvBCEfet - valor BC efetiva.
	 *            pszpICMSEfet - aliquota de ICMS efetiva.
	 *            pszvICMSEfet - valor de ICMS efetivo.
	 */
	public int fnConfigIcms60(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS60");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszvBCSTRet",
					"pszvICMSSTRet", "pszpFCPSTRet", "pszpST",
					"pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
					"pszpICMSEfet", "pszvICMSEfet" };
			int iTamMax[] = { 1, 2, 13, 13, 8, 8, 13, 8, 16, 8, 16 };
			// Only the entries for pszOrig, pszCST, vBCSTRet, vICMSSTRet and vICMSSubstituto are
			// nonzero; the remaining efetivo and FCP fields may be left empty.
			int iArgObrig[] = { 1, 2, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS60");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS60 = new String[12];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS60.length; i++)
				if (i == 0)
					pszICMS60[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS60";
				else
					pszICMS60[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS60);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMS70
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszvICMSDeson - Valor do ICMS desonerado.
	 *            pszmotDesICMS - Motivo da desoneração do ICMS.
	 *            pszpFCP - Percentual do Fundo de Combate à Pobreza (FCP).
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcms70(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (!fnTaVazio(pszICMS[10]) && fnTaVazio(pszICMS[11]))
				throw new TelleviaException(
						-99,
						"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

			// Indexes 0 to 5 and 9 (orig, CST, modBC, pRedBC, pICMS, modBCST, pICMSST) must be
			// non-empty before any conversion.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[3])
					|| fnTaVazio(pszICMS[4]) || fnTaVazio(pszICMS[5])
					|| fnTaVazio(pszICMS[9]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMS70");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
					"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
					"pszmotDesICMS", "pszpFCP", "pszpFCPST" };
			int iTamMax[] = { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS70");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS70 = new String[15];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS70.length; i++)
				if (i == 0)
					pszICMS70[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS70";
				else
					pszICMS70[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS70);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMS90
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszvICMSDeson - Valor do ICMS desonerado.
	 *            pszmotDesICMS - Motivo da desoneração do ICMS.
	 *            pszpFCP - Percentual do Fundo de Combate à Pobreza (FCP).
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcms90(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (!fnTaVazio(pszICMS[2]) && fnTaVazio(pszICMS[4]))
				throw new TelleviaException(-99,
						"Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");

			// A modBCST value (index 5) requires both vBCST (index 8) and pICMSST (index 9).
			if (!fnTaVazio(pszICMS[5])
					&& (fnTaVazio(pszICMS[8]) || fnTaVazio(pszICMS[9])))
				throw new TelleviaException(-99,
						"Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");

			if (!fnTaVazio(pszICMS[10]) && fnTaVazio(pszICMS[11]))
				throw new TelleviaException(
						-99,
						"Quando vICMSDeson for preenchido, motDesICMS tambem deve ser preenchido");

			// orig and CST are the only fields this method itself always requires; the remaining
			// requirements come from iArgObrig in fnValidarParametro.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Tag orig e CST sempre devem ser preenchidas.");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
					"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszvICMSDeson",
					"pszmotDesICMS", "pszpFCP", "pszpFCPST" };
			int iTamMax[] = { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 16, 2, 8, 8 };
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMS90");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMS90 = new String[15];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMS90.length; i++)
				if (i == 0)
					pszICMS90[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMS90";
				else
					pszICMS90[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMS90);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSPart
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCST - Tributação do ICMS (Tabela B - ICMS) Nao Nulo.
	 *            pszModBC - Modalidade de determinação da BC do ICMS.
	 *            pszpRedBC - Percentual da Redução de BC.
	 *            pszpICMS - Alíquota do imposto.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszpBCOp - Percentual da BC operação própria.
	 *            pszUFST - Sigla da UF para qual é devido o ICMS ST.
	 */
	public int fnConfigIcmsPart(String[] pszICMS) {
		int iRet = 1;

		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			/* Validar o preenchimento correto dos parametros. */
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[4])
					|| fnTaVazio(pszICMS[5]) || fnTaVazio(pszICMS[8])
					|| fnTaVazio(pszICMS[9]) || fnTaVazio(pszICMS[10])
					|| fnTaVazio(pszICMS[11]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSPart");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCST", "pszModBC",
					"pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
					"pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpBCOp",
					"pszUFST" };

			int iTamMax[] = { 1, 2, 1, 8, 8, 1, 8, 8, 16, 8, 8, 2 };
			// The final entry, 2, corresponds to pszUFST, whose maximum length is also 2.
			int iArgObrig[] = { 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSPart");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSPart = new String[13];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSPart.length; i++)
				if (i == 0)
					pszICMSPart[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSPart";
				else
					pszICMSPart[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSPart);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN101
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszpCredSN - Percentual do crédito.
	 *            pszvCredICMSSN - Valor de crédito ICMS.
	 */
	public int fnConfigIcmsSN101(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// All four ICMSSN101 fields must be non-empty before conversion.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[3]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN101");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszpCredSN",
					"pszvCredICMSSN" };
			int iTamMax[] = { 1, 3, 8, 16 };
			// pszCSOSN has an iArgObrig entry of 3, matching its maximum length of 3, just as
			// pszCST uses 2 in the CST-based methods.
			int iArgObrig[] = { 1, 3, 1, 1 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN101");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN101 = new String[5];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN101.length; i++)
				if (i == 0)
					pszICMSSN101[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN101";
				else
					pszICMSSN101[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN101);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN102
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 */
	public int fnConfigIcmsSN102(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// Unlike the other ICMS methods, this one never passes the parameters through
			// fnTratarSeparadorDecimais, so pszOrig and pszCSOSN reach setImpostoICMS exactly as
			// supplied.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN102");

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN" };
			int iTamMax[] = { 1, 3 };
			int iArgObrig[] = { 1, 3 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1) {
				// The result of this second validation call is discarded; the exception thrown
				// next carries only the message, so the validation return code does not reach the
				// caller here, unlike the other ICMS methods.
				fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax);
				throw new TelleviaException("Erro ao validar parametros de ICMSSN102");
			}

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN102 = new String[3];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN102.length; i++)
				if (i == 0)
					pszICMSSN102[i] = "pszImpostoICMS" + D_CERQUILHA + "ICMSSN102";
				else
					pszICMSSN102[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN102);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN201
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszpCredSN - Percentual de crédito ICMS Simples.
	 *            pszvCredICMSSN - Valor de crédito ICMS.
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcmsSN201(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// Indexes 0, 1, 2, 5 and 6 (orig, CSOSN, modBCST, pICMSST, pCredSN) must be non-empty
			// before conversion.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[5])
					|| fnTaVazio(pszICMS[6]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN201");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszModBCST",
					"pszpMVAST", "pszpRedBCST", "pszpICMSST", "pszpCredSN",
					"pszvCredICMSSN", "pszpFCPST" };

			int iTamMax[] = { 1, 3, 1, 8, 8, 8, 8, 16, 8 };
			int iArgObrig[] = { 1, 3, 1, 1, 1, 1, 1, 1, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN201");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN201 = new String[10];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN201.length; i++)
				if (i == 0)
					pszICMSSN201[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN201";
				else
					pszICMSSN201[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN201);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN202
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszModBCST - Modalidade de determinação da BC do ICMS ST.
	 *            pszpMVAST - Percentual da margem de valor Adicionado do ICMS ST.
	 *            pszpRedBCST - Percentual da Redução de BC do ICMS ST.
	 *            pszvBCST - Valor da BC do ICMS ST.
	 *            pszpICMSST - Alíquota do imposto do ICMS ST.
	 *            pszpFCPST - Percentual do FCP retido por Substituição Tributária.
	 */
	public int fnConfigIcmsSN202(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// For ICMSSN202, index 5 is vBCST and index 6 is pICMSST, so the same index list
			// covers different fields than in ICMSSN201.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1])
					|| fnTaVazio(pszICMS[2]) || fnTaVazio(pszICMS[5])
					|| fnTaVazio(pszICMS[6]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN202");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszModBCST",
					"pszpMVAST", "pszpRedBCST", "pszvBCST", "pszpICMSST",
					"pszpFCPST" };

			int iTamMax[] = { 1, 3, 1, 8, 8, 16, 8, 8 };
			int iArgObrig[] = { 1, 3, 1, 1, 1, 1, 1, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN202");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN202 = new String[9];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN202.length; i++)
				if (i == 0)
					pszICMSSN202[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN202";
				else
					pszICMSSN202[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN202);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}

	/**
	 * Preencher ICMSSN500
	 * 
	 * Configura informacoes do ICMS deste documento, que será utilizado no
	 * lancamento dos proximos itens.
	 * 
	 * @param pszICMS
	 *            Parametros do imposto, nesta ordem:
	 *            pszOrig - Origem da mercadoria (Tabela A - ICMS) Nao Nulo.
	 *            pszCSOSN - Tributação do ICMS (Tabela B - Simples Nacional) Nao Nulo.
	 *            pszvBCSTRet - vBCST_Ret.
	 *            pszvICMSSTRet - vICMSST_Ret.
	 *            pszpFCPSTRet - pFCP_Ret.
	 *            pszpST - Percentual ICMSST.
	 *            pszvICMSSubstituto - Valor do ICMS do substituto.
	 *            pszpRedBCEfet - Percentual de redução da BC efetiva.
	 *            pszvBCEfet - Valor da BC efetiva.
	 *            pszpICMSEfet - Percentual ICMS efetivo.
	 *            pszvICMSEfet - Valor ICMS efetivo.
	 */
	public int fnConfigIcmsSN500(String[] pszICMS) {
		int iRet = 1;
		if (fnVerificarEstadoNota(21) != 1)
			throw new TelleviaException(
					fnVerificarEstadoNota(21),
					"NFCe fora do estado necessario para configurar imposto");

		try {
			// Only orig and CSOSN are checked here; other required fields are left to
			// fnValidarParametro.
			if (fnTaVazio(pszICMS[0]) || fnTaVazio(pszICMS[1]))
				throw new TelleviaException(-99,
						"Quantidade de parametros informados e invalido para ICMSSN500");

			for (int i = 0; i < pszICMS.length; i++)
				pszICMS[i] = fnTratarSeparadorDecimais(pszICMS[i]);

			/* Array com o nome dos parametros. */
			String pszParamName[] = { "pszOrig", "pszCSOSN", "pszvBCSTRet",
					"pszvICMSSTRet", "pszpFCPSTRet", "pszpST",
					"pszvICMSSubstituto", "pszpRedBCEfet", "pszvBCEfet",
					"pszpICMSEfet", "pszvICMSEfet" };

			int iTamMax[] = { 1, 3, 13, 13, 8, 8, 13, 8, 16, 8, 16 };
			int iArgObrig[] = { 1, 3, 1, 1, 0, 0, 1, 0, 0, 0, 0 };

			/* Validar o preenchimento correto dos parametros. */
			if (fnValidarParametro(pszParamName, pszICMS, iArgObrig, iTamMax) != 1)
				throw new TelleviaException(fnValidarParametro(pszParamName,
						pszICMS, iArgObrig, iTamMax),
						"Erro ao validar parametros de ICMSSN500");

			/* Array repassado a setImpostoICMS. */
			String[] pszICMSSN500 = new String[12];

			/* Preenche o array com o nome do imposto e seus parametros. */
			for (int i = 0; i < pszICMSSN500.length; i++)
				if (i == 0)
					pszICMSSN500[i] = "pszImpostoICMS" + D_CERQUILHA
							+ "ICMSSN500";
				else
					pszICMSSN500[i] = pszParamName[i - 1] + D_CERQUILHA
							+ pszICMS[i - 1];

			setImpostoICMS(pszICMSSN500);

		} catch (TelleviaException e) {
			throw e;
		}

		return iRet;
	}



    public int fnConfigIcmsSN900(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        } else {
            try {
                if (!fnTaVazio(dados[2]) && fnTaVazio(dados[4])) {
                    throw new TelleviaException(-99, "Se a tag modBC for preenchida, a tag pICMS tambem deve ser preenchida");
                } else if (!fnTaVazio(dados[5]) && (fnTaVazio(dados[8]) || fnTaVazio(dados[9]))) {
                    throw new TelleviaException(-99, "Se a tag modBCST for preenchida, as tags vBCST e pICMSST tambem devem ser preenchidas");
                } else if (!fnTaVazio(dados[10]) && fnTaVazio(dados[11])) {
                    throw new TelleviaException(-99, "Quando pCredSN for preenchido, vCredICMSSN tambem deve ser preenchido");
                } else if (fnTaVazio(dados[0]) || fnTaVazio(dados[1])) {
                    throw new TelleviaException(-99, "Tag orig e CST sempre devem ser preenchidas");
                } else {

                    for (int i = 0; i < dados.length; i++)
                        dados[i] = fnTratarSeparadorDecimais(dados[i]);

                    final String[] chaves = new String[]{"pszOrig", "pszCSOSN", "pszModBC", "pszpRedBC", "pszpICMS", "pszModBCST", "pszpMVAST",
                            "pszpRedBCST", "pszvBCST", "pszpICMSST", "pszpCredSN", "pszvCredICMSSN", "pszpFCPST"};

                    final int[] maxLen = new int[]{1, 3, 1, 8, 8, 1, 8, 8, 8, 16, 8, 16, 8};
                    final int[] minLen = new int[]{1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};

                    if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                        throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de ICMSSN900");
                    }

                    String[] dadosImposto = new String[14];
                    for (int j = 0; j < 14; j++)
                        dadosImposto[j] = (j == 0 ? "pszImpostoICMS" + D_CERQUILHA + "ICMSSN900" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);

                    setImpostoICMS(dadosImposto);
                    return 1;
                }
            } catch (TelleviaException e) {
                throw e;
            }
        }
    }


    public int fnConfigIcmsST(String[] dados) {
        if(fnVerificarEstadoNota(21) != 1) {
            fnVerificarEstadoNota(21);
            throw new TelleviaException("NFCe fora do estado necessario para configurar imposto");
        } else {
            try {
                if (!fnTaVazio(dados[0]) && !fnTaVazio(dados[1]) && !fnTaVazio(dados[2]) && !fnTaVazio(dados[3]) && !fnTaVazio(dados[4]) && !fnTaVazio(dados[5])) {
                    for (int i = 0; i < dados.length; i++)
                        dados[i] = fnTratarSeparadorDecimais(dados[i]);

                    final String[] chaves = new String[]{"pszOrig", "pszCST", "pszvBCSTRet", "pszvICMSSTRet", "pszvBCSTDest", "pszvICMSSTDest"};

                    final int[] maxLen = new int[]{1, 2, 16, 16, 16, 16};
                    final int[] minLen = new int[]{1, 2, 1, 1, 1, 1};

                    if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                        throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de ICMSST");
                    }

                    String[] dadosImposto = new String[7];
                    for (int j = 0; j < 7; j++)
                        dadosImposto[j] = (j == 0 ? "pszImpostoICMS" + D_CERQUILHA + "ICMSST" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);

                    setImpostoICMS(dadosImposto);
                    return 1;
                } else {
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para ICMSST");
                }
            } catch (TelleviaException e) {
                throw e;
            }
        }
    }

    public int fnConfigIssqn(String[] dados) {

        if (fnVerificarEstadoNota(21) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");
        } else {
            try {
                // Se qualquer uma das 4 (quatro) tags estiver sem os valores
                if (fnTaVazio(dados[3]) || fnTaVazio(dados[4]) || fnTaVazio(dados[10]) || fnTaVazio(dados[15]))
                    throw new TelleviaException(-99, "Quantidade de parametros informados e invalido.");

                for (int i = 0; i < dados.length; i++)
                    dados[i] = fnTratarSeparadorDecimais(dados[i]);

                String chaves[] = new String[]{"pszvBC", "pszvAliq", "pszvISSQN", "pszcMunFG", "pszcListServ", "pszvDeducao", "pszvOutro",
                        "pszvDescIncond", "pszvDescCond", "pszvISSRet", "pszindISS", "pszcServico", "pszcMun", "pszcPais", "psznProcesso", "pszindIncentivo"};

                int maxLen[] = new int[]{15, 9, 15, 7, 5, 15, 15, 15, 15, 15, 2, 20, 7, 4, 30, 1};
                int minLen[] = new int[]{1, 1, 1, 7, 5, 1, 1, 1, 1, 1, 1, 1, 7, 4, 1, 1};


                if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                    throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de ISSQN");
                }

                //primeiro elemento identifica o tipo do imposto
                String[] dadosImposto = new String[17];

                for (int j = 0; j < 17; j++)
                    dadosImposto[j] = (j == 0 ? "pszImpostoISS" + D_CERQUILHA + "ISSQN" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);

                setImpostoISS(dadosImposto);

                return 1;

            } catch (TelleviaException e) {
                throw e;
            }
        }

    }

    public int fnConfigPisAliq(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");} {
            try {
            if (fnTaVazio(dados[0]) || fnTaVazio(dados[1])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISAliq");
            }

            for (int i = 0; i < dados.length; i++){
                dados[i] = fnTratarSeparadorDecimais(dados[i]);
            }

            String chaves[] = new String[]{"pszCST", "pszpPIS"};
            int maxLen[] = new int[]{2, 8};
            int minLen[] = new int[]{2, 1};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                fnValidarParametro(chaves, dados, minLen, maxLen);
                throw new TelleviaException("Erro ao validar parametros de PISAliq");
            }

            String[] dadosImposto = new String[3];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 3; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISAliq" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }

            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }
    }

    public int fnConfigPisNT(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {
            if (fnTaVazio(dados[0])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISNT");
            }

            String chaves[] = new String[]{"pszCST"};
            int maxLen[] = new int[]{2};
            int minLen[] = new int[]{2};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISNT");
            }

            String[] dadosImposto = new String[2];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 2; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISNT" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }

            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }            }

    public int fnConfigPisOutr(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            //inconsistencias: CST obrigatorio; pszpPIS e pszvAliqProd nao podem ser preenchidos juntos
            if (fnTaVazio(dados[0]) || !fnTaVazio(dados[1]) && !fnTaVazio(dados[2])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISOutr");
            }

            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszCST", "pszpPIS", "pszvAliqProd"};

            int maxLen[] = new int[]{2, 6, 14};
            int minLen[] = new int[]{2, 0, 0};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISOutr");
            }
            String[] dadosImposto = new String[4];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 4; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISOutr" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }

            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }            }

    public int fnConfigPisQtde(String[] dados) {

        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            //inconsistencias
            if (fnTaVazio(dados[0]) || fnTaVazio(dados[1])) {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISQtde");
            }

            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszCST", "pszvAliqProd"};
            int maxLen[] = new int[]{2, 14};
            int minLen[] = new int[]{2, 1};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISQtde");
            }
            String[] dadosImposto = new String[3];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 3; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISQtde" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }
            setImpostoPIS(dadosImposto);
            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }
    }

    public int fnConfigPissn(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            if (fnTaVazio(dados[0])) {
                throw new TelleviaException(-99,"Quantidade de parametros informados e invalido para PISSN");
            }

            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszCST"};
            int maxLen[] = new int[]{2};
            int minLen[] = new int[]{2};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros de PISSN");
            }
            String[] dadosImposto = new String[2];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 2; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPIS" + D_CERQUILHA + "PISSN" : chaves[j - 1] + D_CERQUILHA + dados[j - 1]);
            }
            setImpostoPIS(dadosImposto);

            return 1;
            } catch (TelleviaException e) {
            throw e;
            }
            }
    }

    public int fnConfigPisst(String[] dados) {
        if (fnVerificarEstadoNota(21) != 1)
        {
            throw new TelleviaException(fnVerificarEstadoNota(21), "NFCe fora do estado necessario para configurar imposto");}{
            try {

            if (fnTaVazio(dados[0]) && fnTaVazio(dados[1])) {
                throw new TelleviaException(-99, "Quantidade de parametros informados e invalido para PISST");
            }



            for (int i = 0; i < dados.length; i++)
                dados[i] = fnTratarSeparadorDecimais(dados[i]);

            String chaves[] = new String[]{"pszpPIS", "pszvAliqProd"};
            int maxLen[] = new int[]{8, 16};
            int minLen[] = new int[]{1, 1};

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1) {
                fnValidarParametro(chaves, dados, minLen, maxLen);
                throw new TelleviaException("Erro ao validar parametros de PISST");
            }
            String[] dadosImposto = new String[3];

            //primeiro elemento identifica o tipo do imposto
            for (int j = 0; j < 3; j++) {
                dadosImposto[j] = (j == 0 ? "pszImpostoPISST" + D_CERQUILHA + "PISST" : chaves[j - 1] + D_CERQUILHA + (dados[j - 1] == null ? "" : dados[j - 1]));
            }

            setImpostoPISST(dadosImposto);

            return 1;

            } catch (TelleviaException e) {
            throw e;
            }
        }

    }


    public void fnCriptografarContOff(String strValorCripto, String strPath, String strChave)
    {
        char chrUtilizarChave = (char) 87;  //valor padrão eh 'W'

        byte[] ContOffChave = strChave.getBytes();
        byte[] ContOffDados = strValorCripto.getBytes();
        byte[] ContOffFinal = new byte[ContOffDados.length];

        int ContOffSeqChave = 0;
        int ContOffSequencia = 0;


        for (int intPosicao = 0; intPosicao < ContOffDados.length; intPosicao++)
        {
            ContOffSequencia = (int)ContOffDados[intPosicao];           // codifica cada caractere com Apenas o rodar da chave

            if(ContOffSeqChave == ContOffChave.length)                  // controle da chave
                ContOffSeqChave = 0;

            byte ContOffByteChave = ContOffChave[ContOffSeqChave++];    // roda a Chave a cada passo

            ContOffFinal[intPosicao] = (byte) (ContOffByteChave - 3 + (ContOffSequencia + (int)chrUtilizarChave));
        }

        gerarArquivoBytes(ContOffFinal, strPath, context);
    }


    public int fnEncerrarNFCeConfigMsgPersistencia(String[] dados)
     {
    if (fnVerificarEstadoNota(5) != 1)
        throw new TelleviaException(fnVerificarEstadoNota(5), "NFCe fora do estado necessario para encerrar");


    try {

        if (dados[0].contains("SUBSTITUIR=")) {
            int posSubst = dados[0].indexOf("SUBSTITUIR=");
            if (posSubst != -1) {
                String strSubstituir = dados[0].substring(posSubst);
                if (!fnTaVazio(strSubstituir)) {
                    dados[0] = dados[0].replace(strSubstituir, "").replace(";", "");
                    strSubstituir = strSubstituir.replace("SUBSTITUIR=", "");
                    String[] pszSubstituir = strSubstituir.split("\\;");
                    setNNFSubstituicao(pszSubstituir[0]);
                    setSerieSubstituicao(pszSubstituir[1]);
                }
            }
        }

        if(parametrosAdicionais.containsKey("MSGCONT")){

            dados[0] = parametrosAdicionais.get("MSGCONT");

        }

        final String[] chaves = new String[]{"pszInfoAdic", "pszInfoFisco"};
        final int[] maxLen = new int[]{2000, 5000};
        final int[] minLen = new int[]{0, 0};


        if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1)
            throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros do encerramento");


        for (int i = 0; i < dados.length - 1; i++) {
            dados[i] = fnTratarCaracteresEspeciais(dados[i], 1);
        }

        String[] strInformacoes = new String[dados.length];
        strInformacoes[0] = chaves[0] + D_CERQUILHA + dados[0];
        strInformacoes[1] = chaves[1] + D_CERQUILHA + dados[1];

        int retorno = objPersistenciaAuxiliar.fnGerarPersistencia(strInformacoes, 6,  context);

        RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);

        return retorno;
    } catch (TelleviaException e) {
        throw e;
    }
    }

    public int fnEncerrarNFCePersistencia(String strMsg) {

        if (fnVerificarEstadoNota(5) != 1) {
            throw new TelleviaException(fnVerificarEstadoNota(5), "NFCe fora do estado necessario para encerrar");
        }

        if (strMsg.contains("SUBSTITUIR=")) {
            int posSubst = strMsg.indexOf("SUBSTITUIR=");
            if (posSubst != -1) {
                String strSubstituir = strMsg.substring(posSubst);
                if (!fnTaVazio(strSubstituir)) {
                    strMsg = strMsg.replace(strSubstituir, "").replace(";", "");
                    strSubstituir = strSubstituir.replace("SUBSTITUIR=", "");
                    String[] pszSubstituir = strSubstituir.split("\\;");
                    setNNFSubstituicao(pszSubstituir[0]);
                    setSerieSubstituicao(pszSubstituir[1]);
                }
            }
        }

        if(parametrosAdicionais.containsKey("MSGCONT")){
            strMsg = parametrosAdicionais.get("MSGCONT");
        }


        String[] dados = new String[1];
        final String[] chaves = new String[]{"pszInfoAdic"};
        final int[] maxLen = new int[]{5000};
        final int[] minLen = new int[]{0};

        dados[0] = strMsg;

        try {

            if (fnValidarParametro(chaves, dados, minLen, maxLen) != 1)
                throw new TelleviaException(fnValidarParametro(chaves, dados, minLen, maxLen), "Erro ao validar parametros do encerramento");

            dados[0] = fnTratarCaracteresEspeciais(dados[0], 1);


            String[] strInformacoes = new String[dados.length];
            strInformacoes[0] = chaves[0] + D_CERQUILHA + dados[0];

            int retorno = objPersistenciaAuxiliar.fnGerarPersistencia(strInformacoes, 6, context);
            RegAlterarValor("CONFIGURACAO\\EstadoCFe", "5", 1, context);
            return retorno;

        } catch (TelleviaException e) {
            throw e;
        }
    }



	/**
	 *
	 *
	 * fnEnviarEmail
	 *
	 * Objetivo: Envia por email um aviso da emissao da NFC-e com os dados da nota.
	 *
	 * @param strEmail Email do destinatario (6 a 200 caracteres)
	 * @return Retorno da consulta do valor da nota; o email so e enviado quando for 1
	 */
	public int fnEnviarEmail(String strEmail) {

		try {
			// A null strEmail throws NullPointerException here, which the catch below does not
			// intercept, since it only handles TelleviaException.
			if (strEmail.length() > 200 || strEmail.length() < 6)
				throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");

			//Obtém Dados para envio de Email
			String servidor = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1, context);
			String conta = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1, context);
			String senha = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1, context);
			String porta = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1, context);

			//Verifica Dados e obtém dados para enviar no corpo do email
			String tipoEmissao = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
			String linkQrCode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
			String numeroNota = Utils.pesquisarValor("IDE\\nNF", 1, context);
			String serieNota = Utils.pesquisarValor("IDE\\Serie", 1, context);
			String estabelecimento = Utils.pesquisarValor("EMIT\\xNome", 1, context);

			String valorNota;
			String dataEmissao = "";
			// Date and time of issue are read only when TipoAmbiente is not "3"; with "3" the body
			// carries an empty date line.
			if (!Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context).equals("3")) {
				// Both info buffers hold 30 chars and are trimmed afterwards, so the unused tail
				// of each buffer drops out of the email text.
				char dataHoraEmissaoReal[] = new char[30];
				fnRetornarInfoEstendida("6", dataHoraEmissaoReal);
				dataEmissao = String.valueOf(dataHoraEmissaoReal).trim();
			}

			char buffer[] = new char[30];
			int retorno;
			retorno = fnRetornarInfoEstendida("1", buffer);
			valorNota = String.valueOf(buffer).trim();

			//Sem configuracao completa de email, usa o servidor padrao
			if (servidor.equals("") || conta.equals("") || senha.equals("") || porta.equals("")) {
				// Any of the four SMTP settings being empty replaces all four together, so a
				// partial configuration is never mixed with the fallback account.
				servidor = "smtp.servidor.example";
				conta = "contato@servidor.example";
				senha = "SENHA_PLACEHOLDER";
				porta = "587";
			}

			String emailEnviado = "Uma NFC-e foi emitida com o seu email! \r\n" + "Estabelecimento emissor: " + estabelecimento + "\r\n" +
					"Data/Hora emissao: " + dataEmissao + "\r\n" +
					"Tipo de emissao: " + tipoEmissao + "\r\n" +
					"Numero da nota: " + numeroNota + "\r\n" +
					"Serie: " + serieNota + "\r\n" +
					"Valor: " + valorNota + "\r\n" +
					"Link QrCode: " + linkQrCode;

			// The email goes out only when reading the note value (info "1") returned 1; on any
			// other return the body is built but not sent, and that return code is still handed
			// back to the caller.
			if(retorno==1)
			sendEmail(strEmail, emailEnviado, servidor, conta, senha, porta);

			return retorno;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 * fnEstornarPagamentoNFCePersistencia
	 <p>
	 Objetivo: Troca o codigo do meio de pagamento informado pelo novo codigo. Quando o novo codigo for 99 com descricao
	 (separada por ";"), a descricao e gravada na tag xPag.
	 </p>
	 * <p><b>Tipo persistencia</b>: 05</p>
	 *
	 * @param strCodAtual           Código atual no meio de pagamento a ser ESTORNADO
	 * @param strCodNovo            Código novo do meio de pagamento
	 * @param strValor              Valor para ser estornado
	 * @return Retorno da atualizacao da persistencia
	 */
	public int fnEstornarPagamentoNFCePersistencia(String strCodAtual, String strCodNovo, String strValor) {

		try {

			// Rejects a new code that starts with ";", has an empty part (";;"), or has ";"
			// without ending in ";" or without "99". The accepted form with a description is
			// "99;Description;", which splits into ["99", "Description"].
			if (strCodNovo.startsWith(";") || strCodNovo.contains(";;") || (strCodNovo.contains(";") && !strCodNovo.endsWith(";")) || (strCodNovo.contains(";") && !strCodNovo.contains("99")))
				throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");

			String strCodAntigaMeioPagamento = "";
			String strValorMeioPagamentoAntigo = "";
			String strLinhaPersistencia = "";
			String strXMLTemp = "";
			String strTagXPag = "";
			String strTipoPersistencia = "05";

			strValor = fnTratarSeparadorDecimais(strValor);

			int intCodAntigo = indicesPagamento(strCodAtual);
			int intCodNovo = indicesPagamento(strCodNovo);

			String strAntigoCodigoPagamento = fnFormatarValor("%02d", intCodAntigo);
			String strNovoCodigoPagamento = fnFormatarValor("%02d", intCodNovo);

			//Valida o formato numerico do troco e do valor
			Double.parseDouble(Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context));
			Double.parseDouble(strValor);
			int i = 0;
			int retorno = 0;

			//Verifica se o codigo que o cliente quer estornar existe no XML
			retorno = -1;
			// Payment lines are numbered from 1 up to getContadorPagamento(), inclusive, and every
			// matching line is changed, not just the first.
			for (i = 1; i <= getContadorPagamento(); i++) {

				strCodAntigaMeioPagamento = objPersistenciaAuxiliar.fnRetornarValorPersistencia(strTipoPersistencia, i + "", "tPag");

				//Compara se o tipo de pagamento (tPag) de acordo com a tabela e realiza as modificacoes
				if (strCodAntigaMeioPagamento.equals(strAntigoCodigoPagamento)) {

					strValorMeioPagamentoAntigo = objPersistenciaAuxiliar.fnRetornarValorPersistencia(strTipoPersistencia, i + "", "vPag");

					// Checks that the stored vPag is numeric before the line is rewritten.
					Double.parseDouble(strValorMeioPagamentoAntigo);

					//Novo codigo 99 com descricao do meio de pagamento
					if (strNovoCodigoPagamento.equals("99") && strCodNovo.split(";").length > 1) {


						//Pegando a descricao do meio de pagamento
						String strNovoMeioPagamento[] = strCodNovo.split(";");

						//Verifica se a forma de pagamento antiga Ja contem uma Descricao
						if (strCodAntigaMeioPagamento.equals("99")) {
							// The xPag tag already exists when the old code is 99, so only its
							// content is replaced. retorno is not set on this path, so with no
							// other match the method still throws -1.
							objPersistenciaAuxiliar.fnAlterarValorPersistencia(strTipoPersistencia, i + "", "xPag", strNovoMeioPagamento[1]);
						} else {

							// For any other old code the line has no xPag, so the line's XML is
							// rebuilt by hand. The line is split on D_PIPE, and the XML is taken
							// to be its third field.
							strLinhaPersistencia = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia(strTipoPersistencia, i + "");
							String strDadoPagamento[] = strLinhaPersistencia.split("\\" + Utils.D_PIPE);
							String strValToAdd = strDadoPagamento[2];

							strTagXPag = "<xPag>" + strNovoMeioPagamento[1] + "</xPag>";
							// The persistence key uses the position padded to three digits, e.g. i
							// = 2 gives "05" + D_PIPE + "002", which matches the key
							// fnRemoverLinhaPersistencia removes.
							String strPosicao = fnFormatarValor("%03d", i);
							String strChavePersistencia = strTipoPersistencia + Utils.D_PIPE + strPosicao;

							//Troca o tPag e insere a tag xPag antes de vPag
							strXMLTemp = Utils.fnAlterarValorTagXML(strValToAdd, "tPag", strNovoCodigoPagamento);
							// xPag is inserted just before vPag. If vPag is missing, indexOf gives
							// -1 and substring throws StringIndexOutOfBoundsException.
							int intIndiceTagAnterior = strXMLTemp.indexOf("<vPag>");
							strXMLTemp = strXMLTemp.substring(0, intIndiceTagAnterior) + strTagXPag + strXMLTemp.substring(intIndiceTagAnterior);

							//Remove a persistencia que ja existe
							objPersistenciaAuxiliar.fnRemoverLinhaPersistencia(strTipoPersistencia, strPosicao);

							//Regrava a linha alterada
							retorno = objPersistenciaAuxiliar.fnGravarPersistencia(strChavePersistencia, strChavePersistencia + Utils.D_PIPE + strXMLTemp, context);
						}

					}

					else {

						retorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia(strTipoPersistencia, i + "", "tPag", strNovoCodigoPagamento);

						//Se o codigo antigo era 99, remove a descricao (xPag)
						if (strCodAntigaMeioPagamento.equals("99"))
							objPersistenciaAuxiliar.fnRemoverValorPersistencia(strTipoPersistencia, i + "", "xPag");
					}
				}
			}

			// Only the last matching line's result decides success, and the changes are saved with
			// fnAtualizarPersistencia only after that check passes.
			if (retorno != 1)
				throw new TelleviaException(retorno, "Erro ao estornar meio pagamento");

			return objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnGerarCancelamento
	 *
	 * Objetivo: Método utilizado para gerar XML para cancelamento da NFCe.
	 */
	public String fnGerarCancelamento(String strNumero, String strSerie, String strChave, String strProtocolo, String strJustificativa) {
		String xmlCanc = "";

		try {

			// A note in states 1 to 4 is closed by moving it to state 6 and reporting success
			// through a TelleviaException with code 1, so the caller has to treat code 1 as success
			// rather than as an error.
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
				throw new TelleviaException(1, "Cancelamento realizado com sucesso");
			}

			//Trata o caracteres especiais da justificativa.
			String strJustificativaTratada = Utils.fnTratarCaracteresEspeciais(strJustificativa, 1);

			// When all five arguments are empty, the last note issued is cancelled. IDE\nNF
			// already holds the next number, so 1 is subtracted, e.g. a stored 101 cancels note
			// 100.
			if (Utils.fnTaVazio(strNumero) && Utils.fnTaVazio(strSerie) && Utils.fnTaVazio(strChave) && Utils.fnTaVazio(strProtocolo) && Utils.fnTaVazio(strJustificativaTratada)) {

				// State 6 means the note is already closed, so there is nothing to cancel
				// automatically.
				if (fnVerificarEstadoNota() == 6)
					throw new TelleviaException(-100, "Estado da NFCe inválido para utilizar o método");

				// Integer.valueOf throws NumberFormatException if nNF is empty or not numeric.
				int nNF = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)) - 1;
				String serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
				String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
				String protocolo = Utils.pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, context);

				xmlCanc = fnGerarXMLCancelamento(nNF + "", serie, chave, protocolo, strJustificativaTratada, false);
			} else {

				// Only raised when number, series and key are all empty while protocol or
				// justification is filled in; other partial combinations go through as given.
				if (Utils.fnTaVazio(strNumero) && Utils.fnTaVazio(strSerie) && Utils.fnTaVazio(strChave))
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

				xmlCanc = fnGerarXMLCancelamento(strNumero, strSerie, strChave, strProtocolo, strJustificativaTratada, false);
			}

			return xmlCanc;
		} catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 * fnGerarCancelamentoContingencia
	 *
	 * Objetivo: Método utilizado para gerar XML de cancelamento de nota em Contingencia Off-Line.
	 */
	public String fnGerarCancelamentoContingencia(String intNumero, String intSerie, String strChave, String strJustificativa) {

		String retorno = "";

		try {

			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			}

			//Trata o caracteres especiais da justificativa.
			String strJustificativaTratada = Utils.fnTratarCaracteresEspeciais(strJustificativa, 1);

			String nnfAtual;
			String serieAtual;
			String chaveAtual;

			// Same rule as the online cancellation: empty number, series and key select the last
			// note issued (nNF minus 1). No protocol is sent in offline contingency.
			if (Utils.fnTaVazio(intNumero) && Utils.fnTaVazio(intSerie) && Utils.fnTaVazio(strChave)) {

				int numeroNota = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)) - 1;
				nnfAtual = "" + numeroNota;

				serieAtual = Utils.pesquisarValor("IDE\\Serie", 1, context);
				chaveAtual = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
				retorno = fnGerarXMLCancelamento(nnfAtual, serieAtual, chaveAtual, "", strJustificativaTratada, true);
			} else {

				retorno = fnGerarXMLCancelamento(intNumero, intSerie, strChave, "", strJustificativaTratada, true);

				nnfAtual = intNumero;
				serieAtual = intSerie;
				chaveAtual = strChave;
			}

			// retorno is checked for null only here; the PDF and encryption steps below use it
			// without that check.
			if (Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1") && retorno != null) {

				//Gera arquivo XML no diretório
				Utils.fnGravarLocalArquivo(retorno, "Canc" + Utils.fnRetornarValorTagXML(retorno, "ChaAcesso"), ".xml", "", 1, context);
			}

			if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {

				//Gera o PDF do XML de cancelamento
				Utils.gerarPdf(retorno, Utils.pesquisarValor("EMIT\\CNPJ", 1, context) + nnfAtual + serieAtual + "_XML", context);
			}


			String strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			StringBuffer strCMDSaida = new StringBuffer();

			//Criptografa XML para contingencia off line
			fnCriptografarContOff(retorno, strCNPJ + "_" + serieAtual + nnfAtual + ".ctgCanc", strCNPJ);

			//Cancelamento da NFCe em contingencia off-line
			cancelarNFCe(nnfAtual, serieAtual, chaveAtual, "", strCMDSaida, impressora, true);
			// What is returned is the printer command output from cancelarNFCe, not the
			// cancellation XML.
			return strCMDSaida.toString();

		} catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnGerarConsulta
	 *
	 * Objetivo: Gera XML de Consulta para ser utilizado nas suas respectivas pesquisas da NFCe (por DATA, CHAVE ou NUM).
	 *
	 * @param strTipoConsulta
	 * @param strDataInicial (tambem para NumeroInicial)
	 * @param strDataFinal   (tambem para NumeroFinal)
	 */
	public String fnGerarConsulta(String strTipoConsulta, String strDataInicial, String strDataFinal, String strSerie, String strChave, int recibo) {

		String strXMLConsulta = "";

		Op_XmlConsulta objTagConsulta = new Op_XmlConsulta();

		try {
			String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			String tipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

			if (strTipoConsulta.equals("DATA")) {

				if (strDataInicial.trim().isEmpty() || strDataFinal.trim().isEmpty())
					throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");

				// Dates come in as ddMMyyyy and leave as yyyy-MM-ddT00:00:01 (start) or T23:59:59
				// (end), e.g. "05032021" gives "2021-03-05T00:00:01". Shorter input throws
				// StringIndexOutOfBoundsException.
				String strDataCorrigidaInicial = strDataInicial.substring(4, 8) + "-" + strDataInicial.substring(2, 4) + "-" + strDataInicial.substring(0, 2) + "T00:00:01";
				String strDataCorrigidaFinal = strDataFinal.substring(4, 8) + "-" + strDataFinal.substring(2, 4) + "-" + strDataFinal.substring(0, 2) + "T23:59:59";

				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", strDataCorrigidaInicial, strDataCorrigidaFinal, cnpj, tipoAmbiente, context);
			} else if (strTipoConsulta.equals("CHAVE")) {

				if (strChave.trim().isEmpty())
					throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");

				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", strChave, "", "", cnpj, tipoAmbiente, context);
			} else if (strTipoConsulta.equals("NUM")) {

				// For NUM the date parameters carry the first and last note numbers.
				if (strDataInicial.trim().isEmpty() || strDataFinal.trim().isEmpty() || strSerie.trim().isEmpty())
					throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");

				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", strDataInicial, strDataFinal, strSerie, "", "", "", cnpj, tipoAmbiente, context);
			}

			else
				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "", "", "", "", cnpj, tipoAmbiente, context);

			return strXMLConsulta;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnGerarDescarte
	 *
	 *
	 * Objetivo: Gerar XML para ser utilizado na descarte de documento fiscal
	 *
	 * @param strNNF   - Número da NFCe a ser descartada
	 * @param strSerie - Série da NFCe
	 */
	public String fnGerarDescarte(String strNNF, String strSerie) {

		String strXMLSaida = "";

		StringBuffer strBTagSaida = new StringBuffer();
		strBTagSaida.append("<DescartarDocumento>");
		strBTagSaida.append("<ModeloDocumento>NFCe</ModeloDocumento>");
		// The tpAmb tag is opened before validation; on error the buffer is thrown away, so no
		// partial XML is written.
		strBTagSaida.append("<tpAmb>");

		try {
			//Verifica se os campos obrigatorios estao corretos.
			if (!Utils.fnTaVazio(strNNF) && !Utils.fnTaVazio(strSerie)) {
				String strTipoAmbiente = "0";
				String strCNPJ;

				//Obtendo tipo de ambiente
				strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

				//Obtendo CNPJ do emitente
				strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

				//Compoe XML
				strBTagSaida.append(strTipoAmbiente);
				strBTagSaida.append("</tpAmb>");
				strBTagSaida.append("<CNPJ_emit>");
				strBTagSaida.append(strCNPJ);
				strBTagSaida.append("</CNPJ_emit>");
				strBTagSaida.append("<Numero>");
				strBTagSaida.append(strNNF);
				strBTagSaida.append("</Numero>");
				strBTagSaida.append("<Serie>");
				strBTagSaida.append(strSerie);
				strBTagSaida.append("</Serie>");
				strBTagSaida.append("</DescartarDocumento>");
				strXMLSaida = strBTagSaida.toString();

				//Gerando arquivo EnvioWS.xml com o xml
				Utils.apagarArquivo("EnvioWS.xml", context);
				Utils.gerarArquivo(strXMLSaida, "EnvioWS.xml", context);
			} else
				throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");

        } catch (TelleviaException objErro) {
			throw objErro;
		}

		return strXMLSaida;
	}

	public String fnGerarDescarteSubstituicao(String strNNFS, String strSeries) {

		String strXMLSaida = "";

		StringBuffer strBTagSaida = new StringBuffer();
		strBTagSaida.append("<DescartarDocumento>");
		strBTagSaida.append("<ModeloDocumento>NFCe</ModeloDocumento>");
		strBTagSaida.append("<tpAmb>");

		try {
			//Verifica se os campos obrigatorios estao corretos.
			if (!Utils.fnTaVazio(strNNFS) && !Utils.fnTaVazio(strSeries)) {
				String strTipoAmbiente = "0";
				String strCNPJ;

				//Obtendo tipo de ambiente
				strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

				//Obtendo CNPJ do emitente
				strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

				//NNF e NNF substituta ("NNF;NNFsubstituta")
				String strNNF = strNNFS.split("\\;")[0];
				String strNNFsubs = strNNFS.split("\\;")[1];

				//Serie e serie substituta ("Serie;SerieSubstituta")
				String strSerie = strSeries.split("\\;")[0];
				String strSerieNNFsubs = strSeries.split("\\;")[1];

				if (Utils.fnTaVazio(strNNFsubs) || Utils.fnTaVazio(strSerieNNFsubs))
					throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios de substituicao nao informados [NNF ou Serie]");

				// Note numbers must have 1 to 9 digits and series 1 to 3 digits.
				if (!strNNF.matches("^[0-9]{1,9}$"))
					throw new TelleviaException(-99, "Erro encontrado: Valor de NNF [" + strNNF + "] ou NNF substituita [" + strNNFsubs + "] invalido");

				if (!strNNFsubs.matches("^[0-9]{1,9}$"))
					throw new TelleviaException(-99, "Erro encontrado: Valor de NNF [" + strNNF + "] ou NNF substituita [" + strNNFsubs + "] invalido");

				if (!strSerie.matches("^[0-9]{1,3}$") || !strSerieNNFsubs.matches("^[0-9]{1,3}$"))
					throw new TelleviaException(-99, "Erro encontrado: Valor de Serie [" + strSerie + "] ou Serie substituta [" + strSerieNNFsubs + "] invalido");

				//Compoe XML
				strBTagSaida.append(strTipoAmbiente);
				strBTagSaida.append("</tpAmb>");
				strBTagSaida.append("<CNPJ_emit>");
				strBTagSaida.append(strCNPJ);
				strBTagSaida.append("</CNPJ_emit>");
				strBTagSaida.append("<Numero>");
				strBTagSaida.append(strNNF);
				strBTagSaida.append("</Numero>");
				strBTagSaida.append("<Serie>");
				strBTagSaida.append(strSerie);
				strBTagSaida.append("</Serie>");
				strBTagSaida.append("<NumeroSubstituta>");
				strBTagSaida.append(strNNFsubs);
				strBTagSaida.append("</NumeroSubstituta>");
				strBTagSaida.append("<SerieSubstituta>");
				strBTagSaida.append(strSerieNNFsubs);
				strBTagSaida.append("</SerieSubstituta>");
				strBTagSaida.append("</DescartarDocumento>");
				strXMLSaida = strBTagSaida.toString();

				//Gerando arquivo EnvioWS.xml com o xml
				Utils.apagarArquivo("EnvioWS.xml", context);
				Utils.gerarArquivo(strXMLSaida, "EnvioWS.xml", context);
			} else
				throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios nao informados [NNF ou Serie]");
        } catch (TelleviaException objErro) {
			throw objErro;
		}

		return strXMLSaida;
	}

	/**
	 *
	 *
	 * fnGerarInutilizacao
	 *
	 * Objetivo: Gera a tag xml de inutilizacao para ser utilizado no pedido de inutilizacao no WebService.
	 */
	public String fnGerarInutilizacao(String strNumeroInicial, String strNumeroFinal, String strSerie, String strJustificativa) {

		String strXMLSaida = "";
		StringBuffer strBTagSaida = new StringBuffer();

		strBTagSaida.append("<Inutilizacao>");
		strBTagSaida.append("<ModeloDocumento>NFCe</ModeloDocumento>");
		strBTagSaida.append("<Versao>");
		try {

			//Verifica se os campos obrigatorios estao preenchidos.
			if (!Utils.fnTaVazio(strNumeroInicial) && !Utils.fnTaVazio(strNumeroFinal) && !Utils.fnTaVazio(strSerie) && !Utils.fnTaVazio(strJustificativa)) {
				String strTipoAmbiente = "1";
				String strCNPJ;

				//Obtendo tipo de ambiente
				strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

				//Obtendo CNPJ do emitente
				strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

				//Trata o caracteres especiais da justificativa.
				String strJustificativaTratada = fnTratarCaracteresEspeciais(strJustificativa, 1);

				//Versao do XML
				String strVersao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				//Produz XML. ATENCAO: Controlar mudanca de versao da Nota Tecnica.
				strBTagSaida.append((strVersao.equals("15002")) ? "3.10" : "4.00");
				strBTagSaida.append("</Versao>");
				strBTagSaida.append("<CnpjEmissor>");
				strBTagSaida.append(strCNPJ);
				strBTagSaida.append("</CnpjEmissor>");
				strBTagSaida.append("<tpAmb>");
				strBTagSaida.append(strTipoAmbiente);
				strBTagSaida.append("</tpAmb>");
				strBTagSaida.append("<NumeroInicial>");
				strBTagSaida.append(strNumeroInicial);
				strBTagSaida.append("</NumeroInicial>");
				strBTagSaida.append("<NumeroFinal>");
				strBTagSaida.append(strNumeroFinal);
				strBTagSaida.append("</NumeroFinal>");
				strBTagSaida.append("<Serie>");
				strBTagSaida.append(strSerie);
				strBTagSaida.append("</Serie>");
				strBTagSaida.append("<Justificativa>");
				strBTagSaida.append(strJustificativaTratada);
				strBTagSaida.append("</Justificativa>");
				strBTagSaida.append("</Inutilizacao>");
				strXMLSaida = strBTagSaida.toString();
			} else
				throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");

			//Gerando arquivo XML_Inutilizacao.xml com o xml
			Utils.apagarArquivo("XML_Inutilizacao.xml", context);
			Utils.gerarArquivo(strXMLSaida, "XML_Inutilizacao.xml", context);

        } catch (TelleviaException objErro) {
			throw objErro;
		}

		return strXMLSaida;
	}

	/**
	 *
	 *
	 *
	 * fnIdentificarConsumidorNFCePersistencia
	 *
	 * Objetivo: Salva informacoes do consumidor
	 */
	public int fnIdentificarConsumidorNFCePersistencia(String pszSplit[]) {

		try {

			String tipoAmbiente;

			//Verifica se algum parametro OPCIONAL foi preenchido parcialmente.
			if ((Utils.fnTaVazio(pszSplit[2]) && (!Utils.fnTaVazio(pszSplit[3]) || !Utils.fnTaVazio(pszSplit[4]) || !Utils.fnTaVazio(pszSplit[5]) || !Utils.fnTaVazio(pszSplit[6]) || !Utils.fnTaVazio(pszSplit[7]))) || (!Utils.fnTaVazio(pszSplit[2]) && (Utils.fnTaVazio(pszSplit[3]) || Utils.fnTaVazio(pszSplit[4]) || Utils.fnTaVazio(pszSplit[5]) || Utils.fnTaVazio(pszSplit[6]) || Utils.fnTaVazio(pszSplit[7]))))
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

			//Obtendo tipo de ambiente
			tipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);


			//Em homologacao, o nome do consumidor recebe o texto padrao
			if (tipoAmbiente.equals("2") || tipoAmbiente.equals("3"))
				if (!Utils.fnTaVazio(pszSplit[0]))
					pszSplit[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

			//Validando os parametros de entrada.
			String parametro[] = {"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP", "pszEmail"};
			// Limits are matched by index with the parameter names, e.g. pszUF must be exactly 2
			// chars and pszCEP exactly 8.
			int tamanhoMax[] = {21, 60, 60, 60, 60, 7, 60, 2, 8, 60};
			int tamanhoMin[] = {11, 2, 2, 1, 1, 7, 2, 2, 8, 0};

			//Verificando parametros.
			if (fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax) == 1) {

				// The last element (the email) is not passed through special character handling.
				for (int i = 0; i < pszSplit.length - 1; i++) {
					pszSplit[i] = Utils.fnTratarCaracteresEspeciais(pszSplit[i], 1);
				}
			} else {

				// Erro na validacao dos parametros
				int erro = fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax);
				throw new TelleviaException(erro, "Erro ao validar parametros de abertura");
			}

			String[] strPersistenciaGrupoArray = new String[parametro.length];

			// pszSplit must have at least as many items as parameter has (10 here), or this loop
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < strPersistenciaGrupoArray.length; i++) {
				strPersistenciaGrupoArray[i] = parametro[i] + Utils.D_CERQUILHA + pszSplit[i];

			}

			// Gravação da persistência
			int intReturn = objPersistenciaAuxiliar.fnGerarPersistencia(strPersistenciaGrupoArray, 1, context);

			if (intReturn == 1) {
				intReturn = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
			}

			return intReturn;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnIdentificarTranspNFCePersistencia
	 *
	 * Objetivo: Salva as informacoes da transportadora no grupo TRANSP.
	 */
	public int fnIdentificarTranspNFCePersistencia(String pszSplit[]) {

		int retorno = 0;

		// This check runs outside the try block and refuses states 5 and above.
		if (fnVerificarEstadoNota() >= 5)
			throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");

		try {
			//Validando os parametros de entrada.
			String parametro[] = {"pszCPF_CNPJ", "pszNome", "pszIE", "pszEndereco", "pszMunicipio", "pszUF"};
			int tamanhoMax[] = {14, 60, 14, 60, 60, 2};
			int tamanhoMin[] = {11, 2, 2, 1, 1, 2};

			//Verifica se o campo IE esta preenchido para validar o UF
			if (!Utils.fnTaVazio(pszSplit[2]) && Utils.fnTaVazio(pszSplit[5]))
				throw new TelleviaException(-99, "Campo UF e obrigatorio quando informado IE");

			String strIndPres = Utils.pesquisarValor("IDE\\indPres", 1, context);

			//indPres deve ser 4 para identificar a transportadora
			if (strIndPres.equals("4") == false)
				throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");

			//Verificando parametros.
			if (fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax) == 1) {

				for (int i = 0; i < pszSplit.length - 1; i++) {
					pszSplit[i] = Utils.fnTratarCaracteresEspeciais(pszSplit[i], 1);
				}
			} else {

				// Erro na validacao dos parametros
				int erro = fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax);
				throw new TelleviaException(erro, "Erro ao validar parametros de identificacao de transportadora");
			}

			String[] strPersistenciaGrupoArray = new String[parametro.length];

			for (int i = 0; i < strPersistenciaGrupoArray.length; i++) {
				strPersistenciaGrupoArray[i] = parametro[i] + Utils.D_CERQUILHA + pszSplit[i];

			}

			//Regrava os dados de transportadora no dicionario de persistencia da NFCe
			retorno = objPersistenciaAuxiliar.fnGerarPersistencia(strPersistenciaGrupoArray, 4, context);
			return retorno;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}



	public int fnLancarDescAcresItemNFCePersistencia(String item, String tipoDesc,  String valorDesc) 
	{
		int ret = 1;
		double valorTruncado = 0.0D;
		double valorFinalItem = 0.0D;

		// Discount or surcharge on an item is only allowed while the note is in state 65. Any
		// other state throws with that state code as the error number.
		if (fnVerificarEstadoNota(65) != 1) {
			throw new TelleviaException(fnVerificarEstadoNota(65), "NFCe fora do estado necessario para lancar desconto/acrescimo nos itens");
		}

		try
		{
			// The value is normalised to a decimal separator that Double.valueOf can parse before
			// any arithmetic.
			valorDesc = fnTratarSeparadorDecimais(valorDesc);

			String valorItem = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item, "vProd");
			double db_ValorItem = 0.0D;
			
			if(!Utils.fnTaVazio(valorItem)){
				db_ValorItem = Double.valueOf(valorItem).doubleValue();
			}
			
			String valorItemDesconto = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item, "vDesc");			
			double db_ValorItemDesconto = 0.0D;
			if(!Utils.fnTaVazio(valorItemDesconto)){
				db_ValorItemDesconto = Double.valueOf(valorItemDesconto).doubleValue();
			}
			
			String valorItemAcrescimo = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", item, "vOutro");			
			double db_ValorItemAcrescimo = 0.0D;
			if(!Utils.fnTaVazio(valorItemAcrescimo)){
				db_ValorItemAcrescimo =  Double.valueOf(valorItemAcrescimo).doubleValue();
			}

			// tipoDesc combines a kind and a mode. "$" means an absolute amount and "%" means a
			// percentage of vProd. Example: "D%" with 10 on a vProd of 25.00 gives 2.50. If
			// neither symbol is present, the amount stays 0.0.
			if (tipoDesc.contains("$")) {
				valorTruncado = Double.valueOf(valorDesc).doubleValue();
			} else if (tipoDesc.contains("%")) {
				valorTruncado = Double.valueOf(valorDesc).doubleValue() / 100.0D * db_ValorItem;
			}
			
			// The amount must be strictly less than the item value, so a 100% discount or
			// surcharge is rejected with -35.
			if (valorTruncado >= db_ValorItem) {
				throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser maior que o valor do item");
			}

			// An item takes only one discount and one surcharge. A second one of the same kind is
			// refused with -20 instead of replacing the stored value.
			if (tipoDesc.contains("D")) {
				if (db_ValorItemDesconto > 0.0D) {
					throw new TelleviaException(-20, "Item ja possui desconto");
				}
				// The amount is rounded or truncated to 2 places before it is stored, so vDesc and
				// vOutro always hold two-decimal text.
				db_ValorItemDesconto = Utils.arredondarTruncar(valorTruncado, 2, this.context);
				valorDesc = fnFormatarValor("%.2f", db_ValorItemDesconto);
				ret = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item, "vDesc", valorDesc);
			} else if (tipoDesc.contains("A")) {
				if (db_ValorItemAcrescimo > 0.0D) {
					throw new TelleviaException(-20, "Item ja possui acrescimo");
				}
				db_ValorItemAcrescimo = Utils.arredondarTruncar(valorTruncado, 2, this.context);
				valorDesc = fnFormatarValor("%.2f", db_ValorItemAcrescimo);
				ret = this.objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", item, "vOutro", valorDesc);
			} else {
				// A tipoDesc with neither "D" nor "A" returns -1 and changes nothing.
				ret = -1;
			}

			if (ret == 1)
			{
				// The taxes are recomputed on the net value vProd + vOutro - vDesc, using both the
				// stored amount and the new one. Example: 25.00 + 0 - 2.50 = 22.50.
				valorFinalItem = db_ValorItem + db_ValorItemAcrescimo -  db_ValorItemDesconto;
				ret = fnAtualizarImpostos(item, valorFinalItem);
				
				if (ret == 1)
				{
					// Persistence is flushed only after both the item field and the tax update
					// succeed.
					ret = this.objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
				}
			}
			
		} catch (TelleviaException e) {
			throw e;
		}

		return ret;
	}
	
	
	public int fnLerXmlVenda( String xmlItem )
	{
		int ret = -1;
		
		// Selling requires the note to be in state 2. Otherwise the state code is thrown as the
		// error.
		if (fnVerificarEstadoNota(2) != 1) {
			throw new TelleviaException(fnVerificarEstadoNota(2), "NFCe fora do estado necessario para vender");
		}
						
		try {		
			
			SAXBuilder xp = new SAXBuilder();			
			
        	// The item XML is split at the first "<imposto>" tag: parts[0] holds the product data
        	// and parts[1] the tax group, re-prefixed so it parses as its own document. An item
        	// without "<imposto>" makes parts[1] throw, which the outer catch turns into a return
        	// of -1.
        	String[] parts = xmlItem.split("<imposto>");
        	
        	Document document = xp.build( new StringReader( parts[0] ) );
			Document document2 = xp.build( new StringReader( "<imposto>" + parts[1] ) );
			
			Element prod = document.getRootElement();
			Element imposto = document2.getRootElement();
			Namespace namespace = prod.getNamespace();
			
        	// By default the sale goes out with a zero absolute discount. When both vDesc and
        	// vOutro are present, vDesc wins and vOutro is ignored.
        	String tipoDesconto = "D$";
        	String valorDesconto = "0";
        	// aliquotaIPI holds the rate from the last tax group that sets it: pICMS, pCOFINS or
        	// vAliqProd, depending on the group. That last value is what is passed as the sale
        	// rate.
        	String aliquotaIPI = "0";
        	
        	if( prod.getChild( "vDesc" ) != null )
        	{
    			tipoDesconto = "D$";
    			valorDesconto = prod.getChildText( "vDesc" );
        	}
        	else if( prod.getChild( "vOutro" ) != null )
        	{
        		tipoDesconto = "A$";
        		valorDesconto = prod.getChildText( "vOutro" );
        	}
        	
			// Each child of the tax element is a tax group (ICMS, PIS, COFINS, ISSQN). Its first
			// child names the concrete variant, for example ICMS00 or PISAliq, and that name picks
			// the configuration call below.
			for( int i = 0; i < imposto.getContent().size(); i++ )
			{
				try 
				{
					Element impostoFinal = (Element) ((AbstractList) ((Element) ((AbstractList) imposto.getChildren()).get(i)).getChildren()).get(0);
					
					String nome = String.valueOf(impostoFinal.getName());
					
					if( nome.equals( "ICMS00" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						// Optional FCP percentages default to an empty string when absent, so the
						// configuration receives "" rather than null.
						String picmsfcp = "";
						if (impostoFinal.getChildText("pFCP") != null) 
						{
							picmsfcp = impostoFinal.getChildText("pFCP");
						}
						ret = fnConfigIcms00(new String[] { impostoFinal.getChildText("orig"), CST, impostoFinal.getChildText("modBC"), aliquotaIPI, picmsfcp });
					}
					else if( nome.equals( "ICMS10" ))
					{
						String CST = impostoFinal.getChildText("CST");
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
					
						String picmsfcp = "";
						if (impostoFinal.getChildText("pFCP") != null) 
						{
							picmsfcp = impostoFinal.getChildText("pFCP");
						}
						String picmsfcpst = "";
						if (impostoFinal.getChildText("pFCPST") != null) 
						{
							picmsfcpst = impostoFinal.getChildText("pFCPST");
						}
						
						ret = fnConfigIcms10(new String[] { impostoFinal.getChildText("orig"), CST, impostoFinal.getChildText("modBC"), aliquotaIPI, 
								impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("vBCST"), impostoFinal.getChildText("pICMSST"), picmsfcp, picmsfcpst });
					}
					else if( nome.equals( "ICMS20" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String picms = "";
						if (impostoFinal.getChildText("pICMS") != null) 
						{
							picms = impostoFinal.getChildText("pFCP");
						}			
						ret = fnConfigIcms20(new String[] { impostoFinal.getChildText("orig"), CST, impostoFinal.getChildText("modBC"), impostoFinal.getChildText("pRedBC"), aliquotaIPI, impostoFinal.getChildText("vICMSDeson"), impostoFinal.getChildText("motDesICMS"), picms });
					}
					else if( nome.equals( "ICMS30" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						
						String picms = "";
						if (impostoFinal.getChildText("pFCPST") != null)
						{
							picms = impostoFinal.getChildText("pFCPST");
						}
						ret = fnConfigIcms30(new String[] { impostoFinal.getChildText("orig"), CST,impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("vBCST"), 
								impostoFinal.getChildText("pICMSST"), impostoFinal.getChildText("vICMSDeson"), impostoFinal.getChildText("motDesICMS"), picms });
					}
					else if( nome.equals( "ICMS40" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						ret = fnConfigIcms40(new String[] { impostoFinal.getChildText("orig"), CST, impostoFinal.getChildText("vICMSDeson"), impostoFinal.getChildText("motDesICMS") });
					}
					else if( nome.equals( "ICMS51" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String picmsfcp = "";
						if (impostoFinal.getChildText("pFCP") != null) 
						{
							picmsfcp = impostoFinal.getChildText("pFCP");
						}
						ret = fnConfigIcms51(new String[] { impostoFinal.getChildText("orig"), CST,impostoFinal.getChildText("modBC"), impostoFinal.getChildText("pRedBCST"),aliquotaIPI, impostoFinal.getChildText("vICMSOp"), impostoFinal.getChildText("pDif"), 
								impostoFinal.getChildText("vICMSDif"), impostoFinal.getChildText("motDesICMS"), picmsfcp });
					}
					else if( nome.equals( "ICMS60" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						
						String picmsfcp = "";
						if (impostoFinal.getChildText("pFCPSTRet") != null) 
						{
							picmsfcp = impostoFinal.getChildText("pFCPSTRet");
						}
						ret = fnConfigIcms60(new String[] { impostoFinal.getChildText("orig"), CST, impostoFinal.getChildText("vBCSTRet"), impostoFinal.getChildText("vICMSSTRet"), picmsfcp });
					}
					else if( nome.equals( "ICMS70" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String picmsfcp = "";
						if (impostoFinal.getChildText("pFCP") != null) 
						{
							picmsfcp = impostoFinal.getChildText("pFCP");
						}
						String pIcmsStRet = "";
						if (impostoFinal.getChildText("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.getChildText("pFCPST");
						}						
						
						ret = fnConfigIcms70(new String[] { impostoFinal.getChildText("orig"), CST,impostoFinal.getChildText("modBC"), impostoFinal.getChildText("pRedBC"), 
								aliquotaIPI,impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), 
								impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("vBCST"), 
								impostoFinal.getChildText("pICMSST"), impostoFinal.getChildText("vICMSDeson"),
								impostoFinal.getChildText("pszmotDesICMS"), picmsfcp, 
								pIcmsStRet});
					}
					else if( nome.equals( "ICMS90" ) )
					{
						String CST = impostoFinal.getChildText("CST");
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String picmsfcp = "";
						if (impostoFinal.getChildText("pFCP") != null)
						{
							picmsfcp = impostoFinal.getChildText("pFCP");
						}
						
						String pIcmsStRet = "";
						if (impostoFinal.getChildText("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.getChildText("pFCPST");
						}
						ret = fnConfigIcms90(new String[] { impostoFinal.getChildText("orig"),CST,impostoFinal.getChildText("modBC"), impostoFinal.getChildText("pRedBC"), 
								aliquotaIPI,impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), 
								impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("vBCST"), impostoFinal.getChildText("pICMSST"), impostoFinal.getChildText("vICMSDeson"),impostoFinal.getChildText("motDesICMS"),
								picmsfcp,pIcmsStRet});						
					}
					else if( nome.equals( "ICMSPart" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						ret = fnConfigIcmsPart(new String[] { impostoFinal.getChildText("orig"), impostoFinal.getChildText("CST"), impostoFinal.getChildText("modBC"), impostoFinal.getChildText("pRedBC"), 
								aliquotaIPI,impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), 
								impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("vBCST"), impostoFinal.getChildText("pICMSST"), impostoFinal.getChildText("pBCOp"),impostoFinal.getChildText("UFST") });						
					}
					else if( nome.equals( "ICMSST" ) )
					{
						ret = fnConfigIcmsST(new String[] { impostoFinal.getChildText("orig"),  impostoFinal.getChildText("CST"), impostoFinal.getChildText("vBCSTRet"), impostoFinal.getChildText("vBCSTRet"),
								impostoFinal.getChildText("vICMSSTRet"), impostoFinal.getChildText("vBCSTDest"), impostoFinal.getChildText("vICMSSTDest") });						
					}
					else if( nome.equals( "ICMSSN101" ) )
					{
						ret = fnConfigIcmsSN101(new String[] { impostoFinal.getChildText("orig"),  impostoFinal.getChildText("CSOSN"), impostoFinal.getChildText("pCredSN"), impostoFinal.getChildText("vCredICMSSN") });
					}
					else if( nome.equals( "ICMSSN102" ) )
					{
						ret = fnConfigIcmsSN102(new String[] { impostoFinal.getChildText("orig"),  impostoFinal.getChildText("CSOSN") });
					}
					else if( nome.equals( "ICMSSN201" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String pIcmsStRet = "";
						if (impostoFinal.getChildText("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.getChildText("pFCPST");
						}
						ret = fnConfigIcmsSN201(new String[] { impostoFinal.getChildText("orig"), impostoFinal.getChildText("CSOSN"), impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), 
								impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("pICMSST"), impostoFinal.getChildText("pCredSN"), impostoFinal.getChildText("vCredICMSSN"), pIcmsStRet });						
					}
					else if( nome.equals( "ICMSSN202" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String pIcmsStRet = "";
						if (impostoFinal.getChildText("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.getChildText("pFCPST");
						}
						ret = fnConfigIcmsSN202(new String[] { impostoFinal.getChildText("orig"), impostoFinal.getChildText("CSOSN"), impostoFinal.getChildText("modBCST"),  impostoFinal.getChildText("pMVAST"), 
								impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("pICMSST"), pIcmsStRet });						
					}
					else if( nome.equals( "ICMSSN500" ) )
					{
						String pIcmsStRet = "";
						if (impostoFinal.getChildText("pFCPSTRet") != null) 
						{
							pIcmsStRet = impostoFinal.getChildText("pFCPSTRet");
						}
						String vlrIcmsStRet = "";
						if (impostoFinal.getChildText("pST") != null) 
						{
							vlrIcmsStRet = impostoFinal.getChildText("pST");
						}
						
						ret = fnConfigIcmsSN500(new String[] { impostoFinal.getChildText("orig"),  impostoFinal.getChildText("CSOSN"), impostoFinal.getChildText("vBCSTRet"), impostoFinal.getChildText("vICMSSTRet"), 
								pIcmsStRet, vlrIcmsStRet });						
					}
					else if( nome.equals( "ICMSSN900" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "pICMS" );
						
						String pIcmsStRet = "";
						if (impostoFinal.getChildText("pFCPST") != null) 
						{
							pIcmsStRet = impostoFinal.getChildText("pFCPST");
						}
						ret = fnConfigIcmsSN900(new String[] { impostoFinal.getChildText("orig"), impostoFinal.getChildText("CST"), impostoFinal.getChildText("modBC"), impostoFinal.getChildText("pRedBC"), aliquotaIPI, 
								impostoFinal.getChildText("modBCST"), impostoFinal.getChildText("pMVAST"), impostoFinal.getChildText("pRedBCST"), impostoFinal.getChildText("vBCST"), impostoFinal.getChildText("pICMSST"), 
								impostoFinal.getChildText("pCredSN"), impostoFinal.getChildText("vCredICMSSN"), pIcmsStRet });						
					}                   

					else if( nome.equals( "PISALIQ" ) )
					{
						ret = fnConfigPisAliq(new String[] { impostoFinal.getChildText("CST"),  impostoFinal.getChildText("vBC"), impostoFinal.getChildText("pPIS"), impostoFinal.getChildText("vPIS") });											
					}
					else if( nome.equals( "PISNT" ) )
					{
						fnConfigPisNT(new String[] { impostoFinal.getChildText("CST") });											
					}
					else if( nome.equals( "PISOutr" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "vAliqProd" );
						ret = fnConfigPisOutr(new String[] { impostoFinal.getChildText("CST"), impostoFinal.getChildText("vBC"), impostoFinal.getChildText("pPIS"), 
								impostoFinal.getChildText("qBCProd"),aliquotaIPI,impostoFinal.getChildText("vPIS") });											
					}
					else if( nome.equals( "PISQtde" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "vAliqProd" );
						ret = fnConfigPisQtde(new String[] { impostoFinal.getChildText("CST"), impostoFinal.getChildText("qBCProd"), aliquotaIPI, impostoFinal.getChildText("vPIS") });											
					}
					else if( nome.equals( "PISST" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "vAliqProd" );
						ret = fnConfigPisst(new String[] { impostoFinal.getChildText("vBC"), impostoFinal.getChildText("pPIS"), impostoFinal.getChildText("qBCProd"), aliquotaIPI, impostoFinal.getChildText("vPIS") });											
					}


					else if( nome.equals( "COFINSAliq" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "pCOFINS" );
						ret = fnConfigCofinsAliq(new String[] { impostoFinal.getChildText("CST"), impostoFinal.getChildText("vBC"), aliquotaIPI, impostoFinal.getChildText("vCOFINS") });											
					}
					else if( nome.equals( "COFINSNT" ) )
					{
						ret = fnConfigCofinsNT(new String[] { impostoFinal.getChildText("CST") });											
					}
					else if( nome.equals( "COFINSOutr" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "pCOFINS" );
						ret = fnConfigCofinsOutr(new String[] { impostoFinal.getChildText("CST"), impostoFinal.getChildText("vBC"), aliquotaIPI, impostoFinal.getChildText("qBCProd"),impostoFinal.getChildText("vAliqProd"),impostoFinal.getChildText("vCOFINS"), });											
					}
					else if( nome.equals( "COFINSQtde" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "vAliqProd" );
						ret = fnConfigCofinsQtde(new String[] { impostoFinal.getChildText("CST"), impostoFinal.getChildText("qBCProd"), aliquotaIPI, impostoFinal.getChildText("vCOFINS") });											
					}
					else if( nome.equals( "COFINSST" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "vAliqProd" );
						ret = fnConfigCofinsst(new String[] { impostoFinal.getChildText("vBC"), impostoFinal.getChildText("pPIS"), impostoFinal.getChildText("qBCProd"), aliquotaIPI, impostoFinal.getChildText("vPIS") });											
					}

					else if( nome.equals( "ISSQN" ) )
					{
						aliquotaIPI = impostoFinal.getChildText( "vAliqProd" );
							
						ret = fnConfigIssqn(new String[] { impostoFinal.getChildText("vBC"), aliquotaIPI, impostoFinal.getChildText("vISSQN"), impostoFinal.getChildText("cMunFG"), impostoFinal.getChildText("cListServ"), impostoFinal.getChildText("vDeducao"), 
								impostoFinal.getChildText("vOutro"), impostoFinal.getChildText("vDescIncond"), impostoFinal.getChildText("vDescCond"), impostoFinal.getChildText("vISSRet"), impostoFinal.getChildText("indISS"), 
								impostoFinal.getChildText("cServico"), impostoFinal.getChildText("cMun"), impostoFinal.getChildText("cPais"), impostoFinal.getChildText("nProcesso"), impostoFinal.getChildText("indIncentivo") });											
					}
					
				}
				catch( Exception ex )
				{
					// falha num imposto encerra a leitura sem registrar a venda
					return ret;
				}
			}
        	
			String paramAdicionais = "";
    		
    		// Optional product tags are collected as "name=value;" pairs. CEST must be exactly 7
    		// characters, cEAN and cEANTrib at most 14, and cBarra and cBarraTrib at most 30. Any
    		// violation throws -120. The outer catch, however, converts that into a plain return
    		// of ret.
    		if( prod.getChildText( "CEST", namespace ) != null )
    		{
    			if( prod.getChildText( "CEST", namespace ).length() == 7 )
    			{
    				paramAdicionais += "CEST=" + prod.getChildText( "CEST", namespace ) + ";";
    			}
    			else
				{
					throw new TelleviaException(-120, "TAG invalida encontrada");
				}
    		}
    			
    		if( prod.getChildText( "cEAN", namespace ) != null )
    		{
    			if( prod.getChildText( "cEAN", namespace ).length() <= 14 )
    			{
    				paramAdicionais += "cEAN=" + prod.getChildText( "cEAN", namespace ) + ";";
    			}
    			else
				{
					throw new TelleviaException(-120, "TAG invalida encontrada");
				}
    		}
    			
    		if( prod.getChildText( "cBarra", namespace ) != null )
    		{
        		if( prod.getChildText( "cBarra", namespace ).length() <= 30 )
        		{
        			paramAdicionais += "cBarra=" + prod.getChildText( "cBarra", namespace ) + ";";
        		}
        		else
        		{
        			throw new TelleviaException(-120, "TAG invalida encontrada");
        		}
    		}
    			
    		if( prod.getChildText( "cEANTrib", namespace ) != null )
    		{
				if( prod.getChildText( "cEANTrib", namespace ).length() <= 14 )
        		{
        			paramAdicionais += "cEANTrib=" + prod.getChildText( "cEANTrib", namespace ) + ";";
        		}
    			else
        		{
        			throw new TelleviaException(-120, "TAG invalida encontrada");
        		}
        	
        	}
    			
    		if( prod.getChildText( "cBarraTrib", namespace ) != null )
    		{
    			if( prod.getChildText( "cBarraTrib", namespace ).length() <= 30 )
        		{
        			paramAdicionais += "cBarraTrib=" + prod.getChildText( "cBarraTrib", namespace ) + ";";
        		}
    			else
				{
					throw new TelleviaException(-120, "TAG invalida encontrada");
				}
    		}
    			
    		// The sale is stored only when the last tax configuration that assigned ret reported
    		// 1. An earlier group that failed without throwing is overwritten by later groups. The
    		// PISNT branch does not assign ret, so it leaves the previous value in place.
    		if( ret == 1 )
    		{				
    			ret = fnVenderCompletoNFCePersistencia(aliquotaIPI, prod.getChildText( "qCom", namespace ), prod.getChildText( "vUnCom", namespace ), tipoDesconto, valorDesconto, prod.getChildText( "cProd", namespace ), prod.getChildText( "NCM", namespace ), 
						prod.getChildText( "CFOP" ), prod.getChildText( "uCom", namespace ), prod.getChildText( "xProd", namespace ), paramAdicionais );
    		}
		} 
		catch (Exception e) 
		{
			return ret;
		}
		
		return ret;
	}	


	public int fnMensagemPromocional(String msgAutoCont, String msgPromo)
	{
		try
		{
			// At least one message must be non-empty. The TelleviaException thrown here is rethrown
			// as -100 with the same text.
			if( (msgAutoCont.equals("")) && (msgPromo.equals("")) )
			{
				throw new TelleviaException(-99, "Pelo menos um parametro deve ser preenchido");
			}
			// A message is stored only when its length is between 1 and 5000. A longer one is
			// silently ignored, yet the method still returns 1.
			if( (!msgAutoCont.equals("")) && (msgAutoCont.length() >= 1 && msgAutoCont.length() <= 5000) )
			{
				this.parametrosAdicionais.put("MSGCONT", msgAutoCont);
			}
			if( (!msgPromo.equals("")) && (msgPromo.length() >= 1 && msgPromo.length() <= 5000) )
			{	
				this.parametrosAdicionais.put("MSGPROMO", msgPromo);
			}
			return 1;
		}
		catch(TelleviaException e)
		{
			throw new TelleviaException(-100, e.getMessage() );
		}
	}

    public int fnPagarCartaoNFCePersistencia(String[] params) {
        String vPgto;
        int bandera = 0;
        String formaPagamento = "";

        if(fnVerificarEstadoNota(4) != 1) {
            int fnDocReportErro = fnVerificarEstadoNota(4);
            throw new TelleviaException(fnDocReportErro, "NFCe fora do estado necessario para pagar com cartao");
        } else{
            formaPagamento = params[0];

            // Accepts a plain code, or a ';'-terminated list with no leading or doubled ';' that
            // must contain "99". For example "03;99;" passes, while "03;99", ";03;" and "03;;99;"
            // are rejected.
            if (formaPagamento.startsWith(";")    || formaPagamento.contains(";;")
                    || formaPagamento.contains(";") && !formaPagamento.endsWith(";")
                    || formaPagamento.contains(";") && !formaPagamento.contains("99") ){
                throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
            }else{
                // A non-numeric description is mapped through indicesPagamento; digits are parsed
                // as a number. Either way the code is zero-padded to two digits, so "3" becomes
                // "03". formaPagamento keeps the raw text and later goes into pszDescricao.
                if(!formaPagamento.matches("[0-9]*")){
                    params[0] = fnFormatarValor("%02d", Utils.indicesPagamento(formaPagamento));
                }else{
                    params[0] = fnFormatarValor("%02d", Integer.valueOf(formaPagamento));
                }
            }
        }

        try {
            if(Utils.fnTaVazio(params[0]) || Utils.fnTaVazio(params[1])){
                throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");
            }

            String versaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

            // Integration type may be blank only when the configured NT version is below 400. When
            // it is filled in, it must be "1" or "2".
            if (Utils.fnTaVazio(params[2])) {
                if (Integer.parseInt(versaoNT) >= 400) {
                    throw new TelleviaException(-123, "Erro ao pagar CF-e: Parametro obrigatorio nao preenchido.");
                }
            } else if (!params[2].equals("1") && !params[2].equals("2")) {
                throw new TelleviaException(-99, "Erro ao pagar CF-e: Valores de 'Tipo de Integracao' fora da especificacao.");
            }

            // tBand is checked only for integration type "1". A single digit is padded first, so
            // "1" matches "01". A non-numeric one-character value makes Integer.valueOf throw
            // NumberFormatException, not TelleviaException.
            if (params[2].equals("1") && !Utils.fnTaVazio(params[4])) {
                if (params[4].length() < 2) {
                    params[4] = fnFormatarValor("%02d", Integer.valueOf(params[4]));
                }

                for(String valida : new String[]{"01", "02", "03", "04", "99"}) {
                    if (params[4].equals(valida)) {
                        bandera = 1;
                        break;
                    }
                }

                if (bandera != 1) {
                    throw new TelleviaException(-99, "Erro ao pagar CF-e: Valor da tag 'tBand' fora da especificacao.");
                }
            }

            vPgto = "pszDescricao";
            String[] paramAuxiliar = new String[]{"pszTipoCartao", "pszValorPgto", "pszTipoIntegracao", "pszCNPJCred", "pszCodBandeira", "pszAutorizacao"};
            // Min/max lengths follow the order of paramAuxiliar, which also fixes the meaning of
            // params[0..5]: card type, value, integration type, CNPJ (exactly 14), brand,
            // authorisation.
            int[] qtdCaracteresMax = new int[]{20, 16, 1, 14, 2, 20};
            int[] qtdCaracteresMin = new int[]{1, 1, 1, 14, 1, 1};

            if (fnValidarParametro(paramAuxiliar, params, qtdCaracteresMin, qtdCaracteresMax) != 1) {
                int fnDocStartingErro = fnValidarParametro(paramAuxiliar, params, qtdCaracteresMin, qtdCaracteresMax);
                throw new TelleviaException(fnDocStartingErro, "Erro ao validar parametros do pagamento com cartao");
            }

            for (int i = 0; i < params.length; i++) {
                params[i] = fnTratarSeparadorDecimais(params[i]);
            }

            // fnTratarSeparadorDecimais has already run on every element, so the Double parse sees
            // the normalised value; moving this above that loop changes what is parsed.
            double valorPagamento = Double.valueOf(params[1]);
            double totalPagar = this.fnVerificarValorPago() + valorPagamento;
            double valorTotalNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03", "", "vNF"));
            double troco = 0.0D;
            // Only the running total is rounded, through arredondarTruncar with the configured
            // mode, so the >= test compares a 2-decimal sum against vNF.
            totalPagar = Utils.arredondarTruncar(totalPagar, 2, context);
            String StrTroco = "";

            // Reaching or passing the note total ends payment: change is written to
            // TrocoUltimaNFCe, EstadoCFe moves to 4, and InfoEstendida 1/2 hold "-" and the
            // change. Otherwise InfoEstendida 1/2 hold "+" and the amount still owed, and the
            // state is left as it is.
            if (totalPagar >= valorTotalNota) {
                troco = totalPagar - valorTotalNota;
                StrTroco = fnFormatarValor("%.2f", troco);
                Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", StrTroco, 1, context);
                double TotalPago = Double.valueOf(params[1]) - troco;

                if (Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) < 400) {
                    // Below version 400 the stored amount is this payment minus the change, so
                    // change never appears inside the payment value. Example: total 50.00, nothing
                    // paid yet, 60.00 offered gives change 10.00 and a stored value of 50.00; from
                    // 400 on, 60.00 is stored and the change goes in pszTroco.
                    valorPagamento = TotalPago;
                }

                Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);
                this.setInfoEstendida(1, "-");
                this.setInfoEstendida(2, StrTroco);
            } else {
                String faltaPagar = fnFormatarValor("%.2f", valorTotalNota - totalPagar);
                this.setInfoEstendida(1, "+");
                this.setInfoEstendida(2, faltaPagar);
            }

            params[1] = fnFormatarValor("%.2f", valorPagamento);
            // There are two slots beyond the six card fields: the second-to-last holds pszTroco
            // and the last holds pszDescricao. The loop below fills only indices 0..5.
            String[] parametroNovo = new String[paramAuxiliar.length + 2];

            for (int i = 0; i < qtdCaracteresMax.length; i++) {
                parametroNovo[i] = paramAuxiliar[i] + D_CERQUILHA + params[i];
            }

            // pszTroco carries a value only when there is positive change. An exact payment still
            // writes the key with an empty value.
            if (!Utils.fnTaVazio(StrTroco) && (troco > 0)) {
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA + StrTroco;
            }else{
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA;
            }

            parametroNovo[parametroNovo.length - 1] = vPgto + D_CERQUILHA + formaPagamento;
            // Record type 5 is the payment record given to the persistence layer.
            return objPersistenciaAuxiliar.fnGerarPersistencia(parametroNovo, 5, context);
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    public int fnPagarNFCePersistencia(String[] params){
        int retorno;

        if(fnVerificarEstadoNota(4) != 1) {
            int fnPagamentoNFCeErro = fnVerificarEstadoNota(4);
            throw new TelleviaException(fnPagamentoNFCeErro, "NFCe fora do estado necessario para pagar");
        }

        String formaPagamento = params[0];
        String[] parametros = {"pszFormaPgto", "pszValor"};
        int[] qtdCaracteresMax = {60, 15};
        int[] qtdCaracteresMin = {1, 1};

        try {
            // Every element of params must be non-empty, so this method takes no optional fields.
            for(String parametro : params){
                if(Utils.fnTaVazio(parametro)) {
                    throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                }
            }

            // Same format rule as card payment, except that a ';' list is not required to contain
            // "99".
            if (formaPagamento.startsWith(";")
                    || formaPagamento.contains(";;")
                    || formaPagamento.contains(";") && !formaPagamento.endsWith(";")){
                throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");
            }

            if (fnValidarParametro(parametros, params, qtdCaracteresMin, qtdCaracteresMax) != 1) {
                int fnPagamentoNFCeErro = fnValidarParametro(parametros, params, qtdCaracteresMin, qtdCaracteresMax);
                throw new TelleviaException(fnPagamentoNFCeErro, "Erro ao validar parametros do pagamento");
            }

            for(int i = 0; i < params.length; i++){
                params[i] = fnTratarSeparadorDecimais(params[i]);
            }

            // Any code longer than two characters is treated as a description and mapped to its
            // two-digit index. Short values pass through unpadded.
            if(params[0].length() > 2){
                params[0] = fnFormatarValor("%02d", Utils.indicesPagamento(params[0]));
            }

            double valorPagamento = Double.valueOf(params[1]);
            double totalPagar = this.fnVerificarValorPago() + valorPagamento;
            double valorTotalNota = Double.valueOf(objPersistenciaAuxiliar.fnRetornarValorPersistencia("03","","vNF"));
            double troco = 0;

            totalPagar = Utils.arredondarTruncar(totalPagar, 2, context);
            String StrTroco = "";

            if (totalPagar >= valorTotalNota) {
                troco = totalPagar - valorTotalNota;
                StrTroco = fnFormatarValor("%.2f", troco);
                Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", StrTroco, 1, context);
                double TotalPago = Double.valueOf(params[1]) - troco;

                if(Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) < 400 ){
                    valorPagamento = TotalPago;
                }

                Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "4", 1, context);
                this.setInfoEstendida(1, "-");
                this.setInfoEstendida(2, StrTroco);
            } else {
                String faltaPagar = fnFormatarValor("%.2f", valorTotalNota - totalPagar);
                this.setInfoEstendida(1, "+");
                this.setInfoEstendida(2, faltaPagar);
            }

            params[1] = fnFormatarValor("%.2f", valorPagamento);
            // The layout is pszFormaPgto, pszValor, pszTroco, pszDescricao, in that order.
            String[] parametroNovo = new String[parametros.length + 2];

            parametroNovo[0] = parametros[0] + D_CERQUILHA + params[0];
            parametroNovo[1] = parametros[1] + D_CERQUILHA + params[1];

            if(!Utils.fnTaVazio(StrTroco) &&  (troco > 0)) {
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA + StrTroco;
            } else{
                parametroNovo[parametroNovo.length - 2] = "pszTroco" + D_CERQUILHA;
            }

            parametroNovo[parametroNovo.length - 1] = "pszDescricao" + D_CERQUILHA + formaPagamento;
            retorno = objPersistenciaAuxiliar.fnGerarPersistencia(parametroNovo, 5, context);
            return retorno;
        } catch (TelleviaException ex) {
            throw ex;
        }
    }

    /**
     * Builds a SubstituirDocumento block when substitution number and series are both set.
     * Otherwise it decrypts the first ".tmp" contingency file, if there is one, and otherwise
     * returns "". In every case the first .tmp file is deleted and the substitution parameters are
     * cleared, so a second call does not return the same document.
     */
    public String fnRetornarDescarteSubstituicao(){
        String retorno = "";
        String xmlEmitente = "";

        try {
            ArrayList<byte[]> contingencia = new ArrayList<byte[]>();

            String[] arquivo = Utils.lerArquivosMesmaExt(".tmp", contingencia, context);
            String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

            if(!Utils.fnTaVazio(getNNFSubstituicao()) && !Utils.fnTaVazio(getSerieSubstituicao())){
                retorno = "<SubstituirDocumento>"
                        + "<CNPJ_emit>"+cnpj+"</CNPJ_emit>"
                        + "<nNF>"+getNNFSubstituicao()+"</nNF>"
                        + "<serie>"+getSerieSubstituicao()+"</serie>"
                        + "</SubstituirDocumento>";

            }else if(contingencia.size() > 0){
                xmlEmitente = fnDescriptografarContOff(contingencia.get(0), cnpj);
                retorno = xmlEmitente.trim();
            }

            // This assumes lerArquivosMesmaExt always returns an array with at least one element.
            if(!Utils.fnTaVazio(arquivo[0])){
                Utils.fnApagarLocalArquivo(arquivo[0], context);
            }

            this.fnLimparParametrosSubstituicao();
        } catch (TelleviaException ex) {
            throw ex;
        }

        return retorno;
    }

    public int fnRetornarEstadoNFCe(){
        int retorno;

        try {
            // A non-numeric stored state throws NumberFormatException, which this catch does not
            // handle.
            retorno = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
        } catch (TelleviaException ex) {
            throw new TelleviaException(-1, "Erro ao verificar estado da nota");
        }

        return retorno;
    }

    /**
     * Valid indices are 1..12; anything else, blank or non-numeric, gives -99. Index 12 is always
     * refreshed and may come back empty; any other empty index is an error.
     */
    public int fnRetornarInfoEstendida(String indice, char[] info){
        int retorno = 1;

        try{
            if(Utils.fnTaVazio(indice)){
                throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
            }else{
                try{
                    int i = Integer.parseInt(indice);
                    if(i < 1 || i > 12){
                        throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
                    }
                }catch(NumberFormatException ex){
                    throw new TelleviaException(-99, "Parametro invalido e/ou ponteiro nulo");
                }

                int j = Integer.valueOf(indice);
                // A missing entry, or index 12, triggers a refill of all InfoEstendida values
                // before reading.
                if(this.getInfoEstendida(j) == null || j == 12){
                    fnPreencherInfoEstendida();
                }

                String infoEstendida;
                infoEstendida = this.getInfoEstendida(j);

                if(!Utils.fnTaVazio(infoEstendida)){
                    Utils.fnStringToChar(infoEstendida, info);
                }else{
                    if(j != 12){
                        throw new TelleviaException(-99, "Indice para InfoEstendida vazio");
                    }else{
                        Utils.fnStringToChar("", info);
                    }
                }
            }
        }catch (TelleviaException ex){
            throw ex;
        }

        return retorno;
    }

    /**
     * IDs 1-12 and 16 return a single tag and 13 returns all twelve tags. IDs 14 and 15 write PDFs
     * and return "". ID 17 returns the DANFE text, then a pipe, then the access key. A non-numeric
     * id throws NumberFormatException.
     */
    public String fnRetornarInformacao(String xml, String id){
        String retorno;

        try {
            int ID = Integer.valueOf(id);
            if (ID == 1){
                retorno = "<DocSitDescricao>" + Utils.fnRetornarValorTagXML(xml, "DocSitDescricao") + "</DocSitDescricao>";
            }else if (ID == 2){
                retorno = "<DocSitCodigo>" + Utils.fnRetornarValorTagXML(xml, "DocSitCodigo") + "</DocSitCodigo>";

            }else if (ID == 3){
                retorno = "<DocXMLLink>" + Utils.fnRetornarValorTagXML(xml, "DocXMLLink") + "</DocXMLLink>";

            }else if (ID == 4){
                retorno = "<DocDataEmissao>" + Utils.fnRetornarValorTagXML(xml, "DocDataEmissao") + "</DocDataEmissao>";

            }else if (ID == 5){
                retorno = "<DocCNPJDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocCNPJDestinatario") + "</DocCNPJDestinatario>";
            }else if(ID == 6){
                retorno = "<DocNomeDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocNomeDestinatario") + "</DocNomeDestinatario>";
            }else if (ID == 7){
                retorno = "<DocVlrTotal>" + Utils.fnRetornarValorTagXML(xml, "DocVlrTotal") + "</DocVlrTotal>";
            }else if (ID == 8){
                retorno = "<DocModelo>" + Utils.fnRetornarValorTagXML(xml, "DocModelo") + "</DocModelo>";
            }else if (ID == 9){
                retorno = "<DocNumero>" + Utils.fnRetornarValorTagXML(xml, "DocNumero") + "</DocNumero>";
            }else if (ID == 10){
                retorno = "<DocSerie>" + Utils.fnRetornarValorTagXML(xml, "DocSerie") + "</DocSerie>";
            }else if (ID == 11){
                retorno = "<DocChaAcesso>" + Utils.fnRetornarValorTagXML(xml, "DocChaAcesso") + "</DocChaAcesso>";
            }else if(ID == 12){
                retorno = "<dhRecbto>" + Utils.fnRetornarValorTagXML(xml, "dhRecbto") + "</dhRecbto>";
            }else if(ID == 13){
                retorno = "<DocSitDescricao>" + Utils.fnRetornarValorTagXML(xml, "DocSitDescricao") + "</DocSitDescricao>" +
                        "<DocSitCodigo>" + Utils.fnRetornarValorTagXML(xml, "DocSitCodigo") + "</DocSitCodigo>" +
                        "<DocXMLLink>" + Utils.fnRetornarValorTagXML(xml, "DocXMLLink") + "</DocXMLLink>" +
                        "<DocDataEmissao>" + Utils.fnRetornarValorTagXML(xml, "DocDataEmissao") + "</DocDataEmissao>" +
                        "<DocCNPJDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocCNPJDestinatario") + "</DocCNPJDestinatario>" +
                        "<DocNomeDestinatario>" + Utils.fnRetornarValorTagXML(xml, "DocNomeDestinatario") + "</DocNomeDestinatario>" +
                        "<DocVlrTotal>" + Utils.fnRetornarValorTagXML(xml, "DocVlrTotal") + "</DocVlrTotal>" +
                        "<DocModelo>" + Utils.fnRetornarValorTagXML(xml, "DocModelo") + "</DocModelo>" +
                        "<DocNumero>" + Utils.fnRetornarValorTagXML(xml, "DocNumero") + "</DocNumero>" +
                        "<DocSerie>" + Utils.fnRetornarValorTagXML(xml, "DocSerie") + "</DocSerie>" +
                        "<DocChaAcesso>" + Utils.fnRetornarValorTagXML(xml, "DocChaAcesso") + "</DocChaAcesso>" +
                        "<dhRecbto>" + Utils.fnRetornarValorTagXML(xml, "dhRecbto") + "</dhRecbto>";
            }else if(ID == 14){
                String[] xmlSeparado = null;
                xmlSeparado =  separarXmlRet64(xml, context);
                // The access key at index 2 of the split return is used as the file-name prefix.
                Utils.gerarPdf(xmlSeparado[0], xmlSeparado[2]+"_XML", context);
                retorno = "";
            }else if(ID == 15){
                StringBuffer URL = new StringBuffer();
                String[] xmlSeparado = null;
                xmlSeparado = separarXmlRet64(xml, context);
                Utils.apagarArquivo("EnvioWSConsulta.xml", context);
                Utils.gerarArquivo(xmlSeparado[0].trim(), "EnvioWSConsulta.xml", context);
                String diretorioImagens = gerarArquivoFormatadoPDF_Nfce("EnvioWSConsulta.xml", xmlSeparado[1].trim(), URL);
                Utils.gerarPdf(URL.toString(), xmlSeparado[2].trim() + "_DANFE", diretorioImagens, 1, context);
                retorno = "";
            }else if(ID == 16){
                retorno = "<DocProtocolo>" + Utils.fnRetornarValorTagXML(xml, "DocProtocolo") + "</DocProtocolo>";
            }else if(ID == 17){
                String[] xmlSeparado = null;
                xmlSeparado =  separarXmlRet64(xml, context);
                String chaveAcesso = xmlSeparado[2];
                // With status "101" in index 4, the text at index 3 is appended after three
                // newlines.
                String danfe = xmlSeparado[4].equals("101") ? xmlSeparado[0]+"\n\n\n"+xmlSeparado[3] :xmlSeparado[0];
                retorno = danfe + D_PIPE + chaveAcesso;
            }else{
                throw new TelleviaException(-11, "Erro ao procurar indice e/ou indice inexistente");
            }
        } catch (TelleviaException ex) {
            throw ex;
        }

        return retorno;
    }

    public int fnSeparaInformacaoCancelamento(String xmlEnvCanc, String xmlRetCanc, int indice, char[] cnpj, char[] serie, char[] numeroNota, char[] chAcesso, char[] protocolo, char[] codigo){
        int retorno = 1;

        try{
            // Only indices 1 and 2 are accepted, and both read the same tags. CNPJ and access key
            // come from the request XML; number, series, protocol and code come from the response.
            if(indice == 1 || indice == 2){
                String _cnpj = Utils.fnRetornarValorTagXML(xmlEnvCanc, "NtfCnpjEmissor");
                String _chAcesso = Utils.fnRetornarValorTagXML(xmlEnvCanc, "ChaAcesso");

                String _numeroNota = Utils.fnRetornarValorTagXML(xmlRetCanc, "DocNumero");
                String _serie = Utils.fnRetornarValorTagXML(xmlRetCanc, "DocSerie");
                String _protocolo = Utils.fnRetornarValorTagXML(xmlRetCanc, "DocProtocolo");
                String _codigo = Utils.fnRetornarValorTagXML(xmlRetCanc, "SitCodigo");

                Utils.fnStringToChar(_cnpj, cnpj);
                Utils.fnStringToChar(_chAcesso, chAcesso);
                Utils.fnStringToChar(_serie, serie);
                Utils.fnStringToChar(_numeroNota, numeroNota);
                Utils.fnStringToChar(_protocolo, protocolo);
                Utils.fnStringToChar(_codigo, codigo);

            }else{
                throw new TelleviaException(-1, "Erro ao efetuar leitura do XML de cancelamento");
            }
        }catch(TelleviaException ex){
            throw ex;
        }
        return retorno;
    }

    /**
     * The CNPJ is taken from EMIT\\CNPJ configuration, not from the XML. Empty values leave their
     * output buffer untouched.
     */
    public int fnSepararInfoContingenciaUnit(String xmlDoc, char[] cnpj, char[] serie, char[] numero, char[] protocolo, char[] chAcesso, char[] codigoDoc){
        int retorno = 1;

        String cnpjSaida = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
        String serieNFCe = Utils.fnRetornarValorTagXML(xmlDoc, "DocSerie");
        String nNF = Utils.fnRetornarValorTagXML(xmlDoc, "DocNumero");
        String vProt = Utils.fnRetornarValorTagXML(xmlDoc, "DocProtocolo");
        String chNFe = Utils.fnRetornarValorTagXML(xmlDoc, "DocChaAcesso");
        String codigoDocumento = Utils.fnRetornarValorTagXML(xmlDoc, "SitCodigo");

        if(!Utils.fnTaVazio(cnpjSaida)) Utils.fnStringToChar(cnpjSaida, cnpj);
        if(!Utils.fnTaVazio(serieNFCe)) Utils.fnStringToChar(serieNFCe, serie);
        if(!Utils.fnTaVazio(nNF)) Utils.fnStringToChar(nNF, numero);
        if(!Utils.fnTaVazio(vProt)) Utils.fnStringToChar(vProt, protocolo);
        if(!Utils.fnTaVazio(chNFe)) Utils.fnStringToChar(chNFe, chAcesso);
        if(!Utils.fnTaVazio(codigoDocumento)) Utils.fnStringToChar(codigoDocumento, codigoDoc);

        return retorno;
    }

    public int fnStatusImpressora(String comando, String modelo) {
        int retorno;

        // The printer driver is chosen by model name; an unknown model leaves no driver.
        HashMap<String, String> status = (modelo.equals("TELLEVIA") ? new Tellevia(context)
                : modelo.equals("DATEC250") || modelo.equals("DATEC350") ? new Datec_350(context)
                : modelo.equals("DARUMADR2100") ? new Tellevia_2100(context) : null).identificaStatus(comando);

        // This returns 1 when IMP is "OPERACIONAL" and 0 otherwise. Paper status, when reported,
        // overrides it: "POUCO" gives -49 only if the printer is operational, and "SEM" gives -51
        // in all cases.
        retorno = (status.get("IMP").equals("OPERACIONAL")) ? 1 : 0;

        if (status.get("PAPEL") != null) {
            retorno = (status.get("PAPEL").equals("POUCO") && retorno != 0) ? -49
                    : retorno;
            retorno = (status.get("PAPEL").equals("SEM")) ? -51 : retorno;
        }

        return retorno;
    }

    /*
     * NFCe totalization. Item values are read from and written back to persistence group "02", keyed
     * by item number. Item numbers run from 1 to getContadorItens().
     */

    /**
     * Totalizes the sale. It spreads an optional discount or surcharge over the items,
     * recalculates item taxes, writes the totals to group 3 and sets EstadoCFe to "3". Index 0 of
     * the array is the type and index 1 is the value. The array is changed in place: decimal
     * separators are normalized. Returns the result of fnGerarPersistencia.
     */
    public int fnTotalizarNFCePersistencia(String[] arrayCampos_pszValoresTotalizacao) {

        // Totalizing is allowed only when fnVerificarEstadoNota(3) returns 1. Any other result is
        // rethrown as the error code below.
        if (fnVerificarEstadoNota(3) == 1) {
            if (getTotalItens() >= 1) {
                int totalizou;
                try {
                    // Any empty field aborts before a single item is changed.
                    for (String valor : arrayCampos_pszValoresTotalizacao) {
                        if (Utils.fnTaVazio(valor)) {
                            throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
                        }
                    }
                    for (int i = 0; i < arrayCampos_pszValoresTotalizacao.length; i++) {
                        String token = arrayCampos_pszValoresTotalizacao[i];
                        // The separator is normalized first, because Double.valueOf below only
                        // accepts "." as the decimal point.
                        token = fnTratarSeparadorDecimais(token);
                        arrayCampos_pszValoresTotalizacao[i] = token;
                    }

                    // Index 1 is the discount/surcharge value. Negatives are rejected, and zero
                    // means no spreading at all.
                    if (Double.valueOf(arrayCampos_pszValoresTotalizacao[1]) < 0) {
                        throw new TelleviaException(-99, "Parametro com valor negativo");
                    } else {

                        String[] arrayCampos_obj = {
                                "pszTipoDescAcresc",
                                "pszValorDescAcresc",
                        };
                        // Maximum sizes are 2 for the type and 15 for the value.
                        int[] arrayCampos_tam = {2, 15};
                        int[] arrayCampos_ret = {2, 1};
                        if (fnValidarParametro(arrayCampos_obj, arrayCampos_pszValoresTotalizacao, arrayCampos_ret, arrayCampos_tam) != 1) {
                            throw new TelleviaException(fnValidarParametro(arrayCampos_obj, arrayCampos_pszValoresTotalizacao, arrayCampos_ret, arrayCampos_tam), "Erro ao validar parametros da totalizacao");
                        }

                        // With SAT enabled, the SAT totalization handles the call. It runs after
                        // validation and before any item or total is touched.
                        if (pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                            return fnTotalizarSATPersistencia(arrayCampos_pszValoresTotalizacao);
                        }

                        double valorDesconto = 0;
                        double valorAcrescimo = 0;
                        double valorPrecoVenda = 0;
                        double valorTotalVenda = 0;
                        int itemPrincipal = 0;
                        int qtdItens = getContadorItens();

                        // The net total of all items (vProd + vOutro - vDesc) is the base for both
                        // the percentage and the spread.
                        for (int k = 1; k <= qtdItens; k++) {
                            String valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                            valorPrecoVenda = !fnTaVazio(valorVProd) ? Double.valueOf(valorVProd) : 0;

                            valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                            valorDesconto = !fnTaVazio(valorVProd) ? Double.valueOf(valorVProd) : 0;

                            valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                            valorAcrescimo = !fnTaVazio(valorVProd) ? Double.valueOf(valorVProd) : 0;

                            valorTotalVenda += (valorPrecoVenda + valorAcrescimo - valorDesconto);
                        }
                        valorPrecoVenda = Double.valueOf(arrayCampos_pszValoresTotalizacao[1]);
                        boolean possuiDescAcresc = valorPrecoVenda > 0;
                        double percentualAplicado = 0;
                        double rateado = 0;

                        if (possuiDescAcresc) {
                            if (!arrayCampos_pszValoresTotalizacao[0].trim().contains("%")) {
                                //transforma valor em percentual
                                percentualAplicado = valorPrecoVenda * 100 / valorTotalVenda;
                                valorPrecoVenda = percentualAplicado;
                            }
                            // This check runs after the conversion, so a fixed value above the net
                            // total is rejected the same way as a percentage above 100.
                            if (valorPrecoVenda > 100) {
                                throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
                            }

                            percentualAplicado = valorPrecoVenda / 100;
                            // This is the whole amount to distribute, kept to 2 decimals. Example:
                            // 5% of 200.00 gives 10.00. Each item's share below is rounded the
                            // same way, so the shares may not add up to this amount. The
                            // difference is handled after the loop.
                            rateado = Utils.arredondarTruncar(valorTotalVenda * percentualAplicado, 2, context);


                            double maiorRateio = 0;
                            for (int k = 1; k <= qtdItens; k++) {

                                String valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                valorPrecoVenda = !fnTaVazio(valorVProd) ? Double.valueOf(valorVProd) : 0;

                                String valorVDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                                valorDesconto = !fnTaVazio(valorVDesc) ? Double.valueOf(valorVDesc) : 0;

                                String valorVOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                                valorAcrescimo = !fnTaVazio(valorVOutro) ? Double.valueOf(valorVOutro) : 0;


                                // This item's share is its net value (vProd + vOutro - vDesc)
                                // times the same fraction, kept to 2 decimals.
                                double rateioItem = Utils.arredondarTruncar(((valorPrecoVenda + valorAcrescimo - valorDesconto) * percentualAplicado), 2, context);

                                // Once less than one cent is left, later items get no share. The
                                // loop stops here, before the current item is changed.
                                if (rateado < .01) {
                                    break;
                                }

                                // A share is capped at what is still left, so the amounts written
                                // never exceed the rateado total.
                                if (rateioItem > rateado) {
                                    rateioItem = arredondarTruncar(rateado, 2, context);
                                }
                                // The type decides the field: "A" adds to vOutro and "D" adds to
                                // vDesc. In this loop "A" is tested first. In the leftover block
                                // below "D" is tested first.
                                if (arrayCampos_pszValoresTotalizacao[0].trim().contains("A")) {
                                    rateado -= rateioItem;
                                    valorVOutro = fnFormatarValor("%.2f", valorAcrescimo + rateioItem);
                                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + k, "vOutro", valorVOutro);
                                } else if (arrayCampos_pszValoresTotalizacao[0].trim().contains("D")) {
                                    rateado -= rateioItem;
                                    valorDesconto += rateioItem;
                                    valorVDesc = fnFormatarValor("%.2f", valorDesconto);
                                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + k, "vDesc", valorVDesc);
                                }
                                // Remembers the item with the largest share, which receives any
                                // leftover cents.
                                if (rateioItem > maiorRateio) {
                                    maiorRateio = rateioItem;
                                    itemPrincipal = k;
                                }
                            }
                            // Sobra do rateio vai para o item de maior rateio (ou o primeiro com valor maior que a sobra)
                            if (rateado > 0) {
                                // If no item got a positive share, the leftover goes to the first
                                // item whose vProd is larger than the leftover.
                                if (itemPrincipal < 1) {
                                    LABEL:
                                    for (int k = 1; k <= qtdItens; k++) {
                                        String valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                        if (!Utils.fnTaVazio(valorVProd)) {
                                            if (Double.valueOf(valorVProd) > rateado) {
                                                itemPrincipal = k;
                                                break LABEL;
                                            }
                                        }
                                    }
                                }

                                String valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + itemPrincipal, "vProd");
                                valorPrecoVenda = !fnTaVazio(valorVProd) ? Double.valueOf(valorVProd) : 0;

                                String valorVDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + itemPrincipal, "vDesc");
                                if (!fnTaVazio(valorVDesc)) {
                                    valorDesconto = Double.valueOf(valorVDesc);
                                }

                                String valorVOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + itemPrincipal, "vOutro");
                                valorAcrescimo = !fnTaVazio(valorVOutro) ? Double.valueOf(valorVOutro) : 0;

                                String rateadoFormatado;
                                if (arrayCampos_pszValoresTotalizacao[0].trim().contains("D")) {
                                    rateadoFormatado = fnFormatarValor("%.2f", valorDesconto + rateado);
                                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + itemPrincipal, "vDesc", rateadoFormatado);
                                } else if (arrayCampos_pszValoresTotalizacao[0].trim().contains("A")) {
                                    rateadoFormatado = fnFormatarValor("%.2f", valorAcrescimo + rateado);
                                    objPersistenciaAuxiliar.fnAlterarValorPersistencia("02", "" + itemPrincipal, "vOutro", rateadoFormatado);
                                }
                            }
                        }

                        //Remove descontos e acrescimos zerados dos itens
                        double descontoItem = 0;
                        double acrescimoItem = 0;
                        for (int k = 1; k <= qtdItens; k++) {
                            String valorVDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                            descontoItem = !fnTaVazio(valorVDesc) ? Double.valueOf(valorVDesc) : 0;

                            String valorVOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                            acrescimoItem = !fnTaVazio(valorVOutro) ? Double.valueOf(valorVOutro) : 0;

                            // Zero-valued vDesc and vOutro entries are removed, not kept as
                            // "0.00". This also clears values zeroed by earlier calls.
                            if (descontoItem == 0) {
                                objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + k, "vDesc");
                            }
                            if (acrescimoItem == 0) {
                                objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + k, "vOutro");
                            }
                        }

                        // Taxes are recalculated only when a discount or surcharge was spread. The
                        // new base is vProd + vOutro - vDesc. Example: 50.00 + 0 - 2.50 = 47.50.
                        if (possuiDescAcresc) {
                            for (int k = 1; k <= qtdItens; k++) {
                                String valorVProd = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                double vProd = !fnTaVazio(valorVProd) ? Double.valueOf(valorVProd) : 0;

                                String valorVDesc = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                                double vDesconto = !fnTaVazio(valorVDesc) ? Double.valueOf(valorVDesc) : 0;

                                String valorVOutro = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                                double vAcrescimo = !fnTaVazio(valorVOutro) ? Double.valueOf(valorVOutro) : 0;

                                double vTotBruto = vProd + vAcrescimo - vDesconto;

                                // A failure here aborts with -133. The vDesc/vOutro changes
                                // already written to items stay in place.
                                if (fnAtualizarImpostos("" + k, vTotBruto) != 1) {
                                    throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + (k));
                                }
                            }
                        }

                        // The three "leiImposto" fields are dropped from every item before the
                        // persistence is flushed.
                        for (int k = 1; k <= qtdItens; k++) {
                            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + k, "leiImpostoFederal");
                            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + k, "leiImpostoEstadual");
                            objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + k, "leiImpostoMunicipal");
                        }
                        // Flushes the item changes, so the item lines read below show the updated
                        // values.
                        objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

                        //Adicionar totais na persistencia
                        String[] arrayCampos_gravar = new String[40];
                        String versaoNT = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        double vBC = 0;
                        double vICMS = 0;
                        double vBCST = 0;
                        double vST = 0;
                        double vFCPST = 0;
                        double vProd = 0;
                        double vFrete = 0;
                        double vSeg = 0;
                        double vDesc = 0;

                        double vICMSDeson = 0;
                        double vTotTrib = 0;
                        double vPIS = 0;
                        double vCOFINS = 0;
                        double vOutro = 0;
                        double vII = 0;
                        double vIPI = 0;
                        String dCompet = "";
                        double servTotalISS = 0, bcTotalISS = 0, totalISS = 0, pisTotalISS = 0, cofinsTotalISS = 0, vDeducao = 0, vDescIncond_issqn = 0, vDescCond_issqn = 0, vISSRet_issqn = 0;
                        double fcp = 0, fcpstRet = 0, ipiDevol = 0, vICMSMono = 0, vICMSMonoReten = 0, qBCMonoRet = 0, vICMSMonoRet = 0, descTotalISS = 0, outroTotalISS = 0;
                        SimpleDateFormat formatter;

                        for (int k = 1; k <= qtdItens; k++) {
                            String xprod = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + k);

                            // An item counts toward the ICMS totals if its line contains "ICMS",
                            // otherwise toward ISSQN if it contains "ISSQN". An item with neither
                            // adds to no total.
                            if (xprod.contains("ICMS")) {
                                String ICMS = Utils.fnRetornarValorTagXML(xprod, "ICMS");

                                // Grupos de ICMS que nao compoem a base de calculo total
                                boolean semBaseCalculo = (ICMS.contains("ICMS30") || ICMS.contains("ICMS40") || ICMS.contains("ICMS60") || ICMS.contains("ICMSSN102") || ICMS.contains("ICMS02") || ICMS.contains("ICMS15") || ICMS.contains("ICMS53") || ICMS.contains("ICMS61") || ICMS.contains("ICMSSN500"));
                                if (semBaseCalculo == false) {
                                    String aux = Utils.fnRetornarValorTagXML(ICMS, "vBC");
                                    // An explicit vBC in the item's ICMS tag takes precedence over
                                    // the computed net value.
                                    if (!Utils.fnTaVazio(aux)) {
                                        vBC += Double.valueOf(aux);
                                    } else {
                                        aux = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                        double vProdItem = (!fnTaVazio(aux)) ? Double.valueOf(aux) : 0;

                                        aux = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                                        double vDescItem = (!fnTaVazio(aux)) ? Double.valueOf(aux) : 0;

                                        aux = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                                        double vOutroItem = (!fnTaVazio(aux)) ? Double.valueOf(aux) : 0;
                                        vBC += (vProdItem + vOutroItem) - vDescItem;
                                    }
                                }

                                String strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vICMSMono");
                                vICMSMono += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vICMSMonoReten");
                                vICMSMonoReten += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "qBCMonoRet");
                                qBCMonoRet += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vICMSMonoRet");
                                vICMSMonoRet += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vICMS");

                                vICMS += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vICMSDeson");
                                vICMSDeson += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;


                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vBCST");
                                vBCST += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vICMSST");
                                vST += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                vProd += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vFrete");
                                vFrete += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                                vDesc += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vPIS");
                                vPIS += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vCOFINS");
                                vCOFINS += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                                vOutro += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vTotTrib");
                                vTotTrib += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                // VersaoNT must be numeric. Integer.parseInt throws
                                // NumberFormatException, which the TelleviaException catch below
                                // does not handle. The FCP and IPI-devolution fields are summed
                                // only from version 400 on.
                                if (Integer.parseInt(versaoNT) >= 400) {
                                    strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vFCP");
                                    fcp += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                    strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vFCPST");
                                    vFCPST += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                    strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vFCPSTRet");
                                    fcpstRet += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;

                                    strMono = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vIPIDevol");
                                    ipiDevol += (!fnTaVazio(strMono)) ? Double.valueOf(strMono) : 0;
                                }
                            } else if (xprod.contains("ISSQN")) {
                                String issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                servTotalISS += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vProd");
                                double vProdItem = (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDesc");
                                double vDescItem = (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                                double vOutroItem = (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;


                                // getvBCISSQN is indexed from 0, while items are numbered from 1.
                                String bc_ISSQN = getvBCISSQN(k - 1);
                                if (!Utils.fnTaVazio(bc_ISSQN)) {
                                    bcTotalISS += Double.valueOf(bc_ISSQN);
                                } else {
                                    bcTotalISS += (vProdItem + vOutroItem) - vDescItem;
                                }

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vISSQN");
                                totalISS += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vPIS");
                                pisTotalISS += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vCOFINS");
                                cofinsTotalISS += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                // dCompet is the device's current date. It is set only when at
                                // least one ISSQN item exists, and stays empty otherwise.
                                formatter = new SimpleDateFormat("yyyy-MM-dd");
                                dCompet = formatter.format(new Date(System.currentTimeMillis()));

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDeducao");
                                vDeducao += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vOutro");
                                if (!fnTaVazio(issqn)) {
                                    Double.valueOf(issqn);
                                }

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDescIncond");
                                vDescIncond_issqn += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vDescCond");
                                vDescCond_issqn += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                issqn = this.objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + k, "vISSRet");
                                vISSRet_issqn += (!fnTaVazio(issqn)) ? Double.valueOf(issqn) : 0;

                                // The discounts and surcharges of ISSQN items are summed apart
                                // from the ICMS ones. They are added into the vDesc and vOutro
                                // totals below.
                                descTotalISS += vDescItem;
                                outroTotalISS += vOutroItem;
                            }
                        }
                        // This is the note total (vNF). vSeg, vII and vIPI are always 0 here.
                        // Example: vProd 100.00 - vDesc 5.00 + vOutro 2.00 = 97.00.
                        valorPrecoVenda = vProd - vDesc - vICMSDeson + vST + vFCPST + vFrete + vSeg + vII + vIPI + vOutro + servTotalISS - descTotalISS + outroTotalISS + vICMSMonoReten;

                        arrayCampos_gravar[0] = "ICMSTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", vBC);
                        arrayCampos_gravar[1] = "ICMSTotvICMS" + D_CERQUILHA + fnFormatarValor("%.2f", vICMS);
                        arrayCampos_gravar[2] = "ICMSTotvICMSDeson" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSDeson);
                        arrayCampos_gravar[3] = "ICMSTotvBCST" + D_CERQUILHA + fnFormatarValor("%.2f", vBCST);
                        arrayCampos_gravar[4] = "ICMSTotvST" + D_CERQUILHA + fnFormatarValor("%.2f", vST);
                        arrayCampos_gravar[5] = "ICMSTotvProd" + D_CERQUILHA + fnFormatarValor("%.2f", vProd);
                        arrayCampos_gravar[6] = "ICMSTotvFrete" + D_CERQUILHA + fnFormatarValor("%.2f", vFrete);
                        arrayCampos_gravar[7] = "ICMSTotvSeg" + D_CERQUILHA + fnFormatarValor("%.2f", vSeg);
                        // The written discount total combines ICMS item discounts and ISSQN item
                        // discounts. vOutro in slot 13 is combined the same way.
                        arrayCampos_gravar[8] = "ICMSTotvDesc" + D_CERQUILHA + fnFormatarValor("%.2f", vDesc + descTotalISS);
                        arrayCampos_gravar[9] = "ICMSTotvII" + D_CERQUILHA + fnFormatarValor("%.2f", vII);
                        arrayCampos_gravar[10] = "ICMSTotvIPI" + D_CERQUILHA + fnFormatarValor("%.2f", vIPI);
                        arrayCampos_gravar[11] = "ICMSTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", vPIS);
                        arrayCampos_gravar[12] = "ICMSTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", vCOFINS);
                        arrayCampos_gravar[13] = "ICMSTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", vOutro + outroTotalISS);
                        arrayCampos_gravar[14] = "ICMSTotvNF" + D_CERQUILHA + fnFormatarValor("%.2f", valorPrecoVenda);
                        arrayCampos_gravar[15] = "ICMSTotvTotTrib" + D_CERQUILHA + fnFormatarValor("%.2f", vTotTrib);

                        arrayCampos_gravar[16] = "ISSQNTotvServ" + D_CERQUILHA + fnFormatarValor("%.2f", servTotalISS);
                        arrayCampos_gravar[17] = "ISSQNTotvBC" + D_CERQUILHA + fnFormatarValor("%.2f", bcTotalISS);
                        arrayCampos_gravar[18] = "ISSQNTotvISS" + D_CERQUILHA + fnFormatarValor("%.2f", totalISS);
                        arrayCampos_gravar[19] = "ISSQNTotvPIS" + D_CERQUILHA + fnFormatarValor("%.2f", pisTotalISS);
                        arrayCampos_gravar[20] = "ISSQNTotvCOFINS" + D_CERQUILHA + fnFormatarValor("%.2f", cofinsTotalISS);
                        arrayCampos_gravar[21] = "ISSQNTotdCompet" + D_CERQUILHA + dCompet;
                        arrayCampos_gravar[22] = "ISSQNTotvDeducao" + D_CERQUILHA + fnFormatarValor("%.2f", vDeducao);
                        // These two ISSQN fields are always written as 0.00.
                        arrayCampos_gravar[23] = "ISSQNTotvOutro" + D_CERQUILHA + fnFormatarValor("%.2f", 0.00);
                        arrayCampos_gravar[24] = "ISSQNTotvDescIncond" + D_CERQUILHA + fnFormatarValor("%.2f", vDescIncond_issqn);
                        arrayCampos_gravar[25] = "ISSQNTotvDescCond" + D_CERQUILHA + fnFormatarValor("%.2f", vDescCond_issqn);
                        arrayCampos_gravar[26] = "ISSQNTotvISSRet" + D_CERQUILHA + fnFormatarValor("%.2f", vISSRet_issqn);
                        arrayCampos_gravar[27] = "ISSQNTotcRegTrib" + D_CERQUILHA + fnFormatarValor("%.2f", 0.00);

                        if (Integer.parseInt(versaoNT) >= 400) {
                            arrayCampos_gravar[28] = "ICMSTotvFCP" + D_CERQUILHA + fnFormatarValor("%.2f", fcp);
                            arrayCampos_gravar[29] = "ICMSTotvFCPST" + D_CERQUILHA + fnFormatarValor("%.2f", vFCPST);
                            arrayCampos_gravar[30] = "ICMSTotvFCPSTRet" + D_CERQUILHA + fnFormatarValor("%.2f", fcpstRet);
                            arrayCampos_gravar[31] = "ICMSTotvIPIDevol" + D_CERQUILHA + fnFormatarValor("%.2f", ipiDevol);

                            arrayCampos_gravar[32] = "ICMSTotvICMSMono" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMono);
                            arrayCampos_gravar[33] = "ICMSTotvICMSMonoReten" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoReten);
                            arrayCampos_gravar[34] = "ICMSTotvICMSMonoRet" + D_CERQUILHA + fnFormatarValor("%.2f", vICMSMonoRet);
                            arrayCampos_gravar[35] = "ICMSTotqBCMonoRet" + D_CERQUILHA + fnFormatarValor("%.2f", qBCMonoRet);
                        }

                        // The totals go to group 3. The return value of this call is what the
                        // method returns after the state change.
                        totalizou = objPersistenciaAuxiliar.fnGerarPersistencia(arrayCampos_gravar, 3, context);
                        // Extended info 8 holds vBC;vICMS;vPIS;vCOFINS in that fixed order, each
                        // with 2 decimals.
                        setInfoEstendida(8, fnFormatarValor("%.2f", vBC) + ";" +
                                fnFormatarValor("%.2f", vICMS) + ";" +
                                fnFormatarValor("%.2f", vPIS) + ";" +
                                fnFormatarValor("%.2f", vCOFINS));

                        // Extended info 1 is the note total and 9 is the approximate tax total.
                        setInfoEstendida(1, fnFormatarValor("%.2f", valorPrecoVenda));
                        setInfoEstendida(9, fnFormatarValor("%.2f", vTotTrib));
                        fnLimparvBC();
                    }
                } catch (TelleviaException exc) {
                    throw exc;
                }
                //ALTERA ESTADO PRA A VENDA ESTÁ TOTALIZADA
                RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);
                return totalizou;
            } else {
                throw new TelleviaException(-133, "Nao ha itens a serem totalizados");
            }
        } else {
            int i = fnVerificarEstadoNota(3);
            throw new TelleviaException(i, "NFCe fora do estado necessario para totalizar");
        }

    }


	public int fnTotalizarSATPersistencia(String[] sTotalizadores) {

		try {
			int iRet = -99;
			for (int i = 0; i < sTotalizadores.length; i++) {
				// Separators are normalized before any Double.valueOf below, including the amount
				// in index 1.
				sTotalizadores[i] = fnTratarSeparadorDecimais(sTotalizadores[i]);
			}
			
			int iQuantidadeItens = getContadorItens();

			String sTag = "";
			double dValor = 0;
			double dTotalizadorArredondado = 0;
			double dTotalNF = 0;
			double dDescAcresItem = 0;
			double dTotalTributo = 0;

			/* Arredonda os itens caso precisar */

			for (int i = 1; i <= iQuantidadeItens; i++) {

				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");

				if (!Utils.fnTaVazio(sTag)) {
					dValor = Double.valueOf(sTag).doubleValue();
				} else {
					dValor = 0;
				}
				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

				if (!Utils.fnTaVazio(sTag)) {
					dDescAcresItem = Double.valueOf(sTag).doubleValue();
				} else {
					dDescAcresItem = 0;
				}
				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

				if (!Utils.fnTaVazio(sTag)) {
					dValor += Double.valueOf(sTag).doubleValue();
				}

				dValor -= dDescAcresItem;

				// Each item net is vProd + vOutro - vDesc, rounded to 2 places before summing.
				// This makes the total match the sum of rounded item values.
				dValor = Utils.arredondarTruncar(dValor, 2, context);

				dTotalizadorArredondado += dValor;
			}

			/* Remove os descontos zerados dos itens da NF */

			for (int i = 1; i <= iQuantidadeItens; i++) {

				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

				if (!Utils.fnTaVazio(sTag)) {
					dDescAcresItem = Double.valueOf(sTag).doubleValue();
				} else {
					dDescAcresItem = 0;
				}
				if (dDescAcresItem == 0) {
					objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vDesc");
				}
				sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

				if (!Utils.fnTaVazio(sTag)) {
					dDescAcresItem = Double.valueOf(sTag).doubleValue();
				} else {
					dDescAcresItem = 0;
				}
				if (dDescAcresItem == 0) {
					objPersistenciaAuxiliar.fnRemoverValorPersistencia("02", "" + i, "vOutro");
				}
			}

			// Index 0 carries the type flags ("D" for discount, otherwise surcharge; "%" for
			// percentage), and index 1 carries the amount. Both were normalized at the top.
			dValor = Double.valueOf(sTotalizadores[1]).doubleValue();
			double dDESC = 0;
			double dACRESC = 0;
			// Valor sem "%" e convertido em percentual do total
			double dPorcentDesconto = sTotalizadores[0].contains("%") ? dValor : (dValor * 100) / dTotalizadorArredondado;

			// A zero or negative amount skips the discount/surcharge branch entirely. The note
			// total is then just the sum of the rounded item nets, and vDesc/vOutro totals stay
			// 0.00.
			if (dValor > 0) {
				// Only percentages above 100 are rejected here. For example, an amount of 60 on a
				// rounded total of 50.00 gives 120% and throws -35.
				if (dPorcentDesconto > 100) {
					throw new TelleviaException(-35, "Desconto/Acrescimo nao pode ser igual ou maior que o valor total");
				}
				if (sTotalizadores[0].contains("D")) {
					// The percentage is applied to the rounded items sum. Example: 10% of 50.00
					// gives dDESC 5.00 and dTotalNF 45.00.
					dDESC = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTotalizadorArredondado), 2, context);
					dTotalNF = dTotalizadorArredondado - dDESC;
				} else {
					dACRESC = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTotalizadorArredondado), 2, context);
					dTotalNF = dTotalizadorArredondado + dACRESC;
				}

				for (int i = 1; i <= iQuantidadeItens; i++) {
					double dTemp = 0;
					double dDESCITEM = 0;
					double dACRESCITEM = 0;
					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");

					if (!Utils.fnTaVazio(sTag)) {
						dTemp = Double.valueOf(sTag).doubleValue();
					} else {
						dTemp = 0;
					}

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp -= dDescAcresItem;

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp += dDescAcresItem;

					dTemp = Utils.arredondarTruncar(dTemp, 2, context);

					if (sTotalizadores[0].contains("D")) {
						// Each item gets its own rounded share of the percentage. The sum of these
						// shares can differ by cents from dDESC, which was computed once on the
						// total.
						dDESCITEM = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTemp), 2, context);
						dTemp = dTemp - dDESCITEM;
					} else {
						dACRESCITEM = Utils.arredondarTruncar(((dPorcentDesconto / 100) * dTemp), 2, context);
						dTemp = dTemp + dACRESCITEM;
					}

					// O totalizador passa a guardar o valor ajustado do item atual
					dTotalizadorArredondado = dTemp;

					// Taxes must be recalculated from the adjusted item value before vTotTrib is
					// read below. Otherwise the tax total would reflect pre-discount values. Any
					// result other than 1 aborts with -133.
					if (fnAtualizarImpostos("" + i, dTemp) != 1) {
						throw new TelleviaException(-133, "Erro ao atualizar impostos do item " + i);
					}
					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");

					if (!Utils.fnTaVazio(sTag)) {
						dTotalTributo += Utils.arredondarTruncar(Double.valueOf(sTag), 2, context);
					}
				}

			} else {
				for (int i = 1; i <= iQuantidadeItens; i++) {

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vProd");

					double dTemp;
					if (!Utils.fnTaVazio(sTag)) {
						dTemp = Double.valueOf(sTag).doubleValue();
					} else {
						dTemp = 0;
					}
					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vDesc");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp -= dDescAcresItem;

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vOutro");

					if (!Utils.fnTaVazio(sTag)) {
						dDescAcresItem = Double.valueOf(sTag).doubleValue();
					} else {
						dDescAcresItem = 0;
					}
					dTemp += dDescAcresItem;

					dTemp = Utils.arredondarTruncar(dTemp, 2, context);

					sTag = objPersistenciaAuxiliar.fnRetornarValorPersistencia("02", "" + i, "vTotTrib");

					if (!Utils.fnTaVazio(sTag)) {
						dTotalTributo += Utils.arredondarTruncar(Double.valueOf(sTag), 2, context);
					}

					dTotalNF += dTemp;
				}
			}

			// Item changes are saved before the totals group (3) is generated from them.
			objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

			String[] totais = { 
					"ICMSTotvBC" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvICMS" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvICMSDeson" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvBCST" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvST" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvProd" + Utils.D_CERQUILHA +"0.00", 
					"ICMSTotvFrete" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvSeg" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvDesc" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dDESC),
					"ICMSTotvII" + Utils.D_CERQUILHA + "0.00",
					"ICMSTotvIPI" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvPIS" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvCOFINS" + Utils.D_CERQUILHA + "0.00", 
					"ICMSTotvOutro" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dACRESC), 
					"ICMSTotvNF" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dTotalNF), 
					"ICMSTotvTotTrib" + Utils.D_CERQUILHA + fnFormatarValor("%.2f", dTotalTributo), 
					"ISSQNTotvServ" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvBC" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvISS" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvPIS" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvCOFINS" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotdCompet" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvDeducao" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvOutro" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvDescIncond" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvDescCond" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotvISSRet" + Utils.D_CERQUILHA + "0.00", 
					"ISSQNTotcRegTrib" + Utils.D_CERQUILHA + "0.00" };
			iRet = objPersistenciaAuxiliar.fnGerarPersistencia(totais, 3, context);

			setInfoEstendida(8, fnFormatarValor("%.2f", dTotalizadorArredondado) + ";0.00;0.00;0.00;");
			setInfoEstendida(1, fnFormatarValor("%.2f", dTotalizadorArredondado));
			setInfoEstendida(9, fnFormatarValor("%.2f", dTotalTributo));
			
			// The state is set only after totals were generated; any exception above leaves it
			// unchanged.
			Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "3", 1, context);

			return iRet;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public String[][] fnTratarTabelaNCM() 
	{
		try 
		{
			String sNomeArquivoNCM = null;

			// Le o arquivo
			sNomeArquivoNCM = fnLerArquivoIBPTAX(Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\LocalArquivoNCM", 1, context), context);

			// Separa pelo \r\n que é a quebra de linha
			String[] sLinhasLidas = sNomeArquivoNCM.split("\r\n");

			// Tabela com 12 colunas por linha; a primeira linha (cabeçalho) não é preenchida
			String[][] sTabelaNCM = new String[sLinhasLidas.length][12];

			// An empty first line returns the table with every cell null.
			if (Utils.fnTaVazio(sLinhasLidas[0])) 
			{
				return sTabelaNCM;
			}

			int iNumeroLinhas = sLinhasLidas.length;
			int a = 0;
			int b = 0;
			int iPosicao = 0;
			// Row 0 is treated as a header and left null.
			for (a = 1; a < iNumeroLinhas; a++) {
				String sLinhaLida = sLinhasLidas[a];
				// Separa as 12 colunas da linha pelo ';'

				for (b = 0; b < 12; b++) 
				{
					// With no ';' left, indexOf gives -1 and iPosicao becomes 0. The cell is then
					// empty and the line stays unchanged, so all remaining columns of that row are
					// empty too.
					iPosicao = sLinhaLida.indexOf(";");

					if ((iPosicao + 1) <= sLinhaLida.length()) 
					{
						iPosicao++;
					}

					// The slice includes the ';' itself, which is stripped on the next line.
					sTabelaNCM[a][b] = sLinhaLida.substring(0, iPosicao);
					sTabelaNCM[a][b] = sTabelaNCM[a][b].replace(";", "");

					sLinhaLida = sLinhaLida.substring(iPosicao);
				}
			}
			return sTabelaNCM;
		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public int fnUrlQrCode(char[] sRetorno) {
		int retorno = -99;

		try {
			retorno = retornarValorTag("NFCE\\urlQRCode", sRetorno, 1, context);

			if (retorno != 1) {
				throw new TelleviaException(retorno, "Erro ao retornar URL do QRCODE");
			}
			return retorno;

		} catch (TelleviaException e) {
			throw e;
		}
	}
	
	public String fnValidarParamentrosImpressao(String contingencia,
			String sCaminhoXml, String sTxtLivre, int iTipoDocumentoAdicional,
			String sDocumentoAdicional, int iTipoNF,
			String sParametroAdicional) {

		// The digit-count checks reject three-digit values and negatives below -9. An empty
		// contingencia is refused.
		if (sTxtLivre.length() > 500 || sParametroAdicional.length() > 500 || String.valueOf(iTipoNF).length() > 2 
				|| String.valueOf(iTipoDocumentoAdicional).length() > 2 || contingencia.trim().equals("")) {
			throw new TelleviaException("Erro no preenchimento dos parametros.");
		}

		if (iTipoNF < 1  || iTipoNF > 5) {
			throw new TelleviaException("Valor iTipoNF apenas entre 1 e 5.");
		}

		if (!sParametroAdicional.trim().equals("")) {
			// Each part is matched by uppercase substring in this fixed order, and its value is
			// the text after the first '='. A matching part without '=' throws an
			// ArrayIndexOutOfBoundsException.
			String[] sParametroAdicionalConvertido = sParametroAdicional.split("\\;");

			for (String parametroFora : sParametroAdicionalConvertido) {
				if (parametroFora.toUpperCase().contains("VALORPGTO")) {
					parametrosAdicionais.put("VALORPGTO", parametroFora.split("\\=")[1]);
				} else if (parametroFora.toUpperCase().contains("TROCO")) {
					parametrosAdicionais.put("TROCO", parametroFora.split("\\=")[1]);
					// The change value is also stored in the registry for later reads, not just in
					// the map.
					Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", parametroFora.split("\\=")[1], 1, context);
				} else if (parametroFora.toUpperCase().contains("TXTLIVRE")) {
					parametrosAdicionais.put("TXTLIVRE", parametroFora.split("\\=")[1]);
				} else if (parametroFora.toUpperCase().contains("QTDLINHAS")) {
					parametrosAdicionais.put("QTDLINHAS", parametroFora.split("\\=")[1]);
				} else if (parametroFora.toUpperCase().contains("LEIIMP")) {
					parametrosAdicionais.put("LEIIMP", parametroFora.split("\\=")[1]);
				}
			}
		}
		
		// Inline XML (containing "><"), an empty value or "OFFLINE" is returned as given; anything
		// else is resolved as a file path.
		if (!sCaminhoXml.trim().contains("><") && !sCaminhoXml.trim().equals("") && !sCaminhoXml.trim().equals("OFFLINE")) {
			return Utils.fnVerificarPathArquivoXML(sCaminhoXml, 1, context);
		}
		
		return sCaminhoXml;
	}
	
	public int fnValidarParametro(String param[], String valor[], int qtdMinima[], int qtdMaxima[]) 
	{

		int erro = -99;
		String regex = "";

		for (int i = 0; i < param.length; i++) 
		{
			// Entries with an empty name are skipped and do not affect the result.
			if (!Utils.fnTaVazio(param[i])) 
			{
				// An empty value passes without a length check.
				if (!Utils.fnTaVazio(valor[i])) 
				{
					// The pattern bounds the length. For example, 1 and 14 accept 1 to 14
					// characters. '.' does not match line terminators, so multi-line values fail.
					regex = ".{" + qtdMinima[i] + "," + qtdMaxima[i] + "}";

					if (!valor[i].matches(regex)) 
					{
						throw new TelleviaException(-99, "Parametro fora da especificacao: " + param[i]);
					}
				}
				// The method returns 1 if at least one named parameter was checked, and -99 if
				// none were.
				erro = 1;
			}
		}
		return erro;
	}
	

	/**
	 * Validates and persists one sale item. Requires state 1 or 2; empty CFOP, NCM and product
	 * fields fall back to the stored PROD configuration before validation.
	 */
	public int fnVenderCompletoNFCePersistencia(String pszCargaTributaria, String pszQuantidade, String pszPrecoUnitario, String pszTipoDescAcresc, String pszValorDescAcresc, String pszCodigoItem, String pszNCM,
			String pszCFOP, String pszUnidadeMedida, String pszDescricaoItem, String metaparametros) {
		int iReturn = -1;
		double dValor = 0, dValorItemDesconto = 0, dValorItemAcrescimo = 0;
		int iEstado;

		iEstado = fnVerificarEstadoNota(2);
		if (iEstado != 1) {
			iEstado = fnVerificarEstadoNota(2);
			throw new TelleviaException(iEstado, "NFCe fora do estado necessario para vender");

		}

		try {

			iEstado = fnCarregarImpostos(pszCargaTributaria);
			if (iEstado != 1) {
				throw new TelleviaException(iEstado, "Erro encontrado: Erro ao verificar impostos configurados");
			}

			if (pszCargaTributaria.contains("S") || pszCargaTributaria.contains("T")) {
				// For an "S" or "T" code the digits after the letters and dots are removed are
				// read as hundredths, so "T1800" or "T18.00" becomes 18.00; the rate is rewritten
				// as a plain number before the array is built.
				dValor = Double.parseDouble(pszCargaTributaria.replace("S", "").replace("T", "").replace(".", ""));
				dValor = dValor / 100;
				pszCargaTributaria = fnFormatarValor("%.2f", dValor);
			}

			if (pszCargaTributaria.contains("I")) {
				pszCargaTributaria = "0.00";
			}

			if (pszCargaTributaria.contains("F")) {
				pszCargaTributaria = "0.00";
			}

			String mcEAN = fnRetornarMetaparametro(metaparametros, "cEAN");
			if (fnTaVazio(mcEAN))
				mcEAN = pesquisarValor("PROD\\cEAN", 1, context);

			String mcBarra = fnRetornarMetaparametro(metaparametros, "cBarra");
			if (fnTaVazio(mcBarra))
				mcBarra = pesquisarValor("PROD\\cBarra", 1, context);

			String mcEANTrib = fnRetornarMetaparametro(metaparametros, "cEANTrib");
			if (fnTaVazio(mcEANTrib))
				mcEANTrib = pesquisarValor("PROD\\cEANTrib", 1, context);

			String mcBarraTrib = fnRetornarMetaparametro(metaparametros, "cBarraTrib");
			if (fnTaVazio(mcBarraTrib))
				mcBarraTrib = pesquisarValor("PROD\\cBarraTrib", 1, context);

			String mxPed = fnRetornarMetaparametro(metaparametros, "xPed");

			String mnItemPed = fnRetornarMetaparametro(metaparametros, "nItemPed");

			String mcest = fnRetornarMetaparametro(metaparametros, "CEST");
			if (fnTaVazio(mcest))
				mcest = pesquisarValor("PROD\\CEST", 1, context);

			if (fnTaVazio(pszCFOP))
				pszCFOP = pesquisarValor("PROD\\CFOP", 1, context);

			if (fnTaVazio(pszNCM))
				pszNCM = pesquisarValor("PROD\\NCM", 1, context);

			String mvFrete = fnRetornarMetaparametro(metaparametros, "vFrete");

			String mindEscala = fnRetornarMetaparametro(metaparametros, "indEscala");
			if (fnTaVazio(mindEscala))
				mindEscala = pesquisarValor("PROD\\indEscala", 1, context);

			String mCNPJFab = fnRetornarMetaparametro(metaparametros, "CNPJFab");
			if (fnTaVazio(mCNPJFab))
				mCNPJFab = pesquisarValor("PROD\\CNPJFab", 1, context);

			String mcBenef = fnRetornarMetaparametro(metaparametros, "cBenef");
			if (fnTaVazio(mcBenef))
				mcBenef = pesquisarValor("PROD\\cBenef", 1, context);

			String muTrib = fnRetornarMetaparametro(metaparametros, "uTrib");

			String mqTrib = fnRetornarMetaparametro(metaparametros, "qTrib");

			String mvUnTrib = fnRetornarMetaparametro(metaparametros, "vUnTrib");

			//@formatter:off
	
			String[] szNomeParam = new String[] { "pszCargaTributaria", "pszQuantidade", "pszPrecoUnitario", 
					"pszTipoDescAcresc", "pszValorDescAcresc", "pszCodigoItem",	
					"pszNCM", "pszCFOP", "pszUnidadeMedida", 
					"pszDescricaoItem", "pszCEST", "" };
			String[] szNomeConteudoParam = new String[] { pszCargaTributaria, pszQuantidade, pszPrecoUnitario, pszTipoDescAcresc,
					pszValorDescAcresc,	pszCodigoItem, pszNCM, pszCFOP,	pszUnidadeMedida, 
					pszDescricaoItem, mcest, "" };
			
			// The three parallel arrays must keep the same length and order; index 11 is reserved
			// for vProd, filled in later.
			for (int i = 0; i < 12; i++) {
				szNomeConteudoParam[i] = fnTratarSeparadorDecimais(szNomeConteudoParam[i]);
			}
			
			// Lista deve estar com o mesmo nro de itens
			int[] iTamanhoConteudoParam = new int[] { 5, 15, 15, 
					2, 15, 60, 
					8, 4, 6, 
					120, 500, 0 };
			
			int[] iTipoDadoConteudoParam = new int[] { 1, 1, 1, 	
					2, 1, 1, 
					2, 4, 1, 
					1, 1, 0 };
			
			//@formatter:on

			// gerando erro nos itens vazios
			if (fnTaVazio(szNomeConteudoParam[0]) || fnTaVazio(szNomeConteudoParam[1]) || fnTaVazio(szNomeConteudoParam[2]) || fnTaVazio(szNomeConteudoParam[3]) || fnTaVazio(szNomeConteudoParam[4])
					|| fnTaVazio(szNomeConteudoParam[5]) || fnTaVazio(szNomeConteudoParam[6]) || fnTaVazio(szNomeConteudoParam[7]) || fnTaVazio(szNomeConteudoParam[8]) || fnTaVazio(szNomeConteudoParam[9])) {
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
			}

			// gerando erro se conteudo for menor que zero
			if (Double.valueOf(szNomeConteudoParam[0]) < 0 || Double.valueOf(szNomeConteudoParam[1]) < 0 || Double.valueOf(szNomeConteudoParam[2]) < 0 || Double.valueOf(szNomeConteudoParam[4]) < 0) {
				throw new TelleviaException(-99, "Parametro com valor negativo");
			}

			szNomeConteudoParam[9] = fnTratarCaracteresEspeciais(szNomeConteudoParam[9], 1);

			// valida parametros que serao enviados possuindo tipo variados
			iEstado = fnValidarParametro(szNomeParam, szNomeConteudoParam, iTipoDadoConteudoParam, iTamanhoConteudoParam);
			if (iEstado != 1) {
				iEstado = fnValidarParametro(szNomeParam, szNomeConteudoParam, iTipoDadoConteudoParam, iTamanhoConteudoParam);
				throw new TelleviaException(iEstado, "Erro ao validar parametros da venda");
			}

			// Enderecando valores
			dValor = Double.valueOf(szNomeConteudoParam[2]) * Double.valueOf(szNomeConteudoParam[1]);
			dValor = arredondarTruncar(dValor, 2, context);
			// The type code combines a unit ("$" for a fixed amount, "%" for a percentage of
			// vProd) with a direction ("D" discount, "A" surcharge); e.g. "D%" with 10 on a vProd
			// of 25.00 gives a discount of 2.50.
			if (szNomeConteudoParam[3].contains("$")) {
				// valor de acrescimo ou decrescimo
				dValorItemDesconto = Double.valueOf(szNomeConteudoParam[4]);

			} else if (szNomeConteudoParam[3].contains("%")) {
				// percentual de acrescimo ou decrescimo
				dValorItemDesconto = (Double.valueOf(szNomeConteudoParam[4]) / 100) * (dValor);

			}

			if (szNomeConteudoParam[3].contains("D")) {

				dValorItemDesconto = arredondarTruncar(dValorItemDesconto, 2, context);

			} else if (szNomeConteudoParam[3].contains("A")) {

				// For an "A" type the amount computed above in dValorItemDesconto is moved into
				// the surcharge and the discount is zeroed, so only one of vDesc and vOutr is ever
				// non-zero.
				dValorItemAcrescimo = arredondarTruncar(dValorItemDesconto, 2, context);
				dValorItemDesconto = 0;
			} else {
				// A type with neither "D" nor "A" drops any discount or surcharge entirely.
				dValorItemDesconto = 0;
			}
			// Slots 3 and 4 stop holding the type and raw amount and now hold vDesc and vOutr;
			// everything after this, including dValorTotalItem, reads them with that meaning.
			szNomeConteudoParam[3] = fnFormatarValor("%.2f", dValorItemDesconto);
			szNomeConteudoParam[4] = fnFormatarValor("%.2f", dValorItemAcrescimo);
			szNomeParam[3] = "pszvDesc";
			szNomeParam[4] = "pszvOutr";

			// acrescenta campo vProd
			szNomeConteudoParam[11] = fnFormatarValor("%.2f", dValor);
			szNomeParam[11] = "pszvProd";

			ArrayList<String> alist = new ArrayList<String>();
			// remontagem do array
			for (int i = 0; i < 12; i++) {
				alist.add(szNomeParam[i] + D_CERQUILHA + szNomeConteudoParam[i]);
			}

			// szTotal is taken before any tax fields are appended, so the tax builders see only
			// the twelve base fields.
			String[] szTotal = alist.toArray(new String[alist.size()]);

			// Pegando os impostos na base de dados
			String[] szImpostoLei = getLeiImposto();
			String[] szImpostoCombustivel = getCombustivel();
			String[] szImpostoICMS = getImpostoICMS();
			String[] szImpostoISS = getImpostoISS();
			String[] szImpostoPIS = getImpostoPIS();
			String[] szImpostoPISST = getImpostoPISST();
			String[] szImpostoCOFINS = getImpostoCOFINS();
			String[] szImpostoCOFINSST = getImpostoCOFINSST();
			String[] szRastro = getRastro();

			String strLfontec = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);

			// A configured law tax takes priority; otherwise the tax is derived from the NCM when
			// the LEIDOIMPOSTO mode is 1 to 4.
			if (szImpostoLei != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoLei = fnTratarImpostoLei(szImpostoLei, szTotal);
				for (int i = 0; i < dadosImpostoLei.length; i++) {
					if (!fnTaVazio(dadosImpostoLei[i])) {
						alist.add(dadosImpostoLei[i]);
					}
				}
			} else if (strLfontec.equals("1") || strLfontec.equals("2") || strLfontec.equals("3") || strLfontec.equals("4")) {
				String[] dadosImpostoLei = fnTratarImpostoLei(fnTratarTagLeiImposto(pszNCM), szTotal);
				for (int i = 0; i < dadosImpostoLei.length; i++) {
					if (!fnTaVazio(dadosImpostoLei[i])) {
						alist.add(dadosImpostoLei[i]);
					}
				}
			}

			if (szImpostoCombustivel != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoCombustivel = fnTratarImpostoCombustivel(szImpostoCombustivel, szTotal);
				for (int i = 0; i < dadosImpostoCombustivel.length; i++) {
					if (!fnTaVazio(dadosImpostoCombustivel[i])) {
						alist.add(dadosImpostoCombustivel[i]);
					}
				}
			}

			if (szRastro != null) {
				for (int i = 0; i < szRastro.length; i++) {
					if (!fnTaVazio(szRastro[i])) {
						alist.add(szRastro[i]);
					}
				}
			}

			// ICMS and ISSQN are exclusive, ICMS winning when both exist; a sale with neither is
			// rejected. A ConfImposto of "1" selects computed values instead of the stored ones.
			if (szImpostoICMS != null) {
				// fnCalcularImpostoIcms
				String[] dadosImpostoICMS;
				if (procurarTagPersistencia("ConfImposto", szImpostoICMS).equals("1")) {
					dadosImpostoICMS = fnCalcularImpostoICMS(szTotal, szImpostoICMS);
				} else {
					dadosImpostoICMS = fnTratarImpostoICMS(szImpostoICMS, szTotal);
				}
				for (int i = 0; i < dadosImpostoICMS.length; i++) {
					if (!fnTaVazio(dadosImpostoICMS[i])) {
						alist.add(dadosImpostoICMS[i]);
					}
				}

			} else if (szImpostoISS != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoISS;
				if (procurarTagPersistencia("ConfImposto", szImpostoISS).equals("1")) {
					dadosImpostoISS = fnCalcularImpostoISSQN(szTotal, szImpostoISS);
				} else {
					dadosImpostoISS = fnTratarImpostoISS(szImpostoISS, szTotal);
				}
				for (int i = 0; i < dadosImpostoISS.length; i++) {
					if (!fnTaVazio(dadosImpostoISS[i])) {
						alist.add(dadosImpostoISS[i]);
					}
				}
			} else {
				throw new TelleviaException(-99, "Erro encontrado: ICMS/ISSQN nao configurado para venda");
			}

			if (szImpostoPIS != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoPIS = fnTratarImpostoPIS(szImpostoPIS, szTotal);
				for (int i = 0; i < dadosImpostoPIS.length; i++) {
					if (!fnTaVazio(dadosImpostoPIS[i])) {
						alist.add(dadosImpostoPIS[i]);
					}
				}
			}

			if (szImpostoPISST != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoPIS = fnTratarPISST(szImpostoPISST, szTotal);
				for (int i = 0; i < dadosImpostoPIS.length; i++) {
					if (!fnTaVazio(dadosImpostoPIS[i])) {
						alist.add(dadosImpostoPIS[i]);
					}
				}
			}

			if (szImpostoCOFINS != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoCOFINS = fnTratarImpostoCOFINS(szImpostoCOFINS, szTotal);
				for (int i = 0; i < dadosImpostoCOFINS.length; i++) {
					if (!fnTaVazio(dadosImpostoCOFINS[i])) {
						alist.add(dadosImpostoCOFINS[i]);
					}
				}
			}

			if (szImpostoCOFINSST != null) {
				// pegando os dados do banco e enviando para a dall
				String[] dadosImpostoCOFINS = fnTratarCOFINSST(szImpostoCOFINSST, szTotal);
				for (int i = 0; i < dadosImpostoCOFINS.length; i++) {
					if (!fnTaVazio(dadosImpostoCOFINS[i])) {
						alist.add(dadosImpostoCOFINS[i]);
					}
				}
			}

			// Index 11 (vProd) is left out since it is a formatted number.
			for (int k = 0; k < 11; k++) {
				szNomeConteudoParam[k] = fnTratarCaracteresEspeciais(szNomeConteudoParam[k], 1);
			}

			// mcEAN
			if (!fnTaVazio(mcEAN)) {
				alist.add("pszcEAN" + D_CERQUILHA + mcEAN);
			}

			// mcBarra
			if (!fnTaVazio(mcBarra)) {
				alist.add("pszcBarra" + D_CERQUILHA + mcBarra);
			}

			// mcEANTrib
			if (!fnTaVazio(mcEANTrib)) {
				alist.add("pszcEANTrib" + D_CERQUILHA + mcEANTrib);
			}

			// mcBarraTrib
			if (!fnTaVazio(mcBarraTrib)) {
				alist.add("pszcBarraTrib" + D_CERQUILHA + mcBarraTrib);
			}

			// mxPed
			if (!fnTaVazio(mxPed)) {
				alist.add("pszxPed" + D_CERQUILHA + mxPed);
			}

			// mnItemPed
			if (!fnTaVazio(mnItemPed)) {
				alist.add("psznItemPed" + D_CERQUILHA + mnItemPed);
			}

			// mvFrete
			if (!fnTaVazio(mvFrete)) {
				alist.add("pszvFrete" + D_CERQUILHA + mvFrete);
			}

			// mindEscala
			if (!fnTaVazio(mindEscala)) {
				alist.add("pszindEscala" + D_CERQUILHA + mindEscala);
			}

			// mCNPJFab
			if (!fnTaVazio(mCNPJFab)) {
				alist.add("pszCNPJFab" + D_CERQUILHA + mCNPJFab);
			}

			// mcBenef
			if (!fnTaVazio(mcBenef)) {
				alist.add("pszcBenef" + D_CERQUILHA + mcBenef);
			}

			// muTrib
			if (!fnTaVazio(muTrib)) {
				alist.add("pszuTrib" + D_CERQUILHA + muTrib);
			}

			// mqTrib
			if (!fnTaVazio(mqTrib)) {
				alist.add("pszqTrib" + D_CERQUILHA + mqTrib);
			}

			// mvUnTrib
			if (!fnTaVazio(mvUnTrib)) {
				 alist.add("pszvUnTrib" + D_CERQUILHA + mvUnTrib);
			 }
			
			// Fields are persisted as name#value entries; only after this the sale properties are
			// cleared and the state moves to 2.
			iReturn = objPersistenciaAuxiliar.fnGerarPersistencia(alist.toArray(new String[alist.size()]), 2,
					context);

			fnLimparPropriedadesVenda();
		
			// Item total is vProd plus surcharge minus discount, e.g. 25.00 + 0.00 - 2.50 = 22.50.
			double dValorTotalItem = Double.valueOf(szNomeConteudoParam[11]) + Double.valueOf(szNomeConteudoParam[4]) - Double.valueOf(szNomeConteudoParam[3]);
			
			setInfoEstendida(1, getContadorItens2String());
			setInfoEstendida(2, pszTipoDescAcresc);
			setInfoEstendida(3, fnFormatarValor("%.2f", dValorTotalItem));
			
		} catch (TelleviaException e) {
			throw e;
		}

		// Reached only when nothing was thrown, so a failed item leaves the state unchanged.
		RegAlterarValor("CONFIGURACAO\\EstadoCFe", "2", 1, context);
		return (iReturn);

	}

	public int fnVerificarEstadoNota() {
		// The stored value must be numeric, otherwise parsing throws.
		return (Integer.valueOf(pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context)));
	}


	/**
	 * Checks the stored state against what operation iIdClasse needs; returns 1 when allowed,
	 * otherwise a negative code (0 for class 6). Unknown classes return -1.
	 */
	public int fnVerificarEstadoNota(int iIdClasse) {

		int iStatus = fnVerificarEstadoNota();

		switch (iIdClasse) {
		case 1:
			if (iStatus != 0 && iStatus != 5 && iStatus != 6)
				return (-130);
			break;
		case 6:
			if (iStatus < 1 || iStatus > 5)
				return (0);
			break;

		case 21:
			if(iStatus == 1 || iStatus == 2){
				return (1);
			}else{
				return (-100);
			}
		case 2:
			if (iStatus != 1 && iStatus != 2)
				return (-132);
			break;
		case 3:
			if (iStatus != 2)
				return (-133);
			break;
		case 4:
			if (iStatus != 3)
				return (-134);
			break;
		case 5:
			if (iStatus != 4)
				return (-135);
			break;
		case 62:
			if (iStatus != 2)
				return (-100);
			break;
		case 63:
			if (iStatus != 2)
				return (-100);
			break;
		case 64:
			if (iStatus != 2)
				return (-100);
			break;
		case 65:
			if (iStatus != 2)
				return (-100);
			break;
			

		default:
			return (-1);
		}

		return (1);

	
	}

	/**
	 * Only the listed return codes count as processed: the contingency file and its .ctgParam
	 * companion are then deleted. 105 and 150 map to 3, the rest to 1; any other code throws and
	 * the files stay.
	 */
	public int fnVerificarRetornoContingencia(String pszCFe, String pszRetorno, String path, int iTimeout) {
		int iRet = -1;

		try {
			iRet = verificaCodigo(iTimeout, pszRetorno);

			switch (iRet) {
			case 100:
			case 101:
			case 102:
			case 105:
			case 109:
			case 150:
				Utils.fnApagarLocalArquivo(path, context);
				Utils.fnApagarLocalArquivo(path.replace(".ctg", ".ctgParam"), context);
				iRet = (iRet == 105 || iRet == 150) ? 3 : 1;
				break;
			default:
				throw new TelleviaException(-1, "Erro encontrado: Erro ao executar o metodo");

			}

			return iRet;

		} catch (TelleviaException e) {
			throw e;
		}

	}

	/**
	 * "Serie" must lie outside the RangeCtg interval and any other type inside it, both bounds
	 * inclusive; e.g. with "900;999", 1 is a valid Serie and 950 a valid contingency series.
	 */
	public int fnVerificarSeries(String sSerieTipo, String pszSerie) {

		try {
			int nSerieNum;
			int nSerieInicial;
			int nSerieFinal;

			if (fnTaVazio(pszSerie)) {
				throw new TelleviaException(-99, "Erro encontrado: Numero serie/serie contingencia invalido/nulo");
			}

			String szRangeCtg = pesquisarValor("NFCE\\RangeCtg", 1, context);
			if (fnTaVazio(szRangeCtg) && !szRangeCtg.contains("\\;")) {
				throw new TelleviaException(-99, "Erro encontrado: Tag RangeCtg com valor " + szRangeCtg
						+ " invalido/nulo");
			}

			nSerieNum = Integer.valueOf(pszSerie);
			// RangeCtg is "start;end"; a non-numeric value or missing second part throws a runtime
			// exception rather than a TelleviaException.
			nSerieInicial = Integer.valueOf(szRangeCtg.split("\\;")[0]);
			nSerieFinal = Integer.valueOf(szRangeCtg.split("\\;")[1]);

			if (nSerieInicial > nSerieFinal) {
				throw new TelleviaException(-99,
						"Erro encontrado: RangeCtg com valor inicial [" + nSerieInicial + "] maior que valor final [" + nSerieFinal + "]");
			}

			if (sSerieTipo.equals("Serie")) {
				if (nSerieNum >= nSerieInicial && nSerieNum <= nSerieFinal) {
					throw new TelleviaException(-124, "Erro encontrado: Numero " + pszSerie
							+ " invalido para serie [Deve ser cofigurado fora do Range de " + nSerieInicial + " a " + nSerieFinal + "]");

				}
			} else {
				if (nSerieNum < nSerieInicial || nSerieNum > nSerieFinal) {
					throw new TelleviaException(-125, "Erro encontrado: Numero " + pszSerie
							+ " invalido para serie de contingencia [Range de " + nSerieInicial + " a " + nSerieFinal + "]");
				}
			}

			return 1;

		} catch (

		TelleviaException e) {
			throw e;
		}

	}

	/**
	 * Reads the stored cancellation XML, takes the protocol from nProt in the reply or from
	 * DocProtocolo when absent, and fills the access key from DocChaAcesso when the file has none.
	 */
	public int gerarArquivoFormatadoCancNFCe(String caminho, String retorno, StringBuffer bufferPDF, String versaoLayout, boolean bEPeson) {

		Op_XmlCanc objXmlCanc = new Op_XmlCanc();
		String cId = null;
		String mCupom = null;

		String[] dadosNfceCanc = objXmlCanc.separarInfo(objXmlCanc.fnLerXmlCanc(caminho, context));

		if (retorno != null) {

			retorno = retorno.replace("\r\n", "").trim();

			int inicioTagDocProtocolo = retorno.indexOf("<nProt>");
			int fimTagDocProtocolo = retorno.indexOf("</nProt>");
			if (inicioTagDocProtocolo != -1 && fimTagDocProtocolo != -1) {
				cId = retorno.substring(inicioTagDocProtocolo, fimTagDocProtocolo).replace("<nProt>", "");
			} else {
				cId = "0";
			}

			if (cId.equals("0")) {
				fnPreencherInfoEstendida();
				cId = fnRetornarValorTagXML(retorno, "DocProtocolo");
			}

		}

		if (dadosNfceCanc[3] == null && retorno != null) {
			dadosNfceCanc[3] = fnRetornarValorTagXML(retorno, "DocChaAcesso");
		}

		mCupom = bEPeson ? dadosNfceCanc[0] : dadosNfceCanc[0];
		String mChaveNNFCe = bEPeson ? dadosNfceCanc[1] : dadosNfceCanc[1];
		String mAssinaturaNFCe = bEPeson ? dadosNfceCanc[3] : dadosNfceCanc[3];
		// With bEPeson the protocol is sent empty.
		cId = bEPeson ? "" : cId;

		int iRet = cancelarNFCe(mCupom, mChaveNNFCe, mAssinaturaNFCe, cId, bufferPDF, versaoLayout, bEPeson);

		// The buffer filled by the cancellation is always written to ultimaDanfe.bin, whatever
		// iRet is.
		Utils.gerarArquivo(String.valueOf(bufferPDF), "ultimaDanfe.bin", context);
		return iRet;
	}

	/**
	 * Builds the receipt layout from the coil text; an empty result is reported as an error.
	 */
	public String gerarArquivoFormatadoPDF_Nfce(String bobina, String versaoLayout, StringBuffer bufferPDF) {

		try {

			objlay = new Layout();

			int iErro;
			String szPDF;

			iErro = objlay.inicializaProcesso("TELLEVIA", bobina, "", versaoLayout, context);

			szPDF = objlay.xmlVendaSemFormatacao(bufferPDF, 1, iErro, parametrosAdicionais, context);

			if (szPDF.isEmpty()) {
				throw new TelleviaException(-1, "Erro ao gerar PDF");
			}

			return szPDF;

		} catch (TelleviaException e) {
			throw e;
		}

	}



    @Override
    public void log(int level, String message) {
        TelleviaLogger.getReference().log(level, originLog, message);
    }

	public void gerarArquivoFormatado_Nfce(String xmlNotaEnvio, String xmlNotaRetorno, StringBuffer danfe, String arqDanfeFr3, 
			String arqLogo, int operacao) {
        try {
            objlay = new Layout();
			objlay.inicializaProcesso(arqDanfeFr3, xmlNotaEnvio, "", xmlNotaRetorno, context);
			// Item 7 of the parsed ide group picks the layout number. A non-numeric value throws
			// NumberFormatException, which the catch below does not handle.
			int nLayOut = Integer.valueOf(objlay.retIde.get(7));

			// Layout 9 generates two copies separated by a dashed line
			if (nLayOut == 9) {
			
				objlay.fnGerarLayoutNFCe(danfe, this.parametrosAdicionais, operacao, false, context);

				danfe.append("\n------------------------------------------------\n");
				
				objlay.fnGerarLayoutNFCe(danfe, this.parametrosAdicionais, operacao, true, context);
			}
			else objlay.fnGerarLayoutNFCe(danfe, this.parametrosAdicionais, operacao, false, context);

			
			// The previous DANFE file is deleted first, so ultimaDanfe.bin holds only the latest
			// receipt.
			Utils.apagarArquivo("ultimaDanfe.bin", context);
			Utils.gerarArquivo(danfe.toString(), "ultimaDanfe.bin", context);
			
			if(Utils.pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, this.context).equals("1")){
				StringBuffer danfePDF = new StringBuffer();
				String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
				String qrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, this.context);
				
				if (nLayOut == 9) {
					
					objlay.fnGerarLayoutNFCePDF(danfePDF, this.parametrosAdicionais, operacao, false, context);
					objlay.fnGerarLayoutNFCePDF(danfePDF, this.parametrosAdicionais, operacao, true, context);
				}
				else objlay.fnGerarLayoutNFCePDF(danfePDF, this.parametrosAdicionais, operacao, false, context);
				
				
				// The PDF name comes from the access key stored in NFCE\ChaveAcesso, e.g.
				// "<key>_DANFE".
				String nomeNometxt = chave + "_DANFE";
				
				Utils.gerarPdf(danfePDF.toString(), nomeNometxt, qrcode, nLayOut, this.context);
				
				
			}
			// The additional parameters are reset only after a successful generation, so they
			// apply to one DANFE. If an exception occurs, they carry over to the next call.
			this.parametrosAdicionais = new HashMap();

        } catch (TelleviaException e) {
            throw e;
        }
    }
    
    
    public String gerarQRCodeNFCe(String xmlNotaEnvio, String xmlNotaRetorno, String nomeImpressora, String arqLogo) {
        try {
            objlay = new Layout();
			
			// A QR code is produced only for these status codes in retWS[9]. Any other status
			// throws.
			if (Utils.retWS[9].equals("100") || Utils.retWS[9].equals("101") || Utils.retWS[9].equals("102") 
					|| Utils.retWS[9].equals("105") || Utils.retWS[9].equals("109") || Utils.retWS[9].equals("150")){
				int retorno = objlay.inicializaProcesso(arqLogo, xmlNotaEnvio, xmlNotaRetorno, nomeImpressora, context);
			    return objlay.gerarQRCodeXMl(retorno, context);
			}
			else throw new TelleviaException(-1, "Erro ao gerar QRCODE");

        } catch (TelleviaException e) {
            throw e;
        }
    }
    
    /**
     * Stores the new key in the registry and in retWS[2], which later steps read.
     */
    public String montarChaveAcesso(){
    	String ch = xmlAuxi.gerarChaveAcesso(context);
    	RegAlterarValor("NFCE\\ChaveAcesso", ch, 1, this.context);
    	Utils.retWS[2] = ch;
    	return ch;
    }
    
    public ArrayList<String[]> procuraDescripto(int operacao, String senhaCript) {
        ArrayList<byte[]> listaArquivos = new ArrayList<byte[]>();
        ArrayList<String[]> listaDescr = new ArrayList<String[]>();
        String[] listaNomeArquivos = null;
        
        listaNomeArquivos = Utils.lerArquivosMesmaExt(senhaCript, listaArquivos, this.context);
        
        // lerArquivosMesmaExt marks an empty result with a null first name, so an empty list stops
        // here before any decryption.
        if(listaNomeArquivos[0] == null){
        	throw new TelleviaException(0, "Nao existem notas em contingencia");
        }
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String[] arquivosCriptografados;
        
        // 0 or a value above the number of files means all files
        if(operacao == 0 || operacao > listaArquivos.size()){
        	arquivosCriptografados = new String[listaArquivos.size()];
        }
        else{
        	arquivosCriptografados = new String[operacao]; 
        }

        for(int i = 0; i < arquivosCriptografados.length; i++){
        	arquivosCriptografados[i] = fnDescriptografarContOff(listaArquivos.get(i), cnpj);
        }
        
        listaDescr.add(arquivosCriptografados);
        // Index 0 holds the decrypted XMLs and index 1 holds all file names, which can be more
        // than the decrypted ones.
        listaDescr.add(listaNomeArquivos);
        
        return listaDescr;
    }

    public String[] procuraDescripto(String senhaCript) {
        ArrayList<byte[]> listaArquivos = new ArrayList<byte[]>();
        String[] listaXml =  new String[2];
        String[] listaNomeArquivos;
        listaNomeArquivos = Utils.lerArquivosMesmaExt(senhaCript, listaArquivos, context);
        if(listaNomeArquivos[0] == null){
        	throw new TelleviaException(0, "Nao existem notas em contingencia");
        }
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        listaXml[0] = fnDescriptografarContOff(listaArquivos.get(0), cnpj);
        listaXml[1] = listaNomeArquivos[0];
        return listaXml;
    }
    
    public String statusImp(String nomeImp) {
     // An unknown name gives null and a NullPointerException on .status. DRM380 shares the 2100
     // driver.
     return (nomeImp.equals("TELLEVIA") ? new Tellevia(this.context)
             : nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350") ? new Datec_350(this.context)
             : nomeImp.equals("DARUMADR2100") ? new Tellevia_2100(this.context)
             : nomeImp.equals("DRM380") ? new Tellevia_2100(this.context)
             : nomeImp.equals("EPSON") ? new EPSON(this.context)
             : nomeImp.equals("Q4") ? new Q4(this.context)
             : nomeImp.equals("TECTOY") ? new TECTOY_250(this.context)
             : nomeImp.equals("TECTOY_80") ? new TECTOY_380(this.context)
             : nomeImp.equals("M10") ? new M10(this.context)
             : null).status;
    }
    
	/**
	 * Splits a DANFE into up to four parts: the first copy up to its QR Code marker, the text
	 * after it, then the same two parts for the second copy.
	 */
	public String[] trataLayoutNonus(String danfe) {
		String[] partes = new String[4];

		// Keeps the text up to and including the first "QR Code" marker (7 characters). If the
		// marker is absent, indexOf returns -1 and the cut stops at index 6.
		partes[0] = danfe.substring(0, danfe.indexOf("QR Code") + 7);

		int posLinha = danfe.indexOf("--------------------------");
		String danfeRest;

		// A dashed line separates the first copy from the second one
		if (posLinha != -1) {
			// Skips the 26-dash separator plus the one character after it, so the second copy
			// starts past the line break.
			posLinha += 27;
			danfeRest = danfe.substring(posLinha);

			int posQrCode = danfeRest.indexOf("QR Code") + 7;

			partes[2] = danfeRest.substring(0, posQrCode);
			partes[3] = danfeRest.substring(posQrCode);
		} else
			posLinha = danfe.length();

		// Without a separator, the middle part runs to the end of the text and partes[2] and
		// partes[3] stay null.
		partes[1] = danfe.substring(partes[0].length(), posLinha);
		// Removes any dashes left over from the separator or from a longer dashed line inside the
		// middle part.
		partes[1] = partes[1].replace("--------------------------", "");

		return partes;
	}
	
	public void verificarMaquinStatus(String layoutNfce){
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		xmlAuxi.maquinaStatus(layoutNfce);
	}
    
}

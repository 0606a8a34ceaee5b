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
                arredondarTruncar(ItemTotalCalculator.calcular(pdPreco, pdQuantidade, dvOutr, dvDesc), 2, context);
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

                pdvBCCofins = arredondarTruncar(ItemTotalCalculator.calcular(pdPreco, pdQuantidade, dvOutr, dvDesc), 2, context);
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
}

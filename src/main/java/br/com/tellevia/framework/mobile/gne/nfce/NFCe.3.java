package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;

// Private helpers of the NFCe class that build the ICMS tag arrays
// (ICMS51, ICMS60 and ICMS70 tax situations) from item and tax tag data.
public class NFCe extends Utils
{
    private Context context;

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

        double dValorProdutoTotal = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dOutrasDespesas, dDesconto);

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
            aux[5] = TagFormatter.formatTag(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(D_CERQUILHA));
            aux[6] = TagFormatter.formatTag(dpICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(D_CERQUILHA));
            aux[10] = TagFormatter.formatTag(dvICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(D_CERQUILHA));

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

                aux[11] = TagFormatter.formatTag(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(D_CERQUILHA));
                aux[12] = TagFormatter.formatTag(pfdpFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(D_CERQUILHA));
                aux[13] = TagFormatter.formatTag(dvFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(D_CERQUILHA));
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
            aux[3] = TagFormatter.formatTag(dvBCSTRet, this, "%.2f", new StringBuilder("ICMSvBCSTRet").append(D_CERQUILHA));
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
            aux[5] = TagFormatter.formatTag(dvICMSSTRet, this, "%.2f", new StringBuilder("ICMSvICMSSTRet").append(D_CERQUILHA));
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

                aux[6] = TagFormatter.formatTag(dvBCSTRet, this, "%.2f", new StringBuilder("ICMSvBCFCPSTRet").append(D_CERQUILHA));
                aux[7] = TagFormatter.formatTag(pfdpFCPSTRet, this, "%.2f", new StringBuilder("ICMSpFCPSTRet").append(D_CERQUILHA));
                aux[8] = TagFormatter.formatTag(dvFCPSTRet, this, "%.2f", new StringBuilder("ICMSvFCPSTRet").append(D_CERQUILHA));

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

        double dValorProdutoTotal = ItemTotalCalculator.calculate(dPrecoUnitario, dQuantidade, dOutrasDespesas, dDesconto);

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
        aux[5] = TagFormatter.formatTag(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBC").append(D_CERQUILHA));
        aux[6] = TagFormatter.formatTag(dpICMS, this, "%.2f", new StringBuilder("ICMSpICMS").append(D_CERQUILHA));
        aux[7] = TagFormatter.formatTag(dvICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(D_CERQUILHA));
        aux[8] = "ICMSModBCST" + D_CERQUILHA + procurarTagPersistencia("pszModBCST", pszDadosICMS);
        // The raw pMVAST text is written here, which is an empty value when no margin was given,
        // even though the ST base above treated it as 0.
        aux[9] = "ICMSpMVAST" + D_CERQUILHA + procurarTagPersistencia("pszpMVAST", pszDadosICMS);
        aux[10] = "ICMSpRedBCST" + D_CERQUILHA + procurarTagPersistencia("pszpRedBCST", pszDadosICMS);
        aux[11] = TagFormatter.formatTag(dvBCST, this, "%.2f", new StringBuilder("ICMSvBCST").append(D_CERQUILHA));
        aux[12] = TagFormatter.formatTag(dpICMSST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(D_CERQUILHA));
        aux[13] = TagFormatter.formatTag(dvICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(D_CERQUILHA));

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

                aux[16] = TagFormatter.formatTag(dValorProdutoTotal, this, "%.2f", new StringBuilder("ICMSvBCFCP").append(D_CERQUILHA));
                aux[17] = TagFormatter.formatTag(pfdpFCP, this, "%.2f", new StringBuilder("ICMSpFCP").append(D_CERQUILHA));
                aux[18] = TagFormatter.formatTag(dvFCP, this, "%.2f", new StringBuilder("ICMSvFCP").append(D_CERQUILHA));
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

                aux[19] = TagFormatter.formatTag(dvBCST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(D_CERQUILHA));
                aux[20] = TagFormatter.formatTag(pfdFCPST, this, "%.2f", new StringBuilder("ICMSpFCPST").append(D_CERQUILHA));
                aux[21] = TagFormatter.formatTag(dvFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(D_CERQUILHA));
            }else{
                aux[19] = "ICMSvBCFCPST" + D_CERQUILHA + "";
                aux[20] = "ICMSpFCPST" + D_CERQUILHA + "";
                aux[21] = "ICMSvFCPST" + D_CERQUILHA + "";
            }
        }
        return aux;
    }
}

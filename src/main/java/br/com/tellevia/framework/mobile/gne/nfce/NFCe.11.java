package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils{
    private Context context;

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

                double vTotal = ItemTotalCalculator.calcularTotal(vUnitario, quantidade,outrasDespesas, desconto);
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

                double vTotal = ItemTotalCalculator.calcularTotal(vUnitario, quantidade,outrasDespesas, desconto);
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

                double vTotal = ItemTotalCalculator.calcularTotal(vUnitario, quantidade,outrasDespesas, desconto);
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
}

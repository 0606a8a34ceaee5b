package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.gne.Utils;

// Private helpers that build the ICMS tax-group tag arrays (CSOSN 202, 500 and 900, and ICMS-ST)
// for an NFC-e item.
public class NFCe extends Utils {

	private Context context;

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

        double vBC = ItemTotalCalculator.calculateTotal(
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
        retorno[7] = NumberTagFormatter.appendFormatted(pICMS_ST, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
        retorno[8] = NumberTagFormatter.appendFormatted(vICMSST, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));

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

                retorno[9] = NumberTagFormatter.appendFormatted(vBCFCPST, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
                retorno[10] = NumberTagFormatter.appendFormatted(fcpst, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
                retorno[11] = NumberTagFormatter.appendFormatted(vFCPST, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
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

                retorno[7] = NumberTagFormatter.appendFormatted(vBCST, this, "%.2f", new StringBuilder("ICMSvBCFCPSTRet").append(Utils.D_CERQUILHA));
                retorno[8] = NumberTagFormatter.appendFormatted(fcpstret, this, "%.2f", new StringBuilder("ICMSpFCPSTRet").append(Utils.D_CERQUILHA));
                retorno[9] = NumberTagFormatter.appendFormatted(vFCPSTRet, this, "%.2f", new StringBuilder("ICMSvFCPSTRet").append(Utils.D_CERQUILHA));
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

        double vBC = ItemTotalCalculator.calculateTotal(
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
            retorno[4] = NumberTagFormatter.appendFormatted(vBC, this, "%.2f", new StringBuilder("ICMSvBC").append(Utils.D_CERQUILHA));
            retorno[6] = NumberTagFormatter.appendFormatted(aliquota, this, "%.2f", new StringBuilder("ICMSpICMS").append(Utils.D_CERQUILHA));
            retorno[7] = NumberTagFormatter.appendFormatted(valorICMS, this, "%.2f", new StringBuilder("ICMSvICMS").append(Utils.D_CERQUILHA));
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
            retorno[11] = NumberTagFormatter.appendFormatted(vBC, this, "%.2f", new StringBuilder("ICMSvBCST").append(Utils.D_CERQUILHA));
            retorno[12] = NumberTagFormatter.appendFormatted(aliquota, this, "%.2f", new StringBuilder("ICMSpICMSST").append(Utils.D_CERQUILHA));
            retorno[13] = NumberTagFormatter.appendFormatted(valorICMS, this, "%.2f", new StringBuilder("ICMSvICMSST").append(Utils.D_CERQUILHA));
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

                retorno[16] = NumberTagFormatter.appendFormatted(vBC, this, "%.2f", new StringBuilder("ICMSvBCFCPST").append(Utils.D_CERQUILHA));
                retorno[17] = NumberTagFormatter.appendFormatted(aliquota, this, "%.2f", new StringBuilder("ICMSpFCPST").append(Utils.D_CERQUILHA));
                retorno[18] = NumberTagFormatter.appendFormatted(valorFCP, this, "%.2f", new StringBuilder("ICMSvFCPST").append(Utils.D_CERQUILHA));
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


}

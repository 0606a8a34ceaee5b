package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;
import br.com.tellevia.framework.mobile.ConcatArgsSingle;
import br.com.tellevia.framework.mobile.gne.DateTimePrefixBuilder;
import br.com.tellevia.framework.mobile.gne.TagBuilder;
import br.com.tellevia.framework.mobile.gne.TextJoiner;
import br.com.tellevia.framework.mobile.gne.Utils;

public class NFCe extends Utils {

    private Context context;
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

        double valorItem = arredondarTruncar(ItemValueCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc),2,context);
        double pszvAliq = Double.valueOf(procurarTagPersistencia("pszvAliq",infProd)).doubleValue();
        // The rate is rounded to two decimals as a fraction before it is multiplied, so only
        // whole-percent precision survives. Example: a rate of 2.5 becomes 0.03 (or 0.02 if
        // truncating), not 0.025, so an item of 200.00 gives 6.00 rather than 5.00.
        double valorISSQN = arredondarTruncar(pszvAliq/100,2,context) * valorItem;
        valorISSQN = arredondarTruncar(valorISSQN,2,context);

        results[0] = infProd[0];
        results[1] = ValueFormatter.appendFormatted(valorItem, this, "%.2f", new StringBuilder("ISSQNvBC").append(D_CERQUILHA));
        results[2] = ValueFormatter.appendFormatted(pszvAliq, this, "%.4f", TagBuilder.start("ISSQNvAliq", D_CERQUILHA));
        results[3] = ValueFormatter.appendFormatted(valorISSQN, this, "%.2f", TagBuilder.start("ISSQNvISSQN", D_CERQUILHA));
        results[4] = TagBuilder.start("ISSQNcMunFG", D_CERQUILHA).append(procurarTagPersistencia("pszcMunFG", infProd)).toString();
        results[5] = TagBuilder.start("ISSQNcListServ", D_CERQUILHA).append(procurarTagPersistencia("pszcListServ", infProd)).toString();
        // Each optional monetary field below is formatted only when present; when absent, the tag
        // is still emitted with an empty value so its position in the array stays fixed.
        if (!fnTaVazio(procurarTagPersistencia("pszvDeducao", infProd))) {
            results[6] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvDeducao", infProd)).doubleValue(),
                    this, "%.2f", TagBuilder.start("ISSQNvDeducao", D_CERQUILHA));
        } else {
            results[6] = ConcatArgsSingle.concat("ISSQNvDeducao", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvOutro", infProd))) {
            results[7] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvOutro", infProd)).doubleValue(),
                    this, "%.2f", TagBuilder.start("ISSQNvOutro", D_CERQUILHA));
        } else {
            results[7] = ConcatArgsSingle.concat("ISSQNvOutro", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvDescIncond", infProd))) {
            results[8] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvDescIncond", infProd)).doubleValue(),
                    this, "%.2f", TagBuilder.start("ISSQNvDescIncond", D_CERQUILHA));
        } else {
            results[8] = ConcatArgsSingle.concat("ISSQNvDescIncond", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvDescCond", infProd))) {
            results[9] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvDescCond", infProd)).doubleValue(),
                    this, "%.2f", TagBuilder.start("ISSQNvDescCond", D_CERQUILHA));
        } else {
            results[9] = ConcatArgsSingle.concat("ISSQNvDescCond", D_CERQUILHA, "");
        }
        if (!fnTaVazio(procurarTagPersistencia("pszvISSRet", infProd))) {
            results[10] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvISSRet", infProd)).doubleValue(),
                    this, "%.2f", TagBuilder.start("ISSQNvISSRet", D_CERQUILHA));
        } else {
            results[10] = ConcatArgsSingle.concat("ISSQNvISSRet", D_CERQUILHA, "");
        }
        results[11] = TagBuilder.start("ISSQNindISS", D_CERQUILHA).append(procurarTagPersistencia("pszindISS", infProd)).toString();
        results[12] = TagBuilder.start("ISSQNcServico", D_CERQUILHA).append(procurarTagPersistencia("pszcServico", infProd)).toString();
        results[13] = TagBuilder.start("ISSQNcMun", D_CERQUILHA).append(procurarTagPersistencia("pszcMun", infProd)).toString();
        results[14] = TagBuilder.start("ISSQNcPais", D_CERQUILHA).append(procurarTagPersistencia("pszcPais", infProd)).toString();
        results[15] = TagBuilder.start("ISSQNnProcesso", D_CERQUILHA).append(procurarTagPersistencia("psznProcesso", infProd)).toString();
        results[16] = TagBuilder.start("ISSQNindIncentivo", D_CERQUILHA).append(procurarTagPersistencia("pszindIncentivo", infProd)).toString();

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
            result[2] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszpMixGN", infProd)).doubleValue(), this, "%.4f", TagBuilder.start("COMBpMixGN", D_CERQUILHA));
        } else {
            result[2] = ConcatArgsSingle.concat("COMBpMixGN", D_CERQUILHA, "");
        }
        result[3] = TagBuilder.start("COMBCODIF", D_CERQUILHA).append(procurarTagPersistencia("pszCODIF", infProd)).toString();
        if (!fnTaVazio(procurarTagPersistencia("pszqTemp", infProd))) {
            result[4] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszqTemp", infProd)).doubleValue(), this, "%.4f", TagBuilder.start("COMBqTemp", D_CERQUILHA));
        } else {
            result[4] = ConcatArgsSingle.concat("COMBqTemp", D_CERQUILHA, "");
        }
        result[5] = TagBuilder.start("COMBUFCons", D_CERQUILHA).append(procurarTagPersistencia("pszUFCons", infProd)).toString();
        result[6] = ValueFormatter.appendFormatted(pszQuantidade, this, "%.2f", TagBuilder.start("COMBqBCProd", D_CERQUILHA));

        if (!fnTaVazio(procurarTagPersistencia("pszvAliqProd", infProd))) {
            result[7] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvAliqProd", infProd)).doubleValue(), this, "%.4f", TagBuilder.start("COMBvAliqProd", D_CERQUILHA));
        } else {
            result[7] = ConcatArgsSingle.concat("COMBvAliqProd", D_CERQUILHA, "");
        }

        if (!fnTaVazio(procurarTagPersistencia("pszvCIDE", infProd))) {
            result[8] = ValueFormatter.appendFormatted(Double.valueOf(procurarTagPersistencia("pszvCIDE", infProd)).doubleValue(), this, "%.4f", TagBuilder.start("COMBvCIDE", D_CERQUILHA));
        } else {
            result[8] = ConcatArgsSingle.concat("COMBvCIDE", D_CERQUILHA, "");
        }
        result[9] = TagBuilder.start("COMBnBico", D_CERQUILHA).append(procurarTagPersistencia("psznBico", infProd)).toString();
        result[10] = TagBuilder.start("COMBnBomba", D_CERQUILHA).append(procurarTagPersistencia("psznBomba", infProd)).toString();
        result[11] = TagBuilder.start("COMBnTanque", D_CERQUILHA).append(procurarTagPersistencia("psznTanque", infProd)).toString();
        result[12] = TagBuilder.start("COMBvEncInicial", D_CERQUILHA).append(procurarTagPersistencia("pszvEncInicial", infProd)).toString();
        result[13] = TagBuilder.start("COMBvEncFinal", D_CERQUILHA).append(procurarTagPersistencia("pszvEncFinal", infProd)).toString();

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
                result[14] = TagBuilder.start("COMBdescANP", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "descANP")).toString();
                result[15] = TagBuilder.start("COMBpGLP", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pGLP")).toString();
                result[16] = TagBuilder.start("COMBpGNn", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pGNn")).toString();
                result[17] = TagBuilder.start("COMBpGNi", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pGNi")).toString();
                result[18] = TagBuilder.start("COMBvPart", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "vPart")).toString();
                result[19] = TagBuilder.start("COMBpBio", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pBio")).toString();
                result[20] = TagBuilder.start("COMBindImport", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "indImport")).toString();

                result[21] = TagBuilder.start("COMBcUFOrig", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "cUFOrig")).toString();
                result[22] = TagBuilder.start("COMBpOrig", D_CERQUILHA).append(fnRetornarMetaparametro(pszUsoFuturo, "pOrig")).toString();

            }else{
                result[14] = TagBuilder.start("COMBdescANP", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\descANP", 1, context)).toString();
                result[15] = TagBuilder.start("COMBpGLP", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\pGLP", 1, context)).toString();
                result[16] = TagBuilder.start("COMBpGNn", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\pGNn", 1, context)).toString();
                result[17] = TagBuilder.start("COMBpGNi", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\pGNi", 1, context)).toString();
                result[18] = TagBuilder.start("COMBvPart", D_CERQUILHA).append(pesquisarValor("PROD\\COMB\\vPart", 1, context)).toString();
            }
        }else{
            result[14] = ConcatArgsSingle.concat("COMBdescANP", D_CERQUILHA, "");
            result[15] = ConcatArgsSingle.concat("COMBpGLP", D_CERQUILHA, "");
            result[16] = ConcatArgsSingle.concat("COMBpGNn", D_CERQUILHA, "");
            result[17] = ConcatArgsSingle.concat("COMBpGNi", D_CERQUILHA, "");
            result[18] = ConcatArgsSingle.concat("COMBvPart", D_CERQUILHA, "");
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

        double valorTotal = arredondarTruncar(ItemValueCalculator.calculate(preco_unitario, quantidade, valorOutr, valorDesc), 2, context);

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
            infAdProd = DateTimePrefixBuilder.start(infAdProd, " e ").append(fnFormatarValor("%.2f", dibpt_municipal))
                    .append(" Municipal Fonte: IBPT/").append(uf).toString();
        } else {
            infAdProd = TextJoiner.join(infAdProd, " Fonte: IBPT/", uf);
        }

        saida[0] = infProd[0];
        saida[1] = ValueFormatter.appendFormatted(dibpt_total, this, "%.2f", new StringBuilder("LeiImpostovTotTrib").append(D_CERQUILHA));

        String infTable = pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, context);
        // The approximate-tax text goes into the item only when the setting is 2, 3 or 4;
        // otherwise the tag is emitted with an empty value.
        if (infTable.equals("2") || infTable.equals("3") || infTable.equals("4")) {
            saida[2] = ConcatArgsSingle.concat("LeiImpostoinfAdProd", D_CERQUILHA, infAdProd);
        } else {
            saida[2] = ConcatArgsSingle.concat("LeiImpostoinfAdProd", D_CERQUILHA, "");
        }

        // Unlike the rate chosen for the calculation above, the reported federal rate uses the
        // imported rate only for origins "1" and "2" and compares without trimming. Origins such
        // as 6, 7 or 8 are therefore taxed at the imported rate but reported with the national
        // rate.
        if (icmsOrig.equals("1") || icmsOrig.equals("2")) {
            saida[3] = ConcatArgsSingle.concat("LeiImpostoFederal", D_CERQUILHA, aliqImportadoFed);
        } else {
            saida[3] = ConcatArgsSingle.concat("LeiImpostoFederal", D_CERQUILHA, aliqNacionalFed);
        }

        // Empty state or municipal rates leave their entries null instead of emitting an empty
        // tag. Other builders here emit an empty tag, so callers must tolerate null entries.
        if(!fnTaVazio(aliqEstadual))
            saida[4] = ConcatArgsSingle.concat("LeiImpostoEstadual", D_CERQUILHA, aliqEstadual);

        if(!fnTaVazio(aliqMunicipal))
            saida[5] = ConcatArgsSingle.concat("LeiImpostoMunicipal", D_CERQUILHA, aliqMunicipal);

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
           valorItem = arredondarTruncar(ItemValueCalculator.calculate(pszPrecoUnitario, pszQuantidade, pszvOutr, pszvDesc),2,context);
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
        result[2] = ValueFormatter.appendFormatted(valorItem, this, "%.2f", TagBuilder.start("PISvBC", D_CERQUILHA));
        result[3] = ValueFormatter.appendFormatted(pszpPIS, this, "%.4f", TagBuilder.start("PISpPIS", D_CERQUILHA));
        result[4] = ValueFormatter.appendFormatted(valorPIS, this, "%.2f", TagBuilder.start("PISvPIS", D_CERQUILHA));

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
                valorItem = arredondarTruncar(ItemValueCalculator.calculate(dAliq, dQuantidade, dvOutr, dvDesc),2,context);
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
            result[2] = ValueFormatter.appendFormatted(valorItem, this, "%.2f", TagBuilder.start("PISvBC", D_CERQUILHA));
            result[3] = ValueFormatter.appendFormatted(pszpPIS, this, "%.4f", TagBuilder.start("PISpPIS", D_CERQUILHA));
            result[4] = ConcatArgsSingle.concat("PISqBCProd", D_CERQUILHA, "");
            result[5] = ConcatArgsSingle.concat("PISvAliqProd", D_CERQUILHA, "");
            result[6] = ValueFormatter.appendFormatted(valorPIS, this, "%.2f", TagBuilder.start("PISvPIS", D_CERQUILHA));
        }else{
            String qBCProd = procurarTagPersistencia("pszQuantidade",prod);
            String vAliqProd = procurarTagPersistencia("pszvAliqProd",infProd);
            // Example: a quantity of 10 and a per-unit value of 0.1234 give 1.234, which becomes
            // 1.23 after rounding. An empty pszvAliqProd makes the parse throw.
            double valorAliq2 = Double.valueOf(qBCProd).doubleValue() * Double.valueOf(vAliqProd).doubleValue();
            valorAliq = arredondarTruncar(valorAliq2,2,context);
            result[2] = ConcatArgsSingle.concat("PISvBC", D_CERQUILHA, "");
            result[3] = ConcatArgsSingle.concat("PISpPIS", D_CERQUILHA, "");
            result[4] = ConcatArgsSingle.concat("PISqBCProd", D_CERQUILHA, qBCProd);
            result[5] = ConcatArgsSingle.concat("PISvAliqProd", D_CERQUILHA, vAliqProd);
            result[6] = ValueFormatter.appendFormatted(valorAliq, this, "%.2f", TagBuilder.start("PISvPIS", D_CERQUILHA));
        }
        return result;
    }
}

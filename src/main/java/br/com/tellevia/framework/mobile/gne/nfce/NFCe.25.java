package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * NFCe totalization. Item values are read from and written back to persistence group "02", keyed
 * by item number. Item numbers run from 1 to getContadorItens().
 */
public class NFCe extends Utils {
    PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
    private Context context;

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

}

/*
 * Builds the XML fragments of an NFC-e as plain strings, one public method per group: ide, emit,
 * dest, det, total, transp, pag, infAdic, infIntermed and infRespTec. Item values come from the
 * dados array through Utils.procurarTagPersistencia. Issuer, identification and version settings
 * come from pesquisarValor with the Android Context, and the NT version, parsed as an integer,
 * gates every field added at 400 and above. fnGerarDet drives item output: fnGerarProd writes
 * prod, and fnGerarImpostos dispatches by type name to the ICMS or ISSQN, PIS, COFINS and ST
 * builders. fnGerarTotal stores the FCP and FCP-ST totals in instance fields, and
 * fnGerarEncerramento later reads them into infAdFisco and clears them, so for each note total
 * must be built before encerramento on the same instance.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.JuncaoTresPartes;
import br.com.tellevia.framework.mobile.JuncaoDuasPartes;

import codec.Base64Codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Extends Utils, whose pesquisarValor and fnTaVazio are called here both unqualified and through
 * the class name. The only instance state is the pair of FCP total fields. Every other method
 * builds its string from its arguments and configuration alone, so reusing one instance across
 * notes depends on fnGerarEncerramento resetting those two fields.
 */
public class Xml_ElementosEnvioNFCe extends Utils {

    /**
     * FCP total copied from ICMSTotvFCP by fnGerarTotal, from NT 400 on, whenever the text is not
     * exactly "0.00". It stays null otherwise. fnGerarEncerramento reads it through getTotalFCP to
     * build the vFCP part of infAdFisco, then sets it back to null on every normal return.
     */
    private String strTotalFCP = null;
    /**
     * FCP-ST total copied from ICMSTotvFCPST by fnGerarTotal under the same "0.00" text rule as
     * strTotalFCP. It is read by fnGerarEncerramento for the vFCPST part of infAdFisco and cleared
     * there. It also has public accessors, so code outside this class can set or read it between
     * those two calls.
     */
    private String strTotalFCPST = null;

    /**
     * Writes the COFINSAliq group with CST, vBC, pCOFINS and vCOFINS in that fixed order. Each tag
     * is written even when its value is empty. fnTratarCOFINS reaches it only when
     * pszImpostoCOFINS is exactly "COFINSAliq", and fnGerarImpostos then wraps the result in a
     * COFINS element.
     */
    private String fnGerarCOFINSAliq(String[] dados) {
        String strRetorno = "<COFINSAliq>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("COFINSCST", dados);
        String strBaseCOFINS = Utils.procurarTagPersistencia("COFINSvBC", dados);
        String strAliquotaCOFINS = Utils.procurarTagPersistencia("COFINSpCOFINS", dados);
        String strValorCOFINS = Utils.procurarTagPersistencia("COFINSvCOFINS", dados);
        strRetorno = strRetorno + strCST
                + "</CST>"
                + "<vBC>" + strBaseCOFINS + "</vBC>"
                + "<pCOFINS>" + strAliquotaCOFINS + "</pCOFINS>"
                + "<vCOFINS>" + strValorCOFINS + "</vCOFINS>"
                + "</COFINSAliq>";
        return strRetorno;
    }

    /**
     * Writes COFINSOutr, choosing between a percentage form and a quantity form from whether
     * COFINSpCOFINS is empty. A rate such as "7.60" yields vBC and pCOFINS. An empty rate yields
     * qBCProd and vAliqProd, even if those are empty too. CST opens the group and vCOFINS closes
     * it in both cases.
     */
    private String fnGerarCOFINSOutr(String[] dados) {
        String strRetorno = "<COFINSOutr>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("COFINSCST", dados);
        String strBaseCOFINS = Utils.procurarTagPersistencia("COFINSvBC", dados);
        String strAliquotaCOFINS = Utils.procurarTagPersistencia("COFINSpCOFINS", dados);
        String strQuantidadeVendida = Utils.procurarTagPersistencia("COFINSqBCProd", dados);
        String strAliquotaValor = Utils.procurarTagPersistencia("COFINSvAliqProd", dados);
        String strValorCOFINS = Utils.procurarTagPersistencia("COFINSvCOFINS", dados);
        strRetorno = strRetorno + strCST
                + "</CST>";
        // The rate alone picks the branch. In the percentage branch vBC is written even when
        // COFINSvBC is empty, and the quantity values read above are simply not used. This rule is
        // shared with fnGerarCOFINSST, fnGerarPISOutr and fnGerarPISST, so all four must change
        // together.
        if (!Utils.fnTaVazio(strAliquotaCOFINS)) {
            strRetorno = strRetorno + "<vBC>" + strBaseCOFINS + "</vBC><pCOFINS>" + strAliquotaCOFINS + "</pCOFINS>";
        } else {
            strRetorno = strRetorno + "<qBCProd>" + strQuantidadeVendida + "</qBCProd><vAliqProd>" + strAliquotaValor + "</vAliqProd>";
        }
        strRetorno = strRetorno + "<vCOFINS>" + strValorCOFINS + "</vCOFINS>"
                + "</COFINSOutr>";
        return strRetorno;
    }

    /**
     * Writes COFINSQtde, the quantity-based form: CST, qBCProd, vAliqProd and vCOFINS, each
     * written unconditionally and in that order. fnTratarCOFINS selects it for the exact name
     * "COFINSQtde".
     */
    private String fnGerarCOFINSQtde(String[] dados) {
        String strRetorno = "<COFINSQtde>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("COFINSCST", dados);
        String strQuantidadeVendida = Utils.procurarTagPersistencia("COFINSqBCProd", dados);
        String strAliquotaValor = Utils.procurarTagPersistencia("COFINSvAliqProd", dados);
        String strValorCOFINS = Utils.procurarTagPersistencia("COFINSvCOFINS", dados);
        strRetorno = strRetorno + strCST
                + "</CST>"
                + "<qBCProd>" + strQuantidadeVendida + "</qBCProd>"
                + "<vAliqProd>" + strAliquotaValor + "</vAliqProd>"
                + "<vCOFINS>" + strValorCOFINS + "</vCOFINS>"
                + "</COFINSQtde>";
        return strRetorno;
    }

    /**
     * Writes COFINSST from the COFINSST-prefixed keys. It makes the same rate-or-quantity choice
     * as fnGerarCOFINSOutr but has no CST. fnGerarImpostos appends it right after the COFINS
     * group, without another wrapper, and only when pszImpostoCOFINSST is non-empty.
     */
    private String fnGerarCOFINSST(String[] dados) {
        String strRetorno = "<COFINSST>";

        String strBaseCOFINS = Utils.procurarTagPersistencia("COFINSSTvBC", dados);
        String strAliquotaCOFINS = Utils.procurarTagPersistencia("COFINSSTpCOFINS", dados);
        String strQuantidadeVendida = Utils.procurarTagPersistencia("COFINSSTqBCProd", dados);
        String strAliquotaValor = Utils.procurarTagPersistencia("COFINSSTvAliqProd", dados);
        String strValorCOFINS = Utils.procurarTagPersistencia("COFINSSTvCOFINS", dados);

        if (!Utils.fnTaVazio(strAliquotaCOFINS)) {
            strRetorno = strRetorno + "<vBC>" + strBaseCOFINS + "</vBC><pCOFINS>" + strAliquotaCOFINS + "</pCOFINS>";
        } else {
            strRetorno = strRetorno + "<qBCProd>" + strQuantidadeVendida + "</qBCProd><vAliqProd>" + strAliquotaValor + "</vAliqProd>";
        }

        strRetorno = strRetorno + "<vCOFINS>" + strValorCOFINS + "</vCOFINS>"
                + "</COFINSST>";
        return strRetorno;
    }

    /**
     * Builds one item's imposto element and then the item's free-text tags that follow it. The
     * order is: vTotTrib, ICMS or ISSQN, PIS, COFINS, the PISST and COFINSST groups, the imposto
     * close, infAdProd, then leiImpostoFederal, leiImpostoEstadual and leiImpostoMunicipal. It is
     * reached through fnGerarDet after fnGerarProd. Integer.parseInt on the configured NT version
     * throws NumberFormatException if that setting is not an integer.
     */
    private String fnGerarImpostos(String[] dados, Context context) {
        String strRetorno = "<imposto>";

        String strValorAproximado = Utils.procurarTagPersistencia("LeiImpostovTotTrib", dados);
        // vTotTrib is the first child of imposto when LeiImpostovTotTrib is set, and is omitted
        // otherwise. Moving this append after the ICMS block would change the element order.
        if (!Utils.fnTaVazio(strValorAproximado)) {
            strRetorno = strRetorno + "<vTotTrib>" + strValorAproximado + "</vTotTrib>";
        }

        // pega primeiramente a tag de icms, se corresponder vai o icms
        // senao verifica se tem o issqn
        String strImposto = Utils.procurarTagPersistencia("pszImpostoICMS", dados);
        // ICMS and ISSQN are exclusive. Any non-empty pszImpostoICMS selects the ICMS path and
        // ISSQN is then never built. A name with no branch in fnTratarICMS leaves the wrapper with
        // no content.
        if (!Utils.fnTaVazio(strImposto)) {
            strRetorno = strRetorno + "<ICMS>" + fnTratarICMS(dados, context) + "</ICMS>";
        } else {
            // fnTratarISSQN returns its group already wrapped in ISSQN, so no outer tag is added
            // here, unlike the ICMS path above.
            strRetorno = strRetorno + fnTratarISSQN(dados);
        }

        //pis
        String strImpostoPIS = fnTratarPIS(dados);
        // fnTratarPIS returns an empty string for an empty or unrecognised pszImpostoPIS. In that
        // case no PIS element is written at all, not even an empty wrapper.
        if (!Utils.fnTaVazio(strImpostoPIS)) {
            strRetorno = strRetorno + "<PIS>" + strImpostoPIS + "</PIS>";
        }

        //cofins
        String strImpostoCOFINS = fnTratarCOFINS(dados);
        // Same rule as PIS: the COFINS wrapper appears only when fnTratarCOFINS matched one of its
        // five type names.
        if (!Utils.fnTaVazio(strImpostoCOFINS)) {
            strRetorno = strRetorno + "<COFINS>" + strImpostoCOFINS + "</COFINS>";
        }

        //pis st
        String strImpostoPISST = Utils.procurarTagPersistencia("pszImpostoPISST", dados);
        // PISST and COFINSST are keyed on their own flags, separate from pszImpostoPIS and
        // pszImpostoCOFINS. Their groups carry their own outer element and are appended without
        // another wrapper.
        if (!Utils.fnTaVazio(strImpostoPISST)) {
            strRetorno = strRetorno + fnGerarPISST(dados);
        }

        //cofins st
        String strImpostoCOFINSST = Utils.procurarTagPersistencia("pszImpostoCOFINSST", dados);
        if (!Utils.fnTaVazio(strImpostoCOFINSST)) {
            strRetorno = strRetorno + fnGerarCOFINSST(dados);
        }
        strRetorno = strRetorno + "</imposto>";

        // monta o texto com os dados do fcp para o infAdProd
        String strRetImposto = "";
        // The FCP summary for infAdProd is built only from NT version 400. Below that,
        // strRetImposto stays empty and infAdProd depends on LeiImpostoinfAdProd alone. Each
        // present value adds a label and its value, in the order vBCFCP, pFCP, vFCP, vBCFCPST,
        // pFCPST, vFCPST.
        if (Integer.parseInt(pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context)) >= 400) {
            String ICMSvBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCP", dados);
            if (!Utils.fnTaVazio(ICMSvBCFCP)) {
                // vBCFCP opens the summary with a label that has no leading space. Every later
                // label starts with a space, so the pieces stay apart when several values are
                // present.
                strRetImposto = JuncaoDuasPartes.juntar("vBCFCP: ", ICMSvBCFCP);
            }
            String pFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
            if (!Utils.fnTaVazio(pFCP)) {
                strRetImposto = JuncaoTresPartes.juntar(strRetImposto, " pFCP: ", pFCP);
            }
            String ICMSvFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);
            if (!Utils.fnTaVazio(ICMSvFCP)) {
                strRetImposto = JuncaoTresPartes.juntar(strRetImposto, " vFCP: ", ICMSvFCP);
            }
            String ICMSvBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            if (!Utils.fnTaVazio(ICMSvBCFCPST)) {
                strRetImposto = JuncaoTresPartes.juntar(strRetImposto, " vBCFCPST: ", ICMSvBCFCPST);
            }
            String ICMSpFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            if (!Utils.fnTaVazio(ICMSpFCPST)) {
                strRetImposto = JuncaoTresPartes.juntar(strRetImposto, " pFCPST: ", ICMSpFCPST);
            }
            String ICMSvFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(ICMSvFCPST)) {
                strRetImposto = JuncaoTresPartes.juntar(strRetImposto, " vFCPST: ", ICMSvFCPST);
            }
            // trim() removes the leading space left when the first value present is one of the
            // space-prefixed labels, for example when only ICMSvFCP is set and the summary would
            // otherwise start with " vFCP: ".
            strRetImposto = strRetImposto.trim();
        }

        String strTextoInfAdProd = Utils.procurarTagPersistencia("LeiImpostoinfAdProd", dados);
        // Four cases. Text and summary give the text, "; " and the summary. Text alone gives just
        // the text. Summary alone gives just the summary. With neither, no infAdProd tag is
        // written.
        if (!Utils.fnTaVazio(strTextoInfAdProd)) {
            strRetorno = strRetorno + "<infAdProd>";
            strRetorno = strRetorno + strTextoInfAdProd;
            if (!Utils.fnTaVazio(strRetImposto)) {
                strRetorno = strRetorno + "; " + strRetImposto;
            }
            strRetorno = strRetorno + "</infAdProd>";
        } else if (!Utils.fnTaVazio(strRetImposto)) {
            strRetorno = strRetorno + "<infAdProd>" + strRetImposto + "</infAdProd>";
        }

        // The three legal-text tags come after infAdProd and outside imposto. Each is written only
        // when its key is non-empty, always in federal, state, municipal order.
        String strTextoImpostoFederal = Utils.procurarTagPersistencia("LeiImpostoFederal", dados);
        if (!Utils.fnTaVazio(strTextoImpostoFederal)) {
            strRetorno += "<leiImpostoFederal>"
                    + strTextoImpostoFederal
                    + "</leiImpostoFederal>";
        }

        String strTextoImpostoEstadual = Utils.procurarTagPersistencia("LeiImpostoEstadual", dados);
        if (!Utils.fnTaVazio(strTextoImpostoEstadual)) {
            strRetorno += "<leiImpostoEstadual>"
                    + strTextoImpostoEstadual
                    + "</leiImpostoEstadual>";
        }

        String strTextoImpostoMunicipal = Utils.procurarTagPersistencia("LeiImpostoMunicipal", dados);
        if (!Utils.fnTaVazio(strTextoImpostoMunicipal)) {
            strRetorno += "<leiImpostoMunicipal>"
                    + strTextoImpostoMunicipal
                    + "</leiImpostoMunicipal>";
        }

        return strRetorno;
    }

    /**
     * Writes PISAliq, normalising the rate before writing it. Float.parseFloat reads PISpPIS. A
     * value below 1 is taken as a fraction, multiplied by 100 and formatted to four decimals, so
     * "0.0165" becomes "1.6500". Values of 1 or more keep their original text. Float.parseFloat
     * throws NumberFormatException for an empty or non-numeric rate.
     */
    private String fnGerarPISAliq(String[] dados) {
        String strRetorno = "<PISAliq>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("PISCST", dados);
        String strBase = Utils.procurarTagPersistencia("PISvBC", dados);
        String strAliquota = Utils.procurarTagPersistencia("PISpPIS", dados);
        String strValorPIS = Utils.procurarTagPersistencia("PISvPIS", dados);

        float fValorAliq;
        String strFormatado = strAliquota;
        fValorAliq = Float.parseFloat(strAliquota);
        // The test uses the parsed number but writes the untouched text otherwise: "1" and "1.65"
        // stay as given, while "0.5" becomes "50.0000". A negative rate is also below 1 and would
        // be scaled. The PISOutr and PISST builders do not apply this conversion.
        if (fValorAliq < 1) {
            // String.format uses Locale.US, so the decimal separator written here is always a
            // dot, whatever the device locale.
            strFormatado = String.format(Locale.US, "%.04f", fValorAliq * 100);
        }

        strRetorno = strRetorno + strCST
                + "</CST>"
                + "<vBC>" + strBase + "</vBC>"
                + "<pPIS>" + strFormatado + "</pPIS>"
                + "<vPIS>" + strValorPIS + "</vPIS>"
                + "</PISAliq>";
        return strRetorno;
    }

    /**
     * Writes PISOutr with the same rate-or-quantity choice as fnGerarCOFINSOutr, using PISpPIS to
     * decide. A non-empty rate gives vBC and pPIS. An empty rate gives qBCProd and vAliqProd. The
     * rate is written as given, with none of the fraction scaling done in fnGerarPISAliq.
     */
    private String fnGerarPISOutr(String[] dados) {
        String strRetorno = "<PISOutr>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("PISCST", dados);
        String strBase = Utils.procurarTagPersistencia("PISvBC", dados);
        String strAliquota = Utils.procurarTagPersistencia("PISpPIS", dados);
        String strQuantidadeVendida = Utils.procurarTagPersistencia("PISqBCProd", dados);
        String strAliquotaValor = Utils.procurarTagPersistencia("PISvAliqProd", dados);
        String strValorPIS = Utils.procurarTagPersistencia("PISvPIS", dados);
        strRetorno = strRetorno + strCST
                + "</CST>";

        if (!Utils.fnTaVazio(strAliquota)) {
            strRetorno = strRetorno + "<vBC>" + strBase + "</vBC><pPIS>" + strAliquota + "</pPIS>";
        } else {
            strRetorno = strRetorno + "<qBCProd>" + strQuantidadeVendida + "</qBCProd><vAliqProd>" + strAliquotaValor + "</vAliqProd>";
        }
        strRetorno = strRetorno + "<vPIS>" + strValorPIS + "</vPIS>"
                + "</PISOutr>";

        return strRetorno;
    }

    /**
     * Writes PISQtde, the quantity-based form: CST, qBCProd, vAliqProd and vPIS, each written
     * unconditionally and in that order.
     */
    private String fnGerarPISQtde(String[] dados) {
        String strRetorno = "<PISQtde>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("PISCST", dados);
        String strQuantidadeVendida = Utils.procurarTagPersistencia("PISqBCProd", dados);
        String strAliquotaValor = Utils.procurarTagPersistencia("PISvAliqProd", dados);
        String strValorPIS = Utils.procurarTagPersistencia("PISvPIS", dados);
        strRetorno = strRetorno + strCST
                + "</CST>"
                + "<qBCProd>" + strQuantidadeVendida + "</qBCProd>"
                + "<vAliqProd>" + strAliquotaValor + "</vAliqProd>"
                + "<vPIS>" + strValorPIS + "</vPIS>"
                + "</PISQtde>";

        return strRetorno;
    }

    /**
     * Writes PISST from the PISST-prefixed keys, with no CST and the same rate-or-quantity choice
     * as fnGerarCOFINSST. fnGerarImpostos appends it only when pszImpostoPISST is non-empty.
     */
    private String fnGerarPISST(String[] dados) {
        String strRetorno = "<PISST>";

        String strBasePIS = Utils.procurarTagPersistencia("PISSTvBC", dados);
        String strAliquotaPIS = Utils.procurarTagPersistencia("PISSTpPIS", dados);
        String strQuantidadeVendida = Utils.procurarTagPersistencia("PISSTqBCProd", dados);
        String strAliquotaValor = Utils.procurarTagPersistencia("PISSTvAliqProd", dados);
        String strValorPIS = Utils.procurarTagPersistencia("PISSTvPIS", dados);

        if (!Utils.fnTaVazio(strAliquotaPIS)) {
            strRetorno = strRetorno + "<vBC>" + strBasePIS + "</vBC><pPIS>" + strAliquotaPIS + "</pPIS>";
        } else {
            strRetorno = strRetorno + "<qBCProd>" + strQuantidadeVendida + "</qBCProd><vAliqProd>" + strAliquotaValor + "</vAliqProd>";
        }

        strRetorno = strRetorno + "<vPIS>" + strValorPIS + "</vPIS>"
                + "</PISST>";

        return strRetorno;
    }

    // TAG Imposto ISSQN
    private String fnTratarISSQN(String[] dados) {
        // Writes the whole ISSQN element, wrapper included. vBC, vAliq, vISSQN, cMunFG, cListServ,
        // indISS and indIncentivo are always written, even when empty. vDeducao, vOutro,
        // vDescIncond, vDescCond, vISSRet, cServico, cMun, cPais and nProcesso appear only when
        // non-empty, each at its fixed position between those.
        String strRetorno = "<ISSQN>"
                + "<vBC>";

        String strValorBase = Utils.procurarTagPersistencia("ISSQNvBC", dados);
        String strValorAliquota = Utils.procurarTagPersistencia("ISSQNvAliq", dados);
        String strValorISSQN = Utils.procurarTagPersistencia("ISSQNvISSQN", dados);
        String strMunicipio = Utils.procurarTagPersistencia("ISSQNcMunFG", dados);
        String strItemServico = Utils.procurarTagPersistencia("ISSQNcListServ", dados);
        String strvDeducao = Utils.procurarTagPersistencia("ISSQNvDeducao", dados);
        String strvOutro = Utils.procurarTagPersistencia("ISSQNvOutro", dados);
        String strvDescIncond = Utils.procurarTagPersistencia("ISSQNvDescIncond", dados);
        String strvDescCond = Utils.procurarTagPersistencia("ISSQNvDescCond", dados);
        String strvISSRet = Utils.procurarTagPersistencia("ISSQNvISSRet", dados);
        String strIndISS = Utils.procurarTagPersistencia("ISSQNindISS", dados);
        String strcServico = Utils.procurarTagPersistencia("ISSQNcServico", dados);
        String strcMun = Utils.procurarTagPersistencia("ISSQNcMun", dados);
        String strcPais = Utils.procurarTagPersistencia("ISSQNcPais", dados);
        String strnProcesso = Utils.procurarTagPersistencia("ISSQNnProcesso", dados);
        String strIndIncentivo = Utils.procurarTagPersistencia("ISSQNindIncentivo", dados);

        strRetorno = strRetorno + strValorBase
                + "</vBC>"
                + "<vAliq>" + strValorAliquota + "</vAliq>"
                + "<vISSQN>" + strValorISSQN + "</vISSQN>"
                + "<cMunFG>" + strMunicipio + "</cMunFG>"
                + "<cListServ>" + strItemServico + "</cListServ>";

        if (!Utils.fnTaVazio(strvDeducao)) {
            strRetorno = strRetorno + "<vDeducao>" + strvDeducao + "</vDeducao>";
        }

        if (!Utils.fnTaVazio(strvOutro)) {
            strRetorno = strRetorno + "<vOutro>" + strvOutro + "</vOutro>";
        }

        if (!Utils.fnTaVazio(strvDescIncond)) {
            strRetorno = strRetorno + "<vDescIncond>" + strvDescIncond + "</vDescIncond>";
        }

        if (!Utils.fnTaVazio(strvDescCond)) {
            strRetorno = strRetorno + "<vDescCond>" + strvDescCond + "</vDescCond>";
        }

        if (!Utils.fnTaVazio(strvISSRet)) {
            strRetorno = strRetorno + "<vISSRet>" + strvISSRet + "</vISSRet>";
        }

        // indISS sits between the optional retention value and the optional service code. Moving
        // this append would reorder the output.
        strRetorno = strRetorno + "<indISS>" + strIndISS + "</indISS>";

        if (!Utils.fnTaVazio(strcServico)) {
            strRetorno = strRetorno + "<cServico>" + strcServico + "</cServico>";
        }

        if (!Utils.fnTaVazio(strcMun)) {
            strRetorno = strRetorno + "<cMun>" + strcMun + "</cMun>";
        }

        if (!Utils.fnTaVazio(strcPais)) {
            strRetorno = strRetorno + "<cPais>" + strcPais + "</cPais>";
        }

        if (!Utils.fnTaVazio(strnProcesso)) {
            strRetorno = strRetorno + "<nProcesso>" + strnProcesso + "</nProcesso>";
        }

        // indIncentivo is always the last child before the closing tag, whatever optional fields
        // came before it.
        strRetorno = strRetorno + "<indIncentivo>" + strIndIncentivo + "</indIncentivo>";

        strRetorno = strRetorno + "</ISSQN>";

        return strRetorno;
    }

    /**
     * xml combustivel
     */
    public String fnGerarCombustivel(String[] dados, Context context) {
        // Builds the comb element for a fuel item. fnGerarProd calls it only when
        // pszImpostoCombustivel is non-empty. cProdANP and UFCons are always written. The NT
        // version decides the block after cProdANP: pMixGN below 400, or descANP with optional
        // pGLP, pGNn, pGNi and vPart from 400. CIDE, encerrante and origComb are optional groups.
        String strRetorno = "";
        // The version string is parsed at the branch below, so a non-numeric setting throws
        // NumberFormatException before anything past cProdANP is added.
        String versao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<comb><cProdANP>";

        String strCProdANP = Utils.procurarTagPersistencia("COMBcProdANP", dados);
        String COMBpMixGN = Utils.procurarTagPersistencia("COMBpMixGN", dados);
        String strCODIF = Utils.procurarTagPersistencia("COMBCODIF", dados);
        String strQTemp = Utils.procurarTagPersistencia("COMBqTemp", dados);
        String strUFCons = Utils.procurarTagPersistencia("COMBUFCons", dados);
        String strQBCProd = Utils.procurarTagPersistencia("COMBqBCProd", dados);
        String strVAliqProd = Utils.procurarTagPersistencia("COMBvAliqProd", dados);
        String strVCIDE = Utils.procurarTagPersistencia("COMBvCIDE", dados);
        String strNBico = Utils.procurarTagPersistencia("COMBnBico", dados);
        String strNBomba = Utils.procurarTagPersistencia("COMBnBomba", dados);
        String strNTanque = Utils.procurarTagPersistencia("COMBnTanque", dados);
        String strVEncInicial = Utils.procurarTagPersistencia("COMBvEncInicial", dados);
        String strVEncFinal = Utils.procurarTagPersistencia("COMBvEncFinal", dados);

        strRetorno += strCProdANP
                + "</cProdANP>";

        // Below 400 only pMixGN is considered and the descANP keys are never read. From 400,
        // descANP is written even when empty, while pGLP, pGNn, pGNi and vPart each appear only
        // when non-empty.
        if (Integer.parseInt(versao) < 400) {
            if (!Utils.fnTaVazio(COMBpMixGN)) {
                strRetorno += "<pMixGN>"
                        + COMBpMixGN
                        + "</pMixGN>";
            }
        } else {
            String strDescANP = Utils.procurarTagPersistencia("COMBdescANP", dados);
            strRetorno += "<descANP>"
                    + strDescANP
                    + "</descANP>";
            String COMBpGLP = Utils.procurarTagPersistencia("COMBpGLP", dados);
            if (!Utils.fnTaVazio(COMBpGLP)) {
                strRetorno += "<pGLP>"
                        + COMBpGLP
                        + "</pGLP>";
            }
            String COMBpGNn = Utils.procurarTagPersistencia("COMBpGNn", dados);
            if (!Utils.fnTaVazio(COMBpGNn)) {
                strRetorno += "<pGNn>"
                        + COMBpGNn
                        + "</pGNn>";
            }
            String COMBpGNi = Utils.procurarTagPersistencia("COMBpGNi", dados);
            if (!Utils.fnTaVazio(COMBpGNi)) {
                strRetorno += "<pGNi>"
                        + COMBpGNi
                        + "</pGNi>";
            }
            String COMBvPart = Utils.procurarTagPersistencia("COMBvPart", dados);
            if (!Utils.fnTaVazio(COMBvPart)) {
                strRetorno += "<vPart>"
                        + COMBvPart
                        + "</vPart>";
            }
        }

        // CODIF and qTemp are optional and follow the version-specific block. UFCons after them is
        // always written.
        if (!Utils.fnTaVazio(strCODIF)) {
            strRetorno += "<CODIF>"
                    + strCODIF
                    + "</CODIF>";
        }

        if (!Utils.fnTaVazio(strQTemp)) {
            strRetorno += "<qTemp>"
                    + strQTemp
                    + "</qTemp>";
        }

        strRetorno += "<UFCons>"
                + strUFCons
                + "</UFCons>";

        // CIDE is all-or-nothing: qBCProd, vAliqProd and vCIDE must all be non-empty. For example,
        // an empty COMBvCIDE drops the whole group even when the other two are set.
        if (!Utils.fnTaVazio(strVCIDE) && !Utils.fnTaVazio(strQBCProd) && !Utils.fnTaVazio(strVAliqProd)) {
            strRetorno += "<CIDE>"
                    + "<qBCProd>"
                    + strQBCProd
                    + "</qBCProd>"
                    + "<vAliqProd>"
                    + strVAliqProd
                    + "</vAliqProd>"
                    + "<vCIDE>"
                    + strVCIDE
                    + "</vCIDE>"
                    + "</CIDE>";
        }

        // encerrante requires nBico, nTanque, vEncInicial and vEncFinal, and nBomba is optional
        // inside it. pBio is read and written only in this branch, after encerrante closes, so an
        // item without complete encerrante data never gets pBio.
        if (!Utils.fnTaVazio(strNBico) && !Utils.fnTaVazio(strNTanque) && !Utils.fnTaVazio(strVEncInicial) && !Utils.fnTaVazio(strVEncFinal)) {
            strRetorno += "<encerrante><nBico>" + strNBico + "</nBico>";
            if (!Utils.fnTaVazio(strNBomba)) {
                strRetorno += "<nBomba>"
                        + strNBomba
                        + "</nBomba>";
            }

            strRetorno += "<nTanque>"
                    + strNTanque
                    + "</nTanque>"
                    + "<vEncIni>"
                    + strVEncInicial
                    + "</vEncIni>"
                    + "<vEncFin>"
                    + strVEncFinal
                    + "</vEncFin>"
                    + "</encerrante>";

            String COMBpBio = Utils.procurarTagPersistencia("COMBpBio", dados);
            if (!Utils.fnTaVazio(COMBpBio)) {
                strRetorno += "<pBio>"
                        + COMBpBio
                        + "</pBio>";
            }
        }

        // origComb needs indImport, cUFOrig and pOrig all non-empty. Otherwise the group is left
        // out and comb closes right after the previous group.
        String COMBindImport = Utils.procurarTagPersistencia("COMBindImport", dados);
        String COMBcUFOrig = Utils.procurarTagPersistencia("COMBcUFOrig", dados);
        String COMBpOrig = Utils.procurarTagPersistencia("COMBpOrig", dados);

        if (!Utils.fnTaVazio(COMBindImport) && !Utils.fnTaVazio(COMBcUFOrig) && !Utils.fnTaVazio(COMBpOrig)) {
            strRetorno += "<origComb>"
                    + "<indImport>"
                    + COMBindImport
                    + "</indImport>"
                    + "<cUFOrig>"
                    + COMBcUFOrig
                    + "</cUFOrig>"
                    + "<pOrig>"
                    + COMBpOrig
                    + "</pOrig>"
                    + "</origComb>";
        }

        strRetorno += "</comb>";

        return strRetorno;
    }

    /**
     * funcao para gerar o destinatario da nfce
     */
    public String fnGerarDest(String[] dados) {
        // Returns an empty string, so no dest element, when pszCPF is empty. Otherwise the length
        // of pszCPF picks the identifier: 14 characters give CNPJ, 11 give CPF, and more than 14
        // are checked and written as idEstrangeiro in upper case. Any other length throws
        // TelleviaException with code -99. Lengths count the raw text, so callers must pass the
        // document without formatting characters.
        String strRetorno = "";
        String strCPF = Utils.procurarTagPersistencia("pszCPF", dados);

        if (!fnTaVazio(strCPF)) {
            strRetorno = "<dest>";

            // Forty-four characters are accepted in a foreign id: the 26 upper-case letters, the
            // ten digits and the eight punctuation marks listed. The counting loop below runs over
            // exactly 44 entries and depends on no character appearing twice.
            char[] validId = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S',
                             'T','U','V','X','W','Y','Z','0','1','2','3','4','5','6','7','8','9','[',':','.','+','/','(',')',']'};

            // A 14-character value is taken as CNPJ without checking its content. For example, a
            // CPF written as "123.456.789-01" is also 14 characters and lands in this branch.
            if (strCPF.length() == 14) {
                strRetorno = strRetorno +
                        "<CNPJ>" +
                        strCPF +
                        "</CNPJ>";
            } else if (strCPF.length() == 11) {
                strRetorno += "<CPF>" +
                        strCPF +
                        "</CPF>";
            } else if (strCPF.length() > 14) {
                // Upper-casing first lets lower-case letters pass the check, and it is also the
                // form written to idEstrangeiro.
                String valSust = strCPF.toUpperCase();
                int total = 0;
                total = valSust.length();
                // desconta cada caractere permitido; sobra > 0 indica caractere invalido
                for (int i = 0; i < 44; i++) {
                    for (int j = 0; j < valSust.length(); j++) {
                        if (valSust.charAt(j) == validId[i]) {
                            total -= 1;
                        }
                    }
                }

                // For "AB12345678901234" (16 characters) every character matches, total ends at 0
                // and the id is accepted. "AB1234567890123-" leaves total at 1, because the hyphen
                // is not listed, and TelleviaException is thrown before any address data is read.
                if (total > 0) {
                    throw new TelleviaException(-99, "Conteudo da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
                } else {
                    strRetorno += "<idEstrangeiro>" +
                            valSust +
                            "</idEstrangeiro>";
                }
            } else {
                throw new TelleviaException(-99, "Tamanho da tag CPF/CNPJ/ID ESTRANGEIRO fora da especificacao");
            }

            String strNome = Utils.procurarTagPersistencia("pszNome", dados);
            String strLgr = Utils.procurarTagPersistencia("pszLgr", dados);
            String strNro = Utils.procurarTagPersistencia("pszNro", dados);
            String strBairro = Utils.procurarTagPersistencia("pszBairro", dados);
            String strCMun = Utils.procurarTagPersistencia("pszcMun", dados);
            String strMunicipio = Utils.procurarTagPersistencia("pszMunicipio", dados);
            String strUF = Utils.procurarTagPersistencia("pszUF", dados);
            String strCEP = Utils.procurarTagPersistencia("pszCEP", dados);
            String strEmail = Utils.procurarTagPersistencia("pszEmail", dados);

            // xNome is optional and follows the identifier directly when present.
            if (!fnTaVazio(strNome)) {
                strRetorno = strRetorno +
                        "<xNome>" +
                        strNome +
                        "</xNome>";
            }

            // The address group is keyed on pszLgr alone. Once it is non-empty, nro, xBairro,
            // cMun, xMun and UF are written even if empty, and only CEP is optional inside
            // enderDest.
            if (!fnTaVazio(strLgr)) {
                strRetorno = strRetorno +
                        "<enderDest><xLgr>" +
                        strLgr +
                        "</xLgr><nro>" +
                        strNro +
                        "</nro><xBairro>" +
                        strBairro +
                        "</xBairro><cMun>" +
                        strCMun +
                        "</cMun><xMun>" +
                        strMunicipio +
                        "</xMun><UF>" +
                        strUF +
                        "</UF>";

                if (!fnTaVazio(strCEP)) {
                    strRetorno = strRetorno +
                            "<CEP>" +
                            strCEP +
                            "</CEP>";
                }

                strRetorno = strRetorno +
                        "</enderDest>";
            }

            // indIEDest is written as 9 for every identifier type. No state registration of the
            // recipient is ever written.
            strRetorno += "<indIEDest>9</indIEDest>";

            // Opcional
            if (!fnTaVazio(strEmail)) {
                strRetorno = strRetorno +
                        "<email>" +
                        strEmail +
                        "</email>";
            }

            // email, when present, is the last child before dest closes, after indIEDest.
            strRetorno = strRetorno +
                    "</dest>";
        }

        return strRetorno;
    }

    /**
     * Concatenates prod and then the imposto content for one item. The result has no det wrapper
     * of its own. Both halves read the same dados array, so it must carry the product keys and the
     * tax keys together.
     */
    public String fnGerarDet(String[] dados, Context context) {

        String strRetorno = "";

        strRetorno = strRetorno + fnGerarProd(dados, context);

        strRetorno = strRetorno + fnGerarImpostos(dados, context);

        return strRetorno;
    }

    /**
     * Builds emit entirely from configuration read through pesquisarValor; dados plays no part.
     * Every tag is written even when empty except IM, which is left out when fnTaVazio reports it
     * empty. The order is CNPJ, xNome, enderEmit, IE, IM, CRT.
     */
    public String fnGerarEmit(Context context) {

        String strEmit = "";
        String strCNPJ = pesquisarValor("EMIT\\CNPJ", 1, context);
        String strRazaoSocial = pesquisarValor("EMIT\\xNome", 1, context);
        String strXLgr = pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, context);
        String strNro = pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, context);
        String strXBairro = pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, context);
        String strCMUN = pesquisarValor("EMIT\\ENDEREMIT\\cMun", 1, context);
        String strXMUN = pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, context);
        String strUF = pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);
        String strCEP = pesquisarValor("EMIT\\ENDEREMIT\\CEP", 1, context);
        String strIE = pesquisarValor("EMIT\\IE", 1, context);
        String strIM = pesquisarValor("EMIT\\IM", 1, context);
        String strCRT = pesquisarValor("EMIT\\CRT", 1, context);

        strEmit = "<emit>" +
                "<CNPJ>" +
                strCNPJ +
                "</CNPJ>" + "<xNome>" +
                strRazaoSocial +
                "</xNome>" + "<enderEmit>" + "<xLgr>" +
                strXLgr +
                "</xLgr>" + "<nro>" +
                strNro +
                "</nro>" + "<xBairro>" +
                strXBairro +
                "</xBairro>" + "<cMun>" +
                strCMUN +
                "</cMun>" + "<xMun>" +
                strXMUN +
                "</xMun>" + "<UF>" +
                strUF +
                "</UF>" + "<CEP>" +
                strCEP +
                "</CEP>" + "</enderEmit>" + "<IE>" +
                strIE +
                "</IE>";

        if (!fnTaVazio(strIM)) {
            strEmit = strEmit +
                    "<IM>" +
                    strIM +
                    "</IM>";   // Opcional
        }

        strEmit = strEmit +
                "<CRT>" +
                strCRT +
                "</CRT>"
                + "</emit>";

        return strEmit;
    }

    /**
     * Builds infAdic and consumes the FCP totals stored by fnGerarTotal, so it must run after
     * fnGerarTotal for the same note. The length of dados selects the mode. With one element, only
     * pszInfoAdic is read and infAdFisco holds just the totals. With more elements, pszInfoFisco
     * is also read and the totals are appended after it. procRef is added from configuration
     * whenever NProc is not blank.
     */
    public String fnGerarEncerramento(String[] dados, Context context) {

        String strInfAdFisco = "";
        String strInfCompl;
        String strInfFisco;

        String strNProcesso;
        String strInProcesso;
        String strTpAto;
        String strInfAdic = "";

        strNProcesso = pesquisarValor("NFCE\\PROCREF\\NProc", 1, context);
        strInProcesso = pesquisarValor("NFCE\\PROCREF\\IndProc", 1, context);
        strTpAto = pesquisarValor("NFCE\\PROCREF\\tpAto", 1, context);
        String strVersao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        // With a single element the fisco text comes only from the stored FCP totals; pszInfoFisco
        // is never consulted in this mode.
        if (dados.length == 1) {

            strInfCompl = Utils.procurarTagPersistencia("pszInfoAdic", dados);

            // From NT 400 the totals are gathered into strInfAdFisco before the early-return
            // check. They are used only if the method goes on to build infAdic.
            if (Integer.parseInt(strVersao) >= 400) {
                String strFCP = getTotalFCP();
                if (!fnTaVazio(strFCP)) {
                    strInfAdFisco = JuncaoDuasPartes.juntar("vFCP: ", strFCP);
                } else {
                    strInfAdFisco = "";
                }
                String strFCPST = getTotalFCPST();
                if (!fnTaVazio(strFCPST)) {
                    strInfAdFisco = JuncaoTresPartes.juntar(strInfAdFisco, " vFCPST: ", strFCPST);
                }
            }

            // Returns an empty string, with no infAdic at all, when there is no complementary text
            // and no process number. The totals are discarded here even if set, so they never
            // reach the XML without infCpl or procRef beside them.
            if (Utils.fnTaVazio(strInfCompl) && strNProcesso.trim().length() <= 0) {
                strTotalFCP = null;
                strTotalFCPST = null;
                return strInfAdic;
            }

            strInfAdic = "<infAdic>";

            // trim() strips the leading space of " vFCPST: " when no vFCP total was stored, so
            // infAdFisco does not start with a blank.
            strInfAdFisco = strInfAdFisco.trim();

            if (!fnTaVazio(strInfAdFisco)) {
                strInfAdic = strInfAdic +
                        "<infAdFisco>" +
                        strInfAdFisco +
                        "</infAdFisco>";
            }

            // infCpl is written here even when pszInfoAdic is empty, which happens when only a
            // process number is configured. In the multi-element mode below, infCpl is optional
            // instead.
            strInfAdic = strInfAdic +
                    "<infCpl>" +
                    strInfCompl +
                    "</infCpl>";
        } else {
            strInfCompl = Utils.procurarTagPersistencia("pszInfoAdic", dados);
            strInfFisco = Utils.procurarTagPersistencia("pszInfoFisco", dados);

            // In this mode the early return also needs pszInfoFisco to be empty. Stored FCP totals
            // alone do not keep infAdic alive.
            if (Utils.fnTaVazio(strInfCompl) && Utils.fnTaVazio(strInfFisco) && strNProcesso.trim().length() <= 0) {
                strTotalFCP = null;
                strTotalFCPST = null;
                return strInfAdic;
            }

            strInfAdic = "<infAdic>";

            // The totals are appended only inside an existing infAdFisco, after the pszInfoFisco
            // text. So with an empty pszInfoFisco they are dropped, even when infCpl or procRef is
            // written.
            if (!fnTaVazio(strInfFisco)) {
                strInfAdic = strInfAdic +
                        "<infAdFisco>" +
                        strInfFisco;
                if (Integer.parseInt(strVersao) >= 400) {
                    String strFCP = getTotalFCP();
                    if (!fnTaVazio(strFCP)) {
                        // The "; vFCP: " label separates the totals from the fisco text already
                        // written. When only an FCP-ST total exists, the " vFCPST: " label follows
                        // the text directly.
                        strInfAdFisco = JuncaoDuasPartes.juntar("; vFCP: ", strFCP);
                    } else {
                        strInfAdFisco = "";
                    }
                    String strFCPST = getTotalFCPST();
                    if (!fnTaVazio(strFCPST)) {
                        strInfAdFisco = JuncaoTresPartes.juntar(strInfAdFisco, " vFCPST: ", strFCPST);
                    }
                }

                // Trimming only this appended part leaves the original pszInfoFisco text
                // untouched. A trailing space in that text stays in front of the totals.
                strInfAdFisco = strInfAdFisco.trim();

                if (!fnTaVazio(strInfAdFisco)) {
                    strInfAdic = strInfAdic +
                            strInfAdFisco;
                }

                strInfAdic = strInfAdic +
                        "</infAdFisco>";
            }

            if (!fnTaVazio(strInfCompl)) {
                strInfAdic = strInfAdic +
                        "<infCpl>" +
                        strInfCompl +
                        "</infCpl>";
            }
        }

        // procRef is the last child and its branch also closes infAdic. Both branches must close
        // the element exactly once, so any new trailing child goes before this block.
        if (strNProcesso.trim().length() > 0) {
            strInfAdic = strInfAdic +
                    "<procRef>"
                    + "<nProc>"
                    + strNProcesso
                    + "</nProc>"
                    + "<indProc>"
                    + strInProcesso
                    + "</indProc>"
                    + "<tpAto>"
                    + strTpAto
                    + "</tpAto>"
                    + "</procRef>"
                    + "</infAdic>";
        } else {
            strInfAdic = strInfAdic + "</infAdic>";
        }

        // Resetting both totals keeps values from this note out of the next one built by the same
        // instance. It is skipped only if an exception leaves the method early.
        strTotalFCP = null;
        strTotalFCPST = null;
        return (strInfAdic);
    }

    /**
     * Writes ICMS00 from the ICMS-prefixed keys, with orig, CST, modBC, vBC, pICMS and vICMS
     * always present. From NT 400, pFCP and vFCP are added only as a pair: ICMSpFCP "2.00" with an
     * empty ICMSvFCP writes neither.
     */
    public String fnGerarICMS00(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        strRetorno = "<ICMS00>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);

        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<modBC>"
                + strModBC
                + "</modBC>"
                + "<vBC>"
                + strVBC
                + "</vBC>"
                + "<pICMS>"
                + strPICMS
                + "</pICMS>"
                + "<vICMS>"
                + strVICMS
                + "</vICMS>";

        if (Integer.parseInt(versao) >= 400) {
            String strFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
            String strVFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);

            if (!Utils.fnTaVazio(strFCP) && !Utils.fnTaVazio(strVFCP)) {
                strRetorno += "<pFCP>"
                        + strFCP
                        + "</pFCP>"
                        + "<vFCP>"
                        + strVFCP
                        + "</vFCP>";
            }
        }

        strRetorno += "</ICMS00>";

        return strRetorno;
    }

    /**
     * Writes ICMS02 with orig, CST, adRemICMS and vICMSMono, all unconditional. No version check
     * applies to this group.
     */
    public String fnGerarICMS02(String[] dados, Context context) {
        String strRetorno = "";

        strRetorno = "<ICMS02>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strAdRemICMS = Utils.procurarTagPersistencia("ICMSadRemICMS", dados);
        String strVICMSMono = Utils.procurarTagPersistencia("ICMSvICMSMono", dados);

        strRetorno = strRetorno + strOrig +
                "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<adRemICMS>"
                + strAdRemICMS
                + "</adRemICMS>"
                + "<vICMSMono>"
                + strVICMSMono
                + "</vICMSMono>";

        strRetorno += "</ICMS02>";

        return strRetorno;
    }

    /**
     * Writes ICMS10 in four stages: the own-ICMS fields; then, from NT 400, vBCFCP, pFCP and vFCP,
     * each on its own; then the ST block with optional pMVAST and pRedBCST; then, from 400, the
     * FCP-ST fields, each on its own. Unlike ICMS00, a lone pFCP is written here without vFCP.
     */
    public String fnGerarICMS10(String[] dados, Context context) {

        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        strRetorno = "<ICMS10>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);

        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<modBC>"
                + strModBC
                + "</modBC>"
                + "<vBC>"
                + strVBC
                + "</vBC>"
                + "<pICMS>"
                + strPICMS
                + "</pICMS>"
                + "<vICMS>"
                + strVICMS
                + "</vICMS>";

        // The ST values are read before the FCP block but appended after it. The order of the
        // appends, not the order of the reads, fixes the element order.
        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
        String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);

        if (Integer.parseInt(versao) >= 400) {
            String ICMSvBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCP", dados);
            if (!Utils.fnTaVazio(ICMSvBCFCP)) {
                strRetorno = strRetorno + "<vBCFCP>" + ICMSvBCFCP + "</vBCFCP>";
            }
            String pFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
            if (!Utils.fnTaVazio(pFCP)) {
                strRetorno = strRetorno + "<pFCP>" + pFCP + "</pFCP>";
            }
            String ICMSvFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);
            if (!Utils.fnTaVazio(ICMSvFCP)) {
                strRetorno = strRetorno + "<vFCP>" + ICMSvFCP + "</vFCP>";
            }
        }

        strRetorno += "<modBCST>"
                + strModBCST
                + "</modBCST>";
        if (!Utils.fnTaVazio(strPMVAST)) {
            strRetorno += "<pMVAST>" + strPMVAST + "</pMVAST>";
        }

        if (!Utils.fnTaVazio(strPRedBCST)) {
            strRetorno += "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
        }

        strRetorno += "<vBCST>"
                + strVBCST
                + "</vBCST>"
                + "<pICMSST>"
                + strPICMSST
                + "</pICMSST>"
                + "<vICMSST>"
                + strVICMSST
                + "</vICMSST>";
        // The version is parsed a second time for the FCP-ST block. Each of vBCFCPST, pFCPST and
        // vFCPST is independent, so any subset can appear.
        if (Integer.parseInt(versao) >= 400) {
            String ICMSvBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            if (!Utils.fnTaVazio(ICMSvBCFCPST)) {
                strRetorno = strRetorno + "<vBCFCPST>" + ICMSvBCFCPST + "</vBCFCPST>";
            }
            String ICMSpFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            if (!Utils.fnTaVazio(ICMSpFCPST)) {
                strRetorno = strRetorno + "<pFCPST>" + ICMSpFCPST + "</pFCPST>";
            }
            String ICMSvFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(ICMSvFCPST)) {
                strRetorno = strRetorno + "<vFCPST>" + ICMSvFCPST + "</vFCPST>";
            }
        }

        strRetorno += "</ICMS10>";

        return strRetorno;
    }

    /**
     * Writes ICMS15: the monophase fields of ICMS02 followed by the retention pair adRemICMSReten
     * and vICMSMonoReten. All six values are written unconditionally, with no version check.
     */
    public String fnGerarICMS15(String[] dados, Context context) {
        String strRetorno = "";

        strRetorno = "<ICMS15>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strAdRemICMS = Utils.procurarTagPersistencia("ICMSadRemICMS", dados);
        String strVICMSMono = Utils.procurarTagPersistencia("ICMSvICMSMono", dados);

        String strAdRemICMSReten = Utils.procurarTagPersistencia("ICMSadRemICMSReten", dados);
        String strVICMSMonoReten = Utils.procurarTagPersistencia("ICMSvICMSMonoReten", dados);

        strRetorno += strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<adRemICMS>"
                + strAdRemICMS
                + "</adRemICMS>"
                + "<vICMSMono>"
                + strVICMSMono
                + "</vICMSMono>"
                + "<adRemICMSReten>"
                + strAdRemICMSReten
                + "</adRemICMSReten>"
                + "<vICMSMonoReten>"
                + strVICMSMonoReten
                + "</vICMSMonoReten>";

        strRetorno += "</ICMS15>";

        return strRetorno;
    }

    /**
     * Writes ICMS20. Unlike ICMS00, pRedBC is always written, between modBC and vBC. From NT 400
     * the FCP fields are all-or-nothing as a triple. The relief pair follows at the end.
     */
    public String fnGerarICMS20(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<ICMS20>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strPRedBC = Utils.procurarTagPersistencia("ICMSpRedBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);

        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<modBC>"
                + strModBC
                + "</modBC>"
                + "<pRedBC>"
                + strPRedBC
                + "</pRedBC>"
                + "<vBC>"
                + strVBC
                + "</vBC>"
                + "<pICMS>"
                + strPICMS
                + "</pICMS>"
                + "<vICMS>"
                + strVICMS
                + "</vICMS>";

        if (Integer.parseInt(versao) >= 400) {
            String ICMSvBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCP", dados);
            String pFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
            String ICMSvFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);
            if (!Utils.fnTaVazio(ICMSvBCFCP) && !Utils.fnTaVazio(pFCP) && !Utils.fnTaVazio(ICMSvFCP)) {
                strRetorno = strRetorno + "<vBCFCP>" + ICMSvBCFCP + "</vBCFCP>";
                strRetorno = strRetorno + "<pFCP>" + pFCP + "</pFCP>";
                strRetorno = strRetorno + "<vFCP>" + ICMSvFCP + "</vFCP>";
            }
        }

        String strVICMSDeson = Utils.procurarTagPersistencia("ICMSvICMSDeson", dados);
        String strMotDesICMS = Utils.procurarTagPersistencia("ICMSmotDesICMS", dados);

        // vICMSDeson and motDesICMS are written together or not at all; either one empty drops
        // both. The same pair rule is repeated in ICMS30, ICMS40, ICMS70 and ICMS90.
        if (!Utils.fnTaVazio(strVICMSDeson) && !Utils.fnTaVazio(strMotDesICMS)) {
            strRetorno = strRetorno + "<vICMSDeson>" + strVICMSDeson + "</vICMSDeson>"
                    + "<motDesICMS>"
                    + strMotDesICMS
                    + "</motDesICMS>";
        }

        strRetorno += "</ICMS20>";

        return strRetorno;
    }

    /**
     * Writes ICMS30, which has no own-ICMS block: after CST it goes straight to modBCST, with
     * optional pMVAST and pRedBCST. Then come vBCST, pICMSST and vICMSST, the FCP-ST fields each
     * on its own from NT 400, and the optional relief pair.
     */
    public String fnGerarICMS30(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<ICMS30>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
        String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);
        String strVICMSDeson = Utils.procurarTagPersistencia("ICMSvICMSDeson", dados);
        String strMotDesICMS = Utils.procurarTagPersistencia("ICMSmotDesICMS", dados);

        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<modBCST>"
                + strModBCST
                + "</modBCST>";

        if (!Utils.fnTaVazio(strPMVAST)) {
            strRetorno += "<pMVAST>" + strPMVAST + "</pMVAST>";
        }

        if (!Utils.fnTaVazio(strPRedBCST)) {
            strRetorno += "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
        }

        strRetorno += "<vBCST>"
                + strVBCST
                + "</vBCST>"
                + "<pICMSST>"
                + strPICMSST
                + "</pICMSST>"
                + "<vICMSST>"
                + strVICMSST
                + "</vICMSST>";
        String iCMSvBCFCPST;
        String ICMSpFCPST;
        String ICMSvFCPST;
        if (Integer.parseInt(versao) >= 400) {
            iCMSvBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            if (!Utils.fnTaVazio(iCMSvBCFCPST)) {
                strRetorno += "<vBCFCPST>"
                        + iCMSvBCFCPST
                        + "</vBCFCPST>";

            }
            ICMSpFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            if (!Utils.fnTaVazio(ICMSpFCPST)) {
                strRetorno += "<pFCPST>"
                        + ICMSpFCPST
                        + "</pFCPST>";

            }

            ICMSvFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(ICMSvFCPST)) {
                strRetorno += "<vFCPST>"
                        + ICMSvFCPST
                        + "</vFCPST>";

            }

        }

        if (!Utils.fnTaVazio(strVICMSDeson) && !Utils.fnTaVazio(strMotDesICMS)) {
            strRetorno += "<vICMSDeson>" + strVICMSDeson + "</vICMSDeson>"
                    + "<motDesICMS>"
                    + strMotDesICMS
                    + "</motDesICMS>";
        }

        strRetorno += "</ICMS30>";

        return strRetorno;
    }

    /**
     * Writes ICMS40 with just orig and CST plus the optional relief pair. It needs no Context
     * because it reads no version.
     */
    public String fnGerarICMS40(String[] dados) {
        String strRetorno = "";

        strRetorno = "<ICMS40>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strVICMSDesonMotDesICMS = Utils.procurarTagPersistencia("ICMSvICMSDeson", dados);
        String strMotDesICMS = Utils.procurarTagPersistencia("ICMSmotDesICMS", dados);

        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>";
        if (!Utils.fnTaVazio(strVICMSDesonMotDesICMS) && !Utils.fnTaVazio(strMotDesICMS)) {
            strRetorno = strRetorno + "<vICMSDeson>" + strVICMSDesonMotDesICMS + "</vICMSDeson>"
                    + "<motDesICMS>" + strMotDesICMS + "</motDesICMS>";
        }

        strRetorno = strRetorno + "</ICMS40>";

        return strRetorno;
    }

    /**
     * Writes ICMS51, where every field after CST is optional and appears only when non-empty, in
     * schema order from modBC to vICMS. From NT 400 the FCP fields are added, each on its own.
     */
    public String fnGerarICMS51(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<ICMS51>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strPRedBC = Utils.procurarTagPersistencia("ICMSpRedBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMSOp = Utils.procurarTagPersistencia("ICMSvICMSOp", dados);
        String strPDif = Utils.procurarTagPersistencia("ICMSpDif", dados);
        String strVICMSDif = Utils.procurarTagPersistencia("ICMSvICMSDif", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);

        strRetorno += strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>";

        if (!Utils.fnTaVazio(strModBC)) {
            strRetorno += "<modBC>" + strModBC + "</modBC>";
        }

        if (!Utils.fnTaVazio(strPRedBC)) {
            strRetorno += "<pRedBC>" + strPRedBC + "</pRedBC>";
        }

        if (!Utils.fnTaVazio(strVBC)) {
            strRetorno += "<vBC>" + strVBC + "</vBC>";
        }

        if (!Utils.fnTaVazio(strPICMS)) {
            strRetorno += "<pICMS>" + strPICMS + "</pICMS>";
        }

        if (!Utils.fnTaVazio(strVICMSOp)) {
            strRetorno += "<vICMSOp>" + strVICMSOp + "</vICMSOp>";
        }

        if (!Utils.fnTaVazio(strPDif)) {
            strRetorno += "<pDif>" + strPDif + "</pDif>";
        }

        if (!Utils.fnTaVazio(strVICMSDif)) {
            strRetorno += "<vICMSDif>" + strVICMSDif + "</vICMSDif>";
        }

        if (!Utils.fnTaVazio(strVICMS)) {
            strRetorno += "<vICMS>" + strVICMS + "</vICMS>";
        }

        if (Integer.parseInt(versao) >= 400) {
            String ICMSvBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCP", dados);
            if (!Utils.fnTaVazio(ICMSvBCFCP)) {
                strRetorno = strRetorno + "<vBCFCP>" + ICMSvBCFCP + "</vBCFCP>";
            }
            String pFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
            if (!Utils.fnTaVazio(pFCP)) {
                strRetorno = strRetorno + "<pFCP>" + pFCP + "</pFCP>";
            }
            String ICMSvFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);
            if (!Utils.fnTaVazio(ICMSvFCP)) {
                strRetorno = strRetorno + "<vFCP>" + ICMSvFCP + "</vFCP>";
            }
        }
        strRetorno += "</ICMS51>";

        return strRetorno;
    }

    /**
     * Writes ICMS53 with orig, CST, adRemICMSDif and vICMSMonoDif, all unconditional.
     */
    public String fnGerarICMS53(String[] dados, Context context) {
        String strRetorno = "";

        strRetorno = "<ICMS53>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strAdRemICMSDif = Utils.procurarTagPersistencia("ICMSadRemICMSDif", dados);
        String strVICMSMonoDif = Utils.procurarTagPersistencia("ICMSvICMSMonoDif", dados);

        strRetorno += strOrig + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<adRemICMSDif>"
                + strAdRemICMSDif
                + "</adRemICMSDif>"
                + "<vICMSMonoDif>"
                + strVICMSMonoDif
                + "</vICMSMonoDif>";

        strRetorno = strRetorno + "</ICMS53>";

        return strRetorno;
    }

    /**
     * Writes ICMS60. The retention block needs both vBCSTRet and vICMSSTRet. Inside it, from NT
     * 400, pST is written even when ICMSpST is empty, then an optional vICMSSubstituto, then
     * vICMSSTRet. From 400, the retained FCP-ST triple and the four effective-value fields each
     * follow an all-or-nothing rule.
     */
    public String fnGerarICMS60(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);


        strRetorno = "<ICMS60>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strVBCSTRetVBCSTRet = Utils.procurarTagPersistencia("ICMSvBCSTRet", dados);
        String strVICMSSTRetVICMSSTRet = Utils.procurarTagPersistencia("ICMSvICMSSTRet", dados);

        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>";

        if (!Utils.fnTaVazio(strVBCSTRetVBCSTRet) && !Utils.fnTaVazio(strVICMSSTRetVICMSSTRet)) {
            strRetorno = strRetorno + "<vBCSTRet>" + strVBCSTRetVBCSTRet + "</vBCSTRet>";

            // pST sits between vBCSTRet and vICMSSTRet, so it is written inside the retention
            // block rather than with the other version-400 fields below.
            if (Integer.parseInt(versao) >= 400) {
                String strPST = Utils.procurarTagPersistencia("ICMSpST", dados);
                strRetorno = strRetorno + "<pST>" + strPST + "</pST>";
            }

            String strVICMSSubstituto = Utils.procurarTagPersistencia("ICMSvICMSSubstituto", dados);
            if (!Utils.fnTaVazio(strVICMSSubstituto)) {
                strRetorno = strRetorno + "<vICMSSubstituto>" + strVICMSSubstituto + "</vICMSSubstituto>";
            }

            strRetorno = strRetorno + "<vICMSSTRet>" + strVICMSSTRetVICMSSTRet + "</vICMSSTRet>";
        }

        if (Integer.parseInt(versao) >= 400) {
            String strVBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCPSTRet", dados);
            String strpFCP = Utils.procurarTagPersistencia("ICMSpFCPSTRet", dados);
            String strvFCP = Utils.procurarTagPersistencia("ICMSvFCPSTRet", dados);

            if (!Utils.fnTaVazio(strVBCFCP) && !Utils.fnTaVazio(strpFCP) && !Utils.fnTaVazio(strvFCP)) {
                strRetorno = strRetorno + "<vBCFCPSTRet>" + strVBCFCP + "</vBCFCPSTRet>";
                strRetorno = strRetorno + "<pFCPSTRet>" + strpFCP + "</pFCPSTRet>";
                strRetorno = strRetorno + "<vFCPSTRet>" + strvFCP + "</vFCPSTRet>";
            }

            String strPRedBCEfet = Utils.procurarTagPersistencia("ICMSpRedBCEfet", dados);
            String strVBCEfet = Utils.procurarTagPersistencia("ICMSvBCEfet", dados);
            String strPICMSEfet = Utils.procurarTagPersistencia("ICMSpICMSEfet", dados);
            String strVICMSEfet = Utils.procurarTagPersistencia("ICMSvICMSEfet", dados);
            // All four effective-value fields, pRedBCEfet, vBCEfet, pICMSEfet and vICMSEfet, are
            // required together. Three of the four set still writes none of them.
            if (!Utils.fnTaVazio(strPRedBCEfet) && !Utils.fnTaVazio(strVBCEfet) && !Utils.fnTaVazio(strPICMSEfet) && !Utils.fnTaVazio(strVICMSEfet)) {
                strRetorno = strRetorno + "<pRedBCEfet>" + strPRedBCEfet + "</pRedBCEfet>";
                strRetorno = strRetorno + "<vBCEfet>" + strVBCEfet + "</vBCEfet>";
                strRetorno = strRetorno + "<pICMSEfet>" + strPICMSEfet + "</pICMSEfet>";
                strRetorno = strRetorno + "<vICMSEfet>" + strVICMSEfet + "</vICMSEfet>";
            }

        }

        strRetorno = strRetorno + "</ICMS60>";

        return strRetorno;
    }

    /**
     * Writes ICMS61, whose two builds differ only in qBCMonoRet. Any non-empty ICMSqBCMonoRet,
     * even "0", adds it between CST and adRemICMSRet. Otherwise it is left out. The presence test
     * uses length() rather than fnTaVazio.
     */
    public String fnGerarICMS61(String[] dados, Context context) {
        String strRetorno = "";

        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);

        String strAdRemICMSRet = Utils.procurarTagPersistencia("ICMSadRemICMSRet", dados);
        String strVICMSMono = Utils.procurarTagPersistencia("ICMSvICMSMonoRet", dados);
        String qBCMono = Utils.procurarTagPersistencia("ICMSqBCMonoRet", dados);

        if (qBCMono.length() > 0) {
            strRetorno = "<ICMS61>"
                    + "<orig>"
                    + strOrig
                    + "</orig>"
                    + "<CST>"
                    + strCst
                    + "</CST>"
                    + "<qBCMonoRet>"
                    + qBCMono
                    + "</qBCMonoRet>"
                    + "<adRemICMSRet>"
                    + strAdRemICMSRet
                    + "</adRemICMSRet>"
                    + "<vICMSMonoRet>"
                    + strVICMSMono
                    + "</vICMSMonoRet>";

        } else {
            strRetorno = "<ICMS61>"
                    + "<orig>"
                    + strOrig
                    + "</orig>"
                    + "<CST>"
                    + strCst
                    + "</CST>"
                    + "<adRemICMSRet>"
                    + strAdRemICMSRet
                    + "</adRemICMSRet>"
                    + "<vICMSMonoRet>"
                    + strVICMSMono
                    + "</vICMSMonoRet>";
        }

        strRetorno = strRetorno + "</ICMS61>";

        return strRetorno;
    }

    /**
     * Writes ICMS70 in schema order: the own-ICMS block with pRedBC always present; the FCP fields
     * from NT 400, each on its own; the ST block with optional pMVAST and pRedBCST; the FCP-ST
     * fields from 400, each on its own; and the optional relief pair. All values are read up
     * front.
     */
    public String fnGerarICMS70(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<ICMS70>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strPRedBC = Utils.procurarTagPersistencia("ICMSpRedBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);
        String strPVBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCP", dados);
        String strPFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
        String strVFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);

        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
        String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);
        String strVBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
        String strPFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
        String strVFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);

        String strVICMSDeson = Utils.procurarTagPersistencia("ICMSvICMSDeson", dados);
        String strMotDesICMS = Utils.procurarTagPersistencia("ICMSmotDesICMS", dados);

        strRetorno += strOrig + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<modBC>"
                + strModBC
                + "</modBC>";

        strRetorno += "<pRedBC>"
                + strPRedBC
                + "</pRedBC>"
                + "<vBC>"
                + strVBC
                + "</vBC>"
                + "<pICMS>"
                + strPICMS
                + "</pICMS>"
                + "<vICMS>"
                + strVICMS
                + "</vICMS>";
        if (Integer.parseInt(versao) >= 400) {
            if (!Utils.fnTaVazio(strPVBCFCP)) {
                strRetorno = strRetorno + "<vBCFCP>" + strPVBCFCP + "</vBCFCP>";
            }
            if (!Utils.fnTaVazio(strPFCP)) {
                strRetorno = strRetorno + "<pFCP>" + strPFCP + "</pFCP>";
            }
            if (!Utils.fnTaVazio(strVFCP)) {
                strRetorno = strRetorno + "<vFCP>" + strVFCP + "</vFCP>";
            }
        }

        strRetorno += "<modBCST>"
                + strModBCST
                + "</modBCST>";

        if (!Utils.fnTaVazio(strPMVAST)) {
            strRetorno = strRetorno + "<pMVAST>" + strPMVAST + "</pMVAST>";
        }

        if (!Utils.fnTaVazio(strPRedBCST)) {
            strRetorno = strRetorno + "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
        }

        strRetorno += "<vBCST>"
                + strVBCST
                + "</vBCST>"
                + "<pICMSST>"
                + strPICMSST
                + "</pICMSST>"
                + "<vICMSST>"
                + strVICMSST
                + "</vICMSST>";

        if (Integer.parseInt(versao) >= 400) {
            if (!Utils.fnTaVazio(strVBCFCPST)) {
                strRetorno = strRetorno + "<vBCFCPST>" + strVBCFCPST + "</vBCFCPST>";
            }

            if (!Utils.fnTaVazio(strPFCPST)) {
                strRetorno = strRetorno + "<pFCPST>" + strPFCPST + "</pFCPST>";
            }

            if (!Utils.fnTaVazio(strVFCPST)) {
                strRetorno = strRetorno + "<vFCPST>" + strVFCPST + "</vFCPST>";
            }
        }

        if (!Utils.fnTaVazio(strVICMSDeson) && !Utils.fnTaVazio(strMotDesICMS)) {
            strRetorno += "<vICMSDeson>" + strVICMSDeson + "</vICMSDeson>"
                    + "<motDesICMS>"
                    + strMotDesICMS
                    + "</motDesICMS>";
        }
        strRetorno += "</ICMS70>";


        return strRetorno;
    }

    /**
     * Writes ICMS90 as a set of all-or-nothing blocks. The own-ICMS block needs modBC, vBC, pICMS
     * and vICMS. The FCP triple and FCP-ST triple need all three values from NT 400. The ST block
     * needs modBCST, vBCST, pICMSST and vICMSST. The relief pair needs both.
     */
    public String fnGerarICMS90(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<ICMS90>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);
        String strVBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCP", dados);
        String strPFCP = Utils.procurarTagPersistencia("ICMSpFCP", dados);
        String strVFCP = Utils.procurarTagPersistencia("ICMSvFCP", dados);
        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);
        strRetorno = strRetorno + strOrig
                + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>";
        if (!Utils.fnTaVazio(strModBC) && !Utils.fnTaVazio(strVBC) && !Utils.fnTaVazio(strPICMS) && !Utils.fnTaVazio(strVICMS)) {
            strRetorno = strRetorno + "<modBC>" + strModBC + "</modBC>"
                    + "<vBC>" + strVBC + "</vBC>";

            // pRedBC is optional and goes between vBC and pICMS. It is read only when the own-ICMS
            // block is written.
            String strPRedBC = Utils.procurarTagPersistencia("ICMSpRedBC", dados);
            if (!Utils.fnTaVazio(strPRedBC)) {
                strRetorno = strRetorno + "<pRedBC>" + strPRedBC + "</pRedBC>";
            }
            strRetorno = strRetorno + "<pICMS>" + strPICMS + "</pICMS>"
                    + "<vICMS>" + strVICMS + "</vICMS>";
        }

        if (Integer.parseInt(versao) >= 400) {
            if (!Utils.fnTaVazio(strVBCFCP) && !Utils.fnTaVazio(strPFCP) && !Utils.fnTaVazio(strVFCP)) {
                strRetorno = strRetorno + "<vBCFCP>" + strVBCFCP + "</vBCFCP>";
                strRetorno = strRetorno + "<pFCP>" + strPFCP + "</pFCP>";
                strRetorno = strRetorno + "<vFCP>" + strVFCP + "</vFCP>";
            }
        }
        if (!Utils.fnTaVazio(strModBCST) && !Utils.fnTaVazio(strVBCST) && !Utils.fnTaVazio(strPICMSST) && !Utils.fnTaVazio(strVICMSST)) {
            strRetorno = strRetorno + "<modBCST>" + strModBCST + "</modBCST>";

            // pMVAST and pRedBCST are read only when the ST block is complete, and each is
            // optional inside it.
            String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
            String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);

            if (!Utils.fnTaVazio(strPMVAST)) {
                strRetorno = strRetorno + "<pMVAST>" + strPMVAST + "</pMVAST>";
            }

            if (!Utils.fnTaVazio(strPRedBCST)) {
                strRetorno = strRetorno + "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
            }
            strRetorno = strRetorno + "<vBCST>" + strVBCST + "</vBCST>"
                    + "<pICMSST>" + strPICMSST + "</pICMSST>"
                    + "<vICMSST>" + strVICMSST + "</vICMSST>";
        }
        if (Integer.parseInt(versao) >= 400) {
            String strVBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            String strPFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            String strVFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(strVBCFCPST) && !Utils.fnTaVazio(strPFCPST) && !Utils.fnTaVazio(strVFCPST)) {

                strRetorno = strRetorno + "<vBCFCPST>" + strVBCFCPST + "</vBCFCPST>"
                        + "<pFCPST>" + strPFCPST + "</pFCPST>"
                        + "<vFCPST>" + strVFCPST + "</vFCPST>";
            }
        }

        String strVICMSDeson = Utils.procurarTagPersistencia("ICMSvICMSDeson", dados);
        String strMotDesICMS = Utils.procurarTagPersistencia("ICMSmotDesICMS", dados);
        if (!Utils.fnTaVazio(strVICMSDeson) && !Utils.fnTaVazio(strMotDesICMS)) {
            strRetorno += "<vICMSDeson>" + strVICMSDeson + "</vICMSDeson>"
                    + "<motDesICMS>"
                    + strMotDesICMS
                    + "</motDesICMS>";
        }
        strRetorno += "</ICMS90>";

        return strRetorno;
    }

    /**
     * Writes ICMSPart with most fields unconditional. Only pRedBC, pMVAST and pRedBCST are
     * optional. pBCOp and UFST close the group. No version-dependent fields apply.
     */
    public String fnGerarICMSPart(String[] dados) {
        String strRetorno = "";

        strRetorno = "<ICMSPart>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPRedBC = Utils.procurarTagPersistencia("ICMSpRedBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);
        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
        String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);
        String strPBCOp = Utils.procurarTagPersistencia("ICMSpBCOp", dados);
        String strUFST = Utils.procurarTagPersistencia("ICMSUFST", dados);

        strRetorno += strOrig + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<modBC>"
                + strModBC
                + "</modBC>"
                + "<vBC>"
                + strVBC
                + "</vBC>";

        if (!Utils.fnTaVazio(strPRedBC)) {
            strRetorno += "<pRedBC>" + strPRedBC + "</pRedBC>";
        }

        strRetorno += "<pICMS>"
                + strPICMS
                + "</pICMS>"
                + "<vICMS>"
                + strVICMS
                + "</vICMS>"
                + "<modBCST>"
                + strModBCST
                + "</modBCST>";

        if (!Utils.fnTaVazio(strPMVAST)) {
            strRetorno += "<pMVAST>" + strPMVAST + "</pMVAST>";
        }

        if (!Utils.fnTaVazio(strPRedBCST)) {
            strRetorno += "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
        }

        strRetorno += "<vBCST>"
                + strVBCST
                + "</vBCST>"
                + "<pICMSST>"
                + strPICMSST
                + "</pICMSST>"
                + "<vICMSST>"
                + strVICMSST
                + "</vICMSST>"
                + "<pBCOp>"
                + strPBCOp
                + "</pBCOp>"
                + "<UFST>"
                + strUFST
                + "</UFST>"
                + "</ICMSPart>";

        return strRetorno;
    }

    /**
     * Writes ICMSSN101 with orig, CSOSN, pCredSN and vCredICMSSN, all unconditional. It reads
     * ICMSCSOSN where the CST-based builders read ICMSCST.
     */
    public String fnGerarICMSSN101(String[] dados) {
        String strRetorno = "";

        strRetorno = "<ICMSSN101>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCSOSN = Utils.procurarTagPersistencia("ICMSCSOSN", dados);
        String strPCredSN = Utils.procurarTagPersistencia("ICMSpCredSN", dados);
        String strVCredICMSSN = Utils.procurarTagPersistencia("ICMSvCredICMSSN", dados);

        strRetorno += strOrig + "</orig>"
                + "<CSOSN>"
                + strCSOSN
                + "</CSOSN>"
                + "<pCredSN>"
                + strPCredSN
                + "</pCredSN>"
                + "<vCredICMSSN>"
                + strVCredICMSSN
                + "</vCredICMSSN>"
                + "</ICMSSN101>";

        return strRetorno;
    }

    /**
     * Writes ICMSSN102 with only orig and CSOSN.
     */
    public String fnGerarICMSSN102(String[] dados) {
        String strRetorno = "";

        strRetorno = "<ICMSSN102>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCSOSN = Utils.procurarTagPersistencia("ICMSCSOSN", dados);
        strRetorno += strOrig + "</orig>"
                + "<CSOSN>"
                + strCSOSN
                + "</CSOSN>"
                + "</ICMSSN102>";

        return strRetorno;
    }

    /**
     * Writes ICMSSN201: orig and CSOSN, then the ST block with optional pMVAST and pRedBCST, then,
     * from NT 400, the FCP-ST fields each on its own.
     */
    public String fnGerarICMSSN201(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        strRetorno = "<ICMSSN201>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCSOSN = Utils.procurarTagPersistencia("ICMSCSOSN", dados);
        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
        String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);
        String strPCredSN = Utils.procurarTagPersistencia("ICMSpCredSN", dados);
        String strVCredICMSSN = Utils.procurarTagPersistencia("ICMSvCredICMSSN", dados);

        strRetorno += strOrig + "</orig>"
                + "<CSOSN>"
                + strCSOSN
                + "</CSOSN>"
                + "<modBCST>"
                + strModBCST
                + "</modBCST>";

        if (!Utils.fnTaVazio(strPMVAST)) {
            strRetorno += "<pMVAST>" + strPMVAST + "</pMVAST>";
        }

        if (!Utils.fnTaVazio(strPRedBCST)) {
            strRetorno += "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
        }


        strRetorno = strRetorno + "<vBCST>"
                + strVBCST
                + "</vBCST>"
                + "<pICMSST>"
                + strPICMSST
                + "</pICMSST>"
                + "<vICMSST>"
                + strVICMSST
                + "</vICMSST>";
        String strVBCFCPST;
        String strPFCPST;
        String strVFCPST;
        if (Integer.parseInt(versao) >= 400) {
            strVBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            if (!Utils.fnTaVazio(strVBCFCPST)) {
                strRetorno += "<vBCFCPST>"
                        + strVBCFCPST
                        + "</vBCFCPST>";
            }
            strPFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            if (!Utils.fnTaVazio(strPFCPST)) {
                strRetorno += "<pFCPST>"
                        + strPFCPST
                        + "</pFCPST>";
            }
            strVFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(strVFCPST)) {
                strRetorno += "<vFCPST>"
                        + strVFCPST
                        + "</vFCPST>";
            }

            strRetorno += "<pCredSN>"
                    + strPCredSN
                    + "</pCredSN>"
                    + "<vCredICMSSN>"
                    + strVCredICMSSN
                    + "</vCredICMSSN>";
        }
        strRetorno += "</ICMSSN201>";

        return strRetorno;
    }

    /**
     * Writes ICMSSN202 with the same ST and FCP-ST layout as ICMSSN201 but without the credit
     * fields.
     */
    public String fnGerarICMSSN202(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<ICMSSN202>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCSOSN = Utils.procurarTagPersistencia("ICMSCSOSN", dados);
        String strModBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
        String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);

        strRetorno += strOrig + "</orig>"
                + "<CSOSN>"
                + strCSOSN
                + "</CSOSN>"
                + "<modBCST>"
                + strModBCST
                + "</modBCST>";

        if (!Utils.fnTaVazio(strPMVAST)) {
            strRetorno += "<pMVAST>" + strPMVAST + "</pMVAST>";
        }

        if (!Utils.fnTaVazio(strPRedBCST)) {
            strRetorno += "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
        }


        strRetorno = strRetorno + "<vBCST>"
                + strVBCST
                + "</vBCST>"
                + "<pICMSST>"
                + strPICMSST
                + "</pICMSST>"
                + "<vICMSST>"
                + strVICMSST
                + "</vICMSST>";
        String strVBCFCPST;
        String strPFCPST;
        String strVFCPST;
        if (Integer.parseInt(versao) >= 400) {
            strVBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            if (!Utils.fnTaVazio(strVBCFCPST)) {
                strRetorno += "<vBCFCPST>"
                        + strVBCFCPST
                        + "</vBCFCPST>";
            }
            strPFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            if (!Utils.fnTaVazio(strPFCPST)) {
                strRetorno += "<pFCPST>"
                        + strPFCPST
                        + "</pFCPST>";
            }
            strVFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(strVFCPST)) {
                strRetorno += "<vFCPST>"
                        + strVFCPST
                        + "</vFCPST>";
            }
        }
        strRetorno += "</ICMSSN202>";

        return strRetorno;
    }

    /**
     * Writes ICMSSN500 with the same retention, FCP-ST-retained and effective-value rules as
     * fnGerarICMS60, keyed on CSOSN instead of CST.
     */
    public String fnGerarICMSSN500(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        strRetorno = "<ICMSSN500>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCSOSN = Utils.procurarTagPersistencia("ICMSCSOSN", dados);
        String strVBCSTRetVBCSTRet = Utils.procurarTagPersistencia("ICMSvBCSTRet", dados);
        String strVICMSSTRetVICMSSTRet = Utils.procurarTagPersistencia("ICMSvICMSSTRet", dados);

        strRetorno = strRetorno + strOrig + "</orig>"
                + "<CSOSN>"
                + strCSOSN
                + "</CSOSN>";
        if (!Utils.fnTaVazio(strVBCSTRetVBCSTRet) && !Utils.fnTaVazio(strVICMSSTRetVICMSSTRet)) {
            strRetorno = strRetorno + "<vBCSTRet>" + strVBCSTRetVBCSTRet + "</vBCSTRet>";

            if (Integer.parseInt(versao) >= 400) {
                String strPST = Utils.procurarTagPersistencia("ICMSpST", dados);
                strRetorno = strRetorno + "<pST>" + strPST + "</pST>";
            }

            String strVICMSSubstituto = Utils.procurarTagPersistencia("ICMSvICMSSubstituto", dados);
            if (!Utils.fnTaVazio(strVICMSSubstituto)) {
                strRetorno = strRetorno + "<vICMSSubstituto>" + strVICMSSubstituto + "</vICMSSubstituto>";
            }

            strRetorno = strRetorno + "<vICMSSTRet>" + strVICMSSTRetVICMSSTRet + "</vICMSSTRet>";
        }

        if (Integer.parseInt(versao) >= 400) {
            String strVBCFCP = Utils.procurarTagPersistencia("ICMSvBCFCPSTRet", dados);
            String strpFCP = Utils.procurarTagPersistencia("ICMSpFCPSTRet", dados);
            String strvFCP = Utils.procurarTagPersistencia("ICMSvFCPSTRet", dados);

            if (!Utils.fnTaVazio(strVBCFCP) && !Utils.fnTaVazio(strpFCP) && !Utils.fnTaVazio(strvFCP)) {
                strRetorno = strRetorno + "<vBCFCPSTRet>" + strVBCFCP + "</vBCFCPSTRet>";
                strRetorno = strRetorno + "<pFCPSTRet>" + strpFCP + "</pFCPSTRet>";
                strRetorno = strRetorno + "<vFCPSTRet>" + strvFCP + "</vFCPSTRet>";
            }

            String strPRedBCEfet = Utils.procurarTagPersistencia("ICMSpRedBCEfet", dados);
            String strVBCEfet = Utils.procurarTagPersistencia("ICMSvBCEfet", dados);
            String strPICMSEfet = Utils.procurarTagPersistencia("ICMSpICMSEfet", dados);
            String strVICMSEfet = Utils.procurarTagPersistencia("ICMSvICMSEfet", dados);
            if (!Utils.fnTaVazio(strPRedBCEfet) && !Utils.fnTaVazio(strVBCEfet) && !Utils.fnTaVazio(strPICMSEfet) && !Utils.fnTaVazio(strVICMSEfet)) {
                strRetorno = strRetorno + "<pRedBCEfet>" + strPRedBCEfet + "</pRedBCEfet>";
                strRetorno = strRetorno + "<vBCEfet>" + strVBCEfet + "</vBCEfet>";
                strRetorno = strRetorno + "<pICMSEfet>" + strPICMSEfet + "</pICMSEfet>";
                strRetorno = strRetorno + "<vICMSEfet>" + strVICMSEfet + "</vICMSEfet>";
            }

        }

        strRetorno = strRetorno + "</ICMSSN500>";

        return strRetorno;
    }

    /**
     * Writes ICMSSN900 with all-or-nothing blocks like ICMS90: the own-ICMS block with an optional
     * pRedBC, the ST block with optional pMVAST and pRedBCST, the FCP-ST triple from NT 400, and
     * finally pCredSN with vCredICMSSN as a pair.
     */
    public String fnGerarICMSSN900(String[] dados, Context context) {
        String strRetorno = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        strRetorno = "<ICMSSN900>"
                + "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCSOSN = Utils.procurarTagPersistencia("ICMSCSOSN", dados);
        String strModBC = Utils.procurarTagPersistencia("ICMSModBC", dados);
        String strVBC = Utils.procurarTagPersistencia("ICMSvBC", dados);
        String strPICMS = Utils.procurarTagPersistencia("ICMSpICMS", dados);
        String strVICMS = Utils.procurarTagPersistencia("ICMSvICMS", dados);
        String strMODBCST = Utils.procurarTagPersistencia("ICMSModBCST", dados);
        String strVBCST = Utils.procurarTagPersistencia("ICMSvBCST", dados);
        String strPICMSST = Utils.procurarTagPersistencia("ICMSpICMSST", dados);
        String strVICMSST = Utils.procurarTagPersistencia("ICMSvICMSST", dados);
        String strPCredSN = Utils.procurarTagPersistencia("ICMSpCredSN", dados);
        String strVCredICMSSN = Utils.procurarTagPersistencia("ICMSvCredICMSSN", dados);

        strRetorno = strRetorno + strOrig + "</orig>"
                + "<CSOSN>"
                + strCSOSN
                + "</CSOSN>";
        if (!Utils.fnTaVazio(strModBC) && !Utils.fnTaVazio(strVBC) && !Utils.fnTaVazio(strPICMS) && !Utils.fnTaVazio(strVICMS)) {
            strRetorno = strRetorno + "<modBC>" + strModBC + "</modBC>"
                    + "<vBC>" + strVBC + "</vBC>";

            String strPRedBC = Utils.procurarTagPersistencia("ICMSpRedBC", dados);
            if (!Utils.fnTaVazio(strPRedBC)) {
                strRetorno = strRetorno + "<pRedBC>" + strPRedBC + "</pRedBC>";
            }
            strRetorno = strRetorno + "<pICMS>" + strPICMS + "</pICMS>"
                    + "<vICMS>" + strVICMS + "</vICMS>";
        }

        if (!Utils.fnTaVazio(strMODBCST) && !Utils.fnTaVazio(strVBCST) && !Utils.fnTaVazio(strPICMSST) && !Utils.fnTaVazio(strVICMSST)) {
            strRetorno = strRetorno + "<modBCST>" + strMODBCST + "</modBCST>";

            String strPMVAST = Utils.procurarTagPersistencia("ICMSpMVAST", dados);
            String strPRedBCST = Utils.procurarTagPersistencia("ICMSpRedBCST", dados);

            if (!Utils.fnTaVazio(strPMVAST)) {
                strRetorno = strRetorno + "<pMVAST>" + strPMVAST + "</pMVAST>";
            }

            if (!Utils.fnTaVazio(strPRedBCST)) {
                strRetorno = strRetorno + "<pRedBCST>" + strPRedBCST + "</pRedBCST>";
            }

            strRetorno = strRetorno + "<vBCST>" + strVBCST + "</vBCST>";
            strRetorno = strRetorno + "<pICMSST>" + strPICMSST + "</pICMSST>";
            strRetorno = strRetorno + "<vICMSST>" + strVICMSST + "</vICMSST>";
        }
        if (Integer.parseInt(versao) >= 400) {
            String strVBCFCPST = Utils.procurarTagPersistencia("ICMSvBCFCPST", dados);
            String strpFCPST = Utils.procurarTagPersistencia("ICMSpFCPST", dados);
            String strvFCPST = Utils.procurarTagPersistencia("ICMSvFCPST", dados);
            if (!Utils.fnTaVazio(strVBCFCPST) && !Utils.fnTaVazio(strpFCPST) && !Utils.fnTaVazio(strvFCPST)) {
                strRetorno = strRetorno + "<vBCFCPST>" + strVBCFCPST + "</vBCFCPST>";
                strRetorno = strRetorno + "<pFCPST>" + strpFCPST + "</pFCPST>";
                strRetorno = strRetorno + "<vFCPST>" + strvFCPST + "</vFCPST>";
            }
        }

        // The credit fields come last and only as a pair; pCredSN without vCredICMSSN writes
        // neither.
        if (!Utils.fnTaVazio(strPCredSN) && !Utils.fnTaVazio(strVCredICMSSN)) {
            strRetorno = strRetorno + "<pCredSN>" + strPCredSN + "</pCredSN>";
            strRetorno = strRetorno + "<vCredICMSSN>" + strVCredICMSSN + "</vCredICMSSN>";
        }

        strRetorno = strRetorno + "</ICMSSN900>";

        return strRetorno;
    }

    /**
     * Writes ICMSST with orig, CST, the retained pair and the destination pair, all unconditional,
     * with no version check.
     */
    public String fnGerarICMSST(String[] dados) {
        String strRetorno = "";

        strRetorno = "<ICMSST>" +
                "<orig>";

        /*
         **** PEGA OS VALORES DE ACORDO COM CAMPOS RELACIONADOS AO IMPOSTO NO PDV****
         */
        String strOrig = Utils.procurarTagPersistencia("ICMSorig", dados);
        String strCst = Utils.procurarTagPersistencia("ICMSCST", dados);
        String strVBCSTRetVBCSTRet = Utils.procurarTagPersistencia("ICMSvBCSTRet", dados);
        String strVICMSSTRetVICMSSTRet = Utils.procurarTagPersistencia("ICMSvICMSSTRet", dados);
        String strVBCSTDest = Utils.procurarTagPersistencia("ICMSvBCSTDest", dados);
        String strVICMSSTDest = Utils.procurarTagPersistencia("ICMSvICMSSTDest", dados);

        strRetorno += strOrig + "</orig>"
                + "<CST>"
                + strCst
                + "</CST>"
                + "<vBCSTRet>"
                + strVBCSTRetVBCSTRet
                + "</vBCSTRet>"
                + "<vICMSSTRet>"
                + strVICMSSTRetVICMSSTRet
                + "</vICMSSTRet>"
                + "<vBCSTDest>"
                + strVBCSTDest
                + "</vBCSTDest>"
                + "<vICMSSTDest>"
                + strVICMSSTDest
                + "</vICMSSTDest>"
                + "</ICMSST>";

        return strRetorno;
    }

    /**
     * Builds ide from configuration only. Values are written as read, except tpAmb, which is
     * normalised below. indPag exists only below NT 400, indIntermed only when configured, and
     * procEmi is fixed at 0. An unparsable version setting throws NumberFormatException.
     */
    public String fnGerarIde(Context context) {
        String strRetorno = "";
        String tpAmbiente = "";
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        String strCUF, strCNF, strNaturezaOperacao, strIndicadorPag, strModelo, strSerie, strNumero,
                strTipo, strTipoImpressao, strTipoEmissao,
                strFinalidade, consumidor, strVerProc, strIndicadorFinal,
                strIndicadorPres, strTipoOperacao;

        strCUF = pesquisarValor("IDE\\cUF", 1, context);
        strCNF = pesquisarValor("IDE\\cNF", 1, context);
        strNaturezaOperacao = pesquisarValor("IDE\\natOP", 1, context);
        strIndicadorPag = pesquisarValor("IDE\\indPag", 1, context);
        strModelo = pesquisarValor("IDE\\Mod", 1, context);
        strSerie = pesquisarValor("IDE\\Serie", 1, context);
        strNumero = pesquisarValor("IDE\\nNF", 1, context);
        strTipo = pesquisarValor("IDE\\tpNF", 1, context);
        strTipoOperacao = pesquisarValor("IDE\\idDest", 1, context);
        consumidor = pesquisarValor("IDE\\cMunFG", 1, context);
        strTipoImpressao = pesquisarValor("IDE\\tpImp", 1, context);
        strTipoEmissao = pesquisarValor("IDE\\tpEmis", 1, context);
        strFinalidade = pesquisarValor("IDE\\finNfe", 1, context);
        strIndicadorFinal = pesquisarValor("IDE\\indFinal", 1, context);
        strIndicadorPres = pesquisarValor("IDE\\indPres", 1, context);
        strVerProc = pesquisarValor("IDE\\verProc", 1, context);

        String indIntermed = pesquisarValor("IDE\\indIntermed", 1, context);

        tpAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

        // Ambient settings 2 and 3 both become 2 in tpAmb. Any other value, such as 1, is written
        // as read.
        if (tpAmbiente.equals("2") || tpAmbiente.equals("3")) {
            tpAmbiente = "2";
        }

        strRetorno = "<ide>" +
                "<cUF>" +
                strCUF +
                "</cUF>" +
                "<cNF>" +
                strCNF +
                "</cNF>" +
                "<natOp>" +
                strNaturezaOperacao +
                "</natOp>";

        // indPag belongs to ide only below 400. From 400 on, payment indication is carried inside
        // fnGerarPag's detPag instead.
        if (Integer.parseInt(versao) < 400) {
            strRetorno = strRetorno + "<indPag>" +
                    strIndicadorPag +
                    "</indPag>";
        }

        // dhEmi e cDV ficam vazios aqui
        strRetorno = strRetorno +
                "<mod>" +
                strModelo +
                "</mod>" +
                "<serie>" +
                strSerie +
                "</serie>" +
                "<nNF>" +
                strNumero +
                "</nNF>" + "<dhEmi>" +
                "</dhEmi>" +
                "<tpNF>" +
                strTipo +
                "</tpNF>" +
                "<idDest>" +
                strTipoOperacao +
                "</idDest>" +
                "<cMunFG>" +
                consumidor +
                "</cMunFG>" +
                "<tpImp>" +
                strTipoImpressao +
                "</tpImp>" +
                "<tpEmis>" +
                strTipoEmissao +
                "</tpEmis>" +
                "<cDV>" +
                "</cDV>" +
                "<tpAmb>" +
                tpAmbiente +
                "</tpAmb>" +
                "<finNFe>" +
                strFinalidade +
                "</finNFe>" +
                "<indFinal>" + strIndicadorFinal +
                "</indFinal>" +
                "<indPres>" +
                strIndicadorPres +
                "</indPres>";

        // indIntermed is omitted when null or empty. fnGerarInfIntermed reads the same setting and
        // writes infIntermed only when it is "1".
        if (indIntermed != null && !indIntermed.isEmpty()) {
            strRetorno = strRetorno + "<indIntermed>" + indIntermed + "</indIntermed>";
        }


        // procEmi is always 0, followed by verProc from configuration and the ide close.
        strRetorno = strRetorno +
                "<procEmi>0</procEmi>" +
                "<verProc>" + strVerProc + "</verProc>" +
                "</ide>";

        return strRetorno;
    }

    /**
     * infIntermed
     */
    public String fnGerarInfIntermed(Context context) {
        // Writes infIntermed only when the indIntermed setting is exactly "1". Any other value,
        // including "0" or empty, returns an empty string. In the "1" case, CNPJ and idCadIntTran
        // are written even if empty.
        String strRetorno = "";

        String indIntermed = pesquisarValor("IDE\\indIntermed", 1, context);

        if (indIntermed.equals("1")) {
            strRetorno = "<infIntermed><CNPJ>";

            String cnpj = pesquisarValor("infIntermed\\CNPJ", 1, context);
            String idCadIntTran = pesquisarValor("infIntermed\\idCadIntTran", 1, context);
            strRetorno += cnpj
                    + "</CNPJ><idCadIntTran>"
                    + idCadIntTran
                    + "</idCadIntTran></infIntermed>";
        }
        return strRetorno;
    }

    /**
     * inf resp tecnico
     */
    public String fnGerarInfRespTec(Context context) {
        // Writes infRespTec only when CNPJ, xContato, email and Fone are all non-empty. Otherwise
        // it returns an empty string, even if CSRT data is configured. idCSRT and hashCSRT are
        // added as a pair only when both idCSRT and the CSRT value are configured.
        String strRetorno = "";

        String strCMRCnpjResponsavelTecnico = "";
        String strCMRContatoResponsavelTecnico = "";
        String strCMREmailResponsavelTecnico = "";
        String strCMRFoneResponsavelTecnico = "";

        String strCMRIdCSRTResponsavelTecnico = "";
        String strCMRChaveCSRTResponsavelTecnico = "";

        strCMRCnpjResponsavelTecnico = pesquisarValor("infRespTec\\CNPJ", 1, context);
        strCMRContatoResponsavelTecnico = pesquisarValor("infRespTec\\xContato", 1, context);
        strCMREmailResponsavelTecnico = pesquisarValor("infRespTec\\email", 1, context);
        strCMRFoneResponsavelTecnico = pesquisarValor("infRespTec\\Fone", 1, context);

        strCMRIdCSRTResponsavelTecnico = pesquisarValor("infRespTec\\idCSRT", 1, context);
        strCMRChaveCSRTResponsavelTecnico = pesquisarValor("infRespTec\\CSRT", 1, context);

        if (!fnTaVazio(strCMRCnpjResponsavelTecnico) && !fnTaVazio(strCMRContatoResponsavelTecnico)
                && !fnTaVazio(strCMREmailResponsavelTecnico)
                && !fnTaVazio(strCMRFoneResponsavelTecnico)) {
            strRetorno = strRetorno + "<infRespTec><CNPJ>" + strCMRCnpjResponsavelTecnico
                    + "</CNPJ><xContato>"
                    + strCMRContatoResponsavelTecnico
                    + "</xContato><email>"
                    + strCMREmailResponsavelTecnico
                    + "</email><fone>"
                    + strCMRFoneResponsavelTecnico
                    + "</fone>";

            if (!fnTaVazio(strCMRIdCSRTResponsavelTecnico) && !fnTaVazio(strCMRChaveCSRTResponsavelTecnico)) {
                String strInfRespTec = "";
                String strCHAVE_NFCE = "";
                String strConcatenado = "";

                // The hash depends on the access key read from NFCE\ChaveAcesso at call time, so
                // that setting must already hold the current note's key when this method runs.
                strCHAVE_NFCE = pesquisarValor("NFCE\\ChaveAcesso", 1, context);

                // The CSRT comes first and the access key second. Swapping them changes the
                // digest.
                strConcatenado = JuncaoDuasPartes.juntar(strCMRChaveCSRTResponsavelTecnico, strCHAVE_NFCE);

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");

                    // getBytes() without arguments uses the platform default charset, which
                    // decides the bytes hashed when either value has non-ASCII characters.
                    md.update(strConcatenado.getBytes());

                    // SHA-1 yields a 20-byte digest, and Base64Codec.encode turns it into the text
                    // written to hashCSRT.
                    byte bytes[] = md.digest();
                    String resultado = Base64Codec.encode(bytes);

                    strInfRespTec = resultado;
                } catch (NoSuchAlgorithmException e) {
                    throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar hash do CSRT");
                }

                strRetorno = strRetorno + "<idCSRT>" + strCMRIdCSRTResponsavelTecnico +
                        "</idCSRT>";
                strRetorno = strRetorno + "<hashCSRT>" + strInfRespTec + "</hashCSRT>";
            }

            strRetorno = strRetorno + "</infRespTec>";
        }

        return strRetorno;
    }

    /**
     * Builds the content for one payment, with the layout chosen by the number of elements in
     * dados. Three or four elements are read as a simple payment from pszFormaPgto and pszValor.
     * Any other count is read as a card payment with integration type, CNPJ, brand and
     * authorisation. Below NT 400 it returns bare tPag and vPag; from 400, a detPag followed by an
     * optional vTroco. No outer pag element is written here.
     */
    public String fnGerarPag(String[] dados, Context context) {

        String strRetorno = "";
        String strFormaPagamento, strDescricao, strValorTotalPago, strTroco, strIntegracao, strCNPJ, strBandeiraCartao, strAutorizacao,
                versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "";

        // Cases 3 and 4 share one body, and default covers every other count, including 1, 2 and 5
        // or more.
        switch (dados.length) {
            case 3:
            case 4:

                strFormaPagamento = Utils.procurarTagPersistencia("pszFormaPgto", dados);
                strDescricao = Utils.procurarTagPersistencia("pszDescricao", dados);

                strValorTotalPago = Utils.procurarTagPersistencia("pszValor", dados);
                if (Integer.parseInt(versao) < 400) {
                    strRetorno = strRetorno + "<tPag>" +
                            strFormaPagamento +
                            "</tPag>" +
                            "<vPag>" +
                            strValorTotalPago +
                            "</vPag>";
                } else {
                    strRetorno += "<detPag><tPag>" + strFormaPagamento + "</tPag>";

                    // For payment type "99", xPag is the second ";"-separated piece of
                    // pszDescricao. "Outros;Vale" gives xPag "Vale". A description without a
                    // semicolon splits into one piece and writes no xPag.
                    if (strFormaPagamento.equals("99")) {
                        String[] qNomeForma = strDescricao.split(";");
                        if (qNomeForma.length > 1)
                            strRetorno += "<xPag>" + qNomeForma[1] + "</xPag>";
                    }

                    strRetorno = strRetorno +
                            "<vPag>" +
                            strValorTotalPago +
                            "</vPag></detPag>";

                    // vTroco follows the detPag close, so it sits beside detPag rather than inside
                    // it.
                    strTroco = Utils.procurarTagPersistencia("pszTroco", dados);
                    if (!Utils.fnTaVazio(strTroco)) {
                        strRetorno = strRetorno + "<vTroco>" + strTroco + "</vTroco>";
                    }

                }
                break;
            default:

                // The card path reads a different key set, pszTipoCartao and pszValorPgto, for the
                // payment type and amount than the simple path.
                strFormaPagamento = Utils.procurarTagPersistencia("pszTipoCartao", dados);
                strValorTotalPago = Utils.procurarTagPersistencia("pszValorPgto", dados);
                strIntegracao = Utils.procurarTagPersistencia("pszTipoIntegracao", dados);
                strCNPJ = Utils.procurarTagPersistencia("pszCNPJCred", dados);
                strBandeiraCartao = Utils.procurarTagPersistencia("pszCodBandeira", dados);
                strAutorizacao = Utils.procurarTagPersistencia("pszAutorizacao", dados);
                strDescricao = Utils.procurarTagPersistencia("pszDescricao", dados);
                if (Integer.parseInt(versao) < 400) {
                    strRetorno = strRetorno + "<tPag>" +
                            strFormaPagamento +
                            "</tPag>" +
                            "<vPag>" +
                            strValorTotalPago +
                            "</vPag>";

                    // Below 400, card is written only when at least one of the four card fields is
                    // set, and it then holds only the non-empty ones.
                    if (!Utils.fnTaVazio(strIntegracao) || !Utils.fnTaVazio(strCNPJ) || !Utils.fnTaVazio(strBandeiraCartao) || !Utils.fnTaVazio(strAutorizacao)) {
                        strRetorno = strRetorno + "<card>";

                        if (!Utils.fnTaVazio(strIntegracao)) {
                            strRetorno = strRetorno + "<tpIntegra>" + strIntegracao + "</tpIntegra>";
                        }
                        if (!Utils.fnTaVazio(strCNPJ)) {
                            strRetorno = strRetorno + "<CNPJ>" + strCNPJ + "</CNPJ>";
                        }
                        if (!Utils.fnTaVazio(strBandeiraCartao)) {
                            strRetorno = strRetorno + "<tBand>" + strBandeiraCartao + "</tBand>";
                        }
                        if (!Utils.fnTaVazio(strAutorizacao)) {
                            strRetorno = strRetorno + "<cAut>" + strAutorizacao + "</cAut>";
                        }

                        strRetorno = strRetorno + "</card>";
                    }
                } else {
                    strRetorno += "<detPag><tPag>" + strFormaPagamento + "</tPag>";

                    if (strFormaPagamento.equals("99")) {
                        String[] qNomeForma = strDescricao.split(";");
                        if (qNomeForma.length > 1)
                            strRetorno += "<xPag>" + qNomeForma[1] + "</xPag>";
                    }

                    // From 400, card is always written with tpIntegra, even when pszTipoIntegracao
                    // is empty. CNPJ, tBand and cAut stay optional.
                    strRetorno = strRetorno +
                            "<vPag>" +
                            strValorTotalPago +
                            "</vPag>" +
                            "<card><tpIntegra>" +
                            strIntegracao +
                            "</tpIntegra>";

                    if (!Utils.fnTaVazio(strCNPJ)) {
                        strRetorno = strRetorno + "<CNPJ>" + strCNPJ + "</CNPJ>";
                    }
                    if (!Utils.fnTaVazio(strBandeiraCartao)) {
                        strRetorno = strRetorno + "<tBand>" + strBandeiraCartao + "</tBand>";
                    }
                    if (!Utils.fnTaVazio(strAutorizacao)) {
                        strRetorno = strRetorno + "<cAut>" + strAutorizacao + "</cAut>";
                    }

                    strRetorno = strRetorno + "</card></detPag>";

                    strTroco = Utils.procurarTagPersistencia("pszTroco", dados);

                    if (!Utils.fnTaVazio(strTroco)) {
                        strRetorno += "<vTroco>" + strTroco + "</vTroco>";
                    }
                }

                break;
        }

        return strRetorno;
    }

    /**
     * Builds prod for one item by appending tags in fixed schema order, so any new tag must be
     * inserted at its position in this sequence. Taxable unit, quantity and unit price fall back
     * to the commercial values when their own keys are empty. rastro and comb are appended inside
     * prod only when ConfRastro and pszImpostoCombustivel are set.
     */
    public String fnGerarProd(String[] dados, Context context) {
        String strRetorno = "", strValorTotalFrete = "", strInformacaoAdicional = "",
                strUnidadeTributacao = "", strQuantidadeTributada = "", strValorUnitarioTributado = "";

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        strRetorno = "<prod>"
                + "<cProd>";

        String strCodigo;
        String strEan, strDescricao, strNCM, strCesta, strCFOP,
                strUnidadeFornecedor, strQuantidade, strValorUnitario, strValorTotal,
                strDesconto, strImpostoCombustivel, strVenda;
        String strAbatimentoProducao;

        String strConfRastro, strUnidadeComercial, strQuantidadeComercial, strValorUnitarioComercial;

        strCodigo = Utils.procurarTagPersistencia("pszCodigoItem", dados);
        strDescricao = Utils.procurarTagPersistencia("pszDescricaoItem", dados);
        strNCM = Utils.procurarTagPersistencia("pszNCM", dados);
        strCesta = Utils.procurarTagPersistencia("pszCEST", dados);
        strCFOP = Utils.procurarTagPersistencia("pszCFOP", dados);
        strUnidadeFornecedor = Utils.procurarTagPersistencia("pszUnidadeMedida", dados);
        strQuantidade = Utils.procurarTagPersistencia("pszQuantidade", dados);
        strValorUnitario = Utils.procurarTagPersistencia("pszPrecoUnitario", dados);
        strValorTotal = Utils.procurarTagPersistencia("pszvProd", dados);
        strDesconto = Utils.procurarTagPersistencia("pszvDesc", dados);
        strVenda = Utils.procurarTagPersistencia("pszvOutr", dados);
        // indTot comes from configuration, not from dados, so every item of a note gets the same
        // value.
        strAbatimentoProducao = Utils.pesquisarValor("PROD\\indTot", 1, context);
        strImpostoCombustivel = Utils.procurarTagPersistencia("pszImpostoCombustivel", dados);
        strConfRastro = Utils.procurarTagPersistencia("ConfRastro", dados);

        strUnidadeTributacao = Utils.procurarTagPersistencia("pszuTrib", dados);
        // With pszuTrib empty and pszUnidadeMedida "UN", uTrib becomes "UN". With pszuTrib "KG",
        // uTrib is "KG" while uCom stays "UN". qTrib and vUnTrib fall back the same way.
        strUnidadeTributacao = Utils.fnTaVazio(strUnidadeTributacao) ? strUnidadeFornecedor : strUnidadeTributacao;
        strQuantidadeTributada = Utils.procurarTagPersistencia("pszqTrib", dados);
        strQuantidadeTributada = Utils.fnTaVazio(strQuantidadeTributada) ? strQuantidade : strQuantidadeTributada;
        strValorUnitarioTributado = Utils.procurarTagPersistencia("pszvUnTrib", dados);
        strValorUnitarioTributado = Utils.fnTaVazio(strValorUnitarioTributado) ? strValorUnitario : strValorUnitarioTributado;
        // The commercial fields are the raw item values, never replaced by the taxable ones.
        strUnidadeComercial = strUnidadeFornecedor;
        strQuantidadeComercial = strQuantidade;
        strValorUnitarioComercial = strValorUnitario;

        strRetorno += strCodigo +
                "</cProd>";

        strEan = Utils.procurarTagPersistencia("pszcEAN", dados);
        // An empty EAN is written as a single space inside cEAN rather than left out, so cEAN is
        // always present. cEANTrib below follows the same rule.
        if (!Utils.fnTaVazio(strEan)) {
            strRetorno = strRetorno +
                    "<cEAN>" +
                    strEan +
                    "</cEAN>";
        } else {
            strRetorno = strRetorno +
                    "<cEAN> </cEAN>";
        }

        // cBarra is optional and sits between cEAN and xProd.
        String strCodigoBarra = Utils.procurarTagPersistencia("pszcBarra", dados);
        if (!Utils.fnTaVazio(strCodigoBarra)) {
            strRetorno = strRetorno +
                    "<cBarra>" +
                    strCodigoBarra +
                    "</cBarra>";
        }

        strRetorno = strRetorno +
                "<xProd>" + strDescricao + "</xProd>" +
                "<NCM>" + strNCM +
                "</NCM>";

        if (!Utils.fnTaVazio(strCesta)) {
            strRetorno = strRetorno +
                    "<CEST>" +
                    strCesta +
                    "</CEST>";
        }

        // From NT 400, indEscala, CNPJFab and cBenef may appear between CEST and CFOP, each only
        // when non-empty.
        if (Integer.parseInt(versao) >= 400) {
            String _pszindEscala = Utils.procurarTagPersistencia("pszindEscala", dados);
            if (!Utils.fnTaVazio(_pszindEscala)) {
                strRetorno += "<indEscala>" + _pszindEscala + "</indEscala>";
            }
            String _pszCNPJFab = Utils.procurarTagPersistencia("pszCNPJFab", dados);
            if (!Utils.fnTaVazio(_pszCNPJFab)) {
                strRetorno += "<CNPJFab>" + _pszCNPJFab + "</CNPJFab>";
            }
            String _pszcBenef = Utils.procurarTagPersistencia("pszcBenef", dados);
            if (!Utils.fnTaVazio(_pszcBenef)) {
                strRetorno += "<cBenef>" + _pszcBenef + "</cBenef>";
            }
        }

        strRetorno = strRetorno +
                "<CFOP>" +
                strCFOP +
                "</CFOP>" +
                "<uCom>" +
                strUnidadeComercial +
                "</uCom>" +
                "<qCom>" +
                strQuantidadeComercial +
                "</qCom>" +
                "<vUnCom>" +
                strValorUnitarioComercial +
                "</vUnCom>" +
                "<vProd>" +
                strValorTotal +
                "</vProd>";

        // strEan is reused here for the taxable EAN, so the earlier cEAN value is no longer
        // available after this line.
        strEan = Utils.procurarTagPersistencia("pszcEANTrib", dados);
        if (!Utils.fnTaVazio(strEan)) {
            strRetorno = strRetorno +
                    "<cEANTrib>" +
                    strEan +
                    "</cEANTrib>";
        } else {
            strRetorno = strRetorno +
                    "<cEANTrib> </cEANTrib>";
        }

        String strBarraTrib = Utils.procurarTagPersistencia("pszcBarraTrib", dados);
        if (!Utils.fnTaVazio(strBarraTrib)) {
            strRetorno = strRetorno +
                    "<cBarraTrib>" +
                    strBarraTrib +
                    "</cBarraTrib>";
        }

        strRetorno = strRetorno +
                "<uTrib>" +
                strUnidadeTributacao +
                "</uTrib>" +
                "<qTrib>" +
                strQuantidadeTributada +
                "</qTrib>" +
                "<vUnTrib>" +
                strValorUnitarioTributado +
                "</vUnTrib>";


        strValorTotalFrete = Utils.procurarTagPersistencia("pszvFrete", dados);
        if (!Utils.fnTaVazio(strValorTotalFrete)) {
            strRetorno = strRetorno +
                    "<vFrete>" + strValorTotalFrete +
                    "</vFrete>";
        }

        // vDesc and vOutro are always written, even when their keys are empty, unlike the optional
        // vFrete before them.
        strRetorno = strRetorno +
                "<vDesc>" + strDesconto +
                "</vDesc>";


        strRetorno = strRetorno +
                "<vOutro>" + strVenda +
                "</vOutro>";



        strRetorno = strRetorno +
                "<indTot>" + strAbatimentoProducao +
                "</indTot>";



        // strInformacaoAdicional is reused for both xPed and nItemPed, each written only when
        // non-empty.
        strInformacaoAdicional = Utils.procurarTagPersistencia("pszxPed", dados);
        if (!Utils.fnTaVazio(strInformacaoAdicional)) {
            strRetorno = strRetorno + "<xPed>" +
                    strInformacaoAdicional +
                    "</xPed>";
        }


        strInformacaoAdicional = Utils.procurarTagPersistencia("psznItemPed", dados);
        if (!Utils.fnTaVazio(strInformacaoAdicional)) {
            strRetorno = strRetorno + "<nItemPed>" +
                    strInformacaoAdicional +
                    "</nItemPed>";
        }


        // fnGerarRastro returns an empty string below NT 400, so a set ConfRastro adds nothing on
        // older versions.
        if (!Utils.fnTaVazio(strConfRastro)) {
            strRetorno = strRetorno + fnGerarRastro(dados, context);
        }


        // comb is the last child before prod closes, so it follows any rastro output.
        if (!Utils.fnTaVazio(strImpostoCombustivel)) {
            strRetorno = strRetorno + fnGerarCombustivel(dados, context);
        }

        strRetorno = strRetorno +
                "</prod>";


        return strRetorno;
    }

    public String fnGerarRastro(String[] dados, Context context) {
        // Returns an empty string below NT 400, discarding the opening tags already built, so
        // items carry rastro only from version 400. In that case nLote, qLote, dFab and dVal are
        // always written and cAgreg is optional.
        String strRetorno = "<rastro><nLote>";
        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        String nLote = Utils.procurarTagPersistencia("nLote", dados);
        String qLote = Utils.procurarTagPersistencia("qLote", dados);
        String dFab = Utils.procurarTagPersistencia("dFab", dados);
        String dVal = Utils.procurarTagPersistencia("dVal", dados);
        String cAgreg = Utils.procurarTagPersistencia("cAgreg", dados);

        if (Integer.parseInt(versao) >= 400) {
            strRetorno += nLote +
                    "</nLote><qLote>" + qLote +
                    "</qLote><dFab>" + dFab +
                    "</dFab><dVal>" + dVal +
                    "</dVal>";
            if (!Utils.fnTaVazio(cAgreg)) {
                strRetorno += "<cAgreg>" + cAgreg + "</cAgreg>";
            }

            strRetorno += "</rastro>";
        } else {
            strRetorno = "";
        }

        return strRetorno;
    }

    public String fnGerarTotal(String[] dados, Context context) {
        // Builds the whole total element: ICMSTot always, and ISSQNtot only when ISSQNTotdCompet
        // is set. It stores the FCP and FCP-ST totals in the instance fields for
        // fnGerarEncerramento, so total must be built before the closing section of the same note.
        // vTotTrib and the optional ISSQN values go through Double.valueOf, which throws
        // NumberFormatException for empty or non-numeric text.
        String strRetorno = "", strBC, strImposto, strDesoneracao, strTransporte, strBCST, strImpostoST, strTotalProdutos,
                strValorFrete, strValorSeguro, strValorDesconto, strImpostoImportacao, strImpostoProdutoIndustrializado, strImpostoPIS,
                strProgramaSocial, strValorOutros, strValorTotalSIT, strValorTotalAproximado;

        String versao = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

        String issqnServico = Utils.procurarTagPersistencia("ISSQNTotvServ", dados);
        String issqnBasePropria = Utils.procurarTagPersistencia("ISSQNTotvBC", dados);
        String issqnImposto = Utils.procurarTagPersistencia("ISSQNTotvISS", dados);
        String issqnPIS = Utils.procurarTagPersistencia("ISSQNTotvPIS", dados);
        String issqnCOFINS = Utils.procurarTagPersistencia("ISSQNTotvCOFINS", dados);
        String issqnCompetencia = Utils.procurarTagPersistencia("ISSQNTotdCompet", dados);
        String issqnDeducao = Utils.procurarTagPersistencia("ISSQNTotvDeducao", dados);
        String issqnOutras = Utils.procurarTagPersistencia("ISSQNTotvOutro", dados);
        String issqnDescontoIncondicionado = Utils.procurarTagPersistencia("ISSQNTotvDescIncond", dados);
        String issqnDescontoCondicionado = Utils.procurarTagPersistencia("ISSQNTotvDescCond", dados);
        String issqnRetidoImposto = Utils.procurarTagPersistencia("ISSQNTotvISSRet", dados);
        String issqnRegimeTributario = Utils.procurarTagPersistencia("ISSQNTotcRegTrib", dados);

        strBC = Utils.procurarTagPersistencia("ICMSTotvBC", dados);
        strImposto = Utils.procurarTagPersistencia("ICMSTotvICMS", dados);
        strDesoneracao = Utils.procurarTagPersistencia("ICMSTotvICMSDeson", dados);
        // strTransporte collects the head of ICMSTot up to vST and the version-400 fields. It is
        // reused later to build ISSQNtot.
        strTransporte = "<total><ICMSTot><vBC>" +
                strBC +
                "</vBC><vICMS>" +
                strImposto +
                "</vICMS><vICMSDeson>" +
                strDesoneracao +
                "</vICMSDeson>";
        String TagFCP;
        if (Integer.parseInt(versao) >= 400) {
            TagFCP = Utils.procurarTagPersistencia("ICMSTotvFCP", dados);
            strTransporte += "<vFCP>" + TagFCP + "</vFCP>";
            // The test compares text, so only exactly "0.00" skips storing. "0" or "0.000" would
            // still be stored as the FCP total and later reach infAdFisco. vFCP itself is written
            // regardless.
            if (!TagFCP.equals("0.00"))
                setTotalFCP(TagFCP);
        }

        strBCST = Utils.procurarTagPersistencia("ICMSTotvBCST", dados);
        strImpostoST = Utils.procurarTagPersistencia("ICMSTotvST", dados);

        strTransporte += "<vBCST>" +
                strBCST +
                "</vBCST><vST>" +
                strImpostoST +
                "</vST>";

        if (Integer.parseInt(versao) >= 400) {
            //começa funcionalidades da versao 400
            strImpostoST = Utils.procurarTagPersistencia("ICMSTotvFCPST", dados);
            String TagFCPST = Utils.procurarTagPersistencia("ICMSTotvFCPSTRet", dados);
            String TagICMSTotalMono = Utils.procurarTagPersistencia("ICMSTotvICMSMono", dados);
            String TagICMSTotalMonoRet = Utils.procurarTagPersistencia("ICMSTotvICMSMonoRet", dados);
            String TagICMSTotalMonoReten = Utils.procurarTagPersistencia("ICMSTotvICMSMonoReten", dados);

            String TagPszqBCMonoRet = Utils.procurarTagPersistencia("ICMSTotqBCMonoRet", dados);

            // vFCPST and vFCPSTRet are always written from 400. The monophase totals below are
            // written only when their text is not exactly "0.00", in the order vICMSMono,
            // vICMSMonoReten, qBCMonoRet, vICMSMonoRet.
            strTransporte += "<vFCPST>" +
                    strImpostoST +
                    "</vFCPST><vFCPSTRet>" +
                    TagFCPST +
                    "</vFCPSTRet>";
            if (!TagICMSTotalMono.equals("0.00"))
                strTransporte += "<vICMSMono>" +
                        TagICMSTotalMono +
                        "</vICMSMono>";
            if (!TagICMSTotalMonoReten.equals("0.00"))
                strTransporte += "<vICMSMonoReten>" +
                        TagICMSTotalMonoReten +
                        "</vICMSMonoReten>";
            if (!TagPszqBCMonoRet.equals("0.00"))
                strTransporte += "<qBCMonoRet>" +
                        TagPszqBCMonoRet +
                        "</qBCMonoRet>";
            if (!TagICMSTotalMonoRet.equals("0.00"))
                strTransporte += "<vICMSMonoRet>" +
                        TagICMSTotalMonoRet +
                        "</vICMSMonoRet>";

            // The FCP-ST total is stored under the same "0.00" text rule as the FCP total, using
            // the vFCPST value just written.
            if (!strImpostoST.equals("0.00"))
                setTotalFCPST(strImpostoST);
            //termina funcionalidades da versao 400
        }

        strTotalProdutos = Utils.procurarTagPersistencia("ICMSTotvProd", dados);
        strValorFrete = Utils.procurarTagPersistencia("ICMSTotvFrete", dados);
        strValorSeguro = Utils.procurarTagPersistencia("ICMSTotvSeg", dados);
        strValorDesconto = Utils.procurarTagPersistencia("ICMSTotvDesc", dados);
        strImpostoImportacao = Utils.procurarTagPersistencia("ICMSTotvII", dados);
        strImpostoProdutoIndustrializado = Utils.procurarTagPersistencia("ICMSTotvIPI", dados);

        strRetorno = strTransporte + "<vProd>" +
                strTotalProdutos +
                "</vProd>" +
                "<vFrete>" +
                strValorFrete +
                "</vFrete>" +
                "<vSeg>" +
                strValorSeguro +
                "</vSeg>" +
                "<vDesc>" +
                strValorDesconto +
                "</vDesc>" +
                "<vII>" +
                strImpostoImportacao +
                "</vII>" +
                "<vIPI>" +
                strImpostoProdutoIndustrializado +
                "</vIPI>";

        if (Integer.parseInt(versao) >= 400) {
            // TagFCP is reused for vIPIDevol, which from 400 sits between vIPI and vPIS.
            TagFCP = Utils.procurarTagPersistencia("ICMSTotvIPIDevol", dados);
            strRetorno += "<vIPIDevol>" + TagFCP + "</vIPIDevol>";
        }

        strImpostoPIS = Utils.procurarTagPersistencia("ICMSTotvPIS", dados);
        strProgramaSocial = Utils.procurarTagPersistencia("ICMSTotvCOFINS", dados);
        strValorOutros = Utils.procurarTagPersistencia("ICMSTotvOutro", dados);
        strValorTotalSIT = Utils.procurarTagPersistencia("ICMSTotvNF", dados);
        strValorTotalAproximado = Utils.procurarTagPersistencia("ICMSTotvTotTrib", dados);

        strRetorno += "<vPIS>" +
                strImpostoPIS +
                "</vPIS><vCOFINS>" +
                strProgramaSocial +
                "</vCOFINS><vOutro>" +
                strValorOutros +
                "</vOutro><vNF>" +
                strValorTotalSIT +
                "</vNF>";

        // vTotTrib is written only when it parses to more than zero: "0.00" is skipped and "12.34"
        // is written.
        if (Double.valueOf(strValorTotalAproximado) > 0)
            strRetorno += "<vTotTrib>" + strValorTotalAproximado + "</vTotTrib>";

        strRetorno += "</ICMSTot>";

        //tag ISSQNTot
        if (!Utils.fnTaVazio(issqnCompetencia)) {
            strTransporte = "<ISSQNtot><vServ>" + issqnServico +
                    "</vServ><vBC>" + issqnBasePropria +
                    "</vBC><vISS>" + issqnImposto +
                    "</vISS>";

            if (Double.valueOf(issqnPIS) > 0)
                strTransporte += "<vPIS>" + issqnPIS + "</vPIS>";

            if (Double.valueOf(issqnCOFINS) > 0)
                strTransporte += "<vCOFINS>" + issqnCOFINS + "</vCOFINS>";

            strTransporte += "<dCompet>" + issqnCompetencia + "</dCompet>";

            if (Double.valueOf(issqnDeducao) > 0)
                strTransporte += "<vDeducao>" + issqnDeducao + "</vDeducao>";

            if (Double.valueOf(issqnOutras) > 0)
                strTransporte += "<vOutro>" + issqnOutras + "</vOutro>";

            if (Double.valueOf(issqnDescontoIncondicionado) > 0)
                strTransporte += "<vDescIncond>" + issqnDescontoIncondicionado + "</vDescIncond>";

            if (Double.valueOf(issqnDescontoCondicionado) > 0)
                strTransporte += "<vDescCond>" + issqnDescontoCondicionado + "</vDescCond>";

            if (Double.valueOf(issqnRetidoImposto) > 0)
                strTransporte += "<vISSRet>" + issqnRetidoImposto + "</vISSRet>";

            // cRegTrib is also compared numerically, so a regime code of "0" is left out.
            if (Double.valueOf(issqnRegimeTributario) > 0)
                strTransporte += "<cRegTrib>" + issqnRegimeTributario + "</cRegTrib>";

            strRetorno += strTransporte + "</ISSQNtot>";

        }


        // The total close is added at the return, after any ISSQNtot, so both groups sit inside
        // total.
        return strRetorno + "</total>";
    }

    /**
     * Builds <transp>. When the carrier CPF/CNPJ, name, address, municipality and UF are all
     * empty, the group holds only modFrete 9, and the configured freight mode is ignored.
     * Otherwise it writes the configured mode and a <transporta>. That requires an 11- or 14-digit
     * document, or TelleviaException is thrown.
     */
    public String fnGerarTransp(String[] dados, Context context) {

        // Only the carrier fields are read from dados. modFrete comes from configuration and is
        // used only when some carrier data is present.
        String strCPFCNPJ, strRazaoSocial, strEndereco, strMunicipio, strUF;

        String strRetorno = "";

        strCPFCNPJ = Utils.procurarTagPersistencia("pszCPF_CNPJ", dados);
        strRazaoSocial = Utils.procurarTagPersistencia("pszNome", dados);
        Utils.procurarTagPersistencia("pszIE", dados);
        strEndereco = Utils.procurarTagPersistencia("pszEndereco", dados);
        strMunicipio = Utils.procurarTagPersistencia("pszMunicipio", dados);
        strUF = Utils.procurarTagPersistencia("pszUF", dados);
        String modFrete = pesquisarValor("TRANSP\\modFrete", 1, context);


        // Only hyphens are removed. "123456789-01" becomes "12345678901" and is written as CPF,
        // while "123.456.789-01" keeps its dots, is 13 characters long and throws.
        if (strCPFCNPJ.contains("-"))
            strCPFCNPJ = strCPFCNPJ.replace("-", "");

        if ((Utils.fnTaVazio(strCPFCNPJ)) && (Utils.fnTaVazio(strRazaoSocial))
                && (Utils.fnTaVazio(strEndereco)) && (Utils.fnTaVazio(strMunicipio)) && (Utils.fnTaVazio(strUF))) {
            strRetorno = strRetorno +
                    "<transp><modFrete>" +
                    "9" +
                    "</modFrete></transp>";
        } else {
            strRetorno = strRetorno +
                    "<transp><modFrete>" +
                    modFrete +
                    "</modFrete><transporta>";


            // Only the cleaned length decides: 11 characters give CPF, 14 give CNPJ, and anything
            // else, including an empty document next to a non-empty name, throws
            // TelleviaException.
            if (strCPFCNPJ.length() == 11) {
                strRetorno = strRetorno + "<CPF>" +
                        strCPFCNPJ +
                        "</CPF>";
            } else if (strCPFCNPJ.length() == 14) {
                strRetorno = strRetorno + "<CNPJ>" +
                        strCPFCNPJ +
                        "</CNPJ>";
            } else {
                throw new TelleviaException("Valor de CPF/CNPJ do transportador fora da especificacao");
            }

            // xNome, xEnder, xMun and UF are written even when empty once the carrier branch is
            // taken.
            strRetorno = strRetorno +
                    "<xNome>" +
                    strRazaoSocial +
                    "</xNome><xEnder>" +
                    strEndereco +
                    "</xEnder><xMun>" +
                    strMunicipio +
                    "</xMun><UF>" +
                    strUF +
                    "</UF></transporta></transp>";
        }
        return strRetorno;
    }

    //*************** FUNCOES DE IMPOSTO DE COFINS E PIS *********************

    private String fnGerarCOFINSNT(String[] dados) {
        // Writes COFINSNT with only the CST from COFINSCST. fnTratarCOFINS selects it for the
        // exact name "COFINSNT".
        String strRetorno = "<COFINSNT>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("COFINSCST", dados);

        strRetorno = strRetorno + strCST + "</CST>"
                + "</COFINSNT>";
        return strRetorno;
    }

    private String fnGerarCOFINSSN(String[] dados) {
        // Writes COFINSSN with only the CST, in the same shape as COFINSNT but under its own group
        // name.
        String strRetorno = "<COFINSSN>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("COFINSCST", dados);

        strRetorno = strRetorno + strCST + "</CST>"
                + "</COFINSSN>";
        return strRetorno;
    }

    private String fnGerarPISNT(String[] dados) {
        // Writes PISNT with only the CST from PISCST.
        String strRetorno = "<PISNT>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("PISCST", dados);

        strRetorno = strRetorno + strCST + "</CST>"
                + "</PISNT>";
        return strRetorno;
    }

    private String fnGerarPISSN(String[] dados) {
        // Writes PISSN with only the CST from PISCST.
        String strRetorno = "<PISSN>"
                + "<CST>";

        String strCST = Utils.procurarTagPersistencia("PISCST", dados);

        strRetorno = strRetorno + strCST + "</CST>"
                + "</PISSN>";
        return strRetorno;
    }

    /**
     * funcao q trata o cofins
     */
    private String fnTratarCOFINS(String[] dados) {
        // Maps pszImpostoCOFINS to its builder by exact, case-sensitive name among five values.
        // Any other value returns an empty string, and fnGerarImpostos then writes no COFINS
        // group. COFINSST is not handled here; fnGerarImpostos adds it separately.
        String strRetorno = "";

        String strCOFINS = Utils.procurarTagPersistencia("pszImpostoCOFINS", dados);

        if (strCOFINS.equals("COFINSAliq")) {
            strRetorno = fnGerarCOFINSAliq(dados);
        } else if (strCOFINS.equals("COFINSQtde")) {
            strRetorno = fnGerarCOFINSQtde(dados);
        } else if (strCOFINS.equals("COFINSNT")) {
            strRetorno = fnGerarCOFINSNT(dados);
        } else if (strCOFINS.equals("COFINSOutr")) {
            strRetorno = fnGerarCOFINSOutr(dados);
        } else if (strCOFINS.equals("COFINSSN")) {
            strRetorno = fnGerarCOFINSSN(dados);
        }

        return strRetorno;
    }

    private String fnTratarPIS(String[] dados) {
        // Maps pszImpostoPIS to its builder by exact, case-sensitive name among five values. Any
        // other value returns an empty string and leaves out the PIS group. PISAliq is the only
        // one of these builders that rescales its rate.
        String strRetorno = "";

        String strPIS = Utils.procurarTagPersistencia("pszImpostoPIS", dados);

        if (strPIS.equals("PISAliq")) {
            strRetorno = fnGerarPISAliq(dados);
        } else if (strPIS.equals("PISQtde")) {
            strRetorno = fnGerarPISQtde(dados);
        } else if (strPIS.equals("PISNT")) {
            strRetorno = fnGerarPISNT(dados);
        } else if (strPIS.equals("PISOutr")) {
            strRetorno = fnGerarPISOutr(dados);
        } else if (strPIS.equals("PISSN")) {
            strRetorno = fnGerarPISSN(dados);
        }

        return strRetorno;
    }

    public String fnTratarICMS(String[] dados, Context context) {
        // Dispatches on the exact group name in pszImpostoICMS to one of twenty-one builders
        // covering CST and CSOSN groups. Unmatched names return an empty string. fnGerarImpostos
        // calls this only when the name is non-empty and wraps the result in an ICMS element.
        String strRetorno = "";

        String strICMS = Utils.procurarTagPersistencia("pszImpostoICMS", dados);

        if (strICMS.equals("ICMS00")) {
            strRetorno = fnGerarICMS00(dados, context);
        } else if (strICMS.equals("ICMS02")) {
            strRetorno = fnGerarICMS02(dados, context);
        } else if (strICMS.equals("ICMS10")) {
            strRetorno = fnGerarICMS10(dados, context);
        } else if (strICMS.equals("ICMS15")) {
            strRetorno = fnGerarICMS15(dados, context);
        } else if (strICMS.equals("ICMS20")) {
            strRetorno = fnGerarICMS20(dados, context);
        } else if (strICMS.equals("ICMS30")) {
            strRetorno = fnGerarICMS30(dados, context);
        } else if (strICMS.equals("ICMS40")) {
            strRetorno = fnGerarICMS40(dados);
        } else if (strICMS.equals("ICMS51")) {
            strRetorno = fnGerarICMS51(dados, context);
        } else if (strICMS.equals("ICMS53")) {
            strRetorno = fnGerarICMS53(dados, context);
        } else if (strICMS.equals("ICMS60")) {
            strRetorno = fnGerarICMS60(dados, context);
        } else if (strICMS.equals("ICMS70")) {
            strRetorno = fnGerarICMS70(dados, context);
        } else if (strICMS.equals("ICMS61")) {
            strRetorno = fnGerarICMS61(dados, context);
        } else if (strICMS.equals("ICMS90")) {
            strRetorno = fnGerarICMS90(dados, context);
        } else if (strICMS.equals("ICMSPart")) {
            strRetorno = fnGerarICMSPart(dados);
        } else if (strICMS.equals("ICMSST")) {
            strRetorno = fnGerarICMSST(dados);
        } else if (strICMS.equals("ICMSSN101")) {
            strRetorno = fnGerarICMSSN101(dados);
        } else if (strICMS.equals("ICMSSN102")) {
            strRetorno = fnGerarICMSSN102(dados);
        } else if (strICMS.equals("ICMSSN201")) {
            strRetorno = fnGerarICMSSN201(dados, context);
        } else if (strICMS.equals("ICMSSN202")) {
            strRetorno = fnGerarICMSSN202(dados, context);
        } else if (strICMS.equals("ICMSSN500")) {
            strRetorno = fnGerarICMSSN500(dados, context);
        } else if (strICMS.equals("ICMSSN900")) {
            strRetorno = fnGerarICMSSN900(dados, context);
        }

        return strRetorno;
    }

    private String getTotalFCP() {
        // Private read of the FCP total stored by fnGerarTotal. It returns null when no total was
        // stored or after fnGerarEncerramento has reset it.
        return strTotalFCP;
    }

    private void setTotalFCP(String strTotalFCP) {
        this.strTotalFCP = strTotalFCP;
    }

    /**
     * Public read of the FCP-ST total. It is null until fnGerarTotal stores a value other than
     * "0.00", and again after fnGerarEncerramento runs.
     */
    public String getTotalFCPST() {
        return strTotalFCPST;
    }

    /**
     * Public write of the FCP-ST total. fnGerarEncerramento uses whatever value is present when it
     * runs and then clears it.
     */
    public void setTotalFCPST(String strTotalFCPST) {
        this.strTotalFCPST = strTotalFCPST;
    }

}

/*
 * Builds the CF-e SAT sale XML as a string from an NFC-e XML. parseNFCe2Sat parses the input with
 * DOM, finds infNFe, then appends each CF-e group in a fixed order. Items go to converterProd and
 * converterImposto, which in turn use converterPisCofins and baseAliquota. Lookups go through
 * filho, filhos and texto, which see direct children only and return null or an empty string when
 * a tag is missing. As a result, absent NF-e fields become defaults or omitted tags rather than
 * errors. Numbers pass through decimal and valor, which turn unparsable text into zero, and every
 * value is escaped by tag.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Converts the NFC-e sending XML (NFe/infNFe, as NFCe.fnGerarXMLEnvio builds it) into the CF-e
 * SAT sale data: CFe/infCFe with ide, emit, dest, entrega, det, total, pgto and infAdic.
 *
 * ide and the emitter come from the SAT settings (the emitter falls back to the NFC-e's when a
 * setting is blank); consumer, items, taxes, payments and additional information come from the
 * NFC-e, with the NF-e groups mapped onto the CF-e ones.
 */
public class ParseNFCe_2_SAT {

    // Payment codes the CF-e accepts; any other NF-e code is sent as 99 (others).
    private static final List<String> CODIGOS_MP = Arrays.asList("01", "02", "03", "04", "05", "10", "11", "12", "13", "99");

    // Layout version used while the device has not told its own.
    private static final String VERSAO_DADOS_ENT = "0.07";

    /**
     * Returns the CF-e XML. It throws TelleviaException -99 only when the input cannot be parsed
     * or holds no infNFe, and never fails on missing fields.
     */
    public static String parseNFCe2Sat(String nfceXml, Context context) {
        Element infNFe;

        // Parser errors and a missing infNFe both end in the single exception below, so callers
        // see one error code for any unusable input.
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            Document documento = fabrica.newDocumentBuilder().parse(new InputSource(new StringReader(nfceXml)));
            // primeiro accepts infNFe as the root or anywhere beneath it, so both a bare NFe and
            // one wrapped in another element are handled.
            infNFe = primeiro(documento.getDocumentElement(), "infNFe");
        } catch (Exception e) {
            infNFe = null;
        }

        if (infNFe == null) {
            throw new TelleviaException(-99, "Erro encontrado: XML da NFC-e invalido para conversao em CF-e SAT");
        }

        String versaoDadosEnt = Utils.pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, context);
        // A blank setting or the literal placeholder "xx.xx" falls back to the constant.
        if (Utils.fnTaVazio(versaoDadosEnt) || versaoDadosEnt.trim().equals("xx.xx")) {
            versaoDadosEnt = VERSAO_DADOS_ENT;
        }

        Element emitNFCe = filho(infNFe, "emit");
        StringBuilder cfe = new StringBuilder();

        cfe.append("<CFe><infCFe versaoDadosEnt=\"").append(versaoDadosEnt.trim()).append("\">");

        // ide
        cfe.append("<ide>");
        // tag writes the element even when the setting is blank, so ide always has these three
        // children.
        tag(cfe, "CNPJ", Utils.pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2, context));
        tag(cfe, "signAC", Utils.pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2, context));
        tag(cfe, "numeroCaixa", Utils.pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, context));
        cfe.append("</ide>");

        // emit
        cfe.append("<emit>");
        // The setting wins whenever it is not blank. The NFC-e emit value is used only to fill a
        // blank one.
        tag(cfe, "CNPJ", configuracaoOuNFCe(Utils.pesquisarValor("EMIT\\CNPJ", 2, context), emitNFCe, "CNPJ"));
        tag(cfe, "IE", configuracaoOuNFCe(Utils.pesquisarValor("EMIT\\IE", 2, context), emitNFCe, "IE"));
        tagOpcional(cfe, "IM", configuracaoOuNFCe(Utils.pesquisarValor("EMIT\\IM", 2, context), emitNFCe, "IM"));
        tagOpcional(cfe, "cRegTribISSQN", Utils.pesquisarValor("EMIT\\cRegTribISSQN", 2, context));
        String indRatISSQN = Utils.pesquisarValor("EMIT\\indRatISSQN", 2, context);
        // Defaults to "N" when the setting is blank.
        tag(cfe, "indRatISSQN", Utils.fnTaVazio(indRatISSQN) ? "N" : indRatISSQN);
        cfe.append("</emit>");

        // dest: always present, empty when the consumer is not identified
        Element dest = filho(infNFe, "dest");
        cfe.append("<dest>");
        // Each identifier is copied only when present. If the NFC-e carries both CNPJ and CPF,
        // both are written.
        if (dest != null) {
            tagOpcional(cfe, "CNPJ", texto(dest, "CNPJ"));
            tagOpcional(cfe, "CPF", texto(dest, "CPF"));
            tagOpcional(cfe, "xNome", texto(dest, "xNome"));
        }
        cfe.append("</dest>");

        Element entrega = filho(infNFe, "entrega");
        // entrega is emitted only when the NFC-e has one. Inside it, the mandatory fields are
        // written even if empty, and xCpl only when filled.
        if (entrega != null) {
            cfe.append("<entrega>");
            tag(cfe, "xLgr", texto(entrega, "xLgr"));
            tag(cfe, "nro", texto(entrega, "nro"));
            tagOpcional(cfe, "xCpl", texto(entrega, "xCpl"));
            tag(cfe, "xBairro", texto(entrega, "xBairro"));
            tag(cfe, "xMun", texto(entrega, "xMun"));
            tag(cfe, "UF", texto(entrega, "UF"));
            cfe.append("</entrega>");
        }

        // det
        String indRegra = Utils.pesquisarValor("PROD\\indRegra", 2, context);
        // One rounding rule, defaulting to "A", applies to every item.
        if (Utils.fnTaVazio(indRegra)) {
            indRegra = "A";
        }

        // Items are renumbered from 1 in document order; the NF-e's own nItem attribute is not
        // read.
        int nItem = 0;
        for (Element det : filhos(infNFe, "det")) {
            nItem++;
            cfe.append("<det nItem=\"").append(nItem).append("\">");
            // A det without prod or imposto still yields empty prod and imposto elements.
            converterProd(cfe, filho(det, "prod"), indRegra);
            converterImposto(cfe, filho(det, "imposto"), context);
            tagOpcional(cfe, "infAdProd", texto(det, "infAdProd"));
            cfe.append("</det>");
        }

        // total: the SAT works the totals out itself; only the approximate tax total is sent
        cfe.append("<total>");
        Element total = filho(infNFe, "total");
        Element icmsTot = (total == null) ? null : filho(total, "ICMSTot");
        String vTotTrib = (icmsTot == null) ? "" : texto(icmsTot, "vTotTrib");
        // decimal turns unparsable text into zero, so "abc" or "0.00" leaves the tag out. A value
        // of "12.345" is written as "12.34" under half-even rounding.
        if (!Utils.fnTaVazio(vTotTrib) && decimal(vTotTrib).signum() > 0) {
            tag(cfe, "vCFeLei12741", valor(vTotTrib, 2));
        }
        cfe.append("</total>");

        // pgto: NF-e 4.00 groups the payments as pag/detPag, older versions repeat pag
        cfe.append("<pgto>");
        for (Element pag : filhos(infNFe, "pag")) {
            // filhos returns a new list, so adding to it here does not touch the DOM.
            List<Element> detalhes = filhos(pag, "detPag");
            if (detalhes.isEmpty()) {
                // Older layout: the pag element itself holds tPag and vPag, so it is treated as a
                // single payment.
                detalhes.add(pag);
            }
            for (Element detPag : detalhes) {
                String cMP = texto(detPag, "tPag");
                cfe.append("<MP>");
                // For example, tPag "15" is not in the list and is sent as "99". A missing tPag,
                // read as an empty string, also becomes "99".
                tag(cfe, "cMP", CODIGOS_MP.contains(cMP) ? cMP : "99");
                // A missing vPag is written as "0.00" rather than causing an error.
                tag(cfe, "vMP", valor(texto(detPag, "vPag"), 2));
                cfe.append("</MP>");
            }
        }
        cfe.append("</pgto>");

        Element infAdic = filho(infNFe, "infAdic");
        String infCpl = (infAdic == null) ? "" : texto(infAdic, "infCpl");
        // infAdic is written only when infCpl has text.
        if (!Utils.fnTaVazio(infCpl)) {
            cfe.append("<infAdic>");
            tag(cfe, "infCpl", infCpl);
            cfe.append("</infAdic>");
        }

        cfe.append("</infCFe></CFe>");

        return cfe.toString();
    }

    /**
     * Writes one prod group; a null prod yields an empty element.
     */
    private static void converterProd(StringBuilder cfe, Element prod, String indRegra) {
        cfe.append("<prod>");
        if (prod != null) {
            tag(cfe, "cProd", texto(prod, "cProd"));
            // "SEM GTIN" and other non-numeric EANs are left out
            String cEAN = texto(prod, "cEAN");
            // Accepts exactly 8, 12, 13 or 14 digits. Anything else, including an empty value,
            // omits cEAN.
            if (cEAN.matches("\\d{8}|\\d{12,14}")) {
                tag(cfe, "cEAN", cEAN);
            }
            tag(cfe, "xProd", texto(prod, "xProd"));
            tagOpcional(cfe, "NCM", texto(prod, "NCM"));
            tagOpcional(cfe, "CEST", texto(prod, "CEST"));
            tag(cfe, "CFOP", texto(prod, "CFOP"));
            tag(cfe, "uCom", texto(prod, "uCom"));
            // Quantity is rounded half-even to four decimals, so "2" becomes "2.0000".
            tag(cfe, "qCom", valor(texto(prod, "qCom"), 4));
            // The CF-e unit price has two or three decimals
            BigDecimal vUnCom = decimal(texto(prod, "vUnCom"));
            // Rounds to three decimals and keeps the third only if it is not zero. "1.2345" gives
            // "1.234". "1.2" rounds to 1.200, strips to scale 1 and is written "1.20". "100"
            // strips to a negative scale and is written "100.00".
            tag(cfe, "vUnCom", vUnCom.setScale(3, RoundingMode.HALF_EVEN).stripTrailingZeros().scale() > 2
                    ? vUnCom.setScale(3, RoundingMode.HALF_EVEN).toPlainString()
                    : vUnCom.setScale(2, RoundingMode.HALF_EVEN).toPlainString());
            tag(cfe, "indRegra", indRegra);
            // Discount and other charges are written only when they parse to a positive amount.
            valorPositivo(cfe, "vDesc", texto(prod, "vDesc"));
            valorPositivo(cfe, "vOutro", texto(prod, "vOutro"));
        }
        cfe.append("</prod>");
    }

    /**
     * Maps the item taxes ICMS, PIS, COFINS and ISSQN, each only when its group is present in the
     * NFC-e; a null imposto gives an empty element.
     */
    private static void converterImposto(StringBuilder cfe, Element imposto, Context context) {
        cfe.append("<imposto>");
        if (imposto != null) {
            String vTotTrib = texto(imposto, "vTotTrib");
            // Unlike the total, the item figure is written whenever the text is not blank, even if
            // it is zero.
            if (!Utils.fnTaVazio(vTotTrib)) {
                tag(cfe, "vItem12741", valor(vTotTrib, 2));
            }

            // Takes whatever element comes first inside ICMS (ICMS00, ICMSSN102 and so on),
            // skipping text nodes, and reads its fields regardless of its name.
            Element icms = primeiroFilho(filho(imposto, "ICMS"));
            if (icms != null) {
                String orig = texto(icms, "orig");
                String CSOSN = texto(icms, "CSOSN");
                String CST = texto(icms, "CST");
                // A missing rate is written as "0.00", so the groups that carry pICMS always have
                // a value.
                String pICMS = Utils.fnTaVazio(texto(icms, "pICMS")) ? "0.00" : valor(texto(icms, "pICMS"), 2);
                cfe.append("<ICMS>");
                // A present CSOSN takes precedence over CST. CSOSN 900 keeps its rate in
                // ICMSSN900, and every other CSOSN, for example 102 or 500, goes to ICMSSN102
                // without a rate.
                if (!Utils.fnTaVazio(CSOSN)) {
                    if (CSOSN.equals("900")) {
                        cfe.append("<ICMSSN900>");
                        tag(cfe, "Orig", orig);
                        tag(cfe, "CSOSN", CSOSN);
                        tag(cfe, "pICMS", pICMS);
                        cfe.append("</ICMSSN900>");
                    } else {
                        cfe.append("<ICMSSN102>");
                        tag(cfe, "Orig", orig);
                        tag(cfe, "CSOSN", CSOSN);
                        cfe.append("</ICMSSN102>");
                    }
                } else if (CST.equals("00") || CST.equals("20") || CST.equals("90")) {
                    cfe.append("<ICMS00>");
                    tag(cfe, "Orig", orig);
                    tag(cfe, "CST", CST);
                    tag(cfe, "pICMS", pICMS);
                    cfe.append("</ICMS00>");
                } else {
                    cfe.append("<ICMS40>");
                    tag(cfe, "Orig", orig);
                    tag(cfe, "CST", CST);
                    cfe.append("</ICMS40>");
                }
                cfe.append("</ICMS>");
            }

            // PIS is written before COFINS, and both go through the same mapping with their own
            // rate field name.
            converterPisCofins(cfe, imposto, "PIS", "pPIS");
            converterPisCofins(cfe, imposto, "COFINS", "pCOFINS");

            Element issqn = filho(imposto, "ISSQN");
            if (issqn != null) {
                String vDeducao = texto(issqn, "vDeducao");
                String indIncentivo = texto(issqn, "indIncentivo");
                cfe.append("<ISSQN>");
                // A missing deduction is sent as "0.00". vAliq is always written, and is "0.00"
                // when absent.
                tag(cfe, "vDeducISSQN", Utils.fnTaVazio(vDeducao) ? "0.00" : valor(vDeducao, 2));
                tag(cfe, "vAliq", valor(texto(issqn, "vAliq"), 2));
                tagOpcional(cfe, "cMunFG", texto(issqn, "cMunFG"));
                tagOpcional(cfe, "cListServ", texto(issqn, "cListServ"));
                // The NF-e cServico value is carried into cServTribMun.
                tagOpcional(cfe, "cServTribMun", texto(issqn, "cServico"));
                // The nature of the operation is not in the NFC-e: it comes from the SAT settings
                tag(cfe, "cNatOp", Utils.pesquisarValor("IMPOSTO\\ISSQN\\cNatOp", 2, context));
                // The incentive indicator defaults to "2" when the NFC-e leaves it out.
                tag(cfe, "indIncFisc", Utils.fnTaVazio(indIncentivo) ? "2" : indIncentivo);
                cfe.append("</ISSQN>");
            }
        }
        cfe.append("</imposto>");
    }

    /**
     * PIS or COFINS and their ST groups. The NF-e rate is a percentage ("1.6500") while the CF-e
     * rate is a fraction ("0.0165"); CST 49 is the CF-e SN group.
     */
    private static void converterPisCofins(StringBuilder cfe, Element imposto, String imp, String campoAliquota) {
        // imp is "PIS" or "COFINS". The branch is chosen by the tag name of the first element
        // inside that group, for example PISAliq, PISQtde or PISNT.
        Element grupo = primeiroFilho(filho(imposto, imp));
        if (grupo != null) {
            String nome = grupo.getTagName();
            String CST = texto(grupo, "CST");
            cfe.append("<").append(imp).append(">");
            if (nome.equals(imp + "Aliq")) {
                cfe.append("<").append(imp).append("Aliq>");
                tag(cfe, "CST", CST);
                tag(cfe, "vBC", valor(texto(grupo, "vBC"), 2));
                // fracao turns "1.6500" into "0.0165".
                tag(cfe, campoAliquota, fracao(texto(grupo, campoAliquota)));
                cfe.append("</").append(imp).append("Aliq>");
            } else if (nome.equals(imp + "Qtde")) {
                cfe.append("<").append(imp).append("Qtde>");
                tag(cfe, "CST", CST);
                tag(cfe, "qBCProd", valor(texto(grupo, "qBCProd"), 4));
                tag(cfe, "vAliqProd", valor(texto(grupo, "vAliqProd"), 4));
                cfe.append("</").append(imp).append("Qtde>");
            } else if (nome.equals(imp + "NT")) {
                cfe.append("<").append(imp).append("NT>");
                tag(cfe, "CST", CST);
                cfe.append("</").append(imp).append("NT>");
            } else if (CST.equals("49")) {
                cfe.append("<").append(imp).append("SN>");
                tag(cfe, "CST", CST);
                cfe.append("</").append(imp).append("SN>");
            } else {
                cfe.append("<").append(imp).append("Outr>");
                tag(cfe, "CST", CST);
                baseAliquota(cfe, grupo, campoAliquota);
                cfe.append("</").append(imp).append("Outr>");
            }
            cfe.append("</").append(imp).append(">");
        }

        // The ST group sits beside the main one in imposto and is converted even when the main
        // group is absent.
        Element st = filho(imposto, imp + "ST");
        if (st != null) {
            cfe.append("<").append(imp).append("ST>");
            baseAliquota(cfe, st, campoAliquota);
            cfe.append("</").append(imp).append("ST>");
        }
    }

    // Either base and rate, or quantity and value per unit.
    private static void baseAliquota(StringBuilder cfe, Element grupo, String campoAliquota) {
        // A non-blank rate selects base and rate. Otherwise quantity and per-unit value are
        // written, as "0.0000" when they are missing too.
        if (!Utils.fnTaVazio(texto(grupo, campoAliquota))) {
            tag(cfe, "vBC", valor(texto(grupo, "vBC"), 2));
            tag(cfe, campoAliquota, fracao(texto(grupo, campoAliquota)));
        } else {
            tag(cfe, "qBCProd", valor(texto(grupo, "qBCProd"), 4));
            tag(cfe, "vAliqProd", valor(texto(grupo, "vAliqProd"), 4));
        }
    }

    /**
     * Returns the setting when it is not blank, and also when emit is null, in which case a blank
     * setting stays blank.
     */
    private static String configuracaoOuNFCe(String configuracao, Element emit, String nome) {
        if (!Utils.fnTaVazio(configuracao) || emit == null) {
            return configuracao;
        }
        return texto(emit, nome);
    }

    private static BigDecimal decimal(String valor) {
        try {
            // Trims first. A null, empty or non-numeric value is caught and becomes zero, so the
            // numeric helpers never throw on bad input.
            return new BigDecimal(valor.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String fracao(String percentual) {
        // Dividing by 100 always terminates, so this divide without a MathContext cannot throw.
        // The result is rounded half-even to four places, so "0.65" gives "0.0065".
        return decimal(percentual).divide(new BigDecimal(100)).setScale(4, RoundingMode.HALF_EVEN).toPlainString();
    }

    private static String valor(String valor, int casas) {
        // Rounds half-even to casas places: "3" with 2 gives "3.00", "2.675" gives "2.68", and
        // "abc" gives "0.00".
        return decimal(valor).setScale(casas, RoundingMode.HALF_EVEN).toPlainString();
    }

    private static void valorPositivo(StringBuilder cfe, String nome, String valor) {
        // Omits the tag for blank, unparsable, zero or negative values.
        if (!Utils.fnTaVazio(valor) && decimal(valor).signum() > 0) {
            tag(cfe, nome, valor(valor, 2));
        }
    }

    private static void tag(StringBuilder cfe, String nome, String valor) {
        // The value is escaped before being written, and a null value writes an empty element.
        cfe.append("<").append(nome).append(">").append(escapar(valor)).append("</").append(nome).append(">");
    }

    private static void tagOpcional(StringBuilder cfe, String nome, String valor) {
        // Differs from tag only in skipping values that fnTaVazio reports as blank.
        if (!Utils.fnTaVazio(valor)) {
            tag(cfe, nome, valor);
        }
    }

    private static String escapar(String valor) {
        if (valor == null) {
            return "";
        }
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped a second time. Quotes are left as they are, since the result is used only as
        // element text.
        return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element primeiro(Element raiz, String nome) {
        // getElementsByTagName searches descendants only, so the root itself has to be checked
        // first.
        if (raiz.getTagName().equals(nome)) {
            return raiz;
        }
        org.w3c.dom.NodeList lista = raiz.getElementsByTagName(nome);
        // Returns the first match in document order, at any depth.
        return (lista.getLength() == 0) ? null : (Element) lista.item(0);
    }

    private static Element primeiroFilho(Element pai) {
        if (pai == null) {
            return null;
        }
        // Walks direct children and skips text and comment nodes, such as whitespace between tags.
        for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no instanceof Element) {
                return (Element) no;
            }
        }
        return null;
    }

    private static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<Element>();
        // Direct children only, unlike primeiro, and the list is new on each call.
        for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no instanceof Element && ((Element) no).getTagName().equals(nome)) {
                lista.add((Element) no);
            }
        }
        return lista;
    }

    private static Element filho(Element pai, String nome) {
        List<Element> lista = filhos(pai, nome);
        // First direct child with that name, or null when there is none.
        return lista.isEmpty() ? null : lista.get(0);
    }

    private static String texto(Element pai, String nome) {
        Element elemento = filho(pai, nome);
        // Trimmed text content, or an empty string when the child is missing, so callers never
        // receive null.
        return (elemento == null) ? "" : elemento.getTextContent().trim();
    }
}

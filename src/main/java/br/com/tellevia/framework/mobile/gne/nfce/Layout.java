/*
 * Builds NFC-e sale receipts and cancellation slips as printer-ready text appended to a
 * StringBuffer. The text comes from parsed-document lists such as retIde, retEmit, retImp,
 * listaVendas and listaPag, and from Utils.retWS. inicializaProcesso picks a Formatacao by printer
 * name and sets a numeric printer code; its five-argument form also loads the sale XML and the
 * authorization XML. fnGerarLayoutNFCe and fnGerarLayoutCancelamentoNFCe then call the private
 * sector methods in a fixed order through that formatter. xmlVenda, layoutImpressaoCanc and the
 * two "sem formatação" methods form a second path that writes through the public format field
 * instead. The last change amount is kept between calls in the CONFIGURACAO\TrocoUltimaNFCe
 * setting, and the QR code URL is cached in qrCodeGeral for the life of the instance.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.JuncaoTresPartes;
import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.gne.AberturaDuasPartes;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_250;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_350;
import br.com.tellevia.framework.mobile.gne.imp.Dascom;
import br.com.tellevia.framework.mobile.gne.imp.Datec_250;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Nonus;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlRetorno;
import br.com.tellevia.framework.mobile.AberturaTexto;
import br.com.tellevia.framework.mobile.FechamentoDuasPartes;
import br.com.tellevia.framework.mobile.JuncaoDuasPartes;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parsed lists (retIde, retEmit, retEnderEmit, retDest, retEnderDest, retImp, retTroco,
 * retInfNFeSupl, retInfoAdic, listaVendas, listaPag) and helpers such as verificarLink,
 * fnFormatarMoeda, formatarValor and lerXMlVendaTellevia are used here but declared elsewhere in
 * the hierarchy. The sale layout methods read those lists by fixed index, so the five-argument
 * inicializaProcesso has to fill them before any sale layout is built.
 */
public class Layout extends Op_XmlRetorno {

    /**
     * The formatter picked by inicializaProcesso, used by the imprimirSetor_* methods. It stays
     * null until a printer is selected, or until a PDF entry point installs Tellevia_250. If it is
     * null, any sector call fails on the first formatting step.
     */
    private Formatacao impFormatacao = null;
    /**
     * Numeric printer code set together with impFormatacao: 0 TELLEVIA, 1 DATEC350, 2 DATEC250, 3
     * NONUS, 4 TELLEVIA250, 5 DASCOM, 6 TELLEVIA350, 7 DARUMADR2100/DRM380, 8 EPSON, 9 M10, 10 TECTOY,
     * 11 Q4, 12 TECTOY_80. The layout branches compare against these numbers, so renumbering a
     * printer changes its line breaks and QR code handling.
     */
    private int iImpressora = 0;
    /**
     * Formatter used by xmlVenda, layoutImpressaoCanc and the "sem formatação" methods. It is
     * separate from impFormatacao. The "sem formatação" methods always replace it with a Tellevia.
     * xmlVenda and layoutImpressaoCanc use whatever value it already holds.
     */
    public Formatacao format = null;
    /**
     * URL do QRCode já gerado
     */
    String qrCodeGeral = "";
    /**
     * Atributo utilizado para identificar a impressora utilizada
     */
    int impressora = 0;

    /**
     * LeiDoImposto
     */
    private int imprimirLeiImposto(StringBuffer comprovante, Context cCtx) {
        String impostoEsteDevem = "";
        // The setting selects the text. "0", "1" and "2" print one line with the total tax from
        // retImp index 5. "3" and "4" print a breakdown parsed from the item texts. Any other
        // value appends nothing. The method returns 1 in every case, and a mode "3"/"4" row with a
        // null tax text also returns 1.
        String impLeiImposto = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, cCtx);

        // The mode "0" block and the "1"/"2" block below do identical work. A null at retImp index
        // 5, or a value of 0.009 or less, prints nothing, so amounts under one cent count as no
        // tax. For example "0.005" is skipped, while "12.5" goes on to be formatted with two
        // decimals by fnFormatarMoeda.
        if (impLeiImposto.equals("0")) {
            //+++++++++++++++++++++++++++++++++++ LeiDoImposto ++++++++++++++++++++++++++++++++
            if (null == retImp.get(5)) {
            } else if (Double.parseDouble(retImp.get(5)) <= 0.009) {
            } else {
                double val = Double.parseDouble(retImp.get(5));

                String ajustarValor = fnFormatarMoeda(2, val);

                // The configured message is a template. When it holds "|", every pipe is replaced
                // by the formatted value. Otherwise the value is joined after a single space. So
                // "Tributos: |" becomes "Tributos: " followed by the value, and "Tributos" becomes
                // "Tributos " followed by the value.
                String msgLidoImposto = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, cCtx);

                if (!msgLidoImposto.isEmpty()) {
                    if (msgLidoImposto.contains("|")) {
                        impostoEsteDevem = msgLidoImposto.replace("|", ajustarValor);
                    } else {
                        impostoEsteDevem = JuncaoTresPartes.juntar(msgLidoImposto, " ", ajustarValor);
                    }
                }

                // An empty template leaves impostoEsteDevem empty, so the fixed "Vlr. Aprox.
                // Tributos " prefix is used instead. This line is appended straight to the buffer
                // with its own break, not through the formatter.
                if (impostoEsteDevem.isEmpty()) {
                    impostoEsteDevem = JuncaoDuasPartes.juntar("Vlr. Aprox. Tributos ", ajustarValor);
                }

                comprovante.append(impostoEsteDevem);
                comprovante.append("\n");
            }
        }

        // Same steps as the mode "0" block. The values "1" and "2" differ from "0" only in the
        // setting, not in what this method prints.
        if ((impLeiImposto.equals("1")) || (impLeiImposto.equals("2"))) {
            if (null == retImp.get(5)) {
            } else if (Double.parseDouble(retImp.get(5)) <= 0.009) {
            } else {
                double val = Double.parseDouble(retImp.get(5));

                String ajustarValor = fnFormatarMoeda(2, val);

                String msgLidoImposto = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, cCtx);

                if (!msgLidoImposto.isEmpty()) {
                    if (msgLidoImposto.contains("|")) {
                        impostoEsteDevem = msgLidoImposto.replace("|", ajustarValor);
                    } else {
                        impostoEsteDevem = JuncaoTresPartes.juntar(msgLidoImposto, " ", ajustarValor);
                    }
                }

                if (impostoEsteDevem.isEmpty()) {
                    impostoEsteDevem = JuncaoDuasPartes.juntar("Vlr. Aprox. Tributos ", ajustarValor);
                }

                comprovante.append(impostoEsteDevem);
                comprovante.append("\n");
            }
        }

        if ((impLeiImposto.equals("3")) || (impLeiImposto.equals("4"))) {

            // Modes "3" and "4" take the total from retImp index 3, not index 5. They subtract the
            // parsed federal, state and municipal amounts from it to get the part attributed to
            // the products.
            double vlr_Imposto = Double.parseDouble(retImp.get(3));
            double vlr_ImpostoFederal = 0.00;
            double vlr_ImpostoEstadual = 0.00;
            double vlr_ImpostoProdutos = 0.00;
            double vlr_ImpostoMunicipal = 0.00;
            String strImpostoLeiDoImpostoFormatado;

            ArrayList<String> listaVendaAux = null;
            String msgLidoImposto = null;
            // Only item rows with more than five entries carry a tax text at index 5. Shorter rows
            // add nothing to any of the three sums.
            for (int f = 0; f < listaVendas.size(); f++) {
                listaVendaAux = listaVendas.get(f);
                if (listaVendaAux.size() > 5) {
                    // A null tax text on any row returns at once. Nothing is appended for modes
                    // "3" and "4", and the sums gathered from earlier rows are discarded.
                    if (null == listaVendaAux.get(5)) {
                        return 1;
                    }

                    String str = listaVendaAux.get(5);

                    // Each pattern finds the first number with two decimals that is directly
                    // followed by the word. The unescaped "." matches any single character. For
                    // "1.20 Federal 3.40 Estadual" the federal match is "1.20 Federal"; removing
                    // the word leaves "1.20 ", and Double.valueOf trims the space, adding 1.20.
                    // Only the first match per row counts.
                    Pattern pIcmsFederal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal");
                    Matcher mIcmsFederal = pIcmsFederal.matcher(str);
                    if (!mIcmsFederal.find()) {
                        vlr_ImpostoFederal += 0.00;
                    } else {
                        vlr_ImpostoFederal += (Double.valueOf(mIcmsFederal.group(0).replace("Federal", "")));
                    }

                    Pattern pIcmsEstadual = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual");
                    Matcher mIcmsEstadual = pIcmsEstadual.matcher(str);
                    if (!mIcmsEstadual.find()) {
                        vlr_ImpostoEstadual += 0.00;
                    } else {
                        vlr_ImpostoEstadual += (Double.valueOf(mIcmsEstadual.group(0).replace("Estadual", "")));
                    }

                    Pattern pIcmsMunicipal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal");
                    Matcher mIcmsMunicipal = pIcmsMunicipal.matcher(str);
                    if (!mIcmsMunicipal.find()) {
                        vlr_ImpostoMunicipal += 0.00;
                    } else {
                        vlr_ImpostoMunicipal += (Double.valueOf(mIcmsMunicipal.group(0).replace("Municipal", "")));
                    }
                }
            }

            // Example: a total of 100.00 with 10.00 federal, 15.00 state and 2.00 municipal leaves
            // 73.00 for the products. The municipal sum is subtracted even when no IM is set and
            // the municipal amount is not printed.
            vlr_ImpostoProdutos = vlr_Imposto - (vlr_ImpostoFederal + vlr_ImpostoEstadual + vlr_ImpostoMunicipal);

            strImpostoLeiDoImpostoFormatado = fnFormatarMoeda(2, vlr_ImpostoProdutos);
            // A non-empty municipal registration (IM) setting adds the municipal amount to the
            // text. The issuer UF from settings closes the source line in both modes.
            String pszIMEmit = Utils.pesquisarValor("EMIT\\IM", 1, cCtx);
            String UF = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, cCtx);

            // Mode "3" builds the multi-line text: federal, state, the optional municipal line,
            // then the products line followed by the source line.
            if (impLeiImposto.equals("3")) {
                msgLidoImposto = "Você pagou aproximadamente:\n" +
                                 "R$ " + fnFormatarMoeda(2, vlr_ImpostoFederal) + " de tributos federais\n" +
                                 "R$ " + fnFormatarMoeda(2, vlr_ImpostoEstadual) + " de tributos estaduais\n";

                if (!pszIMEmit.isEmpty()) {
                    // The municipal amount goes through fnFormatarValor with "%.2f", while every
                    // other amount in this text uses fnFormatarMoeda with two decimals.
                    msgLidoImposto = AberturaDuasPartes.abrir(msgLidoImposto, "R$ ").append(fnFormatarValor("%.2f", Double.valueOf(vlr_ImpostoMunicipal))).append(" de tributos municipais\n").toString();
                }

                msgLidoImposto = AberturaDuasPartes.abrir(msgLidoImposto, "R$ ").append(fnFormatarMoeda(2, Double.valueOf(vlr_ImpostoProdutos))).append(" pelos produtos\n" + "Fonte: IBPT/").append(UF).toString();
            }

            // Mode "4" builds a single line. With an IM set, " e " becomes " , " and " e Municipal
            // " plus the amount is appended. So "Trib aprox R$: 10 Federal e 15 Estadual" turns
            // into "Trib aprox R$: 10 Federal , 15 Estadual e Municipal 2" before the source line
            // is added on a new line.
            if (impLeiImposto.equals("4")) {
                msgLidoImposto = "Trib aprox R$: " + fnFormatarMoeda(2, vlr_ImpostoFederal) + " Federal" +
                        " e " + fnFormatarMoeda(2, vlr_ImpostoEstadual) + " Estadual";

                if (!pszIMEmit.isEmpty()) {
                    msgLidoImposto = AberturaDuasPartes.abrir(msgLidoImposto.replace(" e ", " , "), " e Municipal ").append(fnFormatarMoeda(2, Double.valueOf(vlr_ImpostoMunicipal))).toString();
                }
                msgLidoImposto = msgLidoImposto.concat("\nFonte: IBPT/" + UF);
            }

            // Unlike modes "0" to "2", the breakdown is written through the formatter's
            // escreverPadrao rather than appended directly, and a line break follows it.
            getImpFormatacao().escreverPadrao(msgLidoImposto, comprovante);
            comprovante.append("\n");
        }
        return 1;
    }

    /**
     * Efetua a montagem do cabeçalho do layout do cancelamento de uma emissão de NFC-e.
     *
     * @param execucao objeto a ser inserido o layout retornado
     * @param context  Contexto da intent
     * @return 1
     */
    private int imprimirSetorCancelar_I(StringBuffer execucao, Context context) {

        //logotipo normal logotipo_box
        getImpFormatacao().logotipo(execucao, true);
        // These sector headers call the logo pair in the order true then false, and then
        // reiniciarParam before any text. xmlVenda and layoutImpressaoCanc call reiniciarParam
        // before the pair instead.
        getImpFormatacao().logotipo(execucao, false);

        getImpFormatacao().reiniciarParam(execucao);

        // The cancellation header reads the issuer from stored EMIT settings rather than from
        // retEmit. So it does not depend on a parsed sale XML; only the formatter has to be
        // selected first.
        String strTemp = Utils.pesquisarValor("EMIT\\xNome", 1, context);
        // Each bold write in this class is followed by a second negrito call with an empty string
        // and false. New bold text should keep that pairing.
        getImpFormatacao().negrito(execucao, strTemp, true);
        getImpFormatacao().negrito(execucao, "", false);

        String pszIMEmit = Utils.pesquisarValor("EMIT\\IM", 1, context);
        // The municipal registration goes on the name's line, after three spaces, only when
        // Utils.fnTaVazio reports the setting as filled.
        if (!Utils.fnTaVazio(pszIMEmit)) {
            execucao.append("   I.M-" + pszIMEmit);
        }

        execucao.append("\n");
        String pszCnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
        // The nested calls slice the CNPJ at 0-2, 2-5, 5-8, 8-12 and 12-14, with the separators
        // ".", ".", "/" and "-". This is the same layout that xmlVenda builds with substring for a
        // 14-character document.
        execucao.append("CNPJ-" + FechamentoTrecho.fechar(pszCnpj, 12, 14, AcrescimoTrecho.acrescentar(pszCnpj, 8, 12, AcrescimoTrecho.acrescentar(pszCnpj, 5, 8, AcrescimoTrecho.acrescentar(pszCnpj, 2, 5, AcrescimoTrecho.acrescentar(pszCnpj, 0, 2, new StringBuilder(), "."), "."), "/"), "-")) + "\n");

        // Here I.E. gets its own line, while the sale header puts it after the CNPJ on the same
        // line.
        execucao.append("I.E-" + Utils.pesquisarValor("EMIT\\IE", 1, context));
        execucao.append("\n");

        // The address parts are joined as street,number,district,city-UF with no spaces. An empty
        // part leaves two adjacent commas.
        execucao.append(Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, context) + "," + Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, context) + "," +
                Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, context) + "," + Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, context) + "-" +
                Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context));
        execucao.append("\n");
        return 1;

    }

    /**
     * Efetua a montagem do layout do cancelamento de uma emissão de NFC-e.
     *
     * @param execucao       objeto a ser inserido o layout retornado
     * @param numero         número da NFC-e que será cancelada
     * @param serie          série da NFC-e que será cancelada
     * @param chave          chave da NFC-e que será cancelada
     * @param protocolCanc   protocolo de cancelamento
     * @param contigencia    efetua o layout da contingencia
     * @param context        Contexto da intent
     * @return 1
     */
    private int imprimirSetorCancelar_II(StringBuffer execucao, String numero, String serie, String chave,
                                         String protocolCanc, boolean contigencia, Context context) {
        // The body opens and closes the title with rulers. Only the title wording depends on the
        // contingency flag.
        getImpFormatacao().linhaDivisoria(execucao);
        execucao.append("\n");

        //titulo - Cancelamento NFC-e
        String cTitulo;
        // contigencia selects the offline title here and, further down, drops the two protocol
        // lines.
        if (contigencia) {
            cTitulo = Utils.D_ASTERISCO + "Cancelamento NFCe EM CONTINGÊNCIA OFF-LINE" + Utils.D_ASTERISCO;
        } else {
            cTitulo = Utils.D_ASTERISCO + "Cancelamento NFCe" + Utils.D_ASTERISCO;
        }

        getImpFormatacao().escreverPadrao(cTitulo, execucao);
        execucao.append("\n");

        getImpFormatacao().linhaDivisoria(execucao);
        execucao.append("\n");

        // NFC-e cancelada
        cTitulo = Utils.D_ASTERISCO + "Número NFCe Cancelada " + numero + " Série " + serie + Utils.D_ASTERISCO;
        // Number and series are printed as given, with leading zeros kept. The "sem formatação"
        // path passes the number through Integer.valueOf instead.
        getImpFormatacao().escreverPadrao(cTitulo, execucao);
        execucao.append("\n");


        // The key is printed only when fnTaVazio reports content. It is then cut into eleven
        // groups of four with substring, so it must have at least 44 characters or substring
        // throws StringIndexOutOfBoundsException.
        if (!Utils.fnTaVazio(chave)) {
            // Chave de acesso cancelada
            cTitulo = JuncaoTresPartes.juntar(Utils.D_ASTERISCO, "CHAVE DE ACESSO NFCe CANCELADA", Utils.D_ASTERISCO);

            getImpFormatacao().escreverPadrao(cTitulo, execucao);
            execucao.append("\n");

            cTitulo = Utils.D_ASTERISCO + chave.substring(0, 4) + " " + chave.substring(4, 8) + " " +
                    chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20) + " " +
                    chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " +
                    chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44) + Utils.D_ASTERISCO;

            // The grouped key is written in condensed mode, which is switched off right after so
            // the protocol lines return to the normal size.
            getImpFormatacao().condensado(execucao, true, true);
            getImpFormatacao().escreverPadrao(cTitulo, execucao);
            getImpFormatacao().condensado(execucao, false, true);
            execucao.append("\n");
        }

        // The protocol title and value are written only outside contingency, each followed by a
        // line break.
        if (!contigencia) {
            // Protocolo de cancelamento
            cTitulo = JuncaoTresPartes.juntar(Utils.D_ASTERISCO, "Protocolo de Autorização de Cancelamento", Utils.D_ASTERISCO);
            getImpFormatacao().escreverPadrao(cTitulo, execucao);
            execucao.append("\n");

            cTitulo = Utils.D_ASTERISCO + protocolCanc + Utils.D_ASTERISCO;
            getImpFormatacao().escreverPadrao(cTitulo, execucao);
            execucao.append("\n");
        }

        // The trailing blank lines come from QtdLinhas. "0" means 5 lines; any other value is
        // parsed with Integer.parseInt, so an empty or non-numeric setting throws
        // NumberFormatException. layoutImpressaoCanc turns the same 0 into 4.
        String qtdLinhas = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context);
        int quantidadeLinha;
        if (qtdLinhas.equals("0")) {
            quantidadeLinha = 5;
        } else {
            quantidadeLinha = Integer.parseInt(qtdLinhas);
        }

        for (int f = 0; f < quantidadeLinha; f++) {
            execucao.append("\n");
        }

        return 1;
    }

    /**
     * Efetua a montagem do layout do Cabeçalho.
     *
     * @param execucao objeto a ser inserido o layout retornado
     * @return 1
     */
    private int imprimirSetor_I(StringBuffer execucao) {

        //logotipo normal logotipo_box
        getImpFormatacao().logotipo(execucao, true);
        getImpFormatacao().logotipo(execucao, false);

        getImpFormatacao().reiniciarParam(execucao);

        // retEmit holds the issuer at fixed indexes: 0 CNPJ, 1 name, 2 I.E. and, when present, 3
        // I.M.
        String strTemp = retEmit.get(1);
        getImpFormatacao().negrito(execucao, strTemp, true);
        getImpFormatacao().negrito(execucao, "", false);

        // The I.M. is optional. It prints only when retEmit has at least four entries and index 3
        // is not null.
        if (retEmit.size() >= 4 && retEmit.get(3) != null) {
            execucao.append("   I.M-" + retEmit.get(3));
        }
        execucao.append("\n");

        // CNPJ and I.E. share one line here, separated by three spaces.
        execucao.append("CNPJ-" + FechamentoTrecho.fechar(retEmit.get(0), 12, 14, AcrescimoTrecho.acrescentar(retEmit.get(0), 8, 12, AcrescimoTrecho.acrescentar(retEmit.get(0), 5, 8, AcrescimoTrecho.acrescentar(retEmit.get(0), 2, 5, AcrescimoTrecho.acrescentar(retEmit.get(0), 0, 2, new StringBuilder(), "."), "."), "/"), "-")) + "   ");
        execucao.append("I.E-" + retEmit.get(2));
        execucao.append("\n");
        // retEnderEmit indexes 0 to 4 are joined in the same street, number, district, city and UF
        // order that the cancellation header reads from settings. A null entry is printed as the
        // text "null" by string concatenation.
        execucao.append(
                retEnderEmit.get(0) + "," + retEnderEmit.get(1) + "," +
                        retEnderEmit.get(2) + "," + retEnderEmit.get(3) + "-" + retEnderEmit.get(4));

        execucao.append("\n");

        return 1;

    }

    /**
     * Efetua a montagem do layout do título do documento.
     *
     * @param execucao    objeto a ser inserido o layout retornado
     * @param reImpressao Efetua o layout da reimpressao
     * @return 1
     */
    private int imprimirSetor_II(StringBuffer execucao, int reImpressao) {

        getImpFormatacao().linhaDivisoria(execucao);
        execucao.append("\n");

        //<!--Reimpressao pode NAO ter valor fiscal-->
        String tmensagem = "";
        // reImpressao equal to 0 marks a reprint, and any other value a normal print. The same
        // test guards the warning in the totals sector and the identification sector, so one
        // reprint shows this text three times.
        if (reImpressao == 0) {
            getImpFormatacao().negrito(execucao, Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
        }

        //<!--Documento Auxiliar da Nota Fiscal de Consumidor Eletronica-->
        //<!--10 troca descrição da NFCe -->
        getImpFormatacao().condensado(execucao, true, true);

        // Printer codes 1 and 7 get the full title on one line. The other codes split it into two
        // writes, and code 10 also forces a break inside the second part.
        if (getiImpressora() == 1 || getiImpressora() == 7) {
            getImpFormatacao().escreverPadrao(Utils.D_ASTERISCO + "DOCUMENTO AUXILIAR DA NOTA FISCAL DE CONSUMIDOR ELETRÔNICA" + Utils.D_ASTERISCO, execucao);
            execucao.append("\n");
        } else {
            getImpFormatacao().escreverPadrao(Utils.D_ASTERISCO + "DOCUMENTO AUXILIAR" + Utils.D_ASTERISCO, execucao);
            execucao.append("\n");
            if (getiImpressora() == 10) {
                getImpFormatacao().escreverPadrao(Utils.D_ASTERISCO + "  DA NOTA FISCAL DE CONSUMIDOR \n          ELETRÔNICA" + Utils.D_ASTERISCO, execucao);
            } else {
                getImpFormatacao().escreverPadrao(JuncaoTresPartes.juntar(Utils.D_ASTERISCO, "DA NOTA FISCAL DE CONSUMIDOR ELETRÔNICA", Utils.D_ASTERISCO), execucao);
            }
            execucao.append("\n");
        }
        getImpFormatacao().condensado(execucao, false, true);

        // retIde index 7 is the emission type, and "9" selects the contingency banner. The same
        // value also decides whether the next sector lists the items.
        if (retIde.get(7).equals("9")) {
            getImpFormatacao().linhaDivisoria(execucao);
            execucao.append("\n");

            // Codes 2, 9 and 10 get a shorter underscore banner than the other printers. Moving a
            // code in or out of this test changes the banner width for that printer.
            if (getiImpressora() == 2 || getiImpressora() == 9 || getiImpressora() == 10) {
                tmensagem = "___ EMITIDA EM CONTINGÊNCIA ____\n" + "___ Pendente de autorização ____\n";
            } else {
                tmensagem = "____________ EMITIDA EM CONTINGÊNCIA ___________\n" + "____________ Pendente de autorização ___________\n";
            }
            getImpFormatacao().negrito(execucao, tmensagem, true);
            getImpFormatacao().negrito(execucao, "", false);
        }

        return 1;

    }

    /**
     * Efetua a montagem do layout dos itens da venda.
     *
     * @param execucao objeto a ser inserido o layout retornado
     * @param context  Contexto da intent
     * @return 1
     */
    private int imprimirSetor_III(StringBuffer execucao, Context context) {
        String tipoEmissao = retIde.get(7);
        String pszImpCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);

        // Items are listed only for contingency emissions or when ImpressaoCompleta is "1".
        // Otherwise the sector appends nothing, although the item count in the totals still uses
        // the whole list.
        if (tipoEmissao.equals("9") || pszImpCompleta.equals("1")) {
            getImpFormatacao().linhaDivisoria(execucao);
            execucao.append("\n");

            getImpFormatacao().condensado(execucao, true, true);
            String negrito = "Cod." + Utils.D_ASTERISCO + "Desc" + Utils.D_ASTERISCO + "Qtde" + Utils.D_ASTERISCO + "Un" + Utils.D_ASTERISCO + "VlrUnit" + Utils.D_ASTERISCO + "VlrTot";
            getImpFormatacao().negrito(execucao, negrito, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
            // LayoutImpressao "2" drops the ruler under the column heads, as the other sectors do
            // for that layout.
            if (!Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context).equals("2")) {
                getImpFormatacao().linhaDivisoria(execucao);
                execucao.append("\n");
            }

            ArrayList<String> listaVendaAux = null;
            for (int f = 0; f < listaVendas.size(); f++) {
                listaVendaAux = listaVendas.get(f);

                // Row indexes are 0 code, 1 description, 2 quantity, 3 unit and 4 unit price.
                // Utils.arredondarTruncar cuts the price to two decimals and the quantity to four
                // before multiplying, then cuts the product to two decimals. For example, 2.50 at
                // 3 units gives a line total of 7.50.
                String vlrTemp = listaVendaAux.get(4);
                double dconv = Double.parseDouble(vlrTemp);
                dconv = Utils.arredondarTruncar(dconv, 2, context);
                String vlrTemp2 = listaVendaAux.get(2);
                double dconv2 = Utils.arredondarTruncar(Double.parseDouble(vlrTemp2), 4, context);
                double dVlrTot = Utils.arredondarTruncar(dconv * dconv2, 2, context);

                String pszCodItem = listaVendaAux.get(0);
                String pszDesc = Utils.fnRetiraCaracteresEspeciais(listaVendaAux.get(1));
                String strTemp = fnFormatarMoeda(4, dconv2);

                String aux = listaVendaAux.get(3);
                String aux2 = fnFormatarMoeda(2, dconv);
                String strVlrTot = fnFormatarMoeda(2, dVlrTot);
                // Fields are joined by Utils.D_ASTERISCO in the order code, description, quantity,
                // unit, "X", unit price, total. The heading names the same columns without the
                // "X". escreverVenda receives the whole joined row.
                getImpFormatacao().escreverVenda(AberturaTexto.abrir(pszCodItem).append(Utils.D_ASTERISCO).append(pszDesc).append(Utils.D_ASTERISCO).append(strTemp).append(Utils.D_ASTERISCO).append(aux).append(Utils.D_ASTERISCO).append("X").append(Utils.D_ASTERISCO).append(aux2).append(Utils.D_ASTERISCO).append(strVlrTot).toString(), execucao);

                listaVendaAux = new ArrayList<String>();
            }
            getImpFormatacao().condensado(execucao, false, true);
        }
        return 1;
    }

    /**
     * Efetua a montagem do layout do Valor Total.
     *
     * @param execucao    objeto a ser inserido o layout retornado
     * @param htEntrada   Lista com dados adicionais enviados pela GNe
     * @param reImpressao Efetua o layout da reimpressao
     * @param context     Contexto da intent
     * @return 1
     */
    private int imprimirSetor_IV(StringBuffer execucao, HashMap<String, String> htEntrada, int reImpressao, Context context) {

        // The layout is read once and reused below. Layout "2" removes rulers, prints the total in
        // expanded text as "TOTAL R$", and makes the payment heading bold.
        String layout = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
        if (!layout.equals("2")) {
            getImpFormatacao().linhaDivisoria(execucao);
            execucao.append("\n");
        }

        // The count is the size of listaVendas padded to three digits, so 7 items print "007"
        // whether or not the items themselves were listed.
        String impresao = "QTD. TOTAL DE ITENS" + Utils.D_ASTERISCO + (fnFormatarValor("%03d", listaVendas.size()));
        getImpFormatacao().escreverPadrao(impresao, execucao);
        execucao.append("\n");

        // retImp indexes 0, 1 and 2 hold discount, addition and total. An optional index 6 is
        // added to the total, so 100.00 with 5.00 at index 6 prints 105.00. A null or non-numeric
        // value in the first three throws from parseDouble.
        double dVlrImpostoDesconto = Double.parseDouble(retImp.get(0));
        double dVlrImpostoAcrescimo = Double.parseDouble(retImp.get(1));
        double dVlrTotal = Double.parseDouble(retImp.get(2));
        if (retImp.size() >= 7 && retImp.get(6) != null) {
            dVlrTotal += Double.parseDouble(retImp.get(6));
        }

        //<!--Valor Total-->
        if (!layout.equals("2")) {
            impresao = AberturaDuasPartes.abrir("VALOR TOTAL R$", Utils.D_ASTERISCO).append(fnFormatarMoeda(2, Double.valueOf(dVlrTotal))).toString();
            getImpFormatacao().escreverPadrao(impresao, execucao);
            execucao.append("\n");
        } else {
            impresao = "TOTAL R$" + Utils.D_ASTERISCO + " " + Utils.D_ASTERISCO + fnFormatarMoeda(2, dVlrTotal);
            getImpFormatacao().expandido(execucao, impresao, true);
            getImpFormatacao().expandido(execucao, "", false);
        }

        // Imprime o desconto quando existir
        if (dVlrImpostoDesconto > 0) {
            impresao = AberturaDuasPartes.abrir("DESCONTO", Utils.D_ASTERISCO).append(fnFormatarMoeda(2, Double.valueOf(dVlrImpostoDesconto))).toString();
            getImpFormatacao().escreverPadrao(impresao, execucao);
            execucao.append("\n");
        }
        // Imprimi acrescimo caso este exista
        if (dVlrImpostoAcrescimo > 0) {
            impresao = AberturaDuasPartes.abrir("ACRÉSCIMO (Outras despesas)", Utils.D_ASTERISCO).append(fnFormatarMoeda(2, Double.valueOf(dVlrImpostoAcrescimo))).toString();
            getImpFormatacao().escreverPadrao(impresao, execucao);
            execucao.append("\n");
        }
        // Imprimi Valor a Pagar (Valor Total - Descontos ou Acrescimos) caso estes existam
        if (dVlrImpostoDesconto > 0 || dVlrImpostoAcrescimo > 0) {
            // This line is shown only when a discount or an addition exists, as total minus
            // discount plus addition. So 105.00 with 10.00 off and 2.00 added prints 97.00, in
            // bold.
            double dVlrTotalAux = (dVlrTotal - dVlrImpostoDesconto) + dVlrImpostoAcrescimo;
            impresao = AberturaDuasPartes.abrir("VALOR A PAGAR R$", Utils.D_ASTERISCO).append(fnFormatarMoeda(2, Double.valueOf(dVlrTotalAux))).toString();
            getImpFormatacao().negrito(execucao, impresao, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
        }

        if (!layout.equals("2")) {
            impresao = JuncaoTresPartes.juntar("FORMA DE PAGAMENTO", Utils.D_ASTERISCO, "Valor Pago R$");
            getImpFormatacao().escreverPadrao(impresao, execucao);
        } else {
            //<!--Forma de pagamento-->
            impresao = JuncaoTresPartes.juntar("FORMA DE PAGAMENTO", Utils.D_ASTERISCO, "Valor Pago R$");
            getImpFormatacao().negrito(execucao, impresao, true);
            getImpFormatacao().negrito(execucao, "", false);
        }

        execucao.append("\n");
        double vlTroco = 0.00;

        //############### TROCO ##################
        String ajustarValorFPgto = Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, context);
        double dvalor = 0;
        ArrayList<String> listaPayAux = null;
        for (int f = 0; f < listaPag.size(); f++) {
            listaPayAux = listaPag.get(f);
            String pszForma1;

            // A numeric payment type is turned into a label by indicesPagamento(int). A
            // non-numeric one is passed to the String overload first, and that result is passed to
            // the outer call.
            if (listaPayAux.get(0).matches("[0-9]+")) {
                pszForma1 = Utils.indicesPagamento(Integer.parseInt(listaPayAux.get(0)));
            } else {
                pszForma1 = Utils.indicesPagamento(Utils.indicesPagamento(listaPayAux.get(0)));
            }

            // A label of 40 or more characters gets Utils.D_CERQUILHA appended before the value
            // separator.
            if (pszForma1.length() >= 40) {
                pszForma1 = AberturaTexto.abrir(pszForma1).append(Utils.D_CERQUILHA).toString();
            }

            String vlrTemp = listaPayAux.get(1);
            double dConv;
            dConv = Double.parseDouble(vlrTemp);
            // dvalor keeps the running sum of paid amounts. The change for the last payment is
            // computed from it.
            dvalor += dConv;

            // Only with AjustarValorFPgto "1", and only on the last payment, the change is
            // VALORPGTO minus the sum, cut to two decimals. Below 0.01 it becomes 0; otherwise it
            // is added to the printed amount. Payments of 30.00 and 50.00 with VALORPGTO 100.00
            // give a change of 20.00, and the last line shows 70.00.
            if (ajustarValorFPgto.equals("1") && f == listaPag.size() - 1) {
                if (htEntrada.get("VALORPGTO") != null) {
                    vlTroco = Double.valueOf(htEntrada.get("VALORPGTO")) - dvalor;
                    vlTroco = Utils.arredondarTruncar(vlTroco, 2, context);

                    if (vlTroco < 0.01) {
                        vlTroco = 0.00;
                    } else {
                        dConv = dConv + vlTroco;
                    }
                } else {
                    // Without VALORPGTO, the stored TrocoUltimaNFCe value is used. An empty value
                    // prints the last payment as 0. A stored value becomes vlTroco and is added to
                    // the printed amount, unless VersaoNT matches "4.00" or "400".
                    String pszTmp = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
                    if (pszTmp.isEmpty()) {
                        dConv = 0;
                    } else {
                        vlTroco = Double.parseDouble(pszTmp);

                        String pszVersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
                        if (!pszVersaoNT.matches("4\\.?00")) {
                            dConv = dConv + vlTroco;
                        }
                    }
                }
            }

            String strTemp = fnFormatarMoeda(2, Double.valueOf(dConv));
            String linha = AberturaTexto.abrir(pszForma1).append(Utils.D_ASTERISCO).append(strTemp).toString();
            getImpFormatacao().escreverPadrao(linha, execucao);
            execucao.append("\n");

            listaPayAux = new ArrayList<String>();
        }
        //############### TROCO ##################
        if (htEntrada.get("TROCO") != null) {
            vlTroco = Double.valueOf(htEntrada.get("TROCO"));
            impresao = "TROCO" + Utils.D_ASTERISCO + fnFormatarMoeda(2, Double.valueOf(vlTroco));
            getImpFormatacao().escreverPadrao(impresao, execucao);
            execucao.append("\n");
        } else if (!ajustarValorFPgto.equals("1")) {
            if ((retTroco != null)) {
                vlTroco = Double.parseDouble(retTroco.get(0));
                if (vlTroco >= 0.01) {
                    impresao = "TROCO" + Utils.D_ASTERISCO + fnFormatarMoeda(2, vlTroco);
                    getImpFormatacao().escreverPadrao(impresao, execucao);
                }
            }
        } else {
            // With adjustment on and no computed change, the stored TrocoUltimaNFCe value is
            // parsed directly, so an empty stored value throws NumberFormatException here.
            if (vlTroco >= 0.01) {
                impresao = "TROCO" + Utils.D_ASTERISCO + fnFormatarMoeda(2, Double.valueOf(vlTroco));
                getImpFormatacao().escreverPadrao(impresao, execucao);
                execucao.append("\n");
            } else {
                String pszTmp = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context);
                vlTroco = (Double.parseDouble(pszTmp));
                if (vlTroco >= 0.01) {
                    impresao = "TROCO" + Utils.D_ASTERISCO + fnFormatarMoeda(2, Double.valueOf(vlTroco));
                    getImpFormatacao().escreverPadrao(impresao, execucao);
                    execucao.append("\n");
                }
            }
        }
        // The change shown, or 0, is stored through fnFormatarValor with "%.2f", so the next sale
        // can fall back on it. xmlVenda stores an empty string in the same setting when no change
        // prints.
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", fnFormatarValor("%.2f", Double.valueOf(vlTroco)), 1, context);

        //Verifica se eh reimpressao
        if (reImpressao == 0) {
            String pszTmp = Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(execucao, pszTmp, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
        }

        return 1;
    }

    /**
     * Efetua a montagem do layout da consulta pela chave de acesso.
     *
     * @param execucao objeto a ser inserido o layout retornado
     * @param context  Contexto da intent
     * @return 1
     */
    private int imprimirSetor_VI(StringBuffer execucao, Context context) {
        String mensagem;

        if (!Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context).equals("2")) {
            getImpFormatacao().linhaDivisoria(execucao);
            execucao.append("\n");
        }
        getImpFormatacao().condensado(execucao, true, true);
        getImpFormatacao().centralizar(execucao, true);

        // retIde index 10 is the environment code. Any value other than "1" adds the homologation
        // warning. Integer.parseInt of the same text picks the consult link, so a non-numeric
        // value throws NumberFormatException.
        String ambiente = retIde.get(10);

        if (!ambiente.equals("1")) {
            mensagem = "EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL";
            getImpFormatacao().escreverPadrao(mensagem, execucao);
            execucao.append("\n");
        }

        mensagem = "Consulte pela Chave de Acesso em";
        getImpFormatacao().negrito(execucao, mensagem, true);
        getImpFormatacao().negrito(execucao, "", false);
        execucao.append("\n");

        String link = verificarLink(Integer.parseInt(ambiente));
        getImpFormatacao().escreverPadrao(link, execucao);
        execucao.append("\n");

        // Utils.retWS[2] holds the access key, which is sliced up to position 44 and printed as
        // eleven groups of four. Printers 10 and 12 break the line after the sixth group, and the
        // others keep one line. Both branches build the first 24 characters the same way and
        // differ only in aux.
        String strTemp = Utils.retWS[2];
        StringBuilder sbChave;
        String aux;
        if (getiImpressora() == 12 || getiImpressora() == 10) {
            sbChave = AcrescimoTrecho.acrescentar(strTemp, 16, 20, AcrescimoTrecho.acrescentar(strTemp, 12, 16, AcrescimoTrecho.acrescentar(strTemp, 8, 12, AcrescimoTrecho.acrescentar(strTemp, 4, 8, AcrescimoTrecho.acrescentar(strTemp, 0, 4, new StringBuilder(), " "), " "), " "), " "), " ").append(strTemp.substring(20, 24));
            aux = " \n";
        } else {
            sbChave = AcrescimoTrecho.acrescentar(strTemp, 16, 20, AcrescimoTrecho.acrescentar(strTemp, 12, 16, AcrescimoTrecho.acrescentar(strTemp, 8, 12, AcrescimoTrecho.acrescentar(strTemp, 4, 8, AcrescimoTrecho.acrescentar(strTemp, 0, 4, new StringBuilder(), " "), " "), " "), " "), " ").append(strTemp.substring(20, 24));
            aux = " ";
        }

        // The last five groups are appended after aux, and FechamentoTrecho.fechar closes the
        // string with the 40-44 slice.
        strTemp = FechamentoTrecho.fechar(strTemp, 40, 44, AcrescimoTrecho.acrescentar(strTemp, 36, 40, AcrescimoTrecho.acrescentar(strTemp, 32, 36, AcrescimoTrecho.acrescentar(strTemp, 28, 32, AcrescimoTrecho.acrescentar(strTemp, 24, 28, sbChave.append(aux), " "), " "), " "), " "));
        getImpFormatacao().escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        getImpFormatacao().centralizar(execucao, false);
        getImpFormatacao().condensado(execucao, false, true);
        return 1;
    }

    /**
     * Efetua a montagem do layout do Consumidor.
     *
     * @param execucao objeto a ser inserido o layout retornado
     * @param context  Contexto da intent
     * @return 1
     */
    private int imprimirSetor_VII(StringBuffer execucao, Context context) {

        String layout = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context);
        String pszMsg;

        // Layout "3" prints nothing here because imprimirSetor_VIIIa writes the consumer next to
        // the QR code instead.
        if (!layout.equals("3")) {

            if (!layout.equals("2")) {
                getImpFormatacao().linhaDivisoria(execucao);
                execucao.append("\n");
            }

            getImpFormatacao().centralizar(execucao, true);

            // retDest indexes are 0 CPF, 1 CNPJ, 2 foreign ID and 3 name, and the first non-null
            // document wins. A CPF is sliced 0-3, 3-6, 6-9 and 9-11, so "12345678901" prints as
            // "123.456.789-01", and fewer than 11 characters throws.
            if (retDest.size() > 0) {
                if (retDest.get(0) != null) {
                    String cpf = (( retDest.get(0)).substring(0, 3)) + ("." + ( retDest.get(0)).substring(3, 6)) + ("." + ( retDest.get(0)).substring(6, 9)) + "-" + ( retDest.get(0)).substring(9, 11);
                    pszMsg = JuncaoDuasPartes.juntar("CONSUMIDOR - CPF ", cpf);
                } else if (retDest.get(1) != null) {
                    String cnpj = FechamentoTrecho.fechar(retDest.get(1), 12, 14, AcrescimoTrecho.acrescentar(retDest.get(1), 8, 12, AcrescimoTrecho.acrescentar(retDest.get(1), 5, 8, AcrescimoTrecho.acrescentar(retDest.get(1), 2, 5, AcrescimoTrecho.acrescentar(retDest.get(1), 0, 2, new StringBuilder(), "."), "."), "/"), "-"));
                    pszMsg = JuncaoDuasPartes.juntar("CONSUMIDOR - CNPJ ", cnpj);
                } else if (retDest.get(2) != null) {
                    pszMsg = JuncaoDuasPartes.juntar("CONSUMIDOR - ID Estrangeiro ", ( retDest.get(2)));
                } else {
                    // When all three documents are null, null is passed to negrito as the text.
                    pszMsg = null;
                }
                getImpFormatacao().negrito(execucao, pszMsg, true);
                getImpFormatacao().negrito(execucao, "", false);

                // The name follows after " - " when retDest has at least four entries.
                if (retDest.size() >= 4) {
                    pszMsg = " - " + ( retDest.get(3));
                    getImpFormatacao().escreverPadrao(pszMsg, execucao);
                }

                // The address is built piece by piece, skipping null parts: street ", ", number ",
                // ", district ", ", city " - ", then UF. So a street, number and UF alone give " -
                // Rua A, 10, SP".
                if (retEnderDest.size() > 0) {
                    pszMsg = " - ";

                    if (retEnderDest.get(0) != null) {
                        pszMsg = FechamentoDuasPartes.fechar(new StringBuilder(" - "), retEnderDest.get(0), ", ");
                    }
                    if (retEnderDest.get(1) != null) {
                        pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(1)).append(", ").toString();
                    }
                    if (retEnderDest.get(2) != null) {
                        pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(2)).append(", ").toString();
                    }
                    if (retEnderDest.get(3) != null) {
                        pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(3)).append(" - ").toString();
                    }
                    if (retEnderDest.get(4) != null) {
                        pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(4)).toString();
                    }
                    getImpFormatacao().escreverPadrao(pszMsg, execucao);
                }
            } else {
                // Nao identificado
                getImpFormatacao().negrito(execucao, "CONSUMIDOR NÃO IDENTIFICADO", true);
                getImpFormatacao().negrito(execucao, "", false);
            }
            execucao.append("\n");
            getImpFormatacao().centralizar(execucao, false);
        }

        return 1;
    }

    /**
     * Efetua a montagem do layout da identificação da NFC-e, autorização e QRCode.
     *
     * @param execucao    objeto a ser inserido o layout retornado
     * @param reImpressao Efetua o layout da reimpressao
     * @param interNota   Efetua o layout da via do estabelecimento
     * @param context     Contexto da intent
     * @return 1
     */
    private int imprimirSetor_VIII(StringBuffer execucao, int reImpressao, boolean interNota, Context context) {
        if (!Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context).equals("2")) {
            getImpFormatacao().linhaDivisoria(execucao);
            execucao.append("\n");
        }
        getImpFormatacao().condensado(execucao, true, true);
        getImpFormatacao().centralizar(execucao, true);

        // The emission date loses its dashes and its "T". A value shaped YYYY-MM-DDThh:mm:ss-HH:MM
        // becomes 21 characters. The slices 6-8, 4-6 and 0-4 give "DD/MM/YYYY ", and substring(8,
        // length - 5) adds "hh:mm:ss", dropping the offset digits.
        String data = retIde.get(2).replace("-", "").replace("T", "");
        String dataEmi = AcrescimoTrecho.acrescentar(data, 0, 4, AcrescimoTrecho.acrescentar(data, 4, 6, AcrescimoTrecho.acrescentar(data, 6, 8, new StringBuilder(), "/"), "/"), " ").append(data.substring(8, data.length() - 5)).toString();
        // Printers 2 and 10 move the date to its own line. The others keep number, series and date
        // together.
        String nfce = getiImpressora() != 2 && getiImpressora() != 10
                ? new StringBuilder("NFC-e n. ").append(retIde.get(1)).append(" Série ").append(retIde.get(6)).append(" ").append(dataEmi).toString()
                : new StringBuilder("NFC-e n. ").append(retIde.get(1)).append(" Série ").append(retIde.get(6)).append("\n").append(dataEmi).toString();
        getImpFormatacao().negrito(execucao, nfce, true);
        getImpFormatacao().negrito(execucao, "", false);
        execucao.append("\n");

        String tipoEmissao = retIde.get(7);
        String ambiente = retIde.get(10);
        // Emission type "1" prints the protocol and the authorization date. Environment "3" keeps
        // the emission date in dataEmi. Otherwise a non-null Utils.retWS[3] is sliced 8-10, 5-7,
        // 0-4 and 11-19 into "DD/MM/YYYY hh:mm:ss", and a null keeps the emission date.
        if (tipoEmissao.equals("1")) {
            if (!ambiente.equals("3")) {
                String dataAutorizacao = Utils.retWS[3];
                if (dataAutorizacao != null) {
                    dataEmi = FechamentoTrecho.fechar(dataAutorizacao, 11, 19, AcrescimoTrecho.acrescentar(dataAutorizacao, 0, 4, AcrescimoTrecho.acrescentar(dataAutorizacao, 5, 7, AcrescimoTrecho.acrescentar(dataAutorizacao, 8, 10, new StringBuilder(), "/"), "/"), " "));
                }
            }
            String protocolo = getiImpressora() == 10 ? "Protocolo autorização \n" : "Protocolo autorização ";
            getImpFormatacao().negrito(execucao, protocolo, true);
            getImpFormatacao().negrito(execucao, "", false);
            // retWS[1] is the authorization protocol. A null skips the number but still prints the
            // label and the line break.
            String nProt = Utils.retWS[1];
            if (nProt != null) {
                getImpFormatacao().escreverPadrao(nProt, execucao);
            }
            execucao.append("\n");
            String dataAut = getiImpressora() == 10 ? "Data autorização \n" : "Data autorização ";
            getImpFormatacao().negrito(execucao, dataAut, true);
            getImpFormatacao().negrito(execucao, "", false);
            getImpFormatacao().escreverPadrao(dataEmi, execucao);
            execucao.append("\n");

            // Mensagens da SEFAZ impressas quando o código de retorno é o configurado
            char[] vetCodImpressao = new char[4];
            // The configured code is read into a four-character buffer and trimmed before it is
            // compared with retWS[6]. On a match, retWS[7] is split on "|" and each part is
            // printed in bold on its own line.
            Utils.retornarValorTag("CONFIGURACAO\\CodImpressaoSEFAZ", vetCodImpressao, 1, context);
            String codRetorno = Utils.retWS[6];
            if (codRetorno != null && codRetorno.equals(String.valueOf(vetCodImpressao).trim())) {
                for (String linha : Utils.retWS[7].split("\\|")) {
                    getImpFormatacao().negrito(execucao, linha, true);
                    getImpFormatacao().negrito(execucao, "", false);
                    execucao.append("\n");
                }
            }
        } else {
            getImpFormatacao().negrito(execucao, "EMITIDA EM CONTINGÊNCIA\nPendente de autorização", true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
            // For any other emission type, interNota picks the establishment copy label instead of
            // the customer copy.
            String via = interNota ? "Via Estabelecimento" : "Via Cliente";
            getImpFormatacao().escreverPadrao(via, execucao);
        }
        execucao.append("\n");

        String urlQrCode;
        if (retInfNFeSupl.get(0) != null) {
            urlQrCode = retInfNFeSupl.get(0);
            Utils.RegAlterarValor("NFCE\\urlQRCode", urlQrCode, 1, context);
        } else {
            urlQrCode = gerarQRCodeXMl(Integer.parseInt(ambiente), context);
        }

        // Printer code 3 gets three separators and a gerarQrCode call with a null buffer, so that
        // call adds nothing to execucao.
        if (getiImpressora() == 3) {
            String asterisco = Utils.D_ASTERISCO;
            execucao.append(asterisco + asterisco + asterisco);
            getImpFormatacao().gerarQrCode(urlQrCode, null);
        } else if (getiImpressora() == 5) {
            getImpFormatacao().gerarQrCode(urlQrCode, execucao);
            Utils.fnGerarQrCode(tipoEmissao.equals("9") ? Utils.retWS[2] : new f0.f_2().a(new f0.d_2(new g0.a_2<>(urlQrCode))).c,
                    "QRCODEDASCOM.bmp", 250, 250, context);
        } else if (getiImpressora() == 9
                || getiImpressora() == 7 && Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {
            // The condition reads as code 9, or code 7 with QrcodeBMP "1", because && binds
            // tighter than ||. Those printers get only the literal marker QRCODEBMP on its own
            // line.
            execucao.append("\n");
            execucao.append("QRCODEBMP");
            execucao.append("\n");
        } else {
            getImpFormatacao().gerarQrCode(urlQrCode, execucao);
        }
        getImpFormatacao().centralizar(execucao, false);
        getImpFormatacao().condensado(execucao, false, true);
        execucao.append("\n");

        if (reImpressao == 0) {
            String pszTmp = Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(execucao, pszTmp, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
        }
        return 1;
    }

    /**
     * Efetua a montagem do layout com o QRCode ao lado dos dados do consumidor e da autorização.
     *
     * @param execucao    objeto a ser inserido o layout retornado
     * @param reImpressao Efetua o layout da reimpressao
     * @param interNota   Efetua o layout da via do estabelecimento
     * @param context     Contexto da intent
     * @return 1
     */
    private int imprimirSetor_VIIIa(StringBuffer execucao, int reImpressao, boolean interNota, Context context) {
        // Type and environment are read first because the QR URL is built before any consumer text
        // is written in this layout.
        String tipoEmissao = retIde.get(7);
        String ambiente = retIde.get(10);
        if (!Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, context).equals("2")) {
            getImpFormatacao().linhaDivisoria(execucao);
            execucao.append("\n");
        }

        String urlQrCode;
        if (retInfNFeSupl.get(0) != null) {
            urlQrCode = retInfNFeSupl.get(0);
            Utils.RegAlterarValor("NFCE\\urlQRCode", urlQrCode, 1, context);
        } else {
            urlQrCode = gerarQRCodeXMl(Integer.parseInt(ambiente), context);
        }

        // Comando de QRCode da impressora com o tamanho do conteúdo em dois bytes
        char[] tamanhoQrCode = Utils.maiorMenorByte(urlQrCode);
        // The two chars from maiorMenorByte are appended in reverse order, index 1 then 0, between
        // the fixed prefix and the URL. Text appended after this and before the closing sequence
        // near the end of the method belongs to the part that follows the QR data.
        execucao.append("\u001b\u0081" + tamanhoQrCode[1] + tamanhoQrCode[0] + "\u0083M" + urlQrCode + "\u0016\u0014");
        getImpFormatacao().condensado(execucao, true, true);

        String pszMsg;
        // The document choice follows imprimirSetor_VII, but the CPF is sliced through
        // AcrescimoTrecho, and index 2 is used without a null check when indexes 0 and 1 are null.
        if (retDest.size() > 0) {
            if (retDest.get(0) != null) {
                String cpf = FechamentoTrecho.fechar(retDest.get(0), 9, 11, AcrescimoTrecho.acrescentar(retDest.get(0), 6, 9, AcrescimoTrecho.acrescentar(retDest.get(0), 3, 6, AcrescimoTrecho.acrescentar(retDest.get(0), 0, 3, new StringBuilder(), "."), "."), "-"));
                pszMsg = JuncaoDuasPartes.juntar("CONSUMIDOR - CPF ", cpf);
            } else if (retDest.get(1) != null) {
                String cnpj = FechamentoTrecho.fechar(retDest.get(1), 12, 14, AcrescimoTrecho.acrescentar(retDest.get(1), 8, 12, AcrescimoTrecho.acrescentar(retDest.get(1), 5, 8, AcrescimoTrecho.acrescentar(retDest.get(1), 2, 5, AcrescimoTrecho.acrescentar(retDest.get(1), 0, 2, new StringBuilder(), "."), "."), "/"), "-"));
                pszMsg = JuncaoDuasPartes.juntar("CONSUMIDOR - CNPJ ", cnpj);
            } else {
                pszMsg = JuncaoDuasPartes.juntar("CONSUMIDOR - ID Estrangeiro ", retDest.get(2));
            }
            getImpFormatacao().negrito(execucao, pszMsg, true);
            getImpFormatacao().negrito(execucao, "", false);

            if (retDest.size() >= 4) {
                pszMsg = " - " + retDest.get(3);
                getImpFormatacao().escreverPadrao(pszMsg, execucao);
            }

            if (retEnderDest.size() > 0) {
                pszMsg = " - ";

                if (retEnderDest.get(0) != null) {
                    pszMsg = FechamentoDuasPartes.fechar(new StringBuilder(" - "), retEnderDest.get(0), ", ");
                }
                if (retEnderDest.get(1) != null) {
                    pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(1)).append(", ").toString();
                }
                if (retEnderDest.get(2) != null) {
                    pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(2)).append(", ").toString();
                }
                if (retEnderDest.get(3) != null) {
                    pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(3)).append(" - ").toString();
                }
                if (retEnderDest.get(4) != null) {
                    pszMsg = AberturaTexto.abrir(pszMsg).append(retEnderDest.get(4)).toString();
                }
                // Here the consumer address is appended directly rather than through
                // escreverPadrao.
                execucao.append(pszMsg);
            }
        } else {
            getImpFormatacao().negrito(execucao, "CONSUMIDOR NÃO IDENTIFICADO", true);
            getImpFormatacao().negrito(execucao, "", false);
        }
        execucao.append("\n");

        String data = retIde.get(2).replace("-", "").replace("T", "");
        String dataEmi = AcrescimoTrecho.acrescentar(data, 0, 4, AcrescimoTrecho.acrescentar(data, 4, 6, AcrescimoTrecho.acrescentar(data, 6, 8, new StringBuilder(), "/"), "/"), " ").append(data.substring(8, data.length() - 5)).toString();
        // In this layout the number and series always break before the date, and the date line
        // starts with one space.
        String nfce = new StringBuilder("NFC-e n. ").append(retIde.get(1)).append(" Série ").append(retIde.get(6)).append("\n ").append(dataEmi).toString();
        getImpFormatacao().negrito(execucao, nfce, true);
        getImpFormatacao().negrito(execucao, "", false);
        execucao.append("\n");

        if (tipoEmissao.equals("1")) {
            if (!ambiente.equals("3")) {
                String dataAutorizacao = Utils.retWS[3];
                if (dataAutorizacao != null) {
                    dataEmi = FechamentoTrecho.fechar(dataAutorizacao, 11, 19, AcrescimoTrecho.acrescentar(dataAutorizacao, 0, 4, AcrescimoTrecho.acrescentar(dataAutorizacao, 5, 7, AcrescimoTrecho.acrescentar(dataAutorizacao, 8, 10, new StringBuilder(), "/"), "/"), " "));
                }
            }
            String protocolo = getiImpressora() == 10 ? "Protocolo autorização \n" : "Protocolo autorização ";
            getImpFormatacao().negrito(execucao, protocolo, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
            // The protocol and the authorization date go on separate lines, appended directly with
            // a leading space. A null retWS[1] prints as "null".
            execucao.append(" " + Utils.retWS[1]);
            execucao.append("\n");
            String dataAut = getiImpressora() == 10 ? "Data autorização\n" : "Data autorização";
            getImpFormatacao().negrito(execucao, dataAut, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
            execucao.append(" " + dataEmi);
            execucao.append("\n");

            // Mensagens da SEFAZ impressas quando o código de retorno é o configurado
            char[] vetCodImpressao = new char[4];
            Utils.retornarValorTag("CONFIGURACAO\\CodImpressaoSEFAZ", vetCodImpressao, 1, context);
            String codRetorno = Utils.retWS[6];
            if (codRetorno != null && codRetorno.equals(String.valueOf(vetCodImpressao).trim())) {
                for (String linha : Utils.retWS[7].split("\\|")) {
                    getImpFormatacao().negrito(execucao, linha, true);
                    getImpFormatacao().negrito(execucao, "", false);
                    execucao.append("\n");
                }
            }
        } else {
            getImpFormatacao().negrito(execucao, "EMITIDA EM CONTINGÊNCIA\n Pendente de autorização", true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
            execucao.append(interNota ? " Via Estabelecimento " : " Via Cliente ");
        }
        execucao.append("\n");
        getImpFormatacao().condensado(execucao, false, true);
        // This fixed closing sequence pairs with the block opened before the consumer text. New
        // content for this layout belongs before it.
        execucao.append("\u0016\u0015");
        execucao.append("\n");

        if (reImpressao == 0) {
            String pszTmp = Utils.D_ASTERISCO + "REIMPRESSÃO, NÃO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            getImpFormatacao().negrito(execucao, pszTmp, true);
            getImpFormatacao().negrito(execucao, "", false);
            execucao.append("\n");
        }
        return 1;
    }

    /**
     * Efetua a montagem do layout da mensagem promocional.
     *
     * @param rec         objeto a ser inserido o layout retornado
     * @param htEntrada   Lista com dados adicionais enviados pela GNe
     * @param context     Contexto da intent
     */
    private int imprimirMsgPromocional(StringBuffer rec, HashMap<String, String> htEntrada, Context context) {

        // An MSGCONT input overrides the first entry of retInfoAdic. With neither, pszMsgCont
        // stays null.
        String pszMsgCont = null;
        if (htEntrada.get("MSGCONT") != null) {
            pszMsgCont = htEntrada.get("MSGCONT");
        } else {
            if (!retInfoAdic.isEmpty()) {
                pszMsgCont = retInfoAdic.get(0);
            }
        }

        if (!Utils.fnTaVazio(pszMsgCont)) {
            // Texts under 5000 characters print with each "|" turned into a line break. Texts of
            // 5000 or more throw TelleviaException -1. xmlVenda rejects only more than 5000 and
            // prints pipes unchanged.
            if (pszMsgCont.length() < 5000) {
                getImpFormatacao().escreverPadrao(pszMsgCont.replaceAll("\\|", "\n"), rec);
                rec.append("\n");
            } else {
                throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
            }
        }

        // Imprimir "1" adds a ruler, the centered title and a non-empty MSGPROMO. With any other
        // value this path prints no MSGPROMO at all.
        String Imprimir = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, context);
        if (Imprimir.equals("1")) {
            getImpFormatacao().linhaDivisoria(rec);
            rec.append("\n");
            getImpFormatacao().centralizar(rec, true);
            String pszTitulo = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, context);
            rec.append(pszTitulo);
            getImpFormatacao().centralizar(rec, false);
            rec.append("\n");

            if (htEntrada.get("MSGPROMO") != null) {
                String sMsgPromocional = htEntrada.get("MSGPROMO");
                if (!sMsgPromocional.isEmpty()) {
                    getImpFormatacao().escreverPadrao(sMsgPromocional, rec);
                }
            }
        }

        // A blank line is added whatever the promotional settings say, before the free text.
        rec.append("\n");
        // Texto livre enviado na entrada
        if (htEntrada.get("TXTLIVRE") != null) {
            String sTxtLivre = htEntrada.get("TXTLIVRE");
            if (!sTxtLivre.isEmpty()) {
                getImpFormatacao().escreverPadrao(sTxtLivre, rec);
            }
        }

        // Same trailing-line rule as the cancellation slip: "0" means 5 blank lines, and other
        // values are parsed with Integer.parseInt.
        String qtdLinhas = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, context);
        int quantidadeLinha;
        if (qtdLinhas.equals("0")) {
            quantidadeLinha = 5;
        } else {
            quantidadeLinha = Integer.parseInt(qtdLinhas);
        }
        for (int f = 0; f < quantidadeLinha; f++) {
            rec.append("\n");
        }

        return 1;
    }

    /**
     * Gera a URL do QRCode.
     *
     * @param paramAmbiente Ambiente de geração da chave
     * @param cContext  Contexto da intent
     * @return URL de acesso do QRCode
     */
    public String gerarQRCodeXMl(int paramAmbiente, Context cContext) {
        String urlGeral = "";
        try {
            // The URL is built once per instance. A non-empty qrCodeGeral is returned as is, even
            // for a different paramAmbiente, so a reused Layout returns the first document's URL.
            if (qrCodeGeral.equals("")) {

                String pszTpEmis = retIde.get(7);
                String pszData = retIde.get(2);
                // retImp index 3 supplies vNF and index 4 supplies vICMS, both inserted as raw
                // text without reformatting.
                String valorNFe = retImp.get(3);

                String vICMS = retImp.get(4);
                String pszIdDest = retEmit.get(0);
                String pszNProt = Utils.retWS[1];
                // dhEmi becomes the hex of the date's UTF-8 bytes, read as a BigInteger and
                // printed with "%040x", zero-padded to at least 40 digits. The two characters "AB"
                // give 36 zeros then "4142", and a 25-character date gives 50 hex digits.
                BigInteger pBig = new BigInteger(pszData.getBytes("UTF-8"));
                pszData = String.format("%040x", pBig);
                String UrlQrCode = "";

                UrlQrCode = verificarLink(paramAmbiente);

                // Environments 1 and 2 get the full query with hash. Environment 3 gets the bare
                // link from verificarLink. Any other value leaves urlGeral empty; that empty
                // string is cached, so the URL is rebuilt on the next call.
                if (paramAmbiente != 1 && paramAmbiente != 2) {
                    if (paramAmbiente == 3) {
                        urlGeral = UrlQrCode;
                    }
                } else {
                    String digVal;
                    String chaveNFCe;
                    String idToken;
                    String token;
                    char vetTokenEIdToken[] = new char[10];
                    char vetToken[] = new char[50];
                    String urlChaveQrCode;
                    String dataEmi = retIde.get(2);

                    chaveNFCe = Utils.retWS[2];
                    digVal = Utils.retWS[0];

                    // The token id and the token are read into buffers of 10 and 50 characters,
                    // and the trimmed text is used.
                    Utils.retornarValorTag("CONFIGURACAO\\IdToken", vetTokenEIdToken, 1, cContext);
                    Utils.retornarValorTag("CONFIGURACAO\\Token", vetToken, 1, cContext);

                    idToken = (String.valueOf(vetTokenEIdToken)).trim();
                    token = (String.valueOf(vetToken)).trim();

                    String mensagem = "";
                    String cDest = "";
                    String tipoCliente;

                    // Later non-null entries override earlier ones. A foreign ID at index 2
                    // replaces a CNPJ at index 1, which replaces a CPF at index 0. An empty
                    // retDest leaves cDest empty.
                    if (retDest.size() != 0) {
                        if (retDest.get(0) != null) {
                            mensagem = (retDest.get(0));
                            cDest = mensagem;
                        } else {
                            cDest = "";
                        }
                        if (retDest.get(1) != null) {
                            mensagem = (retDest.get(1));
                            cDest = mensagem;
                        }
                        if (retDest.get(2) != null) {
                            tipoCliente = (retDest.get(2));
                            cDest = tipoCliente;
                        }
                    } else {
                        cDest = "";
                    }

                    String diaEmi = dataEmi.substring(8, 10);
                    String mesEmi = dataEmi.substring(5, 7);
                    String anoEmi = dataEmi.substring(0, 4);
                    String hrEmi = dataEmi.substring(11, 19);

                    // digVal curto é convertido para hexadecimal
                    if (digVal.trim().length() < 29) {
                        // A digest value of 28 characters or fewer after trimming is replaced by
                        // its hex form, built the same way as dhEmi.
                        BigInteger bigDigVal = new BigInteger(digVal.getBytes("UTF-8"));
                        digVal = String.format("%040x", bigDigVal);
                    }

                    String tokenHashBase;
                    // bCNPJ_CPF is true when no consumer document was found. That branch leaves
                    // the cDest field out of both the hash input and the URL.
                    boolean bCNPJ_CPF = cDest.equals("");

                    if (!bCNPJ_CPF) {
                        // The hash input is the query text with the token appended right after the
                        // id token value, with no separator. The token itself never appears in the
                        // URL.
                        tokenHashBase = "chNFe=" + chaveNFCe +
                                "&nVersao=" + "100" +
                                "&tpAmb=" + paramAmbiente +
                                "&cDest=" + cDest +
                                "&dhEmi=" + pszData +
                                "&vNF=" + valorNFe +
                                "&vICMS=" + vICMS +
                                "&digVal=" + digVal +
                                "&cIdToken=" + idToken +
                                token;

                        // SHA-1 over the UTF-8 bytes gives 20 bytes. Each byte becomes two
                        // uppercase hex digits, and a single digit is padded with a zero, so 0x0A
                        // becomes "0A" and the hash is 40 characters.
                        MessageDigest md = MessageDigest.getInstance("SHA-1");
                        md.update(tokenHashBase.getBytes("UTF-8"));
                        byte[] bigDigData = md.digest();
                        String tokenHash = "";
                        for (int i = 0; i < bigDigData.length; i++) {
                            String hex = Integer.toHexString(bigDigData[i] & 0xff);
                            if (hex.length() == 1) {
                                hex = '0' + hex;
                            }
                            tokenHash = tokenHash + hex.toUpperCase();
                        }

                        // The URL query repeats the hashed fields but swaps the token for
                        // "&cHashQRCode=" and the hash. It is joined to the link with "?".
                        urlChaveQrCode = "chNFe=" + chaveNFCe +
                                "&nVersao=" + "100" +
                                "&tpAmb=" + paramAmbiente +
                                "&cDest=" + cDest +
                                "&dhEmi=" + pszData +
                                "&vNF=" + valorNFe +
                                "&vICMS=" + vICMS +
                                "&digVal=" + digVal +
                                "&cIdToken=" + idToken +
                                "&cHashQRCode=" + tokenHash;
                        urlGeral = UrlQrCode + "?" + urlChaveQrCode;
                    } else {
                        // Same construction as above, with cDest left out of both strings.
                        tokenHashBase = "chNFe=" + chaveNFCe +
                                "&nVersao=" + "100" +
                                "&tpAmb=" + paramAmbiente +
                                "&dhEmi=" + pszData +
                                "&vNF=" + valorNFe +
                                "&vICMS=" + vICMS +
                                "&digVal=" + digVal +
                                "&cIdToken=" + idToken +
                                token;

                        MessageDigest md = MessageDigest.getInstance("SHA-1");
                        md.update(tokenHashBase.getBytes("UTF-8"));
                        byte[] bigDigData = md.digest();
                        String tokenHash = "";
                        for (int i = 0; i < bigDigData.length; i++) {
                            String hex = Integer.toHexString(bigDigData[i] & 0xff);
                            if (hex.length() == 1) {
                                hex = '0' + hex;
                            }
                            tokenHash = tokenHash + hex.toUpperCase();
                        }

                        urlChaveQrCode = "chNFe=" + chaveNFCe +
                                "&nVersao=" + "100" +
                                "&tpAmb=" + paramAmbiente +
                                "&dhEmi=" + pszData +
                                "&vNF=" + valorNFe +
                                "&vICMS=" + vICMS +
                                "&digVal=" + digVal +
                                "&cIdToken=" + idToken +
                                "&cHashQRCode=" + tokenHash;
                        urlGeral = UrlQrCode + "?" + urlChaveQrCode;
                    }
                }
                qrCodeGeral = urlGeral;
                Utils.RegAlterarValor("NFCE\\urlQRCode", urlGeral, 1, cContext);
            }
        } catch (Exception e) {
            // Any failure, including a short date or a missing retWS entry, is rethrown as a
            // TelleviaException with a "Erro ao gerar QRCode" prefix.
            throw new TelleviaException(ErrorMessageBuilder.build(e, new StringBuilder("Erro ao gerar QRCode: ")));
        }
        return qrCodeGeral;
    }

    /**
     * Efetua a montagem do layout de cancelamento sem formatação.
     *
     * @param execucao   objeto a ser inserido o layout retornado
     * @param numero     número da NFC-e que será cancelada
     * @param serie      série da NFC-e que será cancelada
     * @param chave      chave da NFC-e que será cancelada
     * @param protocol   protocolo de cancelamento
     * @param contigencia efetua o layout da contingencia
     * @param cContext   Contexto da intent
     */
    public void layoutCancelamentoSemFormatacao(StringBuffer execucao, String numero, String serie, String chave, String protocol, boolean contigencia, Context cContext) {
        // Plain-text cancellation. format is always replaced with Tellevia.
        format = new Tellevia(cContext);

        //<!--Cabecalho-->
        execucao.append(Utils.pesquisarValor("EMIT\\xNome", 1, cContext));
        // The header comes from settings, as in imprimirSetorCancelar_I, but with no logo and no
        // bold. The rulers below are fixed underscore strings instead of linhaDivisoria.
        execucao.append("\n");
        String strTemp = Utils.pesquisarValor("EMIT\\CNPJ", 1, cContext);
        execucao.append("CNPJ-" + FechamentoTrecho.fechar(strTemp, 12, 14, AcrescimoTrecho.acrescentar(strTemp, 8, 12, AcrescimoTrecho.acrescentar(strTemp, 5, 8, AcrescimoTrecho.acrescentar(strTemp, 2, 5, AcrescimoTrecho.acrescentar(strTemp, 0, 2, new StringBuilder(), "."), "."), "/"), "-")));
        execucao.append("   ");
        execucao.append("I.E-" + Utils.pesquisarValor("EMIT\\IE", 1, cContext));
        execucao.append("\n");

        execucao.append(Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, cContext) + "," + Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, cContext) + "," +
                Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, cContext) + "," + Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, cContext) + "-" +
                Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, cContext));
        execucao.append("\n");

        //<!--Divisoria-->
        execucao.append("__________________________________________________________");
        execucao.append("\n");

        //<!--Titulo-->
        if (!contigencia) {
            String cTitulo = Utils.D_ASTERISCO + "Cancelamento NFC-e" + Utils.D_ASTERISCO;
            format.escreverPadrao(cTitulo, execucao);
        } else {
            String cTitulo = Utils.D_ASTERISCO + "Cancelamento NFC-e EM CONTINGENCIA OFF-LINE" + Utils.D_ASTERISCO;
            format.escreverPadrao(cTitulo, execucao);
        }
        execucao.append("\n");

        //<!--Divisoria-->
        execucao.append("__________________________________________________________");
        execucao.append("\n");

        //<!--NFC-e cancelada-->
        String cTitulo = Utils.D_ASTERISCO + "Numero NFCe Cancelada:" + Integer.valueOf(numero) + " Serie:" + serie + Utils.D_ASTERISCO;
        // The line above passes the number through Integer.valueOf, which drops leading zeros, so
        // "000123" prints as 123; a non-numeric number throws NumberFormatException.
        format.escreverPadrao(cTitulo, execucao);
        execucao.append("\n");

        // A key with content is cut into eleven space-separated groups, which needs at least 44
        // characters, and is wrapped in Utils.D_ASTERISCO.
        if (!Utils.fnTaVazio(chave)) {
            //<!--Chave de acesso cancelada-->
            cTitulo = JuncaoTresPartes.juntar(Utils.D_ASTERISCO,
                    chave.substring(0, 4) + " " + chave.substring(4, 8) + " " +
                            chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20) + " " +
                            chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " +
                            chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44),
                    Utils.D_ASTERISCO);
            format.escreverPadrao(cTitulo, execucao);
            execucao.append("\n");
        }

        // The protocol lines are written only outside contingency. This method adds no trailing
        // blank lines.
        if (!contigencia) {
            //<!--Protocolo de cancelamento-->
            cTitulo = JuncaoTresPartes.juntar(Utils.D_ASTERISCO, "Protocolo de Autorizacao" + " Cancelamento", Utils.D_ASTERISCO);
            format.escreverPadrao(cTitulo, execucao);
            execucao.append("\n");

            //<!--Protocolo de Cancelamento-->
            cTitulo = AberturaTexto.abrir(Utils.D_ASTERISCO).append(protocol).append(Utils.D_ASTERISCO).toString();
            format.escreverPadrao(cTitulo, execucao);
            execucao.append("\n");
        }
    }

    /**
     * Efetua a montagem do layout de impressão do cancelamento.
     *
     * @param execucao   objeto a ser inserido o layout retornado
     * @param numero     número da NFC-e que será cancelada
     * @param serie      série da NFC-e que será cancelada
     * @param chave      chave da NFC-e que será cancelada
     * @param protocol   protocolo de cancelamento
     * @param contigencia efetua o layout da contingencia
     * @param cContext   Contexto da intent
     */
    public void layoutImpressaoCanc(StringBuffer execucao, String numero,
                                    String serie, String chave, String protocol,
                                    boolean contigencia, Context cContext) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String strData = dateFormat.format(date);

        // This method writes through the format field but never sets it. format must be assigned
        // before the call, for example by a "sem formatação" method, or the first call throws
        // NullPointerException.
        format.reiniciarParam(execucao);

        format.logotipo(execucao, true);
        format.logotipo(execucao, false);

        String strTemp;

        execucao.append(Utils.pesquisarValor("EMIT\\xNome", 1, cContext));
        execucao.append("\n");

        execucao.append("CNPJ-");
        strTemp = Utils.pesquisarValor("EMIT\\CNPJ", 1, cContext);
        // The CNPJ is sliced at 0-2, 2-5, 5-8 and 8-12 with ".", ".", "/" and "-". substring(12,
        // 14) closes it, so the stored value needs at least 14 characters.
        execucao.append(AcrescimoTrecho.acrescentar(strTemp, 8, 12, AcrescimoTrecho.acrescentar(strTemp, 5, 8, AcrescimoTrecho.acrescentar(strTemp, 2, 5, AcrescimoTrecho.acrescentar(strTemp, 0, 2, new StringBuilder(), "."), "."), "/"), "-").append(strTemp.substring(12, 14)).toString());

        execucao.append("   ");
        execucao.append("I.E-");
        execucao.append(Utils.pesquisarValor("EMIT\\IE", 1, cContext));
        execucao.append("\n");
        execucao.append(Utils.pesquisarValor("EMIT\\ENDEREMIT\\xLgr", 1, cContext) + "," + Utils.pesquisarValor("EMIT\\ENDEREMIT\\Nro", 1, cContext) + "," +
                Utils.pesquisarValor("EMIT\\ENDEREMIT\\xBairro", 1, cContext) + "," + Utils.pesquisarValor("EMIT\\ENDEREMIT\\xMun", 1, cContext) + "-" +
                Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, cContext));
        execucao.append("\n");
        format.linhaDivisoria(execucao);

        //<!--Titulo-->
        if (!contigencia) {
            strTemp = Utils.D_ASTERISCO + "Cancelamento NFC-e" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);

        } else {
            strTemp = Utils.D_ASTERISCO + "Cancelamento NFC-e EM CONTINGENCIA OFF-LINE" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
        }
        format.linhaDivisoria(execucao);


        // The number handling matches the plain cancellation: Integer.valueOf drops leading zeros
        // and rejects non-numeric text.
        strTemp = (Utils.D_ASTERISCO + ("Numero NFCe Cancelada:") + (Integer.valueOf(numero)) + (" Serie:") + serie + Utils.D_ASTERISCO);
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");


        if (!Utils.fnTaVazio(chave)) {
            strTemp = Utils.D_ASTERISCO + "CHAVE DE ACESSO NFCe CANCELADA" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");

            String pszChaveAux;
            pszChaveAux = chave.substring(0, 4) + " " + chave.substring(4, 8) + " " +
                    chave.substring(8, 12) + " " + chave.substring(12, 16) + " " + chave.substring(16, 20) + " " +
                    chave.substring(20, 24) + " " + chave.substring(24, 28) + " " + chave.substring(28, 32) + " " +
                    chave.substring(32, 36) + " " + chave.substring(36, 40) + " " + chave.substring(40, 44);
            format.condensado(execucao, true, true);

            // Printer codes 4 and 6 print the key through escreverPadrao with separators. The
            // other codes switch on centering and append the key directly.
            if (impressora != 6 && impressora != 4) {
                format.centralizar(execucao, true);
                execucao.append(pszChaveAux);
            } else {
                strTemp = Utils.D_ASTERISCO + pszChaveAux + Utils.D_ASTERISCO;
                format.escreverPadrao(strTemp, execucao);
            }
            format.condensado(execucao, false, true);
        }
        execucao.append("\n");

        if (!contigencia) {
            //<!--Protocolo de cancelamento-->
            strTemp = JuncaoTresPartes.juntar(Utils.D_ASTERISCO, "Protocolo de Autorizacao cancelamento", Utils.D_ASTERISCO);
            format.escreverPadrao(strTemp, execucao);
            strTemp = (Utils.D_ASTERISCO + protocol + Utils.D_ASTERISCO);
            format.escreverPadrao(strTemp, execucao);
        }
        // QtdLinhas goes through Integer.valueOf. A value of 0 becomes 4 blank lines, and an empty
        // or non-numeric setting throws NumberFormatException.
        String QtdLinhas = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, cContext);
        int QtdLinha = Integer.valueOf(QtdLinhas);

        if (QtdLinha == 0) {
            QtdLinha = 4;
        }

        for (int f = 0; f < QtdLinha; f++) {
            execucao.append("\n");
        }
    }

    /**
     * Efetua a montagem do layout da venda formatado para a impressora.
     *
     * @param execucao   objeto a ser inserido o layout retornado
     * @param tpEmisNF
     * @param tpAmbNF    Ambiente de geracao da chave
     * @param listaVenda Lista de vendas
     * @param htEntrada  Lista com dados adicionais enviados pela GNe
     * @param UrlQRCode  URL do QRCode
     * @param reImpressao Efetua o layout da reimpressao
     * @param cContext   Contexto da intent
     */
    public void xmlVenda(StringBuffer execucao, int tpEmisNF, int tpAmbNF, ArrayList<String[]> listaVenda, HashMap<String, String> htEntrada, String UrlQRCode, int reImpressao, Context cContext) {

        // tpAmbNF 3 forces environment 3. Any other value is ignored in favor of retIde index 10
        // from the XML, and the result drives the notices, the link and the QR URL.
        int tpAmb;
        if (tpAmbNF != 3) {
            tpAmb = Integer.parseInt(retIde.get(10));
        } else {
            tpAmb = tpAmbNF;
        }
        String cTpEmis = retIde.get(7);
        // format is used without being set here, so a formatter must already be assigned to that
        // field.
        format.reiniciarParam(execucao);
        format.logotipo(execucao, true);
        format.logotipo(execucao, false);

        format.condensado(execucao, true, false);
        format.justificar(execucao, true);

        ArrayList<String> listaVendaAux = null;

        String strTemp;
        //<!--Cabecalho-->

        execucao.append(retEmit.get(1));
        execucao.append("\n");
        execucao.append("CNPJ-" + FechamentoTrecho.fechar(retEmit.get(0), 12, 14, AcrescimoTrecho.acrescentar(retEmit.get(0), 8, 12, AcrescimoTrecho.acrescentar(retEmit.get(0), 5, 8, AcrescimoTrecho.acrescentar(retEmit.get(0), 2, 5, AcrescimoTrecho.acrescentar(retEmit.get(0), 0, 2, new StringBuilder(), "."), "."), "/"), "-")) + "   ");
        execucao.append(
                (("I.E-") + retEmit.get(2)));
        execucao.append("\n");

        execucao.append(retEnderEmit.get(0) + "," + retEnderEmit.get(1) + ","
                + retEnderEmit.get(2) + "," + retEnderEmit.get(3) + "-" + retEnderEmit.get(4));

        execucao.append("\n");

        format.condensado(execucao, false, false);
        format.linhaDivisoria(execucao);

        execucao.append("\n");

        // This path prints unaccented text. One reprint shows this warning three times: here,
        // after the change, and next to the QR code.
        if (reImpressao == 0) {
            format.negrito(execucao, Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO, true);
            format.negrito(execucao, "", false);
            execucao.append("\n");
            execucao.append("\n");
        }

        format.condensado(execucao, true, false);
        format.centralizar(execucao, true);
        format.escreverPadrao("DOCUMENTO AUXILIAR" + "\n", execucao);

        // Codes 4 and 6 print the second title line without separators. Code 10 splits it over two
        // lines. The other codes wrap it in Utils.D_ASTERISCO.
        if ((impressora == 4) ||
                (impressora == 6)) {
            strTemp = "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA";
            format.escreverPadrao(strTemp, execucao);
        } else if (impressora == 10) {
            strTemp = Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR " + "\n" + "ELETRONICA" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
        } else {
            strTemp = Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
        }

        format.centralizar(execucao, false);

        format.condensado(execucao, false, false);
        int qtdRegistros = 0;
        String pszImpCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, cContext);
        // Items are listed when ImpressaoCompleta is "1" or the emission is in contingency.
        // qtdRegistros counts the rows printed.
        if (pszImpCompleta.equals("1") || cTpEmis.equals("9")) {
            execucao.append("\n");
            format.linhaDivisoria(execucao);
            format.condensado(execucao, true, false);
            format.sublinhado(execucao, false);

            strTemp = "Cod." + Utils.D_ASTERISCO + "Desc" + Utils.D_ASTERISCO + "Qtde" + Utils.D_ASTERISCO + "Un" + Utils.D_ASTERISCO + "VlrUnit" + Utils.D_ASTERISCO + "VlrTot";
            execucao.append("\n");
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");

            format.condensado(execucao, false, false);
            format.linhaDivisoria(execucao);
            execucao.append("\n");
            format.condensado(execucao, true, false);

            for (int f = 0; f < listaVendas.size(); f++) {
                listaVendaAux = listaVendas.get(f);

                String vlrTemp = listaVendaAux.get(4);
                double dconv = Double.parseDouble(vlrTemp);
                dconv = Utils.arredondarTruncar(dconv, 2, cContext);
                String VlrUnit = formatarValor(dconv);
                // The quantity is printed with "%.4f" in the default locale, and any comma is
                // replaced by a dot. So 1.5 becomes "1.5000" even where the locale uses a decimal
                // comma.
                String pszQtde = (String.format("%.4f", Double.valueOf(Double.parseDouble(listaVendaAux.get(2))))).replace(",", ".");

                String pszCodItem = listaVendaAux.get(0);
                // The line total multiplies the two-decimal price by the unrounded quantity and
                // cuts the product to two decimals. imprimirSetor_III cuts the quantity to four
                // decimals first.
                strTemp = formatarValor(Utils.arredondarTruncar(dconv * Double.parseDouble(listaVendaAux.get(2)), 2, cContext));

                String pszDesc = Utils.fnRetiraCaracteresEspeciais(listaVendaAux.get(1));

                String aux = listaVendaAux.get(3);
                strTemp = AberturaTexto.abrir(pszCodItem).append(Utils.D_ASTERISCO).append(pszDesc).append(Utils.D_ASTERISCO).append(pszQtde).append(Utils.D_ASTERISCO).append(aux).append(Utils.D_ASTERISCO).append("X").append(Utils.D_ASTERISCO).append(VlrUnit).append(Utils.D_ASTERISCO).append(strTemp).toString();

                qtdRegistros++;
                format.escreverVenda(strTemp, execucao);
                listaVendaAux = new ArrayList<String>();
            }
        }

        // With no printed rows, the count falls back to the list size, so the printed count
        // matches listaVendas either way and an empty sale shows "000".
        if (qtdRegistros == 0) {
            qtdRegistros = listaVendas.size();
        }

        // The total here is retImp index 2 alone. Index 6, which imprimirSetor_IV adds, is not
        // used in this path.
        double vlrTotal = Double.parseDouble(retImp.get(2));

        String ajustarVlrTotal = formatarValor(vlrTotal);

        format.condensado(execucao, false, false);
        format.linhaDivisoria(execucao);
        execucao.append("\n");
        format.reiniciarParam(execucao);

        strTemp = "QTD. TOTAL DE ITENS" + Utils.D_ASTERISCO + String.format("%03d", Integer.valueOf(qtdRegistros));
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        double vlrDesconto = Double.parseDouble(retImp.get(0));
        double vlrAcrescimo = Double.parseDouble(retImp.get(1));

        //<!--Acrescimos-->
        if (vlrAcrescimo > 0) {
            // The addition is printed before the discount, and this path produces no amount-to-pay
            // line.
            strTemp = JuncaoTresPartes.juntar("ACRESCIMO", Utils.D_ASTERISCO, formatarValor(vlrAcrescimo));
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }

        //<!--Descontos-->
        if (vlrDesconto > 0) {
            strTemp = JuncaoTresPartes.juntar("DESCONTO", Utils.D_ASTERISCO, formatarValor(vlrDesconto));
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }

        //<!--Valor Total-->
        strTemp = JuncaoTresPartes.juntar("VALOR TOTAL R$", Utils.D_ASTERISCO, ajustarVlrTotal);
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        strTemp = "FORMA DE PAGAMENTO" + Utils.D_ASTERISCO + "Valor Pago";
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        // The trimmed setting enables adjustment for anything but "0", including an empty value.
        // imprimirSetor_IV adjusts only on "1".
        String ajustarValorFPgto = Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, cContext);
        ajustarValorFPgto = ajustarValorFPgto.trim();
        String temp;
        double dValor = 0;
        double dConv2;
        double vlTroco = 0;

        if (!ajustarValorFPgto.equals("0")) {
            String pszForma;
            ArrayList<String> listaPayAux = null;
            for (int f = 0; f < listaPag.size(); f++) {
                listaPayAux = listaPag.get(f);

                dConv2 = Double.parseDouble(listaPayAux.get(1));
                temp = formatarValor(dConv2);
                dValor += dConv2;

                if (listaPayAux.get(0).matches("[0-9]+")) {
                    pszForma = Utils.indicesPagamento(Integer.parseInt(listaPayAux.get(0)));
                } else {
                    pszForma = Utils.indicesPagamento(Utils.indicesPagamento(listaPayAux.get(0)));
                }

                // On the last payment, VALORPGTO gives the change as in imprimirSetor_IV. Without
                // it, a non-empty stored TrocoUltimaNFCe value is added to the last amount, with
                // no VersaoNT check.
                if (f == listaPag.size() - 1) {
                    if (htEntrada.get("VALORPGTO") != null) {
                        vlTroco = Double.valueOf(htEntrada.get("VALORPGTO")) - dValor;
                        vlTroco = Utils.arredondarTruncar(vlTroco, 2, cContext);
                        if (vlTroco < 0.01) {
                            vlTroco = 0.00;
                        } else {
                            dConv2 = dConv2 + vlTroco;
                        }
                        temp = formatarValor(dConv2);
                    } else {
                        String pszTmp = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, cContext);
                        if (!pszTmp.isEmpty()) {
                            vlTroco = Double.valueOf(pszTmp);
                            dConv2 = dConv2 + vlTroco;
                            temp = formatarValor(dConv2);
                        }
                    }
                }

                strTemp = AberturaTexto.abrir(pszForma).append(Utils.D_ASTERISCO).append(temp).toString();
                format.escreverPadrao(strTemp, execucao);
                execucao.append("\n");
                listaPayAux = new ArrayList<String>();
            }
        } else {
            // With "0", each payment prints at its own value and vlTroco stays 0, so only the
            // change rules below decide what prints.
            ArrayList<String> listaPayAux2 = null;
            for (int f = 0; f < listaPag.size(); f++) {
                listaPayAux2 = listaPag.get(f);
                String strValor = listaPayAux2.get(1);
                double dValor2 = Double.parseDouble(strValor);
                String dzAjustarValor = formatarValor(dValor2);
                String pszForma1 = listaPayAux2.get(0);
                if (pszForma1.matches("[0-9]+")) {
                    pszForma1 = Utils.indicesPagamento(Integer.parseInt(pszForma1));
                } else {
                    pszForma1 = Utils.indicesPagamento(Utils.indicesPagamento(pszForma1));
                }
                pszForma1 = AberturaTexto.abrir(pszForma1).append(Utils.D_ASTERISCO).append(dzAjustarValor).toString();
                format.escreverPadrao(pszForma1, execucao);
                execucao.append("\n");
                listaPayAux2 = new ArrayList<String>();
            }
        }

        //############### TROCO ##################
        String pszVlrTroco;
        // A computed change of at least 0.01 prints. Otherwise, when TROCO or VALORPGTO was sent,
        // only TROCO without VALORPGTO prints. When neither was sent, a positive stored value
        // prints. pszVlrTroco is empty whenever nothing prints.
        if (vlTroco >= 0.01) {
            pszVlrTroco = formatarValor(vlTroco);
            strTemp = FechamentoDuasPartes.fechar(new StringBuilder("TROCO R$"), Utils.D_ASTERISCO, pszVlrTroco);
            format.escreverPadrao(strTemp, execucao);
        } else {
            if ((htEntrada.get("TROCO") != null) || (htEntrada.get("VALORPGTO") != null)) {
                if (!htEntrada.isEmpty()) {
                    if ((htEntrada.get("VALORPGTO") == null) && (htEntrada.get("TROCO") != null)) {
                        vlTroco = Double.valueOf(htEntrada.get("TROCO"));
                        pszVlrTroco = formatarValor(vlTroco);

                        strTemp = FechamentoDuasPartes.fechar(new StringBuilder("TROCO R$"), Utils.D_ASTERISCO, pszVlrTroco);
                        format.escreverPadrao(strTemp, execucao);
                    } else {
                        pszVlrTroco = "";
                    }
                } else {
                    pszVlrTroco = "";
                }
            } else {
                String pszTmp = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, cContext);
                if (!pszTmp.isEmpty()) {
                    vlTroco = (Double.valueOf(pszTmp));
                    if (vlTroco > 0) {
                        pszVlrTroco = formatarValor(vlTroco);

                        strTemp = FechamentoDuasPartes.fechar(new StringBuilder("TROCO R$"), Utils.D_ASTERISCO, pszVlrTroco);
                        format.escreverPadrao(strTemp, execucao);
                    } else {
                        pszVlrTroco = "";
                    }
                } else {
                    pszVlrTroco = "";
                }
            }
        }
        // The printed change text, or "", is stored, so the next sale's isEmpty checks see no
        // pending change. imprimirSetor_IV stores a "%.2f" number in the same setting.
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszVlrTroco, 1, cContext);

        /* ----------------------------------------------------------
         * |                 Observacoes do fisco                   |
         * ---------------------------------------------------------- */
        if (reImpressao == 0) {
            execucao.append("\n");
            format.negrito(execucao, Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO, true);
            format.negrito(execucao, "", false);
        }

        format.linhaDivisoria(execucao);

        // Contingency prints the homologation notice when tpAmb is not 1, then the contingency
        // line. A normal emission prints the notice for environments 2 and 3, and the fiscal
        // message area otherwise.
        if (cTpEmis.equals("9")) {
            format.centralizar(execucao, true);

            //<!--Ambiente de homologação-->
            if (tpAmb != 1) {
                format.condensado(execucao, true, false);
                execucao.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL");
                format.condensado(execucao, false, false);
            }

            format.centralizar(execucao, false);
            execucao.append("\n");

            //<!--Emitida em contingência-->
            strTemp = Utils.D_ASTERISCO + "EMITIDA EM CONTINGENCIA" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
        } else {
            if (tpAmb == 2 || tpAmb == 3) {
                format.centralizar(execucao, true);
                format.condensado(execucao, true, true);
                execucao.append("EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL");
                format.condensado(execucao, false, true);
                format.centralizar(execucao, false);
            } else {
                //<!--Area de mensagem fiscal-->
                strTemp = Utils.D_ASTERISCO + "AREA DE MENSAGEM FISCAL" + Utils.D_ASTERISCO;
                format.escreverPadrao(strTemp, execucao);
            }
        }

        //########################################################################
        String Data = (((retIde.get(2).toString()).replace("-", "")).replace("T", ""));
        // An offset written as "+HH:MM" keeps its plus sign through the dash removal, giving 22
        // characters, so six are dropped to leave "hh:mm:ss". An offset written as "-HH:MM" gives
        // 21 characters, and five are dropped.
        int valor = 5;

        // Data com 22 caracteres descarta 6 caracteres finais
        if (Data.length() == 22) {
            valor = 6;
        }
        String dataEmi = ((Data.substring(6, 8)) + ("/")) +
                ((Data.substring(4, 6)) + ("/")) +
                ((Data.substring(0, 4)) + (" ")) +
                (Data.substring(8, (((Data).length()) - valor)));

        execucao.append("\n");
        format.centralizar(execucao, true);
        format.condensado(execucao, true, true);
        execucao.append("Numero: " + retIde.get(1) + " Serie: " + retIde.get(6) + " Emissao: " + dataEmi);

        format.condensado(execucao, false, true);
        format.centralizar(execucao, false);
        execucao.append("\n");

        strTemp = Utils.D_ASTERISCO + "Consulte pela Chave de Acesso em:" + Utils.D_ASTERISCO;
        format.escreverPadrao(strTemp, execucao);

        String link = verificarLink(tpAmb);
        format.escreverPadrao(link, execucao);
        execucao.append("\n");

        strTemp = Utils.D_ASTERISCO + "CHAVE DE ACESSO" + Utils.D_ASTERISCO;
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        String chaveNFCe = Utils.retWS[2];
        StringBuilder sbChave;
        String aux;

        // The key starts with one space. Printer 12 breaks after the sixth group with "\n ", the
        // others use a space, and a trailing space follows the last group.
        if (getiImpressora() == 12) {
            sbChave = AcrescimoTrecho.acrescentar(chaveNFCe, 16, 20, AcrescimoTrecho.acrescentar(chaveNFCe, 12, 16, AcrescimoTrecho.acrescentar(chaveNFCe, 8, 12, AcrescimoTrecho.acrescentar(chaveNFCe, 4, 8, AcrescimoTrecho.acrescentar(chaveNFCe, 0, 4, new StringBuilder(" "), " "), " "), " "), " "), " ").append(chaveNFCe.substring(20, 24));
            aux = "\n ";
        } else {
            sbChave = AcrescimoTrecho.acrescentar(chaveNFCe, 16, 20, AcrescimoTrecho.acrescentar(chaveNFCe, 12, 16, AcrescimoTrecho.acrescentar(chaveNFCe, 8, 12, AcrescimoTrecho.acrescentar(chaveNFCe, 4, 8, AcrescimoTrecho.acrescentar(chaveNFCe, 0, 4, new StringBuilder(" "), " "), " "), " "), " "), " ").append(chaveNFCe.substring(20, 24));
            aux = " ";
        }

        strTemp = AcrescimoTrecho.acrescentar(chaveNFCe, 36, 40, AcrescimoTrecho.acrescentar(chaveNFCe, 32, 36, AcrescimoTrecho.acrescentar(chaveNFCe, 28, 32, AcrescimoTrecho.acrescentar(chaveNFCe, 24, 28, sbChave.append(aux), " "), " "), " "), " ").append(chaveNFCe.substring(40, 44)).append(" ").toString();

        format.centralizar(execucao, true);
        format.condensado(execucao, true, true);
        execucao.append(strTemp);
        format.condensado(execucao, false, true);
        format.centralizar(execucao, false);

        // Outside contingency, the protocol and authorization date are printed. A null retWS[3]
        // falls back to the emission date, sliced 8-10, 5-7, 0-4 and 11-19 into "DD/MM/YYYY
        // hh:mm:ss", which needs at least 19 characters.
        if (!cTpEmis.equals("9")) {
            execucao.append("\n");
            //<!--Protocolo de Autorizacao-->
            strTemp = FechamentoDuasPartes.fechar(new StringBuilder().append(Utils.D_ASTERISCO).append("Protocolo de Autorizacao: "), Utils.retWS[1], Utils.D_ASTERISCO);
            format.escreverPadrao(strTemp, execucao);

            //<!--Data de autorizacao-->
            String dataEnvio = Utils.retWS[3];
            if (dataEnvio == null) {
                dataEnvio = retIde.get(2);
            }
            String dataAutorizacao = ((dataEnvio.substring(8, 10)) + ("/")) +
                    ((dataEnvio.substring(5, 7)) + ("/")) +
                    ((dataEnvio.substring(0, 4)) + (" ")) +
                    dataEnvio.substring(11, 19);
            strTemp = JuncaoTresPartes.juntar(Utils.D_ASTERISCO, dataAutorizacao, Utils.D_ASTERISCO);
            format.escreverPadrao(strTemp, execucao);
        }

        //<!--Divisoria-->
        execucao.append("\n");
        format.linhaDivisoria(execucao);

        /* ........................................................ |
         * |            C O N S U M I D O R                         |
         * |                                                        |
         * ......................................................... */
        String cCNPJCPFIDEst = "";
        char[] vetData = Data.replace("/", "").toCharArray();
        String pszAAMM = "";

        for (int i = 2; i < 6; i++) {
            pszAAMM = AberturaTexto.abrir(pszAAMM).append(vetData[i]).toString();

        }
        // retDest index 0 is formatted by length: under 14 as a CPF (needs 11 characters), exactly
        // 14 as a CNPJ, and any other length as is. An empty retDest or a null index 0 throws
        // inside the try, and the catch leaves cCNPJCPFIDEst empty.
        try {
            if (retDest.get(0).length() < 14) {
                cCNPJCPFIDEst = retDest.get(0) != null ? (retDest.get(0)).substring(0, 3) + ("." + (retDest.get(0)).substring(3, 6)) + ("." +
                        (retDest.get(0)).substring(6, 9)) + "-" + (retDest.get(0)).substring(9, 11) : null;
            } else if (retDest.get(0).length() != 14) {
                cCNPJCPFIDEst = retDest.get(0) != null ? retDest.get(0) : "";
            } else {
                cCNPJCPFIDEst = retDest.get(0) != null ? (retDest.get(0)).substring(0, 2) + ("." + (retDest.get(0)).substring(2, 5)) +
                        ("." + (retDest.get(0)).substring(5, 8) + ("/") + (retDest.get(0)).substring(8, 12) +
                        ("-")) + (retDest.get(0)).substring(12, 14) : null;
            }
            String pszCNPJ = (retEmit.get(2));
            String pszUF = (retEmit.get(0));
            String pszSerie = (retIde.get(5));
            String pszSisPayBack = (retIde.get(6));
            String pszTpPrinter = (retIde.get(1));
            String pszImp = (retIde.get(0));
            String pszCnf = (retIde.get(8));
            String pszTpAmb = (retIde.get(3));
            String pszChave = (retIde.get(0));
        } catch (Exception e) {
            String pszCNPJ = (retEmit.get(2));
            String pszUF = (retEmit.get(0));
            String pszSerie = (retIde.get(5));
            String pszSisPayBack = (retIde.get(6));
            String pszTpPrinter = (retIde.get(1));
            String pszImp = (retIde.get(0));
            String pszCnf = (retIde.get(8));
            String pszTpAmb = (retIde.get(3));
        }

        strTemp = AberturaTexto.abrir(Utils.D_ASTERISCO).append("CONSUMIDOR").append(Utils.D_ASTERISCO).toString();
        format.escreverPadrao(strTemp, execucao);

        // An empty retDest prints the unidentified-consumer line. Otherwise the document line
        // prints, then index 1 when non-empty, then the address joined without null checks.
        if ((retDest.size() == 0)) {
            strTemp = AberturaTexto.abrir(Utils.D_ASTERISCO).append("CONSUMIDOR NAO IDENTIFICADO").append(Utils.D_ASTERISCO).toString();
            format.escreverPadrao(strTemp, execucao);
        } else {
            strTemp = AberturaTexto.abrir(Utils.D_ASTERISCO).append("CNPJ/CPF/ID Estrangeiro - ").append(cCNPJCPFIDEst).append(Utils.D_ASTERISCO).toString();
            format.escreverPadrao(strTemp, execucao);
            if (retDest.size() > 1 && !Utils.fnTaVazio(retDest.get(1))) {
                strTemp = AberturaTexto.abrir(Utils.D_ASTERISCO).append((retDest.get(1))).append(Utils.D_ASTERISCO).toString();
                format.escreverPadrao(strTemp, execucao);
                execucao.append("\n");
            }

            if (retEnderDest.size() > 0) {
                strTemp = Utils.D_ASTERISCO + (retEnderDest.get(0) + ", " + retEnderDest.get(1) + ", " + retEnderDest.get(2) + ", " + retEnderDest.get(3) + " - "
                        + retEnderDest.get(4)) + Utils.D_ASTERISCO;
                format.escreverPadrao(strTemp, execucao);
                execucao.append("\n");
            }
        }

        /* ---------------------------------------------------------- |
         * |                                                        |
         * |                 Q R    C O D E                         |
         * |                                                        |
         * ----------------------------------------------------------*/
        //<!--Divisoria-->
        format.linhaDivisoria(execucao);
        execucao.append("\n");

        // The URL is generated, cached and stored even when UrlQRCode is given. A non-empty
        // UrlQRCode then replaces it for printing only.
        String dzQrCode = gerarQRCodeXMl(tpAmb, cContext);

        if (!UrlQRCode.equals("")) {
            dzQrCode = UrlQRCode;
        }
        String ajustado = "";

        format.centralizar(execucao, true);
        // Code 3 gets separators and a QR call with no buffer, and code 5 the QR code plus a
        // bitmap. Codes 4 and 6 get no QR output. Code 9, or code 7 with QrcodeBMP "1", gets the
        // QRCODEBMP marker, and the rest get the formatter's QR code.
        if (impressora == 3) {
            //<!--Imprimir QRCODE-->
            execucao.append(Utils.D_ASTERISCO + Utils.D_ASTERISCO + Utils.D_ASTERISCO);
            format.gerarQrCode(dzQrCode, null);
        } else if (impressora == 5) {
            format.gerarQrCode(dzQrCode, execucao);

            // The 250 by 250 bitmap is built from the access key in contingency, and otherwise
            // from the result of the f0 call chain on the URL.
            if (cTpEmis.equals("9")) {
                ajustado = chaveNFCe;
            } else {
                // Gera a imagem do QRCODE para o mini térmica
                ajustado = f0.a_2.a().a(new f0.d_2(new g0.a_2<>(dzQrCode))).a();
            }
            Utils.fnGerarQrCode(ajustado, "QRCODEDASCOM.bmp", 250, 250, cContext);
        } else if (impressora != 4 && impressora != 6) {
            if (impressora == 9
                    || impressora == 7 && Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, cContext).equals("1")) {
                execucao.append("\n");
                execucao.append("QRCODEBMP");
                execucao.append("\n");
            } else {
                format.gerarQrCode(dzQrCode, execucao);
            }
        }
        execucao.append("\n");

        /* ---------------------------------------------------------- |
         * |                    REIMPRESSAO                         |
         * ---------------------------------------------------------- */
        //<!--Reimpressao pode NAO ter valor fiscal-->
        if (reImpressao == 0) {
            ajustado = Utils.D_ASTERISCO + "REIMPRESSAO, NAO TEM VALIDADE FISCAL" + Utils.D_ASTERISCO;
            format.negrito(execucao, ajustado, true);
            format.negrito(execucao, "", false);
            execucao.append("\n");
        }
        format.centralizar(execucao, false);

        /* ---------------------------------------------------------- |
         * |         Lei do Imposto [Todos os Produtos]             |
         * ---------------------------------------------------------- */
        String vlrImposto;
        String leiImposto;

        // retImp index 4 is the tax value only when the list has exactly five entries; otherwise
        // Utils.pszValorImpostoMemoria is the fallback. The template takes the value in place of
        // "|", or after a space when there is no pipe. With no value, any "|" is removed.
        if (retImp.size() == 5) {
            vlrImposto = retImp.get(4);
        } else {
            vlrImposto = "";
        }

        leiImposto = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, cContext);

        if (!vlrImposto.trim().isEmpty()) {
            if (!leiImposto.contains("|")) {
                leiImposto = leiImposto.concat(" ").concat(vlrImposto);
            } else {
                leiImposto = leiImposto.replace("|", vlrImposto);
            }
        } else {
            if (!Utils.pszValorImpostoMemoria.trim().isEmpty()) {
                if (!leiImposto.contains("|")) {
                    leiImposto = leiImposto.concat(" ").concat(Utils.pszValorImpostoMemoria);
                } else {
                    vlrImposto = Utils.pszValorImpostoMemoria;
                    leiImposto = leiImposto.replace("|", vlrImposto);
                }
            } else if (leiImposto.contains("|")) {
                leiImposto = leiImposto.replace("|", "");
            }
        }

        format.escreverPadrao(Utils.D_ASTERISCO + leiImposto + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");

        /* ---------------------------------------------------------- |
         * |                Informacoes Contribuinte                |
         * ---------------------------------------------------------- */
        String pszMsg = "";
        // MSGCONT overrides retInfoAdic. More than 5000 characters throws TelleviaException -1,
        // and the text prints with its "|" characters unchanged.
        if (htEntrada.get("MSGCONT") != null) {
            pszMsg = htEntrada.get("MSGCONT");
        } else {
            if (!retInfoAdic.isEmpty()) {
                pszMsg = retInfoAdic.get(0);
            }
        }
        if (pszMsg.length() > 5000) {
            throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
        }
        if (!pszMsg.isEmpty()) {
            format.escreverPadrao(pszMsg, execucao);
        }
        execucao.append("\n");

        /* ---------------------------------------------------------- |
         * |              Informacoes de Impostos                   |
         * ---------------------------------------------------------- */

        String HABILITA_LDI = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, cContext);
        double vlr_ImpostoFederal;
        double vlr_ImpostoEstadual;
        double vlr_ImpostoProdutos;
        double vlr_ImpostoMunicipal;

        // Here "3" gives the one-line summary and "4" the multi-line text, the reverse of
        // imprimirLeiImposto. The products amount starts from vlrTotal (retImp index 2), and the
        // result is appended directly.
        if (HABILITA_LDI.equals("3") || HABILITA_LDI.equals("4")) {
            vlr_ImpostoFederal = 0.00;
            vlr_ImpostoEstadual = 0.00;
            vlr_ImpostoProdutos = 0.00;
            vlr_ImpostoMunicipal = 0.00;

            for (int i = 0; i < listaVendas.size(); i++) {
                listaVendaAux = listaVendas.get(i);
                if (listaVendaAux.size() > 5) {
                    String str = listaVendaAux.get(5);
                    Pattern pIcmsFederal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal");
                    Matcher mIcmsFederal = pIcmsFederal.matcher(str);
                    if (!mIcmsFederal.find()) {
                        vlr_ImpostoFederal += 0.00;
                    } else {
                        vlr_ImpostoFederal += (Double.valueOf(mIcmsFederal.group(0).replace("Federal", "")));
                    }

                    Pattern pIcmsEstadual = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual");
                    Matcher mIcmsEstadual = pIcmsEstadual.matcher(str);
                    if (!mIcmsEstadual.find()) {
                        vlr_ImpostoEstadual += 0.00;
                    } else {
                        vlr_ImpostoEstadual += (Double.valueOf(mIcmsEstadual.group(0).replace("Estadual", "")));
                    }
                    Pattern pIcmsMunicipal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal");
                    Matcher mIcmsMunicipal = pIcmsMunicipal.matcher(str);
                    if (!mIcmsMunicipal.find()) {
                        vlr_ImpostoMunicipal += 0.00;
                    } else {
                        vlr_ImpostoMunicipal += (Double.valueOf(mIcmsMunicipal.group(0).replace("Municipal", "")));
                    }
                }
            }

            leiImposto = null;
            String vlr_ImposOutros;
            if (HABILITA_LDI.equals("3")) {
                leiImposto = "Trib aprox R$: " + String.format("%.2f", vlr_ImpostoFederal) + " Federal" +
                        " e " + String.format("%.2f", vlr_ImpostoEstadual) + " Estadual";

                // A non-empty IM adds the municipal amount: " e " becomes " , " before " e
                // Municipal " and the value are appended.
                if (!Utils.pesquisarValor("EMIT\\IM", 1, cContext).equals("")) {
                    vlr_ImposOutros = leiImposto.replace(" e ", " , ") + " e Municipal " + String.format("%.2f", vlr_ImpostoMunicipal);
                } else {
                    vlr_ImposOutros = JuncaoDuasPartes.juntar(leiImposto, "");
                }
                leiImposto = AberturaDuasPartes.abrir(vlr_ImposOutros, "\nFonte: IBPT/").append(retEnderEmit.get(4)).toString();
            }
            if (HABILITA_LDI.equals("4")) {
                vlr_ImpostoProdutos = vlrTotal - vlr_ImpostoFederal - vlr_ImpostoMunicipal - vlr_ImpostoEstadual;

                leiImposto = "Voce pagou aproximadamente:\n" +
                        "R$ " + String.format("%.2f", vlr_ImpostoFederal) + " de tributos federais\n" +
                        "R$ " + String.format("%.2f", vlr_ImpostoEstadual) + " de tributos estaduais\n";

                if (!Utils.pesquisarValor("EMIT\\IM", 1, cContext).equals("")) {
                    leiImposto = AberturaDuasPartes.abrir(leiImposto, "R$ ").append(String.format("%.2f", vlr_ImpostoMunicipal)).append(" de tributos municipais\n").toString();
                }

                leiImposto = AberturaDuasPartes.abrir(leiImposto, "R$ ").append(String.format("%.2f", Double.valueOf(vlr_ImpostoProdutos))).append(" pelos produtos\n" + "Fonte: IBPT/").append(retEnderEmit.get(4)).toString();
            }

            execucao.append(leiImposto);
            execucao.append("\n");
        }

        // With Imprimir "1", the ruler, the title and MSGPROMO are printed. Otherwise MSGPROMO
        // still prints after a blank line.
        if (Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, cContext).equals("1")) {
            //<!--Divisoria-->
            format.linhaDivisoria(execucao);
            //<!--Messagem promocional-->
            ajustado = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, cContext);
            strTemp = Utils.D_ASTERISCO + ajustado + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
            if (htEntrada.get("MSGPROMO") != null) {
                String sMsgPromocional = htEntrada.get("MSGPROMO");
                format.escreverPadrao(sMsgPromocional, execucao);
            }
        } else {
            if (htEntrada.get("MSGPROMO") != null) {
                execucao.append("\n");
                String sMsgPromocional = htEntrada.get("MSGPROMO");
                format.escreverPadrao(sMsgPromocional, execucao);
            }
        }

        /* ---------------------------------------------------------- |
         * |                 Texto livre                            |
         * ---------------------------------------------------------- */
        if (htEntrada.get("TXTLIVRE") != null) {
            //<!--Divisoria-->
            format.linhaDivisoria(execucao);
            execucao.append("\n");
            // TXTLIVRE is printed after a ruler, wrapped in separators and followed by a line
            // break.
            String sTxtLIvre2 = htEntrada.get("TXTLIVRE");
            //<!--Titulo-->
            strTemp = AberturaTexto.abrir(Utils.D_ASTERISCO).append(sTxtLIvre2).append(Utils.D_ASTERISCO).toString();
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }

        int qtdlinhasUtilizar;
        //<!--Linhas-->
        if (htEntrada.get("QTDLINHAS") != null) {
            // QTDLINHAS from the input is used as is, so "0" there gives no trailing lines, while
            // a setting of 0 becomes 4.
            qtdlinhasUtilizar = Integer.valueOf(htEntrada.get("QTDLINHAS"));
        } else {
            qtdlinhasUtilizar = Integer.valueOf(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, cContext));
            if (qtdlinhasUtilizar == 0) {
                qtdlinhasUtilizar = 4;
            }
        }

        for (int fQtdLinhas = 0; fQtdLinhas < qtdlinhasUtilizar; fQtdLinhas++) {
            execucao.append("\n");
        }

        // Printer code 10 gets three extra lines with one space each, as in fnGerarLayoutNFCe.
        if (impressora == 10) {
            execucao.append(" \n \n \n");
        }
    }

    /**
     * Efetua a montagem do layout da venda sem formatação.
     *
     * @param execucao  objeto a ser inserido o layout retornado
     * @param tpEmisNF
     * @param tpAmbNF   Ambiente de geracao da chave
     * @param htEntrada Lista com dados adicionais enviados pela GNe
     * @param cContext  Contexto da intent
     * @return URL do QRCode
     */
    public String xmlVendaSemFormatacao(StringBuffer execucao, int tpEmisNF, int tpAmbNF, HashMap<String, String> htEntrada, Context cContext) {
        // format is replaced on every call, so a later xmlVenda or layoutImpressaoCanc on this
        // instance reuses this formatter.
        this.format = new Tellevia(cContext);

        String strTemp;
        //<!--Cabecalho-->
        execucao.append(retEmit.get(1));
        execucao.append("\n");
        execucao.append("CNPJ-" + FechamentoTrecho.fechar(retEmit.get(0), 12, 14, AcrescimoTrecho.acrescentar(retEmit.get(0), 8, 12, AcrescimoTrecho.acrescentar(retEmit.get(0), 5, 8, AcrescimoTrecho.acrescentar(retEmit.get(0), 2, 5, AcrescimoTrecho.acrescentar(retEmit.get(0), 0, 2, new StringBuilder(), "."), "."), "/"), "-")) + "   ");
        execucao.append("I.E-" + retEmit.get(2));
        execucao.append("\n");
        execucao.append(retEnderEmit.get(0) + "," + retEnderEmit.get(1) + ","
                + retEnderEmit.get(2) + "," + retEnderEmit.get(3) + "-" + retEnderEmit.get(4));
        execucao.append("\n");

        //<!--Divisoria-->
        execucao.append("__________________________________________________________");
        execucao.append("\n");

        format.escreverPadrao(Utils.D_ASTERISCO + "DOCUMENTO AUXILIAR" + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");
        // Only code 10 splits the second title line in this path.
        if (getiImpressora() == 10) {
            strTemp = Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR \nELETRONICA" + Utils.D_ASTERISCO;
        } else {
            strTemp = Utils.D_ASTERISCO + "DA NOTA FISCAL DE CONSUMIDOR ELETRONICA" + Utils.D_ASTERISCO;
        }
        format.escreverPadrao(strTemp, execucao);

        String cTpEmis = retIde.get(7);
        String pszImpCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, cContext);
        int qtdRegistros = 0;
        // Items are listed for ImpressaoCompleta "1" or "2", or in contingency. That is one value
        // more than xmlVenda accepts.
        if (pszImpCompleta.equals("1") || pszImpCompleta.equals("2") || cTpEmis.equals("9")) {
            execucao.append("\n");
            execucao.append("__________________________________________________________");
            execucao.append("\n");
            strTemp = "Cod." + Utils.D_ASTERISCO + "Desc" + Utils.D_ASTERISCO + "Qtde" + Utils.D_ASTERISCO + "Un" + Utils.D_ASTERISCO + "VlrUnit" + Utils.D_ASTERISCO + "VlrTot";
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
            execucao.append("__________________________________________________________");
            execucao.append("\n");

            ArrayList<String> listaVendaAux = null;
            for (int f = 0; f < listaVendas.size(); f++) {
                listaVendaAux = listaVendas.get(f);

                // Same price, quantity and total rules as xmlVenda: price cut to two decimals,
                // quantity shown with four decimals, total computed from the unrounded quantity.
                double dconv = Utils.arredondarTruncar(Double.parseDouble(listaVendaAux.get(4)), 2, cContext);
                String VlrUnit = formatarValor(dconv);
                String pszQtde = (String.format("%.4f", Double.valueOf(Double.parseDouble(listaVendaAux.get(2))))).replace(",", ".");
                String pszCodItem = listaVendaAux.get(0);
                strTemp = formatarValor(Utils.arredondarTruncar(dconv * Double.parseDouble(listaVendaAux.get(2)), 2, cContext));
                String pszDesc = Utils.fnRetiraCaracteresEspeciais(listaVendaAux.get(1));
                String aux = listaVendaAux.get(3);
                strTemp = AberturaTexto.abrir(pszCodItem).append(Utils.D_ASTERISCO).append(pszDesc).append(Utils.D_ASTERISCO).append(pszQtde).append(Utils.D_ASTERISCO).append(aux).append(Utils.D_ASTERISCO).append("X").append(Utils.D_ASTERISCO).append(VlrUnit).append(Utils.D_ASTERISCO).append(strTemp).toString();

                qtdRegistros++;
                format.escreverVenda(strTemp, execucao);
                listaVendaAux = new ArrayList<String>();
            }
        }

        if (qtdRegistros == 0) {
            qtdRegistros = listaVendas.size();
        }

        execucao.append("__________________________________________________________");
        execucao.append("\n");

        strTemp = "QTD. TOTAL DE ITENS" + Utils.D_ASTERISCO + String.format("%03d", Integer.valueOf(qtdRegistros));
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        //<!--Acrescimos-->
        double vlrAcrescimo = Double.parseDouble(retImp.get(1));
        double vlTroco = 0;
        if (vlrAcrescimo > 0) {
            strTemp = JuncaoTresPartes.juntar("ACRESCIMO", Utils.D_ASTERISCO, formatarValor(vlrAcrescimo));
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }

        //<!--Descontos-->
        double vlrDesconto = Double.parseDouble(retImp.get(0));
        if (vlrDesconto > 0) {
            strTemp = JuncaoTresPartes.juntar("DESCONTO", Utils.D_ASTERISCO, formatarValor(vlrDesconto));
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }

        //<!--Valor Total-->
        double vlrTotal = Double.parseDouble(retImp.get(2));
        strTemp = JuncaoTresPartes.juntar("VALOR TOTAL R$", Utils.D_ASTERISCO, formatarValor(vlrTotal));
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        strTemp = "FORMA DE PAGAMENTO" + Utils.D_ASTERISCO + "Valor Pago";
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        // A trimmed "0" prints each payment at its own value. Any other value runs the same
        // last-payment adjustment as xmlVenda.
        if (Utils.pesquisarValor("CONFIGURACAO\\AjustarValorFPgto", 1, cContext).trim().equals("0")) {
            ArrayList<String> listaPayAux2 = null;
            for (int f = 0; f < listaPag.size(); f++) {
                listaPayAux2 = listaPag.get(f);
                String dzAjustarValor = formatarValor(Double.parseDouble(listaPayAux2.get(1)));
                String pszForma1 = listaPayAux2.get(0);
                if (pszForma1.matches("[0-9]+")) {
                    pszForma1 = Utils.indicesPagamento(Integer.parseInt(pszForma1));
                } else {
                    pszForma1 = Utils.indicesPagamento(Utils.indicesPagamento(pszForma1));
                }
                pszForma1 = AberturaTexto.abrir(pszForma1).append(Utils.D_ASTERISCO).append(dzAjustarValor).toString();
                format.escreverPadrao(pszForma1, execucao);
                execucao.append("\n");
                listaPayAux2 = new ArrayList<String>();
            }
        } else {
            double dValor = 0;
            String pszForma;
            ArrayList<String> listaPayAux = null;
            for (int f = 0; f < listaPag.size(); f++) {
                listaPayAux = listaPag.get(f);

                double dConv2 = Double.parseDouble(listaPayAux.get(1));
                String temp = formatarValor(dConv2);
                dValor += dConv2;

                if (listaPayAux.get(0).matches("[0-9]+")) {
                    pszForma = Utils.indicesPagamento(Integer.parseInt(listaPayAux.get(0)));
                } else {
                    pszForma = Utils.indicesPagamento(Utils.indicesPagamento(listaPayAux.get(0)));
                }

                if (f == listaPag.size() - 1) {
                    if (htEntrada.get("VALORPGTO") != null) {
                        vlTroco = Double.valueOf(htEntrada.get("VALORPGTO")) - dValor;
                        vlTroco = Utils.arredondarTruncar(vlTroco, 2, cContext);
                        if (vlTroco < 0.01) {
                            vlTroco = 0.00;
                        } else {
                            dConv2 = dConv2 + vlTroco;
                        }
                        temp = formatarValor(dConv2);
                    } else {
                        String pszTmp = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, cContext);
                        if (!pszTmp.isEmpty()) {
                            vlTroco = Double.valueOf(pszTmp);
                            dConv2 = dConv2 + vlTroco;
                            temp = formatarValor(dConv2);
                        }
                    }
                }

                strTemp = AberturaTexto.abrir(pszForma).append(Utils.D_ASTERISCO).append(temp).toString();
                format.escreverPadrao(strTemp, execucao);
                execucao.append("\n");
                listaPayAux = new ArrayList<String>();
            }
        }

        //############### TROCO ##################
        String pszVlrTroco;
        // The outcomes match xmlVenda's change block with the tests reordered: computed change
        // first, then the stored value when neither TROCO nor VALORPGTO was sent, then TROCO
        // alone, otherwise nothing.
        if (vlTroco >= 0.01) {
            pszVlrTroco = formatarValor(vlTroco);
            strTemp = FechamentoDuasPartes.fechar(new StringBuilder("TROCO R$"), Utils.D_ASTERISCO, pszVlrTroco);
            format.escreverPadrao(strTemp, execucao);
        } else if (htEntrada.get("TROCO") == null && htEntrada.get("VALORPGTO") == null) {
            String pszTmp = Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, cContext);
            if (!pszTmp.isEmpty()) {
                double dTroco = Double.valueOf(pszTmp);
                if (dTroco > 0) {
                    pszVlrTroco = formatarValor(dTroco);
                    strTemp = FechamentoDuasPartes.fechar(new StringBuilder("TROCO R$"), Utils.D_ASTERISCO, pszVlrTroco);
                    format.escreverPadrao(strTemp, execucao);
                } else {
                    pszVlrTroco = "";
                }
            } else {
                pszVlrTroco = "";
            }
        } else if (!htEntrada.isEmpty() && htEntrada.get("VALORPGTO") == null && htEntrada.get("TROCO") != null) {
            pszVlrTroco = formatarValor(Double.valueOf(htEntrada.get("TROCO")).doubleValue());
            strTemp = FechamentoDuasPartes.fechar(new StringBuilder("TROCO R$"), Utils.D_ASTERISCO, pszVlrTroco);
            format.escreverPadrao(strTemp, execucao);
        } else {
            pszVlrTroco = "";
        }
        // The printed change text, or "", is stored, as in xmlVenda.
        Utils.RegAlterarValor("CONFIGURACAO\\TrocoUltimaNFCe", pszVlrTroco, 1, cContext);
        execucao.append("\n");
        execucao.append("__________________________________________________________");
        execucao.append("\n");

        // This path uses the tpAmbNF argument for the notices, the link and the QR URL instead of
        // the XML environment.
        if (cTpEmis.equals("9")) {
            if (tpAmbNF != 1) {
                format.escreverPadrao("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", execucao);
                execucao.append("\n");
            }
            strTemp = Utils.D_ASTERISCO + "EMITIDA EM CONTINGENCIA" + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        } else {
            if (tpAmbNF != 2 && tpAmbNF != 3) {
                strTemp = Utils.D_ASTERISCO + "AREA DE MENSAGEM FISCAL" + Utils.D_ASTERISCO;
            } else {
                strTemp = "EMITIDA EM AMBIENTE DE HOMOLOGACAO-SEM VALOR FISCAL";
            }
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }

        String Data = retIde.get(2).toString().replace("-", "").replace("T", "");
        int valor = 5;

        // Data com 22 caracteres descarta 6 caracteres finais
        if (Data.length() == 22) {
            valor = 6;
        }
        // The slices 6-8, 4-6 and 0-4 reorder the date to DD/MM/YYYY before the time. For example,
        // "YYYYMMDDhh:mm:ssHH:MM" ends as "DD/MM/YYYY hh:mm:ss".
        String dataEmi = ((Data.substring(6, 8)) + ("/")) +
                ((Data.substring(4, 6)) + ("/")) +
                ((Data.substring(0, 4)) + (" ")) +
                (Data.substring(8, Data.length() - valor));

        strTemp = "Numero: " + retIde.get(1) + " Serie: " + retIde.get(6) + " Emissao: " + dataEmi;
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");

        strTemp = Utils.D_ASTERISCO + "Consulte pela Chave de Acesso em:" + Utils.D_ASTERISCO;
        format.escreverPadrao(strTemp, execucao);
        execucao.append("\n");
        format.escreverPadrao(verificarLink(tpAmbNF), execucao);
        execucao.append("\n");
        format.escreverPadrao(Utils.D_ASTERISCO + "CHAVE DE ACESSO" + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");

        String chaveNFCe = Utils.retWS[2];
        String aux;
        // Printer 12 breaks the key after the sixth group. The key is sliced with substring, so it
        // needs 44 characters.
        if (getiImpressora() == 12) {
            aux = "\n ";
        } else {
            aux = " ";
        }
        String chave = " " + chaveNFCe.substring(0, 4) + " " + chaveNFCe.substring(4, 8) + " " +
                chaveNFCe.substring(8, 12) + " " + chaveNFCe.substring(12, 16) + " " + chaveNFCe.substring(16, 20) + " " +
                chaveNFCe.substring(20, 24) + aux + chaveNFCe.substring(24, 28) + " " + chaveNFCe.substring(28, 32) + " " +
                chaveNFCe.substring(32, 36) + " " + chaveNFCe.substring(36, 40) + " " + chaveNFCe.substring(40, 44) + " ";
        format.escreverPadrao(Utils.D_ASTERISCO + chave + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");

        if (!cTpEmis.equals("9")) {
            //<!--Protocolo de Autorizacao-->
            strTemp = Utils.D_ASTERISCO + "Protocolo de Autorizacao:" + Utils.retWS[1] + Utils.D_ASTERISCO;
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");

            //<!--Data de autorizacao-->
            String dataEnvio = Utils.retWS[3];
            if (dataEnvio == null) {
                dataEnvio = retIde.get(2);
            }
            // A null retWS[3] falls back to the emission date. Either value needs at least 19
            // characters for these slices.
            String dataAutorizacao = dataEnvio.substring(8, 10) + "/" + dataEnvio.substring(5, 7) + "/" +
                    dataEnvio.substring(0, 4) + " " + dataEnvio.substring(11, 19);
            strTemp = JuncaoTresPartes.juntar(Utils.D_ASTERISCO, dataAutorizacao, Utils.D_ASTERISCO);
            format.escreverPadrao(strTemp, execucao);
            execucao.append("\n");
        }
        execucao.append("__________________________________________________________");
        execucao.append("\n");

        /* ........................................................ |
         * |            C O N S U M I D O R                         |
         * ......................................................... */
        String cCNPJCPFIDEst;
        if (!retDest.isEmpty()) {
            // A null index 0 leaves the document empty. Otherwise it is formatted by length.
            if (retDest.get(0) == null) {
                cCNPJCPFIDEst = "";
            } else if (retDest.get(0).length() < 14) {
                cCNPJCPFIDEst = retDest.get(0).substring(0, 3) + "." + retDest.get(0).substring(3, 6) + "." +
                        retDest.get(0).substring(6, 9) + "-" + retDest.get(0).substring(9, 11);
            } else if (retDest.get(0).length() == 14) {
                cCNPJCPFIDEst = retDest.get(0).substring(0, 2) + "." + retDest.get(0).substring(2, 5) + "." +
                        retDest.get(0).substring(5, 8) + "/" + retDest.get(0).substring(8, 12) + "-" +
                        retDest.get(0).substring(12, 14);
            } else if (retDest.get(0) != null) {
                cCNPJCPFIDEst = retDest.get(0);
            } else {
                cCNPJCPFIDEst = "";
            }
        } else {
            cCNPJCPFIDEst = "";
        }

        format.escreverPadrao(Utils.D_ASTERISCO + "CONSUMIDOR" + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");
        if (retDest.isEmpty()) {
            format.escreverPadrao(Utils.D_ASTERISCO + "CONSUMIDOR NAO IDENTIFICADO" + Utils.D_ASTERISCO, execucao);
        } else {
            format.escreverPadrao(Utils.D_ASTERISCO + "CNPJ/CPF/ID Estrangeiro - " + cCNPJCPFIDEst + Utils.D_ASTERISCO, execucao);
            execucao.append("\n");
            if (retDest.size() > 1 && !Utils.fnTaVazio(retDest.get(1))) {
                strTemp = AberturaTexto.abrir(Utils.D_ASTERISCO).append(retDest.get(1)).append(Utils.D_ASTERISCO).toString();
                format.escreverPadrao(strTemp, execucao);
                execucao.append("\n");
            }
            if (retEnderDest.size() > 0) {
                strTemp = retEnderDest.get(0) + ", " + retEnderDest.get(1) + ", " + retEnderDest.get(2) + ", "
                        + retEnderDest.get(3) + "-" + retEnderDest.get(4);
                format.escreverPadrao(Utils.D_ASTERISCO + strTemp + Utils.D_ASTERISCO, execucao);
            }
        }
        execucao.append("\n");
        execucao.append("__________________________________________________________");
        execucao.append("\n");

        // The URL is built, cached and stored, but only the word QRCODE is printed. The caller
        // gets the URL as the return value.
        String dzQrCode = gerarQRCodeXMl(tpAmbNF, cContext);
        format.escreverPadrao(Utils.D_ASTERISCO + "QRCODE" + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");

        /* ---------------------------------------------------------- |
         * |         Lei do Imposto [Todos os Produtos]             |
         * ---------------------------------------------------------- */
        String vlrImposto;
        String leiImposto;

        // Same tax-line rule as xmlVenda: index 4 only when retImp has exactly five entries, then
        // the memory value, then pipe removal.
        if (retImp.size() == 5) {
            vlrImposto = retImp.get(4);
        } else {
            vlrImposto = "";
        }

        leiImposto = Utils.pesquisarValor("NFCE\\MsgLeiDoImposto", 1, cContext);

        if (!vlrImposto.trim().isEmpty()) {
            if (!leiImposto.contains("|")) {
                leiImposto = leiImposto.concat(" ").concat(vlrImposto);
            } else {
                leiImposto = leiImposto.replace("|", vlrImposto);
            }
        } else {
            if (!Utils.pszValorImpostoMemoria.trim().isEmpty()) {
                if (!leiImposto.contains("|")) {
                    leiImposto = leiImposto.concat(" ").concat(Utils.pszValorImpostoMemoria);
                } else {
                    vlrImposto = Utils.pszValorImpostoMemoria;
                    leiImposto = leiImposto.replace("|", vlrImposto);
                }
            } else if (leiImposto.contains("|")) {
                leiImposto = leiImposto.replace("|", "");
            }
        }

        format.escreverPadrao(Utils.D_ASTERISCO + leiImposto + Utils.D_ASTERISCO, execucao);
        execucao.append("\n");

        /* ---------------------------------------------------------- |
         * |                Informacoes Contribuinte                |
         * ---------------------------------------------------------- */
        String pszMsg = "";
        if (htEntrada.get("MSGCONT") != null) {
            pszMsg = htEntrada.get("MSGCONT");
        } else {
            if (!retInfoAdic.isEmpty()) {
                pszMsg = retInfoAdic.get(0);
            }
        }
        // Same 5000-character limit as xmlVenda, with pipes printed unchanged.
        if (pszMsg.length() > 5000) {
            throw new TelleviaException(-1, "A TAG infCpl contem mais de 5000 caracteres");
        }
        if (!pszMsg.isEmpty()) {
            format.escreverPadrao(pszMsg, execucao);
        }
        execucao.append("\n");

        /* ---------------------------------------------------------- |
         * |              Informacoes de Impostos                   |
         * ---------------------------------------------------------- */
        String HABILITA_LDI = Utils.pesquisarValor("NFCE\\LEIDOIMPOSTO\\Habilitar", 1, cContext);
        // "3" gives the one-line summary, and any other enabled value, here "4", gives the
        // multi-line text. Unlike xmlVenda, the result goes through escreverPadrao.
        if (HABILITA_LDI.equals("3") || HABILITA_LDI.equals("4")) {
            double vlr_ImpostoFederal = 0.00;
            double vlr_ImpostoEstadual = 0.00;
            double vlr_ImpostoMunicipal = 0.00;

            for (int i = 0; i < listaVendas.size(); i++) {
                ArrayList<String> listaVendaAux = listaVendas.get(i);
                if (listaVendaAux.size() > 5) {
                    String str = listaVendaAux.get(5);
                    Matcher mIcmsFederal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Federal").matcher(str);
                    vlr_ImpostoFederal += mIcmsFederal.find() ? Double.valueOf(mIcmsFederal.group(0).replace("Federal", "")) : 0.00;
                    Matcher mIcmsEstadual = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Estadual").matcher(str);
                    vlr_ImpostoEstadual += mIcmsEstadual.find() ? Double.valueOf(mIcmsEstadual.group(0).replace("Estadual", "")) : 0.00;
                    Matcher mIcmsMunicipal = Pattern.compile("[0-9]*[0-9].[0-9][0-9] Municipal").matcher(str);
                    vlr_ImpostoMunicipal += mIcmsMunicipal.find() ? Double.valueOf(mIcmsMunicipal.group(0).replace("Municipal", "")) : 0.00;
                }
            }

            if (HABILITA_LDI.equals("3")) {
                leiImposto = "Trib aprox R$: " + String.format("%.2f", vlr_ImpostoFederal) + " Federal" +
                        " e " + String.format("%.2f", vlr_ImpostoEstadual) + " Estadual";
                String vlr_ImposOutros;
                if (!Utils.pesquisarValor("EMIT\\IM", 1, cContext).equals("")) {
                    vlr_ImposOutros = leiImposto.replace(" e ", " , ") + " e Municipal " + String.format("%.2f", vlr_ImpostoMunicipal);
                } else {
                    vlr_ImposOutros = JuncaoDuasPartes.juntar(leiImposto, "");
                }
                leiImposto = AberturaDuasPartes.abrir(vlr_ImposOutros, "\nFonte: IBPT/").append(retEnderEmit.get(4)).toString();
            } else {
                double vlr_ImpostoProdutos = vlrTotal - vlr_ImpostoFederal - vlr_ImpostoMunicipal - vlr_ImpostoEstadual;

                leiImposto = "Voce pagou aproximadamente:\n" +
                        "R$ " + String.format("%.2f", vlr_ImpostoFederal) + " de tributos federais\n" +
                        "R$ " + String.format("%.2f", vlr_ImpostoEstadual) + " de tributos estaduais\n";

                if (!Utils.pesquisarValor("EMIT\\IM", 1, cContext).equals("")) {
                    leiImposto = AberturaDuasPartes.abrir(leiImposto, "R$ ").append(String.format("%.2f", vlr_ImpostoMunicipal)).append(" de tributos municipais\n").toString();
                }

                leiImposto = AberturaDuasPartes.abrir(leiImposto, "R$ ").append(String.format("%.2f", Double.valueOf(vlr_ImpostoProdutos))).append(" pelos produtos\nFonte: IBPT/").append(retEnderEmit.get(4)).toString();
            }
            format.escreverPadrao(leiImposto, execucao);
            execucao.append("\n");
        }

        if (Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Imprimir", 1, cContext).equals("1")) {
            execucao.append("__________________________________________________________");
            execucao.append("\n");
            String pszTitulo = Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\Titulo", 1, cContext);
            format.escreverPadrao(Utils.D_ASTERISCO + pszTitulo + Utils.D_ASTERISCO, execucao);
            execucao.append("\n");
            if (htEntrada.get("MSGPROMO") != null) {
                String sMsgPromocional = htEntrada.get("MSGPROMO");
                format.escreverPadrao(sMsgPromocional, execucao);
            }
        } else if (htEntrada.get("MSGPROMO") != null) {
            execucao.append("\n");
            String sMsgPromocional = htEntrada.get("MSGPROMO");
            format.escreverPadrao(sMsgPromocional, execucao);
        }

        if (htEntrada.get("TXTLIVRE") != null) {
            format.linhaDivisoria(execucao);
            execucao.append("\n");
            String sTxtLivre = htEntrada.get("TXTLIVRE");
            format.escreverPadrao(Utils.D_ASTERISCO + sTxtLivre + Utils.D_ASTERISCO, execucao);
            execucao.append("\n");
        }

        int qtdlinhasUtilizar;
        // Same trailing-line rule as xmlVenda: QTDLINHAS is used as is, and a setting of 0 becomes
        // 4.
        if (htEntrada.get("QTDLINHAS") != null) {
            qtdlinhasUtilizar = Integer.valueOf(htEntrada.get("QTDLINHAS"));
        } else {
            qtdlinhasUtilizar = Integer.valueOf(Utils.pesquisarValor("NFCE\\MSGPROMOCIONAL\\QtdLinhas", 1, cContext));
            if (qtdlinhasUtilizar == 0) {
                qtdlinhasUtilizar = 4;
            }
        }
        for (int fQtdLinhas = 0; fQtdLinhas < qtdlinhasUtilizar; fQtdLinhas++) {
            execucao.append("\n");
        }
        // The URL from gerarQRCodeXMl is returned here. This method exposes it nowhere else.
        return dzQrCode;
    }

    /**
     * Changes only the formatter; iImpressora and impressora keep their previous values.
     */
    private void setImpFormatacao(Formatacao obj) {
        impFormatacao = obj;
    }

    /**
     * Both printer fields are set together. The sector methods read iImpressora through
     * getiImpressora, while xmlVenda and layoutImpressaoCanc read impressora, so setting one
     * without the other would make the two paths lay out for different printers.
     */
    private void setiImpressora(int obj) {
        iImpressora = obj;
        impressora = obj;
    }

    private Formatacao getImpFormatacao() {
        return impFormatacao;
    }

    private int getiImpressora() {
        return iImpressora;
    }

    /**
     * Efetua a montagem do layout de cancelamento da NFC-e.
     *
     * @param execucao   objeto a ser inserido o layout retornado
     * @param cContext   Contexto da intent
     */
    public int fnGerarLayoutCancelamentoNFCe(StringBuffer execucao, String numero, String serie, String chave, String protocolo, boolean contigencia, Context cContext) {
        // The catch rethrows unchanged, so any TelleviaException reaches the caller.
        try {
            // impFormatacao must be set first. The two-argument inicializaProcesso is enough,
            // since the cancellation sectors read settings rather than the parsed XML.
            imprimirSetorCancelar_I(execucao, cContext);
            imprimirSetorCancelar_II(execucao, numero, serie, chave, protocolo, contigencia, cContext);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Efetua a montagem do layout de cancelamento da NFC-e para PDF.
     *
     * @param execucao   objeto a ser inserido o layout retornado
     * @param cContext   Contexto da intent
     */
    public int fnGerarLayoutCancelamentoNFCePDF(StringBuffer execucao, String numero, String serie, String chave, String protocolo, boolean contigencia, Context cContext) {
        try {

            // PDF output always uses the Tellevia_250 formatter and replaces any printer selected
            // before.
            setImpFormatacao(new Tellevia_250(cContext));
            // After the formatter swap, the sectors run exactly as in the printer version, and the
            // PDF formatter stays selected afterwards.
            imprimirSetorCancelar_I(execucao, cContext);
            imprimirSetorCancelar_II(execucao, numero, serie, chave, protocolo, contigencia, cContext);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Efetua a montagem do layout de venda.
     *
     * @param execucao    objeto a ser inserido o layout retornado
     * @param htEntrada   Lista com dados adicionais enviados pela GNe
     * @param reImpressao Efetua o layout da reimpressao
     * @param interNota   Efetua o layout da Nota
     * @param cContext    Contexto da intent
     */
    public int fnGerarLayoutNFCe(StringBuffer execucao, HashMap<String, String> htEntrada, int reImpressao, boolean interNota, Context cContext) {
        try {
            // The sectors append in this order: header, title, items, totals and payments, access
            // key, consumer, identification and QR code, tax text, messages and feed lines. The
            // five-argument inicializaProcesso must fill the lists and Utils.retWS first, and each
            // run rewrites the stored change setting.
            imprimirSetor_I(execucao);
            imprimirSetor_II(execucao, reImpressao);
            imprimirSetor_III(execucao, cContext);
            imprimirSetor_IV(execucao, htEntrada, reImpressao, cContext);
            imprimirSetor_VI(execucao, cContext);
            imprimirSetor_VII(execucao, cContext);
            // Layout "3" uses imprimirSetor_VIIIa, which also prints the consumer, because
            // imprimirSetor_VII skips that layout.
            String layout = Utils.pesquisarValor("CONFIGURACAO\\LayoutImpressao", 1, cContext);
            if (layout.equals("3")) {
                imprimirSetor_VIIIa(execucao, reImpressao, interNota, cContext);
            } else {
                imprimirSetor_VIII(execucao, reImpressao, interNota, cContext);
            }
            imprimirLeiImposto(execucao, cContext);
            imprimirMsgPromocional(execucao, htEntrada, cContext);
            // Code 10 gets three extra feed lines at the very end of the receipt.
            if (getiImpressora() == 10) {
                execucao.append(" \n \n \n");
            }
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Efetua a montagem do layout de venda para PDF.
     *
     * @param execucao    objeto a ser inserido o layout retornado
     * @param htEntrada   Lista com dados adicionais enviados pela GNe
     * @param reImpressao Efetua o layout da reimpressao
     * @param interNota   Efetua o layout da Nota
     * @param cContext    Contexto da intent
     * @return 1
     */
    public int fnGerarLayoutNFCePDF(StringBuffer execucao, HashMap<String, String> htEntrada, int reImpressao, boolean interNota, Context cContext) {
        try {

            // Only the formatter changes here. iImpressora keeps the code of the last selected
            // printer, so the printer branches in the sectors still follow that code, and layout
            // "3" is not checked in this method.
            setImpFormatacao(new Tellevia_250(cContext));
            imprimirSetor_I(execucao);
            imprimirSetor_II(execucao, reImpressao);
            imprimirSetor_III(execucao, cContext);
            imprimirSetor_IV(execucao, htEntrada, reImpressao, cContext);
            imprimirSetor_VI(execucao, cContext);
            imprimirSetor_VII(execucao, cContext);
            imprimirSetor_VIII(execucao, reImpressao, interNota, cContext);
            imprimirLeiImposto(execucao, cContext);
            imprimirMsgPromocional(execucao, htEntrada, cContext);
            return 1;
        } catch (TelleviaException e) {
            throw e;
        }
    }

    /**
     * Seleciona a impressora e carrega os dados da NFC-e.
     *
     * @param func         modelo da impressora
     * @param xmlSaida     XML ou arquivo da NFC-e
     * @param pszChaveNFe  Chave de acesso para validação
     * @param pszMsgRet    Mensagem Retorno
     * @return retorno do processamento do XML de retorno
     */
    public int inicializaProcesso(String func, String xmlSaida, String pszChaveNFe, String pszMsgRet, Context context) {
        // xmlEntrada starts as the given input. It is then replaced step by step by the decrypted
        // file, the extracted return block or pszMsgRet.
        String xmlEntrada = xmlSaida;

        // An unknown name throws TelleviaException -1 before any file is touched. "DARUMADR2100"
        // and "DRM380" share formatter and code 7, and code 11 is Q4.
        if (func.equals("TELLEVIA")) {
            setImpFormatacao(new Tellevia(context));
            setiImpressora(0);
        } else if (func.equals("DATEC350")) {
            setImpFormatacao(new Datec_350(context));
            setiImpressora(1);
        } else if (func.equals("DATEC250")) {
            setImpFormatacao(new Datec_250(context));
            setiImpressora(2);
        } else if (func.equals("NONUS")) {
            setImpFormatacao(new Nonus(context));
            setiImpressora(3);
        } else if (func.equals("TELLEVIA250")) {
            setImpFormatacao(new Tellevia_250(context));
            setiImpressora(4);
        } else if (func.equals("DASCOM")) {
            setImpFormatacao(new Dascom(context));
            setiImpressora(5);
        } else if (func.equals("TELLEVIA350")) {
            setImpFormatacao(new Tellevia_350(context));
            setiImpressora(6);
        } else if (func.equals("DARUMADR2100")) {
            setImpFormatacao(new Tellevia_2100(context));
            setiImpressora(7);
        } else if (func.equals("DRM380")) {
            setImpFormatacao(new Tellevia_2100(context));
            setiImpressora(7);
        } else if (func.equals("EPSON")) {
            setImpFormatacao(new EPSON(context));
            setiImpressora(8);
        } else if (func.equals("TECTOY")) {
            setImpFormatacao(new TECTOY_250(context));
            setiImpressora(10);
        } else if (func.equals("TECTOY_80")) {
            setImpFormatacao(new TECTOY_380(context));
            setiImpressora(12);
        } else if (func.equals("M10")) {
            setImpFormatacao(new M10(context));
            setiImpressora(9);
        } else if (func.equals("Q4")) {
            setImpFormatacao(new Q4(context));
            setiImpressora(11);
        } else {
            throw new TelleviaException(-1, "Impressora nao reconhecida, impossivel gerar layout de impressao");
        }

        //SEPARA O CTG E XML CRIPTOGRAFADO
        String caminhoArq = "EnvioWS.xml";
        String sRetorno = "";
        // Offline input is either a ".ctg" file name, which is decrypted with the issuer CNPJ, or
        // raw XML written to EnvioWS.xml. A name that is not in the list is an error.
        if (pszMsgRet != null && pszMsgRet.trim().equals("OFFLINE")) {
            // A ".ctg" name is matched exactly against the files with that extension. The bytes at
            // the same position in listaByte are decrypted with the issuer CNPJ from settings, and
            // an unmatched name throws -52.
            if (xmlSaida.trim().contains(".ctg")) {
                //Faz a leitura do arquivo ctg
                ArrayList listaByte = new ArrayList<>();
                String[] listaArquivos = Utils.lerArquivosMesmaExt(".ctg", listaByte, context);

                int iPosicao = -1;
                for (int i = 0; i < listaArquivos.length; i++) {
                    if (listaArquivos[i] != null && listaArquivos[i].trim().equals(xmlSaida)) {
                        iPosicao = i;
                        break;
                    }
                }
                if (iPosicao == -1) {
                    throw new TelleviaException(-52, "Erro encontrado: Arquivo nao encontrado [ " + xmlSaida + " ]");
                }

                // Recupera o CNPJ do Emitente
                String cnpjEmitente = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                xmlEntrada = NFCe.fnDescriptografarContOff((byte[]) listaByte.get(iPosicao), cnpjEmitente);
            } else {
                // In offline mode, raw XML is written to EnvioWS.xml and parsed here. xmlEntrada
                // keeps the same text, so the block below parses it again.
                if (xmlSaida.trim().contains("><")) {
                    Utils.apagarArquivo("EnvioWS.xml", context);
                    Utils.gerarArquivo(xmlSaida, "EnvioWS.xml", context);
                    lerXMlVendaTellevia("EnvioWS.xml", pszChaveNFe, context);
                }
            }
        }

        //SEPARA O STRING EM STRING RETORNO E XML ENTRADA
        if (xmlEntrada.trim().contains("><")) {
            // Input containing "><" is treated as XML. The NFe element, from its opening tag to
            // the end of its closing tag, is rewritten to EnvioWS.xml and parsed, replacing what
            // was parsed before.
            int posElement = xmlEntrada.indexOf("<NFe");
            int posFinalElemento = xmlEntrada.indexOf("</NFe>") + "</NFe>".length();
            if (posFinalElemento != -1) {
                sRetorno = xmlEntrada.substring(posElement, posFinalElemento);
                Utils.apagarArquivo("EnvioWS.xml", context);
                Utils.gerarArquivo(sRetorno, "EnvioWS.xml", context);
                lerXMlVendaTellevia("EnvioWS.xml", pszChaveNFe, context);
            }

            // A Documento block, when present, is saved to RetornoWS.xml and becomes sRetorno.
            // Otherwise sRetorno is pszMsgRet.
            posElement = xmlEntrada.indexOf("<Documento>");
            posFinalElemento = xmlEntrada.indexOf("</Documento>") + "</Documento>".length();
            if (posElement != -1 && posFinalElemento != -1) {
                sRetorno = xmlEntrada.substring(posElement, posFinalElemento);
                Utils.apagarArquivo("RetornoWS.xml", context);
                Utils.gerarArquivo(sRetorno, "RetornoWS.xml", context);
            } else {
                sRetorno = pszMsgRet;
            }

            // Without protNFe, the authorization data has to come from sRetorno, so xmlEntrada
            // switches to it. With protNFe, the full text stays and is parsed below.
            if (!xmlEntrada.contains("protNFe")) {
                xmlEntrada = sRetorno;
            }
        } else {
            // Anything else is a file name. It is parsed, kept as caminhoArq for later reads, and
            // xmlEntrada becomes pszMsgRet.
            lerXMlVendaTellevia(xmlEntrada, pszChaveNFe, context);
            caminhoArq = xmlEntrada;
            xmlEntrada = pszMsgRet;
        }

        int iRetorno;
        // Contingency ("9") skips the return parsing and returns retIde index 3 as an integer. For
        // other types, an empty xmlEntrada is read from caminhoArq and cut from "<protNFe", with
        // "</nfeProc>" removed.
        if (!(retIde.get(7)).equals("9")) {
            //Caso não seja passado nenhum parâmetro como string, a aplicação assume o nome default dos arquivos.
            if (xmlEntrada.equals("")) {
                xmlEntrada = Utils.fnLerArquivoTexto(caminhoArq, context);
                int inicioXML = xmlEntrada.indexOf("<protNFe");
                if (inicioXML != -1) {
                    xmlEntrada = xmlEntrada.substring(inicioXML);
                    xmlEntrada = xmlEntrada.replace("</nfeProc>", "");
                }
            }

            // "OFFLINE" returns 0 without parsing. Otherwise any failure in preencherInfoRetWS
            // becomes a TelleviaException, whose code comes from NFCe.fnTrataRetornoNFCe on
            // SitCodigo and whose message is SitDescricao.
            if (!xmlEntrada.trim().equals("OFFLINE")) {
                try {
                    iRetorno = preencherInfoRetWS(xmlEntrada, context);
                } catch (Exception e) {
                    String Codigo = Utils.fnRetornarValorTagXML(xmlEntrada, "SitCodigo");
                    String Status = Utils.fnRetornarValorTagXML(xmlEntrada, "SitDescricao");
                    int cod = NFCe.fnTrataRetornoNFCe((Codigo));
                    throw new TelleviaException(cod, Status);
                }
            } else {
                iRetorno = 0;
            }
        } else {
            iRetorno = Integer.valueOf(retIde.get(3));
        }

        //Store digval and key
        String val = Utils.retWS[0];
        // An empty digest value in retWS[0] is filled from caminhoArq, which is EnvioWS.xml unless
        // a file name was given. gerarQRCodeXMl reads retWS[0] as digVal and calls trim on it.
        if (val == null || val.isEmpty()) {
            Op_XmlRetorno.armazenarDigestValueEChave(caminhoArq, pszChaveNFe, context);
        }
        return iRetorno;
    }

    /**
     * Seleciona a formatação da impressora.
     *
     * @param func modelo da impressora
     * @param context  Contexto da intent
     * @return formatação da impressora selecionada
     */
    public Formatacao inicializaProcesso(String func, Context context) {

        // Trecho responsável por identificar o tipo de impressora conectada
        if (func.equals("TELLEVIA")) {
            // Cria uma instancia do objeto Tellevia
            setImpFormatacao(new Tellevia(context));
            // Atribui o valor da referência
            setiImpressora(0);
        } else if (func.equals("DATEC350")) {
            // Same name-to-formatter mapping as the five-argument overload, without loading any
            // XML or touching files.
            setImpFormatacao(new Datec_350(context));
            setiImpressora(1);
        } else if (func.equals("DATEC250")) {
            setImpFormatacao(new Datec_250(context));
            setiImpressora(2);
        } else if (func.equals("NONUS")) {
            setImpFormatacao(new Nonus(context));
            setiImpressora(3);
        } else if (func.equals("TELLEVIA250")) {
            setImpFormatacao(new Tellevia_250(context));
            setiImpressora(4);
        } else if (func.equals("DASCOM")) {
            setImpFormatacao(new Dascom(context));
            setiImpressora(5);
        } else if (func.equals("TELLEVIA350")) {
            setImpFormatacao(new Tellevia_350(context));
            setiImpressora(6);
        } else if (func.equals("DARUMADR2100") || func.equals("DRM380")) {
            setImpFormatacao(new Tellevia_2100(context));
            setiImpressora(7);
        } else if (func.equals("EPSON")) {
            setImpFormatacao(new EPSON(context));
            setiImpressora(8);
        } else if (func.equals("Q4")) {
            setImpFormatacao(new Q4(context));
            setiImpressora(11);
        } else if (func.equals("TECTOY")) {
            setImpFormatacao(new TECTOY_250(context));
            setiImpressora(10);
        } else if (func.equals("TECTOY_80")) {
            setImpFormatacao(new TECTOY_380(context));
            setiImpressora(12);
        } else if (func.equals("M10")) {
            setImpFormatacao(new M10(context));
            setiImpressora(9);
        }

        // An unknown name matches no branch, so the previous formatter comes back unchanged, or
        // null on a fresh instance. No exception is raised, unlike the five-argument overload.
        return getImpFormatacao();
    }
}

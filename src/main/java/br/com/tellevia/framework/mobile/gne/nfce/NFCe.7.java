package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.CallLogBuilder;
import br.com.tellevia.framework.mobile.ConcatArgsClose;
import br.com.tellevia.framework.mobile.ConcatArgsSingle;
import br.com.tellevia.framework.mobile.FourPartAppender;
import br.com.tellevia.framework.mobile.ParamLogBuilder;
import br.com.tellevia.framework.mobile.TagAppender;
import br.com.tellevia.framework.mobile.gne.DateTimePrefixBuilder;
import br.com.tellevia.framework.mobile.gne.TagBuilder;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.l_2;
import d1.s_2;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NFCe extends Utils {
    private Context context;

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
        incrementos[2] = ConcatArgsSingle.a("PISqBCProd", Utils.D_CERQUILHA, quantidade);
        incrementos[3] = ConcatArgsSingle.a("PISvAliqProd", Utils.D_CERQUILHA, pszvAliqProd);
        // Values are formatted with "%.2f", which uses the default locale.
        incrementos[4] = NumberTagFormatter.a(pis, this, "%.2f", TagBuilder.a("PISvPIS", Utils.D_CERQUILHA));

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

            resultado = ItemTotalCalculator.a(valorProd, quantidade, voutr, vdesc);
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
            incremento[1] = NumberTagFormatter.a(resultado, this, "%.2f", new StringBuilder("PISSTvBC").append(Utils.D_CERQUILHA));

            incremento[2] = NumberTagFormatter.a(Double.valueOf(Utils.procurarTagPersistencia("pszpPIS", dadosPIS)), this, "%.2f", TagBuilder.a("PISSTpPIS", Utils.D_CERQUILHA));

            incremento[3] = ConcatArgsSingle.a("PISSTqBCProd", Utils.D_CERQUILHA, "");

            incremento[4] = ConcatArgsSingle.a("PISSTvAliqProd", Utils.D_CERQUILHA, "");

            resultado = vPIS;
        } else {
            resultado = Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", dadosPIS));

            // The tax is quantity times a per-unit rate, for example 3 * 0.6500 = 1.95, rounded or
            // truncated to 2 places by configuration.
            resultado = quantidade * resultado;
            resultado = Utils.arredondarTruncar(resultado, 2, context);

            incremento[1] = TagAppender.a(new StringBuilder("PISSTvBC"), Utils.D_CERQUILHA, "");

            incremento[2] = ConcatArgsSingle.a("PISSTpPIS", Utils.D_CERQUILHA, "");

            incremento[3] = NumberTagFormatter.a(quantidade, this, "%.4f", TagBuilder.a("PISSTqBCProd", Utils.D_CERQUILHA));

            incremento[4] = NumberTagFormatter.a(Double.valueOf(Utils.procurarTagPersistencia("pszvAliqProd", dadosPIS)), this, "%.4f", TagBuilder.a("PISSTvAliqProd", Utils.D_CERQUILHA));
        }
        incremento[5] = NumberTagFormatter.a(resultado, this, "%.2f", new StringBuilder("PISSTvPIS").append(Utils.D_CERQUILHA));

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

        tags[0] = TagAppender.a(new StringBuilder("pszNCM"), Utils.D_CERQUILHA, CodNCM);
        tags[1] = ConcatArgsSingle.a("pszEx", Utils.D_CERQUILHA, "");
        tags[2] = ConcatArgsSingle.a("pszTipo", Utils.D_CERQUILHA, "0");
        tags[3] = ConcatArgsSingle.a("pszNacionalFed", Utils.D_CERQUILHA, tFederalNacional);
        tags[4] = ConcatArgsSingle.a("pszImportadoFed", Utils.D_CERQUILHA, tFederalImportado);
        tags[5] = ConcatArgsSingle.a("pszEstadual", Utils.D_CERQUILHA, tEstadual);
        tags[6] = ConcatArgsSingle.a("pszMun", Utils.D_CERQUILHA, tMunicipal);

        return tags;
    }

    public String atualizarXML(String NomeArquivo, String atualizacao) {
        d1.k_2 XmlDoc;
        l_2 Raiz, infNFe, Sub1, Sub2, Sub3, Sub4;
        i1.d_2 XMLSerializer = new i1.d_2();
        f1.b_2 XMLParser = new f1.b_2(0);

        try {
            String arquivoXML = Utils.fnLerArquivoTexto(NomeArquivo, context);

            XmlDoc = XMLParser.a(new StringReader(arquivoXML));
            Raiz = XmlDoc.c();

//          adicionar cada atualização no XML
            s_2 namespace = Raiz.d;
            infNFe = Raiz.a("NFe", namespace).a("infNFe", namespace);

            // Each update has the form path=value, with updates separated by ';'. An entry without
            // '=' makes substring throw.
            String[] arrayAtualizacao = atualizacao.split(";");

            for (int i = 0; i < arrayAtualizacao.length; i++) {
                int posIgual = arrayAtualizacao[i].indexOf("=");
                HashMap<String, String> arrayTags = Utils.identificaTags(arrayAtualizacao[i].substring(0, posIgual));

                // Only paths of 2 to 4 levels below infNFe are applied; other depths are ignored.
                if (arrayTags.size() == 4) {
                    Sub1 = infNFe.a(arrayTags.get("0"), namespace);
                    Sub2 = Sub1.a(arrayTags.get("1"), namespace);
                    Sub3 = Sub2.a(arrayTags.get("2"), namespace);
                    Sub4 = Sub3.a(arrayTags.get("3"), namespace);
                    Sub4.e(arrayAtualizacao[i].substring(posIgual + 1));
                } else if (arrayTags.size() == 3) {
                    Sub1 = infNFe.a(arrayTags.get("0"), namespace);
                    Sub2 = Sub1.a(arrayTags.get("1"), namespace);
                    Sub3 = Sub2.a(arrayTags.get("2"), namespace);
                    Sub3.e(arrayAtualizacao[i].substring(posIgual + 1));
                } else if (arrayTags.size() == 2) {
                    Sub1 = infNFe.a(arrayTags.get("0"), namespace);
                    Sub2 = Sub1.a(arrayTags.get("1"), namespace);
                    Sub2.e(arrayAtualizacao[i].substring(posIgual + 1));
                }
            }
//          apagar assinatura anterior
            l_2 raizSign = Raiz.a("NFe", namespace);
            ((l_2) raizSign.g().get(1)).e();
//          remover o protocolo de autorização
            l_2 sinalXML = Raiz.a("protNFe", namespace);
            sinalXML.e();

//          serializar e remover o envelope nfeProc
            String aux = XMLSerializer.a(XmlDoc);
            aux = aux.substring(aux.indexOf("<NFe"));
            aux = aux.replace("</nfeProc>", "");

            // The NFe namespace is re-declared without a prefix on the new root and on infNFe.
            s_2 namesapceSemPrefixo = s_2.a("", "http://www.portalfiscal.inf.br/nfe");
            d1.k_2 doc2 = XMLParser.a(new StringReader(aux));
            l_2 nota2 = doc2.c();
            nota2.a(namespace);
            nota2.b(namesapceSemPrefixo);

            l_2 modelo = nota2.a("infNFe", s_2.d);
            modelo.a(namespace);

//          redefinir o namespace dos elementos filhos da nota
            for (Iterator i = nota2.g().iterator(); i.hasNext(); ) {
                l_2 filho = (l_2) i.next();
                filho.a(namespace);
                filho.b(namesapceSemPrefixo);

                for (Iterator i2 = filho.g().iterator(); i2.hasNext(); ) {
                    l_2 filho2 = (l_2) i2.next();
                    filho2.a(namespace);
                    filho2.b(namesapceSemPrefixo);

                    for (Iterator i3 = filho2.g().iterator(); i3.hasNext(); ) {
                        l_2 filho3 = (l_2) i3.next();
                        filho3.a(namespace);
                        filho3.b(namesapceSemPrefixo);

                        for (Iterator i4 = filho3.g().iterator(); i4.hasNext(); ) {
                            l_2 filho4 = (l_2) i4.next();
                            filho4.a(namespace);
                            filho4.b(namesapceSemPrefixo);

                            for (Iterator i5 = filho4.g().iterator(); i5.hasNext(); ) {
                                l_2 filho5 = (l_2) i5.next();
                                filho5.a(namespace);
                                filho5.b(namesapceSemPrefixo);

                            }
                        }
                    }
                }
            }

            return XMLSerializer.a(doc2);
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

            f1.b_2 XMLParser = new f1.b_2(0);
            d1.k_2 XmlDoc;
            l_2 Raiz, Sub;

            // Each entry is one stored XML. Line breaks are removed so the string returned is the
            // flattened document, and the loop stops at the first match.
            for (int i = 0; i < arrayZip.length; i++) {
                Xml1 = arrayZip[i].trim();
                Xml1 = Xml1.replace("\r", "");
                Xml1 = Xml1.replace("\n", "");

                XmlDoc = XMLParser.a(new StringReader(Xml1));

                Raiz = XmlDoc.c();

                Sub = (l_2) Raiz.g().get(0);

                // atributo Id do primeiro elemento filho, sem namespace
                d1.a_2 atributoId = null;
                if (Sub.f != null) {
                    d1.b_2 atributos = Sub.f();
                    int indice = atributos.a("Id", s_2.d);
                    if (indice >= 0) {
                        atributoId = atributos.a[indice];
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
            cHashQRCode = TagAppender.a(FourPartAppender.a(FourPartAppender.a(ParamLogBuilder.a("chNFe=", chave,
                    "&nVersao=100&tpAmb=", tipoAmbiente, "&dhEmi="), dhEmissao, "&vNF=", vNF, "&vICMS="), vICMS,
                    "&digVal=", digValHex, "&cIdToken="), cIdTokenNT, cToken);
        } else {
            cHashQRCode = ConcatArgsClose.a(FourPartAppender.a(FourPartAppender.a(ParamLogBuilder.a("chNFe=", chave,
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
            tagUrlTxt = ConcatArgsSingle.a("URLS\\", UF, "\\ChaveConsultaProducao");
            tagUrlQRCode = ConcatArgsSingle.a("URLS\\", UF, "\\Producao");
        } else {
            tagUrlTxt = ConcatArgsSingle.a("URLS\\", UF, "\\ChaveConsultaHomologacao");
            tagUrlQRCode = ConcatArgsSingle.a("URLS\\", UF, "\\Homologacao");
        }

        String urlPrincipal = Utils.pesquisarValor(tagUrlQRCode, 1, context);
        String urlTxt = Utils.pesquisarValor(tagUrlTxt, 1, context);

        if (Utils.fnTaVazio(cDest)) {
            cIdToken = ConcatArgsClose.a(FourPartAppender.a(FourPartAppender.a(new StringBuilder()
                    .append(urlPrincipal).append("?chNFe=").append(chave).append("&nVersao=100&tpAmb=").append(tipoAmbiente),
                    "&dhEmi=", dhEmissao, "&vNF=", vNF), "&vICMS=", vICMS, "&digVal=", digValHex),
                    "&cIdToken=", cIdTokenNT, "&cHashQRCode=", cHashQRCode);
        } else {
            cIdToken = TagAppender.a(FourPartAppender.a(FourPartAppender.a(FourPartAppender.a(new StringBuilder()
                    .append(urlPrincipal).append("?chNFe=").append(chave).append("&nVersao=100&tpAmb=").append(tipoAmbiente),
                    "&cDest=", cDest, "&dhEmi=", dhEmissao), "&vNF=", vNF, "&vICMS=", vICMS),
                    "&digVal=", digValHex, "&cIdToken=", cIdTokenNT), "&cHashQRCode=", cHashQRCode);
        }

        String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
        // The version must parse as an integer. From 400 on, the urlChave element is added.
        if (Integer.parseInt(NT) >= 400) {
            cIdToken = CallLogBuilder.a("<infNFeSupl><qrCode><![CDATA[", cIdToken, "]]></qrCode><urlChave>", urlTxt, "</urlChave></infNFeSupl>");
        } else {
            cIdToken = ConcatArgsSingle.a("<infNFeSupl><qrCode><![CDATA[", cIdToken, "]]></qrCode></infNFeSupl>");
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
            tagUrlTxt = ConcatArgsSingle.a("URLS\\", UF, "\\ChaveConsultaProducao");
            tagUrl = ConcatArgsSingle.a("URLS\\", UF, "\\Producao");
        } else {
            tagUrlTxt = ConcatArgsSingle.a("URLS\\", UF, "\\ChaveConsultaHomologacao");
            tagUrl = ConcatArgsSingle.a("URLS\\", UF, "\\Homologacao");
        }

        url = Utils.pesquisarValor(tagUrl, 1, context);
        urlTxt = Utils.pesquisarValor(tagUrlTxt, 1, context);

        String cIdTokenNT = Utils.pesquisarValor("CONFIGURACAO\\IdToken", 1, context);
        String cToken = Utils.pesquisarValor("CONFIGURACAO\\Token", 1, context);
        String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
        String versao = "2";

        String tpEmis = Utils.fnRetornarValorTagXML(Xml, "tpEmis");

        String stringQrCode = br.com.tellevia.framework.mobile.gne.TextJoiner.a(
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
            stringQrCode = TagAppender.a(new StringBuilder().append(stringQrCode)
                    .append("|").append(diaEmissao)
                    .append("|").append(vNF),
                    "|", digValHex);
        }
        // The token id is parsed as an integer, which drops leading zeros and throws on
        // non-numeric input.
        stringQrCode = DateTimePrefixBuilder.a(stringQrCode, "|").append(Integer.parseInt(cIdTokenNT)).toString();

        String qrCode = br.com.tellevia.framework.mobile.gne.TextJoiner.a(
                url,
                "?p=",
                stringQrCode);

        String separador = "|";
        // The hash covers the QR parameter string combined with cToken, and only the hash, not the
        // token, goes into the URL.
        String toBase64 = br.com.tellevia.framework.mobile.gne.CsrtComposer.a(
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
            qrCode = br.com.tellevia.framework.mobile.gne.TextJoiner.a(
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
            qrCode = CallLogBuilder.a("<infNFeSupl><qrCode><![CDATA[" ,qrCode,"]]></qrCode><urlChave>",urlTxt,"</urlChave></infNFeSupl>");
        } else {
            qrCode = ConcatArgsSingle.a("<infNFeSupl><qrCode><![CDATA[" ,qrCode,"]]></qrCode></infNFeSupl>");
        }
        return qrCode;
    }


}

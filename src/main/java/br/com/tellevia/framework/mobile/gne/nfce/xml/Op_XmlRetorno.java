/*
 * Reads an NFC-e XML (the sale document or the web-service return) with JDOM2 and copies selected
 * tag values into string lists or into the retWS array inherited from Utils. lerXMlVendaTellevia
 * resets and refills the per-section lists from a sale XML. armazenarDigestValueEChave and
 * preencherInfoRetWS write positional slots of retWS that other code reads afterwards.
 * verificarLink depends on that earlier state: for mode 3 it returns retWS[4], which only the
 * fallback branch of preencherInfoRetWS fills. For other modes it reads the emitter UF from
 * retEnderEmit, so lerXMlVendaTellevia must run first.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AL;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AM;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.AP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.BA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.CE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.DF;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ES;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.GO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MG;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.MT;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PA;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PB;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PI;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.PR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RJ;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RN;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RO;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RR;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.RS;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SC;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SE;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.SP;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.TO;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import org.jdom2.input.SAXBuilder;

import org.jdom2.output.XMLOutputter;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Op_XmlRetorno extends Utils {
    /**
     * Each ret* list is filled in document order by lerXMlVendaTellevia, and callers read entries
     * by index. A tag read with getChildText and no null check adds a null entry when the tag is
     * absent, so later indexes stay put. A name guarded by a null check is skipped when absent,
     * which moves every later entry down by one.
     */
    protected ArrayList<String> retEmit = new ArrayList();
    protected ArrayList<String> retEnderEmit = new ArrayList();
    protected ArrayList<String> retEnderDest = new ArrayList();
    protected ArrayList<String> retDest = new ArrayList();
    protected ArrayList<String> retDet = new ArrayList();
    protected ArrayList<String> retImp = new ArrayList();
    protected ArrayList<String> retPag = new ArrayList();
    protected ArrayList<String> retTroco = new ArrayList();
    /**
     * Holds the values read from each ide element, appended in a fixed order starting with cNF,
     * nNF and dhEmi. It is the only list here that is public.
     */
    public ArrayList<String> retIde = new ArrayList();
    protected ArrayList<String> retInfoAdic = new ArrayList();
    protected ArrayList<String> retInfNFeSupl = new ArrayList();
    /**
     * listaPag holds one [tPag, vPag] list per payment, and listaVendas holds one list per det
     * item.
     */
    protected ArrayList<ArrayList<String>> listaPag = new ArrayList();
    protected ArrayList<ArrayList<String>> listaVendas = new ArrayList();
    /**
     * Set from the versao attribute of infNFe while a sale XML is read. It picks how payments are
     * located and stays null until the first read.
     */
    protected String strVersaoLayout = null;

    public Op_XmlRetorno() {
    }

    /**
     * Stores the signature digest in retWS[0] and the access key in retWS[2]. An empty xmlDocument
     * means the XML is loaded from path. Any failure, including a missing infNFe, Id or qrCode, is
     * rethrown as a TelleviaException that carries the original message.
     */
    public static void armazenarDigestValueEChave(String path, String xmlDocument, Context act) {
        // The false argument builds a non-validating parser, so no DTD or schema check is done.
        SAXBuilder xmlReader = new SAXBuilder(false);

        try {
            Document doc;
            // Tries the fixed removable-card directory first. If that read throws, it tries again
            // under the app's external files dir plus IT4R on API 30 and later, or under the
            // legacy external storage root on earlier versions.
            if (xmlDocument.equals("")) {
                try {
                    doc = xmlReader.build(new File("/storage/extSdCard", path));
                } catch (Exception e) {
                    doc = xmlReader.build(Build.VERSION.SDK_INT >= 30 ? new File(act.getExternalFilesDir((String)null).getPath() + "//IT4R", path) : new File(Environment.getExternalStorageDirectory(), path));
                }

                // The file's content is serialized back to a string because fnPegarDigValueDoXML
                // searches the raw text, not the DOM.
                XMLOutputter xmlWriter = new XMLOutputter();
                xmlDocument = xmlWriter.outputString(doc);
            } else {
                doc = xmlReader.build(new StringReader(xmlDocument));
            }

            // The root can be a wrapper that contains NFe or NFe itself. When no NFe child is
            // found, the root is used directly, and the root namespace is reused for every lookup.
            Element nfeTag = doc.getRootElement();
            Namespace namespace = nfeTag.getNamespace();
            nfeTag = nfeTag.getChild("NFe", namespace);
            if (nfeTag == null) {
                nfeTag = doc.getRootElement();
            }

            // The digest is cut from the qrCode text, not from the signature block, so an XML
            // without a qrCode tag fails here.
            String digestValue = fnPegarDigValueDoXML(xmlDocument);
            retWS[0] = digestValue;
            digestValue = nfeTag.getChild("infNFe", namespace).getAttributeValue("Id").toString();
            // Id has the form "NFe" followed by the key digits, so removing "NFe" leaves only the
            // digits. Note that replace removes every occurrence of the text, not just the prefix.
            digestValue = digestValue.replace("NFe", "");
            retWS[2] = digestValue;
        } catch (Exception e) {
            throw new TelleviaException(e.getMessage());
        }
    }

    /**
     * Parses a sale XML into the section lists: emitter, emitter address, items, totals, payments,
     * change, ide, additional info, recipient and recipient address, and qrCode. Every list is
     * replaced first, so data from an earlier call never mixes in. Any parse error or missing
     * required element ends the call with TelleviaException -52, and the lists stay partly filled.
     */
    public void lerXMlVendaTellevia(String path, String xmlDocument, Context act) {
        this.retIde = new ArrayList();
        this.retEmit = new ArrayList();
        this.retEnderEmit = new ArrayList();
        this.retDest = new ArrayList();
        this.retEnderDest = new ArrayList();
        this.retDet = new ArrayList();
        this.listaVendas = new ArrayList();
        this.retImp = new ArrayList();
        this.retPag = new ArrayList();
        this.retTroco = new ArrayList();
        this.listaPag = new ArrayList();
        this.retInfoAdic = new ArrayList();
        this.retInfNFeSupl = new ArrayList();
        // The version is cleared so a failed read does not leave the previous document's layout in
        // place.
        this.setVersaoLayout((String)null);

        try {
            SAXBuilder xmlReader = new SAXBuilder();
            Document doc;
            // File fallback order is the same as in armazenarDigestValueEChave, but this builder
            // uses the default SAXBuilder constructor.
            if (xmlDocument.isEmpty()) {
                try {
                    doc = xmlReader.build(new File("/storage/extSdCard", path));
                } catch (Exception e) {
                    doc = xmlReader.build(Build.VERSION.SDK_INT >= 30 ? new File(act.getExternalFilesDir((String)null).getPath() + "//IT4R", path) : new File(Environment.getExternalStorageDirectory(), path));
                }
            } else {
                doc = xmlReader.build(new StringReader(xmlDocument));
            }

            Element root = doc.getRootElement();
            Namespace namespace = root.getNamespace();
            Element child = root.getChild("NFe", namespace);
            if (child == null) {
                child = doc.getRootElement();
            }

            this.setVersaoLayout(child.getChild("infNFe", namespace).getAttributeValue("versao"));
            // Only the first infNFe and the first emit are read. get(0) throws when either one is
            // missing, and that reaches the -52 catch.
            Element emitTag = child.getChildren("infNFe", namespace).get(0).getChildren("emit", namespace).get(0);
            // retEmit order: CNPJ, xNome (only if present, cleaned by
            // fnTratarCaracteresEspeciais), IE, IM.
            this.retEmit.add(emitTag.getChildText("CNPJ", namespace));
            if (emitTag.getChildText("xNome", namespace) != null) {
                this.retEmit.add(fnTratarCaracteresEspeciais(emitTag.getChildText("xNome", namespace), 0));
            }

            this.retEmit.add(emitTag.getChildText("IE", namespace));
            this.retEmit.add(emitTag.getChildText("IM", namespace));
            Element enderTag = child.getChildren("infNFe", namespace).get(0).getChildren("emit", namespace).get(0).getChildren("enderEmit", namespace).get(0);
            // With every field present, retEnderEmit is [xLgr, nro, xBairro, xMun, UF], so UF is
            // at index 4. If one of the three optional names is absent, UF moves down to index 3.
            if (enderTag.getChildText("xLgr", namespace) != null) {
                this.retEnderEmit.add(fnTratarCaracteresEspeciais(enderTag.getChildText("xLgr", namespace), 0));
            }

            this.retEnderEmit.add(enderTag.getChildText("nro", namespace));
            if (enderTag.getChildText("xBairro", namespace) != null) {
                this.retEnderEmit.add(fnTratarCaracteresEspeciais(enderTag.getChildText("xBairro", namespace), 0));
            }

            if (enderTag.getChildText("xMun", namespace) != null) {
                this.retEnderEmit.add(fnTratarCaracteresEspeciais(enderTag.getChildText("xMun", namespace), 0));
            }

            this.retEnderEmit.add(enderTag.getChildText("UF", namespace));
            // Each det adds one list to listaVendas: cProd, xProd (if present), qCom, uCom, vUnCom
            // and the item's infAdProd, which may be null.
            Iterator detIterator = child.getChildren("infNFe", namespace).get(0).getChildren("det", namespace).iterator();

            while(detIterator.hasNext()) {
                Element detTag = (Element)detIterator.next();
                Element prodTag = detTag.getChild("prod", namespace);
                this.retDet.add(prodTag.getChildText("cProd", namespace));
                if (prodTag.getChildText("xProd", namespace) != null) {
                    this.retDet.add(fnTratarCaracteresEspeciais(prodTag.getChildText("xProd", namespace), 0));
                }

                this.retDet.add(prodTag.getChildText("qCom", namespace));
                this.retDet.add(prodTag.getChildText("uCom", namespace));
                this.retDet.add(prodTag.getChildText("vUnCom", namespace));
                this.retDet.add(detTag.getChildText("infAdProd", namespace));
                this.listaVendas.add(this.retDet);
                // A new list is needed here because the old one was stored in listaVendas. Reusing
                // it would make every stored item share one growing list.
                this.retDet = new ArrayList();
            }

            // retImp order: vDesc, vOutro, vProd, vNF, vICMS, vTotTrib, then vServ only when an
            // ISSQNtot block exists. So the list has six or seven entries.
            Element icmstotTag = child.getChildren("infNFe", namespace).get(0).getChildren("total", namespace).get(0).getChildren("ICMSTot", namespace).get(0);
            this.retImp.add(icmstotTag.getChildText("vDesc", namespace));
            this.retImp.add(icmstotTag.getChildText("vOutro", namespace));
            this.retImp.add(icmstotTag.getChildText("vProd", namespace));
            this.retImp.add(icmstotTag.getChildText("vNF", namespace));
            this.retImp.add(icmstotTag.getChildText("vICMS", namespace));
            this.retImp.add(icmstotTag.getChildText("vTotTrib", namespace));

            List issqntot = child.getChildren("infNFe", namespace).get(0).getChildren("total", namespace).get(0).getChildren("ISSQNtot", namespace);
            if (!issqntot.isEmpty()) {
                Element issqntotTag = (Element)issqntot.get(0);
                this.retImp.add(issqntotTag.getChildText("vServ", namespace));
            }

            // Layout 4.00 lists payments as detPag inside pag; older layouts repeat pag directly
            Element pagParent;
            String pagTagName;
            // matches() checks the whole string, so "4.00" and "400" take the detPag path, while a
            // value such as "3.10" reads repeated pag elements. A null version throws here.
            if (this.getVersaoLayout().matches("4\\.?00")) {
                pagParent = child.getChildren("infNFe", namespace).get(0).getChildren("pag", namespace).get(0);
                pagTagName = "detPag";
            } else {
                pagParent = child.getChildren("infNFe", namespace).get(0);
                pagTagName = "pag";
            }

            // Each payment element adds a two-item list [tPag, vPag] to listaPag. The list is
            // renewed afterwards for the same reason as the items list.
            Iterator pagIterator = pagParent.getChildren(pagTagName, namespace).iterator();

            while(pagIterator.hasNext()) {
                Element pagTag = (Element)pagIterator.next();
                this.retPag.add(pagTag.getChildText("tPag", namespace));
                this.retPag.add(pagTag.getChildText("vPag", namespace));
                this.listaPag.add(this.retPag);
                this.retPag = new ArrayList();
            }

            // Change is read from the pag elements directly under infNFe, whatever the layout
            // version, and each vTroco found is appended to retTroco.
            Iterator trocoIterator = child.getChildren("infNFe", namespace).get(0).getChildren("pag", namespace).iterator();

            while(trocoIterator.hasNext()) {
                Element pagTag = (Element)trocoIterator.next();
                if (pagTag.getChildText("vTroco", namespace) != null) {
                    this.retTroco.add(pagTag.getChildText("vTroco", namespace));
                } else {
                    this.retTroco = null;
                }
            }

            // ide normally occurs once, so retIde gets one fixed-order block of values.
            Iterator ideIterator = child.getChildren("infNFe", namespace).get(0).getChildren("ide", namespace).iterator();

            while(ideIterator.hasNext()) {
                Element ideTag = (Element)ideIterator.next();
                this.retIde.add(ideTag.getChildText("cNF", namespace));
                this.retIde.add(ideTag.getChildText("nNF", namespace));
                this.retIde.add(ideTag.getChildText("dhEmi", namespace));
                this.retIde.add(ideTag.getChildText("tpAmb", namespace));
                this.retIde.add(ideTag.getChildText("cUF", namespace));
                this.retIde.add(ideTag.getChildText("mod", namespace));
                this.retIde.add(ideTag.getChildText("serie", namespace));
                this.retIde.add(ideTag.getChildText("tpEmis", namespace));
                this.retIde.add(ideTag.getChildText("cDV", namespace));
                this.retIde.add(ideTag.getChildText("cDV", namespace));
                this.retIde.add(ideTag.getChildText("tpAmb", namespace));
            }

            // Only infCpl is taken from infAdic, and only when present. A document without infAdic
            // leaves retInfoAdic empty.
            Iterator infAdicIterator = child.getChildren("infNFe", namespace).get(0).getChildren("infAdic", namespace).iterator();

            while(infAdicIterator.hasNext()) {
                Element infAdicTag = (Element)infAdicIterator.next();
                if (infAdicTag.getChildText("infCpl", namespace) != null) {
                    this.retInfoAdic.add(fnTratarCaracteresEspeciais(infAdicTag.getChildText("infCpl", namespace), 0));
                }
            }

            List destList = child.getChildren("infNFe", namespace).get(0).getChildren("dest", namespace);
            Iterator destIterator = destList.iterator();

            while(destIterator.hasNext()) {
                Element destTag = (Element)destIterator.next();
                // CPF, CNPJ and idEstrangeiro are always appended, so an absent tag gives a null
                // entry. xNome is appended only when present.
                this.retDest.add(destTag.getChildText("CPF", namespace));
                this.retDest.add(destTag.getChildText("CNPJ", namespace));
                this.retDest.add(destTag.getChildText("idEstrangeiro", namespace));
                if (destTag.getChildText("xNome", namespace) != null) {
                    this.retDest.add(fnTratarCaracteresEspeciais(destTag.getChildText("xNome", namespace), 0));
                }
            }

            // The recipient address is optional. When present, retEnderDest follows the emitter
            // address layout and adds CEP at the end.
            if (destList.size() > 0) {
                List enderDest = child.getChildren("infNFe", namespace).get(0).getChildren("dest", namespace).get(0).getChildren("enderDest", namespace);
                if (enderDest.size() > 0) {
                    Element enderDestTag = (Element)enderDest.get(0);
                    if (enderDestTag.getChildText("xLgr", namespace) != null) {
                        this.retEnderDest.add(fnTratarCaracteresEspeciais(enderDestTag.getChildText("xLgr", namespace), 0));
                    }

                    this.retEnderDest.add(enderDestTag.getChildText("nro", namespace));
                    if (enderDestTag.getChildText("xBairro", namespace) != null) {
                        this.retEnderDest.add(fnTratarCaracteresEspeciais(enderDestTag.getChildText("xBairro", namespace), 0));
                    }

                    if (enderDestTag.getChildText("xMun", namespace) != null) {
                        this.retEnderDest.add(fnTratarCaracteresEspeciais(enderDestTag.getChildText("xMun", namespace), 0));
                    }

                    this.retEnderDest.add(enderDestTag.getChildText("UF", namespace));
                    this.retEnderDest.add(enderDestTag.getChildText("CEP", namespace));
                }
            }

            // qrCode is looked up first without a namespace. If that fails, it is looked up in the
            // document namespace, and get(0) throws when neither exists.
            Element infNFeSuplTag = child.getChild("infNFeSupl", namespace);
            Element qRCode = infNFeSuplTag.getChild("qrCode", Namespace.NO_NAMESPACE);
            if (qRCode != null) {
                this.retInfNFeSupl.add(qRCode.getText());
            } else {
                qRCode = child.getChildren("infNFeSupl", namespace).get(0).getChildren("qrCode", namespace).get(0);
                if (qRCode == null) {
                    return;
                }

                this.retInfNFeSupl.add(qRCode.getText());
            }
        } catch (Exception e) {
            // The original exception message is replaced by a fixed text with code -52.
            throw new TelleviaException(-52, "Erro ao ler XML de retorno");
        }
    }

    /**
     * Fills retWS from a web-service return and returns an environment code. The code is 1 or 2
     * when the download link or tpAmb decides it, a configured value from pesquisarValor, 0 when
     * none of those tags occur, or 3 when the return is not well-formed XML. It throws
     * TelleviaException -1 when the status text in retWS[5] is non-empty and matches none of the
     * accepted pending, in-operation, authorized or cancellation phrases.
     */
    public int preencherInfoRetWS(String xmlRetorno, Context act) {
        // 3 is returned only when the first parse fails. It matches the mode in which
        // verificarLink returns the LinkXML value stored in retWS[4].
        int aux = 3;

        try {
            // Extra text around the Documento block is cut away. For
            // "abc<Documento>x</Documento>tail" the result is "<Documento>x</Documento>".
            if (xmlRetorno.trim().contains("<Documento>")) {
                int firstIndex = xmlRetorno.indexOf("<Documento>");
                int lastIndex = xmlRetorno.indexOf("</Documento>");
                if (firstIndex != -1 && lastIndex != -1) {
                    xmlRetorno = xmlRetorno.substring(firstIndex, lastIndex + "</Documento>".length());
                }
            }

            Element documento;
            try {
                SAXBuilder xmlReader = new SAXBuilder(false);
                // When the root is Documento, its own children are scanned. When it is protNFe,
                // the scan goes into infProt. For any other root, the scan goes into protNFe and
                // then infProt. A missing level throws and sends control to the fallback below.
                Element doc = xmlReader.build(new StringReader(xmlRetorno)).getRootElement();
                Namespace namespace = doc.getNamespace();
                if (!doc.getName().toString().equals("Documento")) {
                    if (!doc.getName().toString().equals("protNFe")) {
                        doc = doc.getChild("protNFe", namespace);
                    }

                    doc = doc.getChild("infProt", namespace);
                }

                int ambiente = 0;
                Iterator childIterator = doc.getChildren().iterator();

                while(childIterator.hasNext()) {
                    documento = (Element)childIterator.next();
                    String link;
                    // Each child fills a slot by name, accepting both naming styles: digest to
                    // retWS[0], protocol to [1], access key to [2], authorization date or Resumo
                    // to [3], status text to [5], and message code and description to [6] and [7].
                    // A later child with the same name overwrites the earlier value.
                    if (!documento.getName().equals("DocDigestValue") && !documento.getName().equals("digVal")) {
                        if (!documento.getName().equals("DocProtocolo") && !documento.getName().equals("nProt")) {
                            if (!documento.getName().equals("DocChaAcesso") && !documento.getName().equals("chNFe")) {
                                if (!documento.getName().equals("DocDhAut") && !documento.getName().equals("dhRecbto") && !documento.getName().equals("Resumo")) {
                                    if (!documento.getName().equals("Situacao") && !documento.getName().equals("xMotivo") && !documento.getName().equals("DocSitDescricao")) {
                                        // The environment comes from the download link's host:
                                        // production gives 1 and homologation gives 2. Any other
                                        // host falls back to the configured TipoAmbiente value.
                                        if (documento.getName().equals("DocXMLDownload")) {
                                            link = documento.getText();
                                            if (link.contains("https://app.invoicy.com.br")) {
                                                ambiente = 1;
                                            } else if (link.contains("https://homolog.invoicy.com.br")) {
                                                ambiente = 2;
                                            } else {
                                                ambiente = Integer.valueOf(pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, act));
                                            }
                                        } else if (documento.getName().equals("tpAmb")) {
                                            link = documento.getText();
                                            // Integer.valueOf throws on a non-numeric tpAmb. That
                                            // exception is caught below, and the fallback parse
                                            // runs instead.
                                            ambiente = Integer.valueOf(link);
                                        } else if (documento.getName().equals("MensagemSefaz")) {
                                            retWS[6] = documento.getChildText("CodMsg");
                                            retWS[7] = documento.getChildText("DscMsg");
                                        }
                                    } else {
                                        // Situacao keeps its text in a SitDescricao child, while
                                        // xMotivo and DocSitDescricao hold it directly. The
                                        // element's own text is used when there is no child.
                                        link = documento.getChildText("SitDescricao");
                                        if (link == null || link == "") {
                                            link = documento.getText();
                                        }

                                        retWS[5] = link;
                                    }
                                } else {
                                    // When the element text is empty, the date is taken from its
                                    // DocDataEmissao child.
                                    retWS[3] = documento.getText();
                                    if ("".equals(retWS[3])) {
                                        retWS[3] = documento.getChildText("DocDataEmissao");
                                    }
                                }
                            } else {
                                retWS[2] = documento.getText();
                            }
                        } else {
                            retWS[1] = documento.getText();
                        }
                    } else {
                        retWS[0] = documento.getText();
                    }
                }

                aux = ambiente;
            } catch (Exception e) {
                SAXBuilder xmlReader = new SAXBuilder(false);
                // Wrapping the input in a single root lets a return made of several top-level
                // elements parse as one document.
                xmlRetorno = "<migrate>" + xmlRetorno + "</migrate>";
                documento = xmlReader.build(new StringReader(xmlRetorno)).getRootElement();
                char[] chNfe = new char[100];
                // Here the access key comes from the configuration into a 100-char buffer. trim()
                // removes the unused trailing '\0' characters, because they are at or below
                // U+0020.
                retornarValorTag("NFCE\\ChaveAcesso", chNfe, 1, act);
                retWS[2] = String.valueOf(chNfe).trim();
                Iterator nodeIterator = documento.getChildren().iterator();

                while(nodeIterator.hasNext()) {
                    Element node = (Element)nodeIterator.next();
                    if (node.getName().equals("DocProtocolo")) {
                        retWS[1] = node.getText();
                    } else if (node.getName().equals("LinkXML")) {
                        // Only this branch fills retWS[4], the link that verificarLink(3) returns.
                        retWS[4] = node.getText();
                    } else if (node.getName().equals("Situacao")) {
                        retWS[5] = node.getChildText("SitDescricao");
                    } else if (node.getName().equals("MensagemSefaz")) {
                        retWS[6] = node.getChildText("CodMsg");
                        retWS[7] = node.getChildText("DscMsg");
                    }
                }
            }

            // An empty status or one of these phrases counts as success. Any other non-empty text
            // becomes the exception message.
            if (!retWS[5].equals("") && !retWS[5].contains("Documento pendente") && !retWS[5].contains("Servico em Operacao") && !retWS[5].contains("Autorizado o uso da NF-e") && !retWS[5].contains("Autorizado o uso da NFC-e") && !retWS[5].contains("Cancelamento de NF-e homologado") && !retWS[5].contains("Cancelamento de NFC-e homologado")) {
                throw new TelleviaException(-1, retWS[5]);
            } else {
                return aux;
            }
        } catch (Exception e) {
            // Every failure, including the status exception above, is rethrown with code -1 and
            // the caught exception's message.
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    /**
     * Takes the 56 characters that follow "digVal=" in the qrCode text. If "digVal=" is found at
     * index 10, the result is characters 17 to 72. StringIndexOutOfBoundsException is thrown if
     * the marker is absent or fewer than 56 characters follow it.
     */
    private static String fnPegarDigValueDoXML(String xmlRetorno) {
        String digValue = fnRetornarValorTagXML(xmlRetorno, "qrCode");
        digValue = digValue.substring(digValue.indexOf("digVal=") + "digVal=".length(), digValue.indexOf("digVal=") + "digVal=".length() + 56);
        return digValue;
    }

    public String getVersaoLayout() {
        return this.strVersaoLayout;
    }

    public void setVersaoLayout(String strVersaoLayout) {
        this.strVersaoLayout = strVersaoLayout;
    }

    /**
     * Mode 3 returns the link stored in retWS[4]. Mode 1 returns the production link of the
     * emitter's UF, and any other value returns the homologation link. Each of the 27 UF codes
     * maps to its own Objetos index and getter class. An unknown UF, or a null retWS[4], gives
     * null.
     */
    public String verificarLink(int producao) {
        String link = null;
        if (producao == 3) {
            link = retWS[4];
        } else {
            // Relies on lerXMlVendaTellevia having filled retEnderEmit with UF at position 4.
            String uf = this.retEnderEmit.get(4);
            // The production and homologation chains use the same UF-to-index pairs and differ
            // only in the getter called.
            if (producao == 1) {
                if (uf.equals("AC")) {
                    link = ((AC)Objetos.getInstance(46)).getProdAC();
                } else if (uf.equals("AL")) {
                    link = ((AL)Objetos.getInstance(47)).getProdAL();
                } else if (uf.equals("AP")) {
                    link = ((AP)Objetos.getInstance(48)).getProdAP();
                } else if (uf.equals("AM")) {
                    link = ((AM)Objetos.getInstance(49)).getProdAM();
                } else if (uf.equals("BA")) {
                    link = ((BA)Objetos.getInstance(50)).getProdBA();
                } else if (uf.equals("CE")) {
                    link = ((CE)Objetos.getInstance(51)).getProdCE();
                } else if (uf.equals("DF")) {
                    link = ((DF)Objetos.getInstance(52)).getProdDF();
                } else if (uf.equals("ES")) {
                    link = ((ES)Objetos.getInstance(53)).getProdES();
                } else if (uf.equals("GO")) {
                    link = ((GO)Objetos.getInstance(54)).getProdGO();
                } else if (uf.equals("MA")) {
                    link = ((MA)Objetos.getInstance(55)).getProdMA();
                } else if (uf.equals("MT")) {
                    link = ((MT)Objetos.getInstance(56)).getProdMT();
                } else if (uf.equals("MS")) {
                    link = ((MS)Objetos.getInstance(57)).getProdMS();
                } else if (uf.equals("MG")) {
                    link = ((MG)Objetos.getInstance(58)).getProdMG();
                } else if (uf.equals("PR")) {
                    link = ((PR)Objetos.getInstance(59)).getProdPR();
                } else if (uf.equals("PB")) {
                    link = ((PB)Objetos.getInstance(60)).getProdPB();
                } else if (uf.equals("PA")) {
                    link = ((PA)Objetos.getInstance(61)).getProdPA();
                } else if (uf.equals("PE")) {
                    link = ((PE)Objetos.getInstance(62)).getProdPE();
                } else if (uf.equals("PI")) {
                    link = ((PI)Objetos.getInstance(63)).getProdPI();
                } else if (uf.equals("RJ")) {
                    link = ((RJ)Objetos.getInstance(64)).getProdRJ();
                } else if (uf.equals("RN")) {
                    link = ((RN)Objetos.getInstance(65)).getProdRN();
                } else if (uf.equals("RS")) {
                    link = ((RS)Objetos.getInstance(66)).getProdRS();
                } else if (uf.equals("RO")) {
                    link = ((RO)Objetos.getInstance(67)).getProdRO();
                } else if (uf.equals("RR")) {
                    link = ((RR)Objetos.getInstance(68)).getProdRR();
                } else if (uf.equals("SC")) {
                    link = ((SC)Objetos.getInstance(69)).getProdSC();
                } else if (uf.equals("SE")) {
                    link = ((SE)Objetos.getInstance(70)).getProdSE();
                } else if (uf.equals("SP")) {
                    link = ((SP)Objetos.getInstance(71)).getProdSP();
                } else if (uf.equals("TO")) {
                    link = ((TO)Objetos.getInstance(72)).getProdTO();
                }
            } else if (uf.equals("AC")) {
                link = ((AC)Objetos.getInstance(46)).getHomoAC();
            } else if (uf.equals("AL")) {
                link = ((AL)Objetos.getInstance(47)).getHomoAL();
            } else if (uf.equals("AP")) {
                link = ((AP)Objetos.getInstance(48)).getHomoAP();
            } else if (uf.equals("AM")) {
                link = ((AM)Objetos.getInstance(49)).getHomoAM();
            } else if (uf.equals("BA")) {
                link = ((BA)Objetos.getInstance(50)).getHomoBA();
            } else if (uf.equals("CE")) {
                link = ((CE)Objetos.getInstance(51)).getHomoCE();
            } else if (uf.equals("DF")) {
                link = ((DF)Objetos.getInstance(52)).getHomoDF();
            } else if (uf.equals("ES")) {
                link = ((ES)Objetos.getInstance(53)).getHomoES();
            } else if (uf.equals("GO")) {
                link = ((GO)Objetos.getInstance(54)).getHomoGO();
            } else if (uf.equals("MA")) {
                link = ((MA)Objetos.getInstance(55)).getHomoMA();
            } else if (uf.equals("MT")) {
                link = ((MT)Objetos.getInstance(56)).getHomoMT();
            } else if (uf.equals("MS")) {
                link = ((MS)Objetos.getInstance(57)).getHomoMS();
            } else if (uf.equals("MG")) {
                link = ((MG)Objetos.getInstance(58)).getHomoMG();
            } else if (uf.equals("PR")) {
                link = ((PR)Objetos.getInstance(59)).getHomoPR();
            } else if (uf.equals("PB")) {
                link = ((PB)Objetos.getInstance(60)).getHomoPB();
            } else if (uf.equals("PA")) {
                link = ((PA)Objetos.getInstance(61)).getHomoPA();
            } else if (uf.equals("PE")) {
                link = ((PE)Objetos.getInstance(62)).getHomoPE();
            } else if (uf.equals("PI")) {
                link = ((PI)Objetos.getInstance(63)).getHomoPI();
            } else if (uf.equals("RJ")) {
                link = ((RJ)Objetos.getInstance(64)).getHomoRJ();
            } else if (uf.equals("RN")) {
                link = ((RN)Objetos.getInstance(65)).getHomoRN();
            } else if (uf.equals("RS")) {
                link = ((RS)Objetos.getInstance(66)).getHomoRS();
            } else if (uf.equals("RO")) {
                link = ((RO)Objetos.getInstance(67)).getHomoRO();
            } else if (uf.equals("RR")) {
                link = ((RR)Objetos.getInstance(68)).getHomoRR();
            } else if (uf.equals("SC")) {
                link = ((SC)Objetos.getInstance(69)).getHomoSC();
            } else if (uf.equals("SE")) {
                link = ((SE)Objetos.getInstance(70)).getHomoSE();
            } else if (uf.equals("SP")) {
                link = ((SP)Objetos.getInstance(71)).getHomoSP();
            } else if (uf.equals("TO")) {
                link = ((TO)Objetos.getInstance(72)).getHomoTO();
            }
        }

        // No UF branch matched when link is still null, and callers receive that null.
        return link;
    }
}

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

import xmldom.NodeLists;
import xmldom.XmlDocument;
import xmldom.XmlElement;
import xmldom.XmlNamespace;

import xmlinput.XmlParser;

import xmloutput.XmlSerializer;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

public class Op_XmlRetorno extends Utils {
    protected ArrayList<String> retEmit = new ArrayList();
    protected ArrayList<String> retEnderEmit = new ArrayList();
    protected ArrayList<String> retEnderDest = new ArrayList();
    protected ArrayList<String> retDest = new ArrayList();
    protected ArrayList<String> retDet = new ArrayList();
    protected ArrayList<String> retImp = new ArrayList();
    protected ArrayList<String> retPag = new ArrayList();
    protected ArrayList<String> retTroco = new ArrayList();
    public ArrayList<String> retIde = new ArrayList();
    protected ArrayList<String> retInfoAdic = new ArrayList();
    protected ArrayList<String> retInfNFeSupl = new ArrayList();
    protected ArrayList<ArrayList<String>> listaPag = new ArrayList();
    protected ArrayList<ArrayList<String>> listaVendas = new ArrayList();
    protected String strVersaoLayout = null;

    public Op_XmlRetorno() {
    }

    /**
     * Fills retWS[0] with the digest value and retWS[2] with the access key. If the XML text is
     * empty, it is loaded from the path and re-serialized, because the digest is later cut out of
     * raw text.
     */
    public static void armazenarDigestValueEChave(String path, String xmlDocument, Context act) {
        XmlParser xmlReader = new XmlParser(0);

        try {
            XmlDocument doc;
            if (xmlDocument.equals("")) {
                try {
                    // Tries the external SD card first. On any failure it uses the app-specific
                    // directory on API 30 and above, or the shared external storage on earlier
                    // levels.
                    doc = xmlReader.parse(new File("/storage/extSdCard", path));
                } catch (Exception e) {
                    doc = xmlReader.parse(Build.VERSION.SDK_INT >= 30 ? new File(act.getExternalFilesDir((String)null).getPath() + "//IT4R", path) : new File(Environment.getExternalStorageDirectory(), path));
                }

                XmlSerializer xmlWriter = new XmlSerializer();
                xmlDocument = xmlWriter.serialize(doc);
            } else {
                doc = xmlReader.parse(new StringReader(xmlDocument));
            }

            XmlElement nfeTag = doc.root();
            XmlNamespace namespace = nfeTag.ns;
            // Accepts either an nfeProc-style wrapper that contains NFe, or an NFe root itself.
            nfeTag = nfeTag.child("NFe", namespace);
            if (nfeTag == null) {
                nfeTag = doc.root();
            }

            String digestValue = fnPegarDigValueDoXML(xmlDocument);
            retWS[0] = digestValue;
            // The Id attribute carries an "NFe" prefix before the key. Removing every "NFe"
            // occurrence leaves only the key digits.
            digestValue = nfeTag.child("infNFe", namespace).attr("Id").toString();
            digestValue = digestValue.replace("NFe", "");
            retWS[2] = digestValue;
        } catch (Exception e) {
            // Only the message is kept. The original exception type and stack are lost.
            throw new TelleviaException(e.getMessage());
        }
    }

    /**
     * Parses a sale XML into the positional ret* lists. Every list and the layout version is reset
     * first, so no values from a previous call survive a failure partway through.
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
        this.setVersaoLayout((String)null);

        try {
            XmlParser xmlReader = new XmlParser();
            XmlDocument doc;
            if (xmlDocument.isEmpty()) {
                try {
                    doc = xmlReader.parse(new File("/storage/extSdCard", path));
                } catch (Exception e) {
                    doc = xmlReader.parse(Build.VERSION.SDK_INT >= 30 ? new File(act.getExternalFilesDir((String)null).getPath() + "//IT4R", path) : new File(Environment.getExternalStorageDirectory(), path));
                }
            } else {
                doc = xmlReader.parse(new StringReader(xmlDocument));
            }

            XmlElement root = doc.root();
            XmlNamespace namespace = root.ns;
            XmlElement child = root.child("NFe", namespace);
            if (child == null) {
                child = doc.root();
            }

            this.setVersaoLayout(child.child("infNFe", namespace).attr("versao"));
            // Several lists hold values by position, and callers read them by index. An absent
            // optional name is skipped instead of added, which shifts every later entry back one
            // place.
            XmlElement emitTag = (XmlElement)((XmlElement)child.children("infNFe", namespace).get(0)).children("emit", namespace).get(0);
            this.retEmit.add(emitTag.text("CNPJ", namespace));
            if (emitTag.text("xNome", namespace) != null) {
                this.retEmit.add(fnTratarCaracteresEspeciais(emitTag.text("xNome", namespace), 0));
            }

            this.retEmit.add(emitTag.text("IE", namespace));
            this.retEmit.add(emitTag.text("IM", namespace));
            XmlElement enderTag = (XmlElement)((XmlElement)((XmlElement)child.children("infNFe", namespace).get(0)).children("emit", namespace).get(0)).children("enderEmit", namespace).get(0);
            if (enderTag.text("xLgr", namespace) != null) {
                this.retEnderEmit.add(fnTratarCaracteresEspeciais(enderTag.text("xLgr", namespace), 0));
            }

            this.retEnderEmit.add(enderTag.text("nro", namespace));
            if (enderTag.text("xBairro", namespace) != null) {
                this.retEnderEmit.add(fnTratarCaracteresEspeciais(enderTag.text("xBairro", namespace), 0));
            }

            if (enderTag.text("xMun", namespace) != null) {
                this.retEnderEmit.add(fnTratarCaracteresEspeciais(enderTag.text("xMun", namespace), 0));
            }

            // UF is at index 4 only when xLgr, xBairro and xMun are all present. verificarLink
            // depends on this position.
            this.retEnderEmit.add(enderTag.text("UF", namespace));
            Iterator detIterator = ((XmlElement)child.children("infNFe", namespace).get(0)).children("det", namespace).iterator();

            while(detIterator.hasNext()) {
                XmlElement detTag = (XmlElement)detIterator.next();
                XmlElement prodTag = detTag.child("prod", namespace);
                this.retDet.add(prodTag.text("cProd", namespace));
                if (prodTag.text("xProd", namespace) != null) {
                    this.retDet.add(fnTratarCaracteresEspeciais(prodTag.text("xProd", namespace), 0));
                }

                this.retDet.add(prodTag.text("qCom", namespace));
                this.retDet.add(prodTag.text("uCom", namespace));
                this.retDet.add(prodTag.text("vUnCom", namespace));
                this.retDet.add(detTag.text("infAdProd", namespace));
                // Each det adds its own list to listaVendas. A new list is started so the next
                // item does not write into the stored one.
                this.listaVendas.add(this.retDet);
                this.retDet = new ArrayList();
            }

            XmlElement icmstotTag = (XmlElement)((XmlElement)((XmlElement)child.children("infNFe", namespace).get(0)).children("total", namespace).get(0)).children("ICMSTot", namespace).get(0);
            this.retImp.add(icmstotTag.text("vDesc", namespace));
            this.retImp.add(icmstotTag.text("vOutro", namespace));
            this.retImp.add(icmstotTag.text("vProd", namespace));
            this.retImp.add(icmstotTag.text("vNF", namespace));
            this.retImp.add(icmstotTag.text("vICMS", namespace));
            this.retImp.add(icmstotTag.text("vTotTrib", namespace));

            // ISSQNtot is optional. When present, vServ becomes a seventh entry in retImp.
            NodeLists.NodeList issqntot = ((XmlElement)((XmlElement)child.children("infNFe", namespace).get(0)).children("total", namespace).get(0)).children("ISSQNtot", namespace);
            if (!issqntot.isEmpty()) {
                XmlElement issqntotTag = (XmlElement)issqntot.get(0);
                this.retImp.add(issqntotTag.text("vServ", namespace));
            }

            // Layout 4.00 lists payments as detPag inside pag; older layouts repeat pag directly
            XmlElement pagParent;
            String pagTagName;
            // Accepts both "4.00" and "400" as the version attribute. Any other value, including
            // "3.10", falls through to the older layout. A missing versao attribute leaves the
            // version null, and this call then throws, which surfaces as the -52 error.
            if (this.getVersaoLayout().matches("4\\.?00")) {
                pagParent = (XmlElement)((XmlElement)child.children("infNFe", namespace).get(0)).children("pag", namespace).get(0);
                pagTagName = "detPag";
            } else {
                pagParent = (XmlElement)child.children("infNFe", namespace).get(0);
                pagTagName = "pag";
            }

            Iterator pagIterator = pagParent.children(pagTagName, namespace).iterator();

            while(pagIterator.hasNext()) {
                XmlElement pagTag = (XmlElement)pagIterator.next();
                this.retPag.add(pagTag.text("tPag", namespace));
                this.retPag.add(pagTag.text("vPag", namespace));
                // Each payment becomes a two-entry list of tPag and vPag.
                this.listaPag.add(this.retPag);
                this.retPag = new ArrayList();
            }

            // Reads vTroco from every pag element, whatever the layout version. A pag without
            // vTroco replaces the list with null rather than adding an entry, so callers must
            // handle a null retTroco.
            Iterator trocoIterator = ((XmlElement)child.children("infNFe", namespace).get(0)).children("pag", namespace).iterator();

            while(trocoIterator.hasNext()) {
                XmlElement pagTag = (XmlElement)trocoIterator.next();
                if (pagTag.text("vTroco", namespace) != null) {
                    this.retTroco.add(pagTag.text("vTroco", namespace));
                } else {
                    this.retTroco = null;
                }
            }

            Iterator ideIterator = ((XmlElement)child.children("infNFe", namespace).get(0)).children("ide", namespace).iterator();

            while(ideIterator.hasNext()) {
                XmlElement ideTag = (XmlElement)ideIterator.next();
                this.retIde.add(ideTag.text("cNF", namespace));
                this.retIde.add(ideTag.text("nNF", namespace));
                this.retIde.add(ideTag.text("dhEmi", namespace));
                this.retIde.add(ideTag.text("tpAmb", namespace));
                this.retIde.add(ideTag.text("cUF", namespace));
                this.retIde.add(ideTag.text("mod", namespace));
                this.retIde.add(ideTag.text("serie", namespace));
                this.retIde.add(ideTag.text("tpEmis", namespace));
                this.retIde.add(ideTag.text("cDV", namespace));
                this.retIde.add(ideTag.text("cDV", namespace));
                this.retIde.add(ideTag.text("tpAmb", namespace));
            }

            Iterator infAdicIterator = ((XmlElement)child.children("infNFe", namespace).get(0)).children("infAdic", namespace).iterator();

            while(infAdicIterator.hasNext()) {
                XmlElement infAdicTag = (XmlElement)infAdicIterator.next();
                if (infAdicTag.text("infCpl", namespace) != null) {
                    this.retInfoAdic.add(fnTratarCaracteresEspeciais(infAdicTag.text("infCpl", namespace), 0));
                }
            }

            // Handles zero or more dest elements. The address is read only from the first dest,
            // and only when it has an enderDest.
            NodeLists.NodeList destList = ((XmlElement)child.children("infNFe", namespace).get(0)).children("dest", namespace);
            Iterator destIterator = destList.iterator();

            while(destIterator.hasNext()) {
                XmlElement destTag = (XmlElement)destIterator.next();
                this.retDest.add(destTag.text("CPF", namespace));
                this.retDest.add(destTag.text("CNPJ", namespace));
                this.retDest.add(destTag.text("idEstrangeiro", namespace));
                if (destTag.text("xNome", namespace) != null) {
                    this.retDest.add(fnTratarCaracteresEspeciais(destTag.text("xNome", namespace), 0));
                }
            }

            if (destList.size() > 0) {
                NodeLists.NodeList enderDest = ((XmlElement)((XmlElement)child.children("infNFe", namespace).get(0)).children("dest", namespace).get(0)).children("enderDest", namespace);
                if (enderDest.size() > 0) {
                    XmlElement enderDestTag = (XmlElement)enderDest.get(0);
                    if (enderDestTag.text("xLgr", namespace) != null) {
                        this.retEnderDest.add(fnTratarCaracteresEspeciais(enderDestTag.text("xLgr", namespace), 0));
                    }

                    this.retEnderDest.add(enderDestTag.text("nro", namespace));
                    if (enderDestTag.text("xBairro", namespace) != null) {
                        this.retEnderDest.add(fnTratarCaracteresEspeciais(enderDestTag.text("xBairro", namespace), 0));
                    }

                    if (enderDestTag.text("xMun", namespace) != null) {
                        this.retEnderDest.add(fnTratarCaracteresEspeciais(enderDestTag.text("xMun", namespace), 0));
                    }

                    this.retEnderDest.add(enderDestTag.text("UF", namespace));
                    this.retEnderDest.add(enderDestTag.text("CEP", namespace));
                }
            }

            XmlElement infNFeSuplTag = child.child("infNFeSupl", namespace);
            // Looks for qrCode without a namespace first. Otherwise it falls back to the document
            // namespace, where get(0) throws if none exists.
            XmlElement qRCode = infNFeSuplTag.child("qrCode", XmlNamespace.DEFAULT);
            if (qRCode != null) {
                this.retInfNFeSupl.add(qRCode.content());
            } else {
                qRCode = (XmlElement)((XmlElement)child.children("infNFeSupl", namespace).get(0)).children("qrCode", namespace).get(0);
                if (qRCode == null) {
                    return;
                }

                this.retInfNFeSupl.add(qRCode.content());
            }
        } catch (Exception e) {
            // Any parsing or missing-element failure becomes the fixed code -52, and the cause's
            // message is discarded.
            throw new TelleviaException(-52, "Erro ao ler XML de retorno");
        }
    }

    /**
     * Copies fields from an authorization response into retWS and returns the environment code.
     * Two tag vocabularies are accepted, Documento-style and protNFe/infProt.
     */
    public int preencherInfoRetWS(String xmlRetorno, Context act) {
        int aux = 3;

        try {
            // Keeps only the text from the first "<Documento>" through the first "</Documento>".
            // This lets the root-element checks below see Documento when the response wraps it in
            // other content.
            if (xmlRetorno.trim().contains("<Documento>")) {
                int firstIndex = xmlRetorno.indexOf("<Documento>");
                int lastIndex = xmlRetorno.indexOf("</Documento>");
                if (firstIndex != -1 && lastIndex != -1) {
                    xmlRetorno = xmlRetorno.substring(firstIndex, lastIndex + "</Documento>".length());
                }
            }

            XmlElement documento;
            try {
                XmlParser xmlReader = new XmlParser(0);
                XmlElement doc = xmlReader.parse(new StringReader(xmlRetorno)).root();
                XmlNamespace namespace = doc.ns;
                // A root that is neither Documento nor protNFe is assumed to contain protNFe. In
                // both of those cases the fields are read from infProt.
                if (!doc.tagName.toString().equals("Documento")) {
                    if (!doc.tagName.toString().equals("protNFe")) {
                        doc = doc.child("protNFe", namespace);
                    }

                    doc = doc.child("infProt", namespace);
                }

                int ambiente = 0;
                Iterator childIterator = doc.childNodes().iterator();

                while(childIterator.hasNext()) {
                    documento = (XmlElement)childIterator.next();
                    String link;
                    if (!documento.tagName.equals("DocDigestValue") && !documento.tagName.equals("digVal")) {
                        if (!documento.tagName.equals("DocProtocolo") && !documento.tagName.equals("nProt")) {
                            if (!documento.tagName.equals("DocChaAcesso") && !documento.tagName.equals("chNFe")) {
                                // Date fields fill retWS[3]. An empty direct content falls back to
                                // the DocDataEmissao child.
                                if (!documento.tagName.equals("DocDhAut") && !documento.tagName.equals("dhRecbto") && !documento.tagName.equals("Resumo")) {
                                    if (!documento.tagName.equals("Situacao") && !documento.tagName.equals("xMotivo") && !documento.tagName.equals("DocSitDescricao")) {
                                        // The environment comes from the download link's host. 1
                                        // is production and 2 is homologation. Any other host
                                        // falls back to the stored TipoAmbiente setting.
                                        if (documento.tagName.equals("DocXMLDownload")) {
                                            link = documento.content();
                                            if (link.contains("https://app.invoicy.com.br")) {
                                                ambiente = 1;
                                            } else if (link.contains("https://homolog.invoicy.com.br")) {
                                                ambiente = 2;
                                            } else {
                                                ambiente = Integer.valueOf(pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, act));
                                            }
                                        } else if (documento.tagName.equals("tpAmb")) {
                                            link = documento.content();
                                            ambiente = Integer.valueOf(link);
                                        } else if (documento.tagName.equals("MensagemSefaz")) {
                                            retWS[6] = documento.childText("CodMsg");
                                            retWS[7] = documento.childText("DscMsg");
                                        }
                                    } else {
                                        link = documento.childText("SitDescricao");
                                        if (link == null || link == "") {
                                            link = documento.content();
                                        }

                                        retWS[5] = link;
                                    }
                                } else {
                                    retWS[3] = documento.content();
                                    if ("".equals(retWS[3])) {
                                        retWS[3] = documento.childText("DocDataEmissao");
                                    }
                                }
                            } else {
                                retWS[2] = documento.content();
                            }
                        } else {
                            retWS[1] = documento.content();
                        }
                    } else {
                        retWS[0] = documento.content();
                    }
                }

                // Becomes the return value. It stays 0 when no DocXMLDownload or tpAmb element was
                // seen, while the initial 3 survives only if parsing fails before this point.
                aux = ambiente;
            } catch (Exception e) {
                XmlParser xmlReader = new XmlParser(0);
                xmlRetorno = "<migrate>" + xmlRetorno + "</migrate>";
                documento = xmlReader.parse(new StringReader(xmlRetorno)).root();
                // Buffer filled by retornarValorTag. Trailing padding is removed with trim before
                // the key is stored.
                char[] chNfe = new char[100];
                retornarValorTag("NFCE\\ChaveAcesso", chNfe, 1, act);
                retWS[2] = String.valueOf(chNfe).trim();
                Iterator nodeIterator = documento.childNodes().iterator();

                while(nodeIterator.hasNext()) {
                    XmlElement node = (XmlElement)nodeIterator.next();
                    if (node.tagName.equals("DocProtocolo")) {
                        retWS[1] = node.content();
                    } else if (node.tagName.equals("LinkXML")) {
                        retWS[4] = node.content();
                    } else if (node.tagName.equals("Situacao")) {
                        retWS[5] = node.childText("SitDescricao");
                    } else if (node.tagName.equals("MensagemSefaz")) {
                        retWS[6] = node.childText("CodMsg");
                        retWS[7] = node.childText("DscMsg");
                    }
                }
            }

            // Any non-empty situation text that matches none of the accepted phrases becomes an
            // exception carrying that text. An empty situation text returns the environment code
            // normally.
            if (!retWS[5].equals("") && !retWS[5].contains("Documento pendente") && !retWS[5].contains("Servico em Operacao") && !retWS[5].contains("Autorizado o uso da NF-e") && !retWS[5].contains("Autorizado o uso da NFC-e") && !retWS[5].contains("Cancelamento de NF-e homologado") && !retWS[5].contains("Cancelamento de NFC-e homologado")) {
                throw new TelleviaException(-1, retWS[5]);
            } else {
                return aux;
            }
        } catch (Exception e) {
            // Every failure, including the situation exception thrown above, is re-wrapped with
            // code -1 and the message only.
            throw new TelleviaException(-1, e.getMessage());
        }
    }

    private static String fnPegarDigValueDoXML(String xmlRetorno) {
        String digValue = fnRetornarValorTagXML(xmlRetorno, "qrCode");
        // Takes exactly 56 characters after the first "digVal=" in the qrCode text. For example,
        // if "digVal=" starts at index 100, the substring runs from 107 to 163. If the marker is
        // absent, indexOf gives -1 and the range starts at index 6 instead.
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
     * Passing 3 returns the download link stored in retWS[4]. Passing 1 selects the production
     * link for the emitter's UF. Any other value selects the homologation link. An unlisted UF
     * returns null.
     */
    public String verificarLink(int producao) {
        String link = null;
        if (producao == 3) {
            link = retWS[4];
        } else {
            // Relies on lerXMlVendaTellevia having filled retEnderEmit with UF at position 4.
            String uf = this.retEnderEmit.get(4);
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

        return link;
    }
}

/*
 * Picks a SAT device driver from the configured brand and passes device operations to it, and also
 * sends, checks and builds the XML that those operations use. abrirComunicacao reads
 * CONFIGURACAO\marcaSAT, stores the matching Interface_Sat in objSat and opens it. Every method
 * that calls getObjSat needs that step first, because objSat stays null until a brand matches.
 * fnEnviarXML takes inline XML or a file path, turns it into one line and sends it through the
 * ComunicacaoWS held in WS. Cancellation builds a CFeCanc document with JDOM, writes it to
 * EnvioSAT.xml and hands it to the driver, while the Layout methods write printable text into a
 * caller's StringBuffer.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.ValueFormatter;
import br.com.tellevia.framework.mobile.AberturaTexto;
import br.com.tellevia.framework.mobile.FechamentoDuasPartes;
import br.com.tellevia.framework.mobile.ErrorMessageBuilder;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.sat.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.webservice.ComunicacaoWS;
import br.com.sweda.satserial.DLLSATSERIAL;

import com.gardera.gertec.sat.satger.SatGerLib;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

import dimep.DimepDriver;

import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

import java.util.Arrays;
import java.util.List;

public class Sat extends Utils {

    private final Context context;
    /**
     * Static, so every Sat instance shares this helper; GerarXmlAuxiliar only delegates to it.
     */
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(6);
    /**
     * Cached for the life of this Sat, so repeated abrirComunicacao calls with brand SATCR reuse
     * one driver, while the other brands get a new driver each time.
     */
    private SatCr satCr = null;

    private final ComunicacaoWS WS = new ComunicacaoWS();
    private Interface_Sat objSat = null;
    private Layout objLayout = null;

    public Sat(Context ctx) {
        this.context = ctx;
    }

    /**
     * Brand matching is exact and case-sensitive. An unmatched brand leaves objSat as it was,
     * which on a first call means null. A null brand makes the String switch throw
     * NullPointerException.
     */
    private void fnIdentificarSAT(Context ctx, SatGerLib g, DLLSATSERIAL s, DimepDriver d) {

        switch (pesquisarValor("CONFIGURACAO\\marcaSAT", 2, this.context)) {
            case "DIMEP":
                setObjSat(new Dimep(ctx, d));
                break;
            case "EPSON":
                setObjSat(new EPSON(ctx, g));
                break;
            case "TELLEVIA":
                setObjSat(new Tellevia(this.context));
                break;
            case "SATCR":
                if (satCr == null) {
                    satCr = new SatCr(this.context);
                }
                setObjSat(satCr);
                break;
            case "URANO":
                setObjSat(new Urano(this.context));
                break;
            default:
                break;
        }

    }

    /**
     * Returns the driver's own abreComunicacao result. If no brand has ever matched, getObjSat()
     * is null and this line throws NullPointerException.
     */
    public boolean abrirComunicacao(Context ctx, SatGerLib g, DLLSATSERIAL s, DimepDriver d) {
        fnIdentificarSAT(ctx, g, s, d);
        return getObjSat().abreComunicacao(ctx);
    }

    /**
     * pszChaveAcesso is a Context despite its name; it is only logged and passed on to
     * fnEnviarXmlSat.
     */
    private int fnEnviarXML(String pszPathXML, Context pszChaveAcesso, int iEsperarReposta) {
        String xml = pszPathXML;
        // Concatenating the Context with "" logs its toString() text.
        fnAbrirFuncao("fnEnviarXML_SAT", pszPathXML, pszChaveAcesso + "", ValueFormatter.format("", iEsperarReposta));
        int retorno;
        try {

            fnAuditar("Verificando XML de envio");

            if (fnTaVazio(pszPathXML)) {
                throw new TelleviaException(-99,
                        "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
            }
            // Without "><" the parameter is a file path, not the XML itself
            if (!pszPathXML.contains("><")) {
                // Example: "/dados/sat/venda.xml" splits to the name "venda.xml", and removing
                // that name leaves the directory "/dados/sat/" for fnLerLocalArquivo.
                if (pszPathXML.contains("/")) {

                    String[] vetoratt = pszPathXML.split("/");
                    String nomeArquivo = vetoratt[vetoratt.length - 1];
                    String conteudo = fnLerLocalArquivo(nomeArquivo, pszPathXML.replace(nomeArquivo, ""),
                            2, this.context);
                    if (fnTaVazio(conteudo)) {
                        throw new TelleviaException(-52,
                                "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ " + pszPathXML + " ]");
                    }
                    // Only a declaration followed by exactly CRLF is removed; one ending in a bare
                    // LF stays in the XML.
                    xml = conteudo.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
                } else if (pszPathXML.contains(".xml")) {
                    String conteudo = fnLerLocalArquivo(pszPathXML, "", 2, this.context);
                    if (fnTaVazio(conteudo)) {
                        throw new TelleviaException(-52,
                                "Erro encontrado: Erros ao gravar/ler em arquivo temporario de XML [ " + pszPathXML + " ]");
                    }
                    xml = conteudo.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
                } else {
                    throw new TelleviaException(-99,
                            "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro [ pszPathXML ]");
                }
            }

            // Removes every CRLF pair, including any inside text nodes, so the driver gets one
            // line; lone LF characters remain.
            xml = xml.replace("\r\n", "");

            retorno = getComunicacaoWS().fnEnviarXmlSat(xml, pszChaveAcesso, iEsperarReposta);

        } catch (TelleviaException e) {
            // TelleviaException is rethrown unchanged, so on failure fnSairFuncao is skipped and the
            // exit of fnEnviarXML_SAT is never logged.
            throw e;
        }
        return fnSairFuncao("fnEnviarXML_SAT", retorno);
    }

    public int fnEnviarXML_SAT(String pszPathXML, Context pszChaveAcesso, int iEsperarReposta) {
        return fnEnviarXML(pszPathXML, pszChaveAcesso, iEsperarReposta);
    }

    /**
     * Keys "1" to "6" map to stored values; any other key, including "0" or "7", throws -99.
     * Returns 1 after copying a found value into pszBufferLeitura, and 0 when the lookup gives
     * null. A null key throws NullPointerException.
     */
    public int fnInfoEstendida_SAT(String pszChave, char pszBufferLeitura[]) {

        String identificador;

        if (pszChave.equals("1")) {
            identificador = "IDENTIFICACAO_CFE\\nNF";
        } else if (pszChave.equals("2")) {
            identificador = "IDENTIFICACAO_CFE\\nSerie";
        } else if (pszChave.equals("3")) {
            identificador = "IDENTIFICACAO_CFE\\DataHoraEmissao";
        } else if (pszChave.equals("4")) {
            identificador = "CONFIGURACAO\\chaveConsulta";
        } else if (pszChave.equals("5")) {
            identificador = "PROD\\urlQRCode";
        } else if (pszChave.equals("6")) {
            identificador = "IDENTIFICACAO_CFE\\vTotalCfe";
        } else {
            throw new TelleviaException(-99, "Erro encontrado: Indice invalido/nulo para InfoEstendida");
        }

        String retorno = pesquisarValor(identificador, 2, this.context);

        if (retorno != null) {
            fnStringToChar(retorno, pszBufferLeitura);
            return 1;
        } else {
            return 0;
        }
    }

    public void fnVersaoDadosEnt_SAT_Tellevia() {
        String versaoDados = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);

        // Queries the device status when the stored version is empty or still the literal "xx.xx";
        // the status result is discarded.
        if (fnTaVazio(versaoDados) || versaoDados.equals("xx.xx")) {
            ConsultarStatusOperacional();
        }
    }

    public void fnVerificaRetornoCont_SAT(int iQtdMaxDadosEnvio, int iNumero, String[] pszChaveNota) {
        TelleviaException e;
        // Sized to iQtdMaxDadosEnvio; each pass adds at most one entry, so cont never overruns it.
        String[] aux = new String[iQtdMaxDadosEnvio];
        int cont = 0;
        int item = 0;

        // pszChaveNota needs at least iQtdMaxDadosEnvio entries, or indexing it throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < iQtdMaxDadosEnvio; i++) {

            try {
                // retWS[9] does not depend on i, so every pass applies the same return code to its
                // own key.
                int ret = Integer.parseInt(retWS[9].toString());

                // These five codes count as success and delete the local file named by the key.
                // Any other code sets erro to -1 without throwing.
                if (ret == 100 || ret == 101 || ret == 102 || ret == 109 || ret == 150) {
                    if (pszChaveNota[i] != null) {
                        fnApagarLocalArquivo(pszChaveNota[i], this.context);
                    }

                } else {
                    erro = -1;

                }

            } catch (TelleviaException ex) {

                // Only a TelleviaException thrown in the pass is recorded, prefixed with the key
                // and "-".
                aux[cont] = ErrorMessageBuilder.build(ex, new StringBuilder().append(pszChaveNota[i]).append("-"));
                cont = cont + 1;
            }
        }

        if (cont > 0) {
            String msg = "";
            while (item < cont) {

                msg = FechamentoDuasPartes.fechar(AberturaTexto.abrir(msg), aux[item], "|");
                item = item + 1;

            }
            // The message lists the whole array, so unfilled slots show as null. Example: three
            // keys with one failure give "[msg, null, null]".
            e = new TelleviaException("Alguma(s) nota(s) nao foram autorizada(s). Chave(s) de acesso(s) e retorno WS: " + Arrays.toString(aux));
            throw e;
        }
    }

    public void GerarXmlAuxiliar() {
        xmlAuxi.GerarXmlAuxiliar(this.context);
    }

    public String ConsultarStatusOperacionalStr() {
        return getObjSat().ConsultarStatusOperacionalStr();
    }

    public int ConsultarStatusOperacional() {
        return getObjSat().ConsultarStatusOperacional();
    }

    public String retornarInfoEstendida(String numero) {

        // A non-numeric value throws NumberFormatException here, outside the try block, so it is
        // never turned into the -99 TelleviaException.
        int pos = Integer.valueOf(numero);

        try {

            // Positions up to 7 reload indicesInfoEstSAT before the read; larger positions read
            // whatever the array already holds.
            if (pos <= 7) {
                preencherInfoRetSAT(this.context);
            }
            return indicesInfoEstSAT[pos];

        } catch (TelleviaException e) {
            // Inside the catch, positions below 8 set erro to 0 with a generic message, and any
            // other position sets erro to -99.
            if (pos < 8 && !(numero.equals(""))) {
                erro = 0;
                throw new TelleviaException("Erro encontrado durante a execucao do metodo.");

            } else {
                erro = -99;
                throw new TelleviaException("Parametro invalido ou ponteiro nulo de parametro");
            }
        }
    }

    public String enviarDados(String pszDados, int i) {
        return getObjSat().enviaDados(pszDados, i);
    }

    public String getCodAvisoErro() {
        return getObjSat().getCodAvisoErro();
    }

    public String getMsgAvisoErro() {
        return getObjSat().getMsgAvisoErro();
    }

    public String cancelarUltimaVenda(String pszChave) {

        String xml = gerarXmlCancelamentoUltimaVenda(pszChave);
        // The serializer below already omits the declaration, so this replace only matters when
        // the declaration text is present.
        String pszXML = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
        // Deletes any old EnvioSAT.xml first so the file holds only this cancellation request
        // before the driver is called.
        apagarArquivo("EnvioSAT.xml", this.context);
        gerarArquivo(pszXML, "EnvioSAT.xml", this.context);
        return getObjSat().cancelaUltimaVenda(pszXML);
    }

    public String gerarXmlCancelamentoUltimaVenda(String pszChave) {

        Element e;
        String cnpj;
        String pszChaveLocal;
        // An empty key, or one already containing "CFe", is ignored in favour of the stored key.
        // Otherwise "123" becomes "CFe123" and is saved as the new stored key. A null key throws
        // NullPointerException.
        if (pszChave.isEmpty() || pszChave.contains("CFe")) {
            pszChaveLocal = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.context);
        } else {
            pszChaveLocal = "CFe" + pszChave;
            RegAlterarValor("CONFIGURACAO\\chaveConsulta", pszChaveLocal, 2, this.context);
        }

        Document document = new Document();

        Element CFeCanc = new Element("CFeCanc");
        Element infCFe = new Element("infCFe");
        Element ide = new Element("ide");
        Element CNPJ = new Element("CNPJ");
        Element signAC = new Element("signAC");
        Element numeroCaixa = new Element("numeroCaixa");
        Element emit = new Element("emit");
        Element dest = new Element("dest");
        Element CPF = new Element("CPF");
        Element CNPJ1 = new Element("CNPJ");
        Element total = new Element("total");
        Element infAdic = new Element("infAdic");

        CFeCanc.getContent().add(infCFe);

        // Sets the "chCanc" attribute: updates it when present, adds it otherwise
        Namespace namespace = Namespace.NO_NAMESPACE;
        Attribute chCanc;
        // infCFe was just created and has no attributes, so on this path chCanc is always added,
        // never updated.
        if (infCFe.hasAttributes()) {
            List<Attribute> attributes = infCFe.getAttributes();
            int index = attributes.indexOf(infCFe.getAttribute("chCanc", namespace));
            if (index >= 0) {
                chCanc = attributes.get(index);
            } else {
                chCanc = null;
            }
        } else {
            chCanc = null;
        }
        if (chCanc == null) {
            infCFe.getAttributes().add(new Attribute("chCanc", pszChaveLocal, namespace));
        } else {
            chCanc.setValue(pszChaveLocal);
        }

        // Add order fixes element order: ide (CNPJ, signAC, numeroCaixa), emit, dest, then total
        // and infAdic below.
        infCFe.getContent().add(ide);
        ide.getContent().add(CNPJ);
        ide.getContent().add(signAC);
        ide.getContent().add(numeroCaixa);
        infCFe.getContent().add(emit);
        infCFe.getContent().add(dest);

        String verDadosEnt = pesquisarValor("CONFIGURACAO\\VersaoDadosEnt", 2, this.context);

        // dest is filled only for version "0.06". There, "NAO INFORMADO" removes dest, 11
        // characters become a CPF and 14 a CNPJ, and any other length leaves dest empty. A null
        // version throws NullPointerException.
        if (verDadosEnt.equals("0.06")) {
            cnpj = pesquisarValor("CONFIGURACAO\\CPF", 2, this.context);
            if (cnpj.equals("NAO INFORMADO")) {
                infCFe.getContent().remove(dest);
            } else if (cnpj.length() == 11) {
                dest.getContent().add(CPF);
                e = CPF;
                e.setText(cnpj);
            } else if (cnpj.length() == 14) {
                dest.getContent().add(CNPJ1);
                e = CNPJ1;
                e.setText(cnpj);
            }
        }

        CNPJ.setText(pesquisarValor("IDENTIFICACAO_CFE\\CNPJ", 2, this.context));
        signAC.setText(pesquisarValor("IDENTIFICACAO_CFE\\signAC", 2, this.context));
        numeroCaixa.setText(pesquisarValor("IDENTIFICACAO_CFE\\numeroCaixa", 2, this.context));

        infCFe.getContent().add(total);
        infCFe.getContent().add(infAdic);
        document.setRootElement(CFeCanc);
        XMLOutputter serializer = new XMLOutputter();
        Format settings = Format.getRawFormat();
        // NORMALIZE collapses runs of whitespace inside text values to single spaces.
        settings.setTextMode(Format.TextMode.NORMALIZE);
        // No line separator between elements
        LineSeparator lineSeparator = LineSeparator.NONE;
        String separator;
        if (lineSeparator == null) {
            separator = LineSeparator.CRNL.value();
        } else {
            separator = lineSeparator.value();
        }
        // NONE yields an empty string, which becomes null here, so the output is one unbroken
        // line.
        settings.setLineSeparator("".equals(separator) ? null : separator);
        // Without the declaration, the returned string starts directly at <CFeCanc>.
        settings.setOmitDeclaration(true);
        settings.setOmitEncoding(true);
        serializer.setFormat(settings);
        return serializer.outputString(document);
    }

    public void gerarArquivoFormatado_Sat(String pszPathXML, StringBuffer pszArquivoFormatado) {

        // Each call replaces objLayout with a new Layout, so state from an earlier formatting call
        // is not carried over.
        setObjLayout(new Layout());
        String impressora = pesquisarValor("CONFIGURACAO\\Impressora", 2, this.context);
        // 0x00 here and 0x01 in the cancellation variant are the only difference in
        // initialisation; each is then paired with xmlVenda or xmlCancelamento.
        getObjLayout().inicializaProcesso(impressora, pszPathXML, 0x00, this.context);
        getObjLayout().xmlVenda(pszArquivoFormatado, this.context);

    }

    public void gerarArquivoFormatadoCanc_Sat(String pszPathXML, StringBuffer pszArquivoFormatado) {

        setObjLayout(new Layout());
        String impressora = pesquisarValor("CONFIGURACAO\\Impressora", 2, this.context);
        getObjLayout().inicializaProcesso(impressora, pszPathXML, 0x01, this.context);

        getObjLayout().xmlCancelamento(pszArquivoFormatado, this.context);

    }

    /**
     * One ComunicacaoWS is created per Sat and reused for every send.
     */
    private ComunicacaoWS getComunicacaoWS() {
        return WS;
    }

    private Interface_Sat getObjSat() {
        return objSat;
    }

    private void setObjSat(Interface_Sat objInterface) {
        this.objSat = objInterface;
    }

    public Layout getObjLayout() {
        return objLayout;
    }

    public void setObjLayout(Layout objLayout) {
        this.objLayout = objLayout;
    }
}

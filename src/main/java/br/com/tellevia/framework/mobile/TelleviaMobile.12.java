package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import com.gardera.gertec.sat.satger.SatGerLib;
import java.util.ArrayList;
import java.util.Map;
import lombok.SneakyThrows;

/**
 * Public entry points for NFCe and SAT. Each method initializes its module lazily, logs on entry
 * (level 1) and exit (level 16), and handles TelleviaException by the TRATAEXCECAO constant. Unless
 * that constant is exactly "FALSE", the exception is rethrown to the caller; with "FALSE", its
 * code is returned instead.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener
{
    //VARIAVEIS
    private AComunicacao comm;
    private Sat sat;
    private NFCe nf;
    private Context context;
    private Map<String, String> mpConstFramework;
    private SatGerLib objSatGetecEpson;
    /**
     * Set once construtorSAT has run, so later calls skip initialization.
     */
    private boolean iniciadoSAT = false; //Trigger de Inicializacao do SAT
    private boolean iniciadoNFCe = false; //Trigger de Inicializacao da NFCe
    /**
     * Credentials passed to the WebService calls. rStatusWS_NFCe fills them through
     * memorizarInformacoesEnvioNfce before use; rValidadeCertificado_NFCe reads them as they
     * already stand.
     */
    private StringBuilder empPK_Nfce;
    private StringBuilder empCO_Nfce;
    private StringBuilder empCK_Nfce;

    /**
     * Counts the ".ctg" contingency files. Returns 0 when none exist, and -1 on error only when
     * TRATAEXCECAO is "FALSE".
     */
    public int rNumDocsContingencia_NFCe()
    {
        int retorno = 1;

        log(1, "rNumDocsContingencia_NFCe()");

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            ArrayList arquivos = new ArrayList<>();
            Utils.lerArquivosMesmaExt(".ctg", arquivos, context);
            retorno = arquivos.size();
        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            // The lookup must return a non-null value, or this comparison throws before the
            // exception can be handled.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rNumDocsContingencia_NFCe(" + e.getCode() + ")");
                throw e;
            }
            retorno = -1;
            log(16, "rNumDocsContingencia_NFCe(" + retorno + ")");
            return retorno;
        }

        log(16, "rNumDocsContingencia_NFCe(" + retorno + ")");
        return retorno;
    }

    /**
     * Unlike the NFCe variant, an empty result is raised as an exception with code 0. In non-throw
     * mode that code is returned, so callers still see 0 for "no files".
     */
    public int rNumDocsContingencia_SAT()
    {
        int retorno = 1;

        log(1, "rNumDocsContingencia_SAT()");

        try
        {
            if (!iniciadoSAT) {
                construtorSAT();
            }

            sat.GerarXmlAuxiliar();

            ArrayList arquivos = new ArrayList<>();
            Utils.lerArquivosMesmaExt(".ctgSAT", arquivos, context);
            int num = arquivos.size();

            // Turning "none found" into an error lets the TRATAEXCECAO rule decide whether the
            // caller gets an exception.
            if (num == 0)
            {
                throw new TelleviaException(0, "Nenhum arquivo encontrado");
            }

            retorno = num;
        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rNumDocsContingencia_SAT(" + e.getCode() + ")");
                throw e;
            }
            retorno = e.getCode();
            log(16, "rNumDocsContingencia_SAT(" + retorno + ")");
            return retorno;
        }

        log(16, "rNumDocsContingencia_SAT(" + retorno + ")");
        return retorno;
    }

    /**
     * Queries notes by emission date and saves the XML of the one whose COD equals pszNumOrdem.
     * Returns -1 if no entry matches, and 1 if at least one was written.
     */
    public int rRecuperarXML_NFCe(String pszDataEmiIni, String pszDataEmiFin, String pszNumOrdem, String pszTipoRetorno)
    {
        int status = -1;

        log(1, "rRecuperarXML_NFCe("
                + pszDataEmiIni + ", "
                + pszDataEmiFin + ", "
                + pszNumOrdem + ", "
                + pszTipoRetorno + ")");

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            String lsXMLConsulta = "";

            // The WebService fills entries from index 0 onward. The first null entry marks the end
            // of the results.
            String[] DadosWS = new String[50000];
            String lsParametros = "";
            boolean gravarLocal = false;
            boolean ignorarErro = true;
            //Faz envio do XML De Consulta
            lsXMLConsulta = nf.fnGerarConsulta("DATA", pszDataEmiIni, pszDataEmiFin, "", "", 1);
            // Strips the XML declaration so the query can be embedded in the outer request; only
            // the exact "\r\n"-terminated form is removed.
            lsXMLConsulta = lsXMLConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            lsParametros = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>N</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>N</Eventos></ParametrosConsulta>";
            DadosWS = envioWSDadosXMLAuxiliar(lsXMLConsulta, lsParametros, DadosWS, gravarLocal, ignorarErro);

            //Trata o retorno do WS e grava o XML da nota com o codigo informado
            for (int i = 0; i < DadosWS.length; i++)
            {
                String dados = DadosWS[i];
                if (dados == null)
                {
                    break;
                }

                Map<String, String> retorno = nf.xmlBase64ParaUTF(dados, context);
                if (retorno.get("COD").equals(pszNumOrdem))
                {
                    // "INTERNO" saves to local storage; any other value is treated as external.
                    if (pszTipoRetorno.equals("INTERNO")) //Interno
                    {
                        gravarLocal = true;
                    }
                    else //externo
                    {
                        gravarLocal = false;
                    }
                    nf.gravarArquivoTXTXml(retorno.get("XML"), retorno.get("CHAVE") + ".xml", gravarLocal, context);

                    status = 1;
                }
            }

            log(16, "rRecuperarXML_NFCe(" + status + ")");
            return status;

        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rRecuperarXML_NFCe(" + e.getCode() + ")");
                throw e;
            }
            status = e.getCode();
            log(16, "rRecuperarXML_NFCe(" + status + ")");
            return status;
        }
    }

    /**
     * Writes the requested fields of every returned note to pszPathArqResposta. Field "17" instead
     * saves each note's XML as its own ".xml" file.
     */
    public int rRetornarInformacaoArq_NFCe(String pszTipoIntervalo, String pszIntervalo_Ini, String pszIntervalo_Fin, String pszSerie, String pszNumSerial, String pszCamposConsulta, String pszPathArqResposta)
    {
        int nResultado = 1;
        log(1, "rRetornarInformacaoArq_NFCe(" + pszTipoIntervalo + ", " + pszIntervalo_Ini
                + ", " + pszIntervalo_Fin + ", " + pszSerie + ", " + pszNumSerial + ", "
                + pszCamposConsulta + ", " + pszPathArqResposta + ")");
        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Only these three interval types are accepted. Checking before GerarXmlAuxiliar
            // avoids work on invalid input.
            if (!(pszTipoIntervalo.equals("DATA") || pszTipoIntervalo.equals("CHAVE") || pszTipoIntervalo.equals("NUM")))
            {

                throw new TelleviaException(-99, "Deve ser informado um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
            }

            if (pszPathArqResposta.trim().isEmpty())
            {
                throw new TelleviaException(-99, "O campo 'pszPathArqResposta' deve ser preenchido");
            }

            nf.GerarXmlAuxiliar();

            String lsXMLConsulta = "";
            String DadosWS[] = new String[100];
            //Faz envio do XML De Consulta
            lsXMLConsulta = nf.fnGerarConsulta(pszTipoIntervalo, pszIntervalo_Ini, pszIntervalo_Fin, pszSerie, pszNumSerial, 1);
            lsXMLConsulta = lsXMLConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String lsParametros = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            DadosWS = envioWSDadosXMLAuxiliar(lsXMLConsulta, lsParametros, DadosWS, false, true);
            String lsRetorno = "";
            if (DadosWS[0] != null)
            {

                String[] CaminhoNomeArquivo = Utils.fnTratarStringCaminhoNomeArquivo(pszPathArqResposta);
                String CaminhoArquivo = "";
                String NomeArquivo = "";
                // When the path cannot be split, the path and name stay empty strings.
                if (CaminhoNomeArquivo != null)
                {
                    CaminhoArquivo = CaminhoNomeArquivo[0];
                    NomeArquivo = CaminhoNomeArquivo[1];
                }

                for (String XMLRetorno : DadosWS)
                {
                    if (XMLRetorno == null)
                    {
                        break;
                    }


                    String[] lsCampos = null;
                    // Several field indexes may be joined with '+', for example "1+5+9". A single
                    // index skips the split.
                    if (pszCamposConsulta.trim().contains("+"))
                    {
                        lsCampos = pszCamposConsulta.split("\\+");
                    }

                    if (lsCampos != null)
                    {
                        for (String strCampo : lsCampos)
                        {
                            lsRetorno += nf.fnRetornarInformacao(XMLRetorno.trim(), strCampo);
                        }
                    }
                    else
                    {
                        lsRetorno += nf.fnRetornarInformacao(XMLRetorno.trim(), pszCamposConsulta);
                        if (pszCamposConsulta.equals("17"))
                        {

                            // For field 17, the result text holds the XML before the first pipe
                            // and the file name after it. The accumulated text is split, so this
                            // relies on its leading segments.
                            NomeArquivo = lsRetorno.split(Utils.D_PIPE)[1];
                            nResultado = Utils.fnGravarLocalArquivo(lsRetorno.split(Utils.D_PIPE)[0], NomeArquivo, ".xml", CaminhoArquivo, 1, context);
                            if (nResultado != 1)
                            {
                                throw new TelleviaException(nResultado, "Erro ao tentar gerar arquivo XML ");
                            }
                        }
                    }


                    // Separates notes in the output. The trailing "; " after the last note is
                    // kept.
                    lsRetorno += "; ";
                }

                // Field 17 already wrote its files inside the loop, so no ".txt" summary is
                // produced.
                if (pszCamposConsulta.equals("17"))
                {
                    nResultado = 1;
                }
                else
                {
                    nResultado = Utils.fnGravarLocalArquivo(lsRetorno, NomeArquivo, ".txt", CaminhoArquivo, 1, context);
                    if (nResultado != 1)
                    {
                        throw new TelleviaException(nResultado, "Erro ao tentar gerar arquivo");
                    }
                }

            }
            else
            {
                // A null first entry means the WebService returned nothing at all.
                throw new TelleviaException(-14, "Erro de Comunicacao com o WebService");
            }

        }
        catch (TelleviaException e)
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rRetornarInformacaoArq_NFCe(" + e.getCode() + ")");
                throw e;
            }

            nResultado = e.getCode();
        }

        log(16, "rRetornarInformacaoArq_NFCe(" + nResultado + ")");

        return nResultado;
    }

    /**
     * Reads fields from a note stored in contingency. The note is identified by
     * pszNumNotaTentativa, or else by both number and series. Returns -1 when no stored XML is
     * found.
     */
    public	int	rRetornarInformacaoContingencia_NFCe(String pszNumNotaTentativa, String pszNumNota, String pszSerie, String pszCamposConsulta, char[] pszRetorno)
    {
        int nResultado = 1;

        log(1 ,"rRetornarInformacaoContingencia_NFCe" + "(" +
                pszNumNotaTentativa + ", " +
                pszNumNota + ", " +
                pszSerie + ", " +
                pszCamposConsulta + ", " +
                ")");

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            // Without a key, number and series are both required; either one alone is rejected.
            if ((pszNumNotaTentativa.trim().isEmpty()) && ((pszNumNota.trim().isEmpty()) || (pszSerie.trim().isEmpty())))
            {
                throw new TelleviaException(-99, "Deve ser informado a chave de acesso ou o numero e a serie para obter a informacao de alguma nota.");
            }

            if (pszCamposConsulta.trim().isEmpty()){
                throw new TelleviaException(-99, "Deve ser informado o indice para informacao");
            }

            String lsxml = nf.fnConsultarContingencia(pszNumNota, pszSerie, pszNumNotaTentativa);
            if (lsxml != null)
            {
                Utils.fnCharToChar(nf.consultaInfoRetorno(lsxml, pszCamposConsulta, true), pszRetorno);
            }
            else
            {
                nResultado = -1;
            }

        }
        catch (TelleviaException e)
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rRetornarInformacaoContingencia_NFCe(" + e.getCode() + ")");
                throw e;
            }
            nResultado = e.getCode();
            log(16, "rRetornarInformacaoContingencia_NFCe(" + nResultado + ")");
            return nResultado;
        }

        log(16, "rRetornarInformacaoContingencia_NFCe(" + nResultado + ", Retorno: " + Utils.fnCharToString(pszRetorno) + ")");

        return nResultado;
    }

    /**
     * Same query as rRetornarInformacaoArq_NFCe, but the fields go into Retorno, with ";" after
     * each note. Unlike that method, errors in the send are not ignored (last flag false).
     */
    public int rRetornarInformacao_NFCe(String pszTipoIntervalo, String pszIntervalo_Ini, String pszIntervalo_Fin, String pszSerie, String pszNumSerial, String pszCamposConsulta, char[] Retorno)
    {
        int nResultado = 1;

        log(1, "rRetornarInformacao_NFCe(" + pszTipoIntervalo + ", " + pszIntervalo_Ini
                + ", " + pszIntervalo_Fin + ", " + pszSerie + ", " + pszNumSerial + ", "
                + pszCamposConsulta + ", " + ")");

        try
        {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            if (!(pszTipoIntervalo.equals("DATA") || pszTipoIntervalo.equals("CHAVE") || pszTipoIntervalo.equals("NUM")))
            {

                throw new TelleviaException(-99, "Deve ser informato um tipo de intervalo valido no parametro 'pszTipoIntervalo'.");
            }

            nf.GerarXmlAuxiliar();

            String lsXMLConsulta = "";
            String DadosWS[] = new String[100];

            //Faz envio do XML De Consulta
            lsXMLConsulta = nf.fnGerarConsulta(pszTipoIntervalo, pszIntervalo_Ini, pszIntervalo_Fin, pszSerie, pszNumSerial, 1);
            lsXMLConsulta = lsXMLConsulta.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
            String lsParametros = "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>";
            DadosWS = envioWSDadosXMLAuxiliar(lsXMLConsulta, lsParametros, DadosWS, false, false);
            String lsRetorno = "";

            if (DadosWS[0] != null)
            {

                //Trata o retorno do WS e junta as informacoes pedidas de cada nota

                for (String iParsingXML : DadosWS)
                {

                    if (iParsingXML == null)
                    {
                        break;
                    }

                    String[] lsCampos = null;
                    if (pszCamposConsulta.trim().contains("+"))
                    {
                        lsCampos = pszCamposConsulta.split("\\+");
                    }

                    if (lsCampos != null)
                    {
                        for (String strCampo : lsCampos)
                        {

                            lsRetorno += nf.fnRetornarInformacao(iParsingXML.trim(), strCampo);
                        }
                    }
                    else
                    {
                        lsRetorno += nf.fnRetornarInformacao(iParsingXML.trim(), pszCamposConsulta);
                    }

                    lsRetorno += ";";
                    // Reset on every note so the result reports success once any note was parsed.
                    nResultado = 1;

                }


                Utils.fnStringToChar(lsRetorno, Retorno);


            }else{
                throw new TelleviaException(-1, "Erro ao pesquisar dados da(s) nota(s).");
            }


        }
        catch (TelleviaException e)
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rRetornarInformacao_NFCe(" + e.getCode() + ")");
                throw e;
            }
            nResultado = e.getCode();
            log(16, "rRetornarInformacao_NFCe(" + nResultado + ")");
            return nResultado;
        }

        log(16, "rRetornarInformacao_NFCe(" + nResultado + ", Retorno: " + Utils.fnCharToString(Retorno) + ")");

        return nResultado;
    }

    /**
     * Asks the printer for status and normalizes the first reply char into an 8-digit bit string
     * before decoding it.
     */
    public int rStatusImpressora_NFCe()
    {
        int status = 1;

        log(1, "rStatusImpressora_NFCe()");
        String statusImp = "";

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

            statusImp = nf.statusImp(impressora);

            String comunica = comm.getPszTipoComunicacao();

            char Reply[] = new char[5];
            status = enviarResponderComando(statusImp, Reply);
            if (status != -1)
            {
                // The char value is rendered in binary, for example 5 becomes "101".
                String StatusPrinter = Integer.toBinaryString(Reply[0]);
                if (comunica.equals("BLUETOOTH"))
                {
                    // Over Bluetooth, a reply of 32 is reported directly as a printer error.
                    if (Reply[0] == 32)
                    {
                        throw new TelleviaException(-51, "Impressora em erro");
                    }
                    else
                    {
                        // The binary digits are read as a decimal number and zero-padded, for
                        // example "101" becomes 101, then "00000101".
                        String sR02 = String.format("%08d", Integer.valueOf(StatusPrinter));
                        StatusPrinter = sR02;
                    }
                }
                else if (comunica.equals("SERIAL"))
                {
                    // On serial, the characters from index 8 onward are kept. For example,
                    // "1111111100000101" becomes "00000101". This expects at least 8 binary
                    // digits.
                    StatusPrinter = StatusPrinter.substring(8, StatusPrinter.length());
                }
                else if (comunica.equals("USB"))
                {
                    int inverse = Integer.valueOf(StatusPrinter);
                    StatusPrinter = String.format("%08d", inverse);

                }

                status = nf.fnStatusImpressora(StatusPrinter, impressora);
            }
            else
            {
                throw new TelleviaException(0, "Falha na comunicacao com a impressora");
            }

        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rStatusImpressora_NFCe(" + e.getCode() + ")");
                throw e;
            }
            status = e.getCode();
        }

        log(16, "rStatusImpressora_NFCe(" + status + ")");

        return status;
    }

    /**
     * If HabilitarSAT is "1", the SAT operational status is checked instead of the NFCe
     * WebService. Any value other than 10000 is raised as an error carrying that value.
     */
    public int rStatusWS_NFCe()
    {
        int nResultado = 1;
        log(1, "rStatusWS_NFCe()");

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1"))
            {
                if (!iniciadoSAT) {
                    construtorSAT();
                }

                sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);
                int statusSat = sat.ConsultarStatusOperacional();
                log(16, "Status retornado pelo SAT [ " + statusSat + " ]");
                if (statusSat != 10000)
                {
                    throw new TelleviaException(statusSat, "Erro de Comunicacao com o SAT");
                }
            }
            else
            {
                nf.GerarXmlAuxiliar();
                // The payload only exercises the connection; its content is not a real document.
                String[] xml = new String[]{"<teste>testaComunicacao</teste>"};    //XML de teste para verificar a comunicacao
                int status = 0;
                String[] consulta = new String[2];
                // Must run before the credential fields are read on the next lines.
                memorizarInformacoesEnvioNfce();
                int ambiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
                status = wsVerificaStatusNFCe(xml, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, consulta, ambiente, false, false);


                // WebService codes are mapped to the framework's return codes: 606 to -8, 607 to
                // -9, 203 to -2. Other codes pass through unchanged.
                if (status == 606)
                {
                    status = -8;
                }
                else if (status == 607)
                {
                    status = -9;
                }
                else if (status == 203)
                {
                    status = -2;
                }
                nResultado = status;
            }
        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rStatusWS_NFCe (" + e.getCode() + ")");
                throw e;
            }
            nResultado = e.getCode();
            log(16, "rStatusWS_NFCe(" + nResultado + ")");
            return nResultado;
        }
        // A status of 0 is reported as success (1).
        if (nResultado == 0)
        {
            nResultado = 1;
        }
        log(16, "rStatusWS_NFCe(" + nResultado + ")");

        return nResultado;
    }

    public int rURLQrcode_NFCe (char[] pszURLQRCode)
    {
        int nResultado = 1;
        //Chama LOG de entrada
        log(1, "rURLQrcode_NFCe" + "()");

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            //Construir URL do QR Code:
            nResultado = nf.fnUrlQrCode(pszURLQRCode);
        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rURLQrcode_NFCe(" + e.getCode() + ")");
                throw e;
            }
            nResultado = e.getCode();
            log(16, "rURLQrcode_NFCe(" + nResultado + ")");
            return nResultado;
        }

        //Chama LOG de saida
        log(16, new StringBuilder().append("rURLQrcode_NFCe" + "(").append(nResultado).append(", ").append(Utils.fnCharToString(pszURLQRCode)).append(")").toString());

        return nResultado;
    }

    @SneakyThrows
    public int rValidadeCertificado_NFCe(char[] pszDataExpiracao, char[] pnQuantDiasRestantes)
    {
        int nResultado = 1;
        log(1, "rValidadeCertificado_NFCe( , )");

        try
        {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            //Iniciar sequência
            String tpAmb = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
            String CnpjEmissor = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
            String dhUF = Utils.pesquisarValor("IDE\\cUF", 1, context);
            String[] xml = new String[1];
            String NT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT",1 , context);
            String versao_da_nota = NT;
            // NT "15002" maps to layout 3.10, and any NT of 400 or more maps to 4.00. Other values
            // are sent as the NT itself. A non-numeric NT other than "15002" makes parseInt throw.
            if(NT.equals("15002")){
                versao_da_nota = "3.10";
            }else{
                if(Integer.parseInt(NT) >= 400){
                    versao_da_nota = "4.00";
                }
            }
            xml[0] = "<Consulta><ModeloDocumento>NFCe</ModeloDocumento><Versao>"+versao_da_nota+"</Versao><tpAmb>"+tpAmb+"</tpAmb><CnpjEmissor>"+CnpjEmissor+"</CnpjEmissor><NumeroInicial>0</NumeroInicial><NumeroFinal>0</NumeroFinal><Serie></Serie><ChaveAcesso></ChaveAcesso><DataEmissaoInicial></DataEmissaoInicial><DataEmissaoFinal></DataEmissaoFinal><dhUF>"+dhUF+"</dhUF></Consulta>";

            String[] consulta = new String[2];
            nResultado = wsEnviarCupomNFCe(xml, empPK_Nfce.toString(), empCO_Nfce.toString(), empCK_Nfce.toString(), "", "1.0", 1, consulta, Integer.parseInt(tpAmb), true, true);

            if (nResultado != 1)
            {
                throw new TelleviaException(-1, "Erro na consulta ao WebService");
            }

            // The WebService call leaves its response in this file, so it must follow a successful
            // send.
            byte[] bytesXml = Utils.lerArquivoBytes("RetornoWS.xml", context); //Read byte

            String lsXML = new String(bytesXml, "ISO-8859-1"); //Transformar bytes para String

            String dtaVencimento = Utils.fnRetornarValorTagXML(lsXML, "CertDtaVencimento"); //Extrair a TAG CertDtaVencimento
            String qtdDiasValido = Utils.fnRetornarValorTagXML(lsXML, "CertDiasValido");    //Extrair a Tag CertDiasValido

            if (dtaVencimento.isEmpty() || qtdDiasValido.isEmpty())
            {
                //Mostrar erro
                throw new TelleviaException(-1, "Erro no retorno do WebService: Tags CertDtaVencimento e/ou CertDiasValido nao encontrada");
            }

            //Separar os valores em Dia/Mês/Ano
            String dia = dtaVencimento.split("-")[2];
            String mes = dtaVencimento.split("-")[1];
            String ano = dtaVencimento.split("-")[0];

            pszDataExpiracao[0] = dia.charAt(0);
            pszDataExpiracao[1] = dia.charAt(1);
            pszDataExpiracao[2] = '-';
            pszDataExpiracao[3] = mes.charAt(0);
            pszDataExpiracao[4] = mes.charAt(1);
            pszDataExpiracao[5] = '-';
            pszDataExpiracao[6] = ano.charAt(0);
            pszDataExpiracao[7] = ano.charAt(1);
            pszDataExpiracao[8] = ano.charAt(2);
            pszDataExpiracao[9] = ano.charAt(3);

            //Converter String pra Char
            Utils.fnStringToChar(qtdDiasValido, pnQuantDiasRestantes);

        }
        catch (TelleviaException e) //Exceçao Tellevia
        {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
            {
                log(16, "rValidadeCertificado_NFCe(" + e.getCode() + ")");
                throw e;
            }
            nResultado = e.getCode();
            log(16, "rValidadeCertificado_NFCe(" + nResultado + ")");
            return nResultado;
        }

        // A result of 0 is reported as success (1).
        if (nResultado == 0)
        {
            nResultado = 1;
        }

        log(16, "rValidadeCertificado_NFCe(" + nResultado + ")");

        return nResultado;
    }

}

package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import java.util.HashMap;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private int dispatchEnvio        = 20000;
    private int dispatchParametro    = 30000;

    private AComunicacao comm;
    private boolean blFlagAplicaComunicacao     = false;
    private boolean iniciadoNFCe                = false;

    private Context context;
    private NFCe  nf;
    private BMP   bmp;
    private Map<String, String> mpConstFramework;
    private StringBuilder nomeImpressora_Nfce;

    // NFC-e
    public int confNumSeriesNF_NFCe(String tipo, String serie) {

        log(1, "confNumSeriesNF_NFCe(" + tipo + ", " + serie + ")");

        int iRetorno;

        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            // The normal series is checked first and then the contingency series; the first result
            // other than 1 is returned and nothing is updated.
            int resultado = nf.fnVerificarSeries("Serie", tipo);

            if (resultado != 1) {
                log(16 , "confNumSeriesNF_NFCe(" + resultado + ")");
                return resultado;
            }

            resultado = nf.fnVerificarSeries("ctgSerie", serie);

            if (resultado != 1) {
                log(16 , "confNumSeriesNF_NFCe(" + resultado + ")");
                return resultado;
            }

            // Atualizar series
            StringBuilder buildXmlConsulta = new StringBuilder(nf.fnGerarConsulta("NUM", "0", "0", tipo, "", 1));

            // The XML declaration line is removed before the query is sent as web service data.
            String xml = buildXmlConsulta.toString().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

            buildXmlConsulta.setLength(0);

            String[] xmlWs = new String[1];
            String   xmlDados = "<ParametrosConsulta>"
                    + "<Situacao>S</Situacao>"
                    + "<XMLCompleto>S</XMLCompleto>"
                    + "<XMLLink>S</XMLLink>"
                    + "<PDFBase64>N</PDFBase64>"
                    + "<PDFLink>N</PDFLink>"
                    + "<Eventos>S</Eventos>"
                    + "</ParametrosConsulta>";

            // Lista de parâmetros de entrada que representa o valor padrão do "XML_DADOS".
            envioWSDadosXMLAuxiliar(xml, xmlDados, xmlWs, true, true);

            // The normal series number is updated from the web service answer before the
            // contingency series is queried, and a failure here stops the method before the
            // contingency query.
            resultado = nf.fnAtualizarSerieNNF("Serie", tipo, xmlWs[0]);

            if (resultado != 1) {
                log(16 , "confNumSeriesNF_NFCe(" + resultado + ")");
                return resultado;
            }

            // Atualizar série contingencia

            buildXmlConsulta = new StringBuilder(nf.fnGerarConsulta("NUM", "0", "0", serie, "", 1));

            xml = buildXmlConsulta.toString().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");

            buildXmlConsulta.setLength(0);

            xmlDados = "<ParametrosConsulta>"
                    + "<Situacao>S</Situacao>"
                    + "<XMLCompleto>S</XMLCompleto>"
                    + "<XMLLink>S</XMLLink>"
                    + "<PDFBase64>N</PDFBase64>"
                    + "<PDFLink>N</PDFLink>"
                    + "<Eventos>S</Eventos>"
                    + "</ParametrosConsulta>";

            // Lista de parâmetros de entrada que representa o valor padrão do "XML_DADOS".
            xmlWs = new String[1];
            envioWSDadosXMLAuxiliar(xml, xmlDados, xmlWs, true, true);

            iRetorno = nf.fnAtualizarSerieNNF("ctgSerie", serie, xmlWs[0]);

        } catch (TelleviaException e) {
            // Any TRATAEXCECAO value other than "FALSE" rethrows; "FALSE" returns the exception
            // code.
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16 , "confNumSeriesNF_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                log(16 , "confNumSeriesNF_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
        }
        log(16 , "confNumSeriesNF_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    public int confParametros(String strParametros){
        int iRetorno = -1;

        log(1, "confParametros(" + strParametros + ")");

        try {

            // Every configuration must start with an identifier such as @FRAMEWORK or a
            // communication identifier.
            if (!strParametros.startsWith("@")) {
                TelleviaComunicacaoException telleviaComunicacaoException = new TelleviaComunicacaoException("Nao foi identificado um identificador de configuracao inciado por '@'.");
                throw telleviaComunicacaoException;
            }

            int indexFramework = strParametros.indexOf("@FRAMEWORK");

            if (indexFramework != -1) {
                String strTemp = strParametros.substring(indexFramework);
                if (strTemp.indexOf(")") == -1 || strTemp.indexOf("(") == -1) {
                    TelleviaComunicacaoException telleviaComunicacaoException = new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao @FRAMEWORK");
                    throw telleviaComunicacaoException;
                }
                // Only the text up to and including the first ")" after @FRAMEWORK belongs to the
                // framework block.
                strTemp = strTemp.substring(0, strTemp.indexOf(")") + 1);
                definirValorFramework(strTemp);
            }

            // The framework block is cut out before the communication block is looked for: if it
            // comes first, what follows its ")" is kept; otherwise what comes before it is kept.
            if (indexFramework != -1) {
                if (indexFramework == 0) {
                    strParametros = strParametros.substring(strParametros.indexOf(")") + 1);
                } else {
                    strParametros = strParametros.substring(0, strParametros.indexOf("@FRAMEWORK"));
                }
            }

            int indexComunicacao = strParametros.indexOf("@");

            if (indexComunicacao != -1) {
                if (strParametros.indexOf("(") == -1 || strParametros.indexOf(")") == -1) {
                    TelleviaComunicacaoException telleviaComunicacaoException = new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");
                    throw telleviaComunicacaoException;
                }

                String strTemp = strParametros.substring(indexComunicacao, strParametros.indexOf(")") + 1);

                Map<String, String> configComunicacao = new HashMap<String, String>();
                definirValorComunicacao(configComunicacao, strTemp);

                // The first call builds the communication from the values read; later calls only
                // update the existing one key by key.
                if (comm == null) {
                    //inicia a comunicacao com a impressora conforme os dados lidos.
                    comm = AComunicacao.getComunicacao(getContext(),configComunicacao);
                } else {
                    for(String key : configComunicacao.keySet())
                        definirValorComunicacao(key, configComunicacao.get(key));
                }
                blFlagAplicaComunicacao = true;
            }

            // Runs after every successful configuration, whether or not a communication block was
            // present.
            posDispatch(dispatchParametro);

            iRetorno = 0;
        } catch (TelleviaComunicacaoException e) {
            // Any TRATAEXCECAO value other than "FALSE" makes the error reach the caller; "FALSE"
            // turns it into -1.
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16 , "confParametros(" + e.getMessage() + ")");
                throw e;
            }else{
                log(16 , "confParametros(-1)");
                return -1;
            }
        }
        log(16 , "confParametros(" + iRetorno + ")");
        return iRetorno;
    }

    public int eAtualizarEnviarXML_NFCe_Tellevia(String TagAtual, String ValorTag, String bEnviar){
        int iRetorno = -1;
        log(1, "eAtualizarEnviarXML_NFCe_Tellevia(" + TagAtual + ", " + ValorTag + ", " + bEnviar + ")");
        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            StringBuilder strBuilderRetorno 	    = new StringBuilder();

            // The auxiliary XML is generated before the tag update so there is a document to
            // change.
            nf.GerarXmlAuxiliar();

            strBuilderRetorno.append(nf.atualizarXML(TagAtual, ValorTag));
            String [] xmlWSDados = new String[1];
            iRetorno = 1;
            log(16, "XML atualizado para envio [ " + strBuilderRetorno.toString() + " ]");
            // Only "1" sends the updated XML; any other value still updates it but returns -1.
            if(bEnviar.equals("1")) {
                // The declaration and every CRLF are removed so the XML goes out as a single line.
                String xml = strBuilderRetorno.toString().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "").replace("\r\n", "");
                envioWSDadosXMLAuxiliar(xml, "", xmlWSDados, true, true);
            }else{
                iRetorno = -1;
            }
            log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + iRetorno +")");
            return iRetorno;
        } catch (TelleviaException e) {
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + e.getMessage() + ")");
                throw e;
            }else{
                log(16, "eAtualizarEnviarXML_NFCe_Tellevia(" + e.getCode() + ")");
                return e.getCode();
            }
        }
    }

    public void eCarregarBitmapPromocional_ECF(String path, String indice, String posx) {
        try {
            // le o arquivo .bmp
            byte[] dadosBytes = Utils.lerArquivoBytes(path, context);

            int[] byteEntrada  			= new int[dadosBytes.length];
            int[] byteARemover 			= new int[dadosBytes.length];
            int[] byteInverter 			= new int[dadosBytes.length];
            String stringByteFinal 	    = "";
            String stringComando 		= "";
            char[] retorno 				= new char[100];

            for (int i = 0; i < dadosBytes.length; i++) {
                // converto valor assinado para não assinado
                if (dadosBytes[i] < 0) {
                    // adiciona ao valor absoluto de dadosBytes[i] a diferença
                    // que completa o um byte
                    byteEntrada[i] = 256 + dadosBytes[i];
                } else {
                    byteEntrada[i] = dadosBytes[i];
                }
            }

            // pegar a largura
            int larguraLinha     = Integer.valueOf(Integer.toHexString(byteEntrada[21]) + Integer.toHexString(byteEntrada[20]) + Integer.toHexString(byteEntrada[19]) + Integer.toHexString(byteEntrada[18]), 16);
            // pegar a altura
            int alturaColuna     = Integer.valueOf(Integer.toHexString(byteEntrada[25]) + Integer.toHexString(byteEntrada[24]) + Integer.toHexString(byteEntrada[23]) + Integer.toHexString(byteEntrada[22]), 16);
            int numeroElementos  = dadosBytes.length;
            // Bytes per row of the stored image, taken as the file length divided by the height,
            // so padding at the end of each row is counted in the step between rows.
            int tamanhoColuna    = numeroElementos / alturaColuna;
            // Bytes the printer gets per row; a width of 188 gives 23 here and 24 after the
            // partial byte is counted below.
            int tamanhoByteLinha = larguraLinha / 8;

            char valorError = 0;
            // For a width of 188, 188 % 8 = 4, so the last byte of each row holds 4 pixels and 4
            // fill bits.
            int valorBit = larguraLinha % 8;
            if (valorBit > 0) {
                tamanhoByteLinha++;

                // mascara dos bits de preenchimento do ultimo byte da linha
                valorBit = 0xff >> valorBit;
                // With 4 pixels, 0xff >> 4 = 0x0f and the mask becomes 0xf0, keeping only the 4
                // high bits that hold real pixels.
                valorError = (char) (~valorBit & 0xff);
            } else {
                // linha sem bits de preenchimento
                valorError = 0xff;
            }

            int fInverterLinhas = 1;
            int totalBytesLido  = 0;
            // Rows stored top to bottom already print in order, so the flip is turned off and the
            // height is made positive for the length fields.
            if (alturaColuna < 0) {
                fInverterLinhas = 0;
                alturaColuna    = alturaColuna * -1;
            }

            // Pixel data is read from offset 62 on; each byte is inverted and brought back into
            // 0..255 so that a set bit means a printed dot.
            for (int i = 62; i < numeroElementos; i++) {
                int ByteAtual = ~byteEntrada[i];
                if (ByteAtual < 0) {
                    ByteAtual = (256 + ByteAtual);
                }

                byteInverter[i - 62]  = ByteAtual;
            }

            // se deve inverter as linhas para apresentar a imagem corretamente
            if (fInverterLinhas == 1) {
                // inverte as linhas da imagem
                totalBytesLido = 0;
                // Rows are walked from the last stored row to the first, because bottom-up files
                // keep the bottom row first.
                for (int linha = alturaColuna - 1; linha >= 0; linha--) {

                    // verifica byte por byte
                    for (int byteLinha = 0; byteLinha < tamanhoByteLinha; byteLinha++) {
                        // coluna e tamanho do byte

                        // coluna da linha * TAMANHO BYTE COLUNA + VALOR
                        // TAMANHO BYTE LINHA
                        if (larguraLinha == 188 && alturaColuna == 157) {
                            // Only a 188 x 157 image takes this path: the top 10 rows and the last
                            // 2 rows are sent blank, and the rest are read 14 bytes further into
                            // each row.
                            if ((linha > alturaColuna - 11) || (linha <= 1)) {
                                byteARemover[totalBytesLido] = 0;
                            } else {

                                byteARemover[totalBytesLido] = byteInverter[(linha * tamanhoColuna) + byteLinha + 14];
                            }
                        } else {
                            byteARemover[totalBytesLido] = byteInverter[(linha * tamanhoColuna) + byteLinha];
                        }

                        // se for o último byte da linha
                        if (byteLinha == tamanhoByteLinha - 1) {
                            // Fill bits in the last byte of each row are cleared so they never
                            // print as dots.
                            byteARemover[totalBytesLido] = byteARemover[totalBytesLido] & valorError;
                        }

                        // Each byte goes out as three decimal digits, e.g. 240 becomes "240" and 5
                        // becomes "005".
                        stringByteFinal += String.format("%03d", byteARemover[totalBytesLido]);
                        totalBytesLido++;
                    }
                }
            }

            // monta comando de impressão de Bitmap
            String modoString       = String.format("%02d", Integer.valueOf(indice));
            String posicaoStringx   = String.format("%03d", Integer.valueOf(posx));

            // The length field counts the image bytes plus 5 header bytes. Width in dots and
            // height are each split into a high and a low byte, each written as three decimal
            // digits; 24 bytes per row gives 192 dots, sent as "000" then "192".
            stringComando = "216" +
                    modoString +
                    String.format("%04d", (totalBytesLido + 3 + 2)) +
                    String.format("%03d", tamanhoByteLinha * 8 >> 8) +
                    String.format("%03d", tamanhoByteLinha * 8 & 0xFF) +
                    String.format("%03d", alturaColuna >> 8) +
                    String.format("%03d", alturaColuna & 0xFF) +
                    posicaoStringx + stringByteFinal;
            enviarComando_FS_C(stringComando, retorno);

        } catch (TelleviaException e) {
            throw new TelleviaException("Erro ao carregar bitmap: " + e.getMessage());
        }
    }

    public int eCarregarLogoBMP(String path){
        String strComando = "eCarregarLogotipo(" + path + ")";
        log(1, strComando);
        int iRetorno = -1;
        try {
            if(bmp == null)
                bmp = new BMP();

            // Buffer that receives the logo command built from the file.
            byte[] bmpComandoRetorno = new byte[8096];

            iRetorno = bmp.fnCarregarLogoBMP(path, bmpComandoRetorno);

            // Only a loaded logo is sent; the send result of 0 or -1 is mapped to 1 for success
            // and 0 for failure.
            if (iRetorno == 1){
                iRetorno =  enviarComando(bmpComandoRetorno);
                if (iRetorno == -1){
                    iRetorno = 0;
                }else{
                    iRetorno = 1;
                }
            }
        } catch (TelleviaException e) {
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16, "eCarregarLogotipo(" + e.getMessage() + ")");
                throw e;
            }else{
                log(16, "eCarregarLogotipo(" + e.getCode() + ")");
                return e.getCode();
            }
        }
        log(16, "eCarregarLogotipo(" + iRetorno + ")");
        return iRetorno;
    }

    public int eCompararDataHora_NFCe(char[] szDataHora) {
        log(1, "eCompararDataHora_NFCe()");

        int iRetorno = -1;

        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            char[] emissor = new char[100];

            nf.GerarXmlAuxiliar();

            Utils.retornarValorTag("CONFIGURACAO\\Emissor", emissor, 1, context);

            // Para o emissor ELGIN a consulta nao e feita
            if(!new String(emissor).trim().equals("ELGIN")) {

                String [] xmlWsNT = new String[1];
                StringBuilder buildXmlConsulta = new StringBuilder(nf.fnGerarConsulta("", "", "", "", "", 0));

                String xml = buildXmlConsulta.toString().replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
                buildXmlConsulta.setLength(0);

                String   xmlDados  = "<ParametrosConsulta>"
                        + "<Situacao>S</Situacao>"
                        + "<XMLCompleto>S</XMLCompleto>"
                        + "<XMLLink>S</XMLLink>"
                        + "<PDFBase64>N</PDFBase64>"
                        + "<PDFLink>N</PDFLink>"
                        + "<Eventos>S</Eventos>"
                        + "</ParametrosConsulta>";

                // Lista de parâmetros de entrada que representa o valor padrão do "XML_DADOS".

                xmlWsNT = envioWSDadosXMLAuxiliar(xml, xmlDados, xmlWsNT, false, true);

                nf.retornaConfHora(xmlWsNT[0], szDataHora);

                // Armazena no registro a NTEmVigor
                String NTEmVigor = Utils.fnRetornarValorTagXML(xmlWsNT[0], "NTEmVigor");

                // Only the digits of the technical note version are stored, so a value like "4.00"
                // is saved as "400". An empty tag leaves the stored value as it was.
                if(!NTEmVigor.trim().isEmpty())
                    iRetorno = Utils.RegAlterarValor("CONFIGURACAO\\NT\\VersaoNT", NTEmVigor.replaceAll("[^0-9]+", ""), 1, context);

                // Armazena no registro a VersaoQRCode
                String VersaoQRCode = Utils.fnRetornarValorTagXML(xmlWsNT[0], "VersaoQRCode");

                if(!VersaoQRCode.trim().isEmpty())
                    iRetorno = Utils.RegAlterarValor("CONFIGURACAO\\VersaoQRCode", VersaoQRCode, 1, context);

                // Atualiza as configurações de responsavel tecnico enviadas pela autorizadora
                // Dados do responsavel tecnico
                String ResponsavelTecnico = Utils.fnRetornarValorTagXML(xmlWsNT[0], "ResponsavelTecnico");

                // The technical responsible fields are written only when the authorizer sent that
                // block, so older stored values stay otherwise.
                if(!ResponsavelTecnico.trim().isEmpty()){

                    Utils.RegAlterarValor("infRespTec\\CNPJ", 	   Utils.fnRetornarValorTagXML(ResponsavelTecnico, "CNPJ"), 			1, context);
                    Utils.RegAlterarValor("infRespTec\\xContato",  Utils.fnRetornarValorTagXML(ResponsavelTecnico, "Contato"), 		1, context);
                    Utils.RegAlterarValor("infRespTec\\email",     Utils.fnRetornarValorTagXML(ResponsavelTecnico, "Email"), 			1, context);
                    Utils.RegAlterarValor("infRespTec\\Fone",      Utils.fnRetornarValorTagXML(ResponsavelTecnico, "Fone"), 			1, context);
                    Utils.RegAlterarValor("infRespTec\\idCSRT",    Utils.fnRetornarValorTagXML(ResponsavelTecnico, "IdCSRT"), 			1, context);
                    Utils.RegAlterarValor("infRespTec\\CSRT", 	   Utils.fnRetornarValorTagXML(ResponsavelTecnico, "CSRT"), 			1, context);
                }

                // Preenchendo série contingencia da autorizadora
                String serieContingencia = Utils.fnRetornarValorTagXML(xmlWsNT[0], "SerieContingencia");

                if(!serieContingencia.trim().isEmpty()){
                    Utils.RegAlterarValor("CONFIGURACAO\\SerieContingencia", serieContingencia, 1, context);
                }

            }
            log(16,  "eCompararDataHora_NFCe(" + iRetorno + ", " + Utils.fnCharToString(
                    szDataHora) + ")");

            return iRetorno;

        }
        catch (TelleviaException e) {
            // Unlike the other methods, here the error is rethrown only when TRATAEXCECAO is
            // neither "TRUE" nor "FALSE"; both of those return the error code.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("TRUE")
                    && !mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "eCompararDataHora_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            else {
                log(16, "eCompararDataHora_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
        }
    }

    public int eGerarQrCode_NFCe(String strUrlQrcode, String strCaminho){
        log(1, "eGerarQrCode_NFCe(" + strUrlQrcode + ", " + strCaminho + ")");

        int iRetorno = -1;

        try {
            if (!iniciadoNFCe)
                construtorNFCe();

            // Longer text is refused with code -99 before any image is made; the QR code is
            // written at 400 x 400.
            if (strUrlQrcode.length() > 650)
                throw new TelleviaException(-99, "Parametro strUrlQrcode deve conter no maximo 650 caracteres");

            iRetorno = 1;

            Utils.fnGerarQrCode(strUrlQrcode.trim(), strCaminho, 400, 400, context);

        } catch (TelleviaException e) {
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16, "eGerarQrCode_NFCe(" + e.getMessage() + ")");
                throw e;
            }else{
                log(16, "eGerarQrCode_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
        }

        log(16 ,"eGerarQrCode_NFCe(" + iRetorno + ")");

        return iRetorno;
    }

    public int enviarComando(String comandoString) {

        log(1 , "enviarComando(" + comandoString + ")");

        boolean blComandoEscrito = false;
        try {

            // The connection is opened on demand, so callers need not start it before sending.
            if(!comm.isConnected())
                comm.iniciar();

            comm.produto = 0;

            // The dispatch hooks wrap each write with the send value of 20000, as opposed to 30000
            // used after configuration.
            preDispatch(dispatchEnvio);
            blComandoEscrito = comm.escreverDados(comandoString);
            posDispatch(dispatchEnvio);

            // A write that reports failure is turned into code -1; that TelleviaException is not
            // caught here and always reaches the caller.
            if(!blComandoEscrito)
                throw new TelleviaException(-1, "Erro encontrado: " + "Erro ao enviar comando");
        } catch (TelleviaComunicacaoException e) {
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16 , "enviarComando("+ e.getMessage() + ")");
                throw e;
            }else{
                log(16 , "enviarComando("+ e.getCode() + ")");
                return e.getCode();
            }
        }

        // ZERO INDICA SUCESSO
        if( blComandoEscrito ){
            log(16 , "enviarComando(0)");
            return 0;
        }
        // -1 INDICA ERRO
        else {
            log(16 , "enviarComando(-1)");
            return -1;
        }
    }

    public int enviarComandoDual(String comandoString) {

        log(1 , "enviarComandoDual(" + comandoString + ")");

        boolean blComandoEscrito = false;
        try {

            if(!comm.isConnected())
                comm.iniciar();

            comm.produto = 0;

            preDispatch(dispatchEnvio);
            Formatacao formato = new Tellevia(context);
            // Tags are replaced by the printer formatting sequences; <l> becomes a line break and
            // </l> is dropped.
            blComandoEscrito = comm.escreverDados(	comandoString
                    .replace("<b>",  formato.negritoLiga)
                    .replace("</b>", formato.negritoDesliga)
                    .replace("<s>",  formato.sublinhadoLiga)
                    .replace("</s>", formato.sublinhadoDesl)
                    .replace("<ce>", formato.centLiga)
                    .replace("</ce>",formato.centDesliga)
                    .replace("<c>",  formato.condLiga)
                    .replace("</c>", formato.condDesl)
                    .replace("<l>",  "\n")
                    .replace("</l>", "")
            );
            posDispatch(dispatchEnvio);

        } catch (TelleviaComunicacaoException e) {
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16 , "enviarComandoDual("+ e.getMessage() + ")");
                throw e;
            }else{
                // With TRATAEXCECAO set to "FALSE" a communication error is reported as -1 like a
                // failed write.
                blComandoEscrito = false;
            }
        }

        // ZERO INDICA SUCESSO
        if( blComandoEscrito ){
            log(16 , "enviarComandoDual(0)");
            return 0;
        }
        // -1 INDICA ERRO
        else {
            log(16 , "enviarComandoDual(-1)");
            return -1;
        }
    }

    public int enviarResponderComando(String comandoString, char[] retornoComando) {
        log(1, "enviarResponderComando(" + comandoString + ", )");

        int iIndiceRetorno = -1;

        // ENVIA COMANDO
        iIndiceRetorno = enviarComando(comandoString);

        // The send above has already run, so the communication object exists by this point.
        String       pszTipoComunicacao  = comm.getPszTipoComunicacao();

        try {
            // BLUETOOTH NECESSITA DE UM DELAY PARA QUE O COMANDO SEJA
            // EFETIVADO
            if( pszTipoComunicacao.equals("BLUETOOTH")){
                Thread.sleep(200);
            }
        } catch (Exception e) {

        }

        // The answer is read only when the send returned 0; otherwise the send code is returned
        // and retornoComando is left as it was.
        if (iIndiceRetorno == 0){
            // RETORNA O VALOR DA RESPOSTA DO COMANDO
            iIndiceRetorno = respostaComando(retornoComando);
        }

        log(16, "enviarResponderComando(" + iIndiceRetorno + ", " + Utils.fnCharToString(retornoComando) + ")");

        return iIndiceRetorno;
    }

    public int iCFImprimirParametrizado_NFCe(String path, String impressora, String copias, int viaConsumidor, int tipoDocumento, String pszNomeArquivo){
        log(1, "iCFImprimirParametrizado_NFCe(" + path + ", " + impressora + ", " + copias + ", " + viaConsumidor + ", " + tipoDocumento + ", " + pszNomeArquivo + ")");

        int iRetorno = -1;
        String afterChecks = "";
        StringBuffer impressoRetorno =  new StringBuffer();

        try{
            if (!iniciadoNFCe)
                construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Printer and sending data are stored before validation, since the printer name built
            // here is passed into the checks.
            memorizarInformacoesEnvioNfce();

            afterChecks = nf.fnValidarParamentrosImpressao(path, impressora, copias, viaConsumidor, nomeImpressora_Nfce.toString(), tipoDocumento, pszNomeArquivo);
            String pathXml = Utils.fnVerificarPathArquivoXML(path, 1, context);

            // 1: impressao da NFC-e, 5: impressao do cancelamento
            if (tipoDocumento == 1) {

                iRetorno = GerarArquivoFormatadoNF_NFCe(pathXml, afterChecks, 48, 1, impressoRetorno, nomeImpressora_Nfce.toString(), copias);

            } else if (tipoDocumento == 5) {

                iRetorno = GerarArquivoFormatadoCanc_NFCe(path, afterChecks, nomeImpressora_Nfce.toString(), false);

            }

        }catch (TelleviaException e) {
            if(!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
                log(16, "iCFImprimirParametrizado_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                log(16, "iCFImprimirParametrizado_NFCe(" + e.getCode() + ")");
                return e.getCode();
            }
        }
        log(16, "iCFImprimirParametrizado_NFCe(" + iRetorno + ")");
        return iRetorno;
    }
}

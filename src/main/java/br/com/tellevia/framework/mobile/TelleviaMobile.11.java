package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.brirelor.tectoy.TecToy;

import com.google.zxing.WriterException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Facade over the NFC-e and SAT flows. Each public method logs its call with level 1 and its
 * result with level 16, and ends the same way on TelleviaException: if TRATAEXCECAO is anything but
 * "FALSE" it rethrows, otherwise it returns the exception's code.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    private Context context;
    
    private Map<String, String> mpConstFramework;
    //comunicacao
    private AComunicacao comm;
    
    //SAT 
    private Sat sat;
    
    //NFCE
    private NFCe nf;    
    private StringBuilder nomeImpressora_Nfce;
    
    private boolean iniciadoNFCe = false;
    private boolean iniciadoSAT = false;
    
    private boolean contingenciaOnline = false;
    private boolean contingenciaOffline = false;
    
    TecToy tectoy = null;
    
    // NFC-e
    
    public int iCFImprimir_NFCe(String chave, String ambiente, String numeroDocumento, int possuiQRCode, int tipoCorte) {
        
        log(1, "iCFImprimir_NFCe("+chave+", "+ambiente+", "+numeroDocumento+", "+possuiQRCode+", "+tipoCorte+")");
        
        int codigo = 1;
        try {
            
            // Delegates with an empty last argument. The result of the parameterized call is
            // passed back unchanged.
            codigo = iCFImprimirParametrizado_NFCe(chave, ambiente, numeroDocumento, possuiQRCode, tipoCorte, "");
        } catch (TelleviaException erro) {
            
            // If the map has no TRATAEXCECAO entry, this comparison throws NullPointerException
            // instead of handling the TelleviaException, and every catch block in this class has the
            // same dependency.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFImprimir_NFCe(Erro: " + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "iCFImprimir_NFCe(" + erro.getCode() + ")");
                
                return erro.getCode();
            }
        }
        
        log(16, "iCFImprimir_NFCe(" + codigo + ")");
        
        return codigo;
    }

    
    public int iCFReImprimir_NFCe(String chaveDeConsulta, String chaveWebService, String numeroProduto) {

        log(1, "iCFReImprimir_NFCe("+chaveDeConsulta+", "+chaveWebService+", "+numeroProduto+")");
        int codigo = 1;
        TelleviaException erro;
        try {
            String resp;
            if (!this.iniciadoNFCe) {
                construtorNFCe();
            }

            // When SAT is enabled, the NFC-e arguments are passed on to the SAT reprint and none
            // of the NFC-e branches below run.
            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context).equals("1")) {
                return reimpressao_SAT(chaveDeConsulta, chaveWebService, numeroProduto);
            }
            // Reprinting from the web service needs either both keys or a numeroProduto. If all
            // three are blank, the last stored DANFE is printed instead. Any other mix, such as
            // only one key, ends in the -99 exception. A null argument throws NullPointerException
            // at trim.
            if ((!chaveDeConsulta.trim().isEmpty() && !chaveWebService.trim().isEmpty()) || (!numeroProduto.trim().isEmpty())) {
                this.nf.GerarXmlAuxiliar();
                String[] xmlNfce = new String[1];
                String[] xmlEventos;
                StringBuffer dadosRetorno = new StringBuffer();
                // The XML declaration together with its CRLF is stripped before the query is
                // wrapped and sent, so it is not embedded inside the request body.
                xmlEventos = envioWSDadosXMLAuxiliar(this.nf.consultaNFCe_ReImprimir(chaveDeConsulta, chaveWebService, numeroProduto).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", ""), "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>S</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>", xmlNfce, true, true);
                String[] retornoSeparado = this.nf.separarXmlRet64(xmlEventos[0], this.context);
                // The old EnvioWS.xml is removed before the new one is written, so the formatter
                // reads only this query's result.
                Utils.apagarArquivo("EnvioWS.xml", this.context);
                Utils.gerarArquivo(retornoSeparado[0], "EnvioWS.xml", this.context);
                codigo = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", xmlEventos[0], 48, 0, dadosRetorno, this.nomeImpressora_Nfce.toString(), "");
                // Status "101" in the separated reply means a cancellation event came back. The
                // cancellation receipt is then printed after the DANFE, and its code replaces the
                // DANFE's code.
                if (retornoSeparado[4].equals("101")) {
                    Utils.gerarArquivo(retornoSeparado[3], "XMl_Cancelamento.xml", this.context);
                    codigo = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", xmlNfce[0], this.nomeImpressora_Nfce.toString(), false);
                }
            } else if ((chaveDeConsulta.trim().isEmpty()) && (chaveWebService.trim().isEmpty()) && (numeroProduto.trim().isEmpty())) {

                resp = Utils.fnLerArquivoTexto("ultimaDanfe.bin", this.context);
                // Printer models outside this list get the stored DANFE as one raw block. Models
                // in the list may have it split around the QR code below.
                if (((!this.nomeImpressora_Nfce.toString().equals("DARUMADR2100")) && (!this.nomeImpressora_Nfce.toString().equals("DRM380")))
                        && ((!this.nomeImpressora_Nfce.toString().equals("EPSON")) && (!this.nomeImpressora_Nfce.toString().equals("TECTOY")))
                        && ((!this.nomeImpressora_Nfce.toString().equals("Q4")) && (!this.nomeImpressora_Nfce.toString().equals("TECTOY_80")))) {
                    codigo = enviarComando(resp);
                } else if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, this.context).equals("1")) {
                        // The dashed separator is removed first so that it does not end up in
                        // either piece of the split.
                        resp = resp.replace("--------------------------", "");
                        // If the marker is missing, indexOf returns -1 and substring throws
                        // StringIndexOutOfBoundsException. Skipping past the marker with index + 9
                        // relies on "QRCODEBMP" being exactly 9 characters long.
                        int index = resp.indexOf("QRCODEBMP");
                        String conteudoComandosDanfeSemQrC = resp.substring(0, index);
                        String conteudoDanfeSemComandosDanfeEQrC = resp.substring(index + 9);
                        String conteudoQrCode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, this.context);
                        codigo = enviarComando(conteudoComandosDanfeSemQrC);
                        // A failure while rendering the QR bitmap is swallowed, so printing
                        // continues without the QR code.
                        try {
                            fnImprimirQrcodeBMP(conteudoQrCode);
                        } catch (Exception e) {
                        }
                        // A DANFE can carry a second marker, for example in contingency. The
                        // second marker also receives the same urlQRCode content.
                        if ((this.contingenciaOffline) || (this.contingenciaOnline) || (conteudoDanfeSemComandosDanfeEQrC.contains("QRCODEBMP"))) {
                            index = conteudoDanfeSemComandosDanfeEQrC.indexOf("QRCODEBMP");
                            String conteudoComandosDaDanfeSemQrC = conteudoDanfeSemComandosDanfeEQrC.substring(0, index);
                            conteudoDanfeSemComandosDanfeEQrC = conteudoDanfeSemComandosDanfeEQrC.substring(index + 9);
                            codigo = enviarComando(conteudoComandosDaDanfeSemQrC);
                            try {
                                fnImprimirQrcodeBMP(conteudoQrCode);
                            } catch (Exception e) {
                            }
                        }
                        codigo = enviarComando(conteudoDanfeSemComandosDanfeEQrC);
                    } else {
                    codigo = enviarComando(resp);
                }
                // a zero reply from enviarComando is reported as 1
                if (codigo == 0) {
                    codigo = 1;
                }
            } else {
                throw new TelleviaException(-99, "Parametros informados incorretamente");
            }

        } catch (TelleviaException error) {

            erro = error;
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iCFReImprimir_NFCe(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "iCFReImprimir_NFCe(" + erro.getCode() + ")");

                return erro.getCode();

            }
        }

        log(16, "iCFReImprimir_NFCe(" + codigo + ")");
        return codigo;

    }

    public int iImprimirCFe_SAT(String arquivoCFe, String tipoCFe) {

        log(1, "iImprimirCFe_SAT(" + arquivoCFe + ", " + tipoCFe + ")");
        int resultado = 1;
        TelleviaException erro;

        try {
            String nomeArquivoCFe = arquivoCFe;
            String nomeArquivo;

            // Null inputs are rejected before the SAT context is built.
            if (arquivoCFe == null || tipoCFe == null) {
                erro = new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                throw erro;
            }

            if (!this.iniciadoSAT) {
                construtorSAT();
            }

            sat.GerarXmlAuxiliar();

            int retornoGravacao;
            // The content of "><" is treated as inline XML and written to temp.xml. Otherwise the
            // argument must name a .xml file, which is read in place. retornoGravacao is -1 for
            // the file case, so that file is never deleted below.
            if (arquivoCFe.contains("><")) {
                retornoGravacao = Utils.fnGravarLocalArquivo(arquivoCFe, "temp", ".xml", "", 2, context);

                nomeArquivo = "temp.xml";
            } else if (arquivoCFe.contains(".xml")) {
                retornoGravacao = -1;

                nomeArquivo = nomeArquivoCFe;
            } else {
                erro = new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                throw erro;
            }

            StringBuffer dadosFormatados = new StringBuffer();
            // tipoCFe "1" formats a sale and "2" formats a cancellation. Any other value first
            // deletes the temporary file and then fails with -99.
            if (tipoCFe.equals("1")) {

                sat.gerarArquivoFormatado_Sat(nomeArquivo, dadosFormatados);

            } else if (tipoCFe.equals("2")) {

                sat.gerarArquivoFormatadoCanc_Sat(nomeArquivo, dadosFormatados);

            } else {
                if (retornoGravacao == 1) {
                    Utils.fnApagarLocalArquivo(nomeArquivo, context);
                }
                erro = new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                throw erro;
            }

            // The temporary file is deleted right after formatting, which happens before printing.
            if (retornoGravacao == 1) {
                Utils.fnApagarLocalArquivo(nomeArquivo, context);
            }

            // Empty formatted output skips printing, and the method returns retornoGravacao: 1 if
            // temp.xml was written, -1 for a file name.
            if (dadosFormatados.length() > 0) {

                String caminhoImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
                if (caminhoImpressora.equals("DARUMADR2100") || caminhoImpressora.equals("DRM380") || caminhoImpressora.equals("EPSON") || caminhoImpressora.equals("TECTOY") || caminhoImpressora.equals("Q4") || caminhoImpressora.equals("TECTOY_80")) {

                    String dados = Utils.retirarAcentuacao(dadosFormatados.toString());
                    // With "||" between the negations this condition is true for every value of
                    // caminhoImpressora, so the logo is always handled whenever the placeholder is
                    // present.
                    if (!caminhoImpressora.equals("EPSON") || !caminhoImpressora.equals("TECTOY") || !caminhoImpressora.equals("Q4") || caminhoImpressora.equals("TECTOY_80")) {

                        if (dados.contains("<BMP></BMP>")) {

                            fnImprimirLogoBMP();
                            // The logo placeholder is removed once the bitmap has been printed, so
                            // it does not go out as text.
                            dados = dados.replace("<BMP></BMP>", "");
                        }

                    }

                    if (Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context).equals("1")) {

                        int index = dados.indexOf("QRCODEBMP");
                        String dadosLogoEComandosControle = dados.substring(0, index);
                        String dadosSemLogosEComandosControle = dados.substring(index + 9);
                        String conteudoQrCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

                        // The text before the QR code is sent first, then the bitmap, then the
                        // rest, so the QR code lands in its place on the receipt.
                        enviarComando(dadosLogoEComandosControle);

                        try {
                            fnImprimirQrcodeBMP(conteudoQrCode);
                        } catch (WriterException e) {
                        }

                        retornoGravacao = enviarComando(dadosSemLogosEComandosControle);
                    } else if (tectoy != null) {
                        tectoy.imprimir(dados);
                    } else {
                        retornoGravacao = enviarComando(dados);
                    }

                } else {

                    String dados = dadosFormatados.toString();
                    if (tectoy != null) {
                        tectoy.imprimir(dados);
                        // On TecToy the cut is a separate call. Other printers get ESC m from the
                        // text path, which is taken as the cut command.
                        tectoy.acionarGuilhotina();
                    } else {

                        enviarComando(dados);
                        retornoGravacao = enviarComando("\u001Bm");
                    }
                }

                // Only non-Bluetooth links wait for the print to finish. A -51 from that wait
                // means the printer is out of paper and becomes an exception.
                if (!comm.getPszTipoComunicacao().equals("BLUETOOTH") && (!caminhoImpressora.equals("EPSON") || !caminhoImpressora.equals("TECTOY") || !caminhoImpressora.equals("Q4") || !caminhoImpressora.equals("TECTOY_80"))) {
                    resultado = comm.fnAguardarTerminoImpressao();
                    if (resultado == -51) {
                        erro = new TelleviaException(resultado, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
                        throw erro;
                    }
                } else {
                    if (caminhoImpressora.equals("EPSON") || caminhoImpressora.equals("Q4") || caminhoImpressora.equals("TECTOY_80")) {
                        retornoGravacao = enviarComando("\u001Bm");
                    }

                    // Any nonzero reply from the last write counts as success and gives result 0.
                    // Otherwise the initial 1 is kept.
                    if (retornoGravacao != 0) {
                        resultado = 0;
                    }
                }
            } else {
                resultado = retornoGravacao;
            }

        } catch (TelleviaException erroEntrada) {
            erro = erroEntrada;

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iImprimirCFe_SAT(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "iImprimirCFe_SAT(" + erro.getCode() + ")");
                return erro.getCode();

            }
        }
        log(16, "iImprimirCFe_SAT(" + resultado + ")");
        return resultado;

    }

    /**
     * Text between the first <qrcode> and </qrcode> is printed as a QR code between the text
     * before it and the text after it. <ce> and </ce> are replaced with the model's centering
     * commands.
     */
    public int iImprimirTexto_DUAL(String texto) {

        log(1, "iImprimirTexto_DUAL(" + texto + ")");
        int codigo = 1;
        TelleviaException erro;

        try {

            String modeloImpressora = "";

            Formatacao formatacao = null;
            String corteRetorno = null;
            String expTextoBruto = null;

            if (nf == null) {
                nf = new NFCe(context);

            }

            nf.GerarXmlAuxiliar();

            if (texto.contains("<qrcode>") && texto.contains("</qrcode>")) {
                int insicioTextoBruto = texto.indexOf("<qrcode>");
                int finalTextoBruto = texto.indexOf("</qrcode>");

                String expNormal = texto.substring(0, insicioTextoBruto);

                // The offsets 8 and 9 skip the lengths of "<qrcode>" and "</qrcode>".
                expTextoBruto = texto.substring(insicioTextoBruto + 8, finalTextoBruto);
                corteRetorno = texto.substring(finalTextoBruto + 9);
                texto = expNormal;
            }

            modeloImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

            // DR2100 and DRM380 print the QR code as a bitmap, with any failure turned into
            // exception code 0. Other models receive a QR command built with parameters "M" and
            // "3".
            if (!modeloImpressora.equals("DARUMADR2100") && !modeloImpressora.equals("DRM380")) {
                formatacao = new Tellevia(context);

                if (texto != null) {
                    enviarComando(texto.replace("<ce>", formatacao.centLiga).replace("</ce>", formatacao.centDesliga));
                }

                if (expTextoBruto != null) {
                    enviarComando(Utils.montaQrCode(expTextoBruto, "M", "3"));
                }
            } else {
                formatacao = new Tellevia_2100(context);

                if (texto != null) {
                    enviarComando(texto.replace("<ce>", formatacao.centLiga).replace("</ce>", formatacao.centDesliga));
                }

                if (expTextoBruto != null) {
                    try {

                        fnImprimirQrcodeBMP(expTextoBruto);

                    } catch (Exception ex) {

                        throw new TelleviaException(0, "Erro encontrado: Erro ao realizar impressao de QRCODE");
                    }
                }
            }
            if (corteRetorno != null) {
                enviarComando(corteRetorno.replace("<ce>", formatacao.centLiga).replace("</ce>", formatacao.centDesliga));
            }
            // The final newline flushes the line. A nonzero reply from it yields 0, and otherwise
            // the method returns 1.
            if (enviarComando("\n") != 0) {
                codigo = 0;
            }
        } catch (TelleviaException erroEntrada) {
            erro = erroEntrada;

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iImprimirTexto_DUAL(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "iImprimirTexto_DUAL(" + erro.getCode() + ")");
                return erro.getCode();

            }
        }
        log(16, "iImprimirTexto_DUAL(" + codigo + ")");
        return codigo;
    }

    public int iTEF_ImprimirResposta_NFCe(String resposta, int via, int naoFiscal, int indice) {
        log(1, "iTEF_ImprimirResposta_NFCe(" + resposta + ", " + via + ", " + naoFiscal + ", " + indice + ")");
        int resultado = 1;
        try {
            if (!this.iniciadoNFCe) {
                construtorNFCe();
            }
            this.nf.GerarXmlAuxiliar();
            resposta = this.nf.geraLayoutTef(resposta, via);
            log(16, "Buffer gerado para impressao [ " + resposta + " ]");
            resultado = enviarComando(resposta);
        } catch (TelleviaException erro) {
            // Same policy as the other methods, with the check inverted.
            if (this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iTEF_ImprimirResposta_NFCe(" + erro.getCode() + ")");
                return erro.getCode();
            }
            log(16, "iTEF_ImprimirResposta_NFCe(" + erro.getMessage() + ")");
            throw erro;
        }
        log(16, "iTEF_ImprimirResposta_NFCe(" + resultado + ")");
        return resultado;
    }

    /**
     * Codigo and Descricao are caller buffers that get filled in place. The result comes from
     * SAT's stored warning when SAT is enabled, and otherwise from the NFC-e warning, whose return
     * value becomes the result code.
     */
    public int rAvisoErro_NFCe(char[] Codigo, char[] Descricao) {

        log(1, "rAvisoErro_NFCe( , )");
        int codigo = 1;
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            StringBuilder CodigoInterno = new StringBuilder();
            StringBuilder DescricaoInterno = new StringBuilder();


            if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
                if (!iniciadoSAT) {
                    construtorSAT();
                }
                Utils.fnStringToChar(sat.getCodAvisoErro(), Codigo);
                Utils.fnStringToChar(sat.getMsgAvisoErro(), Descricao);
            } else {
                codigo = nf.fnAvisoErro(CodigoInterno, DescricaoInterno);
                Utils.fnStringToChar(String.valueOf(CodigoInterno), Codigo);
                Utils.fnStringToChar(String.valueOf(DescricaoInterno), Descricao);
            }
        } catch (TelleviaException erro) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rAvisoErro_NFCe(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "rAvisoErro_NFCe(" + erro.getCode() + ")");

                return erro.getCode();

            }
        }
        log(16, "rAvisoErro_NFCe(" + codigo + ", Codigo: " + Utils.fnCharToString(Codigo) + " | Descricao: " + Utils.fnCharToString(Descricao) + ")");

        return codigo;
    }

    public int rCFVerificarStatus_NFCe() {

        log(1, "rCFVerificarStatus_NFCe()");

        int codigo = 0;

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            codigo = nf.fnRetornarEstadoNFCe();

            log(16, "rCFVerificarStatus_NFCe(Estado atual: " + codigo + ")");
        } catch (TelleviaException erro) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rCFVerificarStatus_NFCe(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "rCFVerificarStatus_NFCe(" + erro.getCode() + ")");

                return erro.getCode();

            }
        }

        return codigo;
    }

    public int rInfoEstendida_NFCe(String argumento, final char[] Retorno) {
        int cod = -99;
        log(1, "rInfoEstendida_NFCe(" + argumento + ", )");
        // When SAT is enabled, the query goes to the SAT version before any NFC-e setup and
        // bypasses this method's exception handling.
        if (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context).equals("1")) {
            cod = rInfoEstendida_SAT(argumento, Retorno);
            log(16, "rInfoEstendida_NFCe(" + cod + ")");

            return cod;
        }

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            cod = nf.fnRetornarInfoEstendida(argumento, Retorno);

            log(16, "rInfoEstendida_NFCe(" + cod + ",  Indice: " + argumento + " | Retorno: " + Utils.fnCharToString(Retorno) + ")");
        } catch (TelleviaException erro) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rInfoEstendida_NFCe(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "rInfoEstendida_NFCe(" + erro.getCode() + ")");

                return erro.getCode();
            }
        }
        return cod;

    }

    /**
     * Counts the pending cancellation contingency files by their .ctgCanc extension. When the
     * error is handled rather than rethrown, the result is -1, not the exception's code.
     */
    public int rNumDocsContingenciaCanc_NFCe() {

        log(1, "rNumDocsContingenciaCanc_NFCe()");

        int total = 0;
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            nf.GerarXmlAuxiliar();

            ArrayList files = new ArrayList<>();
            Utils.lerArquivosMesmaExt(".ctgCanc", files, context);
            total = files.size();

        } catch (TelleviaException erro) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "rNumDocsContingenciaCanc_NFCe(" + erro.getMessage() + ")");
                throw erro;
            } else {
                log(16, "rNumDocsContingenciaCanc_NFC(" + (-1) + ")");

                return -1;

            }
        }

        log(16, "rNumDocsContingenciaCanc_NFC(" + total + ")");
        return total;

    }

}

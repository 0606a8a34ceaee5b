package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.brirelor.tectoy.service.BytesUtil;
import br.com.brirelor.tectoy.service.TecToyService;

import com.google.zxing.WriterException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
    private static boolean isSatNativo = false;
    private StringBuilder nomeImpressora_Nfce;
    private Context context;
    private NFCe nf;
    private Sat sat;
    private int dispatchEnvio = 0x4e20;
    private int dispatchResposta = 0x4e20;
    private int dispatchParametro = 0x7530;
    private boolean blFlagAplicaComunicacao = false;
    private boolean iniciadoNFCe = false;
    private boolean iniciadoSAT = false;
    private boolean contingenciaOnline = false;
    private String pszTipoEnvio = null;
    private AComunicacao comm;
    private Map<String, String> mpConstFramework;
    private String nomeFachada;
    Runnable thVersaoNT = new Runnable() {
        @Override
        public void run() {
            try {
                char[] resposta = new char[500];

                eCompararDataHora_NFCe(resposta);

            } catch (TelleviaException exception) {
                throw exception;
            }
        }
    };


    private int fnIniciarContingencia(int Erro, String pszXML) {
        int dwMsgRetorno;
        try {
            if (Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, this.getContext()).equals("SP"))
                throw new TelleviaException(-301, "Erro encontrado: Emissao em contingencia bloqueada para o emitente (SP)");
            switch (Erro) {
                case -14:
                    dwMsgRetorno = fnTratarContingenciaOffline();
                    break;
                case 108:
                case 109:
                    dwMsgRetorno = fnTratarContingenciaOnline(Erro, pszXML);
                    break;
                default:
                    dwMsgRetorno = -1;
                    break;
            }
        } catch (TelleviaException exception) {
            throw exception;
        }
        return dwMsgRetorno;
    }

    private int fnPrepararRotina108(String[] arquivos_retWS) {
        try {
            String temp = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, this.getContext());
            int iNF = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, this.getContext()));

            if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, this.getContext()).equals("1"))
                Utils.RegAlterarValor("IDE\\nNF", String.valueOf(iNF + 1), 1, this.getContext());

            if (temp.equals("0"))
                return fnIniciarContingencia(108, arquivos_retWS[0]);//iniciando contingencia online
            else
                return tDescartarNota_NFCe(Utils.pesquisarValor("IDE\\nNF", 1, this.getContext()), Utils.pesquisarValor("IDE\\Serie", 1, this.getContext()), "CI");

        } catch (TelleviaException exception) {
            throw exception;
        }
    }
    //Contingencia ONLINE
    private int fnTratarContingenciaOnline(int Erro, String pszXML) {
        String pszDadosRet_WS;
        log(16, "Iniciando emissao em contingencia Online");
        try {
            StringBuffer pszRetorno = new StringBuffer();
            int dwMsgRetorno = -1;
            if (!this.iniciadoNFCe) {
                this.construtorNFCe();
            }


            String[] arquivosWS = new String[1];
            if (!Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, this.getContext()).equals("2"))
                if ((this.comm.getPszTipoComunicacao().equals("BLUETOOTH")) && (!this.comm.isConnected())) {
                    try {
                        dwMsgRetorno = this.iniciarComunicacao();
                    } catch (TelleviaException e) {
                        Utils.retWS[9] = "-14";
                        Utils.retWS[5] = "Nota emitida em contingencia OffLine";
                        throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
                    }
                }

            this.memorizarInformacoesEnvioNfce();
            String numeroNFCe = Utils.pesquisarValor("IDE\\nNF", 1, this.getContext());
            String serieNFCe = Utils.pesquisarValor("IDE\\Serie", 1, this.getContext());
            String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, this.getContext());
            String naoReenvioCont = Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, this.getContext());
            String tpEmis = Utils.pesquisarValor("IDE\\tpEmis", 1, this.getContext());

            if (this.getTipoEnvio().equals("CANC")) {
                this.iniciarContingenciaOnlineCanc(Erro, pszXML);
            } else if (naoReenvioCont.equals("1")) {
                if (!(tpEmis.equals("9"))) {
                    log(16, "NaoReenvioCont [ 1 ]");
                    pszDadosRet_WS = this.nf.fnGerarDescarte(numeroNFCe, serieNFCe);
                    this.nf.fnCriptografarContOff(pszDadosRet_WS, "DescarteNum" + numeroNFCe + serieNFCe + ".tmp", cnpj);
                    log(16, "Gerando descarte temporario para nota " + numeroNFCe + " da serie " + serieNFCe);
                    Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, this.getContext());
                    dwMsgRetorno = 7;
                } else {
                    this.nf.fnIniciarContingencia(true);
                    log(16, "Gravando arquivo em contingencia");
                }

            } else if (Erro == 108) {
                this.contingenciaOnline = true;
                int proximaNota = Integer.valueOf(numeroNFCe);
                proximaNota++;

                Utils.RegAlterarValor("IDE\\nNF", "" + proximaNota, 1, this.getContext());
                String nota = this.nf.fnIniciarContingencia(false);


                if (Utils.pesquisarValor("CONFIGURACAO\\CancInutilizaAutomatico", 1, this.getContext()).equals("0"))
                    this.envioWSDadosXMLAuxiliar(nota, "", arquivosWS, true, true);
                else
                    this.envioWSDadosXMLAuxiliar(nota, "<SubstituirDocumento><nNF>" + numeroNFCe + "</nNF>" + "<serie>" + serieNFCe + "</serie></SubstituirDocumento>", arquivosWS, true, true);

            }

            if (dwMsgRetorno != 7)
                dwMsgRetorno = this.GerarArquivoFormatadoNF_NFCe("EnvioWS.xml", "OFFLINE", 48, 1, pszRetorno, this.nomeImpressora_Nfce.toString(), "");

            //Verifica se deve ser lancado Aviso
            if (Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, this.getContext()).equals("1") && dwMsgRetorno == 1)
                dwMsgRetorno = 3;


            //checa se a numeracao automatica esta habilitada
            if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, this.getContext()).equals("1") && !(this.getTipoEnvio().equals("CANC"))) {
                log(16, "Numeracao Automatica [ 1 ]");
                int proximoNumero = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, this.getContext()));
                proximoNumero++;
                Utils.RegAlterarValor("IDE\\nNF", "" + proximoNumero, 1, this.getContext());
                log(16, "Numero da proxima nota [ " + proximoNumero + " ]");
            }


            this.setTipoEnvio(null);

            if (dwMsgRetorno == 1 || dwMsgRetorno == 3) {
                throw new TelleviaException(dwMsgRetorno, "Encerramento realizado em contingencia Online");
            } else if (dwMsgRetorno == 7) {
                throw new TelleviaException(dwMsgRetorno, "Encerramento com descarte gerado");
            } else
                return dwMsgRetorno;


        } catch (TelleviaException exception) {
            throw exception;
        }
    }

    private int fnVerificaImpressora() {
        int flagReconexao = 0;
        String cPesquisaImpressora;
        char[] pszStatus = new char[5];

        if ((isSatNativo()) || (Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.getContext()).equals("1"))) {
            cPesquisaImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, this.getContext());
        } else {
            cPesquisaImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, this.getContext());
        }

        String pszImpressoraNFiscal = Utils.fnStatusImpressora(cPesquisaImpressora, this.getContext());

        try {
            String pszTipoComunicacao = this.comm.getPszTipoComunicacao();
            if (!pszTipoComunicacao.equals("SOCKET") || !pszTipoComunicacao.equals("BLUETOOTH")) {
                flagReconexao = this.enviarResponderComando(pszImpressoraNFiscal, pszStatus);//verifica status da impressora

                if (flagReconexao == -1) {//se der erro, finaliza e tenta reconectar e enviar novamente
                    this.fecharComunicacao();
                    flagReconexao = this.iniciarComunicacao();

                    if (flagReconexao == 0) {
                        flagReconexao = this.enviarResponderComando(pszImpressoraNFiscal, pszStatus);
                    }

                }
            } else if (!this.comm.isConnected()) {
                flagReconexao = -1;
            }
        } catch (TelleviaException e) {
            throw new TelleviaException(0, "Nao foi possível comunicar com a impressora nao fiscal");

        }
        return flagReconexao;
    }

    private void fnVersaoNT_NFCe_Tellevia() {
        Thread threadVersao = new Thread(thVersaoNT);
        threadVersao.start();
        try {
            threadVersao.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private int reimpressao_SAT(String cNumeroCFe, String cNumeroSerieSAT, String szChAcesso) {
        try {
            int iRetorno = 0;
            StringBuffer pszConteudoRetorno = new StringBuffer();
            int i = 0;
            String numero = "";
            String serie = "";
            String chave = "";
            String pszLayoutFormatado;
            String qrcodeBMP;
            String urlQr;
            String arquivo = "";

            if (!this.iniciadoSAT) {
                this.construtorSAT();
            }

            String[] arquivos = Utils.lerArquivosMesmaExt(".xml", new ArrayList<String>(), this.getContext());  //Retorna nomes dos arquivos na pasta


            while (i < arquivos.length) {
                if (arquivos[i] == null) {
                    arquivos[i] = "";
                } else if (!arquivos[i].contains("CFe")) { //Remove arquivos que nao estao no padrao
                    arquivos[i] = "";
                }
                i++;
            }

            if (!szChAcesso.trim().isEmpty()) {  //CASO CHAVE ESTEJA PREENCHIDA ELA TEM PRIORIDADE

                for (int j = 0; j < arquivos.length; j++) {
                    if (arquivos[j].contains(szChAcesso)) {  //ENCONTRA O ARQUIVO QUE CONTEM A CHAVE INFORMADA
                        arquivo = arquivos[j];
                        break;
                    }
                }

                if (arquivo.trim().isEmpty()) { //SE NENHUM ARQUIVO FOI ENCONTRADO
                    throw new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + szChAcesso);
                }

            }
             if(cNumeroCFe.trim().isEmpty() && cNumeroSerieSAT.trim().isEmpty() && szChAcesso.trim().isEmpty()){ //NENHUM PARAMETRO INFORMADO
                chave = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, this.getContext());  //PESQUISA A CHAVE DE CONSULTA CONFIGURADA

                for (int j = 0; j < arquivos.length; j++) {
                    if (arquivos[j].contains(chave)) {  //ENCONTRA O ARQUIVO COM DETERMINADA CHAVE
                        arquivo = arquivos[j];
                        break;
                    }
                }

                if (arquivo.trim().isEmpty()) { //SE NENHUM ARQUIVO FOI ENCONTRADO
                    throw new TelleviaException(-52, "Nenhum arquivo encontrado referente a chave de acesso " + szChAcesso);
                }

                byte[] byteArray = null;

                try {
                    byteArray = Utils.lerArquivoBytes(arquivo, this.getContext());
                } catch (TelleviaException exception) {
                    throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + arquivo);
                }

                String dadosCFe = "";

                try {
                    dadosCFe = new String(byteArray, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    throw new TelleviaException(-1, "Erro ao converter array de bytes" + arquivo + " em string: " + e.toString());
                }

                if (dadosCFe.contains("<CFe>")) {
                    sat.gerarArquivoFormatado_Sat(arquivo, pszConteudoRetorno);  //gera arquivo formatado referente ao arquivo lido
                } else if (dadosCFe.contains("<CFeCanc>")) {
                    sat.gerarArquivoFormatadoCanc_Sat(arquivo, pszConteudoRetorno);//retornando layout formatado

                } else {
                    throw new TelleviaException(-1, "XML correspondente ao CFe " + arquivo + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
                }
            } else if (cNumeroCFe.trim().isEmpty() && cNumeroSerieSAT.trim().isEmpty() && !szChAcesso.trim().isEmpty()) { //APENAS CHAVE DE ACESSO INFORMADA

                byte[] byteArray = null;

                try {
                    byteArray = Utils.lerArquivoBytes(arquivo, this.getContext());
                } catch (TelleviaException exception) {
                    throw new TelleviaException(-52, "Erro ao carregar CFe " + szChAcesso);
                }

                String dadosCFe = "";

                try {
                    dadosCFe = new String(byteArray, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    throw new TelleviaException(-1, "Erro ao converter array de bytes" + szChAcesso + " em string: " + e.toString());
                }

                if (dadosCFe.contains("<CFe>")) {
                    sat.gerarArquivoFormatado_Sat(arquivo, pszConteudoRetorno);  //gera arquivo formatado referente ao arquivo lido
                } else if (dadosCFe.contains("<CFeCanc>")) {
                    sat.gerarArquivoFormatadoCanc_Sat(arquivo, pszConteudoRetorno);//retornando layout formatado

                } else {
                    throw new TelleviaException(-1, "XML correspondente ao CFe " + szChAcesso + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
                }
            } else if (!cNumeroCFe.trim().isEmpty() && !cNumeroSerieSAT.trim().isEmpty() && !szChAcesso.trim().isEmpty()) { //TODOS PARAMETROS INFORMADOS

                numero = arquivo.substring(34, 40);  //ARMAZENA NUMERO DO ARQUIVO ENCONTRADO :pega caracteres na posicao 34 a 40 na string
                serie = arquivo.substring(25, 34);

                if (!(cNumeroCFe.equals(numero)) || !(cNumeroSerieSAT.equals(serie)) || !(arquivo.contains(szChAcesso))) { //SE PARAMETROS NAO CONFEREM
                    throw new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero e/ou Chave de Acesso");
                }

                byte[] byteArray = null;

                try {
                    byteArray = Utils.lerArquivoBytes(arquivo, this.getContext());
                } catch (TelleviaException exception) {
                    throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + arquivo);
                }

                String dadosCFe = "";

                try {
                    dadosCFe = new String(byteArray, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    throw new TelleviaException(-1, "Erro ao converter array de bytes" + arquivo + " em string: " + e.toString());
                }

                if (dadosCFe.contains("<CFe>")) {
                    sat.gerarArquivoFormatado_Sat(arquivo, pszConteudoRetorno);  //gera arquivo formatado referente ao arquivo lido
                } else if (dadosCFe.contains("<CFeCanc>")) {
                    sat.gerarArquivoFormatadoCanc_Sat(arquivo, pszConteudoRetorno);//retornando layout formatado

                } else {
                    throw new TelleviaException(-1, "XML correspondente ao CFe " + arquivo + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
                }

            } else if (!cNumeroCFe.trim().isEmpty() && !cNumeroSerieSAT.trim().isEmpty() && szChAcesso.trim().isEmpty()) { //APENAS NUMERO E SERIE DE 1 CFe

                int j = 0;

                while (j < arquivos.length) {
                    if (!arquivos[j].isEmpty()) {
                        serie = arquivos[j].substring(25, 34);
                        numero = arquivos[j].substring(34, 40);

                        if (serie.equals(cNumeroSerieSAT) && numero.equals(cNumeroCFe)) {  //ENCONTRA O ARQUIVO COM A SERIE E O NUMERO INFORMADOS
                            arquivo = arquivos[j];
                            break;
                        }
                    }
                    j++;
                }

                if (arquivo.isEmpty()) { //SE O NUMERO/SERIE INFORMADO NAO ESTA PRESENTE NO DISPOSITIVO
                    throw new TelleviaException(-52, "Parametros informados nao conferem com CFes do dispositivo: Serie e/ou Numero");
                }


                byte[] byteArray = null;

                try {
                    byteArray = Utils.lerArquivoBytes(arquivo, this.getContext());
                } catch (TelleviaException exception) {
                    throw new TelleviaException(-52, "Erro ao carregar arquivo CFe: " + arquivo);
                }

                String dadosCFe = "";

                try {
                    dadosCFe = new String(byteArray, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    throw new TelleviaException(-1, "Erro ao converter array de bytes" + arquivo + " em string: " + e.toString());
                }

                if (dadosCFe.contains("<CFe>")) {
                    sat.gerarArquivoFormatado_Sat(arquivo, pszConteudoRetorno);  //gera arquivo formatado referente ao arquivo lido
                } else if (dadosCFe.contains("<CFeCanc>")) {
                    sat.gerarArquivoFormatadoCanc_Sat(arquivo, pszConteudoRetorno);//retornando layout formatado

                } else {
                    throw new TelleviaException(-1, "XML correspondente ao CFe " + arquivo + " fora da especificacao: Tag <CFe> ou <CFeCanc> nao encontrada");
                }
            } else {
                throw new TelleviaException(-99, "Parametros informados incorretamente");
            }


            Log.d("Layout Gerado", "OK");

            String nomeImpressoraSat = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, this.getContext());

            if (nomeImpressoraSat.equals("DARUMADR2100") || nomeImpressoraSat.equals("DRM380") || nomeImpressoraSat.equals("EPSON") || nomeImpressoraSat.equals("TECTOY") || nomeImpressoraSat.equals("Q4") || nomeImpressoraSat.equals("TECTOY_80")) {
                pszLayoutFormatado = Utils.retirarAcentuacao(pszConteudoRetorno.toString());
            } else {
                pszLayoutFormatado = pszConteudoRetorno.toString();
            }

            qrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, this.getContext());

            if (nomeImpressoraSat.equals("DARUMADR2100") || nomeImpressoraSat.equals("DRM380")) { //IMPRESSORAS TELLEVIA

                if (qrcodeBMP.equals("1")) { //SE BIT QRCODEBMP HABILITADO

                    String parte1;
                    String parte2;

                    int posQr = pszLayoutFormatado.indexOf("QRCODEBMP");
                    parte1 = pszLayoutFormatado.substring(0, posQr);
                    parte2 = pszLayoutFormatado.substring((posQr + 9), pszLayoutFormatado.length());
                    urlQr = Utils.pesquisarValor("PROD\\urlQRCode", 2, this.getContext());

                    enviarComando(parte1);

                    try {
                        iRetorno = fnImprimirQrcodeBMP(urlQr);
                    } catch (WriterException e) {

                    }

                    iRetorno = enviarComando(parte2);
                } else { //SE BIT QRCODEBMP DESLIGADO
                    iRetorno = enviarComando(pszLayoutFormatado);
                    iRetorno = enviarComando("\u001Bm");
                }
            } else {  ///IMPRESSORAS NAO-TELLEVIA
                iRetorno = enviarComando(pszLayoutFormatado);
                iRetorno = enviarComando("\u001Bm");
            }

            if (iRetorno == 0) {
                return 1;
            } else {
                return 0;
            }
        } catch (TelleviaException exception) {
            throw exception;
        }
    }

    private void posDispatch(int posDispatch) {

        Iterator<String> iteraMapa = this.mpConstFramework.keySet().iterator();
        if (posDispatch == dispatchResposta) {
            while (iteraMapa.hasNext()) {
                String chave = iteraMapa.next();
                if (chave.equals("FECHARCOMUNICACAO")) {
                    if (this.mpConstFramework.get(chave.trim()).equalsIgnoreCase("TRUE")) {
                        if (this.comm.produto == 0) {
                            if((String.valueOf(this.nomeImpressora_Nfce).equals("TELLEVIA"))){
                                char[] buf = new char[1];
                                char[] bits = {'1', '1', '1', '1', '1', '1', '1', '1'};

                                while (bits[7] == '1') {

                                    enviarReceberComandoInterno("\u0005", buf);
                                    bits = String.format("%08d", Integer.valueOf(Integer.toBinaryString((int) buf[0]))).toCharArray();
                                }
                            }
                            this.comm.fechar();
                        }
                    }
                }
            }
        } else if (posDispatch == dispatchParametro) {
            while (iteraMapa.hasNext()) {
                String chave = iteraMapa.next();
                if (chave.equals("APLICACONFIGURACAO")) {
                    if (this.blFlagAplicaComunicacao) {
                        if (this.mpConstFramework.get(chave.trim()).equalsIgnoreCase("TRUE")) {
                            try {
                                this.comm.fechar();
                                this.comm.iniciar();
                                this.blFlagAplicaComunicacao = false;
                            } catch (TelleviaComunicacaoException telleviaComunicacaoException) {
                                throw new TelleviaComunicacaoException("Nao pode executar a Aplicacao das configuracoes de Comunicacao. [CAUSE :" + telleviaComunicacaoException.getMessage() + "]");
                            }
                        }
                    }
                }
            }
        }
    }

    private void preDispatch(int preDispatch) {
        if (preDispatch == dispatchEnvio) {

            if (this.mpConstFramework.get("FECHARCOMUNICACAO") != null) {

                String chave = this.mpConstFramework.get("FECHARCOMUNICACAO").trim();
                if (chave != null) {
                    if (this.comm.getPszTipoComunicacao().equalsIgnoreCase("SOCKET") || chave.equalsIgnoreCase("TRUE")) {
                        this.comm.iniciar();
                    }
                }
            }

        }
    }

    public static TelleviaMobile inicializar(Context context, String configContent) {
        return inicializar(context, "FRAMEWORK", configContent);
    }

    public static TelleviaMobile inicializar(String configContent) {
        return inicializar("FRAMEWORK", configContent);
    }

    public static TelleviaMobile inicializar(String pszFachada, String configContent) {
        return inicializar(null, pszFachada, configContent);
    }

    private int iniciarContingenciaOnlineCanc(int Erro, String pszXML) {
        return tCFCancelarOffLine_NFCe(Utils.fnRetornarValorTagXML(pszXML, "NtfNumero"),
                Utils.fnRetornarValorTagXML(pszXML, "NtfSerie"), Utils.fnRetornarValorTagXML(pszXML, "ChaAcesso"),
                "Cancelamento de NFCe");
    }

    private Context getContext() {
        return this.context;
    }

    private void log(int linhas, String linha) {
        TelleviaLogger.getReference().log(linhas, this.nomeFachada, linha);
    }

    private String getTipoEnvio() {
        return this.pszTipoEnvio;
    }

    // Method to strip whole HEX string to byte[]
// NOTE: HexString's length should be even number
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }

        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte)(charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));

        }
        return d;
    }

    private static byte[] hexList2Byte(List<String> hexList) {
        List<byte[]> byteList = new ArrayList<byte[]>();
        for (String hexString : hexList) {
            byteList.add(hexStringToBytes(hexString));
        }

        byte[] data = new byte[byteList.size()];
        byteList.toArray();

        return data;
    }


    private static byte[] printBitmapMP4200(Bitmap mBitmap, int alignType) {
        byte[] sendBytes = {0x1D, 0x76, 0x30, (byte) alignType};
        return BytesUtil.byteMerger(sendBytes, BytesUtil.getBytesFromBitMap(mBitmap));
    }

    private static byte[] printBitmapQ4(Bitmap mBitmap, int alignType) {
        return TecToyService.printBitmap(mBitmap, alignType);
    }

    private static byte[] printBitmapDR800(Bitmap mBitmap, int alignType) {
        byte[] sendBytes = {0x10, 0x58, (byte) alignType};
        return BytesUtil.byteMerger(sendBytes, BytesUtil.getBytesFromBitMap(mBitmap));
    }

    public static boolean isSatNativo() {
        return isSatNativo;
    }

}

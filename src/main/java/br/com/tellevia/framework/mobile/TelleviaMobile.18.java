package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.sweda.satserial.DLLSATSERIAL;
import com.gardera.gertec.sat.satger.SatGerLib;
import dimep.DimepDriver;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Hardware entry point. Methods that use exceptions look up "TRATAEXCECAO" in mpConstFramework.
 * When it is "FALSE" they return an error code; any other value makes them throw.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

    public static SatNativo satNativo;
    private StringBuilder empCK_Nfce;
    private StringBuilder empPK_Nfce;
    private StringBuilder empCO_Nfce;
    private StringBuilder tipoAmbiente_Nfce;
    private StringBuilder nomeImpressora_Nfce;

    private StringBuilder empCK_Nfse;
    private StringBuilder empPK_Nfse;
    private StringBuilder empCO_Nfse;

    private int iTimeout = 10000;
    private Context context;
    private SatGerLib objSatGetecEpson;
    private boolean iniciadoNFCe = false;
    private boolean iniciadoSAT = false;
    private NFCe nf;
    private Sat sat;
    private String pszTipoEnvio = null;
    private PrinterManager mPrinterManager;

    private SatCallback satCallback = null;

    private LogMemoria logMemoria;

    private Map<String, String> mpConstFramework;
    private String nomeFachada;
    private AComunicacao comm;



    /******************************
     * ****************************
     ****************************** Implementacao dos metodos publicos para uso externo
     *****************************
     ******************************/

    /**
     * retorna a versao
     *
     * @return versao
     */
    public static String retornaVersao() {

        Log.i("TelleviaMobile", "retornaVersao()");
        // Always "06.12.04", because each part is zero-padded to two digits.
        String Ret = String.format("%02d.%02d.%02d", 6, 12, 4);
        Log.i("TelleviaMobile", "retornaVersao(" + Ret + ")");

        return Ret;
    }

    private Bitmap scaleImage(Bitmap src) {
        int larguraDoBitmap = src.getWidth();
        int alturaDoBitmap = src.getHeight();

        // The new width is always strictly larger and a multiple of 8. A width of 100 gives 104,
        // and a width of 96 also gives 104, since 8 is added even when the width is already a
        // multiple of 8.
        int nova_Largura = ((larguraDoBitmap / 8) + 1) * 8;
        // Only the width is stretched by this ratio. A scale factor of 1 keeps the height
        // unchanged.
        float razao = (float) nova_Largura / larguraDoBitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(razao, 1);
        return Bitmap.createBitmap(src, 0, 0, larguraDoBitmap, alturaDoBitmap, matrix, true);
    }

    private Bitmap scaleImageQ4(Bitmap src) {
        int larguraDoBitmap = src.getWidth();
        int alturaDaImagem = src.getHeight();
        int alturaInstruction;

        // Heights above 4091 are scaled down to 4091. Smaller images keep a height ratio of 1.
        if (alturaDaImagem > 4091)
            alturaInstruction = 4091;
        else
            alturaInstruction = alturaDaImagem;

        // ajusta a largura da imagem para um multiplo de 8
        int nova_Largura = ((larguraDoBitmap / 8) + 1) * 8;
        // Same rounding as scaleImage, so a width of 100 becomes 104.
        float razao = (float) nova_Largura / larguraDoBitmap;

        // limita a altura da imagem a 4091
        float razaoAltura = (float) alturaInstruction / alturaDaImagem;

        Matrix matrix = new Matrix();
        matrix.postScale(razao, razaoAltura);
        return Bitmap.createBitmap(src, 0, 0, larguraDoBitmap, alturaDaImagem, matrix, true);
    }

    private void setContex(Context cx) {
        this.context = cx;
    }

    private void setTipoEnvio(String tipoEnvio) {
        this.pszTipoEnvio = tipoEnvio;
    }

    public static void teste() {
    }

    /**
     * Troca virgula por ponto e completa o valor com zeros ate a quantidade
     * de casas decimais informada (2, 3 ou 4).
     *
     * @param casasDecimais quantidade de casas decimais
     * @param valor         valor a ser tratado
     * @return valor tratado
     */
    private String trataParametroContabil(int casasDecimais, String valor) {
        // Only the comma is replaced. The value is not otherwise validated, so "12" with 2 places
        // becomes "12.00".
        String valorTratado = valor.replace(",", ".");
        String complemento;

        // Padding examples: "1,5" becomes "1.50". A value that already has 2 or more decimals
        // comes back unchanged.
        if (casasDecimais == 2) {
            if (!valorTratado.contains("."))
                complemento = ".00";
            else if (valorTratado.matches(".*\\.\\d"))
                complemento = "0";
            else
                return valorTratado;
        } else if (casasDecimais == 3) {
            // With 3 places, "1.5" becomes "1.500" and "1.25" becomes "1.250".
            if (!valorTratado.contains("."))
                complemento = ".000";
            else if (valorTratado.matches(".*\\.\\d"))
                complemento = "00";
            else if (valorTratado.matches(".*\\.\\d\\d"))
                complemento = "0";
            else
                return valorTratado;
        } else if (casasDecimais == 4) {
            // With 4 places, "2" becomes "2.0000" and "2.125" becomes "2.1250".
            if (!valorTratado.contains("."))
                complemento = ".0000";
            else if (valorTratado.matches(".*\\.\\d"))
                complemento = "000";
            else if (valorTratado.matches(".*\\.\\d\\d"))
                complemento = "00";
            else if (valorTratado.matches(".*\\.\\d\\d\\d"))
                complemento = "0";
            else
                return valorTratado;
        } else {
            // Any other number of places only gets the comma-to-dot replacement.
            return valorTratado;
        }

        return valorTratado.concat(complemento);
    }

    public int eImprimirBMPTecToy(String pszCaminhoImagem) {
        try {
            // Any failure, including a file that cannot be decoded, is caught below and returns
            // -1.
            Bitmap bitmap = BitmapFactory.decodeFile(pszCaminhoImagem);
            int largura = bitmap.getWidth();
            int altura = bitmap.getHeight();
            int x, y;
            int pixel;
            String zeros = "";
            // Each row is padded with "0" bits to a whole number of bytes. A width of 100 needs 4
            // padding bits.
            int restante = largura % 8;
            if( restante > 0 )
            {
                for( int i = 0; i<8-restante; i++)
                    zeros = zeros+"0";
            }
            ArrayList<String> binList = new ArrayList<String>();
            for (y = 0; y < altura; y++) {
                StringBuffer sb = new StringBuffer();
                for (x = 0; x < largura; x++) {
                    pixel = bitmap.getPixel(x, y);
                    // A pixel prints as white ("0") only when red, green and blue are all above
                    // 160. Anything darker becomes a dot ("1").
                    sb.append(((pixel >> 16 & 0xff) > 160 && (pixel >> 8 & 0xff) > 160 && (pixel & 0xff) > 160) ? "0" : "1");
                }
                if( restante > 0 )
                    sb.append(zeros);
                binList.add(sb.toString());
            }

            List<String> hexList = TelleviaMobile.binaryListToHexStringList(binList);

            /* calcula largura e altura para enviar ao equipamento */
            String TB = Integer.toHexString(largura%8 == 0 ? largura/8 : (largura/8)+1);
            String TD = TB;

            // More than two hex digits means more than 255 bytes. That is wider than 2040 pixels,
            // and such images are rejected.
            if( TD.length() > 2 )
            {
                Log.e("TECTOY", "LARGURA MAIOR QUE O PERMITIDO");
                return -1;
            }
            // The width is sent as a low byte followed by a zero high byte. 13 becomes "0d00".
            if( TD.length() == 1)
                TD = "0"+TD;
            TD += "00";



            // Height is sent the same way, so only 255 rows or fewer are accepted. For example,
            // 200 rows becomes "c800".
            String TE = Integer.toHexString(altura);
            String TF = TE;
            if( TF.length() > 2 )
            {
                Log.e("TECTOY", "ALTURA MAIOR QUE O PERMITIDO");
                return -1;
            }
            if( TF.length() == 1 )
                TF = "0"+TF;
            TF += "00";
            /*----------------------------------*/
            List<String> cmdList = new ArrayList<String>();

            // Raster header, followed by width, height and then the row data in order.
            String TA = "1D763030"; /* <GS v 0 p1 p2 p3 p4> */

            String cmdFinal = TA + TD + TF;
            cmdList.add(cmdFinal);
            cmdList.addAll(hexList);

            byte []comando = TelleviaMobile.hexList2Byte(cmdList);

            enviarComando(comando);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
 /**
     * Envia um comando da Tellevia Framework obedecendo o protocolo de comunicação da TELLEVIA
     *
     * @param cabeçalho       protocolo de comunicação da TELLEVIA
     * @param pszEnvio        Comando a ser enviado
     * @param pszRetorno      Campo de retorno ( Aceita dados em Byte )
     * @return codigo validacao
     */
    public int enviarComando_FS(String cabeçalho, String pszEnvio, char[] pszRetorno) {

        int iRetorno;
        String error = "Impressora recebeu o comando mas retornou erro. [Retorno : ";

        try {
            /*Processa o cabeçalho */
            pszEnvio = (char) 0x1C + cabeçalho + (char) Integer.parseInt(pszEnvio.substring(0, 3)) + pszEnvio.substring(3);
            /*Processa o cabeçalho e o CHECK SUM */
            pszEnvio = pszEnvio + checkSum(pszEnvio);

            /*Envia o comando*/
            iRetorno = enviarComando(pszEnvio);

            if (iRetorno == 0) {

                // produto is set before reading the reply. This only happens when the send
                // returned 0.
                comm.produto = 1;
                iRetorno = respostaComando(pszRetorno);
            }
            // The reply must contain ':'. The five digits after it form the status code, and
            // ":00000" means success.
            String msg = new String(pszRetorno);
            int index;

            index = msg.indexOf(":");
            if (index == -1)
                throw new TelleviaECFException(-1, "Impressora obteve um erro na recepcao e nao pode completar a resposta. [Retorno : " + new String(pszRetorno) + "]");

            msg = msg.substring(index);
            // Header "R" skips the status check, so a non-zero code does not throw there.
            if (!msg.startsWith(":00000") && !cabeçalho.equals("R")) {
                index = Integer.parseInt(msg.substring(1, 6));
                throw new TelleviaECFException(index, error + new String(pszRetorno) + "]");
            }

            /*Analisa se impressora pediu pra entrar em modo de compactação*/
            /*Se foi pedido pra entrar em compactação e processar*/
            if (msg.charAt(0) == ':' && msg.charAt(6) == '4' && pszEnvio.length() > 2 && cabeçalho.equals("F"))
                iRetorno = aguardaCompactacao(pszRetorno);

            return iRetorno;
        } catch (TelleviaException E) {
            // Only TelleviaException is handled. Parse errors from a malformed pszEnvio or reply
            // propagate.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw E;
            } else {
                return -1;
            }
        }
    }

    /**
     * cabeça o protocolo c
     *
     * @param pszEnvio
     * @param pszRetorno
     * @return validacao do comando
     */
    public int enviarComando_FS_C(String pszEnvio, char[] pszRetorno) {
        return enviarComando_FS("C", pszEnvio, pszRetorno);
    }

    /**
     * cabeça o protocolo f
     *
     * @param pszEnvio
     * @param pszRetorno
     * @return validacao do comando
     */
    public int enviarComando_FS_F(String pszEnvio, char[] pszRetorno) {
        return enviarComando_FS("F", pszEnvio, pszRetorno);
    }

    /**
     * cabeça o protocolo r
     *
     * @param pszEnvio
     * @param pszRetorno
     * @return validacao do comando
     */
    public int enviarComando_FS_R(String pszEnvio, char[] pszRetorno) {
        return enviarComando_FS("R", pszEnvio, pszRetorno);
    }

    /**
     * Processa e retorna o checksum
     *
     * @param command string para calculo do checksum
     * @return string processada pelo checksum
     */
    public String checkSum(String command) {
        char[] cMsg = command.toCharArray();
        long security = 0;
        for (int i = 0; i < command.length(); i++) {
            // Running XOR of every char, masked to one byte. "AB" gives 0x41 ^ 0x42 = 0x03.
            security = (security ^ (long) cMsg[i]) & 0xFF;
        }
        // Always three chars: the checksum byte, a second char, and 0.
        char[] sum = new char[3];
        sum[0] = (char) (security);
        sum[1] = 0;
        sum[2] = 0;
        // When the sum equals 0x00, 0x1B, 0x1C or 0x1D, the second char is 0x0D instead of 0.
        if (security == 0x1B || security == 0x1C || security == 0x1D || security == 0x00) {
            sum[1] = 0x0D;
        }
        return new String(sum);
    }

    /**
     * Configura o timeout da comunicacao
     *
     * @param timeout entrada do timeout
     */
    public void setTimeout(int timeout) {
        iTimeout = timeout;
    }

    /**
     * Retorna o parametro de comunicação utilizado
     *
     * @param overridePath
     */
    public String retornarParametroComunicacao(String overridePath) {
        // A null path, or a communication error, both give null rather than an error code.
        if (overridePath == null)
            return null;
        try {
            return comm.getParameter(overridePath);
        } catch (TelleviaComunicacaoException e) {
            return null;
        }
    }

    /**
     * Funçao que retorna valores utilizados no protocolo
     *
     * @param konstant constante do retorno
     * @return o retorno da constante
     */
    public String retornarParametroFramework(String konstant) {
        if (konstant == null)
            return null;
        // Returns null for unknown keys as well as for a null key.
        if (mpConstFramework.containsKey(konstant))
            return (String) mpConstFramework.get(konstant);
        return null;
    }

    /**
     * Método utilizado para Iniciar a comunicação com a Impressora.
     *
     * @return Codigo validacao
     */
    public int iniciarComunicacao() {

        log(1, "iniciarComunicacao()");

        try {
            // The PrinterManager is created once and reused on later calls. onServiceConnected
            // relies on it being set.
            if (mPrinterManager == null)
                mPrinterManager = new PrinterManager(context, this);
            mPrinterManager.onPrinterStart();
            // The printer manager is started before the communication channel is opened.
            comm.iniciar();
        } catch (TelleviaComunicacaoException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "iniciarComunicacao(" + e.getMessage() + ")");
                throw e;
            } else {
                log(16, "iniciarComunicacao(-1)");
                return -1;
            }
        }
        log(16, "iniciarComunicacao(0)");
        return 0;
    }

    public int iniciarSatEPSON(SatGerLib object) {
        // Only this SAT object is stored. It is later passed to sat.abrirComunicacao.
        objSatGetecEpson = object;
        return 1;
    }

    public int iniciarSatSWEDA(DLLSATSERIAL objSatSweda) {
        return 1;

    }

    public int iniciarSatDimep(DimepDriver objDimep) {
        return 1;

    }


    /**
     * – Metodo utilizado para fechar a comunicação com a Impressora.
     *
     * @return Codigo validacao
     */
    public int fecharComunicacao() {

        log(1, "fecharComunicacao()");

        try {
            comm.fechar();
        } catch (TelleviaComunicacaoException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "fecharComunicacao(" + e.getMessage() + ")");
                throw e;
            } else {
                log(16, "fecharComunicacao(-1)");
                return -1;
            }
        }
        log(16, "fecharComunicacao(0)");
        return 0;
    }

    /**
     * – Função para imprimir uma imagem nas impressoras DR800, MP-4200 ou Q4
     *
     * @return Codigo validacao
     */
    public int imprimirImagem(String pszCaminhoImagem, ModeloImpressora modeloImpressora) {
        Bitmap bitmap;
        try {
            // Only DR800, MP4200 and Q4 are handled. Other models log an error and return -1.
            if (modeloImpressora == ModeloImpressora.DR800 ||
                    modeloImpressora == ModeloImpressora.MP4200 ||
                    modeloImpressora == ModeloImpressora.Q4) {
                bitmap = BitmapFactory.decodeFile(pszCaminhoImagem);
                /*Manipulando largura da imagem*/
                bitmap = scaleImage(bitmap);

                if ( modeloImpressora == ModeloImpressora.DR800 )
                    enviarComando(printBitmapDR800(bitmap, 0));

                if ( modeloImpressora == ModeloImpressora.MP4200 )
                    enviarComando(printBitmapMP4200(bitmap, 0));

                if (modeloImpressora == ModeloImpressora.Q4) {
                    // Q4 images taller than 4091 rows are refused here. They are not clamped.
                    if ( bitmap.getHeight() > 4091 )
                    {
                        Log.e("FRAMEWORK_1", "Altura máxima imagem deve ser 4091");
                        return -1;
                    }
                    enviarComando(printBitmapQ4(bitmap, 0));
                }
                // Returns 1 on success, unlike most methods here, which return 0.
                return 1;
            } else {
                Log.e("IT4R", "Modelo de impressora não suportado");
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public void memorizarInformacoesEnvioNfce() {
        // Each configuration value is read into a 100-char buffer, and surrounding whitespace is
        // trimmed.
        char[] bufferEmpCK_Nfce = new char[100];
        char[] bufferEmpPK_Nfce = new char[100];
        char[] bufferEmpCO_Nfce = new char[100];
        char[] bufferTipoAmbiente_Nfce = new char[100];
        char[] bufferImpressora_Nfce = new char[100];

        //Parametros de envio
        Utils.retornarValorTag("CONFIGURACAO\\TipoAmbiente", bufferTipoAmbiente_Nfce, 1, this.context);
        Utils.retornarValorTag("CONFIGURACAO\\EmpCK", bufferEmpCK_Nfce, 1, this.context);
        Utils.retornarValorTag("CONFIGURACAO\\EmpPK", bufferEmpPK_Nfce, 1, this.context);
        Utils.retornarValorTag("CONFIGURACAO\\EmpCO", bufferEmpCO_Nfce, 1, this.context);
        Utils.retornarValorTag("CONFIGURACAO\\Impressora", bufferImpressora_Nfce, 1, this.context);

        empCK_Nfce = new StringBuilder(String.valueOf(bufferEmpCK_Nfce).trim());
        empPK_Nfce = new StringBuilder(String.valueOf(bufferEmpPK_Nfce).trim());
        empCO_Nfce = new StringBuilder(String.valueOf(bufferEmpCO_Nfce).trim());
        tipoAmbiente_Nfce = new StringBuilder(String.valueOf(bufferTipoAmbiente_Nfce).trim());
        nomeImpressora_Nfce = new StringBuilder(String.valueOf(bufferImpressora_Nfce).trim());
    }

    public void memorizarInformacoesEnvioNfse() {
        char[] bufferEmpCK_Nfse = new char[100];
        char[] bufferEmpPK_Nfse = new char[100];
        char[] bufferEmpCO_Nfse = new char[100];

        //Parametros de envio
        Utils.retornarValorTag("NFSe\\EmpCK", bufferEmpCK_Nfse, 0, this.context);
        Utils.retornarValorTag("NFSe\\EmpPK", bufferEmpPK_Nfse, 0, this.context);
        Utils.retornarValorTag("NFSe\\EmpCO", bufferEmpCO_Nfse, 0, this.context);

        empCK_Nfse = new StringBuilder(String.valueOf(bufferEmpCK_Nfse).trim());
        empPK_Nfse = new StringBuilder(String.valueOf(bufferEmpPK_Nfse).trim());
        empCO_Nfse = new StringBuilder(String.valueOf(bufferEmpCO_Nfse).trim());
    }

    /**
     * Retorna o tempo em milisegundos que foi configurado para o timeout.
     *
     * @return tempo em milisegundos.
     */
    public int getTimeout() {
        return this.iTimeout;
    }

    /**
     * Coloca de forma manual um contexto na framework, util caso a gnemobile
     * falhe ao coletar o contexto automaticamente
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
        // comm must already exist, because the context is also forwarded to it.
        comm.setContext(this.context);
    }

    @Override
    public void onServiceConnected() {
        // Called back by PrinterManager once its service connects. iniciarComunicacao must have
        // created mPrinterManager first.
        mPrinterManager.printerInit();
    }

    public void GerarXML() {

        try {
            // The NFCe object is built only on first use.
            if (!iniciadoNFCe)
                construtorNFCe();
            nf.GerarXmlAuxiliar();
        } catch (TelleviaException e) {
            throw e;
        }
    }

    public void TEF() {
    }

    public void TEF_M10() {
    }

    /*
     * Primitivas do SAT
     */
    public int rInfoEstendida_SAT_Tellevia(String NomeDado, char[] pszRetorno) {
        String strRetorno;
        int ret = 1;
        String tag = "rInfoEstendida_SAT(";

        log(1, tag + NomeDado + ", " + String.valueOf(pszRetorno) + ")");

        try {
            // pszRetorno must be large enough for the answer. Otherwise the result is code -99,
            // either returned or thrown.
            construtorSatNativo();
            strRetorno = satNativo.rInfoEstendida_SAT_Backend((NomeDado == null ? "" : NomeDado), context);
            Utils.fnStringToChar(strRetorno, pszRetorno);

        } catch (TelleviaCheckedException e) {
            log(16, tag + e.getCode() + ": " + e.getMessage() + ")");
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            log(16, tag + "-99: Variavel pszRetorno menor que o esperado.)");
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(-99, "Variavel pszRetorno menor que o esperado.");
            } else {
                return -99;
            }
        }

        log(16, tag + ret + "," + String.valueOf(pszRetorno) + ")");

        return ret;
    }

    /* -----------------------------*/


    /**
     * Copia os logs armazenados para o array informado.
     *
     * @param pszLista array que recebe os logs.
     * @return codigo validação comando
     */
    public int mostrarLog(String[] pszLista) {
        return logMemoria.mostrarLog(pszLista);
    }

    /**
     * METOTO UTILIZADO paraaa REsETAR O LOG. Esse metodo Reseta os Logs mas não fecha e continua salvando
     * os logs.
     */
    public int resetarLog() {
        return logMemoria.resetarLog();
    }

    // ---------------------------------------------------- metodos relacionados ao SAT ---------------------------------------------- /

    public void setSatCallback(SatCallback callback) {
        satCallback = callback;
    }

    public String rConsultaStatusOperacional() {
        String status;

        try {

            if (!iniciadoSAT)
                construtorSAT();

            // Uses the SAT object stored by iniciarSatEPSON, which may be null.
            sat.abrirComunicacao(getContext(),objSatGetecEpson, null, null);

            status = sat.ConsultarStatusOperacionalStr();
            log(16, "Status retornado pelo SAT [ " + status + " ]");

            // An empty status counts as a communication error.
            if (status.isEmpty())
                throw new TelleviaException(-1, "Erro de Comunicacao com o SAT");

            return status;

        } catch (Exception e) {
            //Se tem problemas de comunicacao com o SAT apenas envie uma exception generica.

            throw new TelleviaException(-1, "Erro de Comunicacao com o SAT");
        }
    }

    public int tCFeCancelar_SAT() {
        int ret = 1;

        log(1, "tCFeCancelar_SAT()");

        try {
            construtorSatNativo();

            // State 0 cancels the last completed sale using the stored consultation key. Any other
            // state cancels the sale in progress.
            if( satNativo.getEstadoVenda() == 0 ) {
                String chaveConsulta = "";

                chaveConsulta = satNativo.RegRetornarValor_SAT("CONFIGURACAO\\chaveConsulta");
                // With no stored key there is nothing to cancel, so 1 is returned.
                if (chaveConsulta.isEmpty())
                    return 1;

                ret = cancelarUltimaVenda_SAT(chaveConsulta);
            } else
                satNativo.tCFeCancelar_SAT_Backend();

            log(16, "tCFeCancelar_SAT(" + ret + ")");
        } catch (TelleviaCheckedException e) {
            log(16, "tCFeCancelar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }

        return ret;
    }

    /**
     * Circular buffer of log lines filled by TelleviaLogger. One slot always stays empty, so it
     * holds at most capacidade - 1 lines.
     */
    public class LogMemoria implements ITraceListener {

        private String logs[];
        private int iniFila = 0;
        private int finFila = 0;
        private int capacidade;
        private boolean active = false;

        private void enfileira(String logMessage) {
            // When the buffer is full, the oldest line is dropped to make room for the new one.
            if (this.isCheio())
                iniFila = (iniFila + 1) % capacidade;

            logs[finFila] = logMessage;
            finFila = (finFila + 1) % capacidade;
        }

        private boolean isCheio() {
            // Full means finFila is one slot behind iniFila. With capacidade 5, four lines fill
            // it.
            return iniFila == (finFila + 1) % capacidade;
        }

        private boolean isVazio() {
            // Empty when both indexes are equal.
            return iniFila == finFila;
        }

        /**
         * Metodo utilizado para alterar o tamanho da fila mantendo os elementos!
         *
         * @param newSize novo tamanho da fila
         */
        private void modificaCapacidade(int newSize) {
            String oldQueue[] = logs;
            this.logs = new String[newSize];
            int index = iniFila;
            // Lines are copied oldest first into the new array, starting at index 0. The loop uses
            // the old capacidade for wrapping, so capacidade is updated only afterwards.
            for (int i = 0; i < newSize; i++) {
                logs[i] = oldQueue[index];
                index++;
                index = index % capacidade;
                if (index == finFila)
                    break;
            }
            this.capacidade = newSize;
        }

        @Override
        public boolean check(int level, String logger) {
            // Only messages from the logger named nomeFachada are kept.
            if (!logger.equals(nomeFachada))
                return false;

            // Only levels with bit 0x01 or 0x10 set pass. These match the log(1, ...) and log(16,
            // ...) calls.
            if ((level & (1 | 0x10)) == 0)
                return false;

            return active;
        }

        public LogMemoria() {
        }

        public void fechaLog() {
            if (!active)
                return;

            TelleviaLogger.getReference().removeTraceListener(this);
            iniFila = 0;
            finFila = 0;
            active = false;
        }

        public void iniciaLog(int iCapacidade) {
            // Calling this again while active only resizes the buffer. The listener is not
            // registered twice.
            if (active) {
                if (this.capacidade != iCapacidade)
                    modificaCapacidade(iCapacidade);
                return;
            }
            this.logs = new String[iCapacidade];
            TelleviaLogger.getReference().addTraceListener(this);
            active = true;
            TelleviaLogger.getReference().setActive(true);
            this.capacidade = iCapacidade;
        }

        public int mostrarLog(String[] pszLista) {
            if (isVazio())
                throw new TelleviaException("Lista de Logs esta Vazia.");

            if (isCheio()) {
                // When full, the array must be at least capacidade long, even though one slot is
                // unused.
                if (pszLista.length < capacidade)
                    throw new TelleviaException("Array passado por parametro nao tem tamanho suficiente. [" + pszLista.length + " < " + capacidade + "]");
            } else {
                // This count assumes finFila is ahead of iniFila.
                if (pszLista.length < (finFila - iniFila))
                    throw new TelleviaException("Array passado por parametro nao tem tamanho suficiente. [" + pszLista.length + " < " + (finFila - iniFila) + "]");
            }

            int index = iniFila;
            int i = 0;
            do {
                pszLista[i] = logs[index];
                try {
                    // Each copied line waits 5 ms, so 100 lines take about half a second.
                    Thread.sleep(5);
                } catch (InterruptedException e) {

                }
                i++;
                index++;
                index = index % capacidade;
            } while (index != finFila);

            return 0;
        }

        public int resetarLog() {
            // Does nothing if iniciaLog was never called.
            if (logs == null)
                return 0;

            iniFila = 0;
            finFila = 0;

            for (int i = 0; i < logs.length; i++)
                logs[i] = null;

            return 0;
        }

        @Override
        public void traceOcurred(int level, String logger, String message, Date dateTime) {
            // Each line is prefixed with its local time and the logger name.
            enfileira(dateTime.toLocaleString() + ": [" + logger + "] - " + message);
        }
    }
}

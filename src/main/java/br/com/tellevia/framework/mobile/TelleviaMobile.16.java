package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.TecToy;

import com.google.zxing.WriterException;
import com.gardera.gertec.sat.satger.SatGerLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import java.util.Map;

/**
 * Esta classe reúne operações de comunicação, emissão de cupons fiscais (NFC-e, NFS-e e SAT),
 * além da agregação de comandos para impressão e preferências de configuração utilizadas pelo
 * framework Tellevia.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

  public static int numInstances = 1;
  private AComunicacao comm;
  private BMP bmp;
  private NFCe nf;
  private NFSe ns;
  private Sat sat;
  private Context context;
  private Map<String, String> mpConstFramework;
  private boolean iniciadoNFCe = false;
  private boolean iniciadoNFSe = false;
  private boolean iniciadoSAT = false;
  private StringBuilder empPK_Nfce, empCO_Nfce, empCK_Nfce, tipoAmbiente_Nfce; // NFCe Usados para montar o WS
  private StringBuilder empPK_Nfse, empCO_Nfse, empCK_Nfse;
  TecToy tectoy = null;
  private SatCallback satCallback = null;
  private SatGerLib objSatGetecEpson;
  private static boolean isSatNativo;
  public static SatNativo satNativo = null;

  private int cancelarUltimaVenda_SAT(String sAssinatura) {
    try {
      if (!iniciadoSAT) {
        construtorSAT();
      }

      if (sAssinatura.isEmpty()) {
        int nEstadoEmissao = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\EstadoCFe", 1, context));
        if (nEstadoEmissao > 0 && nEstadoEmissao < 5) {
          Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe","0",1, context);
          return 1;
        }
      }

      int nRetornoCupom;
      // Gerar XML
      sat.GerarXmlAuxiliar();
      // Abrir comunicacao
      sat.abrirComunicacao(getContext(),objSatGetecEpson,null,null);
      // Obter versao
      sat.fnVersaoDadosEnt_SAT_Tellevia();
      // Cancelar
      String sRetornoCancelamentoSat = sat.cancelarUltimaVenda(sAssinatura);
      if (sRetornoCancelamentoSat.contains(Utils.D_PIPE)) {
        throw new TelleviaException(-1, sRetornoCancelamentoSat.replace(Utils.D_PIPE,"-"));
      }
      if (satCallback != null) {
        satCallback.XmlRetorno(sRetornoCancelamentoSat);
      }
      // Salvar retorno
      StringBuffer sContent = new StringBuffer();
      String sChaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
      String sCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
      String sNomeArquivo = sCopiaSeguranca.equals("2") ? sChaveConsulta.replace("","") + ".xml" : sChaveConsulta + ".xml";
      sat.gerarArquivoFormatadoCanc_Sat(sNomeArquivo, sContent);
      //Imprime resposta arquivo
      String sImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);

      if (sImpressaoCompleta.equals("2")) {
        nRetornoCupom = 1;
      } else {
        String sImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);

        String sContentFormat;
        if (sImpressora.equals("DARUMADR2100") || sImpressora.equals("") ||
            sImpressora.equals("EPSON") || sImpressora.equals("TECTOY") ||
            sImpressora.equals("") || sImpressora.equals("TECTOY_80"))
          sContentFormat = Utils.retirarAcentuacao(sContent.toString());
        else
          sContentFormat = sContent.toString();

        if (sImpressora.equals("DARUMADR2100") || sImpressora.equals("")) {
          if (sContentFormat.contains("<BMP></BMP>")) {
            fnImprimirLogoBMP();
            sContentFormat = sContentFormat.replace("<BMP></BMP>", "");
          }

          String sUsarQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
          if (sUsarQrcodeBMP.equals("1")) {
            String sPrefixoBMP = "QRCODEBMP";
            int nIndexQrcode = sContentFormat.indexOf(sPrefixoBMP);
            String sParteComprovanteInicial = sContentFormat.substring(0, nIndexQrcode);
            String sParteComprovanteFinal = sContentFormat.substring(nIndexQrcode + sPrefixoBMP.length());
            String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

            enviarComando(sParteComprovanteInicial);
            try {
              fnImprimirQrcodeBMP(urlQRCode);
            } catch (WriterException e) {
            }
            nRetornoCupom = enviarComando(sParteComprovanteFinal);
          } else {
            nRetornoCupom = enviarComando(sContentFormat);
          }
        } else {
          enviarComando(sContentFormat);
          nRetornoCupom = enviarComando("");
        }

        // Confirma_impressao
        int nConfirmacaoImpressao;
        if (!comm.getPszTipoComunicacao().equals("BLUETOOTH") && (!sImpressora.equals("EPSON") || !sImpressora.equals("TECTOY") || !sImpressora.equals("") || !sImpressora.equals("TECTOY_80"))) {
          nConfirmacaoImpressao = comm.fnAguardarTerminoImpressao();

          // Impressora Sem Papel
          if (nConfirmacaoImpressao == -51) {
            throw new TelleviaException(nConfirmacaoImpressao, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
          }
        }
      }

      // Envia o XML de cancelamento se EnviarXML estiver habilitado
      String sEnviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, context);
      if (sEnviarXML.equals("1")) {
        int nRetorno = tEnviarXML_SAT_Tellevia(sNomeArquivo);
        // Se retorno for -14 ou -16 o arquivo e salvo localmente
        if (nRetorno == -14 || nRetorno == -16) {
          Utils.gerarArquivoSAT(sRetornoCancelamentoSat, sNomeArquivo.replace(".xml", ""), context);
          if (nRetornoCupom == 1) return 2;
        } else {
          if (nRetornoCupom == 1) return nRetorno;
        }
        // Se enviar XML estiver como 2 ele ira salvar o arquivo mas nao ira enviar para servidores
      } else if (sEnviarXML.equals("2")) {
        Utils.gerarArquivoSAT(sRetornoCancelamentoSat, sNomeArquivo.replace(".xml", ""), context);
        return 2;
      }

      return nRetornoCupom;
    } catch (TelleviaException e) {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        return e.getCode();
      } else {
        throw e;
      }
    }
  }

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

  // Instanciar Objetos
  // Instancia o Objeto NFCe
  private void construtorNFCe() {
    nf = new NFCe(context);
    iniciadoNFCe = true;
    fnVersaoNT_NFCe_Tellevia(); // Consulta versao da NT
  }

  // Instancia o Objeto NFSe
  private void construtorNFSe() {
    ns = new NFSe(context);
    iniciadoNFSe = true;
  }

  // SAT
  // Instancia o Objeto SAT
  private void construtorSAT() {
    sat = new Sat(context);
    iniciadoSAT = true;
  }

  private void construtorSatNativo() {
    if (satNativo == null) {
      satNativo = new SatNativo(context);
    }

    isSatNativo = true;
  }

  /** Define o parametro da comunicacao com o valor.
	 * #PRIVATE
	 * @param szOpcao Nome da opcao
	 * @param szVal Valor a ser preenchido na opcao
	 */
	private void definirValorComunicacao(String szOpcao, String szVal)
	{
		comm.setParameter(szOpcao, szVal);
	}

  /** Preenche o mapa com identificador de Comunicacao.
   * #PRIVATE
   * @param mpIdentificacao Mapa que recebera as informacoes
   * @param szIdentificacao Identificador de Comunicacao.
   */
  private void definirValorComunicacao(Map<String, String> mpIdentificacao, String szIdentificacao)
  {
    String[] pItems = szIdentificacao.split("");
    if ((pItems.length < 3 || pItems[1].trim().equals("")) && !pItems[1].contains("USB"))
      throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador de Comunicacao.");

    String[] pItem;
    for (int i=2; i<pItems.length; i++) {
      if (pItems[i].trim().equals(""))
        throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + (i-1) + " do identificador de Comunicacao.");

      pItem = pItems[i].split("=");
      if (pItem.length != 2)
        throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + (i-1) + " do identificador de Comunicacao.");
      mpIdentificacao.put(pItem[0].toUpperCase().trim(), pItem[1]);
    }

    if (!mpIdentificacao.containsKey("NOME")) {
      mpIdentificacao.put("NOME", "##" + numInstances);
    }
    mpIdentificacao.put("TIPO", pItems[1].toUpperCase());
  }

  /** Configura o dispositivo TecToy a partir do identificador @DISPOSITIVO.
   * #PRIVATE
   * @param szIdentificador Identificador do dispositivo.
   */
  private void definirValorDispositivo(String szIdentificador)
  {
    String[] pItems = szIdentificador.split("@DISPOSITIVO|\\(|\\)|;");
    if (pItems.length < 3)
      throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @DISPOSITIVO. Pelo menos um deve ser configurado.");

    String szNome, szValor;
    int nIndex;
    for (int i=2; i<pItems.length; i++) {
      if (pItems[i].trim().equals(""))
        throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --i + " do identificado @DISPOSITIVO.");

      nIndex = pItems[i].indexOf('=');
      if (nIndex <= 0)
        throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --i + " do identificado @DISPOSITIVO.");

      szNome = pItems[i].substring(0, nIndex);
      szValor = pItems[i].substring(++nIndex);
      if (szNome.equalsIgnoreCase("NAME")) {
        if (!szValor.equals("")) {
          tectoy = new TecToy(Dispositivo.T2S, context);
        } else {
          tectoy = new TecToy(Dispositivo.K2, context);
        }
      }
    }
  }

  private int envioSATDadosXMLAuxiliar(String sDados, int nPortaComunicacao, boolean bXmlAutomatico) {
    try {
      int nRetorno;
      // Instancia SAT se false
      if (!iniciadoSAT) construtorSAT();
      // Gerar XML
      if (!isSatNativo()) {
        sat.GerarXmlAuxiliar();
      }

      // Abrir comunicacao
      sat.abrirComunicacao(getContext(), objSatGetecEpson, null, null);
      if (!isSatNativo()) {
        //Busca Versao
        sat.fnVersaoDadosEnt_SAT_Tellevia();
      }

      // Enviar Dados
      String sRetornoEnviarDados = sat.enviarDados(sDados, nPortaComunicacao);
      if (satCallback != null) {
        satCallback.XmlRetorno(sRetornoEnviarDados);
      }
      // Salvar retorno
      StringBuffer sContent = new StringBuffer();
      String sChaveConsulta = Utils.pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
      String sCopiaSeguranca = Utils.pesquisarValor("CONFIGURACAO\\CopiaSeguranca", 2, context);
      String sNomeArquivo = sCopiaSeguranca.equals("2") ? sChaveConsulta.replace("","") + ".xml" : sChaveConsulta + ".xml";
      sat.gerarArquivoFormatado_Sat(sNomeArquivo, sContent);

      //Imprime resposta arquivo
      String sContentFormat = "";
      String sImpressaoCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", isSatNativo() ? 2 : 1, context);
      int nRetornoCupom = 0;
      if (sImpressaoCompleta.equals("2")) {
        nRetornoCupom = 1;
      } else {
        String sImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
        if (sImpressora.equals("DARUMADR2100") || sImpressora.equals("") ||
            sImpressora.equals("EPSON") || sImpressora.equals("TECTOY") ||
            sImpressora.equals("") || sImpressora.equals("TECTOY_80"))
          sContentFormat = Utils.retirarAcentuacao(sContent.toString());
        else
          sContentFormat = sContent.toString();

          if (sImpressora.equals("DARUMADR2100") || sImpressora.equals("")) {
            if (sContentFormat.contains("<BMP></BMP>")) {
              fnImprimirLogoBMP();
              sContentFormat = sContentFormat.replace("<BMP></BMP>", "");
            }

            String sUsarQrcodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", isSatNativo() ? 2 : 1, context);
            if (sUsarQrcodeBMP.equals("1")) {
              String sPrefixoBMP = "QRCODEBMP";
              int nIndexQrcodeBMP = sContentFormat.indexOf(sPrefixoBMP);
              String sParteComprovanteInicial = sContentFormat.substring(0, nIndexQrcodeBMP);
              String sParteComprovanteFinal = sContentFormat.substring(nIndexQrcodeBMP + sPrefixoBMP.length());
              String urlQRCode = Utils.pesquisarValor("PROD\\urlQRCode", 2, context);

              enviarComando(sParteComprovanteInicial);
              try {
                fnImprimirQrcodeBMP(urlQRCode);
              } catch (WriterException e) {
              }
              nRetorno = enviarComando(sParteComprovanteFinal);
            } else {
              nRetorno = enviarComando(sContentFormat);
            }
          } else {
            if (tectoy != null) {
              tectoy.imprimir(sContentFormat);
              tectoy.acionarGuilhotina();
              nRetorno = 1;
            } else {
              enviarComando(sContentFormat);
              nRetorno = enviarComando("");
            }
          }

        // Confirma_impressao
        if (!comm.getPszTipoComunicacao().equals("BLUETOOTH") || nRetorno == 0)
          nRetornoCupom = 1;
      }

      // Envia o XML da venda se EnviarXML estiver habilitado
      String sEnviarXML = Utils.pesquisarValor("CONFIGURACAO\\EnviarXML", 2, context);
      if (sEnviarXML.equals("1")) {
        nRetorno = tEnviarXML_SAT_Tellevia(sNomeArquivo);
        // Se retorno for -14 ou -16 o arquivo e salvo localmente
        if (nRetorno == -14 || nRetorno == -16) {
          Utils.gerarArquivoSAT(sRetornoEnviarDados, sNomeArquivo.replace(".xml", ""), context);
          if (nRetornoCupom == 1) return 2;
        } else {
          if (nRetornoCupom == 1) return nRetorno;
        }
        // Se enviar XML estiver como 2 ele ira salvar o arquivo mas nao ira enviar para servidores
      } else if (sEnviarXML.equals("2")) {
        Utils.gerarArquivoSAT(sRetornoEnviarDados, sNomeArquivo.replace(".xml", ""), context);
        return 2;
      }

      return nRetornoCupom;
    } catch (TelleviaException e) {
      if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        return e.getCode();
      } else {
        throw e;
      }
    }
  }

  private String[] envioWSDadosXMLAuxiliar(String sXML, String sDados, String[] szRetorno, boolean bXmlAutomatico, boolean automatico) {
    try {
      if (!iniciadoNFCe) {
        construtorNFCe();
      }

      String[] szRetormoAux = new String[1];

      // Chama somente o que e usado para montar o WS (Varivais globais)
      memorizarInformacoesEnvioNfce();
      int nTpAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());
      szRetormoAux[0] = sXML;

      char[] sValFormatar = new char[100];
      Utils.retornarValorTag("CONFIGURACAO\\Emissor", sValFormatar, 1, context);
      if (new String(sValFormatar).trim().equals("ELGIN")) {
        if (!szRetormoAux[0].contains("<Consulta>")) {
          wsEnviarCupomNFCeElgin(szRetormoAux,
                                 empPK_Nfce.toString(),
                                 empCO_Nfce.toString(),
                                 empCK_Nfce.toString(),
                                 sDados, "1.0", 1, szRetorno,
                                 nTpAmb, bXmlAutomatico, automatico);
        }
      } else {
        wsEnviarCupomNFCe(szRetormoAux,
                          empPK_Nfce.toString(),
                          empCO_Nfce.toString(),
                          empCK_Nfce.toString(),
                          sDados, "1.0", 1, szRetorno,
                          nTpAmb, bXmlAutomatico, automatico);
      }

      if (bXmlAutomatico) {
        if (!sXML.contains("<Consulta>") && !sXML.contains("</Consulta>")) {
          nf.fnPreencherInfoEstendida();
        }
      }

      return szRetorno;
    } catch (TelleviaException e) {
      throw e;
    }
  }

  private String[] envioWSDadosXMLAuxiliar(String[] szRetorno, String sDados, int nFuncao, boolean bXmlAutomatico, boolean auto) {
    try {
      if (!iniciadoNFCe) {
        construtorNFCe();
      }

      String[] szRetormoAux = new String[nFuncao];

      // Chama somente o que e usado para montar o WS (Varivais globais)
      memorizarInformacoesEnvioNfce();
      int nTpAmb = Integer.valueOf(tipoAmbiente_Nfce.toString());

      // Chama Metodo para envio de ws para cada uma funcao
      wsEnviarCupomNFCe(szRetorno, empPK_Nfce.toString(),
          empCO_Nfce.toString(),
          empCK_Nfce.toString(),
          sDados, "1.0", nFuncao,
          szRetormoAux, nTpAmb, bXmlAutomatico, auto);

      if (bXmlAutomatico) {
        nf.preencherInfoRetWS(szRetormoAux[0], nTpAmb, 1, context);
        if (!Utils.retWS[1].equals("")) {
          // Salva Ultimo protocolo autorizado
          Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", Utils.retWS[1], 1, context);
        }
      }

      return szRetormoAux;
    } catch (TelleviaException e) {
      throw e;
    }
  }

  private String fnConsultaNFSe(String szRetorno, String sDados) {
    try {
      String[] szRetormoAux = new String[1];

      wsEnviarCupomNFSe(szRetorno,
          empPK_Nfse.toString(),
          empCO_Nfse.toString(),
          empCK_Nfse.toString(),
          szRetormoAux,
          sDados, true, false);

      ns.preencherInfoRetWS(szRetormoAux[0], 2, 0, context);

      return szRetormoAux[0].trim();
    } catch (TelleviaException e) {
      throw new TelleviaException(-1, "Erro ao consultar NFSe");
    }
  }

  /**
   * Funcao utilizada para imprimir um banner(Logo Marca dagua, Propagada, Informacoes) BMP.
   *
   * @return un Codigo com o resultado da operacao.
   */
  private int fnImprimirLogoBMP() {
    // Commands for the LF
    final byte[] Command_selectImage = {0x1B, 0x2A};
    final byte[] Command_CarriageReturn = {0x1B, 0x33};
    byte[] Command_BUFFER = {};

    try {
      // Cria objeto BMP se for nulo
      if (bmp == null) bmp = new BMP();

      String szCaminhoLogo = Utils.pesquisarValor("CONFIGURACAO\\LocalLogo", isSatNativo() ? 2 : 1, context);
      if (szCaminhoLogo.isEmpty()) {
        String szImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
        if (szImpressora.equals("EPSON") || szImpressora.equals("TECTOY") || szImpressora.equals("") || szImpressora.equals("TECTOY_80")) {
          return 1;
        } else {
          enviarComando("");
          return 1;
        }
      }

      try {
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(new File(szCaminhoLogo)));
        BitSet image_dots = bmp.getBitsImageData(image);
        byte Nl = (byte) (image.getWidth() & 0xFF);
        byte Nh = (byte) ((image.getWidth() >> 8) & 0xFF);

        byte[] Command_selectImageCmd = bmp.buildPOSCommand(Command_selectImage, (byte) 33, Nl, Nh);
        byte[] init = bmp.buildPOSCommand(Command_CarriageReturn, (byte) 24);
        byte[] finalise = bmp.buildPOSCommand(Command_CarriageReturn, (byte) 30);

        //puts the printer in line mode with a distance of 24 for the image
        enviarComando(init);

        for (int k = 0; k < image.getHeight(); k += 24) {

          // sends the print command and the width of the image
          enviarComando(Command_selectImageCmd);

          // building the pixels matrix to be sent
          byte[] matrix_command = new byte[image.getWidth() * 3];

          int index = 0;
          // traverses the image
          for (int x = 0; x < image.getWidth(); x++) {
            // Traverses the image, The data must be passed vertically in bytes of 8
            // Therefore if the image is not height%8=0, the pixels in excess are blank '0'

            for (int dest = 0; dest < 3; dest++) {
              byte byte_slice = 0x00;
              for (int pixel = 0; pixel < 8; pixel++) {
                byte_slice <<= 1;
                int index_bits = 8 * (k / 8 + dest) * image.getWidth() + x + pixel * image.getWidth();
                if (index_bits < image_dots.length()) {
                  if (image_dots.get(index_bits)) {
                    byte_slice |= (byte) 1;
                  }
                }
              }
              // adds the byte built to the string for later sending
              matrix_command[index + dest] = byte_slice;
            }

            //Looping for draw X axis
            index += 3;
          }//Looping for draw Y axis
          // sends and prints the array built with the image in a single block
          enviarComando(matrix_command);

          enviarComando(Command_BUFFER);
          Thread.sleep(50);
        }

        // sends the command to keep working after the image, as well as the command to return the line to 30
        enviarComando(finalise);

        Thread.sleep(100);
      } catch (FileNotFoundException e) {
      }

      return 1;
    } catch (Exception exc) {
      return 0;
    }
  }

  // QRCODE BMP
  private int fnImprimirQrcodeBMP(String sDados) throws WriterException {
    // Commands for the LF
    final byte[] Command_selectImage = {0x1B, 0x2A};
    final byte[] Command_CarriageReturn = {0x1B, 0x33};
    byte[] Command_BUFFER = {};

    try {
      // Cria objeto BMP se for nulo
      if (bmp == null) bmp = new BMP();
      Bitmap imageQrcode = bmp.fnGerarQrcodeBMP(sDados);
      BitSet image_dots = bmp.getBitsImageData(imageQrcode);
      byte Nl = (byte) (imageQrcode.getWidth() & 0xFF);
      byte Nh = (byte) ((imageQrcode.getWidth() >> 8) & 0xFF);

      byte[] Command_selectImageCmd = bmp.buildPOSCommand(Command_selectImage, (byte) 33, Nl, Nh);
      byte[] init = bmp.buildPOSCommand(Command_CarriageReturn, (byte) 24);
      byte[] finalise = bmp.buildPOSCommand(Command_CarriageReturn, (byte) 30);

      //puts the printer in line mode with a distance of 24 for the image
      enviarComando(init);

      for (int k = 0; k < imageQrcode.getHeight(); k += 24) {

        // sends the print command and the width of the image
        enviarComando(Command_selectImageCmd);

        // building the pixels matrix to be sent
        byte[] matrix_command = new byte[imageQrcode.getWidth() * 3];

        int index = 0;
        // traverses the image
        for (int x = 0; x < imageQrcode.getWidth(); x++) {
          // Traverses the image, The data must be passed vertically in bytes of 8
          // Therefore if the image is not height%8=0, the pixels in excess are blank '0'

          for (int dest = 0; dest < 3; dest++) {
            byte byte_slice = 0x00;
            for (int pixel = 0; pixel < 8; pixel++) {
              byte_slice <<= 1;
              int index_bits = 8 * (k / 8 + dest) * imageQrcode.getWidth() + x + pixel * imageQrcode.getWidth();
              if (index_bits < image_dots.length()) {
                if (image_dots.get(index_bits)) {
                  byte_slice |= (byte) 1;
                }
              }
            }
            // adds the byte built to the string for later sending
            matrix_command[index + dest] = byte_slice;
          }

          //Looping for draw X axis
          index += 3;
        }//Looping for draw Y axis
        // sends and prints the array built with the image in a single block
        enviarComando(matrix_command);

        enviarComando(Command_BUFFER);
        Thread.sleep(50);
      }

      // sends the command to keep working after the image, as well as the command to return the line to 30
      enviarComando(finalise);

      Thread.sleep(100);
      return 1;
    } catch (Exception exc) {
      return 0;
    }
  }
}

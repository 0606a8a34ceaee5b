package br.com.tellevia.framework.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.BMP;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;
import br.com.brirelor.tectoy.TecToy;
import br.com.sweda.satserial.DLLSATSERIAL;
import com.gardera.gertec.sat.satger.SatGerLib;
import dimep.DimepDriver;
import java.util.Map;
import java.util.Random;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import codec.Base64Codec;
import java.util.regex.Pattern;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import soapmodel.SoapElement;
import soapmodel.SoapRequestEnvelope;
import soapmodel.SoapTextValue;
import soaptransport.SoapHttpTransport;
import android.util.Base64;
import br.com.tellevia.framework.mobile.webservice.ElginNFCeServiceWs;
import org.json.JSONObject;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import soap.SoapRequest;
import soap.XmlElement;
import soap.XmlValue;
import transport.SoapClient;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import java.util.HashMap;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import com.google.zxing.WriterException;
import lombok.SneakyThrows;
import br.com.tellevia.framework.mobile.sat.PersistenciaJSON;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import br.com.brirelor.tectoy.Dispositivo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.BitSet;
import br.com.brirelor.tectoy.service.BytesUtil;
import br.com.brirelor.tectoy.service.TecToyService;
import java.io.UnsupportedEncodingException;
import android.graphics.Matrix;
import br.com.tellevia.framework.mobile.exception.TelleviaECFException;
import br.com.tellevia.framework.mobile.log.listeners.ITraceListener;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	/**
	 * Version parts of the framework; the names say build 4, major 6, minor 12.
	 */
	private static final int BUILD_VERSION = 4;
	private static final int MAJOR_VERSION = 6;
	private static final int MINOR_VERSION = 12;
    
	/**
	 * This flag guards lazy construction of nf. Every NFC-e method checks it before touching nf,
	 * so nf must not be used before the check runs.
	 */
	/**
	 * Guards construtorNFCe so the NFCe object is built only on the first NFC-e call that finds
	 * this flag false.
	 */
    /**
     * Set by the lazy construction path. Every NFCe method checks it first, so nf is built on the
     * first call rather than when this object is created.
     */
    //Trigger de Inicializacao da NFCe
	private boolean iniciadoNFCe = false;
	/**
	 * This flag plays the same role for ns that iniciadoNFCe plays for nf.
	 */
	// Variaveis relativas
	// a emissao de NFSe
	private boolean iniciadoNFSe = false;
    /**
     * Set once construtorSAT has run, so later calls skip initialization.
     */
    //Trigger de Inicializacao do SAT
	private boolean iniciadoSAT = false;
	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;
	private boolean blFlagAplicaComunicacao = false;
	private int iTimeout =  10000;

    //SAT 
	private Sat sat;
	// NFC-e
	// NFC-E
    //NFCE
	private NFCe nf;
	// NFS-E
	private NFSe ns;
	private BMP bmp;

	/** Objeto que contem o contexto */
	private Context context;
	/** Objeto que faz o gerenciamento do log */
	private LogMemoria logMemoria;
	/**
	 * This map holds framework settings and is read for TRATAEXCECAO in every catch block. It
	 * stays null until something fills it, and while null any caught exception becomes a
	 * NullPointerException.
	 */
	private Map<String, String> mpConstFramework;
	private String nomeFachada;
   /**
    * Atributos
    * ############################################
    * ############################################
    */
	//Conexao
    //comunicacao
    //VARIAVEIS
	/**
	 * Declaração do comunicador.
	 */
	private AComunicacao comm;
	private Random r = new Random();

	private PrinterManager mPrinterManager;
	/** Tipo de Ambiente para emissão de nota de NFC-e */
    private StringBuilder tipoAmbiente_Nfce, nomeImpressora_Nfce; 
    /**
     * Credentials passed to the WebService calls. rStatusWS_NFCe and rValidadeCertificado_NFCe
     * fill them through memorizarInformacoesEnvioNfce before use.
     */
	/** Variavel que armazena a Chave Privada */
	/** Variavel que armazena o Coigo da Operacao */
	/** Variavel que armazena o C&oacute;digo chave */
  // NFCe Usados para montar o WS
    private StringBuilder empPK_Nfce, empCK_Nfce, empCO_Nfce,
			empPK_Nfse, empCK_Nfse, empCO_Nfse;
		
	private static final int 
		OUTRO = 0,
		ECF = 1;
	
    private String pszTipoEnvio = null;
    /**
     * Hex digits in value order, so a digit's index is its numeric value, for example 'A' is at
     * 10.
     */
    private static String hexStr = "0123456789ABCDEF";
    /**
     * Four-bit binary text per nibble value, indexed 0 to 15; index 10 gives "1010".
     */
    private static String[] binaryArray = { "0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111" };    
    
	/**
	 * Variavel que contem o numero da proxima fachada a ser criada,
	 * incrementada a cada nova fachada
	 */
	public static int numInstances = 1;
	
    /* Define as dll's que serao utilizadas */
    private DimepDriver objDimep;
    private DLLSATSERIAL objSweda;
    private SatGerLib objSatGetecEpson;

	//SAT
	/**
	 * Static, so every instance of this class shares the same SAT engine.
	 */
    /**
     * Static, so every TelleviaMobile instance in the process shares one SAT back end. The SAT
     * methods call construtorSatNativo() on every call, not just the first.
     */
    /* Para Sat nativo */
    public static SatNativo satNativo;
    private static boolean isSatNativo;
	/** Valor passado a preDispatch/posDispatch no envio de comandos */
	private int dispatchEnvio = 20000, dispatchResposta = 20000, dispatchParametro = 30000;

	// Impressora TecToy
	TecToy tectoy = null;
	private SatCallback satCallback = null;

	/**
	 * Bound to the main looper, so posted messages run on the UI thread; it adds nothing beyond
	 * the default handling.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

    /**
     * Any TelleviaException from the date and time check is rethrown on whichever thread runs this.
     */
    Runnable thVersaoNT = new Runnable() {
        @Override
        public void run() {
            try {
                char buffer[] = new char[500];
                eCompararDataHora_NFCe(buffer);
            } catch (TelleviaException e) {
                throw  e;
            }
        }
    };

	private int GerarArquivoFormatadoCanc_NFCe(String pszXmlNFe, String pszProtNFe, 
			String pszRetCancNFe, boolean ctg) {
		
		// The protocol argument is logged as an empty string, not its value.
		log(1, "GerarArquivoFormatadoCanc_NFCe(" + pszXmlNFe + ", " + "" + ", " + 
				pszRetCancNFe + ", " + ctg + ")");
		
		try {
			// NFC-e state is built lazily on first use.
			if (!iniciadoNFCe) {
				construtorNFCe();
			}			
			
			nf.GerarXmlAuxiliar();
			StringBuffer pszBufferOut = new StringBuffer();
			nf.gerarArquivoFormatadoCancNFCe(pszXmlNFe, pszProtNFe, pszBufferOut, pszRetCancNFe, ctg);

		    // The first test reads the configured printer from the registry; the others use the
		    // NFC-e printer name.
		    String strGrafico = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);

		    // Normaliza string para evitar erro de acentuacao
			if (strGrafico.equals("DARUMADR2100") ||
					this.nomeImpressora_Nfce.toString().equals("DRM380") ||
					this.nomeImpressora_Nfce.toString().equals("EPSON") ||
					this.nomeImpressora_Nfce.toString().equals("TECTOY") ||
					this.nomeImpressora_Nfce.toString().equals("Q4") ||
					this.nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
				// Accents are stripped, and a bare <BMP></BMP> marker triggers the logo print
				// before the marker is removed.
				pszBufferOut = new StringBuffer(Utils.retirarAcentuacao(pszBufferOut.toString()));
				if (pszBufferOut.indexOf("<BMP></BMP>") > -1 ){
					fnImprimirLogoBMP();
					pszBufferOut = new StringBuffer(pszBufferOut.toString().replace("<BMP></BMP>", ""));
				}
			}
			
		    // An ImpressaoCompleta value of "2" means format only, with no printing.
		    String strVazio = "2";
		    String strImpCompleta = Utils.pesquisarValor("CONFIGURACAO" +
		    				"\\" + "ImpressaoCompleta",
		    				1, context);
			    
			// Imprimir o arquivo formatado
		    if (!strImpCompleta.equals(strVazio)) {
				if (this.nomeImpressora_Nfce.toString().equals("M10")) {
	        			pszBufferOut = new StringBuffer(Utils.retirarAcentuacao(pszBufferOut.toString()));
	        			pszBufferOut = new StringBuffer(pszBufferOut.toString().replace("------------------------------------------------", ""));
	        			// One PrinterManager is created on first use and reused by later calls on
	        			// this object.
	        			if (mPrinterManager == null) {
							mPrinterManager = new PrinterManager(context, TelleviaMobile.this);
		        			mPrinterManager.onPrinterStart();
	        			}
	        			
	        			// The argument is a regex; the escaped '<' still matches the literal
	        			// marker. Only the last non-empty piece is printed.
	        			String[] sstrAux = pszBufferOut.toString().split("\\<BMP></BMP>");
	        			Log.i("PrintManager", "sstrAux != null");
	        			if (sstrAux != null) {
	        				// Usa o ultimo trecho nao vazio
	        				String strDANFe = "";
	        				for (int i = 0, len = sstrAux.length; i < len; i++) {
	        					String strAux = sstrAux[i];
	        					if (!strAux.isEmpty()) {
	        						strDANFe = strAux;
	        					}
	        				}
	        				final String finalArquivoFormat1 = strDANFe;
	        				
							// Printing runs on the pool, so this method returns 1 before the data
							// reaches the printer, and print errors are only logged.
							ThreadPoolManager.getInstance().executeTask(new Runnable() {
	        				    @Override
	        				    public void run() {
									try {
					    				Log.i("PrintManager", "Dentro do loop");
					    				mPrinterManager.sendRAWData(finalArquivoFormat1.getBytes());
		        						// GS V 1 is the ESC/POS cut command, sent after the
		        						// document.
		        						mPrinterManager.sendRAWData(((char) 0x1D + "" + (char) 0x56 + "" + (char) 0x01).getBytes());
									} catch (Exception e) {
										e.printStackTrace();
									}
	        				    }
	        				});
	                	}	        	    	        		
	        		} else {
	        			// iRet stays 0 on the TecToy path, so only enviarComando can report the -1
	        			// failure.
	        			int iRet = 0;
			        	if (null != tectoy) {
			        		tectoy.imprimir(pszBufferOut.toString());
						} else {
							iRet = enviarComando(pszBufferOut.toString());
							if (this.nomeImpressora_Nfce.toString().equals("EPSON")) {
								// The 50 ms pause lets the text go out before the ESC m cut
								// command.
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								iRet = enviarComando("\033" + "m" + '\n');
							}
							if (this.nomeImpressora_Nfce.toString().equals("Q4")) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								iRet = enviarComando('\033' + "m" + '\n');
							}
						}
		        		// A result of -1 from enviarComando means the printer could not be
		        		// reached.
		        		if (-1 == iRet)
		        			throw new TelleviaException(0,"Falha na comunicacao com a impressora");
				 }
			}

			log(16, 
					"GerarArquivoFormatadoCanc_NFCe(" + 1 + ")");
			return 1;
			
		} catch (TelleviaException e) {			
			// Unless TRATAEXCECAO is "FALSE" the exception is rethrown; otherwise its code becomes
			// the return value.
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionLogMessage.build(e, new StringBuilder("GerarArquivoFormatadoCanc_NFCe("), ")"));
				throw e;
			}else{
				log(16, ExceptionReturnMessage.build(e, new StringBuilder("GerarArquivoFormatadoCanc_NFCe("), ")"));
				return e.getCode();
			}
		}

	}

	private int GerarArquivoFormatadoNF_NFCe(String pszXmlNFe, String pszProtNFe, int tpImp,
			int itemCancelado, StringBuffer pszBufferOut, String pszLinkQrcode, String pszLinkQrcode2) {
		
		// The protocol and the output buffer are logged as empty strings.
		log(1, "GerarArquivoFormatadoNF_NFCe(" + pszXmlNFe + ", " + "" /*nao utilizado*/ + 
					", " + tpImp + ", " + itemCancelado + ", " + "" /*no java eh uma StringBuffer*/ + ", " + pszLinkQrcode + 
					", " + pszLinkQrcode2 + ")");
		
		try {
		 	if (!iniciadoNFCe) {
		 		construtorNFCe();
		 	}
		 	 	
		    nf.GerarXmlAuxiliar();		    		
			nf.gerarArquivoFormatado_Nfce(pszXmlNFe, pszProtNFe, pszBufferOut, pszLinkQrcode, pszLinkQrcode2, itemCancelado);
	
		    String fullImprimir = "";

            fullImprimir = pszBufferOut.toString();
			    	    
	    	// A protocol of "OFFLINE" marks contingency, which makes the M10 path print the extra
	    	// offline copy.
	    	if(pszProtNFe.equals("OFFLINE")){
	    		contingenciaOffline = true;
	    	}
	    	String strVazio = "2";
		    String strImpCompleta = Utils.pesquisarValor("CONFIGURACAO" +
					"\\" + "ImpressaoCompleta",
					1, context);
	    		    	
			/* Imprimir o arquivo formatado */
	        if (strImpCompleta.equals(strVazio)) {
				log(16, "GerarArquivoFormatadoNF_NFCe(" + 1 + ")");
				return 1;
	        }

	        // Qualquer falha durante a impressao retorna 0
	        try {
		        String[] sstrAux = null;
		        // iRet starts at -1, so a printer branch that never assigns it ends in failure.
		        int iRet = -1;
				
				if (this.nomeImpressora_Nfce.toString().equals("NONUS") ||
						this.nomeImpressora_Nfce.toString().equals("DRM380") ||
						this.nomeImpressora_Nfce.toString().equals("TELLEVIA250") ||
						this.nomeImpressora_Nfce.toString().equals("TELLEVIA350") ||
						this.nomeImpressora_Nfce.toString().equals("EPSON") ||
						this.nomeImpressora_Nfce.toString().equals("TECTOY") ||
						this.nomeImpressora_Nfce.toString().equals("TECTOY_80") ||
						this.nomeImpressora_Nfce.toString().equals("Q4") ||
						this.nomeImpressora_Nfce.toString().equals("M10") ||
						this.nomeImpressora_Nfce.toString().equals("DARUMADR2100")) {
					fullImprimir = Utils.retirarAcentuacao(fullImprimir);
	        	}
				
	        	if (this.nomeImpressora_Nfce.toString().equals("NONUS")) {
	        		
	        		// The NONUS layout is cut at the "QTD." and "***" markers. "QTD." must come
	        		// before "***", or substring throws and the method returns 0.
	        		int posCpf = fullImprimir.indexOf("***");
	        		int posNumSerie = fullImprimir.indexOf("QTD.");
	        		
	        		iRet = enviarComando(fullImprimir.substring(0, posNumSerie));
					// The 5 second pauses give the printer time between chunks.
					Thread.sleep(5000);
					enviarComando(fullImprimir.substring(posNumSerie,posCpf));
					Thread.sleep(5000);
					
					String strQRCodeNonus = Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context);           		
	        		enviarBitMapNonus(strQRCodeNonus);
	        		
	        		// The dashed separator marks a second copy; without it the rest from "***" on
	        		// is printed as a single copy.
	        		posNumSerie = fullImprimir.indexOf("------------------------------------------------");
	        		if (posNumSerie > -1) {
	        			enviarComando(fullImprimir.substring(posCpf,posNumSerie).replace("*", ""));
	        			fullImprimir = fullImprimir.substring(posNumSerie);
	        			posCpf = fullImprimir.indexOf("***");
	            		posNumSerie = fullImprimir.indexOf("QTD.");
	            		
	            		enviarComando(fullImprimir.substring(0, posNumSerie).replace("------------------------------------------------", ""));
	    				Thread.sleep(5000);
	    				enviarComando(fullImprimir.substring(posNumSerie,posCpf));
	    				Thread.sleep(5000);
	    				
	            		enviarBitMapNonus(Utils.fnLerArquivoTexto("ComandoQRCodeNonus.txt", context));
	    				
	    				fullImprimir = fullImprimir.substring(posCpf, fullImprimir.length());
					} else {
						fullImprimir = fullImprimir.substring(posCpf, fullImprimir.length());
					}
	        		enviarComando(fullImprimir.replace("***", ""));
	        		enviarComando("\n\n\n\n");
	        	}
	        	else if (this.nomeImpressora_Nfce.toString().equals("M10")) {
	        			
						if (mPrinterManager == null) {
							mPrinterManager = new PrinterManager(context, TelleviaMobile.this);
		        			mPrinterManager.onPrinterStart();
	    				}
	        			fullImprimir = fullImprimir.replace("------------------------------------------------", "");
						// Values are copied into finals so the pooled task reads them as they are
						// now.
						final boolean ctg = contingenciaOffline;        			
	        			final String finalFullImprimir = fullImprimir;
	        			
	        			// The first non-empty piece fills the normal copy, and any later one fills
	        			// the offline copy, each overwriting the last.
	        			sstrAux = finalFullImprimir.split("\\<BMP></BMP>");
	        			Log.i("PrintManager", "sstrAux != null");
	        			if (sstrAux != null) {
	        				final String finalArquivoFormat1;
	        				final String finalArquivoFormat2;
	        				final String finalArquivoFormat3;
	        				final String finalArquivoFormat4;
	        				final String finalArquivoFormat5;
	        				final String finalArquivoFormat6;
	        				String strBufferAntesQrcode = "", strLinkQrcode = "", strBufferDepoisQrcode = "";
	        				String strBufferAntesQrcodeOff = "", strLinkQrcodeOff = "", strBufferDepoisQrcodeOff = "";
	        				// O primeiro trecho vai para a via normal, os seguintes para a via offline
	        				boolean primeiraVia = true;
	        				
	        				for (int i = 0, len = sstrAux.length; i < len; i++) {
	        					String strDANFe = sstrAux[i];
	        					Log.i("PrintManager", "strDANFe.isEmpty() == false");
	        					if (!strDANFe.isEmpty()) {
	        						try {
	        							strDANFe = strDANFe.replace("<BMP></BMP>", "");
		            					// Encontra a  linha com o valor do qrcode
		        						int posQrcode = strDANFe.indexOf("QRCODEBMP");
		        						if (primeiraVia) {
		        							strBufferAntesQrcode = strDANFe.substring(0, posQrcode);
		        							strBufferDepoisQrcode = strDANFe.substring(posQrcode+9);
		        							// The QR code content comes from the urlQRCode
		        							// setting, not from the document text.
		        							strLinkQrcode = Utils.pesquisarValor("NFCE\\" + "urlQRCode",
		        									1, context);
		        							primeiraVia = false;
		        						} else {
		        							strBufferAntesQrcodeOff = strDANFe.substring(0, posQrcode);
		        							strBufferDepoisQrcodeOff = strDANFe.substring(posQrcode+9);
		        							strLinkQrcodeOff = Utils.pesquisarValor("NFCE\\" + "urlQRCode",
		        									1, context);
		        						}
	        						} catch (Exception e) {
	        							Log.i("PrintManager", e.getMessage());
	        						}
	        					}
			        		}   			        				
	        				
							finalArquivoFormat4 = strBufferAntesQrcode;
							finalArquivoFormat5 = strLinkQrcode;
							finalArquivoFormat6 = strBufferDepoisQrcode;
							
							finalArquivoFormat1 = strBufferAntesQrcodeOff;
							finalArquivoFormat2 = strLinkQrcodeOff;
							finalArquivoFormat3 = strBufferDepoisQrcodeOff;
							ThreadPoolManager.getInstance().executeTask(new Runnable() {
			    				@Override
			    				public void run() {
			    					try {
			    						Log.i("PrintManager", "Dentro do loop");
			    						mPrinterManager.sendRAWData(finalArquivoFormat4.getBytes());
			    						// Prints the QR code between the text before and after the
			    						// marker; 200 is passed as the size argument.
			    						mPrinterManager.printQRCode(finalArquivoFormat5, 0, 200);
			    						mPrinterManager.sendRAWData(finalArquivoFormat6.getBytes());
				        				mPrinterManager.sendRAWData(((char) 0x1D + "" + (char) 0x56 + "" + (char) 0x01).getBytes());
				        				// Via de contingencia offline
										if (ctg) {
											mPrinterManager.sendRAWData(finalArquivoFormat1.getBytes());
											mPrinterManager.printQRCode(finalArquivoFormat2, 0, 200);
											mPrinterManager.sendRAWData(finalArquivoFormat3.getBytes());
					        				mPrinterManager.sendRAWData(((char) 0x1D + "" + (char) 0x56 + "" + (char) 0x01).getBytes());
										}
			    					} catch (Exception e) {
			    						e.printStackTrace();
			    					}
			    				}
			    			});
		        		}	        	    
					}
	        	else if (this.nomeImpressora_Nfce.toString().equals("DASCOM")) {
	        		// Element 0 is the first copy, and element 2 is a second copy or null. When it
	        		// is null, element 1 is printed without markers or line breaks.
	        		String[] dascomStr = nf.trataLayoutNonus(fullImprimir);
	        		
	        		iRet = enviarComando(dascomStr[0]);				
					enviarBitMapNonus("QRCODEDASCOM.bmp");
					String charCut = "\n";
					if (dascomStr[2] != null) {
						enviarComando("\n");
						Thread.sleep(2000);
						enviarComando(dascomStr[2]);
						enviarBitMapNonus("QRCODEDASCOM.bmp");
						// The line breaks sent last feed the paper; two are used after a second
						// copy.
						charCut = "\n\n";
					} else {
						enviarComando(dascomStr[1].replace("***", "").replace("\n", "").replace("\r", ""));
					}
					enviarComando(charCut);
					
	        	} else if (this.nomeImpressora_Nfce.toString().equals("DARUMADR2100") ||
						this.nomeImpressora_Nfce.toString().equals("DRM380") ||
						this.nomeImpressora_Nfce.toString().equals("EPSON") ||
						this.nomeImpressora_Nfce.toString().equals("TECTOY") ||
						this.nomeImpressora_Nfce.toString().equals("Q4") ||
						this.nomeImpressora_Nfce.toString().equals("TECTOY_80")) {
					fullImprimir = fullImprimir.replace("------------------------------------------------", "");
					// Each non-empty piece gets its own logo and is printed as a separate copy.
					String[] sstrAux2 = fullImprimir.split("<BMP></BMP>");
					String strAux = "";
	                
				    if (sstrAux2 != null) {
	        			for (String strb2 : sstrAux2) {
	        				if (!strb2.isEmpty()) {
					            // Chama a funcao de imprimir logo
	        				    fnImprimirLogoBMP();
	                            strb2 = strb2.replace("<BMP></BMP>", "");
					            // Verifica se imprime qrcode da danfe
					            char[] imprimeQrc = new char[10];
					            
					            regRetornarValor_NFCe("CONFIGURACAO\\QrcodeBMP", imprimeQrc);
								strAux = new String(imprimeQrc);
					            // With QrcodeBMP set to 1 the QR code is drawn as a bitmap at the
					            // QRCODEBMP marker; otherwise the text is sent as is.
					            if (strAux.equals("1")) {    				            		
				            		int posQrcode = strb2.indexOf("QRCODEBMP");
					                String strMensagem = strb2.substring(0, posQrcode); 
					                String strMensagem2 = strb2.substring(posQrcode+9);
					                strAux = Utils.pesquisarValor("NFCE\\" + "urlQRCode",
											1, context);
					                enviarComando(strMensagem);
					                fnImprimirQrcodeBMP(strAux);
					                iRet = enviarComando(strMensagem2);
								} else {
									if (null != tectoy) {
										tectoy.imprimir(strb2);
										tectoy.acionarGuilhotina();
										iRet = 0;
									} else {
										iRet = enviarComando(strb2);								
									}								
									
									if (this.nomeImpressora_Nfce.toString().equals("EPSON")) {
										Thread.sleep(50);
										iRet = enviarComando("\033" + "m" + '\n');
									}
									if (this.nomeImpressora_Nfce.toString().equals("Q4")) {
										Thread.sleep(50);
										iRet = enviarComando('\033' + "m" + '\n');
									}
								}
				            		
	        				}
	        			}
				   	}
		        } else {
	            	// Printers not listed above get the whole text, minus separators, in one send.
	            	iRet = enviarComando(fullImprimir.replace("------------------------------------------------", ""));
	            }
		        if (iRet == -1){
	        		throw new TelleviaException(0,"Falha na comunicacao com a impressora");
	            }
	        } catch (Exception e) {
	        	e.getMessage();
	        	log(16, "GerarArquivoFormatadoNF_NFCe(" + 0 + ")");
	        	return 0;
	        }
	
			log(16, "GerarArquivoFormatadoNF_NFCe(" + 1 + ")");
			return 1;
				
		} catch ( TelleviaException e) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16,  ExceptionLogMessage.build(e, new StringBuilder("GerarArquivoFormatadoNF_NFCe("), ")"));
				throw  e;
			}else{
				log(16,  ExceptionReturnMessage.build(e, new StringBuilder("GerarArquivoFormatadoNF_NFCe("), ")"));
				return (e.getCode());
			}
		}

	}

	private int GerarArquivoFormatadoNF_NFSe() {
		
		log(1, "GerarArquivoFormatadoNF_NFSe()");
		
	 	try {
	 	 	// The formatted NFS-e text is read back as a String before any printing.
	 	 	String pszBufferOut = "";
	 	 	
	 	 	if (!iniciadoNFSe) {
	 	 		construtorNFSe();
		 	}
	 	 	ns.GerarXmlAuxiliar();
	 	 	pszBufferOut = ns.gerarArquivoFormatado_Nfse().toString();

	 	 	String strVazio = "2";
		    // ImpressaoCompleta "2" skips printing here too. This key is under NFSe and read with
		    // 0 instead of 1.
		    String strImpCompleta = Utils.pesquisarValor("NFSe" + 
		    				"\\" + "ImpressaoCompleta",
		    				0, context);	
	 	    /* Imprimir o arquivo formatado */
		    if (!strImpCompleta.equals(strVazio)) {
		    	int iRet = enviarComando(pszBufferOut);
	        	// On this path any result other than 0 from enviarComando counts as an error.
	        	if (iRet != 0) 
	        		throw new TelleviaException(0,"Erro ao comunicar com a impressora");
		    }
                
			log(16, "GerarArquivoFormatadoNF_NFSe(" + 1 + ")");
			return 1;
	 			 		
	 	} catch ( TelleviaException e) { 
	 		String aux = e.getMessage();          
			// When the link is down and Utils.erro is 1, a communication error is thrown whatever
			// TRATAEXCECAO says.
			if (!comm.isConnected() && Utils.erro == 1){
				throw new TelleviaException(0,"Erro de comunicacao com a impressora");
			}
	 		if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
	        	log(16, ExceptionLogMessage.build(e, new StringBuilder("GerarArquivoFormatadoNF_NFSe("), ")"));
	        	// The rethrown exception keeps only the message text, prefixed with "Erro: ".
	        	throw new TelleviaException("Erro: "+aux);
			}else{
				log(16, ExceptionReturnMessage.build(e, new StringBuilder("GerarArquivoFormatadoNF_NFSe("), ")"));
				return e.getCode();
			}			 	
	 	}
	}

	/*
	 * Printer commands are sent through comm, and TelleviaMobile receives PrinterManager callbacks. Most
	 * helpers check the TRATAEXCECAO setting: only the exact value "FALSE" swallows a failure. Any
	 * other value rethrows it.
	 */

	/**
	 * Polls the printer status until it reports a settled state. The buffer must hold at least 7
	 * chars, because byte 6 carries the status. Returns the respostaComando result on success, or
	 * -1 if the send or the read fails.
	 */
	private int aguardaCompactacao(char[] buffer) {

		log(1, "aguardaCompactacao()");

		int ret = 0;

		// The two-byte status query 0x1D 0x06 is re-sent on every loop pass. The loop only ends on
		// a recognised status, a read failure or a failed send.
		char[] status = {0x1D, 0x06};
		String sConteudo = new String(status);
		// enquanto o comando de status for enviado ok, ele eh reenviado a cada consulta
		while (enviarComando(sConteudo) >= 0) {
			log(16, "Iniciando compactacao..");

			// buffer de retorno limpo
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = ' ';
			}
			// pega a resposta do comando
			ret = respostaComando(buffer);

			if (ret < 0) {
				log(16, "aguardaCompactacao(-1)");
				return -1;
			}

			// Status '0' or '8' ends the wait. The extra second gives the printer time before the
			// next command. Any other value is polled again every 200 ms, with no upper bound on
			// retries.
			if (buffer[6] == '0' || buffer[6] == '8') {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					throw new TelleviaException("aguardaCompactacao(" + e.getMessage() + ")");
				}

				log(16, "aguardaCompactacao(" + ret + ", " + Utils.fnCharToString(buffer) + ")");
				return ret;
			} else {
				// Caso desconheça o Status, aguarda 200 milisegundos e consulta novamente
				try {
					Thread.sleep(200);
				} catch (InterruptedException exception) {
					log(16, "aguardaCompactacao(" + exception.getMessage() + ")");
					throw new TelleviaException("aguardaCompactacao [ " + exception.getMessage() + " ]");
				}
			}
		}
		log(16, "aguardaCompactacao(-1)");
		return -1;
	}

	private void definirValorFramework(String configuracoesFramework) {

		// Separo os identificadores dos seus valores utilizando algumas expressao regulares(regex).
		String[] identificadores = configuracoesFramework.split("@FRAMEWORK|\\(|\\)|;");

		// Fewer than 3 pieces means no parameter followed the identifier.
		if (identificadores.length < 3) {
			throw new TelleviaComunicacaoException("Nao foi encontrado parametros para o identificador @FRAMEWORK. Pelo menos um deve ser configurado.");
		}

		for (int i = 2; i < identificadores.length; i++) {

			if (identificadores[i].trim().equals("")) {
				// --i reports the 1-based position of the bad parameter. For example, i = 2 is
				// reported as parameter 1. The exception leaves the loop, so the decrement never
				// affects iteration.
				throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --i
						+ " do identificado @FRAMEWORK.");
			}

			int posSeparador = identificadores[i].indexOf('=');

			// Rejects a piece with no '=' (-1) or with an empty key ('=' at 0).
			if (posSeparador <= 0) {
				throw new TelleviaComunicacaoException("Parametro de inicializacao incorreto! Cheque o parametro " + --i
						+ " do identificado @FRAMEWORK.");
			}

			String chave = identificadores[i].substring(0, posSeparador);
			String valor = identificadores[i].substring(posSeparador + 1);

			// Only keys already present in mpConstFramework are accepted. The key is matched
			// upper-cased and trimmed, but the value is stored untrimmed. An unknown key aborts
			// the whole parse, and earlier pieces stay applied.
			if (mpConstFramework.containsKey(chave.toUpperCase().trim())) {
				mpConstFramework.put(chave.toUpperCase().trim(), valor);

				if (chave.equalsIgnoreCase("LOGMEMORIA")) {
					// A non-numeric value throws NumberFormatException. A positive value starts
					// the memory log with that many lines, 0 closes it, and a negative value
					// changes nothing.
					int nMaxLines = Integer.parseInt(valor);
					// Status do LogMemoria
					if (nMaxLines > 0) {
						logMemoria.iniciaLog(nMaxLines);
					} else if (nMaxLines == 0) {
						logMemoria.fechaLog();
					}
				} else if (chave.equalsIgnoreCase("TIMEOUTWS")) {
					int value = Integer.parseInt(valor);
					setTimeout(value);
				}
			} else {
				throw new TelleviaComunicacaoException("Parametro do identificado @FRAMEWORK inesistente! Parametro[" + chave + "=" + valor + "]");
			}
		}

	}
	
    /**
     * <b>Utilizado para enviar o bitmap ASCII representativo de um QRCode. </b><br/>
     *
     * @param mensagem
     *            Possui valor da string com o bitmap do QRCode correspondente
     *            ser impresso.
     *
     * @return <ul>
     *            <li>Tipo de retorno: sempre -1</li>
     *         </ul>
     *
     * @throws TelleviaComunicacaoException
     *             Dependendo da forma que o framework foi instanciado, e se o
     *             parametro tratarExcecao esta habilitado e uma excecao ocorre,
     *             ela e disparada.
     */
    private int enviarBitMapNonus(String mensagem) {

        log(1, "enviarBitMapNonus(" + mensagem + ", )");

 		// Output is enclosed between preDispatch and posDispatch using dispatchEnvio, which is
 		// 20000 by default. When the exception is swallowed the result is still -1.
 		try {
			comm.produto = 0;
			preDispatch(dispatchEnvio);
			comm.escreverQrCode(mensagem);
			posDispatch(dispatchEnvio);
		} catch (TelleviaComunicacaoException e) {
			String valor = mpConstFramework.get("TRATAEXCECAO");
			if (!valor.equals("FALSE")) {
				log(65536, "enviarBitMapNonus(" + e.getMessage() + ")");
				throw e;
			}
		}

        log(16, "enviarBitMapNonus(-1)");

        return -1;
    }

	 private int enviarReceberComandoInterno(String quadro, char[] buffer) {

        int ret = -1;

        log(1, "enviarReceberComandoInterno(" + quadro + ", )");

        try {
            comm.produto = 0;
            comm.escreverDados(quadro);
            // lerDados reports success as a boolean, which is mapped here to 0 or -1.
            if (comm.lerDados(buffer)) {
                ret = 0;
            }
            else
            	ret = -1;
        } catch (TelleviaComunicacaoException e) {
            String valor = mpConstFramework.get("TRATAEXCECAO");
            if (!valor.equals("FALSE")) {
                log(16, "enviarReceberComandoInterno(" + e.getMessage() + ")");
                throw e;
            }
        }

        if (ret == 0) {
        	log(16, "enviarReceberComandoInterno(" + ret + ")");
            return ret;
        }

        log(16, "enviarReceberComandoInterno(-1)");

        return -1;
    }

	 /**
	  * Generates the XML for note nNroDoc and sends it either to SAT or to the web service.
	  * Returns the print result or the code mapped from retWS[9]. When TRATAEXCECAO is "FALSE",
	  * the exception code is returned instead of the exception being thrown.
	  */
	 private int fnGerarXML (int nNroDoc)
	  {
		  int nRet = -1;
		  String mensagemXMLEnvio = "";
		  String[] mensagemResposta = new String[1];
		  log(1, "fnGerarXML(" + nNroDoc + ")");

		  try
		  {
			 if (!iniciadoNFCe) {
				  construtorNFCe();
			  }

			  // Cleared before sending, so only a contingency raised during this call suppresses
			  // printing.
			  contingenciaOnline = false;

			  mensagemXMLEnvio = nf.fnGerarXMLEnvio(nNroDoc);

			  log(16, "XML gerado [ " + mensagemXMLEnvio + " ]");

			  String bHabilitarSAT = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, context);

			  // The SAT path returns straight away, so the history and numbering steps below never
			  // run for SAT. A result of -51 (no paper) is always raised as an exception.
			  if (bHabilitarSAT.equals("1"))
			  {
				  log(16, "HabilitarSAT [ 1 ]");

				  nRet = envioSATDadosXMLAuxiliar(mensagemXMLEnvio, 1, false);
				  if ( nRet == -51)
					  throw new TelleviaException(nRet,"Erro encontrado: Erro na impressao do CFe. Impressora sem papel");

				  return nRet;
			  }
			  else
			  {
				  String retornoWebService[] = envioWSDadosXMLAuxiliar(mensagemXMLEnvio, nf.fnRetornarDescarteSubstituicao(), mensagemResposta, true, true);

				  String bRegHistoricoXML = Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context);

				  // History saving decodes DocXMLBase64 from the reply and writes it as <access
				  // key>.xml. An empty tag writes nothing.
				  if (bRegHistoricoXML.trim().equals("1"))
				  {
					  log(16, "HistoricoXML [ 1 ]");

					  if (retornoWebService != null)
					  {
						  String documentoXMLBase64 = Utils.fnRetornarValorTagXML(retornoWebService[0].trim(), "DocXMLBase64");
						  if (! documentoXMLBase64.trim().isEmpty())
						  {
							  byte[] bDownBase64 = Base64Codec.decode(documentoXMLBase64);
							  String strDocXMLBase64 = (new String(bDownBase64));

							  String chaveAcessoNota = Utils.fnRetornarValorTagXML(retornoWebService[0].trim(), "DocChaAcesso");

								log(16, "Resposta do webservice OK, gravando arquivo [ " + chaveAcessoNota + ".xml ]");

							  Utils.fnGravarLocalArquivo(strDocXMLBase64, chaveAcessoNota, ".xml", "", 1, context);
						  }
					  }
				  }

				  String bIncrementacaoAutomatica = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);


				  if (bIncrementacaoAutomatica.equals("1"))
				  {
					  log(16, "Numeracao automatica [ 1 ]");

						// The number is read and then written back plus one. For example, nNF 41
						// becomes 42. A non-numeric value throws NumberFormatException.
						int n = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context));
						Utils.RegAlterarValor("IDE\\nNF", String.valueOf(n + 1), 1, context);

					  log(16, "Numero da proxima nota [ " + (n + 1) + " ]");
				  }

				  // verificar se contingenciaOnLine para não gerar os comandos de NFCe
				  if (contingenciaOffline ||  contingenciaOnline) {
					  nRet = -1;

				  } else {
					  nRet = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
							retornoWebService[0],
							48,
							1,
							new StringBuffer(),
							nomeImpressora_Nfce.toString(), "");
				  }
					 // Both 1 and -1 are replaced by the code derived from retWS[9].
					 if (nRet == 1 || nRet == -1) {
						 nRet = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);
					  }
			  }
		  }
		  catch (TelleviaException exception)
		  {
			  String valor = mpConstFramework.get("TRATAEXCECAO");

			  if (!valor.equals("FALSE"))
			  {
				  log(16, "fnGerarXML(" + exception.getMessage() + ")");

				  throw exception;
			  }
			  else
			  {
				  log(16, "fnGerarXML(" + exception.getMessage() + ")");

				  nRet = exception.getCode();

				  return nRet;
			  }
		  }

		  log(16, "fnGerarXML(" + nRet + ")");

		  return nRet;
	  }

	/**
	 * Emits the pending note or cancellation offline and leaves Utils.retWS reporting code -14.
	 * When AvisoContingencia is "1", the method throws even after success, with 1 turned into 2.
	 */
	private int fnTratarContingenciaOffline() {

		int nRet;

		log(16, "Iniciando emissao em contingencia Offline");

		if (! iniciadoNFCe)
			construtorNFCe();

		StringBuffer sbDescontoTag = new StringBuffer();
		String[] resposta = new String[1];

		//Não gerar XMl em caso de Cancelamento na contigencia
		if (getTipoEnvio().equals("CANC")) {

			nf.contingenciaCanc("XMl_Cancelamento.xml");

			nRet = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml",
					resposta[0], nomeImpressora_Nfce.toString(), true);
		} else {

			log(16, "XML gerado em contingencia [ " + nf.fnIniciarContingencia(true) + " ]");

			// "109" is placed in retWS[9] before printing. After printing it is overwritten with
			// "-14".
			Utils.retWS[9] = "109";

			if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context).equals("N")
					&& Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context).equals("1"))
			{
				log(16, "NumeracaoAutomatica [ 1 ]");

				int n = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context));
				Utils.RegAlterarValor("IDE\\nNF", String.valueOf(n + 1), 1, context);

				log(16, "Numero da proxima nota [ " + (n + 1) + " ]");
			}


			String bImpCompleta = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, context);

			// ImpressaoCompleta "2" skips the Bluetooth reconnect. Any other value reconnects
			// before printing. A failed reconnect leaves retWS marked offline and throws code 0.
			if (!bImpCompleta
					.equals("2"))
			{
				String tipoConexao = comm.getPszTipoComunicacao();

				if (tipoConexao != null)
				{
					if (tipoConexao.equals("BLUETOOTH"))
					{
						if (!comm.isConnected())
						{
							try {
								iniciarComunicacao();
							} catch (TelleviaException e) {
								Utils.retWS[9] = "-14";
								Utils.retWS[5] = "Nota emitida em contingencia OffLine";
								throw new TelleviaException(0, "Falha na comunicacao com a impressora.");
							}
						}
					}
				}
			}

			nRet = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
					"OFFLINE",
					48,
					1,
					sbDescontoTag,
					nomeImpressora_Nfce.toString(), "");

			Utils.retWS[9] = "-14";
			Utils.retWS[5] = "Nota emitida em contingencia OffLine";
			contingenciaOffline = false;
		}

		String bAvisoContigencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);

		if (bAvisoContigencia.equals("1")) {
			if (nRet == 1)
				nRet = 2;
			throw new TelleviaException(nRet, "Encerramento realizado em contingencia Offline");
		}

		return nRet;
	}

	/**
	 * Maps a web-service failure, recognised only by the text of its toString(), to a return code
	 * or a thrown TelleviaException. The checks run in order, so an earlier match wins. For example,
	 * "Unable to resolve host" is handled before any timeout text. Several branches set
	 * contingency flags and renumber IDE\nNF before throwing.
	 */
	private int fnVerificarExceptionWS(Exception exceptionWSCall, boolean isNFCe) {

		String chaveAcessoNota;
		String cnpjEmitente;
		String descarte;
		boolean bEnviarDescarte;
		String incrementaStatusNota;
		String descarteSubstituicaoParametros;
		String tipoEmissao;
		int nRet = 1;

		log(1, "Verificando erro ao emitir a nota");

		log(16, "Exception retornada para tratamento = "
				+ exceptionWSCall);

		// Emitters registered in SP never enter contingency. This check runs before anything else,
		// including the reconnect attempt.
		String estado = Utils.pesquisarValor("EMIT\\ENDEREMIT\\UF", 1, context);

		if (estado.equals("SP"))
		{
			throw new TelleviaException(-301, "Erro encontrado: Emissao em " +
                                        "contingencia bloqueada para o emitente (SP)");
		}

		String strMessageDataSocketConnectionServer = exceptionWSCall.toString();

		// Tenta restabelecer a comunicacao caso ela nao esteja ativa
		if (!comm.isConnected())
		{
			// The reconnect is best effort. Any failure is ignored, and classification continues
			// on the original exception.
			try
			{
				Thread.sleep(300);
				comm.iniciar();
			}
			catch (Exception e)
			{
			}
		}

		if (Pattern.compile("(.*?)Unable to resolve host(.*?)").matcher(strMessageDataSocketConnectionServer).find())
		{
			if(isNFCe)
			{
				contingenciaOffline = true;

				nRet = fnIniciarContingencia(-14, "");
				throw new TelleviaException(nRet, "Encerramento realizado em contingencia offline");
			}
			else
				throw new TelleviaException(-14, strMessageDataSocketConnectionServer);
		}

		if ((strMessageDataSocketConnectionServer ).contains("Encerramento com descarte gerado"))
		{
			throw new TelleviaException(7, strMessageDataSocketConnectionServer );
		}

		if (isNFCe && exceptionWSCall.toString().equals("illegal property: Documentos"))
			throw new TelleviaException(-1, "NFCe nao autorizada");

		// HTTP 500 is left alone and returns the default 1.
		if (exceptionWSCall.toString().equals("HTTP request failed, HTTP status: 500"))
		{
			// mantem o retorno padrao
		}
		else
		{
			if (exceptionWSCall.toString().contains("NFCe não autorizada"))
			{
				throw new TelleviaException(-1, exceptionWSCall.toString());
			}
			else if (exceptionWSCall.toString().equals("HTTP request failed, HTTP status: 404"))
			{
				if (isNFCe)
				{
					contingenciaOffline = true;

					nRet = fnIniciarContingencia(-14, "");
					throw new TelleviaException(nRet, "Encerramento realizado em contingencia offline");
				}
				else
					throw new TelleviaException(-14, exceptionWSCall.toString());
			}
			else if (exceptionWSCall.toString().contains("Read timed out") ||
					exceptionWSCall.toString().contains("I/O error during system call, Connection timed out") ||
					exceptionWSCall.toString().contains("timeout"))
			{
				// A cancellation that times out is rebuilt from the saved XMl_Cancelamento.xml and
				// issued offline. A result of 1 is reported as -16.
				if (getTipoEnvio().equals("CANC"))
				{
					log(16, "TIMEOUT do servidor, resposta nao encontrada");

					String chave = "";
					String serie = "";
					String numero = "";
					String justificativa = "";

					String dadosCancelamento = Utils.fnLerLocalArquivo("XMl_Cancelamento.xml", Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context), 1, context);

					numero = Utils.fnRetornarValorTagXML(dadosCancelamento, "NtfNumero");
					serie = Utils.fnRetornarValorTagXML(dadosCancelamento,"NtfSerie");

					chave = Utils.fnRetornarValorTagXML(dadosCancelamento, "ChaAcesso");
					justificativa = Utils.fnRetornarValorTagXML(dadosCancelamento, "EvexJust");

					nRet = tCFCancelarOffLine_NFCe(numero, serie, chave, justificativa);
					if (nRet == 1) {
						nRet = -16;
					}
					log(16, "Cancelamento gerado em contingencia offline");

				}
				else
				{
					// A note already being sent in offline contingency is not processed again and
					// returns -16.
					if (nf.bEnvioContingenciaOffline)
					{
						nRet = -16;
					}
					else
					{
						log(16, "TIMEOUT do servidor, resposta nao encontrada");

						contingenciaOnline = true;

						cnpjEmitente = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
						String nNFE = Utils.pesquisarValor("IDE\\nNF", 1, context);
						String serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
						tipoEmissao = Utils.pesquisarValor("IDE\\tpEmis", 1, context);

						incrementaStatusNota = Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1, context);

						// NFCE\NaoReenvioCont = "1" disables resending. In that case a note
						// already in tpEmis 9 is regenerated offline. Otherwise a discard file is
						// written, tpEmis is switched to 9, and the result is 7.
						bEnviarDescarte = !(Utils.pesquisarValor("NFCE\\NaoReenvioCont", 1, context).equals("1"));

						if (!bEnviarDescarte)
						{
							if (tipoEmissao.equals("9")) {

								nf.fnIniciarContingencia(true);

								log(16, "Gravando arquivo em contingencia");

								nRet = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
										"OFFLINE",
										48,
										1,
										new StringBuffer(),
										nomeImpressora_Nfce.toString(), "");

							} else {
								log(16, "NaoReenvioCont [ 1 ]");

								// numero do novo registro do descarte
								descarte = nf.fnGerarDescarte(nNFE, serie);
								nf.fnCriptografarContOff(descarte, "DescarteNum" + nNFE + serie + ".tmp",cnpjEmitente);

								log(16, "Gerando descarte temporario para nota " + nNFE + " da serie " + serie);

								Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);

								nRet = 7;
							}

							if (incrementaStatusNota.equals("1"))
							{
								log(16, "Numeracao Automatica [ 1 ]");

								int proximaNota = Integer.valueOf(nNFE) + 1;
								Utils.RegAlterarValor("IDE\\nNF", String.valueOf(proximaNota), 1, context);

								log(16, "Numero da proxima nota [ " + proximaNota + " ]");
							}

						}
						else
						{
							int stringNFE = 0;

							// For normal emission (tpEmis 1), the substitution parameters for the
							// original number and series are stored encrypted under the new access
							// key. That key is read only after fnIniciarContingencia has run.
							if (tipoEmissao.equals("1"))
							{
								descarteSubstituicaoParametros =
								"<SubstituirDocumento>"    +
									"<CNPJ_emit>" + cnpjEmitente + "</CNPJ_emit>" + // CNPJ do emitente
									"<nNF>" + nNFE + "</nNF>" + // numero da NF original
									"<serie>" + serie + "</serie>" +               // serie da NF original;
								"</SubstituirDocumento>";

								String numeroSerieEmissao = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, context);

								// With SerieContingencia "N", the contingency note takes the next
								// number. With automatic numbering on, the number is then advanced
								// once more. For example, original 100 is issued as 101, and 102
								// is stored for the next note.
								if (numeroSerieEmissao.equals("N"))
								{
									stringNFE = Integer.valueOf(nNFE) + 1;
									Utils.RegAlterarValor("IDE\\nNF", String.valueOf(stringNFE), 1, context);

									log(16, "Alterando o numero da nota para geracao em contingencia..");
								}
								else
								{
									stringNFE = Integer.valueOf(nNFE);
								}

								strMessageDataSocketConnectionServer = nf.fnIniciarContingencia(true);

								log(16, "Gerado arquivo de contingencia");

								log(16, "XML gerado em contingencia [ " + strMessageDataSocketConnectionServer + " ]");

								chaveAcessoNota = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);

								nf.fnCriptografarContOff(descarteSubstituicaoParametros, chaveAcessoNota + ".ctgParam", cnpjEmitente);

								log(16, "Gerado arquivo com parametros de substituicao de nota");
							}
							else
							{
								stringNFE = Integer.valueOf(nNFE);

								nf.fnIniciarContingencia(true);

								log(16, "Gravando arquivo em contingencia");
							}


							if (incrementaStatusNota.equals("1"))
							{
								log(16, "Numeracao Automatica [ 1 ]");

								Utils.RegAlterarValor("IDE\\nNF", String.valueOf(++stringNFE), 1, context);

								log(16, "Numero da proxima nota [ " + (stringNFE) + " ]");
							}

							nRet = GerarArquivoFormatadoNF_NFCe("EnvioWS.xml",
									"OFFLINE",
									48,
									1,
									new StringBuffer(),
									nomeImpressora_Nfce.toString(), "");

							contingenciaOnline = false;
						}

						String bAvisoContigencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);

						// AvisoContingencia turns a success (1) into 5. The method still throws,
						// so callers only see the code through the exception.
						if (bAvisoContigencia.equals("1") && nRet == 1)
							nRet = 5;

						throw new TelleviaException(nRet, "Encerramento realizado em Contingencia Offline devido Timeout de conexao");
					}
				}
			}
			else if (exceptionWSCall.toString().contains("O Stream nao pode ser fechado corretamente")
					|| strMessageDataSocketConnectionServer.contains(
						"SSL handshake aborted")
					)
			{
				contingenciaOffline = true;

				nRet = fnIniciarContingencia(-14, "");
				throw new TelleviaException(nRet, "Encerramento realizado em contingencia offline");
			}
			else if (Pattern.compile("O parametro de (.*?) esta vazia ou (.*?)").matcher(exceptionWSCall.toString()).find())
			{
				return -99;
			}
			else if (isNFCe)
			{
				if (Pattern.compile("(.*?)SocketTimeoutException(.*?)").matcher(exceptionWSCall.toString()).find())
				{
					contingenciaOffline = true;

					nRet = fnIniciarContingencia(-14, "");
					throw new TelleviaException(nRet, "Encerramento realizado em contingencia offline");
				}
				else if (Pattern.compile("(.*?)Network is unreachable(.*?)").matcher(exceptionWSCall.toString()).find())
				{
					contingenciaOffline = true;

					nRet = fnIniciarContingencia(-14, "");
					throw new TelleviaException(nRet, "Encerramento realizado em contingencia offline");
				}
				else
				{
					// Any other NFC-e failure counts as online contingency: code 1, or 3 when
					// AvisoContingencia is "1". This is always thrown.
					nRet = 1;

					String bAvisoContigencia = Utils.pesquisarValor("CONFIGURACAO\\AvisoContingencia", 1, context);

					if (bAvisoContigencia.equals("1"))
						nRet = 3;

					throw new TelleviaException(nRet, "Encerramento realizado em contingencia online");
				}

			}
			else
			{
				nRet = -14;
			}
		}

		return nRet;

	}

	/**
	 * Cria uma instancia do framework.
	 *
	 * @param context
	 *            Instancia utilizada para identificar o Aplicativo usuario do framework.
	 */
	public static TelleviaMobile inicializar(Context context, String szModelo, String sFrameworkParametras) {
		// Returns null on any construction failure unless the raw parameter text has TRATAEXCECAO
		// followed by a value starting with "TRUE" (any case). This is read straight from the
		// string, because the settings map may not exist yet.
		try {
			// cria a instancia do framework
			return new TelleviaMobile(context, szModelo, sFrameworkParametras);
		} catch (TelleviaComunicacaoException e) {
			int nPosicao = sFrameworkParametras.indexOf("TRATAEXCECAO");
			if (nPosicao != -1) {
				String szSubString = sFrameworkParametras.substring(nPosicao);
				String szStringPosSep = szSubString.substring(szSubString.indexOf("=") + 1);
				if (szStringPosSep.toUpperCase().startsWith("TRUE"))
					throw e;
			}
			return null;
		} catch (Exception e) {
			int nPosicao = sFrameworkParametras.indexOf("TRATAEXCECAO");
			if (nPosicao != -1) {
				String szSubString = sFrameworkParametras.substring(nPosicao);
				String szStringPosSep = szSubString.substring(szSubString.indexOf("=") + 1);
				if (szStringPosSep.toUpperCase().startsWith("TRUE"))
					throw new TelleviaException("Nao pode construir a fachada [ " + e.getMessage() + " ]");
			}
			return null;
		}
	}

	/**
	 * Faz a conversao de uma String binaria para uma igual hexadecimal
	 *
	 * @param bString
	 *            String de bits symbolizando valor binario
	 * @return Valor hexadecimal da representaçao binaria de entrada
	 */
	private static String myBinaryStrToHexString(String bString) {
		String result = "", c1, c2;

		c1 = bString.substring(0, 4);
		c2 = bString.substring(4, 8);

		// De acordo com o bit, eh escolhido o numero hexadecimal equivalente
		for (int i = 0; i < binaryArray.length; i++) {
			if (c1.equals(binaryArray[i])) {
				result += hexStr.substring(i, i + 1);
			}
		}

		for (int i = 0; i < binaryArray.length; i++) {
			if (c2.equals(binaryArray[i])) {
				result += hexStr.substring(i, i + 1);
			}
		}

		return result;
	}
   /*
    * ############################################
    * ############################################
    */
   
   private int rInfoEstendida_SAT(String pszIndice, char[] pszRetorno) {
		int iRetorno = -1;
		String msg = "rInfoEstendida_SAT(" + pszIndice + ", " + ")";

		log(1, msg);

		try {
			if (!iniciadoSAT) {
				construtorSAT();
			}

			sat.GerarXmlAuxiliar();

			String infoEst = sat.retornarInfoEstendida(pszIndice);

			// An empty string keeps the return value at -1, but it is still copied into
			// pszRetorno.
			if (!infoEst.isEmpty()) {
				iRetorno = 1;
			}

			Utils.fnStringToChar(infoEst, pszRetorno);

			msg = "rInfoEstendida_SAT(" + iRetorno + ", Indice: " + pszIndice
					+ " | Retorno: " + Utils.fnCharToString(pszRetorno) + ")";

			log(16, msg);
		} catch (TelleviaException dex) {
			// With TRATAEXCECAO set to "FALSE", errors are logged and returned as their code; any
			// other value rethrows them. A missing key throws NullPointerException.
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, ExceptionReturnMessage.build(dex, new StringBuilder("rInfoEstendida_SAT("), ")"));
				iRetorno = dex.getCode();
			} else {
				log(16, ExceptionLogMessage.build(dex, new StringBuilder("rInfoEstendida_SAT("), ")"));
				throw dex;
			}
		}
		return iRetorno;
	}

   /*
    * Bluetooth
    * ###############################################################
    */
   
   public static List<String> retornaDispositivosBluetooth()
   {
      List<String>                        lstRetorno = null;
      BluetoothAdapter                 bta;
      Set<BluetoothDevice>       bdSet;

      TelleviaLogger.getReference().log(1, "DISCOVERY", "Inicio de discovery.");

      try
      {
         // Inicializar o adaptador local que representa o Bluetooth
         bta = BluetoothAdapter.getDefaultAdapter();
         if(null == bta)
         {
            throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
         }

         // Caso ele nao esteja ligado, devemos ligar
         if (! bta.isEnabled())
         {
            // enable() only asks for the adapter to be turned on. The loop below polls about ten
            // times at 100 ms intervals (roughly one second) before giving up.
            bta.enable();
         }

         // Aguardar o adaptador ficar ligado
         int intent = 1;
         while(bta.getState() != BluetoothAdapter.STATE_ON){
        	 if(intent > 10){
        		 throw new TelleviaComunicacaoException("Bluetooth nao esta presente ou esta desligado.");
        	 }
        	 intent++;
        	 Thread.sleep(100);
         }

            // Realizar o discovery
            bta.startDiscovery();

            // Aguardar o inicio do descobrimento
            while (!bta.isDiscovering());

            // Cancelar
            bta.cancelDiscovery();

            // Abortar caso nao haja dispositivos pareados
            bdSet = bta.getBondedDevices();
            // Only bonded (paired) devices are listed; discovery is cancelled right after it
            // starts, so its results are not used.
            if(bdSet.isEmpty())
            {
               throw new TelleviaComunicacaoException("Nao foi achado nenhum dispositivo para realizar a comunicacao.");
            }
            
            // Obter a lista de dispositivos
            lstRetorno = new ArrayList<String>();
            for(BluetoothDevice bd : bdSet)
            {
               // Each entry has the form "address [name]", for example "00:11:22:33:44:55
               // [Printer]".
               lstRetorno.add( String.format("%s [%s]", bd.getAddress(), bd.getName()) );
            }
         
      } catch(Exception e)
      {
         TelleviaLogger.getReference().log(65536, "DISCOVERY", ErrorMessages.build(e, new StringBuilder("Erro ao tentar localizar algum dispositivo apto a se conectar [ "), " ]"));
         
      }

      TelleviaLogger.getReference().log(16, "DISCOVERY", "Discovery finalizado.");
      
      return lstRetorno;
   }

   /*
    * Servico de NFC-e
    * ###############################################################
    */
   
   private int wsEnviarCupomNFCe(String[] pszConteudo,
		   						 String pszchaveEmpresa,
		   						 String pszIDPDV,
		   						 String pszPK,
		   						 String pszVersaoQrCode,
		   						 String pszVersaoNFCe,
		   						 int pszQtdConteudo,
		   						 String [] pszRetorno,
		   						 int ipszUrlWs,
		   						 boolean boAguardarRetorno,
		   						 boolean boVerificarRetornoSEFAZ) 
	{
	  String  emailAviso, diasAviso;
      int   iRetorno = -1;
      ITServiceWs 
			itsws;
      String 
           pszLogMsg = "";
      
      pszLogMsg = "wsEnviarCupomNFCe(" +
          Arrays.toString(pszConteudo) + ", " +
    	  pszchaveEmpresa + ", " +
    	  pszIDPDV + ", " +
          pszPK + ", " +
    	  pszVersaoQrCode + ", " +
    	  pszVersaoNFCe + ", " +
          pszQtdConteudo + ", " +
          
          // relacionado a retorno
          ", " +                		            
          ipszUrlWs + ", " +
          boAguardarRetorno + ", " +
          boVerificarRetornoSEFAZ +
          ")";

      log(1, pszLogMsg);
          
      itsws = ITServiceWs.getInstancia();
      String         pszEmitCnpj    = "";
      String		  pszImpressora  = "";
      String		  pszMarcaSAT 	 = "";
      
      pszEmitCnpj      =  Utils.pesquisarValor("EMIT\\CNPJ", 1, this.context);
      pszImpressora    =  Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);
      pszMarcaSAT	   =  Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, this.context);
      emailAviso       =  Utils.pesquisarValor("AVISOSERV\\email", 1, this.context);
      diasAviso        =  Utils.pesquisarValor("AVISOSERV\\dias", 1, this.context);
      
      try{
    	  
          // A -8 from the license check aborts before any SOAP work. With TRATAEXCECAO "FALSE" it
          // is returned as -8; otherwise it is rethrown.
          iRetorno = itsws.verificarWs(
		          pszEmitCnpj,
		          pszMarcaSAT,
		          pszImpressora,
		          this.context);
          
          if(iRetorno == -8) {
        		TelleviaException tellevia_ex = new TelleviaException(iRetorno, "Usu\u00e1rio n\u00e3o Autorizado");
        		throw tellevia_ex;
          }
      }catch(TelleviaException dex){
     		if (! mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ){
   	 		log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
   	 		throw dex;
   		}else{
   			log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
   			return iRetorno;
   		}
      }
      
      try
      {
         log(1, "Iniciando conexao ao webservice");

         String pszEndpoint = "";
         SoapHttpTransport hsrws = null;
         SoapElement soapPar = null;
         SoapElement soapDados = null;
         SoapElement soapResultadoItem = null;
         SoapElement soapCabecalho = null;
         SoapElement soapInformacoes = null;
         SoapElement soapDadosItem = null;
         SoapElement soapRequest = null;

         String pszSchemas = "";
         SoapElement soRetorno;
         Object resultado;
         String pszEmpCK;
         String pszXmlInfo;
         
         boolean sucesso = false;

         // Validar parametros
         if ((null == pszchaveEmpresa) || pszchaveEmpresa.trim().equals("")) {
            throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");
         } else if ((null == pszIDPDV) || pszIDPDV.trim().equals("")) {
              throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");
         } else if ((null == pszVersaoNFCe) || pszVersaoNFCe.trim().equals("")) {
                 throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");
         } else if (pszQtdConteudo <= 0) { 
              throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");
               
         } 

         // With no Context, pszConteudo[0] is replaced with a Consulta stub so that the catch
         // block does not log a contingency emission.
         if (getContext() == null) {
            iRetorno = -14;
            pszConteudo[0] = "<Consulta></Consulta>";
            throw new TelleviaException(-14, "Erro encontrado: Nao existe Context setado para conexao com webservice");
         }

         // The EmpCK hash is computed over the first document with CRLF pairs removed, before
         // accents are stripped in the loop below.
         pszEmpCK = nf.gerarMD5(pszPK, pszConteudo[0].replaceAll("\r\n",""));
         pszXmlInfo = nf.gerarXmlInfo(getContext(), 6, 12, 4, 1, this.context);
        
      // *********************
      // Preparar a comunicacao
      // *********************
      // Preparar o SOAP
      //Endereco WEBSERVICE...

      String[] pszEnderecos = {
		  "", 
    		  "https://app.invoicy.com.br/arecepcao.aspx?wsdl",
    		  "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl",
   	     	  "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl"
	                            };
       //Usa o endereco configurado ou, se vazio, o da tabela conforme o tipo de chamada.
      pszEndpoint = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);
      if(pszEndpoint.equals("")) {
    	  // ipszUrlWs indexes the table: 1 is production, 2 is homologation and 3 is the
    	  // simulation endpoint. Index 0 is an empty URL, and any value outside 0..3 throws
    	  // ArrayIndexOutOfBoundsException.
    	  hsrws = new SoapHttpTransport(pszEnderecos[ipszUrlWs], getTimeout());
    	  log(1, "Endpoint de envio [ " + pszEnderecos[ipszUrlWs] + " ]");
      }else {
    	  hsrws = new SoapHttpTransport(pszEndpoint, getTimeout());
    	  log(1, "Endpoint de envio [ " + pszEndpoint + " ]");
      }
      soapPar = new SoapElement("InvoiCy", "Execute");
         
      soapRequest = new SoapElement("InvoiCy", "InvoiCy");
         
   	soapInformacoes = new SoapElement("InvoiCy", "Informacoes");
   	soapInformacoes.addProperty("Texto", pszXmlInfo);

         soapCabecalho = new SoapElement("InvoiCy", "Cabecalho");
         soapCabecalho.addProperty("EmpPK", pszchaveEmpresa);
         soapCabecalho.addProperty("EmpCK", pszEmpCK);
         soapCabecalho.addProperty("EmpCO", pszIDPDV);

         soapRequest.addProperty("Cabecalho", soapCabecalho);
         soapRequest.addProperty("Informacoes", soapInformacoes);
         
      // Montar as tags de cada documento
      soapDados = new SoapElement("InvoiCy", "Dados");
      // pszConteudo must hold at least pszQtdConteudo entries. Each entry is rewritten in place:
      // accents are removed and the text is cut at its first carriage return, so the caller's
      // array changes.
      for (int i = 0; i < pszQtdConteudo; i++){
    	  soapDadosItem = new SoapElement("InvoiCy", "DadosItem");
    	  pszConteudo[i] = Utils.retirarAcentuacao(pszConteudo[i]);
    	 int iTemp = pszConteudo[i].indexOf("\r");
    	 if(iTemp == -1){
    		 pszConteudo[i] = pszConteudo[i];
    	 }else{
    		 pszConteudo[i] = pszConteudo[i].substring(0, iTemp);
    	 }
		 soapDadosItem.addProperty("Documento", pszConteudo[i]);
		 soapDadosItem.addProperty("Parametros", pszVersaoQrCode);
		 soapDados.addProperty("DadosItem", soapDadosItem);
       }

         // Preparar o XML:SOAP
         soapRequest.addProperty("Dados", soapDados);
         
         pszSchemas = "Invoicyrecepcao";
         // The simulation endpoint (index 3) expects the Recepcaows wrapper; every other endpoint
         // uses Invoicyrecepcao.
         if(ipszUrlWs == 3){
        	 pszSchemas = "Recepcaows";
         }

         soapPar.addProperty(pszSchemas, soapRequest);

         // Salvar os dados na camada
         SoapRequestEnvelope envioSoap = new SoapRequestEnvelope();
         envioSoap.bodyOut = soapPar;
         envioSoap.dotNet = true;

      // Realizar o envio
 		 log(16, "Enviando XML ao webservice");
 		 String pszTipoComunicacao = this.comm.getPszTipoComunicacao();
 		// Over Bluetooth, an open printer link is closed for the duration of the HTTP call and
 		// reopened afterwards. A failure to reopen is swallowed, so the send result does not
 		// depend on it.
 		if( (pszTipoComunicacao == null ?
	    		"" : pszTipoComunicacao).equals("BLUETOOTH") ) {
 				boolean fechou = false;
           	 	if(this.comm.isConnected()) {
           	 		this.comm.fechar();
           	 		fechou = true;
           	 	}
           	 	hsrws.call("InvoiCy/Execute", envioSoap);
           	 	if(fechou) {
           	 		try {
             			this.comm.iniciar();
             		} catch (TelleviaException e1) {
             			// Falha ao reabrir a comunicacao e ignorada
             		}
           	 	}
           }
 		else {
       	 	hsrws.call("InvoiCy/Execute", envioSoap);
         }
 		 
         // Obter o resultado
         resultado = envioSoap.getResponse();
         
         log(16, "Envio realizado com sucesso");
      
     if (null != resultado)
      {
         // The response root must be a SoapElement; any other non-null result (for example a fault
         // or plain text) is reported with code -1 and then goes through the same catch path as a
         // network error.
         if (!(resultado instanceof SoapElement))
         {
            log(16, "Erro ao obter resposta do webservice");
            throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + resultado.toString() + " ]");
         }

        	// Obter o resultado
         	SoapElement soMensagem = (SoapElement) ((SoapElement)resultado).getProperty("Mensagem");
         	
	        pszLogMsg = "Retorno do webservice [ " + soMensagem.toString() + " ]";
	        log(16, pszLogMsg);
	        
         	// Obter item        	
         	soRetorno = (SoapElement) soMensagem.getProperty("MensagemItem");
         	
         	// Obter o resultado
       		SoapTextValue soCodigo = (SoapTextValue) soRetorno.getProperty("Codigo");
     		
   			// Positions 0 and 1 of MensagemItem are copied into the shared Utils.retWS slots 9 and
   			// 5 before the code is checked, so they hold the values from the most recent response
   			// whether the call succeeded or not.
   			Utils.retWS[9] = soRetorno.getPropertyAt(0).toString();
   			
   			Utils.retWS[5] = soRetorno.getPropertyAt(1).toString();
   				
   			// Only server code "100" counts as success. "108" and "109" switch to contingency,
   			// "999" is sent into the timeout flow, and any other code (including "0") becomes the
   			// return value.
   			sucesso = soCodigo.toString().equals("100");
       		if (!sucesso) {
       			// Comando falhou
       			if (soCodigo.toString().equals("109")) {
       				iRetorno = 109;
       				iRetorno = fnIniciarContingencia(iRetorno, "");
       			}
       			else if (soCodigo.toString().equals("108")) {
       				iRetorno = 108;
       				iRetorno = fnIniciarContingencia(iRetorno, "");
       			}
       			else if (soCodigo.toString().equals("999" )){
       				log(16, "Retorno 999 - Entrando no fluxo de TIMEOUT do SERVIDOR");
       				throw new TelleviaException("Read timed out");
       			}				
       			else {
       				// Inclui o codigo "0"
       				iRetorno = Integer.valueOf(soCodigo.toString());
       				SoapTextValue soDescricao = (SoapTextValue) soRetorno.getProperty("Descricao");
       				// When boVerificarRetornoSEFAZ is false, the server code is returned as it
       				// stands. When it is true, it is raised as an exception that carries the
       				// Descricao text.
       				if (boVerificarRetornoSEFAZ) {
    	       			TelleviaException dex = new TelleviaException(iRetorno, "Erro encontrado: " + soDescricao.toString());
    	       			throw dex;
       				}
       			}
       		} else {
       			String pszMensagemItem = soRetorno.toString();
       			String sitCodigo = Utils.fnRetornarValorTagXML(pszMensagemItem, "SitCodigo");
       			String sitDescricao = Utils.fnRetornarValorTagXML(pszMensagemItem, "SitDescricao");

       			iRetorno = itsws.enviarDadosEmissao(pszConteudo[0], pszMensagemItem, pszchaveEmpresa, pszImpressora,
       					pszMarcaSAT, "", String.format("%02d.%02d.%02d", 6, 12, 4), emailAviso, diasAviso,
       					this.context);
                if(iRetorno == -8) {
            		TelleviaException tellevia_ex = new TelleviaException(iRetorno, "Usu\u00e1rio n\u00e3o Autorizado");
            		throw tellevia_ex;
                }
                // SitCodigo 105 and 501 are treated as send failures. pszConteudo[0] is replaced
                // with a Consulta stub first, so the catch block's Consulta check skips
                // enviarDadosEmissaoCtg for them.
                if(sitCodigo.equals("105")) {
                	pszConteudo[0] = "<Consulta></Consulta>";
            		TelleviaException tellevia_ex = new TelleviaException(-1, "Erro ao enviar: Codigo " + sitCodigo +
            			", " + sitDescricao);
            		throw tellevia_ex;
        		}else if(sitCodigo.equals("501")) {
                	pszConteudo[0] = "<Consulta></Consulta>";
            		TelleviaException tellevia_ex = new TelleviaException(-1, "Erro ao enviar: Codigo " + sitCodigo +
            			", " + sitDescricao);
            		throw tellevia_ex;
        		}
                // A successful send while tpEmis is "9" (contingency) puts the stored emission
                // type back to "1" and clears the offline flag.
                if(Utils.pesquisarValor("IDE\\tpEmis", 1, this.context).equals("9")){
                	contingenciaOffline = false;
        			Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, this.context);
    			}
      		}
         
        	 // When Documentos is blank, the whole MensagemItem is saved to RetornoWS.xml and 1 is
        	 // returned at once, and pszRetorno is left untouched.
        	 if(soRetorno.getProperty("Documentos").toString().trim().isEmpty())
      		{
      			Utils.apagarArquivo("RetornoWS.xml",this.context);
            	Utils.gerarArquivo(soRetorno.toString(),"RetornoWS.xml",this.context);

            	return 1;
      		}
      		else
      		{
      			SoapElement soDocumentos = (SoapElement) soRetorno.getProperty("Documentos");
	            
	            int soapLen = soDocumentos.properties.size();

	            // pszRetorno must hold at least as many slots as there are items in Documentos,
	            // otherwise an ArrayIndexOutOfBoundsException is thrown and handled by the catch
	            // block.
	            for (int i = 0; i < soapLen; i++)
	            { 
	               soapResultadoItem = (SoapElement) soDocumentos.getPropertyAt(i);

	               pszRetorno[i] = ((SoapTextValue)soapResultadoItem.getProperty("Documento")).toString();
	            }

	            // Conseguiu enviar
	            log(16, "Gravando resposta do webservice");
	            Utils.apagarArquivo("RetornoWS.xml",this.context);
	            Utils.gerarArquivo(pszRetorno[0].trim(),"RetornoWS.xml",this.context);

	            log(16, "Finalizando conexao com webservice");
	            contingenciaOffline = false;
      		}
      	iRetorno = 1;
      } else {
         // Se houve falha, definir
         TelleviaException dex = new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
         throw dex;
        
      }
         
      //Tratamento de erro
  } catch (Exception ex) {
		// Queries and event envelopes are not reported as contingency emissions. Only document
		// content reaches enviarDadosEmissaoCtg and fnVerificarExceptionWS; for the others
		// iRetorno keeps its last value.
		if (!(pszConteudo[0].contains("<Consulta>") || pszConteudo[0].contains("</Consulta>")
				|| pszConteudo[0].contains("<EnvioEvento>") || pszConteudo[0].contains("</EnvioEvento>"))) {
			itsws.enviarDadosEmissaoCtg(pszConteudo[0], pszchaveEmpresa, pszImpressora, pszMarcaSAT, "",
					String.format("%02d.%02d.%02d", 6, 12, 4), emailAviso, diasAviso, this.context);
			iRetorno = fnVerificarExceptionWS(ex, boVerificarRetornoSEFAZ);
		}
      
  		if (! mpConstFramework.get("TRATAEXCECAO").equals("FALSE") ){
	 		log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
	 		TelleviaException tellevia_ex = new TelleviaException(iRetorno, ErrorMessageBuilder.build(ex, new StringBuilder("Erro de comunicacao com o webservice: ")));
	 		throw tellevia_ex;
		}else{
			log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
			return iRetorno;
		}
  }
  
  log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
  return iRetorno;
}


    
    /**
     * Sends each document to the NFC-e web service, then reports the first one. Returns 1 when the
     * service accepts; otherwise the failure code, or throws when TRATAEXCECAO is not "FALSE".
     */
    private int wsEnviarCupomNFCeElgin(String[] cupomFiscal, String pszChaveEmpresa, String pszIdentificadorPDV, String pszUsuario, String pszChaveEquipamento, String pszVersaoDadosEnt, int iQuantidadeDocumentos, String[] pszRetorno, int iAmbiente, boolean bHomologacao, boolean bResposta) {
		
    	
    	ITServiceWs elginWs = ITServiceWs.getInstancia();
    	ElginNFCeServiceWs nfceElginWs = ElginNFCeServiceWs.getInstancia();
    	String pszCnpjEmit = "";
    	String pszModeloImp = "";
    	String pszOSVersion = "";
    	String pszEmail = "";
    	String pszDias = "";

		pszCnpjEmit = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		pszModeloImp = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
		pszOSVersion = Utils.pesquisarValor("CONFIGURACAO\\marcaSAT", 2, context);
		pszEmail = Utils.pesquisarValor("AVISOSERV\\email", 1, context);
		pszDias = Utils.pesquisarValor("AVISOSERV\\dias", 1, context);


		int iRetorno = -1;
		Exception ex = null;
		
		// Verificar o WS
		try {
			iRetorno = elginWs.verificarWs(pszCnpjEmit, pszOSVersion, pszModeloImp,  this.context);
			// -8 from the check aborts before any document is sent, so nothing reaches the
			// contingency path below.
			if(iRetorno == -8) {
				throw new TelleviaException(iRetorno, "Usuário não Autorizado");
			}
		} catch (TelleviaException e) {
			// Any TRATAEXCECAO value other than "FALSE" makes errors propagate as exceptions
			// instead of return codes.
			if(mpConstFramework.get("TRATAEXCECAO").compareTo("FALSE") != 0) {
				log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
				throw e;
			}
			log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
			return iRetorno;
		}
		
		
		try {
			log(1, "Iniciando conexao ao webservice Elgin");
			if (( pszChaveEmpresa == null ) || ( pszChaveEmpresa.trim().equals("") ))
				throw new TelleviaException(-99, "O parametro de Chave da Empresa esta vazia ou invalida");
			if (( pszIdentificadorPDV == null ) || ( pszIdentificadorPDV.trim().equals("") ))
				throw new TelleviaException(-99, "O parametro de Identificacao de PDV esta vazio ou invalido");
			if (( pszVersaoDadosEnt == null ) || ( pszVersaoDadosEnt.trim().equals("") ))
				throw new TelleviaException(-99, "O parametro de Versao do GNE esta vazio ou invalido");
			if ( iQuantidadeDocumentos <= 0)
				throw new TelleviaException(-99, "O parametro de Quantidade de Documentos esta invalido");
			if (getContext() == null) {
				iRetorno = -14;
				// Marking the first document as a query keeps the later contingency branch from
				// running for this error.
				cupomFiscal[0] = "<Consulta></Consulta>";
				throw new TelleviaException(-14, "Erro encontrado: Nao existe Context setado para conexao com webservice");
			} else {
				
				nf.gerarXmlInfo(getContext(), 6, 12, 4, 1, this.context);
				
				String[] endpoints = { "", "", "https://homolog.nfce.staging.veraciti.com.br/api/v1", "https://homolog.nfce.staging.veraciti.com.br/api/v1" };
				String endpoint = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);
				
				// An empty EnderecoServidor falls back to the table by iAmbiente; indexes 0 and 1
				// give an empty endpoint, and iAmbiente must be 0 to 3.
				if (endpoint.equals("")) {
					endpoint = endpoints[iAmbiente];
				}
				
				log(1, "Endpoint de envio [ " + endpoint + " ]");
				
				// Bluetooth e fechado durante o envio e reaberto ao final
				boolean reconnected = false;
				String pszTipoComunicacao = comm.getPszTipoComunicacao();
				if (pszTipoComunicacao != null) {
					// An open Bluetooth link is closed for the upload and reopened afterwards;
					// reconnected remembers that it was closed by this method.
					if (pszTipoComunicacao.equals("BLUETOOTH") && comm.isConnected()){ 
						comm.fechar();
						reconnected = true;					
					}
				}
				
				String pszEmpPK = Utils.pesquisarValor("CONFIGURACAO\\EmpPK", 1, this.context);
				String pszEmpCK =  Utils.pesquisarValor("CONFIGURACAO\\EmpCK", 1, this.context);
				byte[] bytesEncoded = (pszEmpPK + ":" + pszEmpCK).getBytes();
				// Flag 16 breaks the text into lines; joining all the pieces removes the line
				// breaks, however many lines the credentials encode to.
				String byteValue = Base64.encodeToString(bytesEncoded, 16);
				String[] credentials = byteValue.split("\n");
				String url = endpoint + "/auth2_token/token";

				String token = nfceElginWs.generateToken(url, String.join("", credentials));
				
				String msg = "";
				// cupomFiscal must hold at least iQuantidadeDocumentos entries. Text from the
				// first carriage return on is dropped. Only the last response is kept in msg.
				for (int i = 0; i < iQuantidadeDocumentos; i++) {
					cupomFiscal[i] = Utils.retirarAcentuacao(cupomFiscal[i]);
					int posicao = cupomFiscal[i].indexOf("\r");
					if (posicao != -1){
						cupomFiscal[i] = cupomFiscal[i].substring(0, posicao);
					}
					log(16, "Enviando XML ao webservice");
					msg = nfceElginWs.sendDocument(endpoint, token, cupomFiscal[i]);
				}
				
				if(reconnected){
					try {
						// A failed reconnect is ignored so the upload result is still reported.
						comm.iniciar();
					} catch (TelleviaException e) {
					}
				}
					
				// An empty msg makes the JSONObject constructor throw, so the empty-response
				// branch further down is normally reached only through that exception.
				JSONObject jsobj = new JSONObject(msg);
				
				String xmlFinal = "";
				try{
					xmlFinal = jsobj.getString("xml");
				}catch (Exception e) {
					xmlFinal = jsobj.getString("response_xml");
				}
				boolean contingencia = false;
				try{
					contingencia = jsobj.getBoolean("issued_in_contingency");
				}catch (Exception e) {}
				
				log(16, "Envio realizado com sucesso");
				
				if (msg != "") {
					if (xmlFinal != null) {

						log(16, "Retorno do webservice [ " + msg + " ]");
						// Status 109 marks issue in contingency, 100 marks normal authorization.
						Utils.retWS[9] = (contingencia == true) ? "109" : "100";
						Utils.retWS[5] = "Sucesso";

						if (contingencia) {
							iRetorno = fnIniciarContingencia(109, "");
						}
						
						try{
							// The "xml" or "response_xml" field must be Base64; if neither
							// decodes, the NFC-e is treated as not authorized.
							byte[] s1ToBytes = Base64Codec.decode(jsobj.getString("xml"));
							xmlFinal = new String(s1ToBytes);
						}catch(Exception e){
							try{
								byte[] s1ToBytes = Base64Codec.decode(jsobj.getString("response_xml"));
								xmlFinal = new String(s1ToBytes);
							}catch(Exception e1){
								throw new TelleviaException(-1, "NFCe não autorizada. " + xmlFinal);
							}
						}
						
						String codigo = "";
						String mensagem = "";
						// Inutilizacao replies carry codigo_status/motivo; others carry
						// sefaz_status_code/status, or the same fields under informacao_evento.
						if(cupomFiscal[0].contains("<Inutilizacao>")){
							codigo = jsobj.getString("codigo_status");
							mensagem = jsobj.getString("motivo");
						}else{
							try {
								codigo = jsobj.getString("sefaz_status_code");
								mensagem = jsobj.getString("status");
							} catch (Exception e) {
								codigo = jsobj.getJSONObject("informacao_evento").getString("codigo_status");
								mensagem = jsobj.getJSONObject("informacao_evento").getString("motivo");
							}
						}

						iRetorno = elginWs.enviarDadosEmissao(cupomFiscal[0], xmlFinal, pszChaveEmpresa, pszModeloImp, pszOSVersion, "", String.format("%02d.%02d.%02d", 6, 12, 4), pszEmail, pszDias, this.context);
						
						if (iRetorno != -8) {
							
							// Codes 105 and 501 count as failures even though the call itself
							// succeeded.
							if ( !codigo.equals("105") && !codigo.equals("501")) {
								
								// A successful send ends offline contingency, so tpEmis 9 is set
								// back to 1.
								if( Utils.pesquisarValor("IDE\\tpEmis", 1, this.context).equals("9") )
								{
									contingenciaOffline = false;
									Utils.RegAlterarValor("IDE\\tpEmis", "1", 1, this.context);
								}
								
								pszRetorno[0] = xmlFinal;						
								log(16, "Gravando resposta do webservice");
								Utils.apagarArquivo("RetornoWS.xml", this.context);
								// The file is deleted first so it holds only this response.
								Utils.gerarArquivo(pszRetorno[0].trim(), "RetornoWS.xml", this.context);
								log(16, "Finalizando conexao com webservice");
								contingenciaOffline = false;
								log(16, "wsEnviarCupomNFCe(1)");
	
								return 1;
							} else {
								cupomFiscal[0] = "<Consulta></Consulta>";
								throw new TelleviaException(-1, "Erro ao enviar: Codigo " + codigo + ", " + mensagem);
							}
						} else {
							throw new TelleviaException(iRetorno, "Usuário não Autorizado");
						}
						
					} else {
						log(16, "Erro ao obter resposta do webservice");
						throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + msg + " ]");
					}
				} else {
					throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
				}
			}

		} catch (Exception e) {
			ex = e;
		}
		// Only sales documents, not queries or events, are reported as contingency issues and
		// mapped to a return code. If no exception occurred, ex is null here.
		if(!cupomFiscal[0].contains("<Consulta>") && !cupomFiscal[0].contains("</Consulta>") &&
				!cupomFiscal[0].contains("<EnvioEvento>") && !cupomFiscal[0].contains("</EnvioEvento>") ) {
			elginWs.enviarDadosEmissaoCtg(cupomFiscal[0], pszChaveEmpresa, pszModeloImp, pszOSVersion, "",
					String.format("%02d.%02d.%02d", 6, 12, 4), pszEmail, pszDias, this.context);
			iRetorno = fnVerificarExceptionWS(ex, bResposta);
		}
		
		// For queries and events iRetorno keeps its last value, such as -14 or the verificarWs
		// result.
		if(mpConstFramework.get("TRATAEXCECAO").compareTo("FALSE") != 0){
			log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
			throw new TelleviaException(iRetorno, "Erro de comunicacao com o webservice: " + ex.getMessage());
		}
		
		log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
		return iRetorno;
    }    


	/*
	 * Facade over the NFC-e (nf), NFS-e (ns) and SAT (sat) helpers. Each helper is built lazily by its
	 * constructor method the first time a method needs it, tracked by the iniciado* flags. When the
	 * TRATAEXCECAO setting in mpConstFramework is not "FALSE", errors are rethrown; when it is
	 * "FALSE", they are turned into integer return codes.
	 */

	private int wsEnviarCupomNFSe(String xmlNota, String chaveEmpresa, String identificadorPDV, String senha, String[] xmlRetorno, String versaoGNE, boolean bEmContingencia, boolean bContingenciaSalvar) {
		try {
			
			this.log(1, "Inicia Web services!");
			String md5 = ns.gerarMD5(senha, xmlNota.replaceAll("\r\n", "") );
			String xmlInformacoes = ns.gerarXmlInfo(context,6, 12, 4, 0,this.context);
			
			if(chaveEmpresa == null || chaveEmpresa.trim().equals("")){
				throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");
			}
			
			else{
				
				String[] Servidor = { "", "https://app.invoicy.com.br/arecepcao.aspx?wsdl", "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" };
				
				// The tpAmb value indexes Servidor directly, so it must parse as an integer from 1
				// to 3. A non-numeric value, or one outside 0..3, raises an exception, and the
				// catch block turns it into the contingency path.
				int ambiente = Integer.valueOf(Utils.pesquisarValor("NFSe\\tpAmb", 0, this.context));
				// As in wsVerificaStatusNFCe, a non-empty EnderecoServidor overrides the table.
				String endereco = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);
				SoapClient soapClient = new SoapClient(endereco.equals("") ? Servidor[ambiente] : endereco, getTimeout());
				
				XmlElement xmlSoapBody = new XmlElement("InvoiCy", "Execute");
				
				XmlElement xmlInvoiCy = new XmlElement("InvoiCy", "InvoiCy");
				XmlElement xmlInfo = new XmlElement("InvoiCy", "Informacoes");
				xmlInfo.addProperty("Texto", xmlInformacoes);
				XmlElement xmlEtradaSistemaCabecalho = new XmlElement("InvoiCy", "Cabecalho");
					xmlEtradaSistemaCabecalho.addProperty("EmpPK", chaveEmpresa);
					xmlEtradaSistemaCabecalho.addProperty("EmpCK", md5);
					xmlEtradaSistemaCabecalho.addProperty("EmpCO", identificadorPDV);
				xmlInvoiCy.addProperty("Cabecalho", xmlEtradaSistemaCabecalho);
				xmlInvoiCy.addProperty("Informacoes", xmlInfo);

				XmlElement xmlSaidaSistemaDados = new XmlElement("InvoiCy", "Dados");
					XmlElement xmlDadosItem = new XmlElement("InvoiCy", "DadosItem");
					xmlDadosItem.addProperty("Documento", xmlNota);
					xmlDadosItem.addProperty("Parametros", versaoGNE);
					xmlSaidaSistemaDados.addProperty("DadosItem", xmlDadosItem);
				xmlInvoiCy.addProperty("Dados", xmlSaidaSistemaDados);
				
				xmlSoapBody.addProperty("Invoicyrecepcao", xmlInvoiCy);
				
				SoapRequest soapRequest = new SoapRequest();
				soapRequest.bodyOut = xmlSoapBody;
				soapRequest.dotNet = true;
				
				this.log(1, "Inicia envio ");
				soapClient.call("InvoiCy/Execute", soapRequest);
				
				
				Object obj = soapRequest.getResponse();
				
				// The raw response is written to RetornoWSNS.txt before it is parsed, so a failed
				// write aborts the send even when the response itself was valid.
				int retornoGravarArquivo = Utils.fnGravarLocalArquivo(String.valueOf(obj), "RetornoWSNS", ".txt", "", 0, this.context);
				if(retornoGravarArquivo != -1){
					this.log(1, "NFSe enviada com sucesso");
				} else {
					throw new TelleviaException(-52, "Erro ao gerar arquivo de retorno do envio da NFSe");
				}
					
					if (obj != null) {
						
						
						if (obj instanceof XmlElement) {
							XmlElement xmlResposta = (XmlElement)obj;
							xmlResposta = (XmlElement)((XmlElement)xmlResposta.getProperty("Mensagem")).getProperty("MensagemItem");
							
							XmlValue xmlValueCodigo = ((XmlValue)xmlResposta.getProperty("Codigo"));
							xmlResposta = (XmlElement)xmlResposta.getProperty("Documentos");
							int nChildCount1 = xmlResposta.properties.size();
							XmlValue nValorXml = null;
							// Each returned Documento is stored at the same index in xmlRetorno,
							// so the array must have room for every document in the response.
							for (int i = 0; i < nChildCount1; ++i) {
	
								nValorXml = (XmlValue) ((XmlElement)xmlResposta.getProperty(i)).getProperty("Documento");
								this.log(1, "Pegando resposta webService");
								xmlRetorno[i] = nValorXml.toString();
							}
							
							this.setTipoEnvio(null);
							
							// Slot 0 is then overwritten with the last document, so with several
							// documents the first one is lost from position 0. If Documentos has
							// no children, nValorXml is still null here and this line throws.
							xmlRetorno[0] = nValorXml.toString();
							this.log(16, "Web Service Executado com sucesso!");
							return 1;
							
						}else{
							
							this.log(1, "Erro ao pegar resposta");
							throw new TelleviaException(-1, "Erro ao pegar a resposta. (" +obj.toString()+")");
						}
					}
					else{
						
						throw new TelleviaException(-1, "Erro ao pegar a resposta. Resposta NULA.");
					}
			}
		}
		catch(Exception e){
			
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false){
				throw new TelleviaComunicacaoException("Contingencia");
			}
			else{
				return -1;
			}
		}
	}
	
	private int wsVerificaStatusNFCe(String[] nRetorno, String chaveEmpresa, String identificadorPDV, String senha, String versaoDadosEnt, String versaoGNE, int qtdDocumentos, String[] nChaveNota, int ambiente, boolean isMastersaf, boolean isVersao2) {
				
		try {
			this.log(1, "Verificacao de Status Web Service");
			// The MD5 is computed from the first entry before the loop below strips accents and
			// trims it. It therefore covers the raw text with only the CRLF pairs removed.
			String md5 = nf.gerarMD5(senha, nRetorno[0].replaceAll("\r\n", "") );
			String xmlInformacoes = nf.gerarXmlInfo(this.getContext(),6, 12, 4, 1, this.context);
			
			if(chaveEmpresa == null || chaveEmpresa.trim().equals("")){
				throw new TelleviaWebServiceException("O parametro de Chave da Empresa esta vazia ou invalida.");
			}
			else if(identificadorPDV == null || identificadorPDV.trim().equals("")){
				throw new TelleviaWebServiceException("O parametro de Identificacao de PDV esta vazio ou invalido.");
			}
			else if(versaoGNE == null || versaoGNE.trim().equals("")){
				throw new TelleviaWebServiceException("O parametro de Versao do GNE esta vazio ou invalido.");
			}
			else if(qtdDocumentos <= 0){
				throw new TelleviaWebServiceException("O parametro de Quantidade de Documentos esta invalido.");
			}
			else{
				
				String[] Servidor = { "", "https://app.invoicy.com.br/arecepcao.aspx?wsdl", "https://homolog.invoicy.com.br/arecepcao.aspx?wsdl", "https://simula.invoicy.com.br/awsrecepcaonfce.aspx?wsdl" };
				
				
				String endereco = Utils.pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, this.context);
				
				SoapClient soapClient;
				// A non-empty EnderecoServidor overrides the built-in table. An empty value
				// selects Servidor[ambiente], so ambiente must be between 1 and 3; index 0 is an
				// empty URL.
				if(endereco.equals("")){
					soapClient = new SoapClient(Servidor[ambiente], getTimeout());
				}
				else{
					soapClient = new SoapClient(endereco, getTimeout());
				}
				
				XmlElement xmlSoapBody = new XmlElement("InvoiCy", "Execute");
				
				XmlElement xmlInvoiCy = new XmlElement("InvoiCy", "InvoiCy");
					XmlElement xmlInfo = new XmlElement("InvoiCy", "Informacoes");
					xmlInfo.addProperty("Texto", xmlInformacoes);
					
					XmlElement xmlEtradaSistemaCabecalho = new XmlElement("InvoiCy", "Cabecalho");
						xmlEtradaSistemaCabecalho.addProperty("EmpPK", chaveEmpresa);
						xmlEtradaSistemaCabecalho.addProperty("EmpCK", md5);
						xmlEtradaSistemaCabecalho.addProperty("EmpCO", identificadorPDV);
				
				xmlInvoiCy.addProperty("Cabecalho", xmlEtradaSistemaCabecalho);
				xmlInvoiCy.addProperty("Informacoes", xmlInfo);
				
				
				XmlElement xmlSaidaSistemaDados = new XmlElement("InvoiCy", "Dados");
				
				// Each of the first qtdDocumentos entries is cut at its first carriage return, and
				// the cut value is written back into nRetorno. For example, "KEY\r\nrest" is sent
				// and stored as "KEY". nRetorno must therefore hold at least qtdDocumentos
				// entries.
				for(int i = 0; i < qtdDocumentos; i++){
					XmlElement xmlDadosItem = new XmlElement("InvoiCy", "DadosItem");
					nRetorno[i] = Utils.retirarAcentuacao(nRetorno[i]);
					
					int nPosChave = nRetorno[i].indexOf("\r");
					String nChave;
					if(nPosChave == -1){
						nChave = nRetorno[i];
					}
					else{
						nChave = nRetorno[i].substring(0, nPosChave);
					}
					nRetorno[i] = nChave;
					xmlDadosItem.addProperty("Documento", nChave);
					xmlDadosItem.addProperty("Parametros", versaoDadosEnt);
					xmlSaidaSistemaDados.addProperty("DadosItem", xmlDadosItem);
				}
				xmlInvoiCy.addProperty("Dados", xmlSaidaSistemaDados);
				
		
				
				// Environment 3 uses the awsrecepcaonfce endpoint, which expects the payload under
				// "Recepcaows"; every other environment uses "Invoicyrecepcao".
				if(ambiente == 3){
					xmlSoapBody.addProperty("Recepcaows", xmlInvoiCy);
				}
				else{
					xmlSoapBody.addProperty("Invoicyrecepcao", xmlInvoiCy);
				}
						
				SoapRequest soapRequest = new SoapRequest();
				soapRequest.bodyOut = xmlSoapBody;
				soapRequest.dotNet = true;
				
				this.log(1, "Inicia verificacao");
				soapClient.call("InvoiCy/Execute", soapRequest);
				Object obj = soapRequest.getResponse();
				
				if (obj != null) {
					XmlValue xmlValueCodigo;
					// respostas fora do formato esperado ou com codigo 999 contam como verificacao concluida
					if (obj instanceof XmlElement) {
						XmlElement xmlMensagemItem = (XmlElement)obj;
						
						xmlMensagemItem = (XmlElement)((XmlElement)xmlMensagemItem.getProperty("Mensagem")).getProperty("MensagemItem");
						xmlValueCodigo = ((XmlValue)xmlMensagemItem.getProperty("Codigo"));
						
						// Only a code other than "999" is reported. Version 2 callers get the
						// description as an exception, and older callers get the numeric code as
						// the return value.
						if(!xmlValueCodigo.toString().equals("999")){
							
							if(isVersao2){
								XmlValue xmlValueDescricao = (XmlValue)xmlMensagemItem.getProperty("Descricao");
								throw new TelleviaException(xmlValueDescricao.toString());
							}
							else{
								return Integer.parseInt(xmlValueCodigo.toString());
							}
						}
					}
				}
				else{
					throw new TelleviaWebServiceException("Erro ao pegar a resposta. Resposta NULA.");
				}
				
			}
		
		}catch(TelleviaWebServiceException e1){
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false){
				this.log(1, "Erro webservice");
				throw new TelleviaException("ERRO!");
			}
			else{
				return -1;
			}
		}catch(Exception e){
			// An exception whose text contains "500" is treated as a completed check and returns
			// 0, before fnVerificarExceptionWS sees it.
			if(e.toString().contains("500")){
				return 0;
			}
			// If fnVerificarExceptionWS returns normally and TRATAEXCECAO is not "FALSE",
			// execution falls through to the success log and returns 0.
			this.fnVerificarExceptionWS(e, isVersao2);
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")){
				return -1;
			}
		}
		this.log(1, "Verificacao de Status feita com sucesso");
		return 0;
	}

	
	public int ImprimeCodBarras(String tipoCodBarras, String isso,
			String i, String noSer) {
		this.log(1, "ImprimeCodBarras(" + tipoCodBarras + ", " + isso + ", " +
				i + ", " + noSer + ")");
		
		try {
			int result = this.enviarComando(Utils.ImprimeCodBarras(tipoCodBarras, isso, i, noSer));
			
			if(result == -1) {
				throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
			}
			
			// QR codes, and symbologies whose noSer contains "H", produce no status reply. Every
			// other type must answer with a 6-char reply containing ":E00".
			if(!tipoCodBarras.equals("QRCODE") && !noSer.contains("H")) {
				char[] resposta = new char[6];
				result = this.respostaComando(resposta);
				
				if(!String.valueOf(resposta).contains(":E00")) {
					throw new TelleviaException(-1, "Erro encontrado: Resposta do comando incompleta");
				}
			}
			
			this.log(16, "ImprimeCodBarras(" + result + ")");
			
			return result;
		} catch (TelleviaException e) {
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
				this.log(16, "ImprimeCodBarras(" + e.getMessage() + ")");
				throw e;
			}
			else {
				this.log(16, "ImprimeCodBarras(" + e.getMessage() + ")");
				return e.getCode();
			}
		}
	}
	
	public int RegAlterarValor_NFCe(String pszTag, String pszConteudo) {
		this.log(1, "RegAlterarValor_NFCe(" + pszTag + ", " + pszConteudo + ")");
		
		try {
			if(!iniciadoNFCe){ construtorNFCe(); }
			boolean bEmContingencia = Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1, this.context).equals("S");
			int retorno = 0;
			
			// Series numbers are validated only while contingency series mode is "S". A result of
			// -1 blocks the write below, and the -1 is returned.
			if(bEmContingencia) {
				
				if(pszTag.equals("IDE\\ctgSerie")){
					retorno = nf.fnVerificarSeries("ctgSerie", pszConteudo);
				}
				
				if(pszTag.equals("IDE\\Serie")){
					retorno = nf.fnVerificarSeries("Serie", pszConteudo);
				}
			}
			
			if(retorno != -1){
				// The auxiliary XML is generated before the value is written. The final argument 1
				// selects the NFC-e store, 0 selects NFS-e and 2 selects SAT.
				nf.GerarXmlAuxiliar();
				retorno = Utils.RegAlterarValor(pszTag, pszConteudo, 1, this.context);
			}
			
			this.log(16, "RegAlterarValor_NFCe(" + retorno + ", " + "Tag: " + pszTag + " | Valor: " + pszConteudo + ")");
			
			return retorno;
		} catch (TelleviaException e) {
			
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
				this.log(16, "RegAlterarValor_NFCe(" + e.getMessage() + ")");
				throw e;
			}
			else {
				this.log(16, "RegAlterarValor_NFCe(" + e.getMessage() + ")");
				return e.getCode();
			}
			
		}
	}
	
	public int RegAlterarValor_NFSe(String pszTag, String pszConteudo) {
		this.log(1, "RegAlterarValor_NFSe(" + pszTag + ", " + pszConteudo + ")");
		
		int iRetorno = -1;
		
		try {
			if(iniciadoNFSe == false){ construtorNFSe(); }
			ns.GerarXmlAuxiliar();
			iRetorno = Utils.RegAlterarValor(pszTag, pszConteudo, 0, this.context);
			
			this.log(16, "RegAlterarValor_NFSe(" + iRetorno + ", Tag: " + pszTag + " | Valor: " + pszConteudo + ")");
			
			return iRetorno;
		}
		catch(TelleviaException e) {
			
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
				this.log(16, "RegAlterarValor_NFSe(" + e.getMessage() + ")");
				
				throw e;
			}
			else {
				// In return-code mode this method returns -1, not the exception code, and logs
				// Utils.erro instead of the exception message.
				this.log(16, "RegAlterarValor_NFSe(" + Utils.erro + ")");
				return iRetorno;
			}
		}
	}
	
	public int RegAlterarValor_SAT(String tag, String valor) {
		this.log(1, "RegAlterarValor_SAT(" + tag + ", " + valor + ")");
		

		// When SATNATIVO is "TRUE", the shared static satNativo handles the call. Null tag or
		// value arguments are replaced by empty strings, and success always returns 1.
		if (this.mpConstFramework.get("SATNATIVO").equals("TRUE")) {
			try {
				this.construtorSatNativo();
				
				// Checked errors from the native layer are rethrown as unchecked TelleviaException,
				// with the code and message kept.
				satNativo.RegAlterarValor_SAT(tag == null ? "" : tag, valor != null ? valor : "");
				this.log(16, "RegAlterarValor_SAT(" + 1 + ", Tag: " + tag + " | Valor: " + valor + ")");
				return 1;
				
			} catch (TelleviaCheckedException e) {
				this.log(16, "RegAlterarValor_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
				if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
					throw new TelleviaException(e.getCode(), e.getMessage());
				} else {
					return e.getCode();
				}
			}
		
		} else {
		
			try {
				
				if(!iniciadoSAT){ construtorSAT(); }
				sat.GerarXmlAuxiliar();
				int iRetorno = Utils.RegAlterarValor(tag, valor, 2, this.context);
				this.log(16, "RegAlterarValor_SAT(" + iRetorno + ", Tag: " + tag + " | Valor: " + valor + ")");
				return iRetorno;
				
			} catch(TelleviaException e) {
				
				if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
					this.log(16, "RegAlterarValor_SAT(" + e.getMessage() + ")");
					
					throw e;
				} else {
					
					this.log(16, "RegAlterarValor_SAT(" + e.getMessage() + ")");
					return e.getCode();
					
				}
				
			}
			
		}
		
	}
	
	public int RegPersistirXML_NFCe() {
		this.log(1, "RegPersistirXML_NFCe()");
		
		try{
			// The success line is logged before persistence runs, so it is written even when
			// RegPersistirXML then fails.
			this.log(16, "RegPersistirXML_NFCe(0)");
			return Utils.RegPersistirXML(this.context);
		}
		catch(TelleviaException e){
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
				this.log(16, "RegPersistirXML_NFCe(" + e.getMessage() + ")");
				
				throw e;
			}
			else {
				this.log(16, "RegPersistirXML_NFCe(" + e.getMessage() + ")");
				
				return e.getCode();
			}
			
		}
	}
	
	/**
	 * pszRetorno is filled in place by retornarValorTag, and the caller must size it for the
	 * value. In return-code mode a failure returns -1.
	 */
	public int RegRetornarValor_NFSe(String pszTag, char[] pszRetorno) {
		this.log(1, "RegRetornarValor_NFSe(" + pszTag + ", " + ")");
		
		int iRetorno = -1;
		
		try {
			
			if(iniciadoNFSe == false){ construtorNFSe(); }
			ns.GerarXmlAuxiliar();
			iRetorno = Utils.retornarValorTag(pszTag, pszRetorno, 0, this.context);
			
			this.log(16, "RegRetornarValor_NFSe(" + iRetorno + ", Tag: " + pszTag + " | Retorno: " + Utils.fnCharToString(pszRetorno) + ")");
			
			return iRetorno;
		}
		catch(TelleviaException e) {
			
			if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
				this.log(16, "RegRetornarValor_NFSe(" + e.getMessage() + ")");
				
				throw e;
			}
			else {
				this.log(16, "RegRetornarValor_NFSe(" + Utils.erro + ")");
				
				return iRetorno;
			}
			
		}
	}
	
	public int RegRetornarValor_SAT(String tag, char[] retorno) {
		this.log(1, "RegRetornarValor_SAT(" + tag + ", " + ")");
		
		if (this.mpConstFramework.get("SATNATIVO").equals("TRUE")) {
			try {
				this.construtorSatNativo();
				
				String sRet;
				
				sRet = satNativo.RegRetornarValor_SAT(tag == null ? "" : tag);
				
				// The native result string is copied into the caller's buffer through
				// fnStringToChar, so the caller must allocate enough room for it.
				Utils.fnStringToChar(sRet, retorno);
				this.log(16, "RegRetornarValor_SAT(" + 1 + ", Tag: " + tag + " | Valor: " + sRet + ")");
				return 1;
				
			} catch (TelleviaCheckedException e) {
				this.log(16, "RegRetornarValor_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
				if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
					throw new TelleviaException(e.getCode(), e.getMessage());
				} else {
					return e.getCode();
				}
			}
			
		} else {

			try {
				
				if(!iniciadoSAT){ construtorSAT(); }
				sat.GerarXmlAuxiliar();
				int iRetorno = Utils.retornarValorTag(tag, retorno, 2, this.context);
				this.log(16, "RegRetornarValor_SAT(" + iRetorno + ", Tag: " + tag + " | Retorno: " + Utils.fnCharToString(retorno) + ")");
				return iRetorno;
				
			} catch(TelleviaException e) {
				
				if(this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE") == false) {
					
					this.log(16, "RegRetornarValor_SAT(" + e.getMessage() + ")");
					throw e;
					
				}
				else {
					
					this.log(16, "RegRetornarValor_SAT(" + e.getMessage() + ")");
					return e.getCode();
					
				}
			}
		
		}
		
		
	}
	
	
	public int aCFAbrirNumSerie_NFCe(String pszArquivoVenda,
			String pszCNPJemitente, String pszCNPJDestinatario,
			String pszNomeDestinatario, String pszTelefoneDestinatario,
			String pszEndereco, String pszNomeAmigavel, String pszModo,
			String pszNumOrcamento, String pszCodigoTerminal, String pszSubtotal) {

		int iRetorno = 0;

		log(1, "aCFAbrirNumSerie_NFCe(" + pszArquivoVenda
				+ ", " + pszCNPJemitente + ", " + pszCNPJDestinatario + ", "
				+ pszNomeDestinatario + ", " + pszTelefoneDestinatario + ", "
				+ pszEndereco + ", " + pszNomeAmigavel + ", " + pszModo + ", "
				+ pszNumOrcamento + ", " + pszCodigoTerminal + ", "
				+ pszSubtotal + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			// GerarXmlAuxiliar runs before each persistence call on nf. The NFC-e methods follow
			// the order construct if needed, then GerarXmlAuxiliar, then the operation.
			nf.GerarXmlAuxiliar();

			// The element order must match what fnAbrirNumSeriePersistencia expects, because the
			// values are passed by position, not by name.
			String[] nfSerieArgs = new String[] { pszArquivoVenda,
					pszCNPJemitente, pszCNPJDestinatario, pszNomeDestinatario,
					pszTelefoneDestinatario, pszEndereco, pszNomeAmigavel,
					pszModo, pszNumOrcamento, pszCodigoTerminal, pszSubtotal };

			iRetorno = nf.fnAbrirNumSeriePersistencia(nfSerieArgs);

			log(16, "aCFAbrirNumSerie_NFCe(" + iRetorno
					+ ", Nnf: " + pszArquivoVenda + " | Serie "
					+ pszCNPJemitente + ")");

		} catch (TelleviaException tellevia) {
			// When TRATAEXCECAO is anything other than "FALSE", the TelleviaException is logged and
			// rethrown to the caller. Only the exact value "FALSE" switches to returning
			// tellevia.getCode() as the result. If the key is absent, get returns null and this line
			// throws NullPointerException instead.
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFAbrirNumSerie_NFCe("), ")"));
				// When exceptions are suppressed, the exception's code becomes the return value,
				// so callers must tell it apart from a normal result.
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;

	}

	public int aCFAbrir_NFCe(String pszCPF, String pszCPFNF, String nome,
			String sexo, String dataNascimento, String telefone,
			String endereco, String doc2, String msgPromo) {

		int iRetorno = 0;

		log(1, "aCFAbrir_NFCe(" + pszCPF + ", " + pszCPFNF
				+ ", " + nome + ", " + sexo + ", " + dataNascimento + ", "
				+ telefone + ", " + endereco + ", " + doc2 + ", " + msgPromo
				+ ")");

		Utils.pszValorImpostoMemoria = "";
		Utils.retWS = new String[10];

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// The element order here is the position order that fnAbrirNFCePersistencia reads.
			String[] nfAbrirArgs = new String[] { pszCPF, pszCPFNF, nome, sexo,
					dataNascimento, telefone, endereco, doc2, msgPromo };

			iRetorno = nf.fnAbrirNFCePersistencia(nfAbrirArgs);

			log(16, "aCFAbrir_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}
		return iRetorno;
	}

	public int aCFAbrir_NFSe(String cnpj, String idCidade, String inscMunic,
			String telefone, String cpfCnpjTomador, String nomeRazSocial,
			String bairro, String cepTomador, String endereco, String dadosAdc,
			String codMun, String email) {

		int iRetorno = 0;

		log(1, "aCFAbrir_NFSe(" + cnpj + ", " + idCidade + ", "
				+ telefone + ", " + cpfCnpjTomador + ", " + nomeRazSocial
				+ ", " + bairro + ", " + cepTomador + ", " + endereco + ", "
				+ dadosAdc + ", " + codMun + ", " + email + ")");

		try {
			if (!iniciadoNFSe)
				construtorNFSe();

			ns.GerarXmlAuxiliar();

			// These 12 values are passed by position to abrirNFSePersistencia. Unlike the opening
			// log line before it, this array includes inscMunic.
			String[] nfAbrirArgs = new String[] { cnpj, idCidade, inscMunic,
					telefone, cpfCnpjTomador, nomeRazSocial, bairro,
					cepTomador, endereco, dadosAdc, codMun, email };

			iRetorno = ns.abrirNFSePersistencia(nfAbrirArgs);

			log(16, "aCFAbrir_NFSe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFSe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFAbrir_NFSe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}
	
	
	public int aCFAbrir_SAT(String pszCNPJSoftwareHouse, String pszNumCaixa,
			String pszCPF, String pszCPFRetorno, String pszNome,
			String pszSobrenomeRazao, String pszEstado, String pszEndereco) {

		int iRetorno = 0;

		log(1, "aCFAbrir_SAT(" + pszCNPJSoftwareHouse + ", "
				+ pszNumCaixa + ", " + pszCPF + ", " + pszCPFRetorno + ", "
				+ pszNome + ", " + pszSobrenomeRazao + ", " + pszEstado + ", "
				+ pszEndereco + ")");

		try {
			// construtorSatNativo runs on every SAT call, with no initialisation flag like the
			// NFC-e path has. satNativo is static, so it is shared by every TelleviaMobile instance.
			construtorSatNativo();
			satNativo.aCFAbrir_SAT_Backend(
					pszCNPJSoftwareHouse == null ? "" : pszCNPJSoftwareHouse,
					pszNumCaixa == null ? "" : pszNumCaixa,
					pszCPF == null ? "" : pszCPF,
					pszCPFRetorno == null ? "" : pszCPFRetorno,
					pszNome == null ? "" : pszNome,
					pszSobrenomeRazao == null ? "" : pszSobrenomeRazao,
					pszEstado == null ? "" : pszEstado,
					pszEndereco == null ? "" : pszEndereco);
			// Success is always reported as 1, because the backend call returns nothing. Any
			// failure leaves through the catch block instead.
			iRetorno = 1;
			log(16, "aCFAbrir_SAT(" + iRetorno + ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFAbrir_SAT(" + e.getCode() + ": "
					+ e.getMessage() + ")");
			// The SAT backend throws the checked TelleviaCheckedException, which is rewrapped as the
			// unchecked TelleviaException with the same code and message. This way callers see the
			// same exception type as on the NFC-e and NFS-e paths, and the public method needs no
			// throws clause.
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarAcrescimoItem_SAT(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarAcrescimoItem_SAT(" + pszItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarAcrescimoItem_SAT_Backend(pszItem == null ? "" : pszItem);
			iRetorno = 1;
			log(16, "aCFCancelarAcrescimoItem_SAT(" + iRetorno
					+ ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFCancelarAcrescimoItem_SAT("
					+ e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarAcrescimo_NFCe(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarAcrescimo_NFCe(" + pszItem + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// Cancelling a surcharge and cancelling a discount share one routine, which is
			// selected by the literal "ACRESCIMO" or "DESCONTO".
			iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszItem,
					"ACRESCIMO");

			log(16, "aCFCancelarAcrescimo_NFCe(" + iRetorno
					+ ", Acrescimo cancelado no item " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarAcrescimo_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarDescontoItem_NFCe(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarDescontoItem_NFCe(" + pszItem + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnCancelarDescAcresItemPersistencia(pszItem,
					"DESCONTO");

			log(16, "aCFCancelarDescontoItem_NFCe(" + iRetorno
					+ ", Desconto cancelado no item " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarDescontoItem_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarDescontoItem_SAT(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarDescontoItem_SAT(" + pszItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarDescontoItem_SAT_Backend(pszItem == null ? "" : pszItem);
			iRetorno = 1;
			log(16, "aCFCancelarDescontoItem_SAT(" + iRetorno
					+ ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFCancelarDescontoItem_SAT("
					+ e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarItemParcial_NFCe(String pszItem, String pszTipo) {
		int iRetorno = 0;

		log(1, "aCFCancelarItemParcial_NFCe(" + pszItem + ", "
				+ pszTipo + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnCancelarItemParcialNFCePersistencia(pszItem,
					pszTipo);

			log(16, "aCFCancelarItemParcial_NFCe(" + iRetorno
					+ ", Item cancelado parcialmente: " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarItemParcial_NFCe( "), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarItemParcial_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFCancelarItem_NFCe(String pszItem) {

		int iRetorno = 0;

		log(1, "aCFCancelarItem_NFCe(" + pszItem + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			iRetorno = nf.fnCancelarItemNFCePersistencia(pszItem);

			log(16, "aCFCancelarItem(" + iRetorno
					+ ", Item cancelado: " + pszItem + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFCancelarItem("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFCancelarItem("), ")"));
				iRetorno = tellevia.getCode();
			}
		}
		return iRetorno;
	}
	
	public int aCFCancelarItem_SAT(String pszItem) {
		int iRetorno = 0;

		log(1, "aCFCancelarItem_SAT(" + pszItem + ")");

		try {
			construtorSatNativo();
			satNativo.aCFCancelarItem_SAT_Backend(pszItem == null ? "" : pszItem);
			iRetorno = 1;
			log(16, "aCFCancelarItem_SAT(" + iRetorno
					+ ")");

		} catch (TelleviaCheckedException e) {
			log(16, "aCFCancelarItem_SAT("
					+ e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			} else {
				iRetorno = e.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsAliq_NFCe(String pszValorBC, String pszValorAliq) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsAliq_NFCe(" + pszValorBC + ", "
				+ pszValorAliq + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszValorBC, pszValorAliq };

			iRetorno = nf.fnConfigCofinsAliq(aux);

			// This flag is set only after fnConfigCofinsAliq returns without throwing. It stays
			// set until something else clears it. It is not reset when a sale opens, because
			// aCFAbrir_NFCe clears only pszValorImpostoMemoria and retWS.
			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsAliq_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsAliq_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsAliq_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsNT_NFCe(String pszCST) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsNT_NFCe(" + pszCST + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszCST };

			iRetorno = nf.fnConfigCofinsNT(aux);

			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsNT_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsNT_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsNT_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsOutr_NFCe(String pszCST, String pszValorBC,
			String pszValorAliq) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsOutr_NFCe(" + pszCST + ", "
				+ pszValorBC + ", " + pszValorAliq + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszCST, pszValorBC, pszValorAliq };

			iRetorno = nf.fnConfigCofinsOutr(aux);

			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinsOutr_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsOutr_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsOutr_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsQtde_NFCe(String pszValorAliq, String pszValorBC) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsQtde_NFCe(" + pszValorAliq + ", "
				+ pszValorBC + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String[] aux = new String[] { pszValorAliq, pszValorBC };

			iRetorno = nf.fnConfigCofinsQtde(aux);

			Utils.bConfiguradoImpostoMetodoEspecificoCOFINS = true;

			log(16, "aCFConfCofinQtde_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinQtde_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinQtde_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCofinsSn_SAT(String pszCST) {
		int iRetorno = 0;

		log(1, "aCFConfCofinsSn_SAT(" + pszCST + ")");

		try {
			// This method carries the SAT name but works on the NFC-e object. Unlike the other
			// NFC-e calls, it does not call GerarXmlAuxiliar first and does not set the COFINS
			// flag.
			if (!iniciadoNFCe)
				construtorNFCe();

			String[] aux = new String[] { pszCST };

			iRetorno = nf.fnConfigCofinssn(aux);

			log(16, "aCFConfCofinsSn_SAT(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsSn_SAT("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCofinsSn_SAT("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfCombustivel_NFCe(String pszCodigo, String pszCEST, String pszCodigoAnp, String pszDescricao,
			String pszUF, String pszValorBC, String pszCofinsVal, String pszCofinsBC, String pszCofinsAliq, String pszPisVal,
			String pszPisAliq, String pszPisBC, String pszPercorigem, String pszValorPart) {
		int iRetorno=0;

		log(1, "aCFConfCombustivel_NFCe(" + pszCodigo + ", "
				 + pszCEST + ", "
				 + pszCodigoAnp + ", " + pszDescricao + ", " + pszUF + ", "
				 + pszValorBC + ", " + pszCofinsVal + ", " + pszCofinsBC + ", "
				 + pszCofinsAliq + ", " + pszPisVal + ", " + pszPisAliq + ", "
				 + pszPisBC + ", " + pszPercorigem + ", " + pszValorPart + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			// This array holds 14 values in the order of the parameters, and fnConfCombustivel
			// reads them by position.
			String dados[] = { pszCodigo, pszCEST, pszCodigoAnp, pszDescricao,
					pszUF, pszValorBC, pszCofinsVal, pszCofinsBC, pszCofinsAliq,
					pszPisVal, pszPisAliq, pszPisBC, pszPercorigem, pszValorPart };

			iRetorno = nf.fnConfCombustivel(dados);

			log(16, "aCFConfCombustivel_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfCombustivel_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfCombustivel_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

	public int aCFConfICMS00_NFCe(String pszCodTrib, String pszBC,
			String pszAliquota, String pszGuardaValorpICMS) {
		int iRetorno = 0;

		log(1, "aCFConfICMS00_NFCe(" + pszCodTrib + ", "
				+ pszBC + ", " + pszAliquota + ", " + pszGuardaValorpICMS + ")");

		try {
			if (!iniciadoNFCe)
				construtorNFCe();

			nf.GerarXmlAuxiliar();

			String pszaFCP = "";
			// Integer.parseInt throws NumberFormatException if VersaoNT is empty or not numeric.
			// That exception is not a TelleviaException, so it escapes the catch below whatever
			// TRATAEXCECAO says.
			int versao = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));

			// pFCP is read only when the configured version is 400 or higher. Below that, the
			// fifth element stays "", so fnConfigIcms00 always receives five elements.
			if (versao >= 400) {
				pszaFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS00\\pFCP", 1, context);
			}

			String[] aux = new String[] { pszCodTrib, pszBC, pszAliquota,
					pszGuardaValorpICMS, pszaFCP };

			iRetorno = nf.fnConfigIcms00(aux);

			// The pICMS value is kept in the static Utils field only after fnConfigIcms00 returns
			// without throwing. A failed configuration therefore leaves the previous value in
			// place.
			Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;

			// This flag is set only when configuration succeeds. An exception skips this line, so
			// the flag keeps whatever value it had before.
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

			log(16, "aCFConfICMS00_NFCe(" + iRetorno + ")");

		} catch (TelleviaException tellevia) {
			if (!mpConstFramework.get("TRATAEXCECAO").equals(
					"FALSE")) {
				log(16, ExceptionLogMessage.build(tellevia,
						new StringBuilder("aCFConfICMS00_NFCe("), ")"));
				throw tellevia;
			} else {
				log(16, ExceptionReturnMessage.build(tellevia,
						new StringBuilder("aCFConfICMS00_NFCe("), ")"));
				iRetorno = tellevia.getCode();
			}
		}

		return iRetorno;
	}

    /*
    Esta classe possui os métodos para comunicação com os equipamentos
     */

    public int aCFConfICMS10_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszTotalSH, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH) {

        // Starts at -1, but every path that reaches the return overwrites it: either with the
        // result of fnConfigIcms10 or with the code of the caught TelleviaException.
        int iRetorno = -1;
        String[] szDadosAL = null;

        // Level 1 logs the call and all its arguments on entry. Level 16 logs the outcome, either
        // the return code or the exception message.
        this.log(1, "aCFConfICMS10_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ")");

        try {

            // The NFCe instance is created lazily on the first configuration call. Every later
            // step here dereferences nf, so this check must stay before GerarXmlAuxiliar.
            if (!iniciadoNFCe) construtorNFCe();

            // The auxiliary XML is generated before the tax data is applied. This order is
            // repeated in every method of this class.
            nf.GerarXmlAuxiliar();

            // The note version is read from the configuration on each call rather than cached. A
            // change to CONFIGURACAO\NT\VersaoNT therefore takes effect on the next call.
            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";
            String pFCPST = "";

            // Only version 400 and above read the FCP percentages. Below that they stay empty
            // strings, so the array passed on always has the same length whatever the version.
            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS10\\pFCPST", 1, context);
            }

            // Position in this array is the contract with fnConfigIcms10. The nine caller
            // arguments come first, in signature order, then pFCP at index 9 and pFCPST at index
            // 10. Reordering the parameters without matching the consumer shifts every field.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pFCP, pFCPST};
            iRetorno = nf.fnConfigIcms10(szDadosAL);

            // This value goes into a static field shared by the whole process, not into this
            // instance. It is only stored when fnConfigIcms10 returned without throwing.
            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            // The flag is raised only after a successful configuration. A TelleviaException skips
            // this line and leaves the flag as it was.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS10_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            // Com TRATAEXCECAO diferente de FALSE a exceção é relançada; senão devolve o código do erro
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                // When TRATAEXCECAO is anything other than the exact text "FALSE", the error is
                // logged and the same exception is propagated to the caller.
                this.log(16, "aCFConfICMS10_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                // With TRATAEXCECAO equal to "FALSE", the exception is swallowed and its code
                // becomes the return value. A caller in that mode must check the returned integer.
                this.log(16, "aCFConfICMS10_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS20_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszValorReducao) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS20_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS
                + ", " + pszMensagemFimCupom + ", " + pszValorReducao + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS20\\pFCP", 1, context);
            }

            // The reduction percentage sits at index 3, ahead of the stored pICMS value. The
            // single FCP field is last, at index 7, and is empty below version 400.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszValorReducao, pFCP};
            iRetorno = nf.fnConfigIcms20(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS20_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS20_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS20_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS30_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszTotalSH, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS30_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS30\\pFCPST", 1, context);
            }

            // Only pFCPST is appended, at index 9. There is no pFCP slot for this group.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pFCPST};
            iRetorno = nf.fnConfigIcms30(szDadosAL);

            // Unlike ICMS10, ICMS20, ICMS51, ICMS70 and ICMS90, this method leaves
            // Utils.pszGuardaValorpICMS untouched. Whatever an earlier call stored stays in place.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS30_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS30_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS30_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS40_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszMensagemFimCupom) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS40_NFCe(" + pszCodigoCSTCSOSN + ", " + pszpICMS + ", " + pszOrigemMercadoria + ", " + pszMensagemFimCupom + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // This group reads nothing from the configuration. The array holds exactly the four
            // caller arguments, with no version-dependent fields.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszMensagemFimCupom};
            iRetorno = nf.fnConfigIcms40(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS40_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS40_NFCe(Erro: " + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS40_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS51_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom, String pszTotalSH, String pszValorReducao) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS51_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS
                + ", " + pszMensagemFimCupom + ", " + pszTotalSH + ", " + pszValorReducao + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS51\\pFCP", 1, context);
            }

            // pTotalSH comes before the reduction value here, at index 6, and pFCP is last, at
            // index 8. The layout differs from ICMS20 even though the two share most fields.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pFCP};
            iRetorno = nf.fnConfigIcms51(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS51_NFCe [ " + iRetorno + " ]");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS51_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS51_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS60_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszMensagemFimCupom) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS60_NFCe(" + pszCodigoCSTCSOSN + ", " + pszpICMS + ", " + pszOrigemMercadoria + ", " + pszMensagemFimCupom + ")");

        try {
            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCPSTRet = "";
            String pST = "";
            String vICMSSubstituto = "";
            String pRedBCEfet = "";
            String vBCEfet = "";
            String pICMSEfet = "";
            String vICMSEfet = "";

            // Below version 400 all seven extra fields are passed as empty strings. The array
            // keeps its eleven slots either way.
            if (iVersaoNT >= 400) {
                pST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pST", 1, context);
                vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSSubstituto", 1, context);
                pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pFCPSTRet", 1, context);
                pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pRedBCEfet", 1, context);
                vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vBCEfet", 1, context);
                pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\pICMSEfet", 1, context);
                vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS60\\vICMSEfet", 1, context);
            }

            // The retained FCP percentage is placed at index 4, before pST. This is not the order
            // in which the values are read above, so the array order has to be preserved
            // independently of the lookups.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszMensagemFimCupom, pFCPSTRet, pST, vICMSSubstituto, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet};
            iRetorno = nf.fnConfigIcms60(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS60_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS60_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS60_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS70_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom,
                                  String pszTotalSH, String pszValorReducao, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH, String pszPercReducaoSubstituto) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS70_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszValorReducao
                + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ", " + pszPercReducaoSubstituto + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS70\\pFCPST", 1, context);
            }

            // This array has fourteen slots. The twelve caller arguments come in signature order,
            // then pFCP at index 12 and pFCPST at index 13.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pszPercReducaoSubstituto, pFCP, pFCPST};
            iRetorno = nf.fnConfigIcms70(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS70_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS70_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS70_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMS90_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS, String pszMensagemFimCupom,
                                  String pszTotalSH, String pszValorReducao, String pszDescontoSH, String pszTipoDescontoSH, String pszAcrescimoSH, String pszPercReducaoSubstituto) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMS90_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszValorReducao
                + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ", " + pszPercReducaoSubstituto
                + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCP = "";
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCP = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCP", 1, context);
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMS90\\pFCPST", 1, context);
            }

            // The layout is identical to ICMS70, but the FCP values are read from the ICMS90 keys
            // instead.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pszPercReducaoSubstituto, pFCP, pFCPST};
            iRetorno = nf.fnConfigIcms90(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMS90_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMS90_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMS90_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSPart_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorpICMS,
                                    String pszMensagemFimCupom, String pszTotalSH, String pszValorReducao, String pszDescontoSH,
                                    String pszTipoDescontoSH, String pszAcrescimoSH, String pszPercReducaoSubstituto) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSPart_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorpICMS + ", " + pszMensagemFimCupom
                + ", " + pszTotalSH + ", " + pszValorReducao
                + ", " + pszDescontoSH + ", " + pszTipoDescontoSH
                + ", " + pszAcrescimoSH + ", " + pszPercReducaoSubstituto
                + ")");
        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // This group reads no FCP values whatever the note version, so the array holds only
            // the twelve caller arguments.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorpICMS, pszMensagemFimCupom, pszTotalSH, pszValorReducao, pszDescontoSH, pszTipoDescontoSH, pszAcrescimoSH, pszPercReducaoSubstituto};
            iRetorno = nf.fnConfigIcmsPart(szDadosAL);

            Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSPart_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSPart_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSPart_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSSN101_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszMensagemFimCupom) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSSN101_NFCe(" + pszCodigoCSTCSOSN + ", " + pszpICMS + ", " + pszOrigemMercadoria + ", " + pszMensagemFimCupom + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // The layout is the same as ICMS40, and it is also independent of the note version.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszMensagemFimCupom};
            iRetorno = nf.fnConfigIcmsSN101(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSSN101_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSSN101_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSSN102_NFCe(String pszCodigoCSTCSOSN, String pszOrigemMercadoria) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSSN102_NFCe(" + pszCodigoCSTCSOSN + ", " + pszOrigemMercadoria + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            // Only two fields are passed: the CST/CSOSN code and the origin of the goods.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszOrigemMercadoria};
            iRetorno = nf.fnConfigIcmsSN102(szDadosAL);

            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSSN102_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSSN102_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }

    public int aCFConfICMSSN201_NFCe(String pszCodigoCSTCSOSN, String pszpICMS, String pszOrigemMercadoria, String pszPercReducao, String pszGuardaValorPISST,
                                     String pszMensagemFimCupom, String pszPercReducaoSubstituto, String pszDadoAdicional) {

        int iRetorno = -1;
        String[] szDadosAL = null;

        this.log(1, "aCFConfICMSSN201_NFCe(" + pszCodigoCSTCSOSN
                + ", " + pszpICMS + ", " + pszOrigemMercadoria
                + ", " + pszPercReducao + ", " + pszGuardaValorPISST + ", " + pszMensagemFimCupom + ", " + pszPercReducaoSubstituto
                + ", " + pszDadoAdicional + ")");

        try {

            if (!iniciadoNFCe) construtorNFCe();

            nf.GerarXmlAuxiliar();

            int iVersaoNT = Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context));
            String pFCPST = "";

            if (iVersaoNT >= 400) {
                pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN201\\pFCPST", 1, context);
            }

            // The value at index 4 is pszGuardaValorPISST. It is passed on to the consumer but not
            // stored in Utils. pFCPST is last, at index 8.
            szDadosAL = new String[]{pszCodigoCSTCSOSN, pszpICMS, pszOrigemMercadoria, pszPercReducao, pszGuardaValorPISST, pszMensagemFimCupom, pszPercReducaoSubstituto, pszDadoAdicional, pFCPST};
            iRetorno = nf.fnConfigIcmsSN201(szDadosAL);

            // Even though no pICMS value is stored here, the flag is still set after a successful
            // call, exactly as in the other groups.
            Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;

            this.log(16, "aCFConfICMSSN201_NFCe(" + iRetorno + ")");

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                this.log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage() + ")");
                throw e;
            } else {
                this.log(16, "aCFConfICMSSN201_NFCe(" + e.getMessage() + ")");
                iRetorno = e.getCode();
            }
        }

        return iRetorno;
    }


	/*
	 * Facade over the NFC-e and SAT engines. Every NFC-e method lazily builds the NFCe object on first
	 * use, and every SAT method calls construtorSatNativo before use. Errors follow the TRATAEXCECAO
	 * setting: only the exact text "FALSE" makes a method return the error code, and any other value
	 * rethrows.
	 */
	
	
	
	
	/**
	 * The seven caller values are passed in declared order, with pFCPST appended from
	 * configuration as the eighth slot. The engine reads them by position, so the order must not
	 * change.
	 */
	public int aCFConfICMSSN202_NFCe(String aliquota, String aliq_cfop, String sit_trib, String aliquota_icms, 
			String pFCP, String pICMSSubstituto, String vICMSSubstituto) 
	{
		// Level 1 marks method entry and level 16 marks the result. Each method logs its own name
		// at both points.
		log(1, 
			"aCFConfICMSSN202_NFCe("+
			aliquota+", "+
			aliq_cfop+", "+
			sit_trib+", "+
			aliquota_icms+", "+
			pFCP+", "+
			pICMSSubstituto+", "+
			vICMSSubstituto+")");	
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			// The auxiliary XML is regenerated before every configuration call, so each call works
			// on the current state.
			nf.GerarXmlAuxiliar();
			
			String pFCPST = "";
			// The FCP-ST rate is read only when the configured NT version is 400 or higher. Below
			// that, the slot stays an empty string. A non-numeric VersaoNT raises
			// NumberFormatException, which the TelleviaException handler below does not catch.
			if( Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400 )
				pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN202\\pFCPST", 1, this.context);
			
			String params[] = {aliquota, aliq_cfop, sit_trib, aliquota_icms, pFCP, pICMSSubstituto, vICMSSubstituto, pFCPST};
			
			iRetorno = nf.fnConfigIcmsSN202(params);
			
			// This flag is set only when fnConfigIcmsSN202 returns without throwing. A failed call
			// leaves it as it was.
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSSN202_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			// With TRATAEXCECAO set to FALSE the error code is returned instead of thrown
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfICMSSN202_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfICMSSN202_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	public int aCFConfICMSSN500_NFCe(String aliquota_icms, String aliq_cfop, String sit_trib,
			String aliquota_ST)
	{
		log(1,
				"aCFConfICMSSN500_NFCe("+
				aliquota_icms+", "+
				aliq_cfop+", "+
				sit_trib+", "+
				aliquota_ST+")");
		
		int iRetorno = 1;
		try
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String pFCPST = "", vICMSSubstituto = "";
			String pRedBCEfet = "", pFCPSTRet = "";
			String vBCEfet = "", pICMSEfet = "", vICMSEfet = "";
			// From NT version 400, seven extra ICMSSN500 fields come from configuration. Below it,
			// all seven are passed as empty strings.
			if( Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400 )
			{
				pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pST", 1, this.context);
				vICMSSubstituto = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSSubstituto", 1, this.context);
				pFCPSTRet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pFCPSTRet", 1, this.context);
				pRedBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pRedBCEfet", 1, this.context);
				vBCEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vBCEfet", 1, this.context);
				pICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\pICMSEfet", 1, this.context);
				vICMSEfet = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN500\\vICMSEfet", 1, this.context);
			}
			
			// The array order differs from both the method signature and the lookup order:
			// pFCPSTRet comes before pFCPST. fnConfigIcmsSN500 reads by position, so this order
			// must be kept.
			String params[] = {aliquota_icms, aliq_cfop, sit_trib, aliquota_ST, 
					pFCPSTRet, pFCPST, vICMSSubstituto, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet};
			
			iRetorno = nf.fnConfigIcmsSN500(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSSN500_NFCe("+iRetorno+")");
			
		}
		
		catch (TelleviaException e) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))	
			{
				iRetorno = e.getCode();
				log(16, 
						"aCFConfICMSSN500_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
			}
			else
			{	
				log(16,
						"aCFConfICMSSN500_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
				throw e;			
			}
		}
		
		return iRetorno;
	}
	
	public int aCFConfICMSSN900_NFCe(String pszAliquotaICMS, 
			String pszVBC, String pszAliqCFOP, String pszSitTrib, 
			String pszGuardaValorpICMS, String pszAliquotaST, String pszvICMSRetidoST, 
			String pszvBCST, String pszpST, String pszpRedBC, 
			String pszpICMSST, String pszvICMSST)
	{
		log(1,
				"aCFConfICMSSN900_NFCe("+
					pszAliquotaICMS+", "+ 
					pszVBC+", "+ 
					pszAliqCFOP+", "+ 
					pszSitTrib+", "+ 
					pszGuardaValorpICMS+", "+ 
					pszAliquotaST+", "+ 
					pszvICMSRetidoST+", "+ 
					pszvBCST+", "+ 
					pszpST+", "+ 
					pszpRedBC+", "+ 
					pszpICMSST+", "+ 
					pszvICMSST +")");
		
		int iRetorno = 1;
		try
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String pFCPST = "";
			if( Integer.parseInt(Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, this.context)) >= 400 )
				pFCPST = Utils.pesquisarValor("IMPOSTO\\ICMS\\ICMSSN900\\pFCPST", 1, this.context);
			
			// The twelve caller values come first and pFCPST from configuration is the thirteenth
			// slot.
			String params[] = {pszAliquotaICMS, 
					pszVBC, pszAliqCFOP, pszSitTrib, 
					pszGuardaValorpICMS, pszAliquotaST, pszvICMSRetidoST, 
					pszvBCST, pszpST, pszpRedBC, 
					pszpICMSST, pszvICMSST,
					pFCPST};
			
			iRetorno = nf.fnConfigIcmsSN900(params);
			
			// pszGuardaValorpICMS is stored globally only after a successful call. It stays until
			// the next successful SN900 call overwrites it.
			Utils.pszGuardaValorpICMS = pszGuardaValorpICMS;
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSSN900_NFCe("+iRetorno+")");
			
		}
		
		catch (TelleviaException e) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				iRetorno = e.getCode();
				log(16, 
						"aCFConfICMSSN900_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
			}
			else
			{
				log(16, 
						"aCFConfICMSSN900_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");				
				throw e;
			}
		}
		
		return iRetorno;
	}
		
	
	public int aCFConfICMSST_NFCe(String aliquota, String aliq_cfop, String sit_trib, String aliquota_icms, String pREDBC, String cBenef) 
	{
		log(1, 
			"aCFConfICMSST_NFCe("+
					aliquota+", "+
					aliq_cfop+", "+
					sit_trib+", "+
					aliquota_icms+", "+
					pREDBC+", "+
					cBenef+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {aliquota, aliq_cfop, sit_trib, aliquota_icms, pREDBC, cBenef};
			
			iRetorno = nf.fnConfigIcmsST(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoICMS = true;
			
			log(16, "aCFConfICMSST_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfICMSST_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfICMSST_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	
	public int aCFConfImposto_NFCe(String pszAliquota, String pszAliqCFOP) {
		log(1,
				"aCFConfImposto_NFCe(" + pszAliquota + ", " + pszAliqCFOP + ")");
		
		// Starts at 0, unlike the other methods, which start at 1. It is always overwritten by
		// fnConfImposto or the method leaves via the catch block.
		int iResult = 0;
		try {
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			iResult = nf.fnConfImposto(pszAliquota, pszAliqCFOP);
			
		} catch (TelleviaException e) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, 
						"aCFConfImposto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");				
				// In this method the error code returns early. The result log after the try block
				// is reached only on success.
				return e.getCode();
			} else {
				log(16, 
						"aCFConfImposto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");				
				throw e;
			}
		}
		
		log(16,
				"aCFConfImposto_NFCe(" + iResult + ")");
		return iResult;
	}
	
	
	/**
	 * SAT methods report success as a fixed 1, not as a value from the backend. Null arguments
	 * become empty strings before reaching the backend.
	 */
	public int aCFConfImposto_SAT(String pszAliquota, String pszAliqCFOP) {
		log(1,
				"aCFConfImposto_SAT(" + pszAliquota + ", " + pszAliqCFOP + ")");
		
		try {
			construtorSatNativo();
			satNativo.aCFConfImposto_SAT_Backend(
					pszAliquota == null ? "" : pszAliquota, 
					pszAliqCFOP == null ? "" : pszAliqCFOP);
			log(16, "aCFConfImposto_SAT(1)");
			return 1;
		} 
		catch (TelleviaCheckedException e) {
			log(16, "aCFConfImposto_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				// The checked backend exception is rethrown as the unchecked TelleviaException with
				// the same code and message. This keeps the signature free of throws clauses.
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
			return e.getCode();
		}
	}
	
	
	
	
	

	public int aCFConfLeiImposto_NFCe(String pszOrig, String pszCST, String iTabelaIBPT,
 			   String pszLeiIBPT, String pszIdPrecoCons, String pszCEST, String pszVlPartilha){
		
		log(1,
				"aCFConfLeiImposto_NFCe("+pszOrig+", " +pszCST+", " +iTabelaIBPT+", "+pszLeiIBPT+", "+pszIdPrecoCons+", "+pszCEST+", "+pszVlPartilha+")");

		int iRetorno = 1;
		
		try {
			if(iniciadoNFCe == false){
				construtorNFCe();
			}
			
			nf.GerarXmlAuxiliar();
			// Passed as a positional array in declared order. iTabelaIBPT is a String despite its
			// prefix.
			String params[] = {pszOrig ,pszCST, iTabelaIBPT, pszLeiIBPT, pszIdPrecoCons, pszCEST, pszVlPartilha};
			iRetorno = nf.fnConfLeiImposto(params);
			
			log(16,
					"aCFConfLeiImposto_NFCe("+iRetorno + ")");

		} catch (TelleviaException e1) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iRetorno = e1.getCode();

				log(16, "aCFConfLeiImposto_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
			} else {
				log(16, "aCFConfLeiImposto_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");

				throw e1;
			}
		}
		return iRetorno;
	}    
		

	public int aCFConfPisAliq_NFCe(String strPISALQ, String strPISAliqCST) {
		log(1, 
			"aCFConfPisAliq_NFCe("+
					strPISALQ+", "+
					strPISAliqCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISALQ, strPISAliqCST};
			
			iRetorno = nf.fnConfigPisAliq( params);
			
			// Marks that a specific PIS method has configured the item. It is set only on success,
			// like the ICMS flag.
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisAliq_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisAliq_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisAliq_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	
	public int aCFConfPisNT_NFCe(String strPISCST) {
		log(1, 
			"aCFConfPisNT_NFCe("+
					strPISCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISCST};
			
			iRetorno = nf.fnConfigPisNT( params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisNT_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisNT_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisNT_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	public int aCFConfPisOutr_NFCe(String strPISALQ, String strPISQtd, String strPISCST) {
		log(1, 
			"aCFConfPisOutr_NFCe("+
					strPISALQ+", "+
					strPISQtd+", "+
					strPISCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISALQ, strPISQtd, strPISCST};
			
			iRetorno = nf.fnConfigPisOutr(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisOutr_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisOutr_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisOutr_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	public int aCFConfPisQtde_NFCe(String strPISALQ, String strPISQtd) {
		log(1, 
			"aCFConfPisQtde_NFCe("+
					strPISALQ+", "+
					strPISQtd+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {strPISALQ, strPISQtd};
			
			iRetorno = nf.fnConfigPisQtde(params);
			
			Utils.bConfiguradoImpostoMetodoEspecificoPIS = true;
			
			log(16, "aCFConfPisQtde_NFCe("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPisQtde_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPisQtde_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}	
	/**
	 * Despite the _SAT suffix, this goes through the NFCe object, not satNativo. Unlike the NFC-e
	 * methods, it does not regenerate the auxiliary XML first. Its log lines use the name
	 * aCFConfPISSN_SAT.
	 */
	public int aCFConfPisSn_SAT(String strPISCST) {
		log(1, 
			"aCFConfPisSn_SAT("+
					strPISCST+")");
	
		int iRetorno = 1;
		try 
		{
			if( iniciadoNFCe == false)
				construtorNFCe();
			
			String params[] = {strPISCST};
			
			iRetorno = nf.fnConfigPissn(params);
			
			log(16, "aCFConfPISSN_SAT("+iRetorno+")");	
	
		} 
		
		catch (TelleviaException e1) 
		{
			if(mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, 
						"aCFConfPISSN_SAT(" + e1.getCode() + ": " + e1.getMessage() + ")");
				iRetorno = e1.getCode();
			}
			else
			{
				log(16, 
						"aCFConfPISSN_SAT(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}			
		}
		
		return iRetorno;
	}
	
	
public int aCFConfRastro_NFCe(String strRastro){
		
		log(1,
				"aCFConfRastro_NFCe("+strRastro+")");

		int iRetorno = 1;
		
		try {
			if(iniciadoNFCe == false){
				construtorNFCe();
			}
			
			nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnConfRastro(strRastro);
			
			log(16,
					"aCFConfRastro_NFCe("+iRetorno + ")");

		} catch (TelleviaException e1) {
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				iRetorno = e1.getCode();

				log(16, "aCFConfRastro_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");
			} else {
				log(16,
						"aCFConfRastro_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");

				throw e1;
			}
		}
		return iRetorno;
	}
	
	
	
	/**
	 * Six values are forwarded to the card payment. pszDescricao is only logged.
	 */
	public int aCFEfetuarPagamentoCartao_NFCe(String pszFormaPag, String pszValor, 
			String pszRGCART, String pszBand, String p_prg, String p_RGCooAdq,
			String pszDescricao)
	{
		log(1, 
				"aCFEfetuarPagamentoCartao_NFCe("+ 
						pszFormaPag+", "+
						pszValor+", "+
						pszRGCART+", "+
						pszBand+", "+
						p_prg+", "+
						p_RGCooAdq+", "+
						pszDescricao+")");
			
		int iRetorno = 1;
		
		try 
		{if(iniciadoNFCe == false)
			construtorNFCe();	
		
		nf.GerarXmlAuxiliar();
		
		// The description is only logged, it is not passed on to the payment
		String params[] = {pszFormaPag, pszValor, pszRGCART, pszBand, p_prg, p_RGCooAdq};
		
		iRetorno = nf.fnPagarCartaoNFCePersistencia(params);
		
		log(16, "aCFEfetuarPagamentoCartao_NFCe("+iRetorno+")");
		
		}
		
		catch (TelleviaException e1) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
			{
				log(16, 
						"aCFEfetuarPagamentoCartao_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				iRetorno = e1.getCode();
			} 
			else 
			{
				log(16, 
						"aCFEfetuarPagamentoCartao_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}
		}
		
		return iRetorno;
	}	

	
	public int aCFEfetuarPagamento_NFCe (String qtde_pagamento, String valor)
	{
		log(1,
				"aCFEfetuarPagamento_NFCe("+
				qtde_pagamento+", "+
				valor+")");
		
		int iRetorno = 1;
		
		try 
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			String params[] = {qtde_pagamento, valor};
			
			// qtde_pagamento is the first slot and valor the second. fnPagarNFCePersistencia reads
			// them by position.
			iRetorno = nf.fnPagarNFCePersistencia(params);
			
			log(16, "aCFEfetuarPagamento_NFCe("+iRetorno+")");
			
			
		} 
		
		catch (TelleviaException e1) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
			{
				log(16, 
						"aCFEfetuarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				iRetorno = e1.getCode();
			} 
			else 
			{
				log(16, 
						"aCFEfetuarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}
		}
		
		return iRetorno;
	}
	
	
	
	
	/**
	 * The valor parameter is only logged and is never sent to the backend. vlPgto is normalised
	 * with trataParametroContabil(2, ...) before it is sent. formas and desc_acresc pass through
	 * unchanged, apart from null becoming empty.
	 */
	public int aCFEfetuarPagamento_SAT(String formas, String vlPgto, String desc_acresc, String valor)
	{		
		log(1, 
				"aCFEfetuarPagamento_SAT("+
				formas+", "+
				vlPgto+", "+
				desc_acresc+", "+
				valor+")");
		
		try 
		{
			construtorSatNativo();
			satNativo.aCFEfetuarPagamento_SAT_Backend(
				formas == null ? "" : formas, 
				vlPgto == null ? "" : trataParametroContabil(2, vlPgto), 
				desc_acresc == null ? "" : desc_acresc);
			log(16, "aCFEfetuarPagamento_SAT(1)");
			return 1;
		} 
		catch (TelleviaCheckedException e) {
			log(16, "aCFEfetuarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
			return e.getCode();
		}
	}
	
	
	
 public int aCFEstornarPagamento_NFCe(String pszOperador, String opcao, String pszValor)
	{			
		log(1,
				"aCFEstornarPagamento_NFCe("+
				pszOperador+", "+
				opcao+", "+
				pszValor+")");
		
		int iRetorno = 1;
		
		try 
		{
			if(iniciadoNFCe == false)
				construtorNFCe();
			
			nf.GerarXmlAuxiliar();
			
			iRetorno = nf.fnEstornarPagamentoNFCePersistencia(pszOperador, opcao, pszValor);
			
			// The success log also records the operator whose payment was reversed.
			log(16, "aCFEstornarPagamento_NFCe(" + iRetorno + ", Estorno do pagamento: " + pszOperador + ")");
			
		} 
		
		catch (TelleviaException e1) 
		{
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) 
			{
				log(16, 
						"aCFEstornarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				iRetorno = e1.getCode();
			} 
			else 
			{
				log(16, 
						"aCFEstornarPagamento_NFCe(" + e1.getCode() + ": " + e1.getMessage() + ")");				
				throw e1;
			}
		}
		
		return iRetorno;
	}
	
	
	/**
	 * Only valor is normalised with trataParametroContabil(2, ...). operador and formaPgto pass
	 * through unchanged, apart from null becoming empty.
	 */
	public int aCFEstornarPagamento_SAT(String operador, String formaPgto, String valor)
	{
		log(1, 
				"aCFEstornarPagamento_SAT("+
				operador+", "+
				formaPgto+", "+
				valor+")");
		
		try 
		{	
			construtorSatNativo();
			satNativo.aCFEstornarPagamento_SAT_Backend(
				operador == null ? "" : operador,
				formaPgto == null ? "" : formaPgto,
				valor != null ? trataParametroContabil(2, valor) : "");
			log(16, "aCFEstornarPagamento_SAT(1)");
			return 1;
		} 
		catch (TelleviaCheckedException e) {
			log(16, "aCFEstornarPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
			return e.getCode();
		}
	}

    /*
     * Facade over the NFCe, NFSe and SAT back ends. Each public method returns an int status and
     * reports failures in one of two ways, chosen by the "TRATAEXCECAO" entry of mpConstFramework: any
     * value other than "FALSE" rethrows the error as an unchecked TelleviaException, while "FALSE" logs
     * it and returns its code instead.
     */

    public int aCFIdentificarConsumidor_NFCe(String pszCPF, String pszRazao, String pszEndereco, String pszEmail, String pszCPF1, String pszNome, String pszEndereco1, String pszCPF2, String pszNome2, String pszEndereco2) {
        // pszEmail is passed to the back end but left out of this log line.
        log(1, "aCFIdentificarConsumidor_NFCe(" + pszCPF + ", " + pszRazao + ", " + pszEndereco + ", " + pszCPF1 + ", " + pszNome + ", " + pszEndereco1 + ", " + pszCPF2 + ", " + pszNome2 + ", " + pszEndereco2 + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Called before every NFCe operation, after the lazy construction and before any
            // arguments are handed to nf.
            nf.GerarXmlAuxiliar();

            // Ten slots in a fixed order: the consumer first, then two further CPF, name and
            // address triples. The back end reads them by position.
            String[] args = new String[10];

            args[0] = pszCPF;
            args[1] = pszRazao;
            args[2] = pszEndereco;
            args[3] = pszEmail;
            args[4] = pszCPF1;
            args[5] = pszNome;
            args[6] = pszEndereco1;
            args[7] = pszCPF2;
            args[8] = pszNome2;
            args[9] = pszEndereco2;


            int iRetorno = nf.fnIdentificarConsumidorNFCePersistencia(args);

            log(16, "aCFIdentificarConsumidor_NFCe(" + iRetorno + ", Identificacao do consumidor: " + pszRazao + ")");
            return iRetorno;

        } catch (TelleviaException e) {
            // The key "TRATAEXCECAO" must be present, or this comparison throws
            // NullPointerException and the original TelleviaException is lost. The comparison is
            // case sensitive: only the exact string "FALSE" turns error codes into return values.
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(65536, "aCFIdentificarConsumidor_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFIdentificarConsumidor_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFIdentificarTransportadora_NFCe(String pszCPFCNPJCondutor, String pszNomeCondutor, String pszPlacaVeiculo, String pszUFVeiculo, String pszCPFCNPJCliente, String pszIE) {
        log(1,
                "aCFIdentificarTransportadora_NFCe(" + pszCPFCNPJCondutor + ", " + pszNomeCondutor + ", " + pszPlacaVeiculo
                        + ", " + pszUFVeiculo + ", " + pszCPFCNPJCliente + ", " + pszIE + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Six positional slots, read by the back end by position: driver CPF or CNPJ, driver
            // name, plate, plate state, customer CPF or CNPJ, state registration.
            String[] args = new String[6];

            args[0] = pszCPFCNPJCondutor;
            args[1] = pszNomeCondutor;
            args[2] = pszPlacaVeiculo;
            args[3] = pszUFVeiculo;
            args[4] = pszCPFCNPJCliente;
            args[5] = pszIE;

            int iRetorno = nf.fnIdentificarTranspNFCePersistencia(args);

            log(16, "aCFIdentificarTransportadora_NFCe(" + iRetorno + ", Transportadora identificada: " + pszNomeCondutor + ")");
            return iRetorno;

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFIdentificarTransportadora_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFIdentificarTransportadora_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFLancarAcrescimoItem_NFCe(String pszItem, String pszChar, String pszValor) {
        log(1, "aCFLancarAcrescimoItem_NFCe(" + pszItem + ", " + pszChar + ", " + pszValor + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // The same back end call serves both increases and decreases, and pszChar selects
            // which one. This entry point refuses anything containing "D", so it can only record
            // an increase, and rejects it with code -99. A null pszChar throws
            // NullPointerException here, which the catch below does not handle.
            if (pszChar.contains("D")) {
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            } else {

                int iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszItem, pszChar, pszValor);

                log(16, "aCFLancarAcrescimoItem_NFCe(" + iRetorno + ", Acrescimo no item: " + pszItem + ")");
                return iRetorno;
            }
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFLancarAcrescimoItem_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFLancarAcrescimoItem_SAT(String pszItem, String pszChar, String pszBuffMensagem) {
        log(1, "aCFLancarAcrescimoItem_SAT(" + pszItem + ", " + pszChar + ", " + pszBuffMensagem + ")");

        try {
            construtorSatNativo();

            // The SAT back end receives empty strings rather than nulls. Only the message buffer
            // is passed through trataParametroContabil, with mode 2.
            String item = pszItem == null ? "" : pszItem;
            String chart = pszChar == null ? "" : pszChar;
            String bMsg = pszBuffMensagem != null ? trataParametroContabil(2, pszBuffMensagem) : "";

            satNativo.aCFLancarAcrescimoItem_SAT_Backend(item, chart, bMsg);

            log(16, "aCFLancarAcrescimoItem_SAT(1)");
            // Success is reported as the constant 1, because the SAT back end call returns no
            // status of its own.
            return 1;

        } catch (TelleviaCheckedException e) {
            log(16, "aCFLancarAcrescimoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFLancarDescontoItem_NFCe(String pszItem, String pszChar, String pszValor) {
        log(1, "aCFLancarDescontoItem_NFCe(" + pszItem + ", " + pszChar + ", " + pszValor + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Mirror of the increase entry point: any pszChar containing "A" is rejected with -99,
            // so this method can only record a decrease. A null pszChar throws
            // NullPointerException, which escapes the catch.
            if (pszChar.contains("A")) {
                throw new TelleviaException(-99, "Parametro invalido ou nulo");
            } else {
                int iRetorno = nf.fnLancarDescAcresItemNFCePersistencia(pszItem, pszChar, pszValor);

                log(16, "aCFLancarDescontoItem_NFCe(" + iRetorno + ", Desconto no item: " + pszItem + ")");
                return iRetorno;
            }

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFLancarDescontoItem_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFLancarDescontoItem_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFLancarDescontoItem_SAT(String pszItem, String pszChar, String pszBuffMensagem) {
        log(1, "aCFLancarDescontoItem_SAT(" + pszItem + ", " + pszChar + ", " + pszBuffMensagem + ")");

        try {
            construtorSatNativo();

            String item = pszItem == null ? "" : pszItem;
            String chart = pszChar == null ? "" : pszChar;
            String bMsg  = pszBuffMensagem != null ? trataParametroContabil(2, pszBuffMensagem) : "";

            satNativo.aCFLancarDescontoItem_SAT_Backend(item, chart, bMsg);

            log(16, "aCFLancarDescontoItem_SAT(1)");
            return 1;

        } catch (TelleviaCheckedException e) {
            log(16, "aCFLancarDescontoItem_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFMsgPromocional_NFCe(String pszTexto, String pszImposto) {
        log(1, "aCFMsgPromocional_NFCe(" + pszTexto + ", " + pszImposto + ")");
        // Declared outside the try so the success path can log and return it after the catch
        // block.
        int iRetorno;
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iRetorno = nf.fnMensagemPromocional(pszTexto, pszImposto);

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFMsgPromocional_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFMsgPromocional_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }

        log(16, "aCFMsgPromocional_NFCe(" + iRetorno + ")");
        return iRetorno;

    }

    public int aCFTotalizar_NFCe(String pszTipoFormulation, String pszCampo) {
        log(1, "aCFTotalizar_NFCe(" + pszTipoFormulation + ", " + pszCampo + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Index 0 carries the total type and index 1 the field. The back end reads them by
            // position.
            String[] args = new String[2];
            args[0] = pszTipoFormulation;
            args[1] = pszCampo;

            int iRetorno = nf.fnTotalizarNFCePersistencia(args);

            log(16, "aCFTotalizar_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFTotalizar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFTotalizar_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFTotalizar_SAT(String pszSubTotal, String pszBuffMensagem) {
        log(1, "aCFTotalizar_SAT(" + pszSubTotal + ", " + pszBuffMensagem + ")");

        try {
            construtorSatNativo();

            String subT = pszSubTotal == null ? "" : pszSubTotal;
            String bMsg = pszBuffMensagem != null ? trataParametroContabil(2, pszBuffMensagem) : "";

            satNativo.aCFTotalizar_SAT_Backend(subT, bMsg);

            log(16, "aCFTotalizar_SAT(1)");
            return 1;

        } catch (TelleviaCheckedException e) {
            log(16, "aCFTotalizar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFValorLeiImposto_NFCe(String pszValorImpostoMemoria) {
        log(1, "aCFValorLeiImposto_NFCe(" + pszValorImpostoMemoria + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            // Stores the tax value in a static field of Utils instead of passing it to nf. It is
            // therefore shared across instances and stays set until it is overwritten.
            Utils.pszValorImpostoMemoria = pszValorImpostoMemoria;

        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFValorLeiImposto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFValorLeiImposto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
        log(16, "aCFValorLeiImposto_NFCe(1)");
        return 1;
    }

    public int aCFVenderCompleto_NFCe(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszUn, String pszChar,
                                      String pszValorDescontoAcrescimo, String pszDescontoAcrescimo, String pszFormaPagamento, String pszValorPagamento, String pszMensagemPromocional) {
        log(1,
                "aCFVenderCompleto_NFCe(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor
                        + ", " + pszUn + ", " + pszChar + ", " + pszValorDescontoAcrescimo + ", " + pszDescontoAcrescimo + ", "
                        + pszFormaPagamento + ", " + pszValorPagamento + ", " + pszMensagemPromocional + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            int iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCodigo, pszDescricao, pszQuantidade, pszValor, pszUn, pszChar, pszValorDescontoAcrescimo,
                    pszDescontoAcrescimo, pszFormaPagamento, pszValorPagamento, pszMensagemPromocional);

            log(16, "aCFVenderCompleto_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderCompleto_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFVenderCompleto_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }

    }

    public int aCFVenderCompleto_SAT(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszUn, String pszChar,
                                     String pszValorDescontoAcrescimo, String pszDescontoAcrescimo, String pszFormaPagamento, String pszValorPagamento, String pszMensagemPromocional) {
        log(1, "aCFVenderCompleto_SAT(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor + ", " + pszUn + ", "
                + pszChar + ", " + pszFormaPagamento + ", " + pszValorPagamento + ")");

        try {
            construtorSatNativo();

            String codigo = pszCodigo == null ? "" : pszCodigo;
            // The quantity gets four decimals (mode 4), the price and the discount or increase
            // value two (mode 2). Null inputs skip the treatment and become "".
            String descricao = pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao);
            String quantidade = pszQuantidade == null ? "" : trataParametroContabil(2, pszQuantidade);
            String valor = pszValor == null ? "" : pszValor;
            String valorDesc = pszUn == null ? "" : trataParametroContabil(2, pszUn);
            String charDesc = pszChar == null ? "" : pszChar;
            String pagamento = pszFormaPagamento == null ? "" : pszFormaPagamento;
            String valorPagamento = pszValorPagamento == null ? "" : pszValorPagamento;
            String valorDescontoAcrescimo = pszValorDescontoAcrescimo == null ? "" : pszValorDescontoAcrescimo;
            String descontoAcrescimo = pszDescontoAcrescimo == null ? "" : pszDescontoAcrescimo;
            String mensagem = pszMensagemPromocional == null ? "" : pszMensagemPromocional;

            // The arguments come in the order of aCFVenderCompleto_NFCe: rate, quantity, unit price,
            // type and value of the discount or increase, code, NCM, CFOP, unit, description, and
            // last the text the back end takes as CEST. The back end takes rate, code,
            // description, quantity, unit, price, type, value, NCM, CFOP, CEST.
            satNativo.aCFVender_SAT_Backend(codigo,
                    charDesc,
                    valorPagamento,
                    descricao,
                    pagamento,
                    quantidade,
                    valor,
                    valorDesc,
                    valorDescontoAcrescimo,
                    descontoAcrescimo,
                    mensagem);

            log(16, "aCFVenderCompleto_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e) {
            log(16, "aCFVenderCompleto_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }

    }

    public int aCFVenderXml_NFCe(String pszXml) {
        log(1, "aCFVenderXml_NFCe(" + pszXml + ")");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String lcNFiscal = pszXml;

            // Every "&" is escaped to "&amp;" before the text is parsed as XML. An input that
            // already contains "&amp;" becomes "&amp;amp;". A null pszXml throws
            // NullPointerException here, which the catch does not handle.
            if (lcNFiscal.contains("&")) {
                lcNFiscal = lcNFiscal.replace("&", "&amp;");
            }

            int iRetorno = nf.fnLerXmlVenda(lcNFiscal);

            log(16, "aCFVenderXml_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVenderXml_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFVenderXml_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }

    }


    public int aCFVender_NFCe(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszImposto, String pszUn,
                              String pszValorDescontoAcrescimo, String
                                      pszDescontoAcrescimo) {
        log(1,
                "aCFVender_NFCe(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor + ", " + pszImposto
                        + ", " + pszUn + ", "
                        + pszValorDescontoAcrescimo + ", " + pszDescontoAcrescimo + ")");
        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            // Reuses the full-sale path with no payment data: two empty strings follow pszUn and
            // the promotional message is "". pszImposto and pszUn take the places the full sale
            // gives to pszUn and pszChar.
            int iRetorno = nf.fnVenderCompletoNFCePersistencia(pszCodigo, pszDescricao, pszQuantidade, pszValor, pszImposto, pszUn,
                    "", "", pszValorDescontoAcrescimo, pszDescontoAcrescimo, "");

            log(16, "aCFVender_NFCe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "aCFVender_NFCe(" + e.getMessage() + ")");
                throw e;
            }
            log(16, "aCFVender_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
            return e.getCode();
        }
    }

    public int aCFVender_SAT(String pszCodigo, String pszDescricao, String pszQuantidade, String pszValor, String pszImposto, String pszUn,
                             String pszValorDescontoAcrescimo, String pszDescontoAcrescimo) {
        log(1,
                "aCFVender_SAT(" + pszCodigo + ", " + pszDescricao + ", " + pszQuantidade + ", " + pszValor + ", " + pszImposto
                        + ", " + pszUn + ", "
                        + pszValorDescontoAcrescimo + ", " + pszDescontoAcrescimo + ")");
        try {
            construtorSatNativo();

            String codigo = pszCodigo == null ? "" : pszCodigo;
            String descricao = pszDescricao == null ? "" : trataParametroContabil(4, pszDescricao);
            String quantidade = pszQuantidade == null ? "" : trataParametroContabil(2, pszQuantidade);
            String valor = pszValor == null ? "" : pszValor;
            String imposto = pszImposto == null ? "" : trataParametroContabil(2, pszImposto);
            String unidade = pszUn == null ? "" : pszUn;
            String valorDescontoAcrescimo = pszValorDescontoAcrescimo == null ? "" : pszValorDescontoAcrescimo;
            String descontoAcrescimo = pszDescontoAcrescimo == null ? "" : pszDescontoAcrescimo;

            // The arguments come in the order of aCFVender_NFCe: rate, quantity, unit price, type
            // and value of the discount or increase, code, unit, description. The back end takes
            // rate, code, description, quantity, unit, price, type, value; NCM, CFOP and CEST,
            // which aCFVenderCompleto_SAT fills, are sent as "".
            satNativo.aCFVender_SAT_Backend(codigo,
                    unidade,
                    descontoAcrescimo,
                    descricao,
                    valorDescontoAcrescimo,
                    quantidade,
                    valor,
                    imposto,
                    "",
                    "",
                    "");

            log(16, "aCFVender_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e) {
            log(16, "aCFVender_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int aCFeCancelarFormaPagamento_SAT(String pszTexto) {
        log(1, "aCFeCancelarFormaPagamento_SAT(" + pszTexto + ")");
        try {
            construtorSatNativo();

            // A null pszTexto is sent to the back end as "".
            String textoCancel = pszTexto == null ? "" : pszTexto;
            satNativo.aCFeCancelarFormaPagamento_SAT_Backend(textoCancel);

            log(16, "aCFeCancelarFormaPagamento_SAT(1)");
            return 1;
        } catch (TelleviaCheckedException e) {
            log(16, "aCFeCancelarFormaPagamento_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                throw new TelleviaException(e.getCode(), e.getMessage());
            } else {
                return e.getCode();
            }
        }
    }

    public int acfVender_NFSe(String pdValorPis, String pdValorCofins, String pdValorCsll, String pszQuantidadeServico, String pszValorUnitario,
                              String pszDescontoValor, String pszDescontoPercentual, String pszAliquotaIss, String pszNaturezaOperacao,
                              String pszCodigo, String pszDescricao, String pszCpfCnpj, String pszInscricaoEstadualRg) {
        log(1,
                "acfVender_NFSe(" + pdValorPis + ", " + pdValorCofins + ", " + pdValorCsll + ", " + pszQuantidadeServico + ", "
                        + pszValorUnitario + ", " + pszDescontoValor + ", " + pszDescontoPercentual + ", " + pszAliquotaIss + ", "
                        + pszNaturezaOperacao + ", " + pszCodigo + ", " + pszDescricao + ", " + pszCpfCnpj + ", " + pszInscricaoEstadualRg
                        + ")");

        try {
            if (!iniciadoNFSe) {
                construtorNFSe();
            }

            ns.GerarXmlAuxiliar();

            // The positions in this array are the contract with venderNFCePersistencia. Index 0 is
            // the PIS value and index 12 is the state registration or RG; reordering the array
            // changes what the back end reads.
            String[] args = new String[13];

            args[0] = pdValorPis;
            args[1] = pdValorCofins;
            args[2] = pdValorCsll;
            args[3] = pszQuantidadeServico;
            args[4] = pszValorUnitario;
            args[5] = pszDescontoValor;
            args[6] = pszDescontoPercentual;
            args[7] = pszAliquotaIss;
            args[8] = pszNaturezaOperacao;
            args[9] = pszCodigo;
            args[10] = pszDescricao;
            args[11] = pszCpfCnpj;
            args[12] = pszInscricaoEstadualRg;

            int iRetorno = ns.venderNFCePersistencia(args);

            log(16, "acfVender_NFSe(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "acfVender_NFSe(" + e.getMessage() + ")");
                throw e;
            }
            // When errors are returned instead of thrown, the code comes from the static
            // Utils.erro rather than from e.getCode(), unlike every other method here.
            log(16, "acfVender_NFSe(" + Utils.erro + ")");
            return Utils.erro;
        }
    }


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

    /*
     * Facade over the NFC-e and SAT flows. Each public method logs its call with level 1 and its
     * result with level 16, and ends the same way on TelleviaException: if TRATAEXCECAO is anything but
     * "FALSE" it rethrows, otherwise it returns the exception's code.
     */
    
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


    /*
     * Public entry points for NFCe and SAT. Each method initializes its module lazily, logs on entry
     * (level 1) and exit (level 16), and handles TelleviaException by the TRATAEXCECAO constant. Unless
     * that constant is exactly "FALSE", the exception is rethrown to the caller; with "FALSE", its
     * code is returned instead.
     */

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
                            NomeArquivo = lsRetorno.split("\\" + Utils.D_PIPE)[1];
                            nResultado = Utils.fnGravarLocalArquivo(lsRetorno.split("\\" + Utils.D_PIPE)[0], NomeArquivo, ".xml", CaminhoArquivo, 1, context);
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

                sat.abrirComunicacao(getContext(), objSatGetecEpson, objSweda, objDimep);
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
            memorizarInformacoesEnvioNfce();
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

	
	public int regRetornarValor_NFCe(String pszChave, char[] pszValor) {
		log(1, "regRetornarValor_NFCe(" + pszChave + ", )");
		int ret = 0;
		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}
			// The auxiliary XML is generated before the tag is read, so the value comes from the
			// current NFCe state.
			this.nf.GerarXmlAuxiliar();
			ret = Utils.retornarValorTag(pszChave, pszValor, 1, context);
			log(16, "regRetornarValor_NFCe(" + ret + ", Tag: " + pszChave + " | Retorno: " + Utils.fnCharToString(pszValor) + ")");
			return ret;
		} catch (TelleviaException de) {
			// When TRATAEXCECAO is anything other than "FALSE", the exception is rethrown to the
			// caller. Only "FALSE" converts it into the exception's return code.
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "regRetornarValor_NFCe(" + de.getExceptionLog() + ")");
				throw de;
			}
			log(16, "regRetornarValor_NFCe(" + de.getExceptionReturn() + ")");
			return de.getCode();
		}
	}
	
	/**
	 * Obtém a resposta do comando.
	 * 
	 * @param pszResposta Resposta do comando. A mesma deve ser iniciada antes da chamada do método.
	 * @return -1 em caso de erro.
	 *			0 sucesso.
	 * 
	 */
	public int respostaComando(char[] pszResposta) {
		log(1, "respostaComando()");		
		boolean ret = false;
		try
        {
        	// The read runs on the link the command was sent on, and is followed by posDispatch with
        	// the response wait value, which defaults to 20000. posDispatch is skipped if lerDados
        	// throws.
        	int dispatch = dispatchResposta;
        	ret = this.comm.lerDados(pszResposta);        	
        	posDispatch(dispatch); 
			// A false result from lerDados becomes code -1 through the same exception path, so the
			// final -1 branch below is reached only if that throw is bypassed.
			if (!ret) {
				throw new TelleviaException(-1,  "Erro encontrado: " + "Erro ao ler resposta do comando");			
			}
        } catch (TelleviaException e) {
        	if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
        		log(16, "respostaComando(" + e.getExceptionLog() + ")");
        		throw e;
        	} else {
        		log(1, "respostaComando(" + e.getExceptionReturn() + ")");
    			return e.getCode();
    		}
        }
		if (ret) {
			log(16, "respostaComando(0, " + Utils.fnCharToString(pszResposta) + ")");
			return 0;
		} else {
			log(16, "respostaComando(-1)");
			return -1;
		}
	}
	
	/**
	 * Retorna o valor das chaves passadas pelo parametro.
	 * 
	 * @param pszParam	Chave do parametro que deseja retornar o valor.
	 * @param pszRetorno	Vetor onde sera alocado o valor do parametro.
	 * @return -1 em caso de erro.
	 * 			0 em caso de sucesso.
	 * 
	 */
	public int retornarParametros(String pszParam, String[] pszRetorno) {
		log(1, "retornarParametros(" + pszParam + ", )");
		int resultado = 0;

		try {
			if (pszParam.trim().startsWith("@")) {
				// The string must start with "@". Splitting on runs of '@', ';' and spaces leaves
				// an empty first element, so the loop starts at 1. For example,
				// "@FRAMEWORK(TRATAEXCECAO) USB(PORTA)" gives ["", "FRAMEWORK(TRATAEXCECAO)",
				// "USB(PORTA)"].
				String[] param = pszParam.split("[@; ]+");
				// The output index b is shared by all groups, so pszRetorno gets the values in
				// request order across every group. The array must hold the total count of keys. A
				// shorter array throws an index error, which the generic catch turns into -1 or a
				// TelleviaException.
				int b = 0;
				for (int i = 1; i < param.length; i++) {
					if (param[i].trim().equals("")) {
						continue;
					}
					// Quando os parenteses nao sao encontrados, deve ser lancada
					// uma exception sinalizando o erro
					if (param[i].indexOf("(") == -1 || param[i].indexOf(")") == -1) {
						throw new TelleviaComunicacaoException(
								"Parametro incorreto. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
					}
					if (param[i].startsWith("FRAMEWORK")) {
						// Everything after the first "(" is split on parentheses and commas. For
						// example, "FRAMEWORK(A,B)" yields "A" and "B", and the trailing empty
						// piece is skipped.
						String[] paramFram = param[i].substring(param[i].indexOf("(") + 1).split("[(),]+");
						for (int a = 0; a < paramFram.length; a++) {
							if (paramFram[a].trim().equals("")) {
								continue;
							}
							// FRAMEWORK keys are looked up in the framework constants map. An
							// unknown key aborts the whole call; any values already written stay
							// in pszRetorno.
							String valorFramework = mpConstFramework.get(paramFram[a]);
							if (valorFramework == null) {
								throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '" + paramFram[a] + "' no identificador de configuracao @FRAMEWORK");
							}
							pszRetorno[b] = valorFramework;
							b++;
						}
					} else if (param[i].startsWith("BLUETOOTH") || param[i].startsWith("SERIAL") || param[i].startsWith("SOCKET") || param[i].startsWith("USB")) {
						String[] paramFram = param[i].substring(param[i].indexOf("(") + 1).split("[(),]+");
						for (int a = 0; a < paramFram.length; a++) {
							if (paramFram[a].trim().equals("")) {
								continue;
							}
							String resultadoConsulta = this.comm.getParameter(paramFram[a]);
							if (resultadoConsulta == null) {
								throw new TelleviaComunicacaoException("Parametro incorreto. Nao foi possivel encontrar a chave '" + paramFram[a] + "' no identificador de configuracao @FRAMEWORK");
							} else {
								pszRetorno[b] = resultadoConsulta;
								b++;
							}
						}
					} else {
						throw new TelleviaException("Configuracao incorreta ou inexistente [ " + param[i] + " ]");
					}
				}
			} else {
				throw new TelleviaException("Parametro invalido, deve iniciar por @.");
			}
			log(16, "retornarParametros(0, " + Arrays.toString(pszRetorno) + ")");
			return resultado;
		} catch (TelleviaException e) {
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "retornarParametros(" + e.getExceptionLog() + ")");
				throw e;
			} else {
				log(16, "retornarParametros(-1)");
				resultado = -1;
				return resultado;
			}
		} catch (Exception e) {
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "retornarParametros (" + Utils.retornarExcessao(e) + ")");
				throw new TelleviaException("Erro ao pegar os parametros [ " + Utils.retornarExcessao(e) + " ]");
			} else {
				log(16, "retornarParametros(-1)");
				resultado = -1;
				return resultado;
			}
		}			
	}
	
	/**
	 * Verifica o status da conexao.
	 * @return	0 em caso de conectado.
	 *		-1 em caso de desconectado.
	 * 		 		
	 */	
	public int retornarStatusConexao() {
		int ret = -1;
		log(1, "retornarStatusConexao()");
		// When either the NFCe or the SAT object is missing, only the raw communicator link is
		// checked. The printer check runs only when both exist.
		if (this.nf == null || this.sat == null) {
			if (this.comm.isConnected()) {
				ret = 0; 
			} else {
				ret = -1; 
			}
		} else {
			ret = fnVerificaImpressora();
		}
		log(16, "retornarStatusConexao(" + ret + ")");
	    return ret;
	}
	
	/**
	 * tCFCancelarOffLine_NFCe
	 * Metodo usado para cancelar um documento de venda da nfce, emitido em offline, ou falha de comunicacao.
	 * 
	 * @param pszTipo
	 * Tipo do cancelamento.
	 * 
	 * @param pszChaveAcesso
	 * Chave a ser cancelada.
	 * 
	 * @param pszProtocolo
	 * Protocolo de resposta da SEFAZ do documento a ser cancelado.
	 * 
	 * @param pszMotivo
	 * Motivo do cancelamento do documento.
	 * 
	 * @return
	 * 1 em caso de sucesso.
	 * 0 em caso de falha no envio a impressora.
	 */
	
	public int tCFCancelarOffLine_NFCe(String pszTipo, String pszChaveAcesso, String pszProtocolo, String pszMotivo) {
		log(1, "tCFCancelarOffLine_NFCe(" + pszTipo + ", " + pszChaveAcesso + ", " + pszProtocolo + ", " + pszMotivo + ")");
		String param = "";
		String local = "";
		String[] xml = new String[1];
		int iRetorno = 1;
		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}
			this.nf.GerarXmlAuxiliar();
			xml[0] = this.nf.fnGerarCancelamentoContingencia(pszTipo, pszChaveAcesso,
					pszProtocolo, pszMotivo);
			param = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);
			
			// These printer models receive the text without accents.
			if (param.equals("DARUMADR2100") || param.equals("DRM380") || param.equals("EPSON") || param.equals("TECTOY") || param.equals("Q4")
					|| param.equals("TECTOY_80")) {
				xml[0] = Utils.retirarAcentuacao(xml[0]);
			}
			
			local = Utils.pesquisarValor("CONFIGURACAO\\ImpressaoCompleta", 1, this.context);
			
			// ImpressaoCompleta "2" skips printing entirely, and the method then returns 1 without
			// sending anything.
			if (!local.equals("2")) {
				// An empty BMP tag marks where the logo goes. The logo is printed first and the
				// tag is then removed, so the printer never receives it as text.
				if (xml[0].contains("<BMP></BMP>")) {
					this.fnImprimirLogoBMP();
					xml[0] = xml[0].replace("<BMP></BMP>", "");
				}
				iRetorno = this.enviarComando(xml[0]);
				// The send result is collapsed: -1 becomes 0 (print failure), and any other value
				// becomes 1.
				if (iRetorno == -1) {
					iRetorno = 0;
				} else {
					iRetorno = 1;
				}
			}
			log(16, "tCFCancelarOffLine_NFCe(" + iRetorno + ")");
			return iRetorno;
		} catch (TelleviaException de) {
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFCancelarOffLine_NFCe(" + de.getExceptionLog() + ")");
				throw de;
			} else {
				log(16, "tCFCancelarOffLine_NFCe(" + de.getExceptionReturn() + ")");
				return de.getCode();
			}
		}
	}

	/**
	 * tCFCancelar_NFCe
	 * Metodo usado para cancelar um documento de venda da nfce.
	 * 
	 * @param pszTipo
	 * Tipo do cancelamento.
	 * 
	 * @param pszChaveAcesso
	 * Chave a ser cancelada.
	 * 
	 * @param pszProtocolo
	 * Protocolo de resposta da SEFAZ do documento a ser cancelado.
	 * 
	 * @param pszMotivo
	 * Motivo do cancelamento do documento.
	 * 
	 * @param bemitNFCeCanc
	 * Emite Cupom formatado de cancelamento.
	 * 
	 * @return
	 * 1 em caso de sucesso.
	 */
	public int tCFCancelar_NFCe(String pszTipo, String pszChaveAcesso, String pszProtocolo, String pszMotivo, String bemitNFCeCanc) {
		log(1, "tCFCancelar_NFCe(" + pszTipo + ", " + pszChaveAcesso + ", " + pszProtocolo + ", " + pszMotivo + ", " + bemitNFCeCanc + ")");
		String param;
		String[] retornoWS = new String[1];	
		int ret = 1;
		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}
			
			param = Utils.pesquisarValor("CONFIGURACAO\\HabilitarSAT", 1, this.context);
			// With HabilitarSAT set to "1", cancellation is delegated to the SAT last-sale cancel,
			// using pszProtocolo as its argument. No NFCe XML is built in that case.
			if (!param.equals("1")) {
			
				this.nf.GerarXmlAuxiliar();
				String xmlCancelamento = this.nf.fnGerarCancelamento(pszTipo, pszChaveAcesso, pszProtocolo, pszMotivo, bemitNFCeCanc);
								
				String tipoXml = "CANC";
				// The send type is set to "CANC" before the web service call, so that call is
				// handled as a cancellation.
				setTipoEnvio(tipoXml);
				
				// An empty cancellation XML returns 1 without contacting the web service.
				if (!xmlCancelamento.isEmpty()) {
					
					this.envioWSDadosXMLAuxiliar(xmlCancelamento, "", retornoWS, true, true);		
					
					String param2 = Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, this.context);
					if (param2.trim().equals("1")) {
						log(16, "HistoricoXML [ " + 1 + " ]");
						
						// With HistoricoXML set to "1", the Base64 document from the response is
						// decoded. It is saved as "Canc" followed by the access key and ".xml".
						// Nothing is written when the tag is blank.
						String docBase64 = Utils.fnRetornarValorTagXML(retornoWS[0].trim(), "DocXMLBase64");
						if (!docBase64.trim().isEmpty()) {													
							
							docBase64 = new String(Base64Codec.decode(docBase64));
							
							String nomeArquivo = "Canc" + Utils.fnRetornarValorTagXML(retornoWS[0].trim(), "DocChaAcesso");								
							
							log(16, "Resposta do webservice OK, gravando arquivo [ " + nomeArquivo + ".xml" + " ]");
							Utils.fnGravarLocalArquivo(docBase64, nomeArquivo, ".xml", "", 1, this.context);
						}
					}
				} else {
					ret = 1;
					log(16, "tCFCancelar_NFCe(" + ret + ")");
					return ret;
				}
													
			}
			else {
				log(16, "HabilitarSAT [ " + 1 + " ]");
				ret = cancelarUltimaVenda_SAT(pszProtocolo);
				log(16, "tCFCancelar_NFCe(" + ret + ")");
				return ret;
			}
			
			param = Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, this.context);
			if (param.equals("1")) {
				// The PDF name is the issuer CNPJ, followed by the document number, the series and
				// "_XML".
				String nameXML = Utils.pesquisarValor("EMIT\\CNPJ", 1, this.context)
						+ Utils.fnRetornarValorTagXML(retornoWS[0].trim(),"DocNumero")
						+ Utils.fnRetornarValorTagXML(retornoWS[0].trim(),"DocSerie") + "_XML";			
				Utils.gerarPdf(retornoWS[0].trim(), nameXML, this.context);
			}
			
			if (null == retornoWS[0]) {
				if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
					log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
					throw new TelleviaException(-1, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
				} else {
					log(16, "tCFCancelar_NFCe(Erro ao cancelar NFCe)");
					return -1;
				}
			} else {
				param = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, this.context);		
				int resultado = GerarArquivoFormatadoCanc_NFCe("XMl_Cancelamento.xml", retornoWS[0], param, false);				
				// EstadoCFe is set to "6" before the print result is checked, so the state changes
				// even when printing fails.
				Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, this.context);
				
				// Any print result other than 1 is reported as code 0, "Falha na comunicacao com a
				// impressora".
				if (resultado != 1) {
					throw new TelleviaException(0,  "Falha na comunicacao com a impressora");
				}
				// The final return code comes from position 9 of the web service return fields.
				ret = NFCe.fnTrataRetornoNFCe(Utils.retWS[9]);	
				log(16, "tCFCancelar_NFCe(" + ret + ")");
			}						
		} catch (TelleviaException e) {
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFCancelar_NFCe(" + e.getExceptionLog() + ")");
				throw(e);
			} else {
				log(16, "tCFCancelar_NFCe(" + e.getExceptionReturn() + ")");
				return e.getCode();
			}
		}
		return ret;
	}
	
	/**
	 * tCFEncerrarConfigMsg_NFCe Metodo responsavel por encerrar o cupom com mensagem promocional e codigo de barras.
	 * @return 1 em caso de sucesso.
	 */
	public int tCFEncerrarConfigMsg_NFCe(String pszMensagemPromocional, String pszCodigoBarras) {
		log(1, "tCFEncerrarConfigMsg_NFCe(" + pszMensagemPromocional + ", " + pszCodigoBarras + ")");
		int ret = 0;
		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}
			this.nf.GerarXmlAuxiliar();
			
			String[] pszParam = new String[2];
			pszParam[0] = pszMensagemPromocional;
			pszParam[1] = pszCodigoBarras;
			
			ret = this.nf.fnEncerrarNFCeConfigMsgPersistencia(pszParam);
			setTipoEnvio("NFCE");
			
			// The XML is generated or contingency is started only when persisting the closing
			// returned 1. Any other result is returned unchanged.
			if (ret == 1) {
				// With EmissaoOffLine set to "1", closing goes straight into contingency with code
				// -14. Otherwise tpEmis "9" selects XML mode 2, and any other value selects mode
				// 1.
				String param = Utils.pesquisarValor("NFCE\\EmissaoOffLine", 1, this.context);
				if (param.equals("1")) {
					ret = fnIniciarContingencia(-14, "");
				} else {
					String param2 = Utils.pesquisarValor("IDE\\tpEmis", 1, this.context);				
					if (param2.equals("9")) {
						ret = fnGerarXML(2);
					} else {
						ret = this.fnGerarXML(1);
					}
				}				
			}
			log(16, "tCFEncerrarConfigMsg_NFCe(" + ret + ")");
			return ret;
		} catch (TelleviaException e) {
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getExceptionLog() + ")");
				throw(e);
			} else {
				log(16, "tCFEncerrarConfigMsg_NFCe(" + e.getExceptionReturn() + ")");
				return e.getCode();
			}
		}
	}
	
	/**
	 * tCFEncerrar_NFCe
	 * 
	 * @param pszTipoXML
	 * Tipo do XML.
	 *  
	 * @return 1 em caso de sucesso.
	 */
	public int tCFEncerrar_NFCe(String pszTipoXML) {
		log(1, "tCFEncerrar_NFCe(" + pszTipoXML + ")");
		int ret = 0;
		String param;
		try {
			if (!this.iniciadoNFCe) {
				this.construtorNFCe();
			}
			
			this.nf.GerarXmlAuxiliar();
			// The closing is persisted before the send type is set and the XML is generated. A
			// result other than 1 stops the process there.
			ret = this.nf.fnEncerrarNFCePersistencia(pszTipoXML);

			setTipoEnvio("NFCE");
						
			if (ret == 1) {
				// This follows the same branching as tCFEncerrarConfigMsg_NFCe: offline emission
				// starts contingency -14, tpEmis "9" selects XML mode 2, and everything else
				// selects mode 1.
				param = Utils.pesquisarValor("NFCE\\EmissaoOffLine", 1, this.context);
				if (param.equals("1")) {
					ret = fnIniciarContingencia(-14, "");
				} else {
					param = Utils.pesquisarValor("IDE\\tpEmis", 1, this.context);				
					if (param.equals("9")) {
						ret = fnGerarXML(2);
					} else {
						ret = this.fnGerarXML(1);
					}
				}
			}

			log(16, "tCFEncerrar_NFCe(" + ret + ")");
			return ret;
		} catch (TelleviaException e) {
			if (!this.mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tCFEncerrar_NFCe(" + e.getExceptionLog() + ")");
				throw(e);
			} else {
				log(16, "tCFEncerrar_NFCe(" + e.getExceptionReturn() + ")");
				return e.getCode();
			}
		}
	}

    public int tCFEncerrar_SAT(String pszAssinatura, String pszDadosAdicionais) {
        log(1, "tCFEncerrar_SAT(" + pszAssinatura + ", " + pszDadosAdicionais + ")");

        try {
            int iRetorno = -99;

            construtorSatNativo();
            // A null signature is passed on as an empty string; the second argument is always
            // empty here.
            String xmlInfo = satNativo.tCFEncerrar_SAT_Backend((pszAssinatura == null ? "" : pszAssinatura), "", getTimeout(), getContext());
            iRetorno = envioSATDadosXMLAuxiliar(xmlInfo, 0, true);
            // On success, and also on -99, the stored JSON persistence and the native CFe state
            // are cleared so the next sale starts empty; other error codes keep them for a retry.
            if (iRetorno == 1) {

                PersistenciaJSON.excluiPersistencia(context);

                satNativo.LimpaInfCFe();

                log(16, "tCFEncerrar_SAT(" + iRetorno + ")");

                return 1;
            } else if (iRetorno == -99) {

                PersistenciaJSON.excluiPersistencia(context);

                satNativo.LimpaInfCFe();
            }

            log(16, "tCFEncerrar_SAT(" + iRetorno + ")");

            // With TRATAEXCECAO set to "FALSE" errors come back as return codes; any other value
            // turns them into TelleviaException. A missing key makes get return null and the equals
            // call throws NullPointerException.
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return iRetorno;
            } else {
                throw new TelleviaException(iRetorno, "iRetorno");
            }
        } catch (TelleviaCheckedException e) {
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return e.getCode();
            } else {
                throw new TelleviaException(e.getCode(), e.getMessage());
            }
        } catch (TelleviaException e) {
            log(16, "tCFEncerrar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return e.getCode();
            } else {
                throw e;
            }
        }
    }

    public int tCFInutilizar_NFCe(String pszNumInicial, String pszNumFinal, String pszSerie, String pszJustificativa) {
        log(1, "tCFInutilizar_NFCe(" + pszNumInicial + ", " + pszNumFinal + ", " + pszSerie + ", " + pszJustificativa + ")");
        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }
            int iRetorno = -1;

            // <editor-fold desc="Gerar XML Aux Inutilizacao">
            nf.GerarXmlAuxiliar();
            String xmlInfo = nf.fnGerarInutilizacao(pszNumInicial, pszNumFinal, pszSerie, pszJustificativa);
            // Only the first slot is read afterwards; the reply's SitCodigo tag is preferred and
            // cStat is the fallback when it is empty.
            String[] pszDocRetorno = new String[100];
            envioWSDadosXMLAuxiliar(xmlInfo, "", pszDocRetorno, false, true);

            // <editor-fold desc="Trata resposta servidor">
            String retornoInutilizacao = Utils.fnRetornarValorTagXML(pszDocRetorno[0], "SitCodigo");
            if (retornoInutilizacao.isEmpty()) {
                retornoInutilizacao = Utils.fnRetornarValorTagXML(pszDocRetorno[0], "cStat");
            }

            iRetorno = NFCe.fnTrataRetornoNFCe(retornoInutilizacao);

            log(16, "tCFInutilizar_NFCe(" + iRetorno + ", Inutilizacao nota " + pszNumInicial + " a nota " + pszNumFinal + " da serie " + pszSerie + ")");
            // </editor-fold>
            // </editor-fold>

            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFInutilizar_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tCFInutilizar_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int tCFeEnviar_SAT(String pszConteudo) {
        log(1, "tCFeEnviar_SAT(" + pszConteudo + ")");
        int iRetorno = -99;

        try {
            if (pszConteudo == null) {
                throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
            }

            // In native mode the native object is built on every call; otherwise the SAT object is
            // built once and only its auxiliary XML is regenerated.
            if (mpConstFramework.get("SATNATIVO").equals("TRUE")) {
                construtorSatNativo();
            } else {
                if (!iniciadoSAT) {
                    construtorSAT();
                }

                sat.GerarXmlAuxiliar();
            }

            // Text without "><" is not treated as XML: a value containing ".xml" is read as a file
            // name, anything else is rejected with -99.
            if (!pszConteudo.contains("><")) {
                if (pszConteudo.contains(".xml")) {
                    pszConteudo = Utils.fnLerArquivoTexto(pszConteudo, context);
                } else {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
                }
            }

            iRetorno = envioSATDadosXMLAuxiliar(pszConteudo, 0, false);

            // -51 is raised as an exception so that, in return-code mode, it still passes through
            // the common logging path.
            if (iRetorno == -51) {
                throw new TelleviaException(iRetorno, "Erro encontrado: Erro na impressao do CFe. Impressora sem papel");
            }

            log(16, "tCFeEnviar_SAT(" + iRetorno + ")");
            return iRetorno;
        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tCFeEnviar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tCFeEnviar_SAT(" + e.getMessage() + ")");
                throw e;
            }
        } catch (TelleviaCheckedException e) {
            log(16, "tCFeEnviar_SAT(" + e.getCode() + ": " + e.getMessage() + ")");

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                return e.getCode();
            } else {
                throw new TelleviaException(e.getCode(), e.getMessage());
            }
        }
    }

    public int tDescartarNota_NFCe(String pszNNF, String pszSerie, String pszOpcao) {
        log(1, "tDescartarNota_NFCe(" + pszNNF + ", " + pszSerie + ", " + pszOpcao + ")");
        int iRetorno;

        try {
            String xmlInfo = "";

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            // Semicolon-separated NNF and series values with option "C" or "CI" select the
            // substitution discard. Because contains("C") already matches "CI", the second test
            // adds nothing.
            if ((pszOpcao.contains("C") || pszOpcao.contains("CI")) && pszNNF.contains(";") && pszSerie.contains(";")) {
                xmlInfo = nf.fnGerarDescarteSubstituicao(pszNNF, pszSerie);

                envioWSDadosXMLAuxiliar(xmlInfo, "", null, false, false);

                iRetorno = -1;
            } else {
                // Exactly one of NNF and series holding a list is rejected; both must be lists or
                // neither.
                if ((pszNNF.contains(";") && !pszSerie.contains(";")) || !pszNNF.contains(";") && pszSerie.contains(";")) {
                    throw new TelleviaException(-99, "Erro encontrado: Parametros para substituicao NNF [" + pszNNF + "] e/ou Serie [" + pszSerie + "] invalidos");
                }

                // An empty option behaves like "CI" for a single note. Both discard paths return
                // -1 without checking the web service reply.
                if (pszOpcao.equals("CI") || pszOpcao.equals("")) {
                    xmlInfo = nf.fnGerarDescarte(pszNNF, pszSerie);

                    envioWSDadosXMLAuxiliar(xmlInfo, "", null, false, false);

                    iRetorno = -1;
                } else if (pszOpcao.equals("C")) {
                    iRetorno = tCFCancelar_NFCe(pszNNF, pszSerie, "", "", "Cancelado por entrada em contingencia");

                } else if (pszOpcao.equals("I")) {
                    // Inutilization of a single note passes the same number as start and end of
                    // the range.
                    iRetorno = tCFInutilizar_NFCe(pszNNF, pszNNF, pszSerie, "Inutilizado por entrada em contingencia");
                } else {
                    throw new TelleviaException(-99, "Erro encontrado: Opcao invalida/nula");
                }
            }
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tDescartarNota_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tDescartarNota_NFCe(" + e.getMessage() + ")");
                throw e;
            }

        }

        log(16, "tDescartarNota_NFCe(" + iRetorno + ")");
        return iRetorno;
    }

    public int tEnviarContingenciaCancOffline_NFCe(int iQuantidadeNotas_String) {
        log(1, "tEnviarContingenciaCancOffline_NFCe(" + iQuantidadeNotas_String + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");

            nf.GerarXmlAuxiliar();

            ArrayList<String[]> arquivosParaEnvio = nf.procuraDescripto(iQuantidadeNotas_String, ".ctgCanc");
            // procuraDescripto returns two parallel arrays: index 0 holds the document contents
            // and index 1 the matching file names, so element i of each refers to the same note.
            if (iQuantidadeNotas_String == 0) {
                // A requested count of zero means send every file found, so the count becomes the
                // number of documents returned.
                iQuantidadeNotas_String = arquivosParaEnvio.get(0).length;
            }

            // Both checks are needed: the count may be zero after the substitution above, and a
            // nonzero request can still meet an empty list. The exception carries code 0 rather
            // than an error code.
            if (iQuantidadeNotas_String == 0 || arquivosParaEnvio.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }

            String pszDocumentos[] = arquivosParaEnvio.get(0);
            String pszRetornoDocumentos[] = arquivosParaEnvio.get(1);

            StringBuffer mensagemWSUltimaNota = new StringBuffer();
            int iReturn = -1, iFalhasEnvio = 0;

            // The loop trusts the requested count; a count larger than the number of files found
            // would index past the end of both arrays.
            for (int i = 0; i < iQuantidadeNotas_String; i++) {
                String[] pszDocumentoRetorno = new String[1];
                pszDocumentoRetorno[0] = pszRetornoDocumentos[i];
                String[] pszDocRetorno = new String[1];

                // Event date is replaced by the current date before resending
                String xmlInfo = pszDocumentos[i].replace(Utils.fnRetornarValorTagXML(pszDocumentos[i], "EveDh"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date())).trim();

                envioWSDadosXMLAuxiliar(xmlInfo, "", pszDocRetorno, true, false);

                // <editor-fold desc="Trata retorno WebService">
                int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
                // mensagemWSUltimaNota is shared across iterations, so the message reported at the
                // end accumulates whatever fnVerificarRetornoContingencia appends for every note,
                // not only the last.
                iReturn = nf.fnVerificarRetornoContingencia(1, tipoAmbiente, pszDocRetorno, pszDocumentoRetorno, mensagemWSUltimaNota);

                if (iReturn != 1) {
                    log(16, "### Arquivo com erro = " + pszDocumentoRetorno[0] + " ###");
                    iFalhasEnvio++;
                }
                // </editor-fold>
            }

            // The contingency flag and send type are reset only on this path; when an exception
            // leaves the loop early they stay set on the shared NFCe instance.
            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            if (iFalhasEnvio > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iFalhasEnvio + " ###");
                // The thrown code is the return of the last note processed, which may be 1 even
                // though earlier notes failed.
                throw new TelleviaException(iReturn, iFalhasEnvio + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + mensagemWSUltimaNota.toString());
            }

            log(16, "tEnviarContingenciaCancOffline_NFCe(" + iReturn + ")");
            return iReturn;

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingenciaCancOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int tEnviarContingenciaOffline_NFCe(int iQuantidadeNotas_String) {
        log(1, "tEnviarContingenciaOffline_NFCe(" + iQuantidadeNotas_String + ")");

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.bEnvioContingenciaOffline = true;
            setTipoEnvio("CTG");


            nf.GerarXmlAuxiliar();

            ArrayList<String[]> arquivosParaEnvio = nf.procuraDescripto(iQuantidadeNotas_String, ".ctg");
            if (iQuantidadeNotas_String == 0) {
                iQuantidadeNotas_String = arquivosParaEnvio.get(0).length;
            }

            if (iQuantidadeNotas_String == 0 || arquivosParaEnvio.get(0).length == 0) {
                throw new TelleviaException(0, "Nao existem arquivo a serem enviados");
            }

            String pszDocumentos[] = arquivosParaEnvio.get(0);
            String pszRetornoDocumentos[] = arquivosParaEnvio.get(1);
            int iReturn = -1;
            String cnpj;
            StringBuffer mensagemWS = new StringBuffer();
            int iFalhaEnvio = 0;

            for (int i = 0; i < iQuantidadeNotas_String; i++) {
                String[] pszDocumentoRetorno = new String[1];
                pszDocumentoRetorno[0] = pszRetornoDocumentos[i];

                // <editor-fold desc="Envio de Contigências Offline">
                String[] contingenciaOffline = new String[1];
                // The parameter file sits beside the contingency file with the ".ctgParam"
                // extension; when it is absent the CNPJ stays empty and the send proceeds without
                // it.
                byte[] p_contingenciaOffline = Utils.lerArquivoBytes(pszDocumentoRetorno[0].replace(".ctg", ".ctgParam"), context);
                cnpj = "";
                if (p_contingenciaOffline != null) {
                    String cnpjOriginal = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
                    cnpj = NFCe.fnDescriptografarContOff(p_contingenciaOffline, cnpjOriginal).trim();
                }

                String xmlInfo = pszDocumentos[i].trim();
                envioWSDadosXMLAuxiliar(xmlInfo, cnpj, contingenciaOffline, true, false);
                // </editor-fold>

                //<editor-fold desc="Trata retorno WebService">
                if (pszDocumentoRetorno[0].contains("Descarte")) {
                    Utils.fnApagarLocalArquivo(pszDocumentoRetorno[0], context);
                    iReturn = 1;
                } else {
                    int tipoAmbiente = Integer.valueOf(tipoAmbiente_Nfce.toString());
                    iReturn = nf.fnVerificarRetornoContingencia(1, tipoAmbiente, contingenciaOffline, pszDocumentoRetorno, mensagemWS);

                    // Return code 3 is accepted as success here alongside 1, unlike the
                    // cancellation resend, which accepts only 1.
                    if (iReturn != 1 && iReturn != 3) {
                        iFalhaEnvio++;
                        log(16, "### Arquivo com erro = " + pszDocumentoRetorno[0] + " ###");
                    }
                }
                //</editor-fold>
            }

            setTipoEnvio(null);
            nf.bEnvioContingenciaOffline = false;

            if (iFalhaEnvio > 0) {
                log(16, "### Quantidade de arquivos com erro = " + iFalhaEnvio + " ###");
                throw new TelleviaException(iReturn, iFalhaEnvio + " nota(s) nao enviada(s), recusada(s) pelo WebService\n" + mensagemWS.toString());
            }

            log(16, "tEnviarContingenciaOffline_NFCe(" + iReturn + ")");
            return iReturn;
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingenciaOffline_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingenciaOffline_NFCe(" + e.getMessage() + ")");
                throw e;
            }

        }
    }

    public int tEnviarContingencia_SAT(int iQuantidadeNotas) {
        log(1, "tEnviarContingencia_SAT(" + iQuantidadeNotas + ")");

        try {
            if (!iniciadoSAT) {
                construtorSAT();
            }
            sat.GerarXmlAuxiliar();

            ArrayList<byte[]> resultado = new ArrayList<>();
            String[] saida = Utils.lerArquivosMesmaExt(".ctgSAT", resultado, context);
            int retorno = 0;

            if (resultado.size() == 0) {
                throw new TelleviaException(0, "Nao existem notas em contingencia");
            }

            if (iQuantidadeNotas == 0) {
                iQuantidadeNotas = resultado.size();
            }

            // The array is sized by the requested count, so when fewer notes are asked for than
            // files exist the filling loop below writes past its end; when more are asked for, the
            // surplus slots stay null and are skipped.
            String[] pszDocConteudo = new String[iQuantidadeNotas];
            for (int i = 0; i < resultado.size(); i++) {
                try {
                    // A decoding failure is swallowed and leaves the slot null, which the sending
                    // loop then skips.
                    pszDocConteudo[i] = new String(resultado.get(i), "ISO-8859-1");
                } catch (Exception e) {
                }
            }
            int retornoEnvio = -1;
            // Only the result of the last sent note is kept; earlier failures are not reflected in
            // retornoEnvio.
            for (int i = 0; i < iQuantidadeNotas; i++) {
                if (pszDocConteudo[i] != null) {
                    retornoEnvio = sat.fnEnviarXML_SAT(pszDocConteudo[i], getContext(), getTimeout());
                }
            }

            // The contingency return is verified only when the last send returned 1.
            if (retornoEnvio == 1) {
                int tipoAmbiente = Integer.valueOf(Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
                sat.fnVerificaRetornoCont_SAT(iQuantidadeNotas, tipoAmbiente, saida);
            }

            // When no files were listed, the method returns 0 instead of the send result.
            if (saida != null) {
                retorno = retornoEnvio;
            }

            log(16, "tEnviarContingencia_SAT(" + retorno + ")");
            return retorno;
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarContingencia_SAT(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarContingencia_SAT(" + e.getMessage() + ")");
                throw e;
            }

        }
    }

    public int tEnviarEmail_NFCe(String pszEmail) {
        log(1, "tEnviarEmail_NFCe(" + pszEmail + ")");
        int iEnviado = -1;

        try {
            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();

            iEnviado = nf.fnEnviarEmail(pszEmail);

            log(16, "tEnviarEmail_NFCe(" + iEnviado + ")");
            return iEnviado;
        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarEmail_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarEmail_NFCe(Erro: " + e.getMessage() + ")");
                throw e;
            }
        }
    }

    public int tEnviarXML_SAT_Tellevia(String pszXML_E) {
        log(1, "tEnviarXML_SAT_Tellevia(" + pszXML_E + ")");
        try {
            if (!iniciadoSAT) {
                construtorSAT();
            }

            sat.GerarXmlAuxiliar();

            int iRetorno = sat.fnEnviarXML_SAT(pszXML_E, context, getTimeout());
            log(16, "tEnviarXML_SAT_Tellevia(" + iRetorno + ")");
            return iRetorno;

        } catch (TelleviaException e) {

            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviarXML_SAT_Tellevia(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviarXML_SAT_Tellevia(" + e.getMessage() + ")");
                throw e;
            }

        }
    }

    public int tEnviar_NFCe(String pszDocumentos, String pszLogo, int iTipoSaida, int iTipoRetorno, char[] pszRetornoAssinada) {

        log(1, "tEnviar_NFCe(" + pszDocumentos + ", " + pszLogo + ", " + iTipoSaida + ", " + iTipoRetorno + ", )");

        try {

            if (!iniciadoNFCe) {
                construtorNFCe();
            }

            nf.GerarXmlAuxiliar();
            String[] pszDocRetorno = new String[1];

            // As in the SAT path, text without "><" must be a path containing "/"; it is resolved
            // to the XML content before sending.
            if (!pszDocumentos.contains("><")) {
                if (pszDocumentos.contains("/")) {
                    pszDocumentos = Utils.fnVerificarPathArquivoXML(pszDocumentos, 1, context);
                } else {
                    throw new TelleviaException(-99, "pszDocumentos esta vazia, nao foi possivel realizar o envio");
                }
            }

            String Caminho_Logo = "";
            // An unresolvable logo value without "/" silently becomes an empty logo rather than an
            // error.
            if (!pszLogo.contains("><")) {
                if (pszLogo.contains("/")) {
                    Caminho_Logo = Utils.fnVerificarPathArquivoXML(pszLogo, 1, context);
                }
            } else {
                Caminho_Logo = pszLogo;
            }

            envioWSDadosXMLAuxiliar(pszDocumentos, Caminho_Logo, pszDocRetorno, false, true);

            // Return type 1 copies the signed reply into the caller's buffer, whose length must
            // fit it; type 2 writes it to documentosRetorno.xml. Any other value is rejected only
            // after the document was already sent.
            if (iTipoRetorno == 1) {
                Utils.fnCharToChar(pszDocRetorno[0].trim().toCharArray(), pszRetornoAssinada);

            } else if (iTipoRetorno == 2) {

                nf.gravarArquivoTXTXml(pszDocRetorno[0].trim(), "documentosRetorno.xml", true, context);

            } else {
                throw new TelleviaException(-99, "iTipoRetorno com valor errado, apenas 1 ou 2");
            }

        } catch (TelleviaException e) {
            if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
                log(16, "tEnviar_NFCe(" + e.getCode() + ": " + e.getMessage() + ")");
                return e.getCode();
            } else {
                log(16, "tEnviar_NFCe(" + e.getMessage() + ")");
                throw e;
            }

        }

        // With return type 2 the caller's buffer is not filled, so this log prints its previous
        // contents.
        log(16, "tEnviar_NFCe(" + 1 + ", Retorno: " + Utils.fnCharToString(pszRetornoAssinada) + ")");
        return 1;
    }


	/*
	 * Facade over NFC-e and NFS-e emission and printer communication; each instance keeps its own
	 * framework constants, log and communication object, while numInstances is shared by every
	 * instance.
	 */

	/** Envia o cancelamento pendente de uma nota emitida em contingencia offline */
	public int tEnvioUnitContingenciaCancOffLine_NFCe(char[] pszChaveContingenciaCancelada, char[] pszEncodedCupom, char[] pszEncodedProtocolo,
			char[] pszEncodedDadosContingenciaCanc, char[] pszUrlQrCode,
			char[] pszUrlChave) {

		log(1, "tEnvioUnitContingenciaCancOffLine_NFCe( , , , , , , )");

		int iErro = -1;
		int iRet;
		try {
			String xmlRetornoAux;

			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			// The offline contingency flag and the "CTG" send type must be cleared on every exit;
			// the success path and the null-response path reset them, but an exception thrown by
			// the calls below leaves them set.
			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");

			nf.GerarXmlAuxiliar();

			// procuraDescripto returns at least two entries: index 0 is passed as the XML to send
			// and index 1 is the file name used for the QR code fallback and the return check.
			String[] path = nf.procuraDescripto(".ctgCanc");

			String[] xmlEnvio = new String[1];

			String[] xmlRetorno = envioWSDadosXMLAuxiliar(path[0].trim(), "",
					xmlEnvio, true, false);

			// tipoAmbiente_Nfce must hold a plain integer, otherwise Integer.valueOf throws
			// NumberFormatException, which this catch does not handle.
			int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());
			xmlRetornoAux = xmlRetorno[0];

			if (xmlRetornoAux != null) {
				iRet = nf.fnSepararInfoContingenciaUnit(xmlRetornoAux,
						pszChaveContingenciaCancelada, pszEncodedCupom,
						pszEncodedProtocolo, pszEncodedDadosContingenciaCanc,
						pszUrlQrCode, pszUrlChave);

				// The return check only runs when separating the response succeeded, returning 1.
				if (iRet == 1) {
					iRet = nf.fnVerificarRetornoContingencia(path[0], xmlRetorno[0], path[1], amb);
				}
			} else {
				setTipoEnvio(null);
				nf.bEnvioContingenciaOffline = false;
				throw new TelleviaException(-1, "Erro encontrado na execução do método");
			}
			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;
		} catch (TelleviaException ex) {

			// For any nonzero code the output buffers are refilled from the pending file itself,
			// and pszUrlQrCode is then overwritten with the file name without extension, so the
			// caller can still identify which pending note failed.
			if(ex.getCode() != 0){
				String[] path = nf.procuraDescripto(".ctgCanc");
				nf.fnSepararInfoContingenciaUnit(path[0],
						pszChaveContingenciaCancelada, pszEncodedCupom,
						pszEncodedProtocolo, pszEncodedDadosContingenciaCanc,
						pszUrlQrCode, pszUrlChave);

				// Nome do arquivo sem a extensao
				String idEmis = path[1].split("\\.")[0];
				Utils.fnStringToChar(idEmis, pszUrlQrCode);
			}

			// O codigo -52 nao e repassado como retorno; mantem-se o -1
			if(ex.getCode() != -52){ 
				iErro = ex.getCode();
			}
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iErro+ ")");
				return iErro;
			} else {
				log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + ex.getMessage() + ")");
				// O erro -52 e relancado com o codigo -1
				if(ex.getCode() == -52){ 
					throw new TelleviaException(iErro, ex.getMessage());
				}
				throw ex;
			}
		}
		log(16, "tEnvioUnitContingenciaCancOffLine_NFCe(" + iRet
				+ "," + Utils.fnCharToString(pszChaveContingenciaCancelada)
				+ ", " + Utils.fnCharToString(pszEncodedCupom) + ", "
				+ Utils.fnCharToString(pszEncodedProtocolo) + ", "
				+ Utils.fnCharToString(pszEncodedDadosContingenciaCanc)
				+ ", " + Utils.fnCharToString(pszUrlQrCode) + ", "
				+ Utils.fnCharToString(pszUrlChave) + ")");

		return iRet;
	}
	/** Envia uma nota pendente emitida em contingencia offline */
	public int tEnvioUnitContingenciaOffLine_NFCe(char[] pszChaveContingencia,
			char[] pszEncodedCupom, char[] pszEncodedProtocolo,
			char[] pszEncodedDadosContingencia, char[] pszUrlQrCode,
			char[] pszUrlChave) {

		log(1, "tEnvioUnitContingenciaOffLine_NFCe( , , , , , , )");

		int iErro = -1;
		int iRet;
		try {
			String xmlRetornoAux;

			if (!iniciadoNFCe) {
				construtorNFCe();
			}
			nf.bEnvioContingenciaOffline = true;
			setTipoEnvio("CTG");

			nf.GerarXmlAuxiliar();

			String[] xmlEnvio = new String[1];

			String[] path = nf.procuraDescripto(".ctg");
			// The parameter file shares the pending note's name with ".ctgParam" in place of
			// ".ctg"; when it is absent, aid stays empty and the note is sent without it.
			byte[] encoded = Utils.lerArquivoBytes(path[1].replace(".ctg", ".ctgParam"), context);
			String aid = "";

			if (encoded != null) {
				// The parameter bytes are decrypted with the issuer CNPJ read from EMIT\CNPJ, so
				// that value must match the one in force when the note was stored.
				aid = NFCe.fnDescriptografarContOff(encoded,  Utils.pesquisarValor("EMIT\\CNPJ", 1, context)).trim();
			}

			String[] xmlRetorno = envioWSDadosXMLAuxiliar(path[0].trim(), aid,
					xmlEnvio, true, false);

			int amb = Integer.valueOf(tipoAmbiente_Nfce.toString());
			xmlRetornoAux = xmlRetorno[0];

			if (xmlRetornoAux != null) {
				iRet = nf.fnSepararInfoContingenciaUnit(xmlRetornoAux,
						pszChaveContingencia, pszEncodedCupom,
						pszEncodedProtocolo, pszEncodedDadosContingencia,
						pszUrlQrCode, pszUrlChave);

				if (iRet == 1) {
					iRet = nf.fnVerificarRetornoContingencia(path[0], xmlRetorno[0], path[1], amb);
				}
			} else {
				setTipoEnvio(null);
				nf.bEnvioContingenciaOffline = false;
				throw new TelleviaException(-1, "Erro encontrado na execução do método");
			}
			setTipoEnvio(null);
			nf.bEnvioContingenciaOffline = false;
		} catch (TelleviaException ex) {

			if(ex.getCode() != 0){
				String[] path = nf.procuraDescripto(".ctg");
				nf.fnSepararInfoContingenciaUnit(path[0], pszChaveContingencia, pszEncodedCupom,
						pszEncodedProtocolo, pszEncodedDadosContingencia,
						pszUrlQrCode, pszUrlChave);

				// Nome do arquivo sem a extensao
				String idEmis = path[1].split("\\.")[0];
				Utils.fnStringToChar(idEmis, pszUrlQrCode);
			}

			// O codigo -52 nao e repassado como retorno; mantem-se o -1
			if(ex.getCode() != -52){ 
				iErro = ex.getCode();
			}
			if (mpConstFramework.get("TRATAEXCECAO").equals("FALSE")) {
				log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + iErro+ ")");
				return iErro;
			} else {
				log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + ex.getMessage() + ")");
				// O erro -52 e relancado com o codigo -1
				if(ex.getCode() == -52){ 
					throw new TelleviaException(iErro, ex.getMessage());
				}
				throw ex;
			}
		}
		log(16, "tEnvioUnitContingenciaOffLine_NFCe(" + iRet + ", "
				+ Utils.fnCharToString(pszChaveContingencia) + ", "
				+ Utils.fnCharToString(pszEncodedCupom) + ", "
				+ Utils.fnCharToString(pszEncodedProtocolo) + ", "
				+ Utils.fnCharToString(pszEncodedDadosContingencia) + ", "
				+ Utils.fnCharToString(pszUrlQrCode) + ", "
				+ Utils.fnCharToString(pszUrlChave) + ")");

		return iRet;
	}

	public int tcfEncerrar_NFSe(String protocoloGuia) {
		log(1, "tcfEncerrar_NFSe(" + protocoloGuia + ")");
		try
		{
			boolean isAutorizado;
			int numeroNota;
			String timeoutRet;
			String xmlEnvio;
			if (!iniciadoNFSe)
			{
				construtorNFSe();
			}

			ns.GerarXmlAuxiliar();

			String[] xmlRetornoDados = new String[1];
			// Persists the note closing before the XML is generated, so gerarXmlEnvio reflects the
			// state set by this call.
			ns.encerrarNFSePersistencia(protocoloGuia);
			xmlEnvio = ns.gerarXmlEnvio();
			// The XML declaration and CRLFs are removed so the payload goes as a single line; only
			// an exact UTF-8 declaration followed by CRLF is matched.
			xmlEnvio = xmlEnvio.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			xmlEnvio = xmlEnvio.replace("\r\n", "");

			String nomeArquivo;

			String historicoXML = Utils.pesquisarValor("NFSe\\HistoricoXML", 0, context);

			// With HistoricoXML set to 1, a copy of the sent XML is saved as
			// CNPJ_RPSNumber_RPSSeries.xml, for example 123_45_1.xml.
			if(historicoXML.equals("1"))
			{
				log(16, "HistoricoXML [ 1 ]");
				nomeArquivo = Utils.fnRetornarValorTagXML(xmlEnvio, "CNPJ_prest") + "_" +
						Utils.fnRetornarValorTagXML(xmlEnvio, "RPSNumero") + "_" +
						Utils.fnRetornarValorTagXML(xmlEnvio, "RPSSerie");

				log(16, "Nome do arquivo gravado [ " + nomeArquivo + ".xml ]");
				Utils.fnGravarLocalArquivo(xmlEnvio, nomeArquivo, ".xml", "", 0, context);
			}


			memorizarInformacoesEnvioNfse();
			// The returned code is kept only when authorization fails to be confirmed; on success
			// it is replaced by the result of GerarArquivoFormatadoNF_NFSe.
			int retorno = wsEnviarCupomNFSe(xmlEnvio,empPK_Nfse.toString(),empCO_Nfse.toString(),empCK_Nfse.toString(),xmlRetornoDados,"",true,false);

			String[] saidaMsgErro = {""};
			int resultado = ns.fnVerificarRetornoWebServiceNFSe(xmlRetornoDados[0], saidaMsgErro);
			if (resultado != 1)
			{
				Utils.erro = -1;
				log(16, "Erro ao enviar nota ao WebService [ " + saidaMsgErro[0] + " ]");
				throw new TelleviaException(saidaMsgErro[0]);
			}
			String rpsNum = Utils.pesquisarValor("NFSe\\rpsNumero",0, context);

			String rpsSerie = Utils.pesquisarValor("NFSe\\rpsSerie", 0, context);
			String envioNota = ns.consultaNFSe("NUM", rpsNum, rpsNum, rpsSerie, "");
			envioNota = envioNota.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n", "");
			envioNota = envioNota.replace("\r\n", "");

			String NFSSituacao = null;

			timeoutRet = Utils.pesquisarValor("NFSe\\TimeoutRet", 0, context);
			// TimeoutRet is a number of attempts rather than milliseconds, with a 3 s wait between
			// them: a value of 10 waits up to about 30 s. A value of 0 skips the loop entirely and
			// ends in the -1 error.
			int i = Integer.valueOf(timeoutRet).intValue();

			// Consulta a situacao da nota ate ser autorizada (codigo 100) ou esgotar as tentativas
			for (int j = 0; j < i; j++)
			{
				String xmlRetorno = fnConsultaNFSe(envioNota, "<ParametrosConsulta><Situacao>S</Situacao><XMLCompleto>N</XMLCompleto><XMLLink>S</XMLLink><PDFBase64>N</PDFBase64><PDFLink>N</PDFLink><Eventos>S</Eventos></ParametrosConsulta>");
				// A null response neither sleeps nor counts differently, so the next attempt is
				// made immediately.
				if (xmlRetorno != null)
				{
					NFSSituacao = Utils.fnRetornarValorTagXML(xmlRetorno, "DocSitCodigo");
					if (NFSSituacao.trim().equals("100")) {
						break;
					}
					try
					{
						Thread.sleep(3000L);
					}
					catch (InterruptedException e) {}
				}
			}
			isAutorizado = NFSSituacao != null && NFSSituacao.trim().equals("100");
			if (!isAutorizado) {
				throw new TelleviaException(-1, "Nao foi possivel obter retorno desta nota. Falha na comunicacao com servidor.");
			}
			if (isAutorizado)
			{
				// The RPS number is advanced only after code 100 is seen, so a note that was not
				// confirmed keeps its number and can be queried or sent again.
				numeroNota = Integer.valueOf(rpsNum).intValue() + 1;

				Utils.RegAlterarValor("NFSe\\rpsNumero", String.valueOf(numeroNota), 0, context);
				String mensagem = "rpsNumero [ " + numeroNota + " ]";

				log(16, mensagem);
				retorno = GerarArquivoFormatadoNF_NFSe();
			}
			log(16, "tcfEncerrar_NFSe(" + retorno + ")");
			return retorno;
		}
		catch (TelleviaException ex)
		{
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "tcfEncerrar_NFSe(" + ex.getMessage() + ")");
				throw ex;
			}
			log(16, "tcfEncerrar_NFSe(" + ex.getCode() + ")");
			return ex.getCode();
		}
	}

	/**
	 * Envia os bytes de um comando pela comunicacao configurada.
	 * 
	 * @param sComando
	 *            Bytes do comando a ser enviado
	 * @return 0 em caso de sucesso, -1 em caso de erro
	 */
	private int enviarComando(byte[] sComando)
	{
		log(1, "enviarComando(" + sComando.toString() + ")");
		
		boolean bRet;
		
		try
		{
			if (!comm.isConnected())
			{
				comm.iniciar();
			}

			// produto is reset to 0 before every write; preDispatch and posDispatch bracket the
			// write with the same dispatchEnvio value.
			comm.produto = 0;

			preDispatch(dispatchEnvio);

			bRet = comm.escreverDados(sComando);

			posDispatch(dispatchEnvio);

			if (!bRet)
			{
				throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar comando");
			}

			// On a false write the exception above is thrown first, so the -1 on the next lines is
			// reached only through the catch when TRATAEXCECAO is "FALSE".
			if (bRet)
			{
				log(16, "enviarComando(0)");
				return 0;
			}
			log(16, "enviarComando(-1)");
			return -1;
		}
		catch (TelleviaException ex)
		{
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "enviarComando(" + ex.getMessage() + ")");
				throw ex;
			}
			log(16, "enviarComando(-1)");
		}
		return -1;
	}


	public int RegAlterarValor_NFCe(String szChave, String sNovoValor, boolean persistencia)
	{
		log(1, "RegAlterarValor_NFCe(" + szChave + ", " + sNovoValor + ", " + persistencia + ")");
		try
		{
			// The auxiliary XML is generated only on first initialization here, unlike the send
			// methods, which regenerate it on every call.
			if (!iniciadoNFCe)
			{
				construtorNFCe();
				nf.GerarXmlAuxiliar();
			}
			int rs = Utils.RegAlterarValor(szChave, sNovoValor, 1, persistencia, context);

			String mensagem = "RegAlterarValor_NFCe(" + rs + ", Tag: " + szChave + " | Valor: " + sNovoValor + " | Persistencia: " + persistencia + ")";
			
			log(16, mensagem);
			return rs;
		}
		catch (TelleviaException ex)
		{
			if (!mpConstFramework.get("TRATAEXCECAO").equals("FALSE"))
			{
				log(16, "RegAlterarValor_NFCe(" + ex.getMessage() + ")");
				throw ex;
			}
			log(16, "RegAlterarValor_NFCe(" + ex.getCode() + ")");
			return ex.getCode();
		}
	}




	public TelleviaMobile(Context context, String sNomeFachada, String sModelo)
	{
		setContex(context);
		logMemoria = new LogMemoria();
		mpConstFramework = new HashMap<String, String>();
		mpConstFramework.put("FECHARCOMUNICACAO", "FALSE");
		mpConstFramework.put("LOGMEMORIA", "0");
		mpConstFramework.put("TRATAEXCECAO", "FALSE");
		mpConstFramework.put("APLICACONFIGURACAO", "TRUE");
		mpConstFramework.put("CHAVEWSNFCE", "");
		mpConstFramework.put("TIMEOUTWS", "10000");
		mpConstFramework.put("SATNATIVO", "FALSE");
		
		String confComunicacao = "";
		// The name "FRAMEWORK" is made unique per instance, e.g. FRAMEWORK_3 for the third facade
		// created.
		this.nomeFachada = (sNomeFachada.equals("FRAMEWORK") ? "FRAMEWORK_" + numInstances : sNomeFachada);

		// sModelo must start with '@'; each section such as @DISPOSITIVO(...) runs from its tag to
		// the first ')' after it.
		if (!sModelo.startsWith("@")) {
			throw new TelleviaComunicacaoException("Nao foi encontrado um identificador de configuracao inciado por '@'.");
		}
		int iconf = sModelo.indexOf("@DISPOSITIVO");
		if (iconf != -1)
		{
			String config = sModelo.substring(iconf);
			if ((config.indexOf("(") == -1) || (config.indexOf(")") == -1)) {
				throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @DISPOSITIVO");
			}
			config = config.substring(0, config.indexOf(")") + 1);
			definirValorDispositivo(config);
		}
		log(1, "Faz nova fachada [ Instancia = " + numInstances + " ]");

		int iconfFramework = sModelo.indexOf("@FRAMEWORK");
		if (iconfFramework != -1)
		{
			String config = sModelo.substring(iconfFramework);
			if ((config.indexOf("(") == -1) || (config.indexOf(")") == -1)) {
				throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e o ')' que delimitam o identificador de configuracao @FRAMEWORK");
			}
			config = config.substring(0, config.indexOf(")") + 1);
			definirValorFramework(config);
		}
		log(1, "Faz nova fachada [ Instancia = " + numInstances + " ]");

		// The communication section is taken only when @FRAMEWORK is present and @DISPOSITIVO is
		// not: the text after the first ')' when @FRAMEWORK leads, or the text before @FRAMEWORK
		// otherwise. In every other case confComunicacao stays empty and the default communication
		// is used.
		if ((iconfFramework != -1) && (iconf == -1)) {
			if (iconfFramework == 0) {
				confComunicacao = sModelo.substring(sModelo.indexOf(")") + 1);
			} else {
				confComunicacao = sModelo.substring(0, sModelo.indexOf("@FRAMEWORK"));
			}

			}

		int ini = confComunicacao.indexOf("@");
		if (ini == -1) {
			comm = AComunicacao.COMUNICACAO_PADRAO;
		} else {
			if ((confComunicacao.indexOf("(") == -1) || (confComunicacao.indexOf(")") == -1)) {
				throw new TelleviaComunicacaoException("Formatacao incorreta. Nao foi identificado o '(' e ')' que delimitam o identificador de configuracao de Comunicacao.");
			}
			String conf = confComunicacao.substring(ini, confComunicacao.indexOf(")") + 1);

			Map<String, String> mpConfComunicacao = new HashMap<String, String>();
			definirValorComunicacao(mpConfComunicacao, conf);
			comm = AComunicacao.getComunicacao(context, mpConfComunicacao);
		}

		numInstances += 1;
		log(16, "Nova Fachada criada");
	}

	/**
	 * Each string must be binary with a length that is a multiple of 8; each 8-character group
	 * becomes one hex value, e.g. "0100000111111111" gives "41" followed by "FF". Any other length
	 * makes substring throw.
	 */
	private static List<String> binaryListToHexStringList(List<String> list) {
		List<String> hexval = new ArrayList<String>();
		Iterator<String> it = list.iterator();

		while (it.hasNext()) {
			int j = 0;
			String tmp = it.next();
			StringBuffer buffer = new StringBuffer();

			while (j < tmp.length()) {
				String onebyte = tmp.substring(j, j + 8);
				buffer.append(myBinaryStrToHexString(onebyte));
				j += 8;
			}
			hexval.add(buffer.toString());
		}
		return hexval;
	}

  /*
   * Esta classe reúne operações de comunicação, emissão de cupons fiscais (NFC-e, NFS-e e SAT),
   * além da agregação de comandos para impressão e preferências de configuração utilizadas pelo
   * framework Tellevia.
   */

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
      sat.abrirComunicacao(getContext(),objSatGetecEpson,objSweda,objDimep);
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
      sat.abrirComunicacao(getContext(), objSatGetecEpson, objSweda, objDimep);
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

        byte[] data = new byte[0];
        for (byte[] linha : byteList) data = BytesUtil.byteMerger(data, linha);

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


    /*
     * Hardware entry point. Methods that use exceptions look up "TRATAEXCECAO" in mpConstFramework.
     * When it is "FALSE" they return an error code; any other value makes them throw.
     */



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
        String Ret = String.format("%02d.%02d.%02d", MAJOR_VERSION, MINOR_VERSION, BUILD_VERSION);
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
            return mpConstFramework.get(konstant);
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
        objSweda = objSatSweda;
        return 1;

    }

    public int iniciarSatDimep(DimepDriver objDimep) {
        this.objDimep = objDimep;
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
            sat.abrirComunicacao(getContext(),objSatGetecEpson, objSweda, objDimep);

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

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

public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	/**
	 * Version parts of the framework; the names say build 4, major 6, minor 12.
	 */
	private static final int BUILD_VERSION = 4;
	private static final int MAJOR_VERISON = 6;
	private static final int MINOR_VERSION = 12;
    
	private boolean iniciadoNFCe = false;
	private boolean iniciadoNFSe = false;
	private boolean iniciadoSAT = false;
	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;
	private boolean blFlagAplicaComunicacao = false;
	private int iTimeout =  10000;

	private Sat sat;
	private NFCe nf;
	private NFSe ns;
	private BMP bmp;

	private Context context;
	private LogMemoria logMemoria;
	private Map<String, String> mpConstFramework;
	private String nomeFachada;
	private AComunicacao comm;
	private Random r = new Random();

	private PrinterManager mPrinterManager;
    private StringBuilder tipoAmbiente_Nfce, nomeImpressora_Nfce; 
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
    
	public static int numInstances = 1;
	
    /* Define as dll's que serao utilizadas */
    private DimepDriver objDimep;
    private DLLSATSERIAL objSweda;
    private SatGerLib objSatGetecEpson;

    /* Para Sat nativo */
    public static SatNativo satNativo;
    private static boolean isSatNativo;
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
	 	 	
	 	 	if (!iniciadoNFCe) {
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
}

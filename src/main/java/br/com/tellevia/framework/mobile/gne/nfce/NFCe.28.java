package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import java.util.ArrayList;
import java.util.HashMap;

public class NFCe extends Utils {
	
	Layout objlay;
	
    private String originLog = "NFCE";
    
    private HashMap<String, String> parametrosAdicionais = new HashMap();
    
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(74);
    
    private Context context;

    @Override
    public void log(int level, String message) {
        TelleviaLogger.getReference().log(level, originLog, message);
    }

	public void gerarArquivoFormatado_Nfce(String xmlNotaEnvio, String xmlNotaRetorno, StringBuffer danfe, String arqDanfeFr3, 
			String arqLogo, int operacao) {
        try {
            objlay = new Layout();
			objlay.inicializaProcesso(arqDanfeFr3, xmlNotaEnvio, "", xmlNotaRetorno, context);
			// Item 7 of the parsed ide group picks the layout number. A non-numeric value throws
			// NumberFormatException, which the catch below does not handle.
			int nLayOut = Integer.valueOf(objlay.retIde.get(7));

			// Layout 9 generates two copies separated by a dashed line
			if (nLayOut == 9) {
			
				objlay.fnGerarLayoutNFCe(danfe, this.parametrosAdicionais, operacao, false, context);

				danfe.append("\n------------------------------------------------\n");
				
				objlay.fnGerarLayoutNFCe(danfe, this.parametrosAdicionais, operacao, true, context);
			}
			else objlay.fnGerarLayoutNFCe(danfe, this.parametrosAdicionais, operacao, false, context);

			
			// The previous DANFE file is deleted first, so ultimaDanfe.bin holds only the latest
			// receipt.
			Utils.apagarArquivo("ultimaDanfe.bin", context);
			Utils.gerarArquivo(danfe.toString(), "ultimaDanfe.bin", context);
			
			if(Utils.pesquisarValor("CONFIGURACAO\\SalvarDanfePDF", 1, this.context).equals("1")){
				StringBuffer danfePDF = new StringBuffer();
				String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, this.context);
				String qrcode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, this.context);
				
				if (nLayOut == 9) {
					
					objlay.fnGerarLayoutNFCePDF(danfePDF, this.parametrosAdicionais, operacao, false, context);
					objlay.fnGerarLayoutNFCePDF(danfePDF, this.parametrosAdicionais, operacao, true, context);
				}
				else objlay.fnGerarLayoutNFCePDF(danfePDF, this.parametrosAdicionais, operacao, false, context);
				
				
				// The PDF name comes from the access key stored in NFCE\ChaveAcesso, e.g.
				// "<key>_DANFE".
				String nomeNometxt = chave + "_DANFE";
				
				Utils.gerarPdf(danfePDF.toString(), nomeNometxt, qrcode, nLayOut, this.context);
				
				
			}
			// The additional parameters are reset only after a successful generation, so they
			// apply to one DANFE. If an exception occurs, they carry over to the next call.
			this.parametrosAdicionais = new HashMap();

        } catch (TelleviaException e) {
            throw e;
        }
    }
    
    
    public String gerarQRCodeNFCe(String xmlNotaEnvio, String xmlNotaRetorno, String nomeImpressora, String arqLogo) {
        try {
            objlay = new Layout();
			
			// A QR code is produced only for these status codes in retWS[9]. Any other status
			// throws.
			if (Utils.retWS[9].equals("100") || Utils.retWS[9].equals("101") || Utils.retWS[9].equals("102") 
					|| Utils.retWS[9].equals("105") || Utils.retWS[9].equals("109") || Utils.retWS[9].equals("150")){
				int retorno = objlay.inicializaProcesso(arqLogo, xmlNotaEnvio, xmlNotaRetorno, nomeImpressora, context);
			    return objlay.gerarQRCodeXMl(retorno, context);
			}
			else throw new TelleviaException(-1, "Erro ao gerar QRCODE");

        } catch (TelleviaException e) {
            throw e;
        }
    }
    
    /**
     * Stores the new key in the registry and in retWS[2], which later steps read.
     */
    public String montarChaveAcesso(){
    	String ch = xmlAuxi.gerarChaveAcesso(context);
    	RegAlterarValor("NFCE\\ChaveAcesso", ch, 1, this.context);
    	Utils.retWS[2] = ch;
    	return ch;
    }
    
    public ArrayList<String[]> procuraDescripto(int operacao, String senhaCript) {
        ArrayList<byte[]> listaArquivos = new ArrayList<byte[]>();
        ArrayList<String[]> listaDescr = new ArrayList<String[]>();
        String[] listaNomeArquivos = null;
        
        listaNomeArquivos = Utils.lerArquivosMesmaExt(senhaCript, listaArquivos, this.context);
        
        // lerArquivosMesmaExt marks an empty result with a null first name, so an empty list stops
        // here before any decryption.
        if(listaNomeArquivos[0] == null){
        	throw new TelleviaException(0, "Nao existem notas em contingencia");
        }
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        String[] arquivosCriptografados;
        
        // 0 or a value above the number of files means all files
        if(operacao == 0 || operacao > listaArquivos.size()){
        	arquivosCriptografados = new String[listaArquivos.size()];
        }
        else{
        	arquivosCriptografados = new String[operacao]; 
        }

        for(int i = 0; i < arquivosCriptografados.length; i++){
        	arquivosCriptografados[i] = fnDescriptografarContOff(listaArquivos.get(i), cnpj);
        }
        
        listaDescr.add(arquivosCriptografados);
        // Index 0 holds the decrypted XMLs and index 1 holds all file names, which can be more
        // than the decrypted ones.
        listaDescr.add(listaNomeArquivos);
        
        return listaDescr;
    }

    public String[] procuraDescripto(String senhaCript) {
        ArrayList<byte[]> listaArquivos = new ArrayList<byte[]>();
        String[] listaXml =  new String[2];
        String[] listaNomeArquivos;
        listaNomeArquivos = Utils.lerArquivosMesmaExt(senhaCript, listaArquivos, context);
        if(listaNomeArquivos[0] == null){
        	throw new TelleviaException(0, "Nao existem notas em contingencia");
        }
        String cnpj = pesquisarValor("EMIT\\CNPJ", 1, this.context);
        listaXml[0] = fnDescriptografarContOff(listaArquivos.get(0), cnpj);
        listaXml[1] = listaNomeArquivos[0];
        return listaXml;
    }
    
    public String statusImp(String nomeImp) {
     // An unknown name gives null and a NullPointerException on .status. DRM380 shares the 2100
     // driver.
     return (nomeImp.equals("TELLEVIA") ? new Tellevia(this.context)
             : nomeImp.equals("DATEC250") || nomeImp.equals("DATEC350") ? new Datec_350(this.context)
             : nomeImp.equals("DARUMADR2100") ? new Tellevia_2100(this.context)
             : nomeImp.equals("DRM380") ? new Tellevia_2100(this.context)
             : nomeImp.equals("EPSON") ? new EPSON(this.context)
             : nomeImp.equals("Q4") ? new Q4(this.context)
             : nomeImp.equals("TECTOY") ? new TECTOY_250(this.context)
             : nomeImp.equals("TECTOY_80") ? new TECTOY_380(this.context)
             : nomeImp.equals("M10") ? new M10(this.context)
             : null).status;
    }
    
	/**
	 * Splits a DANFE into up to four parts: the first copy up to its QR Code marker, the text
	 * after it, then the same two parts for the second copy.
	 */
	public String[] trataLayoutNonus(String danfe) {
		String[] partes = new String[4];

		// Keeps the text up to and including the first "QR Code" marker (7 characters). If the
		// marker is absent, indexOf returns -1 and the cut stops at index 6.
		partes[0] = danfe.substring(0, danfe.indexOf("QR Code") + 7);

		int posLinha = danfe.indexOf("--------------------------");
		String danfeRest;

		// A dashed line separates the first copy from the second one
		if (posLinha != -1) {
			// Skips the 26-dash separator plus the one character after it, so the second copy
			// starts past the line break.
			posLinha += 27;
			danfeRest = danfe.substring(posLinha);

			int posQrCode = danfeRest.indexOf("QR Code") + 7;

			partes[2] = danfeRest.substring(0, posQrCode);
			partes[3] = danfeRest.substring(posQrCode);
		} else
			posLinha = danfe.length();

		// Without a separator, the middle part runs to the end of the text and partes[2] and
		// partes[3] stay null.
		partes[1] = danfe.substring(partes[0].length(), posLinha);
		// Removes any dashes left over from the separator or from a longer dashed line inside the
		// middle part.
		partes[1] = partes[1].replace("--------------------------", "");

		return partes;
	}
	
	public void verificarMaquinStatus(String layoutNfce){
		Op_XmlAuxiliar.lerXmlAuxiliar(context);
		xmlAuxi.maquinaStatus(layoutNfce);
	}
    
}

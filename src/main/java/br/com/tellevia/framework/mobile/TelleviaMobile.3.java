package br.com.tellevia.framework.mobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soapmodel.SoapElement;
import soapmodel.SoapRequestEnvelope;
import soapmodel.SoapTextValue;
import soaptransport.SoapHttpTransport;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener
{
   /**
    * Atributos
    * ############################################
    * ############################################
    */
   private AComunicacao                  comm          = null;
   private NFCe                           nf            = null;
   private Sat                           sat           = null;
   private Context                       context       = null;
   private boolean                       iniciadoSAT          = false;
   private boolean                       contingenciaOffline  = false;
   private Map<String, String> mpConstFramework;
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
				log(16, HandledErrorFormatter.format(dex, new StringBuilder("rInfoEstendida_SAT("), ")"));
				iRetorno = dex.getCode();
			} else {
				log(16, RethrowErrorFormatter.format(dex, new StringBuilder("rInfoEstendida_SAT("), ")"));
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
         TelleviaLogger.getReference().log(65536, "DISCOVERY", BluetoothErrorFormatter.format(e, new StringBuilder("Erro ao tentar localizar algum dispositivo apto a se conectar [ "), " ]"));
         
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
	 		TelleviaException tellevia_ex = new TelleviaException(iRetorno, ConnectionErrorFormatter.format(ex, new StringBuilder("Erro de comunicacao com o webservice: ")));
	 		throw tellevia_ex;
		}else{
			log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
			return iRetorno;
		}
  }
  
  log(16, "wsEnviarCupomNFCe(" + iRetorno + ")");
  return iRetorno;
}

}

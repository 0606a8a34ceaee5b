package br.com.tellevia.framework.mobile;

import android.content.Context;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.exception.TelleviaWebServiceException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import br.com.tellevia.framework.mobile.sat.SatNativo;

import java.util.Map;
import soap.SoapRequest;
import soap.XmlElement;
import soap.XmlValue;
import transport.SoapClient;

/**
 * Facade over the NFC-e (nf), NFS-e (ns) and SAT (sat) helpers. Each helper is built lazily by its
 * constructor method the first time a method needs it, tracked by the iniciado* flags. When the
 * TRATAEXCECAO setting in mpConstFramework is not "FALSE", errors are rethrown; when it is
 * "FALSE", they are turned into integer return codes.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	private NFCe nf;
	private NFSe ns;
	private Sat sat;
	private Map<String, String> mpConstFramework;
	
	private boolean iniciadoNFCe = false;
	private boolean iniciadoNFSe = false;
	private boolean iniciadoSAT = false;
	public static SatNativo satNativo;
	
	private Context context;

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
				
				SoapClient soapClient = new SoapClient(Servidor[ambiente], getTimeout());
				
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
	
}

package br.com.tellevia.framework.mobile;
import android.content.Context;
import android.util.Base64;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.webservice.ElginNFCeServiceWs;
import br.com.tellevia.framework.mobile.webservice.ITServiceWs;
import java.util.Map;
import codec.Base64Codec;

import org.json.JSONObject;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener{
	
	private Context context;	
	private Map<String, String> mpConstFramework;	
	private boolean contingenciaOffline = false; 
	//Conexao
	private AComunicacao comm;
	private NFCe nf;

    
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
				// Flag 16 is Base64.CRLF, so the text is broken into lines; joining the first two
				// pieces removes the line break. Credentials that encode to a single line leave
				// only one piece, and credentials[1] then fails.
				String byteValue = Base64.encodeToString(bytesEncoded, 16);
				String[] credentials = byteValue.split("\n");
				String url = endpoint + "/auth2_token/token";

				String token = nfceElginWs.generateToken(url, credentials[0]+credentials[1]);
				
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

}

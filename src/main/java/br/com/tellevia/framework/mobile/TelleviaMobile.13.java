package br.com.tellevia.framework.mobile;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.sat.Sat;
import java.util.Arrays;
import java.util.Map;
import codec.Base64Codec;

public class TelleviaMobile implements PrinterManager.PrinterManagerListener{
	/**
	 * Declaração do comunicador.
	 */
	private AComunicacao comm;
	private Map<String, String> mpConstFramework;
	private Context context;
	
	private NFCe nf;
	private Sat sat;
	
	private boolean iniciadoNFCe = false;
	
	private int dispatchResposta = 20000;
	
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
        	// The read runs between preDispatch and posDispatch with the response wait value,
        	// which defaults to 20000. posDispatch is skipped if lerDados throws.
        	int dispatch = dispatchResposta;
        	preDispatch(dispatch);        	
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
}

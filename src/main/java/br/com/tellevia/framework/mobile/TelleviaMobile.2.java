package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import codec.Base64Codec;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Printer commands are sent through comm, and TelleviaMobile receives PrinterManager callbacks. Most
 * helpers check the TRATAEXCECAO setting: only the exact value "FALSE" swallows a failure. Any
 * other value rethrows it.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {

	private int dispatchEnvio = 20000;
	private StringBuilder nomeImpressora_Nfce;
	private Context context;
	private static String hexStr = "0123456789ABCDEF";
	private static String[] binaryArray =
		{ "0000", "0001", "0010", "0011",
		"0100", "0101", "0110", "0111",
		"1000", "1001", "1010", "1011",
		"1100", "1101", "1110", "1111" };

	// NFC-e
	private NFCe nf;
	private boolean iniciadoNFCe = false;
	private boolean contingenciaOnline = false;
	private boolean contingenciaOffline = false;
	private Map<String, String> mpConstFramework;
	private AComunicacao comm;
	private LogMemoria logMemoria;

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
}

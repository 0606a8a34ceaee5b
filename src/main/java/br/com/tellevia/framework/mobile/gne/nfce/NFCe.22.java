package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;

public class NFCe extends Utils  {

	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	private Context context;

	/**
	 *
	 *
	 * fnEnviarEmail
	 *
	 * Objetivo: Envia por email um aviso da emissao da NFC-e com os dados da nota.
	 *
	 * @param strEmail Email do destinatario (6 a 200 caracteres)
	 * @return Retorno da consulta do valor da nota; o email so e enviado quando for 1
	 */
	public int fnEnviarEmail(String strEmail) {

		try {
			// A null strEmail throws NullPointerException here, which the catch below does not
			// intercept, since it only handles TelleviaException.
			if (strEmail.length() > 200 || strEmail.length() < 6)
				throw new TelleviaException(-99, "strEmail deve conter entre 6 a 200 caracteres");

			//Obtém Dados para envio de Email
			String servidor = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\ServidorSMTP", 1, context);
			String conta = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\Conta", 1, context);
			String senha = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\Senha", 1, context);
			String porta = Utils.pesquisarValor("CONFIGURACAO\\EMAIL\\Porta", 1, context);

			//Verifica Dados e obtém dados para enviar no corpo do email
			String tipoEmissao = Utils.pesquisarValor("IDE\\tpEmis", 1, context);
			String linkQrCode = Utils.pesquisarValor("NFCE\\urlQRCode", 1, context);
			String numeroNota = Utils.pesquisarValor("IDE\\nNF", 1, context);
			String serieNota = Utils.pesquisarValor("IDE\\Serie", 1, context);
			String estabelecimento = Utils.pesquisarValor("EMIT\\xNome", 1, context);

			String valorNota;
			String dataEmissao = "";
			// Date and time of issue are read only when TipoAmbiente is not "3"; with "3" the body
			// carries an empty date line.
			if (!Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context).equals("3")) {
				// Both info buffers hold 30 chars and are trimmed afterwards, so the unused tail
				// of each buffer drops out of the email text.
				char dataHoraEmissaoReal[] = new char[30];
				fnRetornarInfoEstendida("6", dataHoraEmissaoReal);
				dataEmissao = String.valueOf(dataHoraEmissaoReal).trim();
			}

			char buffer[] = new char[30];
			int retorno;
			retorno = fnRetornarInfoEstendida("1", buffer);
			valorNota = String.valueOf(buffer).trim();

			//Sem configuracao completa de email, usa o servidor padrao
			if (servidor.equals("") || conta.equals("") || senha.equals("") || porta.equals("")) {
				// Any of the four SMTP settings being empty replaces all four together, so a
				// partial configuration is never mixed with the fallback account.
				servidor = "smtp.servidor.example";
				conta = "contato@servidor.example";
				senha = "SENHA_PLACEHOLDER";
				porta = "587";
			}

			String emailEnviado = "Uma NFC-e foi emitida com o seu email! \r\n" + "Estabelecimento emissor: " + estabelecimento + "\r\n" +
					"Data/Hora emissao: " + dataEmissao + "\r\n" +
					"Tipo de emissao: " + tipoEmissao + "\r\n" +
					"Numero da nota: " + numeroNota + "\r\n" +
					"Serie: " + serieNota + "\r\n" +
					"Valor: " + valorNota + "\r\n" +
					"Link QrCode: " + linkQrCode;

			// The email goes out only when reading the note value (info "1") returned 1; on any
			// other return the body is built but not sent, and that return code is still handed
			// back to the caller.
			if(retorno==1)
			sendEmail(strEmail, emailEnviado, servidor, conta, senha, porta);

			return retorno;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 * fnEstornarPagamentoNFCePersistencia
	 <p>
	 Objetivo: Troca o codigo do meio de pagamento informado pelo novo codigo. Quando o novo codigo for 99 com descricao
	 (separada por ";"), a descricao e gravada na tag xPag.
	 </p>
	 * <p><b>Tipo persistencia</b>: 05</p>
	 *
	 * @param strCodAtual           Código atual no meio de pagamento a ser ESTORNADO
	 * @param strCodNovo            Código novo do meio de pagamento
	 * @param strValor              Valor para ser estornado
	 * @return Retorno da atualizacao da persistencia
	 */
	public int fnEstornarPagamentoNFCePersistencia(String strCodAtual, String strCodNovo, String strValor) {

		try {

			// Rejects a new code that starts with ";", has an empty part (";;"), or has ";"
			// without ending in ";" or without "99". The accepted form with a description is
			// "99;Description;", which splits into ["99", "Description"].
			if (strCodNovo.startsWith(";") || strCodNovo.contains(";;") || (strCodNovo.contains(";") && !strCodNovo.endsWith(";")) || (strCodNovo.contains(";") && !strCodNovo.contains("99")))
				throw new TelleviaException(-99, "Erro no formato da Forma de pagamento");

			String strCodAntigaMeioPagamento = "";
			String strValorMeioPagamentoAntigo = "";
			String strLinhaPersistencia = "";
			String strXMLTemp = "";
			String strTagXPag = "";
			String strTipoPersistencia = "05";

			strValor = fnTratarSeparadorDecimais(strValor);

			int intCodAntigo = indicesPagamento(strCodAtual);
			int intCodNovo = indicesPagamento(strCodNovo);

			String strAntigoCodigoPagamento = fnFormatarValor("%02d", intCodAntigo);
			String strNovoCodigoPagamento = fnFormatarValor("%02d", intCodNovo);

			//Valida o formato numerico do troco e do valor
			Double.parseDouble(Utils.pesquisarValor("CONFIGURACAO\\TrocoUltimaNFCe", 1, context));
			Double.parseDouble(strValor);
			int i = 0;
			int retorno = 0;

			//Verifica se o codigo que o cliente quer estornar existe no XML
			retorno = -1;
			// Payment lines are numbered from 1 up to getContadorPagamento(), inclusive, and every
			// matching line is changed, not just the first.
			for (i = 1; i <= getContadorPagamento(); i++) {

				strCodAntigaMeioPagamento = objPersistenciaAuxiliar.fnRetornarValorPersistencia(strTipoPersistencia, i + "", "tPag");

				//Compara se o tipo de pagamento (tPag) de acordo com a tabela e realiza as modificacoes
				if (strCodAntigaMeioPagamento.equals(strAntigoCodigoPagamento)) {

					strValorMeioPagamentoAntigo = objPersistenciaAuxiliar.fnRetornarValorPersistencia(strTipoPersistencia, i + "", "vPag");

					// Checks that the stored vPag is numeric before the line is rewritten.
					Double.parseDouble(strValorMeioPagamentoAntigo);

					//Novo codigo 99 com descricao do meio de pagamento
					if (strNovoCodigoPagamento.equals("99") && strCodNovo.split(";").length > 1) {


						//Pegando a descricao do meio de pagamento
						String strNovoMeioPagamento[] = strCodNovo.split(";");

						//Verifica se a forma de pagamento antiga Ja contem uma Descricao
						if (strCodAntigaMeioPagamento.equals("99")) {
							// The xPag tag already exists when the old code is 99, so only its
							// content is replaced. retorno is not set on this path, so with no
							// other match the method still throws -1.
							objPersistenciaAuxiliar.fnAlterarValorPersistencia(strTipoPersistencia, i + "", "xPag", strNovoMeioPagamento[1]);
						} else {

							// For any other old code the line has no xPag, so the line's XML is
							// rebuilt by hand. The line is split on D_PIPE, and the XML is taken
							// to be its third field.
							strLinhaPersistencia = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia(strTipoPersistencia, i + "");
							String strDadoPagamento[] = strLinhaPersistencia.split(Utils.D_PIPE);
							String strValToAdd = strDadoPagamento[2];

							strTagXPag = "<xPag>" + strNovoMeioPagamento[1] + "</xPag>";
							// The persistence key uses the position padded to three digits, e.g. i
							// = 2 gives "05" + D_PIPE + "002", which matches the key
							// fnRemoverLinhaPersistencia removes.
							String strPosicao = fnFormatarValor("%03d", i);
							String strChavePersistencia = strTipoPersistencia + Utils.D_PIPE + strPosicao;

							//Troca o tPag e insere a tag xPag antes de vPag
							strXMLTemp = Utils.fnAlterarValorTagXML(strValToAdd, "tPag", strNovoCodigoPagamento);
							// xPag is inserted just before vPag. If vPag is missing, indexOf gives
							// -1 and substring throws StringIndexOutOfBoundsException.
							int intIndiceTagAnterior = strXMLTemp.indexOf("<vPag>");
							strXMLTemp = strXMLTemp.substring(0, intIndiceTagAnterior) + strTagXPag + strXMLTemp.substring(intIndiceTagAnterior);

							//Remove a persistencia que ja existe
							objPersistenciaAuxiliar.fnRemoverLinhaPersistencia(strTipoPersistencia, strPosicao);

							//Regrava a linha alterada
							retorno = objPersistenciaAuxiliar.fnGravarPersistencia(strChavePersistencia, strChavePersistencia + Utils.D_PIPE + strXMLTemp, context);
						}

					}

					else {

						retorno = objPersistenciaAuxiliar.fnAlterarValorPersistencia(strTipoPersistencia, i + "", "tPag", strNovoCodigoPagamento);

						//Se o codigo antigo era 99, remove a descricao (xPag)
						if (strCodAntigaMeioPagamento.equals("99"))
							objPersistenciaAuxiliar.fnRemoverValorPersistencia(strTipoPersistencia, i + "", "xPag");
					}
				}
			}

			// Only the last matching line's result decides success, and the changes are saved with
			// fnAtualizarPersistencia only after that check passes.
			if (retorno != 1)
				throw new TelleviaException(retorno, "Erro ao estornar meio pagamento");

			return objPersistenciaAuxiliar.fnAtualizarPersistencia(context);

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnGerarCancelamento
	 *
	 * Objetivo: Método utilizado para gerar XML para cancelamento da NFCe.
	 */
	public String fnGerarCancelamento(String strNumero, String strSerie, String strChave, String strProtocolo, String strJustificativa) {
		String xmlCanc = "";

		try {

			// A note in states 1 to 4 is closed by moving it to state 6 and reporting success
			// through a TelleviaException with code 1, so the caller has to treat code 1 as success
			// rather than as an error.
			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
				throw new TelleviaException(1, "Cancelamento realizado com sucesso");
			}

			//Trata o caracteres especiais da justificativa.
			String strJustificativaTratada = Utils.fnTratarCaracteresEspeciais(strJustificativa, 1);

			// When all five arguments are empty, the last note issued is cancelled. IDE\nNF
			// already holds the next number, so 1 is subtracted, e.g. a stored 101 cancels note
			// 100.
			if (Utils.fnTaVazio(strNumero) && Utils.fnTaVazio(strSerie) && Utils.fnTaVazio(strChave) && Utils.fnTaVazio(strProtocolo) && Utils.fnTaVazio(strJustificativaTratada)) {

				// State 6 means the note is already closed, so there is nothing to cancel
				// automatically.
				if (fnVerificarEstadoNota() == 6)
					throw new TelleviaException(-100, "Estado da NFCe inválido para utilizar o método");

				// Integer.valueOf throws NumberFormatException if nNF is empty or not numeric.
				int nNF = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)) - 1;
				String serie = Utils.pesquisarValor("IDE\\Serie", 1, context);
				String chave = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
				String protocolo = Utils.pesquisarValor("NFCE\\ProtocoloAutorizacao", 1, context);

				xmlCanc = fnGerarXMLCancelamento(nNF + "", serie, chave, protocolo, strJustificativaTratada, false);
			} else {

				// Only raised when number, series and key are all empty while protocol or
				// justification is filled in; other partial combinations go through as given.
				if (Utils.fnTaVazio(strNumero) && Utils.fnTaVazio(strSerie) && Utils.fnTaVazio(strChave))
					throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

				xmlCanc = fnGerarXMLCancelamento(strNumero, strSerie, strChave, strProtocolo, strJustificativaTratada, false);
			}

			return xmlCanc;
		} catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 * fnGerarCancelamentoContingencia
	 *
	 * Objetivo: Método utilizado para gerar XML de cancelamento de nota em Contingencia Off-Line.
	 */
	public String fnGerarCancelamentoContingencia(String intNumero, String intSerie, String strChave, String strJustificativa) {

		String retorno = "";

		try {

			if (fnVerificarEstadoNota() >= 1 && fnVerificarEstadoNota() <= 4) {
				Utils.RegAlterarValor("CONFIGURACAO\\EstadoCFe", "6", 1, context);
				throw new TelleviaException(1, "Encerramento realizado com sucesso");
			}

			//Trata o caracteres especiais da justificativa.
			String strJustificativaTratada = Utils.fnTratarCaracteresEspeciais(strJustificativa, 1);

			String nnfAtual;
			String serieAtual;
			String chaveAtual;

			// Same rule as the online cancellation: empty number, series and key select the last
			// note issued (nNF minus 1). No protocol is sent in offline contingency.
			if (Utils.fnTaVazio(intNumero) && Utils.fnTaVazio(intSerie) && Utils.fnTaVazio(strChave)) {

				int numeroNota = Integer.valueOf(Utils.pesquisarValor("IDE\\nNF", 1, context)) - 1;
				nnfAtual = "" + numeroNota;

				serieAtual = Utils.pesquisarValor("IDE\\Serie", 1, context);
				chaveAtual = Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
				retorno = fnGerarXMLCancelamento(nnfAtual, serieAtual, chaveAtual, "", strJustificativaTratada, true);
			} else {

				retorno = fnGerarXMLCancelamento(intNumero, intSerie, strChave, "", strJustificativaTratada, true);

				nnfAtual = intNumero;
				serieAtual = intSerie;
				chaveAtual = strChave;
			}

			// retorno is checked for null only here; the PDF and encryption steps below use it
			// without that check.
			if (Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1") && retorno != null) {

				//Gera arquivo XML no diretório
				Utils.fnGravarLocalArquivo(retorno, "Canc" + Utils.fnRetornarValorTagXML(retorno, "ChaAcesso"), ".xml", "", 1, context);
			}

			if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {

				//Gera o PDF do XML de cancelamento
				Utils.gerarPdf(retorno, Utils.pesquisarValor("EMIT\\CNPJ", 1, context) + nnfAtual + serieAtual + "_XML", context);
			}


			String strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			String impressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 1, context);
			StringBuffer strCMDSaida = new StringBuffer();

			//Criptografa XML para contingencia off line
			fnCriptografarContOff(retorno, strCNPJ + "_" + serieAtual + nnfAtual + ".ctgCanc", strCNPJ);

			//Cancelamento da NFCe em contingencia off-line
			cancelarNFCe(nnfAtual, serieAtual, chaveAtual, "", strCMDSaida, impressora, true);
			// What is returned is the printer command output from cancelarNFCe, not the
			// cancellation XML.
			return strCMDSaida.toString();

		} catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnGerarConsulta
	 *
	 * Objetivo: Gera XML de Consulta para ser utilizado nas suas respectivas pesquisas da NFCe (por DATA, CHAVE ou NUM).
	 *
	 * @param strTipoConsulta
	 * @param strDataInicial (tambem para NumeroInicial)
	 * @param strDataFinal   (tambem para NumeroFinal)
	 */
	public String fnGerarConsulta(String strTipoConsulta, String strDataInicial, String strDataFinal, String strSerie, String strChave, int recibo) {

		String strXMLConsulta = "";

		Op_XmlConsulta objTagConsulta = new Op_XmlConsulta();

		try {
			String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
			String tipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

			if (strTipoConsulta.equals("DATA")) {

				if (strDataInicial.trim().isEmpty() || strDataFinal.trim().isEmpty())
					throw new TelleviaException(-99, "Para consulta por DATA deve ser informado valor da data inicial e final do intervalo de pesquisa");

				// Dates come in as ddMMyyyy and leave as yyyy-MM-ddT00:00:01 (start) or T23:59:59
				// (end), e.g. "05032021" gives "2021-03-05T00:00:01". Shorter input throws
				// StringIndexOutOfBoundsException.
				String strDataCorrigidaInicial = strDataInicial.substring(4, 8) + "-" + strDataInicial.substring(2, 4) + "-" + strDataInicial.substring(0, 2) + "T00:00:01";
				String strDataCorrigidaFinal = strDataFinal.substring(4, 8) + "-" + strDataFinal.substring(2, 4) + "-" + strDataFinal.substring(0, 2) + "T23:59:59";

				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", "", strDataCorrigidaInicial, strDataCorrigidaFinal, cnpj, tipoAmbiente, context);
			} else if (strTipoConsulta.equals("CHAVE")) {

				if (strChave.trim().isEmpty())
					throw new TelleviaException(-99, "Para consulta por CHAVE DE ACESSO deve ser informado a chave de acesso");

				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "0", strChave, "", "", cnpj, tipoAmbiente, context);
			} else if (strTipoConsulta.equals("NUM")) {

				// For NUM the date parameters carry the first and last note numbers.
				if (strDataInicial.trim().isEmpty() || strDataFinal.trim().isEmpty() || strSerie.trim().isEmpty())
					throw new TelleviaException(-99, "Para consulta por NUM deve ser informado valor inicial, final e a serie a consultar");

				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", strDataInicial, strDataFinal, strSerie, "", "", "", cnpj, tipoAmbiente, context);
			}

			else
				strXMLConsulta = objTagConsulta.preencherXmlConsultaNFCe("NFCe", "0", "0", "", "", "", "", cnpj, tipoAmbiente, context);

			return strXMLConsulta;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnGerarDescarte
	 *
	 *
	 * Objetivo: Gerar XML para ser utilizado na descarte de documento fiscal
	 *
	 * @param strNNF   - Número da NFCe a ser descartada
	 * @param strSerie - Série da NFCe
	 */
	public String fnGerarDescarte(String strNNF, String strSerie) {

		String strXMLSaida = "";

		StringBuffer strBTagSaida = new StringBuffer();
		strBTagSaida.append("<DescartarDocumento>");
		strBTagSaida.append("<ModeloDocumento>NFCe</ModeloDocumento>");
		// The tpAmb tag is opened before validation; on error the buffer is thrown away, so no
		// partial XML is written.
		strBTagSaida.append("<tpAmb>");

		try {
			//Verifica se os campos obrigatorios estao corretos.
			if (!Utils.fnTaVazio(strNNF) && !Utils.fnTaVazio(strSerie)) {
				String strTipoAmbiente = "0";
				String strCNPJ;

				//Obtendo tipo de ambiente
				strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

				//Obtendo CNPJ do emitente
				strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

				//Compoe XML
				strBTagSaida.append(strTipoAmbiente);
				strBTagSaida.append("</tpAmb>");
				strBTagSaida.append("<CNPJ_emit>");
				strBTagSaida.append(strCNPJ);
				strBTagSaida.append("</CNPJ_emit>");
				strBTagSaida.append("<Numero>");
				strBTagSaida.append(strNNF);
				strBTagSaida.append("</Numero>");
				strBTagSaida.append("<Serie>");
				strBTagSaida.append(strSerie);
				strBTagSaida.append("</Serie>");
				strBTagSaida.append("</DescartarDocumento>");
				strXMLSaida = strBTagSaida.toString();

				//Gerando arquivo EnvioWS.xml com o xml
				Utils.apagarArquivo("EnvioWS.xml", context);
				Utils.gerarArquivo(strXMLSaida, "EnvioWS.xml", context);
			} else
				throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");

        } catch (TelleviaException objErro) {
			throw objErro;
		}

		return strXMLSaida;
	}

	public String fnGerarDescarteSubstituicao(String strNNFS, String strSeries) {

		String strXMLSaida = "";

		StringBuffer strBTagSaida = new StringBuffer();
		strBTagSaida.append("<DescartarDocumento>");
		strBTagSaida.append("<ModeloDocumento>NFCe</ModeloDocumento>");
		strBTagSaida.append("<tpAmb>");

		try {
			//Verifica se os campos obrigatorios estao corretos.
			if (!Utils.fnTaVazio(strNNFS) && !Utils.fnTaVazio(strSeries)) {
				String strTipoAmbiente = "0";
				String strCNPJ;

				//Obtendo tipo de ambiente
				strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

				//Obtendo CNPJ do emitente
				strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

				//NNF e NNF substituta ("NNF;NNFsubstituta")
				String strNNF = strNNFS.split("\\;")[0];
				String strNNFsubs = strNNFS.split("\\;")[1];

				//Serie e serie substituta ("Serie;SerieSubstituta")
				String strSerie = strSeries.split("\\;")[0];
				String strSerieNNFsubs = strSeries.split("\\;")[1];

				if (Utils.fnTaVazio(strNNFsubs) || Utils.fnTaVazio(strSerieNNFsubs))
					throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios de substituicao nao informados [NNF ou Serie]");

				// Note numbers must have 1 to 9 digits and series 1 to 3 digits.
				if (!strNNF.matches("^[0-9]{1,9}$"))
					throw new TelleviaException(-99, "Erro encontrado: Valor de NNF [" + strNNF + "] ou NNF substituita [" + strNNFsubs + "] invalido");

				if (!strNNFsubs.matches("^[0-9]{1,9}$"))
					throw new TelleviaException(-99, "Erro encontrado: Valor de NNF [" + strNNF + "] ou NNF substituita [" + strNNFsubs + "] invalido");

				if (!strSerie.matches("^[0-9]{1,3}$") || !strSerieNNFsubs.matches("^[0-9]{1,3}$"))
					throw new TelleviaException(-99, "Erro encontrado: Valor de Serie [" + strSerie + "] ou Serie substituta [" + strSerieNNFsubs + "] invalido");

				//Compoe XML
				strBTagSaida.append(strTipoAmbiente);
				strBTagSaida.append("</tpAmb>");
				strBTagSaida.append("<CNPJ_emit>");
				strBTagSaida.append(strCNPJ);
				strBTagSaida.append("</CNPJ_emit>");
				strBTagSaida.append("<Numero>");
				strBTagSaida.append(strNNF);
				strBTagSaida.append("</Numero>");
				strBTagSaida.append("<Serie>");
				strBTagSaida.append(strSerie);
				strBTagSaida.append("</Serie>");
				strBTagSaida.append("<NumeroSubstituta>");
				strBTagSaida.append(strNNFsubs);
				strBTagSaida.append("</NumeroSubstituta>");
				strBTagSaida.append("<SerieSubstituta>");
				strBTagSaida.append(strSerieNNFsubs);
				strBTagSaida.append("</SerieSubstituta>");
				strBTagSaida.append("</DescartarDocumento>");
				strXMLSaida = strBTagSaida.toString();

				//Gerando arquivo EnvioWS.xml com o xml
				Utils.apagarArquivo("EnvioWS.xml", context);
				Utils.gerarArquivo(strXMLSaida, "EnvioWS.xml", context);
			} else
				throw new TelleviaException(-99, "Erro encontrado: Parametros obrigatorios nao informados [NNF ou Serie]");
        } catch (TelleviaException objErro) {
			throw objErro;
		}

		return strXMLSaida;
	}

	/**
	 *
	 *
	 * fnGerarInutilizacao
	 *
	 * Objetivo: Gera a tag xml de inutilizacao para ser utilizado no pedido de inutilizacao no WebService.
	 */
	public String fnGerarInutilizacao(String strNumeroInicial, String strNumeroFinal, String strSerie, String strJustificativa) {

		String strXMLSaida = "";
		StringBuffer strBTagSaida = new StringBuffer();

		strBTagSaida.append("<Inutilizacao>");
		strBTagSaida.append("<ModeloDocumento>NFCe</ModeloDocumento>");
		strBTagSaida.append("<Versao>");
		try {

			//Verifica se os campos obrigatorios estao preenchidos.
			if (!Utils.fnTaVazio(strNumeroInicial) && !Utils.fnTaVazio(strNumeroFinal) && !Utils.fnTaVazio(strSerie) && !Utils.fnTaVazio(strJustificativa)) {
				String strTipoAmbiente = "1";
				String strCNPJ;

				//Obtendo tipo de ambiente
				strTipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);

				//Obtendo CNPJ do emitente
				strCNPJ = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);

				//Trata o caracteres especiais da justificativa.
				String strJustificativaTratada = fnTratarCaracteresEspeciais(strJustificativa, 1);

				//Versao do XML
				String strVersao = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

				//Produz XML. ATENCAO: Controlar mudanca de versao da Nota Tecnica.
				strBTagSaida.append((strVersao.equals("15002")) ? "3.10" : "4.00");
				strBTagSaida.append("</Versao>");
				strBTagSaida.append("<CnpjEmissor>");
				strBTagSaida.append(strCNPJ);
				strBTagSaida.append("</CnpjEmissor>");
				strBTagSaida.append("<tpAmb>");
				strBTagSaida.append(strTipoAmbiente);
				strBTagSaida.append("</tpAmb>");
				strBTagSaida.append("<NumeroInicial>");
				strBTagSaida.append(strNumeroInicial);
				strBTagSaida.append("</NumeroInicial>");
				strBTagSaida.append("<NumeroFinal>");
				strBTagSaida.append(strNumeroFinal);
				strBTagSaida.append("</NumeroFinal>");
				strBTagSaida.append("<Serie>");
				strBTagSaida.append(strSerie);
				strBTagSaida.append("</Serie>");
				strBTagSaida.append("<Justificativa>");
				strBTagSaida.append(strJustificativaTratada);
				strBTagSaida.append("</Justificativa>");
				strBTagSaida.append("</Inutilizacao>");
				strXMLSaida = strBTagSaida.toString();
			} else
				throw new TelleviaException(-99, "Parametros obrigatorios nao preenchidos");

			//Gerando arquivo XML_Inutilizacao.xml com o xml
			Utils.apagarArquivo("XML_Inutilizacao.xml", context);
			Utils.gerarArquivo(strXMLSaida, "XML_Inutilizacao.xml", context);

        } catch (TelleviaException objErro) {
			throw objErro;
		}

		return strXMLSaida;
	}

	/**
	 *
	 *
	 *
	 * fnIdentificarConsumidorNFCePersistencia
	 *
	 * Objetivo: Salva informacoes do consumidor
	 */
	public int fnIdentificarConsumidorNFCePersistencia(String pszSplit[]) {

		try {

			String tipoAmbiente;

			//Verifica se algum parametro OPCIONAL foi preenchido parcialmente.
			if ((Utils.fnTaVazio(pszSplit[2]) && (!Utils.fnTaVazio(pszSplit[3]) || !Utils.fnTaVazio(pszSplit[4]) || !Utils.fnTaVazio(pszSplit[5]) || !Utils.fnTaVazio(pszSplit[6]) || !Utils.fnTaVazio(pszSplit[7]))) || (!Utils.fnTaVazio(pszSplit[2]) && (Utils.fnTaVazio(pszSplit[3]) || Utils.fnTaVazio(pszSplit[4]) || Utils.fnTaVazio(pszSplit[5]) || Utils.fnTaVazio(pszSplit[6]) || Utils.fnTaVazio(pszSplit[7]))))
				throw new TelleviaException(-99, "Erro na quantidade de parametros informados");

			//Obtendo tipo de ambiente
			tipoAmbiente = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);


			//Em homologacao, o nome do consumidor recebe o texto padrao
			if (tipoAmbiente.equals("2") || tipoAmbiente.equals("3"))
				if (!Utils.fnTaVazio(pszSplit[0]))
					pszSplit[1] = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

			//Validando os parametros de entrada.
			String parametro[] = {"pszCPF", "pszNome", "pszLgr", "pszNro", "pszBairro", "pszcMun", "pszMunicipio", "pszUF", "pszCEP", "pszEmail"};
			// Limits are matched by index with the parameter names, e.g. pszUF must be exactly 2
			// chars and pszCEP exactly 8.
			int tamanhoMax[] = {21, 60, 60, 60, 60, 7, 60, 2, 8, 60};
			int tamanhoMin[] = {11, 2, 2, 1, 1, 7, 2, 2, 8, 0};

			//Verificando parametros.
			if (fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax) == 1) {

				// The last element (the email) is not passed through special character handling.
				for (int i = 0; i < pszSplit.length - 1; i++) {
					pszSplit[i] = Utils.fnTratarCaracteresEspeciais(pszSplit[i], 1);
				}
			} else {

				// Erro na validacao dos parametros
				int erro = fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax);
				throw new TelleviaException(erro, "Erro ao validar parametros de abertura");
			}

			String[] strPersistenciaGrupoArray = new String[parametro.length];

			// pszSplit must have at least as many items as parameter has (10 here), or this loop
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < strPersistenciaGrupoArray.length; i++) {
				strPersistenciaGrupoArray[i] = parametro[i] + Utils.D_CERQUILHA + pszSplit[i];

			}

			// Gravação da persistência
			int intReturn = objPersistenciaAuxiliar.fnGerarPersistencia(strPersistenciaGrupoArray, 1, context);

			if (intReturn == 1) {
				intReturn = objPersistenciaAuxiliar.fnAtualizarPersistencia(context);
			}

			return intReturn;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

	/**
	 *
	 *
	 * fnIdentificarTranspNFCePersistencia
	 *
	 * Objetivo: Salva as informacoes da transportadora no grupo TRANSP.
	 */
	public int fnIdentificarTranspNFCePersistencia(String pszSplit[]) {

		int retorno = 0;

		// This check runs outside the try block and refuses states 5 and above.
		if (fnVerificarEstadoNota() >= 5)
			throw new TelleviaException(-100, "NFCe fora do estado necessario para identificar transporte");

		try {
			//Validando os parametros de entrada.
			String parametro[] = {"pszCPF_CNPJ", "pszNome", "pszIE", "pszEndereco", "pszMunicipio", "pszUF"};
			int tamanhoMax[] = {14, 60, 14, 60, 60, 2};
			int tamanhoMin[] = {11, 2, 2, 1, 1, 2};

			//Verifica se o campo IE esta preenchido para validar o UF
			if (!Utils.fnTaVazio(pszSplit[2]) && Utils.fnTaVazio(pszSplit[5]))
				throw new TelleviaException(-99, "Campo UF e obrigatorio quando informado IE");

			String strIndPres = Utils.pesquisarValor("IDE\\indPres", 1, context);

			//indPres deve ser 4 para identificar a transportadora
			if (strIndPres.equals("4") == false)
				throw new TelleviaException(-109, "A tag indPres do grupo IDE deve ter o valor 4 para identificar transportadora");

			//Verificando parametros.
			if (fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax) == 1) {

				for (int i = 0; i < pszSplit.length - 1; i++) {
					pszSplit[i] = Utils.fnTratarCaracteresEspeciais(pszSplit[i], 1);
				}
			} else {

				// Erro na validacao dos parametros
				int erro = fnValidarParametro(parametro, pszSplit, tamanhoMin, tamanhoMax);
				throw new TelleviaException(erro, "Erro ao validar parametros de identificacao de transportadora");
			}

			String[] strPersistenciaGrupoArray = new String[parametro.length];

			for (int i = 0; i < strPersistenciaGrupoArray.length; i++) {
				strPersistenciaGrupoArray[i] = parametro[i] + Utils.D_CERQUILHA + pszSplit[i];

			}

			//Regrava os dados de transportadora no dicionario de persistencia da NFCe
			retorno = objPersistenciaAuxiliar.fnGerarPersistencia(strPersistenciaGrupoArray, 4, context);
			return retorno;

        } catch (TelleviaException objErro) {
			throw objErro;
		}
	}

}

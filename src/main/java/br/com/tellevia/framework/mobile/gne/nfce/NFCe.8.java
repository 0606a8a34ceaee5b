package br.com.tellevia.framework.mobile.gne.nfce;

import android.content.Context;

import br.com.tellevia.framework.mobile.BufferWrapper;
import br.com.tellevia.framework.mobile.ConcatArgsHead;
import br.com.tellevia.framework.mobile.ConcatArgsPair;
import br.com.tellevia.framework.mobile.ErrorMessageAppender;
import br.com.tellevia.framework.mobile.TagAppender;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.CsrtComposer;
import br.com.tellevia.framework.mobile.gne.DateTimePrefixBuilder;
import br.com.tellevia.framework.mobile.gne.PersistenciaAuxiliar;
import br.com.tellevia.framework.mobile.gne.TextJoiner;
import br.com.tellevia.framework.mobile.gne.Utils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Builds the NFC-e send, cancellation and offline-contingency XML, and reads the webservice reply.
 * Every lookup goes through the context field, which is never assigned in this class.
 */
public class NFCe extends Utils {
	PersistenciaAuxiliar objPersistenciaAuxiliar = new PersistenciaAuxiliar();
	private Context context;

	public String fnGerarXMLCancelamento(String numeroNFe, String serie,
			String chaveAcesso, String numeroProtocolo, String justificativa,
			boolean ignorarValidacaoProtocolo) {

		StringBuffer xml = new StringBuffer(
				"<EnvioEvento><ModeloDocumento>NFCe</ModeloDocumento><Versao>1.00</Versao>");
		xml.append("<Evento><NtfCnpjEmissor>");
		String cnpjEmitente = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		String tipoEmissao = Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context);
		// An ambiente value of 3 is sent as 2 in the event's tpAmb.
		if (tipoEmissao.equals("3"))
			tipoEmissao = "2";

		int notaFiscal;
		int nSerie;

		if (!Utils.fnTaVazio(chaveAcesso)) {
			// Series and number are taken by fixed positions in the access key: chars 22-24 for
			// the series and 26-33 for the number. A key shorter than 34 chars throws
			// StringIndexOutOfBoundsException.
			String _serie = chaveAcesso.substring(22, 25);
			String _notaFiscal = chaveAcesso.substring(26, 34);

			nSerie = Integer.parseInt(_serie);
			notaFiscal = Integer.parseInt(_notaFiscal);
		} else {
			// Without a key, serie and numeroNFe must be numeric strings, or parseInt throws
			// NumberFormatException.
			nSerie = Integer.parseInt(serie);
			notaFiscal = Integer.parseInt(numeroNFe);
		}

		Calendar cal = new GregorianCalendar();
		cal.setTimeZone(TimeZone.getDefault());

		// This is the whole-hour offset only. A zone such as -03:30 truncates to -3, so the
		// minutes are always written as ":00".
		int offset = cal.getTimeZone().getOffset(cal.getTimeInMillis())
				/ (3600 * 1000);

		// Prefixes a zero only on negative offsets: -3 becomes "-03:00". A positive offset such as
		// 2 becomes "2:00", with no sign and no padding.
		String TimeZOne = (String.valueOf(offset)).replace("-", "-0")
				.concat(":00");

		// Date, hour, minute and second each come from a separate clock read. If a minute or day
		// rolls over between the reads, the parts can disagree.
		String data = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis()));
		String hora = new SimpleDateFormat("HH")
				.format(new Date(System.currentTimeMillis()));
		String minuto = new SimpleDateFormat("mm")
				.format(new Date(System.currentTimeMillis()));

		int segundo = 0;
		segundo = Integer.valueOf(new SimpleDateFormat("ss")
				.format(new Date(System.currentTimeMillis())));

		// O horario do evento e recuado em 5 segundos
		if (segundo < 5) {
			// Borrows a minute. At second 2 the result is 2 - 5 + 60 = 57, and the minute drops by
			// one.
			segundo = segundo - 5;
			segundo = segundo + 60;

			int _minutos = Integer.valueOf(minuto);
			int _hora = Integer.valueOf(hora);

			if (_minutos == 0) {
				_minutos = 59;
				// Minute 0 wraps to 59 and the hour drops by one. At 00:00:02 the hour becomes -1
				// and the date is left unchanged.
				_hora--;
			} else {
				_minutos--;
			}
			hora = fnFormatarValor("%02d", _hora);
			minuto = fnFormatarValor("%02d", _minutos);
		} else {
			segundo = segundo - 5;
		}

		String dhEvento = DateTimePrefixBuilder.build(data, "T")
				.append(hora).append(":").append(minuto)
				.append(":").append(fnFormatarValor("%02d", segundo))
				.toString();

		xml.append(cnpjEmitente).append("</NtfCnpjEmissor>")
				.append("<NtfNumero>").append(notaFiscal)
				.append("</NtfNumero>").append("<NtfSerie>").append(nSerie)
				.append("</NtfSerie>").append("<tpAmb>").append(tipoEmissao).append("</tpAmb>");

		if (!Utils.fnTaVazio(chaveAcesso)) {
			XmlElementWriter.write(xml, "<ChaAcesso>", chaveAcesso,
					"</ChaAcesso>");
		}

		// 110111 is written as the event type, with sequence 1.
		XmlEventTagAppender.append(xml, "<EveInf><EveDh>", dhEvento, "</EveDh><EveFusoHorario>", TimeZOne)
				.append("</EveFusoHorario><EveTp>110111</EveTp><EvenSeq>1</EvenSeq><Evedet>");

		xml.append("<EveDesc>Cancelamento</EveDesc>");
		if (!Utils.fnTaVazio(justificativa)) {
			XmlElementWriter.write(xml, "<EvexJust>", justificativa,
					"</EvexJust>");
		} else {
			// An empty justification falls back to a fixed text.
			xml.append("<EvexJust>Cancelamento de NFCe</EvexJust>");
		}

		// The protocol is left out when the caller asks to skip it, or when it is empty.
		if (!ignorarValidacaoProtocolo) {
			if (!Utils.fnTaVazio(numeroProtocolo)) {
				XmlElementWriter.write(xml, "<EvenProt>", numeroProtocolo,
						"</EvenProt>");
			}
		}
		xml.append("</Evedet></EveInf></Evento>");
		xml.append("</EnvioEvento>");
		String xmlCanc = xml.toString();
		String localArquivos = Utils.pesquisarValor("CONFIGURACAO\\LocalArquivos", 1, context);
		// Deletes the previous XMl_Cancelamento.xml before the new one is written. The exact name
		// casing has to match the name passed to the save call.
		fnApagarLocalArquivo("XMl_Cancelamento.xml",context);
		fnGravarLocalArquivo(xmlCanc, "XMl_Cancelamento", ".xml",
				localArquivos, 1,context);
		return xmlCanc;
	}

	/**
	 * Mode 1 builds the normal XML from the persistence records 01 to 06. Mode 2 rebuilds mode 1
	 * as offline contingency (tpEmis 9). Any other value yields an empty string. Every mode
	 * overwrites EnvioWS.xml and info slots 1, 2 and 5.
	 */
	public String fnGerarXMLEnvio(int _tipoProcessamento) {
		StringBuffer retornoXml = new StringBuffer();
		String versaoXML = "";
		String xmlValQr;
		String cDV;
		String nNF;
		String nSeg;
		int posIni = 0;
		if (_tipoProcessamento == 1) {
			String chaveAcesso = montarChaveAcesso();

			int cLength = chaveAcesso.length();
			// The check digit is the last char of the access key. The key is also stored in info
			// slot 3, which mode 2 reads back.
			cDV = chaveAcesso.substring(cLength - 1, cLength);
			setInfoEstendida(3, chaveAcesso);
			String ID = "NFe".concat(chaveAcesso);
			versaoXML = pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1,
					context);
			// VersaoNT must be "15002" or numeric; anything else makes parseInt throw. Values from
			// 400 up map to "4.00". Other numbers are kept as given and later matched against
			// "4.00" and "0".
			if (versaoXML.equals("15002")) {
				versaoXML = "3.10";
			} else if (Integer.parseInt(versaoXML) >= 400) {
				versaoXML = "4.00";
			}
			retornoXml.append("<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
			retornoXml.append(ConcatArgsPair.concat("<infNFe Id=\"", ID,
					"\" versao=\"", versaoXML, "\">"));
			
			Calendar cal = new GregorianCalendar();
			// obtém o fuso do dispositivo
			int offset = cal.getTimeZone().getOffset(System.currentTimeMillis())
					/ (3600 * 1000);

			// %03d on the hour offset gives "-03" for -3 but "002" for +2.
			String dhEmi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis()));
			dhEmi = dhEmi.replace(" ", "T");
			dhEmi = dhEmi.concat(String.format("%03d", offset) + ":00");
			String cNF = pesquisarValor("IDE\\cNF", 1,
					context);
			// The same timestamp is stored as both dhEmi and dhCont.
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhEmi", dhEmi);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cDV", cDV);
			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "cNF", cNF);

			objPersistenciaAuxiliar.fnAlterarValorPersistencia("01", "", "dhCont", dhEmi);
			String tipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1,
					context);
			// Each persistence line is split on the first D_PIPE, and the text after it is used as
			// XML. A missing record or a line without a separator makes [1] throw
			// ArrayIndexOutOfBoundsException.
			String sIde = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("01", "").split("\\" + D_PIPE, 2)[1];
			nSeg = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1,context); 
	    	if (nSeg.equals("S")){ //Verificar se software esta obrigado a usar serie diferente na contingencia
			     nSeg = pesquisarValor("IDE\\Serie", 1, context);
			    // The series and nNF are overwritten only when fnVerificarSeries returns 1. When
			    // the flag is not "S", only nNF is replaced.
			    if(fnVerificarSeries("Serie",nSeg) == 1 ){
			    	sIde =  Utils.fnAlterarValorTagXML(sIde, "serie", nSeg);
			    	nNF = pesquisarValor("IDE\\nNF", 1, context);
                    sIde =  Utils.fnAlterarValorTagXML(sIde, "nNF", nNF);
			    }
	    	}else{
				nNF = pesquisarValor("IDE\\nNF", 1, context);
				sIde = Utils.fnAlterarValorTagXML(sIde, "nNF", nNF);
	    	}
	    	
			retornoXml.append(sIde);
			int i = 1;
			
			// DET
			for (int lin = 1; lin <= getContadorItens(); lin++) {

				String detTemporario = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("02", "" + lin);

				// Empty item slots are skipped, so nItem stays consecutive even when the stored
				// line numbers have gaps.
				if (!Utils.fnTaVazio(detTemporario)) {
					String xP;

					String det = detTemporario.split("\\" + D_PIPE, 3)[2];
					// Only the first emitted item gets the homologation product text, and only in
					// ambiente 2 or 3.
					if (i == 1) {
						if (tipoAmbiente.equals("2") || tipoAmbiente.equals("3")) {
							
							xP = "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";
							det = Utils.fnAlterarValorTagXML(det, "xProd", xP);
						}
					}
					retornoXml.append("<det nItem=\"" + i + "\">" + det
							+ "</det>");
					i++;
				}
			}

			// Montar o XML com o total da NF

			retornoXml.append(objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("03", "").split("\\" + D_PIPE, 2)[1]);

			// Montar o XML com os dados de transporte da NF

			String dadosTransp = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("04", "");
			// Sem dados de transporte, usa modFrete 9
			if (!Utils.fnTaVazio(dadosTransp)) {
				dadosTransp = dadosTransp.split("\\" + D_PIPE, 2)[1];
			} else {
				dadosTransp = "<transp><modFrete>9</modFrete></transp>";
			}
			retornoXml.append(dadosTransp);

			// Montar o XML com os dados de forma de pagamento da NF
			String detPag;

			// Version 4.00 wraps all payment lines in a single <pag>. Older versions wrap each
			// line in its own <pag>.
			if (versaoXML.matches("4\\.?00")) {
				retornoXml.append("<pag>");
				for (int lin = 1; lin <= getContadorPagamento(); lin++) {
					detPag = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", "" + lin).split("\\" + D_PIPE, 3)[2];
					retornoXml.append(detPag);
				}
				retornoXml.append("</pag>");
			} else {
				for (int lin = 1; lin <= getContadorPagamento(); lin++) {
					String triPag = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("05", "" + lin).split("\\" + D_PIPE, 3)[2];
					retornoXml.append("<pag>").append(triPag).append("</pag>");
				}
			}
			// Montar o XML com o registro 06 da persistencia
			String tagTemp = objPersistenciaAuxiliar.fnRetornarLinhaPersistencia("06", "");
			retornoXml.append(tagTemp.split("\\" + D_PIPE, 2)[1]);

			retornoXml.append("</infNFe></NFe>");
			// Accents are removed before the QR code is computed. With version "0" no QR code is
			// added, so the returned XML is the accent-free one.
			xmlValQr = Utils.retirarAcentuacao(retornoXml.toString());

			if (!versaoXML.equals("0")) {
				String versaoQR = Utils.pesquisarValor("CONFIGURACAO\\VersaoQRCode",
						1, context);
				String qrCode;
				if (versaoQR.matches("2\\.00")||versaoQR.matches("2")) {
					qrCode = fnGerarQRCodeNT2(xmlValQr);
				} else {
					qrCode = fnGerarQRCodeNT(xmlValQr);
				}
				// The QR code is inserted into the un-stripped buffer, so the returned XML keeps
				// its accents while the QR code was computed from the stripped text.
				String xmlQRCode = retornoXml.toString();
				xmlQRCode = xmlQRCode.replace("</NFe>", qrCode + "</NFe>");
				xmlValQr = xmlQRCode;
			}

		} else if (_tipoProcessamento == 2) {
			// Mode 2 recurses into mode 1. That overwrites EnvioWS.xml and the info slots, which
			// are then written again at the end of this call.
			String xmlNormal = fnGerarXMLEnvio(1);

			int offset = new GregorianCalendar().getTimeZone().getOffset(
					System.currentTimeMillis())
					/ (3600 * 1000);
			String dhContStr = "";
			String xJustStr = "";
			String dhCont = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(System.currentTimeMillis()));

			dhCont = dhCont.replace(" ", "T");
			dhCont = dhCont.concat(String.format("%03d", offset) + ":00");
			dhContStr = "<dhCont>" + dhCont + "</dhCont>";

			xJustStr = "<xJust>" + Utils.pesquisarValor("IDE\\xJust", 1, context) + "</xJust>";

			// The variable cDV temporarily holds the inner text of <ide>. dhCont and xJust are
			// joined onto it before it goes back into <ide>.
			cDV = fnRetornarValorTagXML(xmlNormal, "ide");

			String nSeg1 = "";
			cDV = TextJoiner.join(cDV, dhContStr, xJustStr);
			nSeg = pesquisarValor("CONFIGURACAO\\SerieContingencia", 1,context); 
	    	if (nSeg.equals("S")){ //Verificar se software esta obrigado a usar serie diferente na contingencia
			     nSeg1 = pesquisarValor("IDE\\ctgSerie",1,context); 
			    if(fnVerificarSeries("ctgSerie",nSeg1) == 1){
			    	cDV =  Utils.fnAlterarValorTagXML(cDV, "serie", nSeg1);
			    	cDV = Utils.fnAlterarValorTagXML(cDV, "nNF", pesquisarValor("IDE\\ctgNNF", 1,context));
			    }
	    	}

			xmlNormal = Utils.fnAlterarValorTagXML(xmlNormal, "ide", cDV);
			// tpEmis 9 marks offline contingency.
			xmlNormal = Utils.fnAlterarValorTagXML(xmlNormal, "tpEmis", "9");

			String chaveAcesso = getInfoEstendida(3);
			// The key in slot 3 was set by mode 1, or just before the call by
			// fnIniciarContingencia. Its last char becomes the cDV tag.
			cDV = chaveAcesso.substring(chaveAcesso.length() - 1,
					chaveAcesso.length());

			xmlNormal = Utils.fnAlterarValorTagXML(xmlNormal, "cDV", cDV);
			versaoXML = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);
			if (versaoXML.equals("15002")) {
				versaoXML = "3.10";
			} else if (Integer.parseInt(versaoXML) >= 400) {
				versaoXML = "4.00";
			}
			String infNFeStr;
			// Cuts the body out after the first ="<version>"> and before </infNFe>, then rewraps
			// it with a fresh Id and versao. The version text must match what mode 1 wrote, or
			// indexOf returns -1 and the cut starts at the wrong place.
			posIni = xmlNormal.indexOf("=\"" + versaoXML + "\">");
			infNFeStr = xmlNormal.substring(("=\"" + versaoXML + "\">").length() + posIni,
					xmlNormal.indexOf("</infNFe>"));
			xmlValQr = Utils.retirarAcentuacao(ConcatArgsHead.concat(
					"<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"",
					"NFe".concat(chaveAcesso), "\" versao=\"", versaoXML, "\">")
					.append(infNFeStr).append("</infNFe></NFe>").toString());

			if (!versaoXML.equals("0")) {
				String versaoQR = Utils.pesquisarValor("CONFIGURACAO\\VersaoQRCode",
						1, context);
				String qrCode;
				if (versaoQR.matches("2\\.00")||versaoQR.matches("2")) {
					qrCode = fnGerarQRCodeNT2(xmlValQr);
				} else {
					qrCode = fnGerarQRCodeNT(xmlValQr);
				}
				String xmlQR = xmlValQr;
				xmlQR = xmlQR.toString().replace("</NFe>", qrCode + "</NFe>");
				xmlValQr = xmlQR;
			}

		} else {
			xmlValQr = "";
		}


		String valorNF = Utils.fnRetornarValorTagXML(xmlValQr, "vNF");
		String numeroNF = Utils.fnRetornarValorTagXML(xmlValQr,
				"nNF");
		String serieNF = Utils.fnRetornarValorTagXML(xmlValQr,
				"serie");
		setInfoEstendida(1, valorNF);
		setInfoEstendida(2, numeroNF);
		setInfoEstendida(5, serieNF);

		Utils.apagarArquivo("EnvioWS.xml", context);
		gerarArquivo(xmlValQr, "EnvioWS.xml", context);

		return xmlValQr;
	}

	/** INICIO FUNCOES CONTINGENCIA OFF-LINE */

	public String fnIniciarContingencia(boolean isGeraXMLPdf) {
		// tpEmis is set to 9 in the registry before the key is built, so the key reflects
		// contingency emission.
		Utils.RegAlterarValor("IDE\\tpEmis", "9", 1, context);
		String cnpj = Utils.pesquisarValor("EMIT\\CNPJ", 1, context);
		String nomeXml = montarChaveAcesso();
		setInfoEstendida(3, nomeXml);
		String xml = fnGerarXMLEnvio(2);
		if(Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
			gerarPdf(xml, CsrtComposer.concat(nomeXml, "_XML"), context);
		}
		if (isGeraXMLPdf) {
			// The .ctg file is written only when the flag is true, despite the parameter name.
			fnCriptografarContOff(xml, nomeXml + ".ctg", cnpj);
		}
		if(Utils.pesquisarValor("CONFIGURACAO\\HistoricoXML", 1, context).trim().equals("1")){
			if(!xml.trim().isEmpty()){
				Utils.fnGravarLocalArquivo(xml, nomeXml, ".xml", "", 1,context);
			}
		}
		
		if (Utils.pesquisarValor("CONFIGURACAO\\SerieContingencia", 1,context).equals("S")){ //verificar se esta obrigado a ter uma numeracao sequencial na serie de contingencia
			if (Utils.pesquisarValor("CONFIGURACAO\\NumeracaoAutomatica", 1,context).equals("1")){ //a numeracao na serie de contingencia sera numeracao automatica
				 
		log(16, "Numeracao Automatica [ 1 ]");
		String numeroNotaXML = Utils.fnRetornarValorTagXML(xml, "nNF");
		// The next contingency number is the emitted nNF + 1. A non-numeric nNF throws
		// NumberFormatException.
		int proximoNumero = Integer.valueOf(numeroNotaXML) + 1; //obter proximo numero da nota
		String numeroContingencia = String.valueOf(proximoNumero);
		Utils.RegAlterarValor("IDE\\ctgNNF", numeroContingencia, 1,context);
		log(16, "Numero da proxima nota contingencia [ "+ proximoNumero + " ]");
			}
	    }

		return xml;
	}
	/** FIM FUNCOES CONTINGENCIA OFF-LINE */

	public int fnPreencherInfoEstendida() {
		String nomeArquivoXml = fnLerArquivoTexto("RetornoWS.xml", context);

		// A discard-request reply counts as success, and the info slots and PDF are skipped.
		if (nomeArquivoXml.contains("Solicita\u00e7\u00e3o de descarte de documento recebido")) {
			return 1;
		}

		if (fnTaVazio(nomeArquivoXml)) {
			throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
		}

		// Reads the status from SitCodigo, or from cStat when that is empty. The same fallback
		// pattern is used for every field below.
		String workarround = fnRetornarValorTagXML(nomeArquivoXml, "SitCodigo");

		if(workarround.isEmpty()){
			workarround = fnRetornarValorTagXML(nomeArquivoXml, "cStat");
		}
		
		if (workarround.equals("100")) {

			String nNF = fnRetornarValorTagXML(nomeArquivoXml, "DocNumero");
			if (nNF.isEmpty()) {
				nNF = fnRetornarValorTagXML(nomeArquivoXml, "nNF");
			}
			setInfoEstendida(2, nNF);

			String chaveAcesso = fnRetornarValorTagXML(nomeArquivoXml, "DocChaAcesso");
			if (chaveAcesso.isEmpty()) {
				chaveAcesso = fnRetornarValorTagXML(nomeArquivoXml, "chNFe");
			}
			setInfoEstendida(3, chaveAcesso);

			String nProt = fnRetornarValorTagXML(nomeArquivoXml, "DocProtocolo");
			if (nProt.isEmpty()) {
				nProt = fnRetornarValorTagXML(nomeArquivoXml, "nProt");
			}
			Utils.RegAlterarValor("NFCE\\ProtocoloAutorizacao", nProt, 1,context);
			setInfoEstendida(4, nProt);

			String serie = fnRetornarValorTagXML(nomeArquivoXml, "DocSerie");
			if (serie.isEmpty()) {
				serie = fnRetornarValorTagXML(nomeArquivoXml, "serie");
			}
			setInfoEstendida(5, serie);

			String dhAutorizacao = fnRetornarValorTagXML(nomeArquivoXml, "DocDhAut");
			if (dhAutorizacao.isEmpty()) {
				dhAutorizacao = fnRetornarValorTagXML(nomeArquivoXml, "dhRecbto");
			}
			setInfoEstendida(6, dhAutorizacao);

			String digestValue = fnRetornarValorTagXML(nomeArquivoXml, "DocDigestValue");
			if (digestValue.isEmpty()) {
				digestValue = fnRetornarValorTagXML(nomeArquivoXml, "digVal");
			}
			setInfoEstendida(7, digestValue);
			
			String dscMsg = fnRetornarValorTagXML(nomeArquivoXml, "DscMsg");
			if (dscMsg.isEmpty()) {
				// The fallback for DscMsg reads digVal, not a message tag.
				dscMsg = fnRetornarValorTagXML(nomeArquivoXml, "digVal");
			}
			setInfoEstendida(12, dscMsg);

			String xmlEnvio = fnLerArquivoTexto("EnvioWS.xml", context);

			if (fnTaVazio(xmlEnvio)) {
				throw new TelleviaException(-52, "Erro ao ler XML de retorno do webservice");
				

			}

			String total = fnRetornarValorTagXML(xmlEnvio, "total");

			String vNF = fnRetornarValorTagXML(total, "vNF");
			setInfoEstendida(1, vNF);

			String vTotTrib = fnRetornarValorTagXML(total, "vTotTrib");
			setInfoEstendida(9, vTotTrib);

		} else if (workarround.equals("101")) {
			setInfoEstendida(1, "");
			setInfoEstendida(2, "");
			setInfoEstendida(3, "");
			setInfoEstendida(4, "");
			setInfoEstendida(5, "");
			setInfoEstendida(6, "");
			setInfoEstendida(7, "");
			setInfoEstendida(8, "");
			setInfoEstendida(10, "");
			setInfoEstendida(11, "");
			setInfoEstendida(12, "");
			String protocoloCanc = fnRetornarValorTagXML(nomeArquivoXml,
					"DocProtocolo");
			setInfoEstendida(9, protocoloCanc);
			
		} else {
			int ini = nomeArquivoXml.indexOf("Codigo=");
			// Any other status is raised as an exception only when both "Codigo=" and "Descricao="
			// appear, each followed by ';'. Otherwise execution falls through and returns 1.
			int fim = nomeArquivoXml.indexOf(";");
			if((ini != -1) && (fim != -1)){
				String codigoErro = nomeArquivoXml.substring(ini + 7, fim);
				TelleviaException erro;
				int erroNFCE = fnTrataRetornoNFCe(codigoErro);
				ini = nomeArquivoXml.indexOf("Descricao=");
				fim = nomeArquivoXml.indexOf(";", ini);
				if((ini != -1) && (fim != -1)){
					String mensagemErro = nomeArquivoXml.substring(ini + 10, fim);
					erro = new TelleviaException(erroNFCE, mensagemErro);
					throw erro;
				}
			}
		}

		if (Utils.pesquisarValor("CONFIGURACAO\\SalvarXMLPDF", 1, context).equals("1")) {
			String xml = fnRetornarValorTagXML(nomeArquivoXml, "DocXMLBase64");
			String[] infoXML = XmlBase64ParaUtf_Completo(xml, context);
			// The PDF is generated only when the decoded Base64 XML yields a name in index 2.
			if (infoXML[2] != null) {
				gerarPdf(infoXML[0], TagAppender.append(new StringBuilder(), infoXML[2], "_XML"), context);
			}
		}

		return 1;
	}

	/**
	 * Returns 3 when the last accepted file had status 105 or 150, 1 for other accepted statuses,
	 * and -1 when none were accepted. Failures are appended to retorno separated by '|', with one
	 * final newline.
	 */
	public int fnVerificarRetornoContingencia(int qntArq, int tipoXML,
			String[] arquivosXML, String[] nomeArquivoXML, StringBuffer retorno) {
		String[] erros = new String[qntArq];
		int arqErro = 0;
		int situacao = -1;
		int cod_retorno;
		for (int i = 0; i < qntArq; i++) {
			try {
				cod_retorno = verificaCodigo(tipoXML, arquivosXML[i]);
				if (cod_retorno == 100 || cod_retorno == 101 || cod_retorno == 102 || cod_retorno == 105 || cod_retorno == 109 || cod_retorno == 150){
					// Accepted files are deleted along with their .ctgParam companion.
					Utils.fnApagarLocalArquivo(nomeArquivoXML[i], context);
					Utils.fnApagarLocalArquivo(nomeArquivoXML[i].replace(".ctg", ".ctgParam"), context);
					if (cod_retorno == 105 || cod_retorno == 150){
						situacao = 3;
					} else{
						situacao = 1;
					}
				} else {
					throw new TelleviaException(-1,"Erro encontrado: Erro ao executar o metodo");
				}
			} catch (TelleviaException e) {
				erros[arqErro] = ErrorMessageAppender.append(e, new StringBuilder().append(nomeArquivoXML[i]).append("-"));
				arqErro++;
			}
		}
		if (arqErro > 0) {
			String erroAux = "";
			for (int i = 0; i < arqErro; i++) {
				erroAux = TagAppender.append(BufferWrapper.wrap(erroAux), erros[i], "|");
			}
			retorno.append(erroAux);
			retorno.append("\n");
		}
		return situacao;
	}

	
	/**
	 * Gera um texto utilizando o arquivo do layout TEF.
	 * 
	 * @param nome
	 *            nome do arquivo.
	 * @param qntVias
	 *            numero de vias.
	 * 
	 * @return String contendo o texto.
	 */
	public String geraLayoutTef(String nome, int qntVias) {
		String velhoTefText = Utils.fnLerArquivoTexto(nome, this.context);
		String teste10[] = velhoTefText.split("\n");
		StringBuffer auxiliar = new StringBuffer();
		
		for (int i = 0; i < teste10.length; i++) {
			// Keeps each line from its first double quote onward. The quotes themselves are
			// removed at the end.
			if(teste10[i].contains("\"")){
				int position = teste10[i].indexOf("\"");
				auxiliar.append(teste10[i].substring(position, teste10[i].length()));
			}
		}
		String aux = "";
		for (int i = 0; i < qntVias; i++) {
			aux = BufferWrapper.wrap(aux).append(String.valueOf(auxiliar)).toString();
		}		  
		// A file with no quoted lines is repeated as-is, qntVias times, with three blank lines
		// after each copy.
		if(aux.equals("")){
			for (int i = 0; i < qntVias; i++) {
				aux = CsrtComposer.concat(CsrtComposer.concat(aux, velhoTefText),"\n\n\n\n");
			}
		}
		
		// Every \r becomes \r\n, so an existing \r\n ends up as \r\n\n.
		aux = aux.replace("\r", "\r\n");
		return aux.replace("\"", "");
	}
}

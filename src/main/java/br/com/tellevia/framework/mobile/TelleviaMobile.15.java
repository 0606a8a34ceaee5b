package br.com.tellevia.framework.mobile;
import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaComunicacaoException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NFCe;
import br.com.tellevia.framework.mobile.gne.nfse.NFSe;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Facade over NFC-e and NFS-e emission and printer communication; each instance keeps its own
 * framework constants, log and communication object, while numInstances is shared by every
 * instance.
 */
public class TelleviaMobile implements PrinterManager.PrinterManagerListener {
	/**
	 * Variavel que contem o numero da proxima fachada a ser criada,
	 * incrementada a cada nova fachada
	 */
	public static int numInstances = 1;

	/** Tipo de Ambiente para emissão de nota de NFC-e */
	private StringBuilder tipoAmbiente_Nfce;

	private Map<String, String> mpConstFramework;

	private String nomeFachada;

	private boolean iniciadoNFCe = false;
	private NFCe nf;

	// Variaveis relativas
	// a emissao de NFSe
	private boolean iniciadoNFSe = false;
	private NFSe ns;

	/** Valor passado a preDispatch/posDispatch no envio de comandos */
	private int dispatchEnvio = 20000;

	/** Objeto que contem o contexto */
	private Context context;

	/** Objeto que faz o gerenciamento do log */
	private LogMemoria logMemoria;

	private AComunicacao comm;

	/** Variavel que armazena a Chave Privada */
	private StringBuilder empPK_Nfse;
	/** Variavel que armazena o Coigo da Operacao */
	private StringBuilder empCO_Nfse;
	/** Variavel que armazena o C&oacute;digo chave */
	private StringBuilder empCK_Nfse;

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
}

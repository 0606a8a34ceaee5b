/*
 * Keeps one NFS-e at a time as an ordered list of text records mirrored in a local file, and works
 * out the note's state from which record types are present rather than from a stored flag. Calls
 * must run in the order abrir, one or more venderNFCePersistencia, encerrar, then gerarXmlEnvio;
 * each step checks the state and throws TelleviaException when it does not match. Every change
 * rewrites the whole file, so an instance built later reloads the same note. The envio XML is
 * saved separately, and gerarArquivoFormatado_Nfse prints from it, adding data from retWS.
 */
package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;
import org.jdom2.Element;

import org.jdom2.output.XMLOutputter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * NFS-e (nota fiscal de servicos eletronica) enviada pelo webservice do gateway: abre a nota com
 * os dados do prestador e do tomador, registra os servicos vendidos, encerra e gera o XML de envio
 * (Envio), a consulta da situacao (Consulta) e o texto impresso da nota autorizada.
 *
 * A nota em aberto fica em PersistenciaNFSe.txt, uma linha por registro: "01" abertura, "02" um
 * servico, "03" encerramento; cada linha e o tipo e os pares nome#valor separados por D_PIPE. As
 * configuracoes ficam no registro 0 de Utils (NFSe\tpAmb, NFSe\rpsNumero, NFSe\rpsSerie ...).
 */
public class NFSe extends Utils {

	/**
	 * Read once in the constructor and rewritten in full after every change. It is never deleted
	 * here, so a closed note stays until the next abertura replaces it.
	 */
	private static final String ARQ_PERSISTENCIA = "PersistenciaNFSe.txt";
	/** Ultimo XML de envio gerado, base do texto impresso. */
	private static final String ARQ_ENVIO = "EnvioWSNS.xml";
	/**
	 * Each code is the first field of its record. fnEstadoNota tests them from 03 down to 01, so a
	 * closing record outranks all others.
	 */
	private static final String TIPO_ABERTURA = "01";
	private static final String TIPO_SERVICO = "02";
	private static final String TIPO_ENCERRAMENTO = "03";

	/** Colunas do texto impresso. */
	private static final int COLUNAS = 48;

	/**
	 * Used for every file read and write and for the configuration lookups through pesquisarValor.
	 */
	private final Context context;

	/** Registros da nota em aberto, na ordem em que foram gravados. */
	private final List<String> registros = new ArrayList<String>();

	public NFSe(Context context) {
		this.context = context;

		String persistencia = fnLerLocalArquivo(ARQ_PERSISTENCIA, "", 0, context);
		// Lines are trimmed, so a trailing "\r" is dropped, and blank lines are skipped. An empty
		// read leaves registros empty, which is state 0.
		for (String linha : persistencia.split("\n")) {
			if (!fnTaVazio(linha)) {
				registros.add(linha.trim());
			}
		}
	}

	/**
	 * Carrega a configuracao da NFS-e (registro 0, NFSe_Framework.xml). Um arquivo que nao pode ser
	 * lido e apagado, e a leitura gera o arquivo com os valores padrao quando ele nao existe.
	 */
	public void GerarXmlAuxiliar() {
		verificaArqErro("NFSe_Framework.xml", context);
		pesquisarValor("NFSe\\tpAmb", 0, context);
	}

	/**
	 * Abre a nota. Posicoes: 0 CNPJ do prestador, 1 municipio do prestador (codigo IBGE),
	 * 2 inscricao municipal do prestador, 3 telefone, 4 CPF/CNPJ, 5 nome ou razao social, 6 bairro,
	 * 7 CEP, 8 endereco e 9 dados adicionais do tomador, 10 municipio do tomador, 11 e-mail.
	 *
	 * @return 1 nota aberta
	 */
	public int abrirNFSePersistencia(String[] campos) {
		// States 0 and 3 are accepted, so a closed note can be replaced by a new one without a
		// separate reset.
		int estado = fnEstadoNota();
		if (estado == 1 || estado == 2) {
			throw new TelleviaException(-130, "NFSe fora do estado necessario para abertura");
		}
		// campos needs at least 12 entries. Only the first three are checked here, but
		// fnMontarRegistro reads one value for each of the 12 tags.
		if (fnTaVazio(campos[0]) || fnTaVazio(campos[1]) || fnTaVazio(campos[2])) {
			throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
		}

		String[] tags = {"CNPJ_prest", "cMun_prest", "IM_prest", "fone_toma", "CPFCNPJ_toma", "xNome_toma", "xBairro_toma",
				"CEP_toma", "xLgr_toma", "InfAdicionais", "cMun_toma", "email_toma"};

		// Clearing drops the previous note's services and closing record, so gerarXmlEnvio later
		// sees only this note's records.
		registros.clear();
		registros.add(fnMontarRegistro(TIPO_ABERTURA, tags, campos));
		return fnGravarPersistencia();
	}

	/**
	 * Registra um servico. Posicoes: 0 valor do PIS, 1 da COFINS, 2 da CSLL, 3 quantidade, 4 valor
	 * unitario, 5 desconto em valor, 6 desconto em percentual (usado quando o valor esta vazio),
	 * 7 aliquota do ISS (%), 8 natureza da operacao, 9 codigo e 10 descricao do servico,
	 * 11 CPF/CNPJ e 12 inscricao estadual ou RG do tomador.
	 *
	 * @return 1 servico registrado
	 */
	public int venderNFCePersistencia(String[] campos) {
		// Allowed only after an abertura and before encerramento; each call appends one service
		// record.
		int estado = fnEstadoNota();
		if (estado != 1 && estado != 2) {
			throw new TelleviaException(-132, "NFSe fora do estado necessario para venda");
		}
		// campos needs at least 13 entries, because entries 11 and 12 are always read below.
		if (fnTaVazio(campos[3]) || fnTaVazio(campos[4]) || fnTaVazio(campos[7]) || fnTaVazio(campos[9]) || fnTaVazio(campos[10])) {
			throw new TelleviaException(-99, "Erro na quantidade de parametros informados");
		}

		double quantidade = fnNumero(campos[3]);
		double valorUnitario = fnNumero(campos[4]);
		double aliquota = fnNumero(campos[7]);
		double valorServico = quantidade * valorUnitario;
		// A discount given as a value takes precedence. The percentage applies to the gross amount
		// only when the value field is empty, and with both fields empty the discount is 0.
		double desconto = !fnTaVazio(campos[5]) ? fnNumero(campos[5])
				: !fnTaVazio(campos[6]) ? valorServico * fnNumero(campos[6]) / 100 : 0;
		// Example: quantity 2 at unit 50 with 10 in the percentage field gives valorServico 100
		// and desconto 10. A discount value of 120 would exceed 100 and be rejected.
		if (quantidade <= 0 || valorUnitario < 0 || aliquota < 0 || desconto < 0 || desconto > valorServico) {
			throw new TelleviaException(-99, "Parametro com valor invalido");
		}
		// ISS is charged on the amount after discount; with the example above and rate 5, (100 -
		// 10) * 5 / 100 = 4.5.
		double valorIss = (valorServico - desconto) * aliquota / 100;

		String[] tags = {"ValorPIS", "ValorCOFINS", "ValorCSLL", "Quantidade", "ValorUnitario", "ValorServico", "ValorDesconto",
				"AliquotaISS", "ValorISS", "NaturezaOperacao", "Codigo", "Discriminacao", "CPFCNPJ_toma", "IE_toma"};
		// PIS, COFINS and CSLL default to 0 when empty. gerarXmlEnvio reads the totals back with
		// Double.parseDouble, so the text stored here must stay in a form that method accepts.
		String[] valores = {formatarValor(fnNumeroOpcional(campos[0])), formatarValor(fnNumeroOpcional(campos[1])),
				formatarValor(fnNumeroOpcional(campos[2])), fnFormatarValor("%.4f", quantidade), formatarValor(valorUnitario),
				formatarValor(valorServico), formatarValor(desconto), formatarValor(aliquota), formatarValor(valorIss),
				campos[8], campos[9], campos[10], campos[11], campos[12]};

		registros.add(fnMontarRegistro(TIPO_SERVICO, tags, valores));
		return fnGravarPersistencia();
	}

	/**
	 * Encerra a nota com o protocolo da guia (pode ser vazio).
	 */
	public void encerrarNFSePersistencia(String protocoloGuia) {
		// State 2 is required: a note with no service cannot be closed, and a second closing is
		// refused because the note is already in state 3.
		if (fnEstadoNota() != 2) {
			throw new TelleviaException(-133, "NFSe fora do estado necessario para encerramento");
		}
		// dEmis is the device's local time at closing. Locale.ROOT keeps the digits independent of
		// the device language.
		registros.add(fnMontarRegistro(TIPO_ENCERRAMENTO, new String[] {"ProtocoloGuia", "dEmis"},
				new String[] {protocoloGuia, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date())}));
		fnGravarPersistencia();
	}

	/**
	 * XML de envio da nota encerrada: declaracao, "\r\n" e o documento Envio, com o RPS (numero e
	 * serie de NFSe\rpsNumero e NFSe\rpsSerie), prestador, tomador, servicos e totais. Fica
	 * gravado em EnvioWSNS.xml para a impressao.
	 */
	public String gerarXmlEnvio() {
		// The code below takes get(0) of the abertura and encerramento lists. abrir clears the
		// records and encerrar refuses a second call, so in state 3 each list holds exactly one
		// record.
		if (fnEstadoNota() != 3) {
			throw new TelleviaException(-133, "NFSe nao encerrada");
		}
		String[] abertura = fnRegistros(TIPO_ABERTURA).get(0);
		String[] encerramento = fnRegistros(TIPO_ENCERRAMENTO).get(0);
		List<String[]> servicos = fnRegistros(TIPO_SERVICO);

		Element envio = new Element("Envio");
		envio.addContent(fnElemento("ModeloDocumento", "NFSe"));
		envio.addContent(fnElemento("Versao", "1.00"));

		Element rps = new Element("RPS");
		// The RPS number and series are read from the configuration on every call and nothing here
		// advances them, so generating twice yields the same RPS.
		rps.addContent(fnElemento("RPSNumero", pesquisarValor("NFSe\\rpsNumero", 0, context)));
		rps.addContent(fnElemento("RPSSerie", pesquisarValor("NFSe\\rpsSerie", 0, context)));
		rps.addContent(fnElemento("tpAmb", pesquisarValor("NFSe\\tpAmb", 0, context)));
		rps.addContent(fnElemento("dEmis", procurarTagPersistencia("dEmis", encerramento)));
		envio.addContent(rps);

		Element prestador = new Element("Prestador");
		for (String tag : new String[] {"CNPJ_prest", "IM_prest", "cMun_prest"}) {
			prestador.addContent(fnElemento(tag, procurarTagPersistencia(tag, abertura)));
		}
		envio.addContent(prestador);

		// O documento e a inscricao do tomador informados na venda valem quando a abertura nao os traz.
		String documentoTomador = procurarTagPersistencia("CPFCNPJ_toma", abertura);
		String inscricaoTomador = "";
		// The document comes from the first service that has one, while the IE comes from the last
		// service with a non-empty value, because each later one overwrites it.
		for (String[] servico : servicos) {
			if (fnTaVazio(documentoTomador)) {
				documentoTomador = procurarTagPersistencia("CPFCNPJ_toma", servico);
			}
			if (!fnTaVazio(procurarTagPersistencia("IE_toma", servico))) {
				inscricaoTomador = procurarTagPersistencia("IE_toma", servico);
			}
		}
		Element tomador = new Element("Tomador");
		tomador.addContent(fnElemento("CPFCNPJ_toma", documentoTomador));
		tomador.addContent(fnElemento("IE_toma", inscricaoTomador));
		for (String tag : new String[] {"xNome_toma", "xLgr_toma", "xBairro_toma", "cMun_toma", "CEP_toma", "fone_toma", "email_toma"}) {
			tomador.addContent(fnElemento(tag, procurarTagPersistencia(tag, abertura)));
		}
		envio.addContent(tomador);

		// soma follows the order of totais, so soma[0] holds the service total and soma[1] the
		// discounts when Valores is built.
		String[] totais = {"ValorServico", "ValorDesconto", "ValorISS", "ValorPIS", "ValorCOFINS", "ValorCSLL"};
		double[] soma = new double[totais.length];
		Element listaServicos = new Element("Servicos");
		int item = 0;
		for (String[] servico : servicos) {
			Element elemento = new Element("Servico");
			elemento.addContent(fnElemento("nItem", String.valueOf(++item)));
			for (String tag : new String[] {"Codigo", "Discriminacao", "Quantidade", "ValorUnitario", "ValorServico", "ValorDesconto",
					"AliquotaISS", "ValorISS", "ValorPIS", "ValorCOFINS", "ValorCSLL", "NaturezaOperacao"}) {
				elemento.addContent(fnElemento(tag, procurarTagPersistencia(tag, servico)));
			}
			listaServicos.addContent(elemento);
			for (int i = 0; i < totais.length; i++) {
				// A value that Double.parseDouble cannot read stops the generation with
				// NumberFormatException before anything is written.
				soma[i] += Double.parseDouble(procurarTagPersistencia(totais[i], servico));
			}
		}
		envio.addContent(listaServicos);

		Element valores = new Element("Valores");
		valores.addContent(fnElemento("ValorServicos", formatarValor(soma[0])));
		valores.addContent(fnElemento("ValorDescontos", formatarValor(soma[1])));
		valores.addContent(fnElemento("ValorISS", formatarValor(soma[2])));
		valores.addContent(fnElemento("ValorPIS", formatarValor(soma[3])));
		valores.addContent(fnElemento("ValorCOFINS", formatarValor(soma[4])));
		valores.addContent(fnElemento("ValorCSLL", formatarValor(soma[5])));
		// Example: a service of 100 with discount 10 plus one of 50 with none gives ValorServicos
		// 150, ValorDescontos 10 and ValorLiquido 140. ISS and the federal taxes are reported but
		// not subtracted.
		valores.addContent(fnElemento("ValorLiquido", formatarValor(soma[0] - soma[1])));
		envio.addContent(valores);

		envio.addContent(fnElemento("InfAdicionais", procurarTagPersistencia("InfAdicionais", abertura)));
		envio.addContent(fnElemento("ProtocoloGuia", procurarTagPersistencia("ProtocoloGuia", encerramento)));

		String xmlEnvio = new XMLOutputter().outputString(new Document(envio));
		// The file is written before returning, so a write failure throws and no XML is returned.
		// The records are left closed, and the XML can be generated again.
		if (fnGravarLocalArquivo(xmlEnvio, ARQ_ENVIO, "", "", 0, context) != 1) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar arquivo [ " + ARQ_ENVIO + " ]");
		}
		return xmlEnvio;
	}

	/**
	 * Confere o documento devolvido pelo webservice ao envio: a situacao (DocSitCodigo ou
	 * SitCodigo) de 100 a 199 e aceita (recebida ou autorizada).
	 *
	 * @param xmlRetorno Documento devolvido
	 * @param msgErro    Recebe em [0] o motivo quando a nota nao foi aceita
	 * @return 1 aceita; -1 recusada ou sem resposta
	 */
	public int fnVerificarRetornoWebServiceNFSe(String xmlRetorno, String[] msgErro) {
		// msgErro needs at least one slot; it is written only on the -1 paths.
		if (fnTaVazio(xmlRetorno)) {
			msgErro[0] = "Erro encontrado: Retorno do WebService vazio";
			return -1;
		}
		// DocSitCodigo is preferred, and SitCodigo is used only when it is empty. The description
		// falls back the same way, independently of the code.
		String codigo = fnRetornarValorTagXML(xmlRetorno, "DocSitCodigo");
		if (fnTaVazio(codigo)) {
			codigo = fnRetornarValorTagXML(xmlRetorno, "SitCodigo");
		}
		String descricao = fnRetornarValorTagXML(xmlRetorno, "DocSitDescricao");
		if (fnTaVazio(descricao)) {
			descricao = fnRetornarValorTagXML(xmlRetorno, "SitDescricao");
		}
		// The code must be exactly three digits starting with 1 after trimming: "100" and "150"
		// pass, while "99", "200" and "1000" do not.
		if (codigo.trim().matches("1[0-9][0-9]")) {
			return 1;
		}
		// With no code at all, the whole returned document is quoted in the message.
		msgErro[0] = fnTaVazio(codigo) ? "Erro encontrado: Retorno do WebService sem situacao [ " + xmlRetorno + " ]"
				: "Erro encontrado: Codigo " + codigo.trim() + ", " + descricao;
		return -1;
	}

	/**
	 * XML de consulta de NFS-e do prestador da nota: declaracao, "\r\n" e o documento Consulta.
	 *
	 * @param tipoConsulta  "NUM" por faixa de numero do RPS, ou "CHAVE"
	 * @param numeroInicial Primeiro numero
	 * @param numeroFinal   Ultimo numero
	 * @param serie         Serie do RPS
	 * @param chaveAcesso   Chave da nota
	 */
	public String consultaNFSe(String tipoConsulta, String numeroInicial, String numeroFinal, String serie, String chaveAcesso) {
		// Works in any state, even with no note, in which case CnpjEmissor is empty. tipoConsulta
		// is passed through unchecked, and unlike gerarXmlEnvio nothing is saved to a file.
		List<String[]> abertura = fnRegistros(TIPO_ABERTURA);

		Element consulta = new Element("Consulta");
		consulta.addContent(fnElemento("ModeloDocumento", "NFSe"));
		consulta.addContent(fnElemento("Versao", "1.00"));
		consulta.addContent(fnElemento("tpAmb", pesquisarValor("NFSe\\tpAmb", 0, context)));
		consulta.addContent(fnElemento("TipoConsulta", tipoConsulta));
		consulta.addContent(fnElemento("CnpjEmissor", abertura.isEmpty() ? "" : procurarTagPersistencia("CNPJ_prest", abertura.get(0))));
		consulta.addContent(fnElemento("NumeroInicial", numeroInicial));
		consulta.addContent(fnElemento("NumeroFinal", numeroFinal));
		consulta.addContent(fnElemento("Serie", serie));
		consulta.addContent(fnElemento("ChaveAcesso", chaveAcesso));

		return new XMLOutputter().outputString(new Document(consulta));
	}

	/**
	 * Texto impresso da ultima nota enviada (EnvioWSNS.xml), em 48 colunas: prestador, tomador,
	 * servicos, totais, RPS e os dados da autorizacao guardados em retWS pela consulta.
	 */
	public StringBuffer gerarArquivoFormatado_Nfse() {
		// Reads the saved envio rather than the records, so it prints the last generated note even
		// after a new abertura.
		String xml = fnLerLocalArquivo(ARQ_ENVIO, "", 0, context);
		if (fnTaVazio(xml)) {
			throw new TelleviaException(-1, "Erro encontrado: Nenhuma NFSe enviada para impressao");
		}
		StringBuffer buffer = new StringBuffer();
		String linha = "------------------------------------------------";

		fnLinha(buffer, "*NOTA FISCAL DE SERVICOS ELETRONICA*");
		fnLinha(buffer, "*NFS-e*");
		// Only tpAmb exactly "1" omits the homologation banner; an empty or missing value prints
		// it.
		if (!fnTag(xml, "tpAmb").equals("1")) {
			fnLinha(buffer, "*EMITIDA EM AMBIENTE DE HOMOLOGACAO*");
			fnLinha(buffer, "*SEM VALOR FISCAL*");
		}
		fnLinha(buffer, linha);
		fnLinha(buffer, "PRESTADOR");
		fnLinha(buffer, "CNPJ*" + fnTag(xml, "CNPJ_prest"));
		fnLinha(buffer, "Inscricao Municipal*" + fnTag(xml, "IM_prest"));
		fnLinha(buffer, "Municipio*" + fnTag(xml, "cMun_prest"));
		fnLinha(buffer, linha);
		fnLinha(buffer, "TOMADOR");
		fnLinhaOpcional(buffer, "CPF/CNPJ*", fnTag(xml, "CPFCNPJ_toma"));
		fnLinhaOpcional(buffer, "IE/RG*", fnTag(xml, "IE_toma"));
		fnLinhaOpcional(buffer, "", fnTag(xml, "xNome_toma"));
		fnLinhaOpcional(buffer, "", fnTag(xml, "xLgr_toma"));
		fnLinhaOpcional(buffer, "", fnTag(xml, "xBairro_toma"));
		fnLinhaOpcional(buffer, "CEP*", fnTag(xml, "CEP_toma"));
		fnLinhaOpcional(buffer, "Municipio*", fnTag(xml, "cMun_toma"));
		fnLinhaOpcional(buffer, "Telefone*", fnTag(xml, "fone_toma"));
		fnLinhaOpcional(buffer, "E-mail*", fnTag(xml, "email_toma"));
		fnLinha(buffer, linha);
		fnLinha(buffer, "SERVICOS");

		// Each pass cuts one Servico block out of the remaining text and drops it, so the loop
		// ends when no opening tag is left.
		String servicos = fnRetornarValorTagXML(xml, "Servicos");
		int inicio;
		while ((inicio = servicos.indexOf("<Servico>")) != -1) {
			int fim = servicos.indexOf("</Servico>", inicio);
			String servico = servicos.substring(inicio, fim);
			servicos = servicos.substring(fim + "</Servico>".length());
			// The fields are joined with D_ASTERISCO and laid out by escrever in 48 columns.
			// Quantity shows 3 decimals, prices show 2, and the unit "UN" and the "X" are fixed
			// text.
			escrever(fnTag(servico, "Codigo") + D_ASTERISCO + fnTag(servico, "Discriminacao") + D_ASTERISCO
					+ fnMoeda(fnTag(servico, "Quantidade"), 3) + D_ASTERISCO + "UN" + D_ASTERISCO + "X" + D_ASTERISCO
					+ fnMoeda(fnTag(servico, "ValorUnitario"), 2) + D_ASTERISCO + fnMoeda(fnTag(servico, "ValorServico"), 2),
					buffer, COLUNAS, context);
		}
		fnLinha(buffer, linha);

		String valores = fnRetornarValorTagXML(xml, "Valores");
		fnLinha(buffer, "Valor dos servicos R$*" + fnMoeda(fnTag(valores, "ValorServicos"), 2));
		fnLinha(buffer, "Descontos R$*" + fnMoeda(fnTag(valores, "ValorDescontos"), 2));
		fnLinha(buffer, "ISS R$*" + fnMoeda(fnTag(valores, "ValorISS"), 2));
		fnLinha(buffer, "Valor liquido R$*" + fnMoeda(fnTag(valores, "ValorLiquido"), 2));
		fnLinha(buffer, linha);

		fnLinha(buffer, "RPS*" + fnTag(xml, "RPSNumero") + "/" + fnTag(xml, "RPSSerie"));
		fnLinha(buffer, "Emissao*" + fnTag(xml, "dEmis"));
		// retWS entries print in the order 1, 3, 2, 5, 4. Empty entries are skipped, so with no
		// authorization data these lines are absent.
		fnLinhaOpcional(buffer, "Protocolo*", retWS[1]);
		fnLinhaOpcional(buffer, "Autorizacao*", retWS[3]);
		fnLinhaOpcional(buffer, "Chave*", retWS[2]);
		fnLinhaOpcional(buffer, "Situacao*", retWS[5]);
		fnLinhaOpcional(buffer, "", retWS[4]);
		fnLinhaOpcional(buffer, "", fnTag(xml, "InfAdicionais"));
		buffer.append("\n\n\n");

		return buffer;
	}

	/* ------------------------------------------------------------------------------------ */

	/** 0 sem nota, 1 aberta, 2 com servico, 3 encerrada. */
	private int fnEstadoNota() {
		// Checked from the last step back, so any closing record means state 3 whatever else is
		// present. The state is recomputed from registros on every call.
		if (!fnRegistros(TIPO_ENCERRAMENTO).isEmpty()) {
			return 3;
		}
		if (!fnRegistros(TIPO_SERVICO).isEmpty()) {
			return 2;
		}
		return fnRegistros(TIPO_ABERTURA).isEmpty() ? 0 : 1;
	}

	/** Pares nome#valor dos registros do tipo, na ordem gravada. */
	private List<String[]> fnRegistros(String tipo) {
		List<String[]> lista = new ArrayList<String[]>();
		for (String registro : registros) {
			// The pattern escapes D_PIPE for the regex. campos[0] is the type, and each later
			// entry is a name and value pair.
			String[] campos = registro.split("\\" + D_PIPE);
			if (campos[0].equals(tipo)) {
				lista.add(campos);
			}
		}
		return lista;
	}

	/**
	 * Example: type "03" with tags ProtocoloGuia and dEmis yields "03", then for each tag D_PIPE,
	 * the tag name, D_CERQUILHA and the value.
	 */
	private String fnMontarRegistro(String tipo, String[] tags, String[] valores) {
		StringBuilder registro = new StringBuilder(tipo);
		for (int i = 0; i < tags.length; i++) {
			// Pipes and line breaks in a value become spaces, so a value can never split into
			// extra fields or extra file lines. Null becomes an empty value.
			String valor = valores[i] == null ? "" : valores[i].replace(D_PIPE, " ").replace("\r", " ").replace("\n", " ").trim();
			registro.append(D_PIPE).append(tags[i]).append(D_CERQUILHA).append(valor);
		}
		return registro.toString();
	}

	/**
	 * Each record is written followed by "\n", replacing the whole file. Callers change registros
	 * first, so after a failure the list in memory holds the change while the file does not.
	 */
	private int fnGravarPersistencia() {
		StringBuilder conteudo = new StringBuilder();
		for (String registro : registros) {
			conteudo.append(registro).append("\n");
		}
		if (fnGravarLocalArquivo(conteudo.toString(), ARQ_PERSISTENCIA, "", "", 0, context) != 1) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar arquivo [ " + ARQ_PERSISTENCIA + " ]");
		}
		return 1;
	}

	/**
	 * The text passes through fnTratarSeparadorDecimais before parsing. A NumberFormatException
	 * becomes TelleviaException -99 carrying the rejected text.
	 */
	private static double fnNumero(String valor) {
		try {
			return Double.parseDouble(fnTratarSeparadorDecimais(valor.trim()));
		} catch (NumberFormatException e) {
			throw new TelleviaException(-99, "Parametro com valor invalido [ " + valor + " ]");
		}
	}

	/**
	 * An empty optional amount counts as 0 instead of failing to parse.
	 */
	private static double fnNumeroOpcional(String valor) {
		return fnTaVazio(valor) ? 0 : fnNumero(valor);
	}

	private static Element fnElemento(String nome, String valor) {
		Element elemento = new Element(nome);
		// Null becomes empty text, so every element is emitted even when its value is missing.
		elemento.setText(valor == null ? "" : valor);
		return elemento;
	}

	/** Valor da tag no XML, com as entidades desfeitas e sem acentos nem '*'. */
	private static String fnTag(String xml, String tag) {
		// Removing '*' stops a value from adding markers to the '*'-separated print lines.
		return fnRetiraCaracteresEspeciais(fnRetornarValorTagXML(xml, tag)).trim();
	}

	private static String fnMoeda(String valor, int casas) {
		// An empty value stays empty, so an optional printed amount is left blank instead of
		// failing; a non-empty value must be text that Double.parseDouble accepts.
		return fnTaVazio(valor) ? "" : fnFormatarMoeda(casas, Double.parseDouble(valor));
	}

	private static void fnLinha(StringBuffer buffer, String texto) {
		// Every printed line goes through escreverPadrao for the 48-column layout and ends with
		// exactly one newline.
		escreverPadrao(texto, buffer, COLUNAS);
		buffer.append("\n");
	}

	private static void fnLinhaOpcional(StringBuffer buffer, String rotulo, String valor) {
		// An empty value prints nothing, not even its label.
		if (!fnTaVazio(valor)) {
			// Sem rotulo o valor vai centralizado, quebrado nas colunas
			String texto = fnRetiraCaracteresEspeciais(valor).trim();
			fnLinha(buffer, rotulo.isEmpty() ? D_ASTERISCO + texto + D_ASTERISCO : rotulo + texto);
		}
	}
}

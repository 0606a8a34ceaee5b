/*
 * Static services shared by the fiscal and printing code. These are configuration registries held
 * as cached JDOM documents, file access in the app and SAT folders, string-level XML tag edits,
 * and parsing of webservice returns into retWS. There are also number and text formatting, ESC/POS
 * barcode and column text, a small PDF writer, SMTP mail and the open sale counters. The instance
 * methods only log, tagging each entry with the name of the subclass. Registry calls hold
 * travaRegistro. A load reuses the cached document only while the file on disk is unchanged, and
 * each write either goes to disk at once or waits for RegPersistirXML.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.imp.Datec_350;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.M10;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_250;
import br.com.tellevia.framework.mobile.gne.imp.TECTOY_380;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Caixa de ferramentas do framework e superclasse de NFCe, dos dois Op_XmlRetorno, de
 * Xml_ElementosEnvioNFCe, de Sat, de ComunicacaoWS e dos drivers SAT.
 *
 * Registros de configuracao, lidos e gravados por caminho "RAIZ\\TAG[\\SUB]":
 * 0 = NFS-e (NFSe_Framework.xml), 1 = NFC-e (GNE_Framework.xml, uma tag por valor),
 * 2 = SAT (SAT_Framework.xml, um atributo por valor em cada secao). Os tres arquivos ficam na
 * pasta de arquivos do aplicativo (IT4R), a mesma que os leitores de Op_XmlAuxiliar usam.
 */
public class Utils {

	/** Separador nome#valor das linhas de persistencia. */
	public static final String D_CERQUILHA = "#";
	/** Separador de campos; em split precisa ser escapado, pois split recebe uma regex. */
	public static final String D_PIPE = "|";
	/** Separador de colunas dos textos de impressao (ver escreverPadrao). */
	public static final String D_ASTERISCO = "*";

	/**
	 * Retorno do webservice: 0 digest, 1 protocolo, 2 chave de acesso, 3 data de autorizacao,
	 * 4 link do XML, 5 descricao da situacao, 6 e 7 mensagem da SEFAZ, 8 ambiente, 9 codigo.
	 */
	public static String[] retWS = {"", "", "", "", "", "", "", "", "", ""};
	public static int erro = 0;
	public static String pszRetornoSAT = "";

	public static String escolha_icms = "";
	public static String escolha_pis = "";
	public static String escolha_cofins = "";
	public static String escolha_iss = "";

	public static boolean bConfiguradoImpostoMetodoEspecificoICMS = false;
	public static boolean bConfiguradoImpostoMetodoEspecificoPIS = false;
	public static boolean bConfiguradoImpostoMetodoEspecificoCOFINS = false;

	/** Pede a Op_XmlAuxiliar.lerXmlAuxiliar que leia de novo o GNE_Framework.xml. */
	public static boolean bLerGNE = false;

	public static String pszGuardaValorpICMS = "";
	public static String pszValorImpostoMemoria = "";

	/**
	 * Informacoes estendidas do ultimo CF-e: 1 numero, 2 serie, 3 data e hora de emissao,
	 * 4 chave de consulta, 5 dados do QR Code, 6 valor total, 7 XML do CF-e.
	 */
	public static String[] indicesInfoEstSAT = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};

	// Contadores da venda NFC-e em aberto; a PersistenciaAuxiliar os avanca ao gravar itens e
	// pagamentos.
	static int iContadorItens = 0;
	/**
	 * iTotalItens drops when PersistenciaAuxiliar removes a "02" line, while iContadorItens only
	 * grows until fnZerarContadorItem.
	 */
	static int iTotalItens = 0;
	static int iContadorPagamento = 0;

	private static final String ARQ_NFSE = "NFSe_Framework.xml";
	private static final String ARQ_GNE = "GNE_Framework.xml";
	private static final String ARQ_SAT = "SAT_Framework.xml";

	// Registros carregados em memoria, um por tipo (0 NFS-e, 1 NFC-e, 2 SAT)
	private static final Object travaRegistro = new Object();
	/**
	 * Parallel arrays indexed by registry type: the parsed document, the absolute path it came
	 * from, that file's modification time and size when it was loaded or saved, and whether memory
	 * holds changes not yet written.
	 */
	private static final Document[] docRegistro = new Document[3];
	private static final String[] caminhoRegistro = new String[3];
	private static final long[] dataRegistro = new long[3];
	private static final long[] tamanhoRegistro = new long[3];
	private static final boolean[] pendenteRegistro = new boolean[3];

	private static final Locale LOCALE_BR = new Locale("pt", "BR");

	/**
	 * Captures the first conversion in a format. In "%,.2f" group 2 is "f", and the flags, width
	 * and precision are skipped.
	 */
	private static final Pattern CONVERSAO_FORMATO = Pattern.compile("%[-#+ 0,(]*\\d*(\\.\\d+)?([a-zA-Z])");

	/* ------------------------------------------------------------------------------------
	 * Log
	 * ------------------------------------------------------------------------------------ */

	public void log(int nivel, String mensagem) {
		// The tag is the runtime class name in upper case, so a call made through a subclass is
		// logged under that subclass.
		TelleviaLogger.getReference().log(nivel, getClass().getSimpleName().toUpperCase(), mensagem);
	}

	public void fnAbrirFuncao(String nomeFuncao, String... parametros) {
		// Builds name(arg1, arg2). A null array logs name() and a null argument is written as
		// "null".
		StringBuilder sb = new StringBuilder(nomeFuncao).append("(");
		if (parametros != null) {
			for (int i = 0; i < parametros.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(parametros[i]);
			}
		}
		log(1, sb.append(")").toString());
	}

	public int fnSairFuncao(String nomeFuncao, int retorno) {
		// Returns retorno unchanged, so a caller can log and return in one statement.
		log(16, nomeFuncao + "(" + retorno + ")");
		return retorno;
	}

	public void fnAuditar(String mensagem) {
		log(256, mensagem);
	}

	/* ------------------------------------------------------------------------------------
	 * Registros de configuracao
	 * ------------------------------------------------------------------------------------ */

	public static String pesquisarValor(String caminho, int tipo, Context context) {
		if (caminho == null) {
			return "";
		}
		// With the native SAT active, type 2 is read through satNativo instead of the local file.
		// Its checked error is rethrown as TelleviaException with the same code and message.
		if (tipo == 2 && TelleviaMobile.isSatNativo()) {
			try {
				String valor = TelleviaMobile.satNativo.getSatFrameworkXml().RegRetornarValor_SAT(caminho);
				return valor == null ? "" : valor;
			} catch (TelleviaCheckedException e) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
		}
		// An unknown type gives "" here, while RegAlterarValor throws for the same case.
		if (tipo < 0 || tipo > 2) {
			return "";
		}
		synchronized (travaRegistro) {
			Document doc = fnCarregarRegistro(tipo, context);
			if (doc == null) {
				return "";
			}
			String[] partes = fnPartesCaminho(caminho);
			// Type 2 reads an attribute (SECTION\attribute); the other types read nested tags. A
			// missing element or attribute gives "".
			String valor = tipo == 2 ? fnLerAtributo(doc.getRootElement(), partes) : fnLerTag(doc.getRootElement(), partes);
			return valor == null ? "" : valor;
		}
	}

	public static int RegAlterarValor(String caminho, String valor, int tipo, Context context) {
		// Writes straight to disk.
		return RegAlterarValor(caminho, valor, tipo, true, context);
	}

	/**
	 * Com persistencia false o valor muda so na memoria; RegPersistirXML grava depois.
	 */
	public static int RegAlterarValor(String caminho, String valor, int tipo, boolean persistencia, Context context) {
		if (fnTaVazio(caminho)) {
			throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
		}
		// A null value is stored as empty text; the element or attribute is not removed.
		if (valor == null) {
			valor = "";
		}
		if (tipo == 2 && TelleviaMobile.isSatNativo()) {
			try {
				TelleviaMobile.satNativo.getSatFrameworkXml().RegAlterarValor_SAT(caminho, valor);
				return 1;
			} catch (TelleviaCheckedException e) {
				throw new TelleviaException(e.getCode(), e.getMessage());
			}
		}
		if (tipo < 0 || tipo > 2) {
			throw new TelleviaException(-99, "Erro encontrado: Tipo de registro invalido [ " + tipo + " ]");
		}
		synchronized (travaRegistro) {
			Document doc = fnCarregarRegistro(tipo, context);
			if (doc == null) {
				throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar/ler arquivo de configuracao");
			}
			String[] partes = fnPartesCaminho(caminho);
			// A path made only of separators, such as "\\", has no parts and is rejected.
			if (partes.length == 0) {
				throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
			}
			if (tipo == 2) {
				// Missing elements along the path are created, so writing to a new key adds it
				// instead of failing.
				fnGravarAtributo(doc.getRootElement(), partes, valor);
			} else {
				fnGravarTag(doc.getRootElement(), partes, valor);
			}
			// This flag is set before the optional write. If the write throws, the change stays
			// pending for RegPersistirXML, and fnCarregarRegistro keeps serving this document
			// instead of reloading over it.
			pendenteRegistro[tipo] = true;
			if (persistencia) {
				fnGravarRegistro(tipo, context);
			}
		}
		return 1;
	}

	public static int retornarValorTag(String caminho, char[] retorno, int tipo, Context context) {
		// Always returns 1. A missing value clears the buffer, and a buffer shorter than the value
		// makes fnStringToChar throw.
		fnStringToChar(pesquisarValor(caminho, tipo, context), retorno);
		return 1;
	}

	/** Grava os valores alterados so em memoria (RegAlterarValor com persistencia false). */
	public static int RegPersistirXML(Context context) {
		synchronized (travaRegistro) {
			for (int tipo = 0; tipo < 3; tipo++) {
				// Writes only the types that have pending changes and a loaded document. A failed
				// write throws, and any later types are left unwritten.
				if (pendenteRegistro[tipo] && docRegistro[tipo] != null) {
					fnGravarRegistro(tipo, context);
				}
			}
		}
		return 1;
	}

	/**
	 * Grava o elemento ou documento XML na pasta de arquivos e devolve o texto gravado.
	 */
	public static String gravarArquivoXml(Object xml, String nomeArquivo, Context context) {
		String conteudo;
		if (xml instanceof Document) {
			conteudo = new XMLOutputter().outputString((Document) xml);
		} else if (xml instanceof Element) {
			// The element is cloned because a JDOM element that already has a parent cannot be
			// added to a new Document.
			conteudo = new XMLOutputter().outputString(new Document(((Element) xml).clone()));
		} else {
			throw new TelleviaException(-52, "Erro encontrado: Objeto XML invalido para gravar [ " + nomeArquivo + " ]");
		}
		// The name goes through fnArquivoConfiguracao, so GNE_Framework.xml is written to the
		// external card location when a copy already exists there.
		File arquivo = fnArquivoConfiguracao(nomeArquivo, context);
		if (fnGravarBytes(arquivo, conteudo.getBytes(StandardCharsets.UTF_8)) != 1) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar arquivo [ " + nomeArquivo + " ]");
		}
		// Drops the cached registry of that name, including any unsaved changes, so the next read
		// takes the new file.
		fnDescartarRegistro(nomeArquivo);
		return conteudo;
	}

	/**
	 * Confere um arquivo de configuracao: o que nao puder ser lido como XML e apagado, para ser
	 * gerado de novo com os valores padrao.
	 */
	public static void verificaArqErro(String nomeArquivo, Context context) {
		File arquivo = fnArquivoConfiguracao(nomeArquivo, context);
		if (arquivo.exists()) {
			try {
				// The parse is only a test. Any failure deletes the file, and for a registry name
				// the next load generates the defaults again.
				new SAXBuilder().build(arquivo);
			} catch (Exception e) {
				arquivo.delete();
			}
		}
		// The cache is dropped even when the file parsed cleanly.
		fnDescartarRegistro(nomeArquivo);
	}

	private static void fnDescartarRegistro(String nomeArquivo) {
		// A name that is not one of the three registries leaves the cache alone.
		int tipo = ARQ_NFSE.equals(nomeArquivo) ? 0 : ARQ_GNE.equals(nomeArquivo) ? 1 : ARQ_SAT.equals(nomeArquivo) ? 2 : -1;
		if (tipo >= 0) {
			synchronized (travaRegistro) {
				docRegistro[tipo] = null;
				pendenteRegistro[tipo] = false;
			}
		}
	}

	private static String fnNomeRegistro(int tipo) {
		// Any type other than 0 and 1 maps to the SAT file; callers check the range first.
		return tipo == 0 ? ARQ_NFSE : tipo == 1 ? ARQ_GNE : ARQ_SAT;
	}

	/**
	 * Documento do registro; o arquivo e lido de novo quando muda em disco, e gerado com os
	 * valores padrao quando nao existe.
	 */
	private static Document fnCarregarRegistro(int tipo, Context context) {
		// Callers hold travaRegistro, which is the only guard around the static registry arrays.
		File arquivo = fnArquivoConfiguracao(fnNomeRegistro(tipo), context);
		// Pending in-memory changes win over the disk, but only while the path matches the one
		// they were loaded from. Otherwise the reload below drops them.
		if (pendenteRegistro[tipo] && docRegistro[tipo] != null && arquivo.getAbsolutePath().equals(caminhoRegistro[tipo])) {
			// Valores alterados so em memoria ainda nao gravados
			return docRegistro[tipo];
		}
		if (!arquivo.exists()) {
			fnGerarRegistroPadrao(tipo, context);
			// The File is looked up again after generation, because for GNE fnArquivoConfiguracao
			// checks the external card location first.
			arquivo = fnArquivoConfiguracao(fnNomeRegistro(tipo), context);
		}
		if (!arquivo.exists()) {
			docRegistro[tipo] = null;
			return null;
		}
		// The cache is reused only when the path, the modification time and the size all match. A
		// rewrite from outside that changes the time or the size forces a new parse.
		if (docRegistro[tipo] != null && arquivo.getAbsolutePath().equals(caminhoRegistro[tipo])
				&& arquivo.lastModified() == dataRegistro[tipo] && arquivo.length() == tamanhoRegistro[tipo]) {
			return docRegistro[tipo];
		}
		Document doc;
		try {
			doc = new SAXBuilder().build(arquivo);
		} catch (Exception e) {
			// Arquivo corrompido: e apagado e gerado de novo uma vez
			arquivo.delete();
			fnGerarRegistroPadrao(tipo, context);
			arquivo = fnArquivoConfiguracao(fnNomeRegistro(tipo), context);
			// There is only one retry. If the freshly generated file still fails to parse, the
			// cache is cleared and callers get null, which reads as "" or as error -52.
			try {
				doc = new SAXBuilder().build(arquivo);
			} catch (Exception e2) {
				docRegistro[tipo] = null;
				return null;
			}
		}
		// The stamps are taken right after the parse so the next call can tell whether the file
		// has changed since.
		docRegistro[tipo] = doc;
		caminhoRegistro[tipo] = arquivo.getAbsolutePath();
		dataRegistro[tipo] = arquivo.lastModified();
		tamanhoRegistro[tipo] = arquivo.length();
		pendenteRegistro[tipo] = false;
		return doc;
	}

	/**
	 * Valores padrao: NFC-e e SAT pelos geradores de Op_XmlAuxiliar; NFS-e aqui mesmo.
	 */
	private static void fnGerarRegistroPadrao(int tipo, Context context) {
		// Any TelleviaException or other runtime error is swallowed. The caller then finds no file
		// and treats the registry as missing.
		try {
			if (tipo == 1) {
				((br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlAuxiliar) Objetos.getInstance(74)).GerarXmlAuxiliar(context);
			} else if (tipo == 2) {
				new br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlAuxiliar().GerarXmlAuxiliar(context);
			} else {
				Element raiz = new Element("FRAMEWORKNFSE");
				Element nfse = new Element("NFSe");
				raiz.addContent(nfse);
				// Ambiente 2 (homologacao); o numero do RPS avanca a cada nota autorizada e
				// TimeoutRet e o numero de consultas da situacao, de 3 em 3 segundos.
				String[][] padrao = {{"tpAmb", "2"}, {"EmpPK", ""}, {"EmpCK", ""}, {"EmpCO", "001"}, {"HistoricoXML", "0"},
						{"TimeoutRet", "10"}, {"rpsNumero", "1"}, {"rpsSerie", "1"}};
				for (String[] par : padrao) {
					nfse.addContent(new Element(par[0]).setText(par[1]));
				}
				// Written directly with fnGravarDocumento, bypassing the cache; fnCarregarRegistro
				// parses the result afterwards.
				fnGravarDocumento(new Document(raiz), fnArquivoConfiguracao(ARQ_NFSE, context));
			}
		} catch (TelleviaException e) {
			// Sem arquivo padrao os valores ficam vazios
		} catch (RuntimeException e) {
			// Idem
		}
	}

	private static void fnGravarRegistro(int tipo, Context context) {
		File arquivo = fnArquivoConfiguracao(fnNomeRegistro(tipo), context);
		// Throws before the stamps are updated, so pendenteRegistro stays true and the in-memory
		// document is kept.
		if (fnGravarDocumento(docRegistro[tipo], arquivo) != 1) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar arquivo [ " + fnNomeRegistro(tipo) + " ]");
		}
		// Records the stamps of the file just written, so fnCarregarRegistro does not parse its
		// own output again.
		caminhoRegistro[tipo] = arquivo.getAbsolutePath();
		dataRegistro[tipo] = arquivo.lastModified();
		tamanhoRegistro[tipo] = arquivo.length();
		pendenteRegistro[tipo] = false;
		if (tipo == 1) {
			// Os objetos auxiliares da NFC-e leem o arquivo de novo na proxima consulta
			bLerGNE = true;
		}
	}

	private static int fnGravarDocumento(Document doc, File arquivo) {
		// Raw format adds no indentation or extra whitespace. The declared encoding is set to
		// UTF-8 to match the bytes that are written.
		Format formato = Format.getRawFormat();
		formato.setEncoding("UTF-8");
		return fnGravarBytes(arquivo, new XMLOutputter(formato).outputString(doc).getBytes(StandardCharsets.UTF_8));
	}

	private static String[] fnPartesCaminho(String caminho) {
		List<String> partes = new ArrayList<String>();
		// Splits on runs of backslashes or slashes and drops blank pieces, so "NFCE\\ChaveAcesso/"
		// gives [NFCE, ChaveAcesso].
		for (String parte : caminho.split("[\\\\/]+")) {
			if (!parte.trim().isEmpty()) {
				partes.add(parte.trim());
			}
		}
		return partes.toArray(new String[0]);
	}

	private static Element fnFilho(Element pai, String nome) {
		// Tries three times: the parent's namespace, then no namespace, then any child whose name
		// matches ignoring case. The first match wins.
		Element filho = pai.getChild(nome, pai.getNamespace());
		if (filho == null) {
			filho = pai.getChild(nome);
		}
		if (filho == null) {
			for (Element e : pai.getChildren()) {
				if (e.getName().equalsIgnoreCase(nome)) {
					return e;
				}
			}
		}
		return filho;
	}

	private static String fnLerTag(Element raiz, String[] partes) {
		Element atual = raiz;
		for (String parte : partes) {
			atual = fnFilho(atual, parte);
			if (atual == null) {
				return "";
			}
		}
		// getText returns only the text held directly by the element, not the text of nested
		// children.
		return atual.getText();
	}

	private static void fnGravarTag(Element raiz, String[] partes, String valor) {
		Element atual = raiz;
		for (String parte : partes) {
			Element filho = fnFilho(atual, parte);
			if (filho == null) {
				// New elements take the parent's namespace, so they serialize without an extra
				// xmlns declaration.
				filho = new Element(parte, atual.getNamespace());
				atual.addContent(filho);
			}
			atual = filho;
		}
		atual.setText(valor);
	}

	/** Registro SAT: as secoes sao elementos e o ultimo nome e um atributo da secao. */
	private static Element fnSecaoSAT(Element raiz, String[] partes, boolean criar) {
		Element atual = raiz;
		// Walks every part except the last, which names the attribute. A one-part path returns the
		// root itself as the section.
		for (int i = 0; i < partes.length - 1; i++) {
			Element filho = fnFilho(atual, partes[i]);
			// The fallback runs only for the last section. It scans the whole tree from the root
			// and takes the first element with that name, ignoring case, so "ISSQN\x" can find an
			// ISSQN nested under IMPOSTO.
			if (filho == null && i == partes.length - 2) {
				// A secao pode estar aninhada (IMPOSTO/ISSQN)
				for (Element e : raiz.getDescendants(new org.jdom2.filter.ElementFilter())) {
					if (e.getName().equalsIgnoreCase(partes[i])) {
						filho = e;
						break;
					}
				}
			}
			if (filho == null) {
				if (!criar) {
					return null;
				}
				// Sections created here get no namespace, unlike the tags made by fnGravarTag.
				filho = new Element(partes[i]);
				atual.addContent(filho);
			}
			atual = filho;
		}
		return atual;
	}

	private static Attribute fnAtributo(Element secao, String nome) {
		// Looks up the exact name first, then scans for a name that matches ignoring case.
		Attribute atributo = secao.getAttribute(nome);
		if (atributo == null) {
			for (Attribute a : secao.getAttributes()) {
				if (a.getName().equalsIgnoreCase(nome)) {
					return a;
				}
			}
		}
		return atributo;
	}

	private static String fnLerAtributo(Element raiz, String[] partes) {
		if (partes.length == 0) {
			return "";
		}
		Element secao = fnSecaoSAT(raiz, partes, false);
		if (secao == null) {
			return "";
		}
		String nome = partes[partes.length - 1];
		Attribute atributo = fnAtributo(secao, nome);
		if (atributo != null) {
			return atributo.getValue();
		}
		// Falls back to the text of a child element, for sections that keep a value as a tag
		// rather than as an attribute.
		Element filho = fnFilho(secao, nome);
		return filho == null ? "" : filho.getText();
	}

	private static void fnGravarAtributo(Element raiz, String[] partes, String valor) {
		// Needs at least one part; RegAlterarValor rejects an empty path before calling this.
		Element secao = fnSecaoSAT(raiz, partes, true);
		String nome = partes[partes.length - 1];
		Attribute atributo = fnAtributo(secao, nome);
		if (atributo != null) {
			atributo.setValue(valor);
		} else {
			Element filho = fnFilho(secao, nome);
			// An existing child tag is updated only when the section is not the root, so a
			// one-part path always becomes an attribute of the root.
			if (filho != null && secao != raiz) {
				filho.setText(valor);
			} else {
				secao.setAttribute(nome, valor);
			}
		}
	}

	/* ------------------------------------------------------------------------------------
	 * Pastas e arquivos
	 * ------------------------------------------------------------------------------------ */

	/**
	 * Pasta de arquivos do aplicativo: IT4R na pasta externa do proprio aplicativo (Android 11 em
	 * diante), ou a raiz do armazenamento externo antes disso, como em Op_XmlAuxiliar.
	 */
	static File fnDiretorioArquivos(Context context) {
		File dir;
		// From SDK 30 on, the app-specific external folder is used, or internal storage when
		// getExternalFilesDir returns null. Older versions use the root of external storage.
		if (Build.VERSION.SDK_INT >= 30) {
			File base = context.getExternalFilesDir(null);
			if (base == null) {
				base = context.getFilesDir();
			}
			dir = new File(base, "IT4R");
		} else {
			dir = Environment.getExternalStorageDirectory();
		}
		// The result of mkdirs is ignored. A folder that cannot be created shows up later as a
		// failed write or read.
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Pasta dos arquivos do SAT: CONFIGURACAO\LocalArquivos do registro SAT, ou a raiz do
	 * armazenamento externo, de onde o Op_XmlRetorno do SAT le os CF-e.
	 */
	private static File fnDiretorioSAT(Context context) {
		String local = "";
		try {
			// Sem registro SAT nao ha pasta configurada, e o registro nao e criado so por isso
			if (TelleviaMobile.isSatNativo() || fnArquivoConfiguracao(ARQ_SAT, context).exists()) {
				local = pesquisarValor("CONFIGURACAO\\LocalArquivos", 2, context);
			}
		} catch (RuntimeException e) {
			local = "";
		}
		File dir;
		// "./" is treated as the root of external storage, as in fnDiretorioLocal.
		if (fnTaVazio(local) || local.trim().equals("./")) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = new File(local.trim());
		}
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static File fnArquivoConfiguracao(String nomeArquivo, Context context) {
		if (ARQ_GNE.equals(nomeArquivo)) {
			// O cartao SD externo tem preferencia, como no gerador e no leitor do GNE
			File cartao = new File("/storage/extSdCard", nomeArquivo);
			if (cartao.exists()) {
				return cartao;
			}
		}
		// Other names, and GNE when no card copy exists, resolve in the app folder.
		return new File(fnDiretorioArquivos(context), nomeArquivo);
	}

	/** Resolve um nome de arquivo: caminho absoluto como esta, senao relativo a pasta dada. */
	private static File fnResolver(String nome, File dir) {
		File f = new File(nome);
		if (f.isAbsolute()) {
			return f;
		}
		return new File(dir, nome);
	}

	private static File fnDiretorioLocal(String dir, int tipo, Context context) {
		File padrao = tipo == 2 ? fnDiretorioSAT(context) : fnDiretorioArquivos(context);
		if (fnTaVazio(dir)) {
			return padrao;
		}
		// "./" skips the type's default folder and points at the root of external storage.
		if (dir.trim().equals("./")) {
			return Environment.getExternalStorageDirectory();
		}
		// A relative dir is taken inside the type's default folder; for example, "xml" with type 2
		// lands under the SAT folder.
		return fnResolver(dir.trim(), padrao);
	}

	/** Procura um arquivo pelo nome: pasta de arquivos, pasta do SAT e armazenamento externo. */
	private static File fnProcurarArquivo(String nome, Context context) {
		File f = new File(nome);
		if (f.isAbsolute()) {
			return f;
		}
		// The search order sets the priority: app folder, then SAT folder, then external root. The
		// first regular file found wins.
		File[] dirs = {fnDiretorioArquivos(context), fnDiretorioSAT(context), Environment.getExternalStorageDirectory()};
		for (File dir : dirs) {
			File candidato = new File(dir, nome);
			if (candidato.isFile()) {
				return candidato;
			}
		}
		// When nothing is found, the app-folder path is returned anyway, so callers must check
		// isFile.
		return new File(dirs[0], nome);
	}

	static int fnGravarBytes(File arquivo, byte[] dados) {
		File pai = arquivo.getParentFile();
		if (pai != null && !pai.isDirectory()) {
			pai.mkdirs();
		}
		OutputStream saida = null;
		try {
			// Passing false truncates any existing file. An exception while opening or writing
			// returns -1 instead of throwing, and by then the old content may already be gone.
			saida = new FileOutputStream(arquivo, false);
			saida.write(dados);
			saida.flush();
			return 1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (saida != null) {
				try {
					saida.close();
				} catch (IOException e) {
					// ignorado
				}
			}
		}
	}

	private static byte[] fnLerBytes(File arquivo) throws IOException {
		InputStream entrada = new FileInputStream(arquivo);
		try {
			ByteArrayOutputStream saida = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int lidos;
			while ((lidos = entrada.read(buffer)) != -1) {
				saida.write(buffer, 0, lidos);
			}
			return saida.toByteArray();
		} finally {
			entrada.close();
		}
	}

	private static String fnLerTexto(File arquivo, Charset charset) {
		// A missing file reads as "", but an I/O error on a file that exists throws -52.
		if (!arquivo.isFile()) {
			return "";
		}
		try {
			return new String(fnLerBytes(arquivo), charset);
		} catch (IOException e) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo [ " + arquivo.getName() + " ]");
		}
	}

	private static int fnApagar(File arquivo) {
		// Returns 0 when there is nothing to delete, 1 when the file was deleted, and -1 when
		// delete refused.
		if (!arquivo.exists()) {
			return 0;
		}
		return arquivo.delete() ? 1 : -1;
	}

	public static int gerarArquivo(String conteudo, String nomeArquivo, Context context) {
		return fnGravarBytes(fnResolver(nomeArquivo, fnDiretorioArquivos(context)),
				(conteudo == null ? "" : conteudo).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Grava um arquivo do SAT na pasta do SAT. Um nome sem extensao e o de um CF-e salvo para
	 * envio posterior em contingencia e recebe a extensao .ctgSAT.
	 */
	public static int gerarArquivoSAT(String conteudo, String nomeArquivo, Context context) {
		// Only the file-name part is checked for a dot. So "cfe/123" and "a.b/123" both get
		// .ctgSAT, while "123.xml" keeps its name.
		String nome = new File(nomeArquivo).getName().contains(".") ? nomeArquivo : nomeArquivo + ".ctgSAT";
		return fnGravarBytes(fnResolver(nome, fnDiretorioSAT(context)),
				(conteudo == null ? "" : conteudo).getBytes(StandardCharsets.UTF_8));
	}

	public static int gerarArquivoBytes(byte[] dados, String nomeArquivo, Context context) {
		return fnGravarBytes(fnResolver(nomeArquivo, fnDiretorioArquivos(context)), dados == null ? new byte[0] : dados);
	}

	public static int apagarArquivo(String nomeArquivo, Context context) {
		return fnApagar(fnResolver(nomeArquivo, fnDiretorioArquivos(context)));
	}

	/** Apaga o arquivo onde estiver: na pasta de arquivos ou na pasta do SAT. */
	public static int fnApagarLocalArquivo(String nomeArquivo, Context context) {
		File f = new File(nomeArquivo);
		if (f.isAbsolute()) {
			return fnApagar(f);
		}
		// Both folders are tried, so a file present in both is deleted twice. The app-folder
		// result is reported unless it was 0 (absent), in which case the SAT result is reported.
		int retorno = fnApagar(new File(fnDiretorioArquivos(context), nomeArquivo));
		int retornoSAT = fnApagar(new File(fnDiretorioSAT(context), nomeArquivo));
		return retorno != 0 ? retorno : retornoSAT;
	}

	/**
	 * Grava nome + extensao na pasta dir (vazia: pasta padrao do tipo, 2 = SAT). Retorna 1, ou -1
	 * em caso de falha.
	 */
	public static int fnGravarLocalArquivo(String conteudo, String nomeArquivo, String extensao, String dir, int tipo,
			Context context) {
		String nome = nomeArquivo;
		// The extension is added only when missing, compared ignoring case: "nota" with ".xml"
		// becomes "nota.xml", while "NOTA.XML" stays as it is.
		if (!fnTaVazio(extensao) && !nome.toLowerCase(Locale.ROOT).endsWith(extensao.toLowerCase(Locale.ROOT))) {
			nome = nome + extensao;
		}
		return fnGravarBytes(fnResolver(nome, fnDiretorioLocal(dir, tipo, context)),
				(conteudo == null ? "" : conteudo).getBytes(StandardCharsets.UTF_8));
	}

	public static String fnLerArquivoTexto(String nomeArquivo, Context context) {
		if (fnTaVazio(nomeArquivo)) {
			return "";
		}
		return fnLerTexto(fnProcurarArquivo(nomeArquivo, context), StandardCharsets.UTF_8);
	}

	public static String fnLerLocalArquivo(String nomeArquivo, String dir, int tipo, Context context) {
		return fnLerTexto(fnLerLocalArquivoRetornaFile(nomeArquivo, dir, tipo, context), StandardCharsets.UTF_8);
	}

	public static File fnLerLocalArquivoRetornaFile(String nomeArquivo, String dir, int tipo, Context context) {
		File arquivo = fnResolver(nomeArquivo, fnDiretorioLocal(dir, tipo, context));
		// The wider search runs only when no folder was given. With an explicit folder, a missing
		// file comes back as it is and reads as "".
		if (!arquivo.isFile() && fnTaVazio(dir)) {
			File outro = fnProcurarArquivo(nomeArquivo, context);
			if (outro.isFile()) {
				return outro;
			}
		}
		return arquivo;
	}

	/** Conteudo do arquivo, ou null quando ele nao existe. */
	public static byte[] lerArquivoBytes(String nomeArquivo, Context context) {
		File arquivo = fnProcurarArquivo(nomeArquivo, context);
		if (!arquivo.isFile()) {
			return null;
		}
		try {
			return fnLerBytes(arquivo);
		} catch (IOException e) {
			throw new TelleviaException(-52, "Erro encontrado: Erros ao ler arquivo [ " + nomeArquivo + " ]");
		}
	}

	/**
	 * Nomes dos arquivos com a extensao, da pasta de arquivos e da pasta do SAT; o conteudo de
	 * cada um vai para conteudos, na mesma ordem. Sem arquivos devolve {null}.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static String[] lerArquivosMesmaExt(String extensao, List conteudos, Context context) {
		List<String> nomes = new ArrayList<String>();
		LinkedHashSet<String> vistos = new LinkedHashSet<String>();
		File[] dirs = {fnDiretorioArquivos(context), fnDiretorioSAT(context)};
		for (File dir : dirs) {
			File[] arquivos = dir.listFiles();
			if (arquivos == null) {
				continue;
			}
			// Files sort by path, which gives a name-ordered listing within each folder.
			Arrays.sort(arquivos);
			for (File arquivo : arquivos) {
				if (!arquivo.isFile() || !arquivo.getName().toLowerCase(Locale.ROOT).endsWith(extensao.toLowerCase(Locale.ROOT))) {
					continue;
				}
				// Skips a path already seen, which happens when both folders are the same, and any
				// name already taken from the first folder, so the app-folder copy wins.
				if (!vistos.add(arquivo.getAbsolutePath()) || nomes.contains(arquivo.getName())) {
					continue;
				}
				try {
					byte[] dados = fnLerBytes(arquivo);
					nomes.add(arquivo.getName());
					// Each entry added to conteudos is a byte[], in the same position as its name
					// in the result.
					if (conteudos != null) {
						conteudos.add(dados);
					}
				} catch (IOException e) {
					// arquivo ilegivel fica de fora
				}
			}
		}
		if (nomes.isEmpty()) {
			// An empty result is a one-element array holding null, not an empty array, so callers
			// test element 0.
			return new String[1];
		}
		return nomes.toArray(new String[0]);
	}

	/**
	 * Conteudo do arquivo XML indicado pelo caminho (absoluto, ou relativo a pasta padrao do tipo).
	 */
	public static String fnVerificarPathArquivoXML(String caminho, int tipo, Context context) {
		File arquivo = fnResolver(caminho.trim(), tipo == 2 ? fnDiretorioSAT(context) : fnDiretorioArquivos(context));
		if (!arquivo.isFile()) {
			// Falls back to the general search, which also returns absolute paths as they are.
			arquivo = fnProcurarArquivo(caminho.trim(), context);
		}
		if (!arquivo.isFile()) {
			throw new TelleviaException(-52, "Erro encontrado: Arquivo nao encontrado [ " + caminho + " ]");
		}
		return fnLerTexto(arquivo, StandardCharsets.UTF_8);
	}

	/** [0] pasta (com a barra final, vazia quando nao ha), [1] nome do arquivo. */
	public static String[] fnTratarStringCaminhoNomeArquivo(String caminho) {
		if (fnTaVazio(caminho)) {
			return null;
		}
		String c = caminho.trim();
		// Splits at the last slash of either kind: "a/b\c.xml" gives "a/b\" and "c.xml". A path
		// with no separator gives "" and the whole name.
		int pos = Math.max(c.lastIndexOf('/'), c.lastIndexOf('\\'));
		return new String[]{pos >= 0 ? c.substring(0, pos + 1) : "", c.substring(pos + 1)};
	}

	/** Grava na pasta do aplicativo (local true) ou na raiz do armazenamento externo. */
	public static int gravarArquivoTXTXml(String conteudo, String nomeArquivo, boolean local, Context context) {
		File dir = local ? fnDiretorioArquivos(context) : Environment.getExternalStorageDirectory();
		return fnGravarBytes(fnResolver(nomeArquivo, dir), (conteudo == null ? "" : conteudo).getBytes(StandardCharsets.UTF_8));
	}

	/** Tabela IBPT (NFCE\LEIDOIMPOSTO\LocalArquivoNCM); "INTERNO/" e a pasta de arquivos. */
	public static String fnLerArquivoIBPTAX(String caminho, Context context) {
		if (fnTaVazio(caminho)) {
			return "";
		}
		String nome = caminho.trim();
		if (nome.toUpperCase(Locale.ROOT).startsWith("INTERNO/")) {
			nome = nome.substring("INTERNO/".length());
		}
		// Read as ISO-8859-1 rather than UTF-8, so every byte maps to exactly one character.
		return fnLerTexto(fnProcurarArquivo(nome, context), StandardCharsets.ISO_8859_1);
	}

	/* ------------------------------------------------------------------------------------
	 * Texto XML
	 * ------------------------------------------------------------------------------------ */

	/** Posicao de "<tag" seguida de '>', '/' ou espaco a partir de inicio, ou -1. */
	private static int fnPosicaoTag(String xml, String tag, int inicio) {
		String abre = "<" + tag;
		int pos = xml.indexOf(abre, inicio);
		while (pos != -1) {
			int fim = pos + abre.length();
			if (fim < xml.length()) {
				char c = xml.charAt(fim);
				// The check on the next character keeps a search for "nNF" from matching "<nNFe>".
				// A tag that ends exactly at the end of the string is never matched.
				if (c == '>' || c == '/' || Character.isWhitespace(c)) {
					return pos;
				}
			}
			pos = xml.indexOf(abre, pos + 1);
		}
		return -1;
	}

	/** Conteudo da primeira tag com esse nome, ou "" quando nao ha. */
	public static String fnRetornarValorTagXML(String xml, String tag) {
		if (xml == null || fnTaVazio(tag)) {
			return "";
		}
		int pos = fnPosicaoTag(xml, tag, 0);
		if (pos == -1) {
			return "";
		}
		int fimAbertura = xml.indexOf('>', pos);
		// A self-closing tag such as <x/> has no content and gives "".
		if (fimAbertura == -1 || xml.charAt(fimAbertura - 1) == '/') {
			return "";
		}
		int fim = xml.indexOf("</" + tag + ">", fimAbertura + 1);
		if (fim == -1) {
			return "";
		}
		// The content runs up to the first literal </tag> after the opening, and any inner markup
		// is returned as text.
		return xml.substring(fimAbertura + 1, fim);
	}

	/** Troca o conteudo da primeira tag com esse nome; sem a tag o XML volta como veio. */
	public static String fnAlterarValorTagXML(String xml, String tag, String valor) {
		if (xml == null || fnTaVazio(tag)) {
			return xml;
		}
		if (valor == null) {
			valor = "";
		}
		int pos = fnPosicaoTag(xml, tag, 0);
		if (pos == -1) {
			return xml;
		}
		int fimAbertura = xml.indexOf('>', pos);
		if (fimAbertura == -1) {
			return xml;
		}
		// A self-closing <x a="1"/> is expanded to <x a="1">valor</x>, keeping its attributes.
		if (xml.charAt(fimAbertura - 1) == '/') {
			String abertura = xml.substring(pos, fimAbertura - 1).trim();
			return xml.substring(0, pos) + abertura + ">" + valor + "</" + tag + ">" + xml.substring(fimAbertura + 1);
		}
		int fim = xml.indexOf("</" + tag + ">", fimAbertura + 1);
		if (fim == -1) {
			return xml;
		}
		// The value is inserted exactly as given; &, < and > are not escaped here.
		return xml.substring(0, fimAbertura + 1) + valor + xml.substring(fim);
	}

	/** Tira do XML a primeira tag com esse nome, com o conteudo; devolve null se nao ha. */
	static String fnRemoverTagXML(String xml, String tag) {
		// PersistenciaAuxiliar uses this both to remove a tag and to test for one, so absence is
		// signalled by null, never by the unchanged input.
		int pos = fnPosicaoTag(xml, tag, 0);
		if (pos == -1) {
			return null;
		}
		int fimAbertura = xml.indexOf('>', pos);
		if (fimAbertura == -1) {
			return null;
		}
		if (xml.charAt(fimAbertura - 1) == '/') {
			return xml.substring(0, pos) + xml.substring(fimAbertura + 1);
		}
		String fecha = "</" + tag + ">";
		int fim = xml.indexOf(fecha, fimAbertura + 1);
		if (fim == -1) {
			return null;
		}
		return xml.substring(0, pos) + xml.substring(fim + fecha.length());
	}

	/** Valor do par "tag#valor" do array, ou "" quando a tag nao esta nele. */
	public static String procurarTagPersistencia(String tag, String[] pares) {
		if (pares == null || tag == null) {
			return "";
		}
		for (String par : pares) {
			if (par == null) {
				continue;
			}
			// Splits at the first '#', so a value may contain '#': "xNome#A#B" gives "A#B". A pair
			// with no '#' matches with an empty value.
			int pos = par.indexOf(D_CERQUILHA);
			String nome = pos == -1 ? par : par.substring(0, pos);
			if (nome.equals(tag)) {
				return pos == -1 ? "" : par.substring(pos + D_CERQUILHA.length());
			}
		}
		return "";
	}

	/**
	 * Metaparametro pelo nome: "nome=valor" separados por ';' (ou '|'), ou a tag <nome>valor</nome>.
	 */
	public static String fnRetornarMetaparametro(String metaparametros, String nome) {
		if (fnTaVazio(metaparametros) || fnTaVazio(nome)) {
			return "";
		}
		// The tag form is tried first; when the name appears as a tag, the key=value form is never
		// read.
		if (fnPosicaoTag(metaparametros, nome, 0) != -1) {
			return fnRetornarValorTagXML(metaparametros, nome);
		}
		for (String parte : metaparametros.split("[;|]")) {
			int pos = parte.indexOf('=');
			// The name is matched ignoring case and surrounding spaces, and the value is trimmed:
			// in "tpAmb = 2;x=1" the name tpAmb gives "2".
			if (pos > 0 && parte.substring(0, pos).trim().equalsIgnoreCase(nome)) {
				return parte.substring(pos + 1).trim();
			}
		}
		return "";
	}

	/** Partes de um caminho "ide\\dhEmi" com as chaves "0", "1", ... */
	public static HashMap<String, String> identificaTags(String caminho) {
		HashMap<String, String> tags = new HashMap<String, String>();
		if (caminho == null) {
			return tags;
		}
		String[] partes = fnPartesCaminho(caminho);
		for (int i = 0; i < partes.length; i++) {
			// For example, "ide\dhEmi" gives {"0": "ide", "1": "dhEmi"}.
			tags.put(String.valueOf(i), partes[i]);
		}
		return tags;
	}

	/**
	 * DigestValue do XML: o da assinatura quando houver; senao o SHA-1 em Base64 do grupo infNFe
	 * na forma canonica (com a declaracao do namespace da NF-e).
	 */
	public static String tratarDigValue(String xml) {
		if (xml == null) {
			return "";
		}
		// An existing DigestValue, or failing that digVal, wins; a digest is computed only when
		// neither is present.
		String digest = fnRetornarValorTagXML(xml, "DigestValue");
		if (!fnTaVazio(digest)) {
			return digest.trim();
		}
		digest = fnRetornarValorTagXML(xml, "digVal");
		if (!fnTaVazio(digest)) {
			return digest.trim();
		}
		int ini = fnPosicaoTag(xml, "infNFe", 0);
		// Cuts from the first opening infNFe to the first </infNFe>.
		int fim = xml.indexOf("</infNFe>");
		if (ini == -1 || fim == -1) {
			return "";
		}
		String infNFe = xml.substring(ini, fim + "</infNFe>".length());
		// xmlns is added only when absent, so a fragment cut from inside <NFe> is hashed with the
		// namespace it inherited there.
		if (!infNFe.substring(0, infNFe.indexOf('>')).contains("xmlns")) {
			infNFe = "<infNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"" + infNFe.substring("<infNFe".length());
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The text is hashed exactly as cut, with no other canonical transformation, so
			// whitespace and attribute order change the result.
			return Base64.getEncoder().encodeToString(md.digest(infNFe.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar DigestValue");
		}
	}

	private static String fnDecodificarBase64(String base64) {
		if (fnTaVazio(base64)) {
			return "";
		}
		try {
			// The MIME decoder ignores line breaks and other characters outside the Base64
			// alphabet. Any other malformed input becomes error -52.
			return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new TelleviaException(-52, "Erro encontrado: Conteudo Base64 invalido");
		}
	}

	/** Chave de acesso de um XML de NF-e: chNFe do protocolo ou o Id de infNFe sem o prefixo. */
	private static String fnChaveXML(String xml) {
		String chave = fnRetornarValorTagXML(xml, "chNFe");
		if (fnTaVazio(chave)) {
			int pos = fnPosicaoTag(xml, "infNFe", 0);
			if (pos != -1) {
				int fimAbertura = xml.indexOf('>', pos);
				String abertura = fimAbertura == -1 ? "" : xml.substring(pos, fimAbertura);
				int id = abertura.indexOf("Id=\"");
				if (id != -1) {
					int fimId = abertura.indexOf('"', id + 4);
					if (fimId != -1) {
						// Every occurrence of "NFe" is removed, which turns an Id of "NFe"
						// followed by the key into the bare key.
						chave = abertura.substring(id + 4, fimId).replace("NFe", "");
					}
				}
			}
		}
		return chave == null ? "" : chave.trim();
	}

	/**
	 * Separa o retorno do webservice: [0] XML da nota (DocXMLBase64 decodificado), [1] o retorno
	 * sem os conteudos Base64, [2] chave de acesso, [3] XML do evento (cancelamento) decodificado,
	 * [4] codigo da situacao.
	 */
	public static String[] separarXmlRet64(String xml, Context context) {
		String[] retorno = {"", "", "", "", ""};
		if (fnTaVazio(xml)) {
			return retorno;
		}
		String nota = fnDecodificarBase64(fnRetornarValorTagXML(xml, "DocXMLBase64"));
		// Without DocXMLBase64, the note is cut from the plain XML: nfeProc when present,
		// otherwise NFe.
		if (fnTaVazio(nota)) {
			int ini = fnPosicaoTag(xml, "nfeProc", 0);
			int fim = xml.indexOf("</nfeProc>");
			if (ini != -1 && fim != -1) {
				nota = xml.substring(ini, fim + "</nfeProc>".length());
			} else {
				ini = fnPosicaoTag(xml, "NFe", 0);
				fim = xml.indexOf("</NFe>");
				if (ini != -1 && fim != -1) {
					nota = xml.substring(ini, fim + "</NFe>".length());
				}
			}
		}
		retorno[0] = nota;

		// O retorno sem os conteudos Base64, que sao so carga; o primeiro XML em Base64 que nao e
		// o da nota e o do evento
		String semBase64 = xml;
		String evento = "";
		int desde = 0;
		int pos;
		// Visits every element whose name ends in Base64 and empties it, so retorno[1] keeps those
		// tags but not their payloads.
		while ((pos = semBase64.indexOf("Base64>", desde)) != -1) {
			int ini = semBase64.lastIndexOf('<', pos);
			if (ini == -1) {
				break;
			}
			String tag = semBase64.substring(ini + 1, pos + "Base64".length());
			// Closing tags, and candidates whose name contains a space, are passed over by
			// stepping one character beyond them.
			if (tag.startsWith("/") || tag.contains(" ")) {
				desde = pos + 1;
				continue;
			}
			String resto = semBase64.substring(ini);
			// The first Base64 element other than DocXMLBase64 whose name contains "XML" becomes
			// the event. A decode error leaves the event empty instead of failing.
			if (!tag.equals("DocXMLBase64") && fnTaVazio(evento) && tag.contains("XML")) {
				try {
					evento = fnDecodificarBase64(fnRetornarValorTagXML(resto, tag));
				} catch (TelleviaException e) {
					evento = "";
				}
			}
			// The text before the tag is kept and the emptied tag is spliced in.
			// fnAlterarValorTagXML changes only the first occurrence, and that is this one because
			// resto starts at it.
			semBase64 = semBase64.substring(0, ini) + fnAlterarValorTagXML(resto, tag, "");
			// Scanning resumes just past the emptied opening tag, whose length is the name plus
			// "<" and ">".
			desde = ini + tag.length() + 2;
		}
		retorno[1] = semBase64;

		String chave = fnRetornarValorTagXML(xml, "DocChaAcesso");
		if (fnTaVazio(chave)) {
			chave = fnChaveXML(nota);
		}
		retorno[2] = chave.trim();
		retorno[3] = evento;

		// The code is taken from SitCodigo, then DocSitCodigo, then cStat.
		String codigo = fnRetornarValorTagXML(xml, "SitCodigo");
		if (fnTaVazio(codigo)) {
			codigo = fnRetornarValorTagXML(xml, "DocSitCodigo");
		}
		if (fnTaVazio(codigo)) {
			codigo = fnRetornarValorTagXML(xml, "cStat");
		}
		retorno[4] = codigo.trim();
		return retorno;
	}

	/** Decodifica o DocXMLBase64 de um documento: chaves "XML", "CHAVE" e "COD" (numero da nota). */
	public static Map<String, String> xmlBase64ParaUTF(String dados, Context context) {
		Map<String, String> retorno = new HashMap<String, String>();
		String base64 = fnRetornarValorTagXML(dados, "DocXMLBase64");
		String xml = fnTaVazio(base64) ? "" : fnDecodificarBase64(base64);
		String chave = fnRetornarValorTagXML(dados, "DocChaAcesso");
		if (fnTaVazio(chave)) {
			chave = fnChaveXML(xml);
		}
		// The number comes from nNF in the decoded XML, or from DocNumero of the wrapper when the
		// decoded XML has none.
		String numero = fnRetornarValorTagXML(xml, "nNF");
		if (fnTaVazio(numero)) {
			numero = fnRetornarValorTagXML(dados, "DocNumero");
		}
		retorno.put("XML", xml);
		retorno.put("CHAVE", chave.trim());
		retorno.put("COD", numero.trim());
		return retorno;
	}

	/** [0] XML decodificado, [1] numero da nota, [2] chave de acesso (null quando nao ha). */
	public static String[] XmlBase64ParaUtf_Completo(String base64, Context context) {
		String[] retorno = new String[3];
		String xml = fnDecodificarBase64(base64);
		retorno[0] = xml;
		retorno[1] = fnRetornarValorTagXML(xml, "nNF");
		String chave = fnChaveXML(xml);
		// Here a missing key is null rather than "", unlike in the other parsers.
		retorno[2] = fnTaVazio(chave) ? null : chave;
		return retorno;
	}

	/** MD5 (hexadecimal) da chave seguida do XML, usado no cabecalho EmpCK. */
	public static String gerarMD5(String chave, String xml) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(((chave == null ? "" : chave) + (xml == null ? "" : xml)).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Each byte becomes two lowercase hex digits. The & 0xff keeps a negative byte
				// such as -1 from printing as ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar MD5");
		}
	}

	/**
	 * Texto de informacoes enviado ao webservice: versao do framework (maior.menor.build),
	 * documento (0 NFS-e, 1 NFC-e), aplicativo e aparelho.
	 */
	public static String gerarXmlInfo(Context contexto, int versaoMaior, int versaoMenor, int build, int tipoDocumento,
			Context context) {
		// contexto takes precedence; context is only the fallback.
		Context ctx = contexto != null ? contexto : context;
		return "<Informacoes>"
				+ "<Versao>" + String.format(Locale.ROOT, "%02d.%02d.%02d", versaoMaior, versaoMenor, build) + "</Versao>"
				+ "<Documento>" + (tipoDocumento == 0 ? "NFSe" : "NFCe") + "</Documento>"
				+ "<Aplicativo>" + (ctx == null ? "" : ctx.getPackageName()) + "</Aplicativo>"
				+ "<Dispositivo>" + fnTratarCaracteresEspeciais(Build.MANUFACTURER + " " + Build.MODEL, 1) + "</Dispositivo>"
				+ "<SistemaOperacional>Android " + Build.VERSION.RELEASE + "</SistemaOperacional>"
				+ "</Informacoes>";
	}

	/** Primeiro valor nao vazio entre as tags, ou null. */
	private static String fnPrimeiraTag(String xml, String... tags) {
		for (String tag : tags) {
			String valor = fnRetornarValorTagXML(xml, tag);
			if (!fnTaVazio(valor)) {
				return valor.trim();
			}
		}
		return null;
	}

	/**
	 * Preenche retWS com o documento devolvido pelo webservice (forma Documento ou protNFe). O
	 * codigo e a descricao (9 e 5) ja postos pela mensagem do envio so mudam quando o documento
	 * traz a situacao.
	 */
	public static void preencherInfoRetWS(String xml, int tipoAmbiente, int tipoDocumento, Context context) {
		if (xml == null) {
			xml = "";
		}
		String valor;
		// Each slot takes the first non-blank value among its tags, which covers both the wrapper
		// names and the NF-e protocol names.
		retWS[0] = (valor = fnPrimeiraTag(xml, "DocDigestValue", "digVal", "DigestValue")) == null ? "" : valor;
		retWS[1] = (valor = fnPrimeiraTag(xml, "DocProtocolo", "nProt")) == null ? "" : valor;
		valor = fnPrimeiraTag(xml, "DocChaAcesso", "chNFe");
		// For an NFC-e whose return carries no key, the key saved in NFCE\ChaveAcesso of the NFC-e
		// registry is used.
		if (valor == null && tipoDocumento == 1) {
			valor = pesquisarValor("NFCE\\ChaveAcesso", 1, context).trim();
		}
		retWS[2] = valor == null ? "" : valor;
		retWS[3] = (valor = fnPrimeiraTag(xml, "DocDhAut", "dhRecbto", "DocDataEmissao")) == null ? "" : valor;
		retWS[4] = (valor = fnPrimeiraTag(xml, "DocXMLLink", "LinkXML", "DocXMLDownload")) == null ? "" : valor;
		// Slots 6 and 7 are cleared when their tags are absent, while slots 5 and 9 below keep
		// their previous values.
		retWS[6] = (valor = fnPrimeiraTag(xml, "CodMsg")) == null ? "" : valor;
		retWS[7] = (valor = fnPrimeiraTag(xml, "DscMsg")) == null ? "" : valor;
		retWS[8] = String.valueOf(tipoAmbiente);
		valor = fnPrimeiraTag(xml, "SitDescricao", "DocSitDescricao", "xMotivo");
		if (valor != null) {
			retWS[5] = valor;
		}
		valor = fnPrimeiraTag(xml, "SitCodigo", "DocSitCodigo", "cStat");
		if (valor != null) {
			retWS[9] = valor;
		}
		for (int i = 0; i < retWS.length; i++) {
			if (retWS[i] == null) {
				retWS[i] = "";
			}
		}
	}

	/** Preenche indicesInfoEstSAT com o ultimo CF-e registrado. */
	public static void preencherInfoRetSAT(Context context) {
		String chave = pesquisarValor("CONFIGURACAO\\chaveConsulta", 2, context);
		// Slot 0 is cleared, and slots 8 and above are not touched.
		indicesInfoEstSAT[0] = "";
		indicesInfoEstSAT[1] = pesquisarValor("IDENTIFICACAO_CFE\\nNF", 2, context);
		indicesInfoEstSAT[2] = pesquisarValor("IDENTIFICACAO_CFE\\nSerie", 2, context);
		indicesInfoEstSAT[3] = pesquisarValor("IDENTIFICACAO_CFE\\DataHoraEmissao", 2, context);
		indicesInfoEstSAT[4] = chave;
		indicesInfoEstSAT[5] = pesquisarValor("PROD\\urlQRCode", 2, context);
		indicesInfoEstSAT[6] = pesquisarValor("IDENTIFICACAO_CFE\\vTotalCfe", 2, context);
		// The CF-e XML is read from <key>.xml through the general file search. A blank key skips
		// the read.
		indicesInfoEstSAT[7] = fnTaVazio(chave) ? "" : fnLerArquivoTexto(chave + ".xml", context);
	}

	/* ------------------------------------------------------------------------------------
	 * Numeros e textos
	 * ------------------------------------------------------------------------------------ */

	public static boolean fnTaVazio(String valor) {
		return valor == null || valor.trim().isEmpty();
	}

	/**
	 * Arredonda (meio para cima) ou trunca em casas decimais, conforme
	 * CONFIGURACAO\ArredondarTruncar ("T" trunca; qualquer outro valor arredonda).
	 */
	public static double arredondarTruncar(double valor, int casas, Context context) {
		String modo = "A";
		if (context != null) {
			// Every call with a Context reads the NFC-e registry; without a Context the value is
			// always rounded.
			modo = pesquisarValor("CONFIGURACAO\\ArredondarTruncar", 1, context).trim();
		}
		// NaN and the infinities cannot become a BigDecimal, so they are returned unchanged.
		if (Double.isNaN(valor) || Double.isInfinite(valor)) {
			return valor;
		}
		RoundingMode arredondamento = modo.equalsIgnoreCase("T") ? RoundingMode.DOWN : RoundingMode.HALF_UP;
		// Going through Double.toString avoids binary artifacts. 2.675 becomes 2.68 rounded and
		// 2.67 truncated, whereas new BigDecimal(2.675) would give 2.67 in both modes. DOWN
		// truncates toward zero, so -1.239 becomes -1.23.
		return new BigDecimal(Double.toString(valor)).setScale(casas, arredondamento).doubleValue();
	}

	/** String.format com ponto decimal; inteiros e reais servem a qualquer formato numerico. */
	public static String fnFormatarValor(String formato, Object valor) {
		Object v = valor;
		Matcher m = CONVERSAO_FORMATO.matcher(formato);
		String conversao = m.find() ? m.group(2) : "";
		// Only the first conversion in the format is checked. "%.2f" with Integer 5 becomes 5.0
		// and prints 5.00, and "%d" with 2.6 is rounded to 3.
		if (v instanceof Number) {
			if ((conversao.equals("f") || conversao.equals("e") || conversao.equals("g")) && !(v instanceof Double || v instanceof Float
					|| v instanceof BigDecimal)) {
				v = ((Number) v).doubleValue();
			} else if ((conversao.equals("d") || conversao.equals("x")) && (v instanceof Double || v instanceof Float)) {
				v = Math.round(((Number) v).doubleValue());
			}
		}
		// Locale.US keeps the point as the decimal separator whatever the device locale is.
		return String.format(Locale.US, formato, v);
	}

	/** Valor em reais para impressao: virgula decimal e ponto de milhar, ex. 1.234,50. */
	public static String fnFormatarMoeda(int casas, double valor) {
		// The precision comes from casas. Formatter rounds half up, so casas 0 turns 1234.5 into
		// "1.235".
		return String.format(LOCALE_BR, "%,." + casas + "f", valor);
	}

	public static String formatarValor(double valor) {
		return String.format(Locale.US, "%.2f", valor);
	}

	/** Valor decimal lido da configuracao com ponto como separador ("18,5" vira "18.5"). */
	public static String fnNormalizarDecimais(String valor) {
		if (valor == null) {
			return "";
		}
		return fnTratarSeparadorDecimais(valor.trim());
	}

	/**
	 * Deixa o numero com ponto decimal: "1.234,56" vira "1234.56" e "12,5" vira "12.5". Texto que
	 * nao e numero volta como veio.
	 */
	public static String fnTratarSeparadorDecimais(String valor) {
		if (valor == null) {
			return null;
		}
		// Only text containing a comma qualifies, and then every point counts as a thousands
		// separator. "1.234,5" becomes "1234.5", while "1.5" has no comma and stays as it is.
		if (valor.matches("\\s*[-+]?[0-9.]*,[0-9]*\\s*")) {
			return valor.trim().replace(".", "").replace(",", ".");
		}
		return valor;
	}

	/**
	 * Modo 1 troca os caracteres reservados do XML pelas entidades (&, <, >, aspas); modo 0 volta
	 * as entidades aos caracteres.
	 */
	public static String fnTratarCaracteresEspeciais(String texto, int modo) {
		if (texto == null) {
			return null;
		}
		if (modo == 1) {
			StringBuilder sb = new StringBuilder(texto.length());
			for (char c : texto.toCharArray()) {
				switch (c) {
					case '&':
						sb.append("&amp;");
						break;
					case '<':
						sb.append("&lt;");
						break;
					case '>':
						sb.append("&gt;");
						break;
					case '"':
						sb.append("&quot;");
						break;
					case '\'':
						sb.append("&#39;");
						break;
					default:
						sb.append(c);
				}
			}
			return sb.toString();
		}
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return texto.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * Texto de impressao: sem entidades, sem acentos, sem caracteres de controle e sem o separador
	 * de colunas.
	 */
	public static String fnRetiraCaracteresEspeciais(String texto) {
		if (texto == null) {
			return "";
		}
		String t = retirarAcentuacao(fnTratarCaracteresEspeciais(texto, 0));
		StringBuilder sb = new StringBuilder(t.length());
		for (char c : t.toCharArray()) {
			// Keeps printable ASCII only, so characters that are still not ASCII after accent
			// removal are dropped. '*' is dropped as well because escreverPadrao treats it as the
			// column separator.
			if (c >= 0x20 && c < 0x7f && c != '*') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String retirarAcentuacao(String texto) {
		if (texto == null) {
			return null;
		}
		// NFD splits "ã" into "a" plus a combining tilde, which the pattern then removes.
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/** Verdadeiro quando o valor tem de minimo a maximo caracteres. */
	public static boolean fnValidarParametro(String valor, int minimo, int maximo) {
		return valor != null && valor.length() >= minimo && valor.length() <= maximo;
	}

	public static String retornarExcessao(Throwable e) {
		if (e == null) {
			return "";
		}
		return e.getMessage() == null ? e.getClass().getSimpleName() : e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	/** Texto do buffer ate o primeiro caractere nulo. */
	public static String fnCharToString(char[] buffer) {
		if (buffer == null) {
			return "";
		}
		int fim = 0;
		// Stops at the first NUL, or at the end of the buffer when there is none.
		while (fim < buffer.length && buffer[fim] != '\0') {
			fim++;
		}
		return new String(buffer, 0, fim);
	}

	/**
	 * Copia o texto para o buffer e zera o restante. Um buffer menor que o texto lanca
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void fnStringToChar(String texto, char[] buffer) {
		fnCharToChar(texto == null ? new char[0] : texto.toCharArray(), buffer);
	}

	public static void fnCharToChar(char[] origem, char[] destino) {
		if (origem == null) {
			origem = new char[0];
		}
		// The size is checked before copying, so a destination that is too small is left
		// unchanged.
		if (origem.length > destino.length) {
			throw new ArrayIndexOutOfBoundsException("Buffer de " + destino.length + " posicoes para " + origem.length + " caracteres");
		}
		System.arraycopy(origem, 0, destino, 0, origem.length);
		// Zero-filling the tail lets fnCharToString find where the text ends.
		Arrays.fill(destino, origem.length, destino.length, '\0');
	}

	// Meios de pagamento (tPag da NFC-e e cMP do CF-e)
	private static final int[] CODIGOS_PAGAMENTO = {1, 2, 3, 4, 5, 10, 11, 12, 13, 15, 16, 17, 18, 19, 90, 99};
	private static final String[] NOMES_PAGAMENTO = {"Dinheiro", "Cheque", "Cartao de Credito", "Cartao de Debito",
			"Credito Loja", "Vale Alimentacao", "Vale Refeicao", "Vale Presente", "Vale Combustivel", "Boleto Bancario",
			"Deposito Bancario", "Pagamento Instantaneo (PIX)", "Transferencia bancaria, Carteira Digital",
			"Programa de fidelidade, Cashback, Credito Virtual", "Sem pagamento", "Outros"};

	/**
	 * Codigo do meio de pagamento: um texto que comeca por numero da esse numero ("03", "99;Vale;");
	 * um nome da tabela, o seu codigo; qualquer outro nome, 99 (Outros).
	 */
	public static int indicesPagamento(String forma) {
		if (fnTaVazio(forma)) {
			return 99;
		}
		String f = forma.trim();
		int i = 0;
		while (i < f.length() && Character.isDigit(f.charAt(i))) {
			i++;
		}
		if (i > 0) {
			// Reads the leading digits only, at most nine so parseInt cannot overflow: "03" gives
			// 3 and "99;Vale;" gives 99. A number is returned without being checked against the
			// table.
			return Integer.parseInt(f.substring(0, Math.min(i, 9)));
		}
		// The name is the part before ';', without accents and compared ignoring case, so "Cartão
		// de Débito" gives 4.
		String nome = retirarAcentuacao(f.split(";")[0]).trim();
		for (int k = 0; k < NOMES_PAGAMENTO.length; k++) {
			if (NOMES_PAGAMENTO[k].equalsIgnoreCase(nome)) {
				return CODIGOS_PAGAMENTO[k];
			}
		}
		return 99;
	}

	/** Nome do meio de pagamento pelo codigo; codigo fora da tabela e "Outros". */
	public static String indicesPagamento(int codigo) {
		for (int k = 0; k < CODIGOS_PAGAMENTO.length; k++) {
			if (CODIGOS_PAGAMENTO[k] == codigo) {
				return NOMES_PAGAMENTO[k];
			}
		}
		return "Outros";
	}

	/** Guarda CONFIGURACAO\ValidadeServ; descriptografarTag e a operacao inversa. */
	public static String criptografarTag(String valor) {
		if (valor == null) {
			return "";
		}
		// Reverses the text and Base64-encodes its UTF-8 bytes; "abc" is stored as the Base64 of
		// "cba".
		return Base64.getEncoder().encodeToString(new StringBuilder(valor).reverse().toString().getBytes(StandardCharsets.UTF_8));
	}

	public static String descriptografarTag(String valor) {
		if (valor == null) {
			return "";
		}
		// Invalid Base64 makes the basic decoder throw IllegalArgumentException, which is not
		// wrapped here the way fnDecodificarBase64 wraps it.
		return new StringBuilder(new String(Base64.getDecoder().decode(valor.trim()), StandardCharsets.UTF_8)).reverse().toString();
	}

	/* ------------------------------------------------------------------------------------
	 * Impressao
	 * ------------------------------------------------------------------------------------ */

	/**
	 * Comando ESC/POS de QR Code (GS ( k): modelo 2, modulo, nivel de correcao (L, M, Q, H),
	 * dados e impressao.
	 */
	public static String montaQrCode(String dados, String nivelCorrecao, String tamanho) {
		if (dados == null) {
			dados = "";
		}
		int modulo = 3;
		try {
			// A non-numeric or null size falls back to module 3.
			modulo = Integer.parseInt(tamanho.trim());
		} catch (RuntimeException e) {
			modulo = 3;
		}
		String nivel = nivelCorrecao == null ? "M" : nivelCorrecao.trim().toUpperCase(Locale.ROOT);
		// L, Q and H map to '0', '2' and '3'; anything else, including M, maps to '1'.
		char correcao = nivel.equals("L") ? '0' : nivel.equals("Q") ? '2' : nivel.equals("H") ? '3' : '1';
		// ISO-8859-1 gives one byte per character, so the length equals the number of bytes sent.
		// Characters outside Latin-1 become '?'.
		byte[] bytes = dados.getBytes(StandardCharsets.ISO_8859_1);
		// The block length counts the data plus the three bytes that follow the length in the
		// store block. So 100 data bytes give 103, sent low byte first as (103, 0).
		int tam = bytes.length + 3;
		StringBuilder sb = new StringBuilder();
		sb.append((char) 29).append("(k").append((char) 4).append((char) 0).append((char) 49).append((char) 65).append((char) 50).append((char) 0);
		sb.append((char) 29).append("(k").append((char) 3).append((char) 0).append((char) 49).append((char) 67).append((char) modulo);
		sb.append((char) 29).append("(k").append((char) 3).append((char) 0).append((char) 49).append((char) 69).append(correcao);
		sb.append((char) 29).append("(k").append((char) (tam % 256)).append((char) (tam / 256)).append((char) 49).append((char) 80).append((char) 48);
		sb.append(new String(bytes, StandardCharsets.ISO_8859_1));
		sb.append((char) 29).append("(k").append((char) 3).append((char) 0).append((char) 49).append((char) 81).append((char) 48);
		return sb.toString();
	}

	/**
	 * Comando ESC/POS de codigo de barras (GS k). Tipos: UPCA, UPCE, EAN13, EAN8, CODE39, ITF,
	 * CODABAR, CODE93, CODE128 e QRCODE. Os campos de opcoes, separados por '|', sao: "H" para
	 * imprimir o texto abaixo das barras, altura e largura do modulo (0 = padrao).
	 */
	public static String ImprimeCodBarras(String tipo, String dados, String largura, String opcoes) {
		if (fnTaVazio(tipo) || dados == null) {
			throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
		}
		// Hyphens and underscores are ignored, so "code-128" and "CODE_128" both select CODE128.
		String t = tipo.trim().toUpperCase(Locale.ROOT).replace("-", "").replace("_", "");
		if (t.equals("QRCODE")) {
			// A QR Code is built by montaQrCode with level M, using largura as the module size and
			// 3 by default.
			return montaQrCode(dados, "M", fnTaVazio(largura) ? "3" : largura);
		}
		int m;
		switch (t) {
			case "UPCA": m = 65; break;
			case "UPCE": m = 66; break;
			case "EAN13": m = 67; break;
			case "EAN8": m = 68; break;
			case "CODE39": m = 69; break;
			case "ITF": m = 70; break;
			case "CODABAR": m = 71; break;
			case "CODE93": m = 72; break;
			case "CODE128": m = 73; break;
			default:
				throw new TelleviaException(-99, "Erro encontrado: Tipo de codigo de barras invalido [ " + tipo + " ]");
		}
		String[] campos = opcoes == null ? new String[0] : opcoes.split("\\|");
		boolean texto = campos.length > 0 && campos[0].trim().equalsIgnoreCase("H");
		// Height and width fall back to 0 when the text is not a number. The largura argument wins
		// over the third option field.
		int altura = campos.length > 1 ? fnInteiro(campos[1], 0) : 0;
		int modulo = fnInteiro(largura, 0);
		if (modulo <= 0 && campos.length > 2) {
			modulo = fnInteiro(campos[2], 0);
		}
		// CODE128 data is prefixed with "{B" to select code set B, and the length sent below
		// includes these two characters.
		String conteudo = m == 73 ? "{B" + dados : dados;
		StringBuilder sb = new StringBuilder();
		// Height defaults to 80 and is capped at 255, module width defaults to 2 and is capped at
		// 6, and both are sent as single bytes.
		sb.append((char) 29).append('h').append((char) (altura > 0 ? Math.min(altura, 255) : 80));
		sb.append((char) 29).append('w').append((char) (modulo > 0 ? Math.min(modulo, 6) : 2));
		sb.append((char) 29).append('H').append((char) (texto ? 2 : 0));
		sb.append((char) 29).append('k').append((char) m).append((char) conteudo.length()).append(conteudo);
		return sb.toString();
	}

	private static int fnInteiro(String valor, int padrao) {
		try {
			return Integer.parseInt(valor.trim());
		} catch (RuntimeException e) {
			return padrao;
		}
	}

	/**
	 * Tamanho do QR Code em dois bytes, [0] o mais significativo e [1] o menos: o comprimento dos
	 * dados mais os dois bytes de parametros que seguem o tamanho no comando.
	 */
	public static char[] maiorMenorByte(String dados) {
		int tamanho = (dados == null ? 0 : dados.length()) + 2;
		// "abc" gives 5, that is [0, 5]; 300 characters give 302, that is [1, 46].
		return new char[]{(char) ((tamanho >> 8) & 0xff), (char) (tamanho & 0xff)};
	}

	/**
	 * Gera o QR Code dos dados num arquivo de imagem: BMP de 24 bits (extensao .bmp) ou PNG. O
	 * nome sem caminho vai para a pasta de arquivos.
	 */
	public static int fnGerarQrCode(String dados, String arquivo, int largura, int altura, Context context) {
		try {
			Map<EncodeHintType, Object> dicas = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			dicas.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			dicas.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			dicas.put(EncodeHintType.MARGIN, 1);
			// The library scales the matrix to largura x altura, with a margin of one module.
			BitMatrix matriz = new MultiFormatWriter().encode(dados, BarcodeFormat.QR_CODE, largura, altura, dicas);
			File destino = fnResolver(arquivo, fnDiretorioArquivos(context));
			// Only the .bmp extension selects BMP; every other name gets PNG bytes, whatever its
			// extension.
			if (arquivo.toLowerCase(Locale.ROOT).endsWith(".bmp")) {
				return fnGravarBytes(destino, fnMatrizParaBmp(matriz));
			}
			int w = matriz.getWidth();
			int h = matriz.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matriz.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream saida = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
			return fnGravarBytes(destino, saida.toByteArray());
		} catch (Exception e) {
			// Encoding errors are wrapped here, but fnGravarBytes does not throw, so a failed
			// write is returned as -1.
			throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar QRCode [ " + e.getMessage() + " ]");
		}
	}

	private static byte[] fnMatrizParaBmp(BitMatrix matriz) {
		int w = matriz.getWidth();
		int h = matriz.getHeight();
		// Rows are padded to a multiple of 4 bytes: a width of 21 needs 63 bytes per row, padded
		// to 64.
		int linha = (w * 3 + 3) & ~3;
		int tamanhoImagem = linha * h;
		// The 54-byte header is the 14-byte file header plus the 40-byte info header, followed by
		// the pixels.
		byte[] bmp = new byte[54 + tamanhoImagem];
		bmp[0] = 'B';
		bmp[1] = 'M';
		fnGravarInt(bmp, 2, bmp.length);
		fnGravarInt(bmp, 10, 54);
		fnGravarInt(bmp, 14, 40);
		fnGravarInt(bmp, 18, w);
		fnGravarInt(bmp, 22, h);
		// One plane and 24 bits per pixel; the compression field stays 0.
		bmp[26] = 1;
		bmp[28] = 24;
		fnGravarInt(bmp, 34, tamanhoImagem);
		for (int y = 0; y < h; y++) {
			// BMP stores rows bottom-up, so matrix row 0 becomes the last row in the file.
			int base = 54 + (h - 1 - y) * linha;
			for (int x = 0; x < w; x++) {
				byte cor = matriz.get(x, y) ? (byte) 0 : (byte) 0xff;
				// The same byte for blue, green and red gives pure black or pure white.
				bmp[base + x * 3] = cor;
				bmp[base + x * 3 + 1] = cor;
				bmp[base + x * 3 + 2] = cor;
			}
		}
		return bmp;
	}

	private static void fnGravarInt(byte[] dados, int pos, int valor) {
		// Little-endian, as the BMP header fields require.
		dados[pos] = (byte) valor;
		dados[pos + 1] = (byte) (valor >> 8);
		dados[pos + 2] = (byte) (valor >> 16);
		dados[pos + 3] = (byte) (valor >> 24);
	}

	/** Comando de status da impressora nao fiscal do modelo; modelo desconhecido usa o padrao. */
	public static String fnStatusImpressora(String modelo, Context context) {
		String m = modelo == null ? "" : modelo.trim();
		Formatacao formatacao;
		if (m.equals("DATEC250") || m.equals("DATEC350")) {
			formatacao = new Datec_350(context);
		} else if (m.equals("DARUMADR2100") || m.equals("DRM380")) {
			formatacao = new Tellevia_2100(context);
		} else if (m.equals("EPSON")) {
			formatacao = new br.com.tellevia.framework.mobile.gne.imp.EPSON(context);
		} else if (m.equals("Q4")) {
			formatacao = new Q4(context);
		} else if (m.equals("TECTOY")) {
			formatacao = new TECTOY_250(context);
		} else if (m.equals("TECTOY_80")) {
			formatacao = new TECTOY_380(context);
		} else if (m.equals("M10")) {
			formatacao = new M10(context);
		} else {
			formatacao = new br.com.tellevia.framework.mobile.gne.imp.Tellevia(context);
		}
		// A driver object is built only to read its status field. Model names must match exactly,
		// including case.
		return formatacao.status;
	}

	private static String fnRepetir(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** Quebra o texto em linhas de ate colunas caracteres, nas palavras quando possivel. */
	private static List<String> fnQuebrarLinhas(String texto, int colunas) {
		List<String> linhas = new ArrayList<String>();
		String resto = texto.trim();
		// A colunas of 0 or less disables wrapping. The result always has at least one line, which
		// may be empty.
		while (resto.length() > colunas && colunas > 0) {
			// Cuts at the last space at or before the column limit: "ABC DEF GHI" in 8 columns is
			// cut at 7, giving "ABC DEF" and then "GHI".
			int corte = resto.lastIndexOf(' ', colunas);
			// When there is no usable space, or the only one is at position 0, the word is cut
			// hard at the column width.
			if (corte <= 0) {
				corte = colunas;
			}
			linhas.add(resto.substring(0, corte).trim());
			resto = resto.substring(corte).trim();
		}
		linhas.add(resto);
		return linhas;
	}

	/** Uma linha com colunas separadas por '*': esquerda, centro e direita. */
	private static String fnAlinharLinha(String linha, int colunas) {
		// The -1 keeps empty trailing parts, so "TOTAL*" still has two columns.
		String[] partes = linha.split("\\*", -1);
		if (partes.length == 2) {
			String esq = partes[0];
			String dir = partes[1];
			if (esq.length() > colunas) {
				// O texto da esquerda e quebrado; o valor fica na ultima linha, se couber
				List<String> quebradas = fnQuebrarLinhas(esq, colunas);
				String ultima = quebradas.remove(quebradas.size() - 1);
				StringBuilder sb = new StringBuilder();
				for (String l : quebradas) {
					sb.append(l).append("\n");
				}
				return sb.append(fnAlinharLinha(ultima + D_ASTERISCO + dir, colunas)).toString();
			}
			// With two columns, "TOTAL*10,00" in 20 columns gives TOTAL, 10 spaces, then 10,00.
			int espacos = colunas - esq.length() - dir.length();
			if (espacos >= 1) {
				return esq + fnRepetir(' ', espacos) + dir;
			}
			if (dir.trim().isEmpty()) {
				return esq;
			}
			// When the two parts do not fit on one line, the right part moves to its own line,
			// aligned to the right.
			return esq + "\n" + fnRepetir(' ', Math.max(0, colunas - dir.length())) + dir;
		}
		if (partes.length == 3) {
			String esq = partes[0];
			String centro = partes[1];
			String dir = partes[2];
			// "*TITULO*" has empty sides, so it is centered and wrapped when it is longer than the
			// line.
			if (esq.isEmpty() && dir.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (String l : fnQuebrarLinhas(centro, colunas)) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(fnRepetir(' ', Math.max(0, (colunas - l.length()) / 2))).append(l);
				}
				return sb.toString();
			}
			int inicioCentro = (colunas - centro.length()) / 2;
			int inicioDir = colunas - dir.length();
			// The three parts are placed only when each gap is at least one space. Otherwise left
			// and center are joined and the line is aligned as two columns.
			if (inicioCentro >= esq.length() + 1 && inicioDir >= inicioCentro + centro.length() + 1) {
				return esq + fnRepetir(' ', inicioCentro - esq.length()) + centro
						+ fnRepetir(' ', inicioDir - inicioCentro - centro.length()) + dir;
			}
			return fnAlinharLinha(esq + " " + centro + "*" + dir, colunas);
		}
		// Quatro colunas ou mais: os espacos que sobram sao repartidos entre elas
		int total = 0;
		for (String p : partes) {
			total += p.length();
		}
		int vaos = partes.length - 1;
		int sobra = colunas - total;
		StringBuilder sb = new StringBuilder(partes[0]);
		for (int i = 1; i < partes.length; i++) {
			// Leftover spaces are shared out, with the first gaps taking one extra. Four parts
			// totalling 13 in 20 columns leave 7 spaces over 3 gaps, placed as 3, 2, 2. When
			// nothing is left over, each gap is one space and the line may run past the width.
			int espacos = sobra >= vaos ? sobra / vaos + (i <= sobra % vaos ? 1 : 0) : 1;
			sb.append(fnRepetir(' ', espacos)).append(partes[i]);
		}
		return sb.toString();
	}

	/**
	 * Escreve o texto no buffer em colunas: em cada linha, '*' separa esquerda, centro e direita
	 * ("TOTAL*10,00" alinha o valor a direita, "*TITULO*" centraliza). Linhas sem '*' maiores que a
	 * largura sao quebradas nas palavras; as que levam comandos da impressora vao como estao.
	 */
	public static void escreverPadrao(String texto, StringBuffer buffer, int colunas) {
		if (texto == null) {
			return;
		}
		// The -1 keeps trailing empty lines, so the number of newlines in the input is preserved.
		String[] linhas = texto.split("\n", -1);
		for (int i = 0; i < linhas.length; i++) {
			if (i > 0) {
				buffer.append("\n");
			}
			String linha = linhas[i];
			boolean comando = false;
			for (char c : linha.toCharArray()) {
				// Any control character other than CR or tab marks a line that carries printer
				// commands, and such a line is copied untouched so its bytes are not reflowed.
				if (c < 0x20 && c != '\r' && c != '\t') {
					comando = true;
					break;
				}
			}
			if (!comando && linha.contains(D_ASTERISCO)) {
				buffer.append(fnAlinharLinha(linha, colunas));
			} else if (!comando && colunas > 0 && linha.length() > colunas) {
				// Texto maior que a linha e quebrado nas palavras
				List<String> quebradas = fnQuebrarLinhas(linha, colunas);
				for (int k = 0; k < quebradas.size(); k++) {
					if (k > 0) {
						buffer.append("\n");
					}
					buffer.append(quebradas.get(k));
				}
			} else {
				buffer.append(linha);
			}
		}
	}

	/**
	 * Escreve um item de venda "codigo*descricao*quantidade*unidade*X*valor unitario*total": codigo
	 * e descricao numa linha (quebrada nas colunas), quantidade, unidade e valor unitario na
	 * seguinte, com o total a direita. Outro texto vai para escreverPadrao.
	 */
	public static void escrever(String texto, StringBuffer buffer, int colunas, Context context) {
		if (texto == null) {
			return;
		}
		String[] campos = texto.split("\\*", -1);
		// Fewer than seven fields means the text is not an item; fields after the seventh are
		// ignored.
		if (campos.length < 7) {
			escreverPadrao(texto, buffer, colunas);
			return;
		}
		for (String linha : fnQuebrarLinhas(campos[0] + " " + campos[1], colunas)) {
			buffer.append(linha).append("\n");
		}
		// For example, "1*CAFE*2*UN*X*3,00*6,00" gives "1 CAFE", then "2 UN X 3,00" with "6,00" at
		// the right margin. Each line ends with a newline, unlike escreverPadrao.
		String quantidade = campos[2] + " " + campos[3] + " " + campos[4] + " " + campos[5];
		buffer.append(fnAlinharLinha(quantidade + D_ASTERISCO + campos[6], colunas)).append("\n");
	}

	/* ------------------------------------------------------------------------------------
	 * PDF
	 * ------------------------------------------------------------------------------------ */

	/** PDF com o texto (ex.: o XML da nota) na pasta de arquivos, como nome + ".pdf". */
	public static int gerarPdf(String conteudo, String nomeArquivo, Context context) {
		return gerarPdf(conteudo, nomeArquivo, "", 0, context);
	}

	/**
	 * PDF do DANFE na pasta de arquivos. A linha com a marca QRCODE e trocada pela imagem do QR
	 * Code dos dados em qrCode, quando informados.
	 */
	public static int gerarPdf(String conteudo, String nomeArquivo, String qrCode, int layout, Context context) {
		try {
			String texto = conteudo == null ? "" : conteudo;
			BitMatrix matriz = null;
			if (!fnTaVazio(qrCode)) {
				Map<EncodeHintType, Object> dicas = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
				dicas.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				dicas.put(EncodeHintType.MARGIN, 1);
				// Asking for 0 x 0 lets the library return the matrix at its smallest size, one
				// pixel per module; the PDF scales it later.
				matriz = new MultiFormatWriter().encode(qrCode.trim(), BarcodeFormat.QR_CODE, 0, 0, dicas);
			}
			List<String> linhas = new ArrayList<String>();
			for (String linha : texto.replace("\r", "").split("\n", -1)) {
				StringBuilder sb = new StringBuilder();
				for (char c : retirarAcentuacao(linha).toCharArray()) {
					// Only printable ASCII is kept, which keeps the ISO-8859-1 content at one byte
					// per character.
					if (c >= 0x20 && c < 0x7f) {
						sb.append(c);
					}
				}
				String l = sb.toString();
				// Linhas longas (como o XML) sao quebradas na largura da pagina
				while (l.length() > 95) {
					linhas.add(l.substring(0, 95));
					l = l.substring(95);
				}
				linhas.add(l);
			}
			byte[] pdf = new PdfTexto(linhas, matriz).gerar();
			// ".pdf" is added unless the name already ends with it, ignoring case.
			String nome = nomeArquivo.toLowerCase(Locale.ROOT).endsWith(".pdf") ? nomeArquivo : nomeArquivo + ".pdf";
			if (fnGravarBytes(fnResolver(nome, fnDiretorioArquivos(context)), pdf) != 1) {
				throw new TelleviaException(-52, "Erro encontrado: Erros ao gravar arquivo [ " + nome + " ]");
			}
			return 1;
		} catch (TelleviaException e) {
			throw e;
		} catch (Exception e) {
			throw new TelleviaException(-1, "Erro encontrado: Erro ao gerar PDF [ " + e.getMessage() + " ]");
		}
	}

	/** PDF de paginas A4 com texto em Courier 8 e, opcionalmente, a imagem de um QR Code. */
	private static class PdfTexto {
		private static final int ALTURA_PAGINA = 842;
		private static final int LARGURA_PAGINA = 595;
		private static final int MARGEM = 36;
		private static final int ENTRELINHA = 10;
		private static final int LADO_QR = 120;

		private final List<String> linhas;
		private final BitMatrix qr;
		/**
		 * The entry at index i is PDF object number i+1, and every reference in the file uses that
		 * number.
		 */
		private final List<byte[]> objetos = new ArrayList<byte[]>();

		PdfTexto(List<String> linhas, BitMatrix qr) {
			this.linhas = linhas;
			this.qr = qr;
		}

		private static String fnEscapar(String s) {
			return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		}

		/**
		 * Returns the new object's number, which is its 1-based position.
		 */
		private int fnAdicionar(byte[] objeto) {
			objetos.add(objeto);
			return objetos.size();
		}

		byte[] gerar() throws IOException {
			// 1 catalogo, 2 paginas, 3 fonte, 4 imagem (opcional); depois conteudo e pagina
			objetos.add(null);
			objetos.add(null);
			fnAdicionar("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>".getBytes(StandardCharsets.ISO_8859_1));
			int imagem = 0;
			if (qr != null) {
				int w = qr.getWidth();
				int h = qr.getHeight();
				ByteArrayOutputStream dados = new ByteArrayOutputStream();
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						// One gray byte per module, 0 for black and 255 for white, with rows from
						// top to bottom.
						dados.write(qr.get(x, y) ? 0 : 255);
					}
				}
				byte[] pixels = dados.toByteArray();
				ByteArrayOutputStream obj = new ByteArrayOutputStream();
				obj.write(("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
						+ " /ColorSpace /DeviceGray /BitsPerComponent 8 /Length " + pixels.length + " >>\nstream\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				obj.write(pixels);
				obj.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
				imagem = fnAdicionar(obj.toByteArray());
			}
			List<Integer> paginas = new ArrayList<Integer>();
			StringBuilder conteudo = new StringBuilder();
			// In PDF, y grows upward, so writing starts at the top margin and moves down.
			int y = ALTURA_PAGINA - MARGEM;
			for (String linha : linhas) {
				boolean marcaQr = imagem != 0 && linha.trim().equals("QRCODE");
				int altura = marcaQr ? LADO_QR + ENTRELINHA : ENTRELINHA;
				// A new page starts when the next line, or the QR block, would cross the bottom
				// margin.
				if (y - altura < MARGEM) {
					paginas.add(fnPagina(conteudo.toString(), imagem));
					conteudo.setLength(0);
					y = ALTURA_PAGINA - MARGEM;
				}
				if (marcaQr) {
					y -= LADO_QR;
					// The cm matrix scales the unit image to 120 x 120 points and centers it at x
					// = (595 - 120) / 2 = 237.
					conteudo.append("q ").append(LADO_QR).append(" 0 0 ").append(LADO_QR).append(' ')
							.append((LARGURA_PAGINA - LADO_QR) / 2).append(' ').append(y).append(" cm /Im1 Do Q\n");
					y -= ENTRELINHA;
				} else {
					y -= ENTRELINHA;
					conteudo.append("BT /F1 8 Tf ").append(MARGEM).append(' ').append(y).append(" Td (")
							.append(fnEscapar(linha)).append(") Tj ET\n");
				}
			}
			// The last page is always added, so empty input still gives one blank page.
			paginas.add(fnPagina(conteudo.toString(), imagem));

			StringBuilder kids = new StringBuilder();
			for (Integer p : paginas) {
				kids.append(p).append(" 0 R ");
			}
			objetos.set(0, "<< /Type /Catalog /Pages 2 0 R >>".getBytes(StandardCharsets.ISO_8859_1));
			objetos.set(1, ("<< /Type /Pages /Kids [ " + kids + "] /Count " + paginas.size() + " >>").getBytes(StandardCharsets.ISO_8859_1));

			ByteArrayOutputStream saida = new ByteArrayOutputStream();
			saida.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
			int[] posicoes = new int[objetos.size()];
			for (int i = 0; i < objetos.size(); i++) {
				// The byte offset of each object is recorded for the xref table. ISO-8859-1 keeps
				// one byte per character, so the offsets match the text.
				posicoes[i] = saida.size();
				saida.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
				saida.write(objetos.get(i));
				saida.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			int xref = saida.size();
			// Entry 0 is the required head of the free list, so object n sits on line n of the
			// table.
			StringBuilder tabela = new StringBuilder("xref\n0 ").append(objetos.size() + 1).append("\n0000000000 65535 f \n");
			for (int pos : posicoes) {
				// Every entry is exactly 20 bytes: a 10-digit offset, a space, the generation, a
				// space, n, a space and a newline.
				tabela.append(String.format(Locale.ROOT, "%010d 00000 n \n", pos));
			}
			tabela.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			saida.write(tabela.toString().getBytes(StandardCharsets.ISO_8859_1));
			return saida.toByteArray();
		}

		private int fnPagina(String conteudo, int imagem) {
			byte[] bytes = conteudo.getBytes(StandardCharsets.ISO_8859_1);
			// /Length counts only the content bytes, not the stream keywords around them.
			int fluxo = fnAdicionar(("<< /Length " + bytes.length + " >>\nstream\n" + conteudo + "\nendstream").getBytes(StandardCharsets.ISO_8859_1));
			// Every page points to the same font object 3 and, when there is one, the same image
			// object.
			String recursos = "<< /Font << /F1 3 0 R >>" + (imagem != 0 ? " /XObject << /Im1 " + imagem + " 0 R >>" : "") + " >>";
			return fnAdicionar(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + LARGURA_PAGINA + " " + ALTURA_PAGINA
					+ "] /Resources " + recursos + " /Contents " + fluxo + " 0 R >>").getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	/* ------------------------------------------------------------------------------------
	 * E-mail
	 * ------------------------------------------------------------------------------------ */

	/** Envia o texto por SMTP (STARTTLS quando o servidor oferece), autenticado com conta e senha. */
	public static void sendEmail(String destinatario, String corpo, String servidor, final String conta, final String senha,
			String porta) {
		Properties propriedades = new Properties();
		propriedades.put("mail.smtp.host", servidor);
		propriedades.put("mail.smtp.port", porta);
		propriedades.put("mail.smtp.auth", "true");
		// STARTTLS is enabled for every port, and port 465 also turns on SSL from the start of the
		// connection.
		propriedades.put("mail.smtp.starttls.enable", "true");
		// Connection and read timeouts are 30 seconds each.
		propriedades.put("mail.smtp.connectiontimeout", "30000");
		propriedades.put("mail.smtp.timeout", "30000");
		if ("465".equals(porta == null ? "" : porta.trim())) {
			propriedades.put("mail.smtp.ssl.enable", "true");
		}
		// Session.getInstance builds a new session on every call; the Authenticator supplies the
		// account and password.
		Session sessao = Session.getInstance(propriedades, new jakarta.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(conta, senha);
			}
		});
		try {
			MimeMessage mensagem = new MimeMessage(sessao);
			// The account is both the login and the sender address.
			mensagem.setFrom(new InternetAddress(conta));
			// InternetAddress.parse accepts a comma-separated list, so several recipients can be
			// given in one string.
			mensagem.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));
			mensagem.setSubject("NFC-e emitida", "UTF-8");
			mensagem.setText(corpo, "UTF-8");
			Transport.send(mensagem);
		} catch (MessagingException e) {
			// Address and send failures become a TelleviaException with code -1 and the library's
			// message.
			throw new TelleviaException(-1, "Erro encontrado: Erro ao enviar email [ " + e.getMessage() + " ]");
		}
	}

	/* ------------------------------------------------------------------------------------
	 * Contadores da venda NFC-e
	 * ------------------------------------------------------------------------------------ */

	/** Numero do ultimo item lancado (os cancelados continuam contados). */
	public static int getContadorItens() {
		return iContadorItens;
	}

	public static String getContadorItens2String() {
		// Three digits, as in the persistence keys: 7 gives "007".
		return String.format(Locale.ROOT, "%03d", iContadorItens);
	}

	public static int getContadorPagamento() {
		return iContadorPagamento;
	}

	/** Itens lancados e nao cancelados. */
	public static int getTotalItens() {
		return iTotalItens;
	}

	public static void fnZerarContadorItem() {
		// Both item counters reset together; until this runs, new items keep numbering on from the
		// previous sale.
		iContadorItens = 0;
		iTotalItens = 0;
	}

	public static void fnZerarContadorPagamento() {
		// Until this runs, new payments keep numbering on from the previous sale.
		iContadorPagamento = 0;
	}
}

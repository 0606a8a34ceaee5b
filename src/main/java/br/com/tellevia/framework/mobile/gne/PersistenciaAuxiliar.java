/*
 * Keeps the records of the open NFC-e sale in a static sorted map, shared by every instance, and
 * mirrors that map to a text file. fnGerarPersistencia builds each XML group and picks its key. It
 * then calls fnGravarPersistencia, which stores the line and rewrites the whole file through
 * fnAtualizarPersistencia. The read, alter and remove methods work on one line by key, using the
 * string tag helpers in Utils. They change memory only, so the file catches up on the next write.
 * Every access to the map synchronizes on the map itself.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.nfce.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Xml_ElementosEnvioNFCe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registros da venda NFC-e em aberto. Cada linha e chave + "|" + XML, e a chave e o tipo, mais
 * "|" e o indice de tres digitos nos tipos com varias linhas:
 * <ul>
 * <li>"01": ide, emit e dest (abertura e identificacao do consumidor)</li>
 * <li>"02|001", "02|002"...: det de cada item (prod e imposto)</li>
 * <li>"03": total</li>
 * <li>"04": transp</li>
 * <li>"05|001"...: cada pagamento (detPag)</li>
 * <li>"06": infIntermed, infAdic e infRespTec (encerramento)</li>
 * </ul>
 * Os grupos XML sao gerados por Xml_ElementosEnvioNFCe a partir dos pares nome#valor; o
 * NFCe.fnGerarXMLEnvio junta as linhas na NF-e. As linhas ficam em memoria, compartilhadas por
 * todas as instancias, e copiadas no arquivo PersistenciaNFCe.txt da pasta de arquivos.
 */
public class PersistenciaAuxiliar {

	private static final String ARQUIVO = "PersistenciaNFCe.txt";

	/**
	 * The TreeMap keeps keys sorted, so "01" comes before "02|001" and "02|010" comes before "03".
	 * Zero-padded indexes make text order match numeric order, and the file is written in this
	 * order.
	 */
	private static final Map<String, String> linhas = new TreeMap<String, String>();
	/**
	 * Set by the last call that had a Context, so later writes and fnApagaArquivoPersistencia work
	 * without one. It is null until the first such call.
	 */
	private static File arquivoPersistencia = null;

	/** Chave da linha: tipo, ou tipo|indice com o indice em tres digitos ("1" vira "001"). */
	private static String fnChave(String tipo, String indice) {
		// A null or blank index means a single-line type such as "01" or "03".
		if (indice == null || indice.trim().isEmpty()) {
			return tipo;
		}
		String i = indice.trim();
		try {
			// Padding keeps the sort order: " 12" becomes "012" and sorts after "002". Locale.ROOT
			// keeps the digits ASCII.
			i = String.format(Locale.ROOT, "%03d", Integer.parseInt(i));
		} catch (NumberFormatException e) {
			// indice nao numerico fica como veio
		}
		return tipo + Utils.D_PIPE + i;
	}

	/** Parte XML da linha (o que vem depois da chave). */
	private static String fnXml(String chave, String linha) {
		String prefixo = chave + Utils.D_PIPE;
		// Stored lines begin with key|. A line without that prefix is returned whole.
		return linha.startsWith(prefixo) ? linha.substring(prefixo.length()) : linha;
	}

	public String fnRetornarLinhaPersistencia(String tipo, String indice) {
		synchronized (linhas) {
			String linha = linhas.get(fnChave(tipo, indice));
			// A missing line gives an empty string, never null.
			return linha == null ? "" : linha;
		}
	}

	/** Valor da tag na linha, ou "" quando a linha ou a tag nao existem. */
	public String fnRetornarValorPersistencia(String tipo, String indice, String tag) {
		synchronized (linhas) {
			String chave = fnChave(tipo, indice);
			String linha = linhas.get(chave);
			if (linha == null) {
				return "";
			}
			return Utils.fnRetornarValorTagXML(fnXml(chave, linha), tag);
		}
	}

	/** Troca o valor da tag na linha; 1 quando trocou, -1 quando a linha ou a tag nao existem. */
	public int fnAlterarValorPersistencia(String tipo, String indice, String tag, String valor) {
		synchronized (linhas) {
			String chave = fnChave(tipo, indice);
			String linha = linhas.get(chave);
			if (linha == null) {
				return -1;
			}
			String xml = fnXml(chave, linha);
			// fnRemoverTagXML is used here only to test for the tag. A null result means the tag
			// or its closing tag is absent, and the line is left as it was.
			if (Utils.fnRemoverTagXML(xml, tag) == null) {
				return -1;
			}
			// The key prefix is put back because fnXml stripped it off.
			linhas.put(chave, chave + Utils.D_PIPE + Utils.fnAlterarValorTagXML(xml, tag, valor));
			return 1;
		}
	}

	/** Tira a tag (com o conteudo) da linha; 1 quando tirou, -1 quando nao havia. */
	public int fnRemoverValorPersistencia(String tipo, String indice, String tag) {
		synchronized (linhas) {
			String chave = fnChave(tipo, indice);
			String linha = linhas.get(chave);
			if (linha == null) {
				return -1;
			}
			String novo = Utils.fnRemoverTagXML(fnXml(chave, linha), tag);
			if (novo == null) {
				return -1;
			}
			linhas.put(chave, chave + Utils.D_PIPE + novo);
			return 1;
		}
	}

	/** Tira a linha; um item tirado deixa de contar em getTotalItens. */
	public int fnRemoverLinhaPersistencia(String tipo, String indice) {
		synchronized (linhas) {
			if (linhas.remove(fnChave(tipo, indice)) == null) {
				return -1;
			}
			// Only the count of live items drops. iContadorItens keeps its value, so the next item
			// still gets a new index and never reuses the removed key. The > 0 guard stops the
			// total from going negative.
			if ("02".equals(tipo) && Utils.iTotalItens > 0) {
				Utils.iTotalItens--;
			}
			return 1;
		}
	}

	/** Troca a linha inteira; a chave e posta na frente quando a linha nova nao a traz. */
	public int fnAlterarLinhaPersistencia(String tipo, String indice, String linha) {
		synchronized (linhas) {
			String chave = fnChave(tipo, indice);
			// Only an existing key can be replaced; adding a new key goes through
			// fnGravarPersistencia.
			if (!linhas.containsKey(chave) || linha == null) {
				return -1;
			}
			// Adding the prefix keeps the stored form key|XML whether the caller passes the full
			// line or only the XML.
			linhas.put(chave, linha.startsWith(chave + Utils.D_PIPE) ? linha : chave + Utils.D_PIPE + linha);
			return 1;
		}
	}

	/** Grava a linha na chave e atualiza o arquivo. */
	public int fnGravarPersistencia(String chave, String linha, Context context) {
		synchronized (linhas) {
			// The lock covers only the put. The file write takes the lock again on its own while
			// it copies the lines.
			linhas.put(chave, linha);
		}
		return fnAtualizarPersistencia(context);
	}

	/**
	 * Gera o grupo XML do tipo a partir dos pares nome#valor e grava a linha: 1 abertura e
	 * consumidor, 2 item, 3 totais, 4 transporte, 5 pagamento, 6 encerramento. Itens e pagamentos
	 * avancam os contadores e recebem o indice seguinte.
	 */
	public int fnGerarPersistencia(String[] campos, int tipo, Context context) {
		Xml_ElementosEnvioNFCe xml = (Xml_ElementosEnvioNFCe) Objetos.getInstance(42);
		String chave;
		String grupo;
		switch (tipo) {
			case 1:
				// Fixed keys (01, 03, 04, 06) replace any earlier line of the same type.
				chave = "01";
				grupo = xml.fnGerarIde(context) + xml.fnGerarEmit(context) + xml.fnGerarDest(campos);
				break;
			case 2:
				// The group is built before the counters move, so an exception from fnGerarDet
				// leaves them unchanged. The first item gets the key "02|001".
				grupo = xml.fnGerarDet(campos, context);
				Utils.iContadorItens++;
				Utils.iTotalItens++;
				chave = fnChave("02", String.valueOf(Utils.iContadorItens));
				break;
			case 3:
				chave = "03";
				grupo = xml.fnGerarTotal(campos, context);
				break;
			case 4:
				chave = "04";
				grupo = xml.fnGerarTransp(campos, context);
				break;
			case 5:
				grupo = xml.fnGerarPag(campos, context);
				// Payments have no separate live total; only iContadorPagamento advances, so the
				// first payment becomes "05|001".
				Utils.iContadorPagamento++;
				chave = fnChave("05", String.valueOf(Utils.iContadorPagamento));
				break;
			case 6:
				chave = "06";
				grupo = xml.fnGerarInfIntermed(context) + xml.fnGerarEncerramento(campos, context) + xml.fnGerarInfRespTec(context);
				break;
			default:
				return -1;
		}
		// Returns the result of fnAtualizarPersistencia: 1 also when no file is known yet, and -1
		// when the write failed. In both cases the line stays in memory.
		return fnGravarPersistencia(chave, chave + Utils.D_PIPE + grupo, context);
	}

	/** Copia todas as linhas no arquivo de persistencia; 1, ou -1 se nao conseguiu gravar. */
	public int fnAtualizarPersistencia(Context context) {
		if (context != null) {
			// Every call with a Context resolves the file again, so it always follows the current
			// folder from fnDiretorioArquivos.
			arquivoPersistencia = new File(Utils.fnDiretorioArquivos(context), ARQUIVO);
		}
		// No Context has ever been given, so there is nowhere to write. It returns 1 as if the
		// write had succeeded.
		if (arquivoPersistencia == null) {
			return 1;
		}
		StringBuilder sb = new StringBuilder();
		// Lines are copied under the lock and written after it is released. Each line ends in
		// CRLF, and the whole file is replaced rather than appended to.
		synchronized (linhas) {
			for (String linha : linhas.values()) {
				sb.append(linha).append("\r\n");
			}
		}
		return Utils.fnGravarBytes(arquivoPersistencia, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void fnApagaArquivoPersistencia() {
		if (arquivoPersistencia != null && arquivoPersistencia.exists()) {
			// Only the file is removed; the lines in memory stay until fnZerarPersistenciaMemoria.
			// The result of delete is ignored.
			arquivoPersistencia.delete();
		}
	}

	public void fnZerarPersistenciaMemoria() {
		synchronized (linhas) {
			// Clears the lines but not the Utils counters; fnZerarContadorItem and
			// fnZerarContadorPagamento reset those.
			linhas.clear();
		}
	}
}

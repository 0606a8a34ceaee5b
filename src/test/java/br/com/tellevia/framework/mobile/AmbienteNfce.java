/*
 * Shared setup for the facade's NFC-e tests. The constructor starts a gateway and a loopback
 * printer on free ports, points the default link's PORT and the stored server address at them, and
 * writes the emitter and environment settings. fachada opens facades and keeps track of them, so
 * parar can close each one before stopping both servers. The helpers then sell and pay one item,
 * close it expecting the licence failure, read the key, query fields, read gateway warnings and
 * collect printed text.
 */
package br.com.tellevia.framework.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.tellevia.framework.mobile.comunicacao.AComunicacao;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import gatewaylocal.GatewayLocal;
import impressoraloopback.ImpressoraLoopback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Ambiente das provas de NFC-e da fachada: o gateway local e a impressora loopback, ambos em
 * 127.0.0.1, alcancados pelas configuracoes do proprio codigo (CONFIGURACAO\EnderecoServidor e a
 * porta da comunicacao padrao). Emitente em RS, ambiente de homologacao.
 *
 * A verificacao de licenca (ITServiceWs) continua valendo: o host dela nao resolve nesta maquina, e
 * depois que o gateway aceita uma nota, um cancelamento, uma inutilizacao ou um descarte,
 * enviarDadosEmissao lanca TelleviaException(-1). As provas conferem essa resposta e seguem dali pelos
 * metodos do proprio codigo.
 */
final class AmbienteNfce {

	static final String CNPJ = "12345678000195";
	/** Inicio da mensagem da verificacao de licenca quando o host dela nao resolve. */
	static final String LICENCA = "Erro ao obter a resposta do webservice [";

	final Context context = RuntimeEnvironment.getApplication();
	final GatewayLocal gateway;
	final ImpressoraLoopback impressora;
	/**
	 * Every facade handed out is kept here so that parar can close its link.
	 */
	private final List<TelleviaMobile> fachadas = new ArrayList<TelleviaMobile>();
	/**
	 * Collects printed text within a single impressoAte call; it is always emptied before that
	 * call returns.
	 */
	private final StringBuilder impresso = new StringBuilder();

	AmbienteNfce() throws IOException {
		gateway = GatewayLocal.iniciar(0);
		impressora = new ImpressoraLoopback(0).iniciar();
		// COMUNICACAO_PADRAO is static and shared, so this port reaches every facade opened later,
		// including those of other tests in the same process.
		AComunicacao.COMUNICACAO_PADRAO.setParameter("PORT", String.valueOf(impressora.getPorta()));
		Utils.RegAlterarValor("CONFIGURACAO\\EmpPK", "EMPPK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\EmpCK", "EMPCK-TESTE", 1, context);
		Utils.RegAlterarValor("CONFIGURACAO\\TipoAmbiente", "2", 1, context);
		Utils.RegAlterarValor("EMIT\\CNPJ", CNPJ, 1, context);
		Utils.RegAlterarValor("EMIT\\ENDEREMIT\\UF", "RS", 1, context);
		// "/arecepcao.aspx" is appended to the gateway's base address to form the stored server
		// address.
		Utils.RegAlterarValor("CONFIGURACAO\\EnderecoServidor", gateway.getEndereco() + "/arecepcao.aspx", 1, context);
	}

	/** Fachada com a comunicacao padrao aberta na impressora loopback. */
	TelleviaMobile fachada(boolean trataExcecao) {
		TelleviaMobile tm = new TelleviaMobile(context, "FRAMEWORK",
				"@FRAMEWORK(TRATAEXCECAO=" + (trataExcecao ? "TRUE" : "FALSE") + ")");
		// iniciarComunicacao reports success with 0, while the NFC-e calls below report it with 1.
		assertEquals(0, tm.iniciarComunicacao());
		fachadas.add(tm);
		return tm;
	}

	void parar() {
		for (TelleviaMobile tm : fachadas) {
			// Each facade's link is closed while the printer it points at is still running.
			tm.fecharComunicacao();
		}
		gateway.parar();
		impressora.parar();
	}

	/** Abre a venda, vende um item, totaliza e paga em dinheiro. */
	static void venderUmItem(TelleviaMobile tm, String valor) {
		// Pays exactly the sale value, so no change is due.
		venderUmItem(tm, valor, valor);
	}

	/** Como venderUmItem(tm, valor), pagando o valor pago em dinheiro. */
	static void venderUmItem(TelleviaMobile tm, String valor, String pago) {
		assertEquals(1, tm.aCFAbrir_NFCe("", "", "", "", "", "", "", "", ""));
		assertEquals(1, tm.aCFVender_NFCe("F", "1.000", valor, "D$", "0.00", "001", "UN", "Refrigerante lata"));
		assertEquals(1, tm.aCFTotalizar_NFCe("D$", "0.00"));
		assertEquals(1, tm.aCFEfetuarPagamento_NFCe("01", pago));
	}

	/**
	 * Encerra a venda paga. O gateway autoriza a nota e a verificacao de licenca barra o resto: a
	 * fachada responde -1 (devolvido ou lancado, conforme TRATAEXCECAO). Devolve a chave da nota.
	 */
	String encerrarBarradoNaLicenca(TelleviaMobile tm) {
		try {
			// With TRATAEXCECAO=FALSE the -1 comes back as the return value; with TRUE it arrives
			// as a TelleviaException, whose code and message are checked instead. Either way the
			// method goes on to read the key.
			assertEquals(-1, tm.tCFEncerrar_NFCe(""));
		} catch (TelleviaException e) {
			assertEquals(-1, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().startsWith(LICENCA));
		}
		return chave();
	}

	/** Chave de acesso da ultima nota gerada (NFCE\ChaveAcesso). */
	String chave() {
		return Utils.pesquisarValor("NFCE\\ChaveAcesso", 1, context);
	}

	String arquivo(String nome) {
		return Utils.fnLerArquivoTexto(nome, context);
	}

	/** Campos da nota pela chave, na consulta ao gateway; a resposta fica em RetornoWS.xml. */
	static String consultar(TelleviaMobile tm, String chave, String campos) {
		char[] retorno = new char[4000];
		assertEquals(1, tm.rRetornarInformacao_NFCe("CHAVE", "", "", "", chave, campos, retorno));
		// trim also drops the unused '\0' tail of the 4000-character buffer, because trim removes
		// every character up to U+0020.
		return new String(retorno).trim();
	}

	/** Codigo e descricao do ultimo retorno do gateway, como rAvisoErro_NFCe os entrega. */
	static String aviso(TelleviaMobile tm) {
		char[] codigo = new char[20];
		char[] descricao = new char[300];
		assertEquals(1, tm.rAvisoErro_NFCe(codigo, descricao));
		// Both buffers are trimmed the same way, so the result is the code, one space, then the
		// description.
		return new String(codigo).trim() + " " + new String(descricao).trim();
	}

	/**
	 * O texto impresso desde a ultima leitura, esperando (no maximo 10 s) ate ele conter o fim
	 * esperado: a impressora loopback recebe em outra thread.
	 */
	String impressoAte(String fim) throws InterruptedException {
		// Deadline 10 s ahead; with 20 ms sleeps this gives about 500 polls before giving up.
		long limite = System.currentTimeMillis() + 10000;
		impresso.append(impressora.lerImpressao());
		while (impresso.indexOf(fim) < 0 && System.currentTimeMillis() < limite) {
			Thread.sleep(20);
			impresso.append(impressora.lerImpressao());
		}
		String texto = impresso.toString();
		// The buffer is cleared before the assert, so a failed wait leaves no text behind for the
		// next call.
		impresso.setLength(0);
		assertTrue("impresso sem [" + fim + "]: " + texto, texto.contains(fim));
		return texto;
	}

	/** O grupo det do item n do XML da nota. */
	static String item(String xml, int n) {
		int inicio = xml.indexOf("<det nItem=\"" + n + "\">");
		assertTrue("item " + n + " ausente", inicio >= 0);
		// Takes the first det with that nItem; + 6 is the length of "</det>", so the closing tag
		// is included. For example, an opening tag at 100 and "</det>" at 300 give the substring
		// 100..306.
		return xml.substring(inicio, xml.indexOf("</det>", inicio) + 6);
	}
}

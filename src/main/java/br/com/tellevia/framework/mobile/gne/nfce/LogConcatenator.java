package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Acrescenta o ultimo trecho [inicio, fim) do texto ao StringBuilder e devolve o texto completo.
 */
public class LogConcatenator {

	public static String a(String texto, int inicio, int fim, StringBuilder sb) {
		return ArgLogBuilder.a(texto, inicio, fim, sb, "").toString();
	}
}

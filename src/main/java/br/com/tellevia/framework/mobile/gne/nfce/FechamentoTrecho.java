/*
 * Ends a chain of AcrescimoTrecho calls by adding the last slice with an empty separator and
 * turning the builder into text.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Acrescenta o ultimo trecho [inicio, fim) do texto ao StringBuilder e devolve o texto completo.
 */
public class FechamentoTrecho {

	public static String fechar(String texto, int inicio, int fim, StringBuilder sb) {
		return AcrescimoTrecho.acrescentar(texto, inicio, fim, sb, "").toString();
	}
}

/*
 * Appends through AcrescimoQuatroPartes, changing sb in place, then returns its whole text.
 */
package br.com.tellevia.framework.mobile;

/**
 * Acrescenta quatro partes ao StringBuilder e devolve o texto completo.
 */
public class FechamentoQuatroPartes {

	public static String fechar(StringBuilder sb, String a, String b, String c, String d) {
		return AcrescimoQuatroPartes.acrescentar(sb, a, b, c, d).toString();
	}
}

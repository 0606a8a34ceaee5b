/*
 * Appends to the given builder in place and returns that same object, so calls can chain.
 */
package br.com.tellevia.framework.mobile;

/**
 * Acrescenta quatro partes ao StringBuilder e o devolve, para os appends seguintes.
 */
public class AcrescimoQuatroPartes {

	public static StringBuilder acrescentar(StringBuilder sb, String a, String b, String c, String d) {
		return sb.append(a).append(b).append(c).append(d);
	}
}

/*
 * Copies texto[inicio, fim) and then the separator onto the builder, and returns that same builder
 * so calls can be chained; indices out of range make substring throw.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Acrescenta o trecho [inicio, fim) do texto e um separador ao StringBuilder, e o devolve (usado
 * para formatar CNPJ, data, hora e chave de acesso).
 */
public class AcrescimoTrecho {

	public static StringBuilder acrescentar(String texto, int inicio, int fim, StringBuilder sb, String separador) {
		return sb.append(texto.substring(inicio, fim)).append(separador);
	}
}

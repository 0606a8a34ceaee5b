/*
 * Finishes a tag already held in the builder by appending the value formatted through
 * Utils.fnFormatarValor, and returns the whole builder as text.
 */
package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Completa a tag "nome#" com o valor formatado por fnFormatarValor (por exemplo "%.2f") e
 * devolve o texto.
 */
public class TagComValor {

	public static String completar(double valor, Utils utils, String formato, StringBuilder tag) {
		return tag.append(utils.fnFormatarValor(formato, valor)).toString();
	}
}

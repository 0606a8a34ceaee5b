package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Completa a tag "nome#" com o valor formatado por fnFormatarValor (por exemplo "%.2f") e
 * devolve o texto.
 */
public class NumberTagFormatter {

	public static String format(double valor, Utils utils, String formato, StringBuilder tag) {
		return tag.append(utils.fnFormatarValor(formato, valor)).toString();
	}

	public static String a(double valor, Utils utils, String formato, StringBuilder tag) {
		return format(valor, utils, formato, tag);
	}

	public static String appendFormatted(double valor, Utils utils, String formato, StringBuilder tag) {
		return format(valor, utils, formato, tag);
	}
}

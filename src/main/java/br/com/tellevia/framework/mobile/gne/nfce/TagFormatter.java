package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * Mesmo trabalho de NumberTagFormatter.format: tag + valor formatado.
 */
public class TagFormatter {

	public static String formatTag(double valor, Utils utils, String formato, StringBuilder tag) {
		return NumberTagFormatter.format(valor, utils, formato, tag);
	}
}

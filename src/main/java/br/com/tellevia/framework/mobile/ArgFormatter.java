package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de ValueFormatter.format: prefixo + valor.
 */
public class ArgFormatter {

	public static String format(String prefixo, int valor) {
		return ValueFormatter.format(prefixo, valor);
	}
}

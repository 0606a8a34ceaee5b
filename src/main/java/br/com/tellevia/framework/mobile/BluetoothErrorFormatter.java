package br.com.tellevia.framework.mobile;

/**
 * Mesmo trabalho de ErrorMessages.build: prefixo + mensagem da excecao + sufixo.
 */
public class BluetoothErrorFormatter {

	public static String format(Throwable e, StringBuilder prefixo, String sufixo) {
		return ErrorMessages.build(e, prefixo, sufixo);
	}
}

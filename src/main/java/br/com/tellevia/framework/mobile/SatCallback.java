/*
 * Has one method, so a lambda can receive the returned XML text.
 */
package br.com.tellevia.framework.mobile;

/**
 * Recebe o XML de retorno do SAT depois de uma venda ou de um cancelamento.
 */
public interface SatCallback {

	void XmlRetorno(String xml);
}

/*
 * Gets the id and the content through separate calls, each as a String.
 */
package br.com.brirelor.tectoy;

/**
 * Recebe o identificador e o conteúdo lidos de uma tag/cartão NFC.
 */
public interface TecToyNfcCallback {
    void retornarId(String id);

    void retornarValor(String valor);
}

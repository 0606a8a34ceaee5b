/*
 * Has a single method, so a lambda can implement it.
 */
package br.com.brirelor.tectoy;

/**
 * Recebe o código lido pelo scanner iniciado em {@link TecToy#iniciarScanner(TecToyScannerCallback)}.
 */
public interface TecToyScannerCallback {
    void retornarCodigo(String codigo);
}

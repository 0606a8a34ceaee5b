/*
 * Gets the stored name already split into two Strings on success, or only an error text.
 */
package br.com.brirelor.tectoy;

/**
 * Recebe o resultado do reconhecimento facial: os dois campos do nome cadastrado, ou a mensagem de erro.
 */
public interface TecToyReconhecimentoFacialCallback {
    void retoroSucesso(String campo1, String campo2);

    void retoroErro(String mensagem);
}

/*
 * Both values arrive as Strings, so callers parse the weight themselves.
 */
package br.com.brirelor.tectoy;

import java.util.Map;

/**
 * Recebe a leitura da balança: chaves "peso" e "estabilizado" ("true"/"false").
 */
public interface TectoyBalancaCallback {
    void retornaPeso(Map<String, String> peso);
}

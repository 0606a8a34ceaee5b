/*
 * Seven led colours, the values ligarLedStatus and loopLigarStatus accept.
 */
package br.com.brirelor.tectoy;

/**
 * Cores do led de status (K2 e K2 Mini).
 */
public enum CorLed {
    BRANCO,
    VERMELHO,
    AZUL,
    VERDE,
    AMARELO,
    CIANO,
    MAGENTA
}

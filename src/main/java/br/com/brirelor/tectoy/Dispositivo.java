/*
 * Eleven model constants, DESCONHECIDO first; ordinal() follows declaration order, so reordering
 * them changes any stored ordinal.
 */
package br.com.brirelor.tectoy;

/**
 * Modelos de equipamento atendidos por TecToy; o modelo decide quais recursos existem
 * (guilhotina, gaveta, display, scanner, led, NFC, ligação USB da impressora).
 */
public enum Dispositivo {
    DESCONHECIDO,
    V2,
    V2_PRO,
    T2S,
    T2_MINI,
    D2S,
    D2_MINI,
    L2s,
    L2Ks,
    K2,
    K2_MINI
}

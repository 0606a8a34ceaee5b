/*
 * Lists the states a DRS frame reader moves through, from VOID to DONE.
 */
package drs;

/**
 * Estados do reconhecimento de um quadro DRS: "smx" (SATD, SATM, SATX), a quebra de linha que o
 * segue (CARRIAGE_RETURN, LF), as linhas de cabeçalho (LF, HEADER_CARRIAGE_RETURN), o conteúdo
 * (TRAILERS) e o quadro completo (DONE).
 */
public enum ParserState {
    /**
     * Starting state, and the state reset() puts a frame back into.
     */
    VOID,
    SATD,
    SATM,
    SATX,
    CARRIAGE_RETURN,
    LF,
    HEADER_CARRIAGE_RETURN,
    TRAILERS,
    DONE
}

/*
 * Adds a numeric code to the message; getCode returns it as given, and TecToyExceptionFactory also
 * attaches the original failure as cause.
 */
package br.com.brirelor.tectoy;

/**
 * Erro dos recursos TecToy: um código negativo (-5xx) e a mensagem. Não verificada, pois TecToy e
 * TecToyService a lançam e relançam sem cláusula throws.
 */
public class TecToyException extends RuntimeException {

    private final int code;

    public TecToyException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

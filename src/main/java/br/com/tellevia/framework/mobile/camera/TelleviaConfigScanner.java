/*
 * Holds the scanner options with their defaults and changes one option per key/value call; an
 * unknown key leaves every option as it was.
 */
package br.com.tellevia.framework.mobile.camera;

/**
 * Scanner settings. TelleviaScanner fills them from the "@SCAN(CHAVE=VALOR;...)" text, one
 * defineConfiguracao call per pair, with the key in upper case. Keys: TRATAEXCECAO (TRUE throws
 * errors instead of returning -1), IDBEEP (raw resource id of the beep sound, 0 = silent), BEEP
 * (TRUE/FALSE), VIBRAR (TRUE/FALSE), TIPOCODIGO (comma list of zxing BarcodeFormat names) and
 * COPIAR (TRUE copies the result to the clipboard). Other keys are ignored.
 */
public class TelleviaConfigScanner {

    /**
     * Defaults that apply when a key never arrives: no rethrow, beep id 0, beep on, vibration off,
     * no format list and no clipboard copy.
     */
    public boolean trataExcecao = false;
    public int idBeepCode = 0;
    public boolean playBeepOnDecoded = true;
    public boolean vibrateOnDecoded = false;
    public String tipoCodigo = null;
    public boolean copyToClipboard = false;

    /**
     * A boolean value is true when it starts with TRUE in any case, the same test inicializar
     * applies to TRATAEXCECAO in the raw text.
     */
    public void defineConfiguracao(String chave, String valor) {
        // The string switch matches exactly and case-sensitively, and a null key throws
        // NullPointerException.
        switch (chave) {
            case "TRATAEXCECAO":
                this.trataExcecao = verdadeiro(valor);
                break;
            case "IDBEEP":
                // A non-numeric value throws NumberFormatException and leaves the previous id in
                // place.
                this.idBeepCode = Integer.parseInt(valor);
                break;
            case "BEEP":
                this.playBeepOnDecoded = verdadeiro(valor);
                break;
            case "VIBRAR":
                this.vibrateOnDecoded = verdadeiro(valor);
                break;
            case "TIPOCODIGO":
                // Kept as the raw text, without splitting it or checking the names.
                this.tipoCodigo = valor;
                break;
            case "COPIAR":
                this.copyToClipboard = verdadeiro(valor);
                break;
            default:
                break;
        }
    }

    private static boolean verdadeiro(String valor) {
        // Prefix test, so "true" and "TRUE1" give true and "yes" gives false; a null value throws
        // NullPointerException.
        return valor.toUpperCase().startsWith("TRUE");
    }
}

/*
 * Collects in one contract every device feature TecToy calls: printer, customer display, scanner,
 * NFC, card reader commands, status led, depth camera with face recognition, and scale. Results of
 * long operations come back through the callback interfaces passed in. The card reader calls
 * return an int and work on arrays the caller allocates.
 */
package br.com.brirelor.tectoy.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;

import br.com.brirelor.tectoy.CorLed;
import br.com.brirelor.tectoy.StatusImpressora;
import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;
import br.com.brirelor.tectoy.TecToyNfcCallback;
import br.com.brirelor.tectoy.TecToyReconhecimentoFacialCallback;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import br.com.brirelor.tectoy.TectoyBalancaCallback;

/**
 * Recursos do equipamento usados por {@link br.com.brirelor.tectoy.TecToy}; implementado por
 * {@link TecToyService}. Os erros chegam como TecToyException.
 */
public interface TecToyServices {

    // impressora
    StatusImpressora statusImpressora();

    /**
     * Overloaded for text and for ready-made command bytes, such as those BytesUtil builds.
     */
    boolean imprimir(String conteudo);

    boolean imprimir(byte[] data);

    boolean imprimirImagem(Bitmap imagem, boolean corte);

    void imprimirBMP(String caminho);

    void imprimirQrCode(String data, String nivelCorrecao, int tamanho);

    void acionarGuilhotina();

    void posicionarEtiqueta();

    void finalEtiqueta();

    void abrirGaveta();

    boolean gavetaAberta();

    // display do cliente
    void limparDisplay();

    void escreveDisplay(String texto);

    void escreveDisplay(String linha1, String linha2);

    void bmpDisplay(Bitmap bitmap);

    void qrCodeDisplay(String data);

    // scanner
    void iniciarScanner(TecToyScannerCallback callback);

    void pararScanner();

    String modeloScanner();

    void configLeitor();

    // NFC
    void iniciarNFC(TecToyNfcCallback callback, Intent intent);

    /**
     * Two entry points: one with a callback and the starting intent, one with neither.
     */
    void iniciarNFC();

    /**
     * With onResume and onPause, this passes on objects that only the hosting Activity holds: its
     * new intents, itself and a PendingIntent.
     */
    void newIntent(Intent i);

    void onResume(Activity activity, PendingIntent pendingIntent);

    void onPause(Activity activity);

    void escreverNFC(String data);

    // cartões Mifare (K2)
    int rfCard(byte[] btCType, byte[] btSnr);

    /**
     * Like the other card reader calls, this returns an int and takes arrays the caller creates,
     * so their sizes are the caller's choice.
     */
    int rfAuthEntication(int key_num, byte[] pKey);

    int rfRead(int block_num, byte[] pData);

    int rfWrite(int block_num, byte[] pData);

    int rfInitVal(int block_num, int value);

    int rfReadVal(int block_num, int[] pValue);

    int rfIncrement(int block_num, int value);

    int rfDecrement(int block_num, int value);

    int rfhalt();

    int readSBInfo(byte[] pDataInfo, byte[] pData);

    int readNAN(int mode, byte[] pData, byte[] pDataInfo, byte[] pUid);

    int getEMID(byte[] pData, byte[] pDataInfo);

    int getCPUCardState(byte[] pData);

    int beep(int delay);

    // led de status (K2, K2 Mini)
    void ligarLedStatus(CorLed corLed);

    void desligarLedStatus();

    void loopLigarStatus(CorLed corLed, int intervalo);

    // câmera de profundidade e reconhecimento facial (K2)
    void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback);

    void enviarImagemBiometria(Bitmap bitmap, TecToyReconhecimentoFacialCallback callback);

    /**
     * Has no callback and returns void, so only a thrown TecToyException reports a failed
     * registration.
     */
    void cadastrarImagemBiometria(Bitmap bitmap, String nome, String codigo);

    // balança
    void iniciarBalanca(String ip, String porta);

    /**
     * The weight comes back through the callback as the map described on TectoyBalancaCallback.
     */
    void lerPeso(TectoyBalancaCallback callback);

    /**
     * Every product field, tara and price included, is a String, so formatting is the caller's
     * job.
     */
    void cadProdutoBalanca(String cod, String descricao, String tecla, String tara, String validade, String unidade, String price);

    String dataHoraBalanca();

    String macBalanca();
}

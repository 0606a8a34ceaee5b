/*
 * Exposes one front end over a TecToyServices back end built for a chosen Dispositivo, covering
 * printing, card reading, NFC, customer display, status LED, scanner, cash drawer, scale and face
 * biometrics. Each public method forwards its arguments to the matching service call and returns
 * its result. Any TecToyException is rethrown unchanged, so callers see the service's own error.
 * The constructor is the only place the service is created, and it also publishes the instance
 * through a static field that getInstance reads. The only local processing is in image printing
 * from a file path, which decodes the file and widens the bitmap before handing it over.
 */
package br.com.brirelor.tectoy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import br.com.brirelor.tectoy.service.TecToyService;
import br.com.brirelor.tectoy.service.TecToyServices;

public class TecToy {

    /**
     * Set once in the constructor and shared by every forwarding method. None of them check it for
     * null, since the constructor either assigns it or throws.
     */
    private final TecToyServices service;

    /**
     * Holds the most recently constructed instance. It is assigned only after the service was
     * created, so a failed construction leaves any earlier value in place.
     */
    static TecToy myObject;
    /**
     * Creating the service may throw TecToyException. It propagates to the caller and no instance
     * is published.
     */
    public TecToy(Dispositivo tecToy, Context context) {

        try {
            service = new TecToyService(context, tecToy);
            myObject = this;
        } catch (TecToyException e) {
            throw e;
        }
    }


    /**
     * Stretches the image horizontally so its width becomes the next multiple of 8 strictly above
     * the original, keeping the height. For width 380: 380/8 = 47, (47+1)*8 = 384, ratio 384/380 ≈
     * 1.0105. A width already divisible by 8 still grows, so 384 becomes 392. The result is a new
     * filtered bitmap.
     */
    private Bitmap scaleImage(Bitmap im){
        int largura = im.getWidth();
        int altura = im.getHeight();

        // Integer division truncates before the +1, so the target always exceeds the width. The
        // cast makes the final division by largura a float division, keeping the fractional ratio.
        float ratio = (float) (((largura/8)+1)*8)/largura;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio,1);

        Bitmap resizedBitmap = Bitmap.createBitmap(im, 0,0,largura,altura,matrix, true);

        return resizedBitmap;
    }


    /**
     * Returns null until a TecToy has been constructed. After several constructions it returns the
     * last one.
     */
    public static TecToy getInstance() {
        return myObject;
    }


    public StatusImpressora statusImpressora() {
        return service.statusImpressora();
    }

    public int beep(int k){

        try
        {
            return service.beep(k);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void finalEtiqueta(){
        try
        {
            service.finalEtiqueta();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void imprimir(String txt){

        try
        {
            service.imprimir(txt);
        } catch (TecToyException e) {
            throw e;
        }
    }


    public void imprimir(byte[] texto){

        try
        {
            service.imprimir(texto);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void imprimirBMP(String b){
        try
        {
            service.imprimirBMP(b);
        } catch (TecToyException e) {
            throw e;
        }
    }

    /**
     * Always passes true for the cut flag; the two-argument overload lets the caller choose it.
     */
    public boolean imprimirImagem(String endereco_imagem) {

        try
        {

            BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
            bitmapFatoryOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            bitmapFatoryOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;

            // decodeFile returns null when the path cannot be read or decoded. scaleImage then
            // fails with a NullPointerException rather than a TecToyException.
            Bitmap bm = BitmapFactory.decodeFile(endereco_imagem);
            Bitmap newbm = scaleImage(bm);
            return service.imprimirImagem(newbm,true);
        } catch (TecToyException e) {
            throw e;
        }

    }

    /**
     * Takes the same decode-and-widen path as the one-argument overload, with sobraCorte passed
     * through to the service.
     */
    public boolean imprimirImagem(String endereco_imagem, boolean sobraCorte) {

        try
        {

            BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
            bitmapFatoryOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
            bitmapFatoryOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;

            Bitmap bm = BitmapFactory.decodeFile(endereco_imagem);
            Bitmap newbm = scaleImage(bm);
            return service.imprimirImagem(newbm, sobraCorte);
        } catch (TecToyException e) {
            throw e;
        }

    }
    public void imprimirQrCode(String codigo, String nivelCorrecao, int tamanhoQrCode){

        try
        {
            service.imprimirQrCode(codigo, nivelCorrecao, tamanhoQrCode);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void posicionarEtiqueta(){

        try
        {
            service.posicionarEtiqueta();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void configLeitor(){
        service.configLeitor();
    }

    /**
     * The byte arrays are passed as is, so any writes the service makes into nan or msgSetor are
     * visible to the caller. The int is the service's return value, unchanged.
     */
    public int readNAN(int setor, byte[]key , byte[]nan, byte[]msgSetor)
    {
        try
        {
            return service.readNAN(setor, key, nan, msgSetor);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfAuthEntication(int SectorNum, byte[] key)
    {
        try
        {
            return service.rfAuthEntication(SectorNum, key);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfDecrement(int ReadSectorNum, int result)
    {
        try
        {
            return service.rfDecrement(ReadSectorNum, result);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfInitVal(int ReadSectorNum, int result)
    {
        try
        {
            return service.rfInitVal(ReadSectorNum, result);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfIncrement(int ReadSectorNum, int result)
    {
        try
        {
            return service.rfIncrement(ReadSectorNum, result);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfWrite(int blockSet, byte[] write_byte)
    {
        try
        {
            return service.rfWrite(blockSet, write_byte);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfhalt()
    {
        try
        {
            return service.rfhalt();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfRead(int sectorParam, byte[] result)
    {
        try
        {
            return service.rfRead(sectorParam, result);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int rfReadVal(int ReadsectorNum, int[] data)
    {
        try
        {
            return service.rfReadVal(ReadsectorNum, data);
        } catch (TecToyException e) {
            throw e;
        }

    }

    /**
     * carNo and SAK are handed over by reference, so whatever the service writes into them reaches
     * the caller.
     */
    public int rfCard(byte[] carNo, byte[] SAK)
    {
        try
        {
            return service.rfCard(carNo, SAK);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int readSBInfo (byte[] respCode, byte[] info_R){
        try
        {
            return service.readSBInfo(respCode, info_R);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public int getCPUCardState (byte[] resByte)
    {
        try
        {
            return service.getCPUCardState(resByte);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public int getEMID (byte[] cardSN_R, byte[] EmID_R){
        try
        {
            return service.getEMID(cardSN_R, EmID_R);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void escreverNFC(String texto)
    {
        try
        {
            service.escreverNFC(texto);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void limparDisplay()
    {
        try
        {
            service.limparDisplay();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void escreveDisplay(String texto)
    {
        try
        {
            service.escreveDisplay(texto);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void escreveDisplay(String texto1, String texto2)
    {
        try
        {
            service.escreveDisplay(texto1, texto2);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void ligarLedStatus(CorLed cor)
    {
        try
        {
            service.ligarLedStatus(cor);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void desligarLedStatus()
    {
        try
        {
            service.desligarLedStatus();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void loopLigarStatus(CorLed cor, int i)
    {
        try
        {
            service.loopLigarStatus(cor, i);
        } catch (TecToyException e) {
            throw e;
        }
    }

    /**
     * The service call takes the callback first and the intent second, the reverse of this
     * method's parameters.
     */
    public void iniciarNFC(Intent intent, TecToyNfcCallback callback)
    {

        service.iniciarNFC(callback, intent);
    }

    public void iniciarNFC()
    {

        service.iniciarNFC();
    }
    public void onNewIntentNFC(Intent intent) {
        try
        {
            service.newIntent(intent);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void onResumeNFC(Activity activity, PendingIntent pendingIntent) {
        try
        {
            service.onResume(activity, pendingIntent);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void onPauseNFC(Activity activity) {
        try
        {
            service.onPause(activity);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void  iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback)
    {
        try
        {
            service.iniciarCameraProfundidade(callback);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void iniciarScanner(TecToyScannerCallback scanCallback)
    {
        try
        {
            service.iniciarScanner(scanCallback);
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void pararScanner()
    {
        try
        {
            service.pararScanner();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public String modeloScanner()
    {
        try
        {
            return service.modeloScanner();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public void acionarGuilhotina(){
        try
        {
            service.acionarGuilhotina();
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void abrirGaveta(){
        try
        {
            service.abrirGaveta();
        } catch (TecToyException e) {
            throw e;
        }
    }

    public boolean gavetaAberta(){
        try
        {
            return service.gavetaAberta();
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void iniciarBalanca(String baudRate, String porta)
    {
        try
        {
            service.iniciarBalanca(baudRate, porta);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void lerPeso(TectoyBalancaCallback pesoCallback)
    {
        try
        {
            service.lerPeso(pesoCallback);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void cadProdutoBalanca(String plu, String nome, String preco, String unidade, String validade, String barcode, String recID)
    {
        try
        {
            // Arguments go out in the service's order plu, nome, recID, barcode, validade,
            // unidade, preco. This differs from this method's parameter order, so callers must
            // follow this method's own signature.
            service.cadProdutoBalanca(plu, nome, recID, barcode, validade, unidade, preco);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public String dataHoraBalanca()
    {
        try
        {
            return service.dataHoraBalanca();
        } catch (TecToyException e) {
            throw e;
        }

    }

    public String macBalanca()
    {
        try
        {
            return service.macBalanca();
        } catch (TecToyException e) {
            throw e;
        }

    }

    /**
     * Any result is delivered through callback rather than returned from this method.
     */
    public void enviarImagemBiometria(Bitmap bit, TecToyReconhecimentoFacialCallback callback)
    {
        try
        {
            service.enviarImagemBiometria(bit, callback);
        } catch (TecToyException e) {
            throw e;
        }

    }
        public void cadastrarImagemBiometria(Bitmap bit, String cpf, String nome)
    {
        try
        {
            // nome is passed before cpf, the reverse of this method's parameter order.
            service.cadastrarImagemBiometria(bit, nome, cpf);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void bmpDisplay(Bitmap bit)
    {
        try
        {
            service.bmpDisplay(bit);
        } catch (TecToyException e) {
            throw e;
        }

    }

    public void qrCodeDisplay(String texto)
    {
        try
        {
            service.qrCodeDisplay(texto);
        } catch (TecToyException e) {
            throw e;
        }

    }

}

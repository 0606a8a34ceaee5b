/*
 * Acts as a facade over the peripherals of a family of point-of-sale devices, choosing an
 * implementation for each call from the device model (Dispositivo) fixed at construction. Printing
 * goes through the bound inner printer service, or on K2 with an open USB link as raw bytes
 * through Control. Other calls cover the customer display, drawer and labels, a network scale over
 * a socket and a serial scale, the barcode scanner, NFC, the status lamp and face recognition over
 * Retrofit. Several service references are filled in later by binding callbacks, so calls made
 * before a connection completes find them null. Scale commands need iniciarBalanca first, and NFC
 * intent handling needs iniciarNFC with a callback first.
 */
package br.com.brirelor.tectoy.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import br.com.brirelor.tectoy.CorLed;
import br.com.brirelor.tectoy.Dispositivo;
import br.com.brirelor.tectoy.StatusImpressora;
import br.com.brirelor.tectoy.TecToyCameraProfundidadeCallback;
import br.com.brirelor.tectoy.TecToyException;
import br.com.brirelor.tectoy.TecToyNfcCallback;
import br.com.brirelor.tectoy.TecToyReconhecimentoFacialCallback;
import br.com.brirelor.tectoy.TecToyScannerCallback;
import br.com.brirelor.tectoy.TectoyBalancaCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import idcard.ArgLogBuilder;
import idcard.IIdCardService;
import org.apache.commons.lang3.ArrayUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class TecToyService implements TecToyServices {
    /**
     * Group-separator prefix used by printBitmap to start the ESC/POS "GS v 0" raster bit-image
     * command (bytes 118 and 48 follow it).
     */
    private static final byte GS = 0x1D;

    /**
     * Set by lerPeso just before the reading is delivered, so it only needs to be valid for that
     * one synchronous call.
     */
    TectoyBalancaCallback balancaCallback;
    /**
     * Read by readFromIntent and by the K2 polling thread. The K2 thread starts only if this is
     * already non-null when the id-card service connects.
     */
    TecToyNfcCallback nfcCallback;
    /**
     * Only enviarImagemBiometria assigns this, so cadastrarImagemBiometria checks it for null
     * before use.
     */
    TecToyReconhecimentoFacialCallback callbackBiometria;

    private IntentFilter[]  intentFilter;
    /**
     * Last tag taken from an NFC intent. escreverNFC writes to it and refuses the call while it is
     * null.
     */
    private Tag tag;
    /**
     * True when the current intent carried no NDEF messages; readFromIntent then reports an empty
     * value instead of parsing a payload.
     */
    private boolean isTag;
    private final Context ctx;

    /**
     * Every public operation branches on this value, and models outside a method's list get
     * TecToyException -500 or -511.
     */
    private final Dispositivo iDevice;

    /**
     * Created once in the constructor. lerPeso opens and closes it around each reading, so no port
     * stays open between calls.
     */
    private BalancaUranoComunicacao balancaUranoComunicacao;
    /**
     * Non-null only for V2_PRO, L2s, L2Ks, K2 and K2_MINI; the scanner methods test it to report
     * -530 on other models.
     */
    private TecToyServiceScan scanner = null;
    /**
     * Assigned only by iniciarNFC(callback, intent) on models other than K2. onPause and onResume
     * do nothing while it is null.
     */
    private NfcAdapter nfcAdapter = null;

    /**
     * The socket and its two streams are opened together by iniciarBalanca. The scale commands
     * refuse to run while socket or output is null.
     */
    private Socket socket = null;

    private DataOutputStream output = null;
    private DataInputStream input = null;
    /**
     * Created only on K2 and used for raw USB printing once USBConnected turns true.
     */
    private Control control = null;

    /**
     * Filled by createImageFile so the biometric methods can reopen the freshly written JPEG by
     * path.
     */
    private String currentPhotoPath = "";
    /**
     * Only the K2 branch of the constructor registers USBCommcallback, so this flag can become
     * true only on K2. While it is false, K2 printing falls back to the printer service.
     */
    private boolean USBConnected = false;

    /**
     * Null until innerPrinterCallback.onConnected runs, and null again after a disconnect or
     * deInitSunmiPrinterService.
     */
    private SunmiPrinterService sunmiPrinterService;
    /**
     * Both id-card references are set in mConnectionK2.onServiceConnected and cleared on
     * disconnect. Clearing mMifareService is what ends the K2 polling loop.
     */
    private ArgLogBuilder mMifareService;
    private IIdCardService mIdCardService;

    /**
     * Possible values of sunmiPrinter, which tracks what is known about the inner printer.
     */
    public static int NoSunmiPrinter = 0x00000000;
    public static int CheckSunmiPrinter = 0x00000001;
    public static int FoundSunmiPrinter = 0x00000002;
    public static int LostSunmiPrinter = 0x00000003;

    /**
     * Starts as "checking". It becomes NoSunmiPrinter if binding is refused, Found or No after
     * checkSunmiPrinterService, and Lost after a disconnect or unbind.
     */
    public int sunmiPrinter = CheckSunmiPrinter;
    /**
     * Static, so it is shared by every instance and holds whichever lamp-service binding connected
     * or disconnected last.
     */
    private static statuslamp.IStateLamp stateLamp;


    /**
     * File.createTempFile adds a unique part to the name, so repeated photos do not overwrite each
     * other. The absolute path is kept in currentPhotoPath for the caller to reopen.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("").format(new Date());
        String imageFileName = String.valueOf(new StringBuilder().append("JPEG_").append(timeStamp).append("_"));

        File storageDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Appends one formatted piece per id byte, then cuts off the final character, so each piece is
     * expected to end with a separator. For an id with no bytes the builder is empty and
     * substring(0, -1) throws.
     */
    private static String FormatNfcId(byte[] id) {
        StringBuilder FormatedId = new StringBuilder();

        for (byte b : id) {
            FormatedId.append(String.format("", b));
        }

        return FormatedId.toString().substring(0, FormatedId.toString().length() - 1);
    }

    /**
     * Each input string must be made of '0'/'1' characters with a length that is a multiple of 8.
     * Each 8-character group becomes two hex digits, e.g. "1000000011111111" gives "80FF". A
     * length that is not a multiple of 8 makes substring throw, which is why imprimirBMP pads
     * every row.
     */
    private static List<String> binaryListToHexStringList(List<String> list) {
        List<String> HexList = new ArrayList<>();
        for (String binStr : list) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < binStr.length(); i += 8) {
                String str = binStr.substring(i, i+8);
                sb.append(myBinaryStrToHexString(str));
            }
            HexList.add(sb.toString());
        }
        return HexList;
    }

    /**
     * Splits the 8 characters into two nibbles and finds each in binaryArray, whose index is the
     * hex digit value. "10100011" gives index 10 then 3, so "A3". A nibble with any other
     * character matches nothing and silently contributes no digit.
     */
    private static String myBinaryStrToHexString(String binaryStr) {
        String hex = "";
        String f4 = binaryStr.substring(0, 4);
        String b4 = binaryStr.substring(4, 8);
        for(int i = 0; i < binaryArray.length; i++) {
            if(f4.equals(binaryArray[i])){
                hex += "0123456789ABCDEF".substring(i,i+1);
            }
        }
        for(int i = 0; i < binaryArray.length; i++) {
            if(b4.equals(binaryArray[i])){
                hex += "0123456789ABCDEF".substring(i,i+1);
            }
        }
        return hex;
    }

    /**
     * Builds an NDEF Text record payload in the NFC Forum layout: a status byte holding the
     * language-code length (encoding bit clear, meaning UTF-8), then the language code, then the
     * text bytes in the platform default charset. readFromIntent drops the first three payload
     * characters, which matches a status byte plus a two-character language code.
     */
    private NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        String lang       = "US-ASCII";
        byte[] textBytes  = text.getBytes();
        byte[] langBytes  = "".getBytes(lang);
        int    langLength = langBytes.length;
        int    textLength = textBytes.length;
        byte[] payload    = new byte[1 + langLength + textLength];
        payload[0] = (byte) langLength;

        System.arraycopy(langBytes, 0, payload, 1,              langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
                new byte[0], payload);
    }


    /**
     * Returns the hex digit value of an uppercase hex character, or -1 for anything else;
     * hexStringToBytes uppercases its input before calling this.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Four-bit patterns listed in numeric order, so the index of a match is the nibble's value.
     */
    private static final String[] binaryArray     = {"0000","0001","0010","0011",
            "0100","0101","0110","0111",
            "1000","1001","1010","1011",
            "1100","1101","1110","1111"};
    private static final String hexStr = "0123456789ABCDEF";

    /**
     * The printer bind is started first but completes asynchronously. Printing calls made before
     * innerPrinterCallback.onConnected fire find sunmiPrinterService null, so callers must wait
     * for the connection.
     */
    public TecToyService(Context ctx, Dispositivo iDevice) {
        this.ctx=ctx;
        this.iDevice = iDevice;

        initSunmiPrinterService(ctx);



        // Only these models get a scanner object. Elsewhere scanner stays null and the scanner
        // calls report that no scanner exists.
        if(Dispositivo.V2_PRO == iDevice || Dispositivo.L2s == iDevice || Dispositivo.L2Ks == iDevice|| Dispositivo.K2 == iDevice || Dispositivo.K2_MINI == iDevice) {
            this.scanner = new TecToyServiceScan(ctx);
        }

        // The USB result arrives through USBCommcallback, which sets USBConnected for the K2
        // printing paths.
        if (Dispositivo.K2 == iDevice) {
            control = new UsbControl();
            control.connect(ctx, USBCommcallback);
        }

        // Binds the status lamp service for both K2 variants. Until onServiceConnected runs,
        // stateLamp is null and the LED methods end in their generic -511 error.
        if (Dispositivo.K2 == iDevice || Dispositivo.K2_MINI == iDevice ) {
            Intent it = new Intent();
            it.setPackage("com.sunmi.statuslampmanager");
            it.setAction("com.sunmi.statuslamp.service");
            ctx.bindService(it,conLed,Context.BIND_AUTO_CREATE);
        }
        // The serial scale helper is created for every model; lerPeso does not check the model.
        balancaUranoComunicacao = new BalancaUranoComunicacao();

    }

    /**
     * Stores the lamp binder as the static stateLamp on connect and clears it on disconnect.
     */
    private ServiceConnection conLed = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            stateLamp = statuslamp.IStateLamp.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stateLamp = null;
        }
    };


    /**
     * onConnected must store the service before calling checkSunmiPrinterService, because that
     * method sends bytes through the field rather than through its parameter.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {

        @Override
        public void onConnected(SunmiPrinterService service) {
            sunmiPrinterService = service;
            //This method needs to be called once the printer service is instantiated
            checkSunmiPrinterService(service);
        }

        @Override
        public void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    /**
     * Receives the outcome of control.connect. Only success makes the K2 printing, status and
     * cutter paths use raw USB instead of the printer service.
     */
    private ConnectCallback USBCommcallback = new ConnectCallback() {
        @Override
        public void onSuccess() {
            Log.d("TECTOY", "Comunicação iniciada com sucesso");
            USBConnected = true;
        }

        @Override
        public void onfailed() {
            Log.e("TECTOY", "Erro ao iniciar comunicação");
            USBConnected = false;
        }
    };

    /**
     * This method checks the instantiated printer status.
     */
    private void checkSunmiPrinterService(SunmiPrinterService service){
        // A failure of the presence query is treated the same as "no printer".
        boolean ret;
        try {
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            ret = false;
            e.printStackTrace();
        }
        sunmiPrinter = ret?FoundSunmiPrinter:NoSunmiPrinter;

        // Three raw byte sequences are pushed to the printer on every connection. A
        // RemoteException here is only logged, so the connection is still considered usable.
        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Public so a caller can rebind after deInitSunmiPrinterService. A refused bind marks the
     * printer absent, while a successful bind leaves the state as "checking" until the callback
     * runs.
     */
    public void initSunmiPrinterService(Context context){
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            if (!ret){
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the service never connected, which leaves sunmiPrinter unchanged in that
     * case.
     */
    public void deInitSunmiPrinterService(Context context){
        try {
            if (sunmiPrinterService != null) {
                InnerPrinterManager.getInstance().unBindService(context,innerPrinterCallback);
                sunmiPrinterService=null;
                sunmiPrinter = LostSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    private void setBalancaCallback(TectoyBalancaCallback callback){
        this.balancaCallback = callback;
    }
    private void setNfcCallback(TecToyNfcCallback callback){
        this.nfcCallback = callback;
    }

    private void setCallbackBiometria(TecToyReconhecimentoFacialCallback callback){
        this.callbackBiometria = callback;
    }


    /**
     * Delegates straight to the scanner object, which exists only on the models listed in the
     * constructor.
     */
    @Override
    public void configLeitor() {
            scanner.configLeitor();
    }




    @Override
    public void escreveDisplay(String texto) {
        // Only T2_MINI has the customer display. The unsupported-model exception is not a
        // RemoteException, so it leaves the method unchanged, while binder failures become -512.
        try {
           if(iDevice == Dispositivo.T2_MINI ){
               sunmiPrinterService.sendLCDString(texto, null);
           } else{
               throw new TecToyException(-500,"Dispositivo não suportado");
           }

        }
        catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e,"TECTOY", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void escreveDisplay(String linha1, String linha2) {
        // Two-line variant with the same model gate and error mapping as the single-line
        // escreveDisplay.
        try {
            if(iDevice == Dispositivo.T2_MINI ){
                sunmiPrinterService.sendLCDDoubleString(linha1, linha2, null);
            } else{
                throw new TecToyException(-500,"Dispositivo não suportado");
            }

        }
        catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e,"TECTOY", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void limparDisplay() {
        try {
            if(iDevice == Dispositivo.T2_MINI) {
                // 4: limpa o display
                sunmiPrinterService.sendLCDCommand(4);
            } else{
                throw new TecToyException(-500,"Dispositivo não suportado");
            }

        }
        catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e,"TECTOY", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void qrCodeDisplay(String data) {
        // Length is checked before emptiness, so a 106-character string gets -521 and "" gets
        // -520. A null data throws NullPointerException at the first check.
        try {
            if(iDevice == Dispositivo.T2_MINI) {
                if (data.length() > 105) {
                    throw new TecToyException(-521,"Conteudo do QrCode deve ter no máximo 105 caracteres");
                }

                if (data.isEmpty()) {
                    throw new TecToyException(-520,"Conteudo não informado");
                }
                // encodeAsBitmap hands its first size argument to the encoder as the width, so the
                // request is 55 wide by 40 high. If encoding fails, the result passed on is null.
                sunmiPrinterService.sendLCDBitmap(encodeAsBitmap(data, 55, 40), null);
            } else{
                throw new TecToyException(-500,"Dispositivo não suportado");
            }



        }
        catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e,"TECTOY", -512, "Erro ao escrever no display");
        }
    }

    @Override
    public void bmpDisplay(Bitmap bitmap) {
        // Width and height are checked separately against 128x40 and share one message, so a
        // 129x10 bitmap and a 100x41 bitmap both get -521.
        try {
            if(iDevice == Dispositivo.T2_MINI) {
                if (bitmap.getWidth() > 128) {
                    throw new TecToyException(-521,"Bitmap deve ter no máximo 128x40");
                }

                if (bitmap.getHeight() > 40) {
                    throw new TecToyException(-521,"Bitmap deve ter no máximo 128x40");
                }
                sunmiPrinterService.sendLCDBitmap(bitmap, null);
            } else{
                throw new TecToyException(-500,"Dispositivo não suportado");
            }

        }
        catch (RemoteException e) {
            throw TecToyExceptionFactory.create(e,"TECTOY", -512, "Erro ao escrever no display");
        }
    }

    /**
     * The first size argument goes to MultiFormatWriter as the width and the second as the height,
     * despite the parameter names. Any encoder error yields null instead of an exception.
     */
    private static Bitmap encodeAsBitmap(String data, int heigth, int width) {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(data,
                    BarcodeFormat.QR_CODE, heigth, width, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        } catch (WriterException e) {
            return null;
        }
        // The BitMatrix may be larger than requested, so its own width and height size the pixel
        // buffer, filled row-major with index y*w+x (black for set modules).
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            final int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, heigth, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public void abrirGaveta() {
        /**
         * Não possui porta para engate de gaveta
         */
        if(iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.V2 || iDevice == Dispositivo.K2 || iDevice == Dispositivo.V2_PRO) {

            throw new TecToyException(-500,"Dispositivo não suportado");
        }
        try {
            sunmiPrinterService.openDrawer(null);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -510, "Erro ao abrir gaveta");
        }
    }

    public boolean imprimir(String conteudo){
        try {
            // On K2 with USB, two raw preamble sequences go first, then the text as ISO-8859-1.
            // That charset encodes each char as exactly one byte (unmappable chars become '?'), so
            // comparing the sent count with conteudo.length() checks that every byte went out.
            if (iDevice == Dispositivo.K2) {
                if(USBConnected){
                    control.sendData(new byte[]{});
                    control.sendData(new byte[]{});
                    if (control.sendData(conteudo.getBytes("iso8859_1")) == conteudo.length()) {
                        return true;
                    } else {
                        Log.e("BRIRELOR - IT4R", "Nem todos os bytes enviados foram recebidos pela impressora");
                        return false;
                    }
                }
                else{
                    // K2 without USB pushes the same two preamble sequences through the printer
                    // service before the text, so both K2 paths prepare the printer alike.
                    sunmiPrinterService.sendRAWData(new byte[]{}, null);
                    sunmiPrinterService.sendRAWData(new byte[]{}, null);
                    sunmiPrinterService.sendRAWData(conteudo.getBytes("iso8859_1"), null);
                }
            }
            else{
                // Other models send the text alone. The service call takes a null callback, so
                // true here only means the request was handed over.
                sunmiPrinterService.sendRAWData(conteudo.getBytes("iso8859_1"), null);
            }
        }
        catch (RemoteException | UnsupportedEncodingException ex) {
            Log.e("TECTOY", ex.getMessage());
            throw new TecToyException(-511, "Erro ao realizar impressao");
        }

        return true;
    }

    /**
     * Writes print as the mode byte after the "GS v 0" prefix. Everything after it, including any
     * size fields, comes from BytesUtil.getBytesFromBitMap.
     */
    public static byte[] printBitmap(Bitmap bitmap, int print) {

        return BytesUtil.byteMerger(new byte[]{GS, 118, 48, (byte) (print)}, BytesUtil.getBytesFromBitMap(bitmap));
    }

    /**
     * Returns false only for a short USB write on K2; printer-service paths return true once the
     * bytes are handed over, and binder failures become -511.
     */
    public boolean imprimir(byte[] data)
    {
        try {
            if (iDevice == Dispositivo.K2) {
                if(USBConnected) {
                    if(control.sendData(data) == data.length) {
                        return true;
                    }
                    else {
                        Log.e("BRIRELOR - IT4R","Nem todos os bytes enviados foram recebidos pela impressora");
                        return false;
                    }
                }
                else{
                    sunmiPrinterService.sendRAWData(data, null);
                }
            } else{
                sunmiPrinterService.sendRAWData(data, null);
            }

        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro ao realizar impressao");
        }

        return true;
    }

    /**
     * Método para imprimir Bitmap, podendo adicionar corte ou não.
     * @param imagem
     * @param corte
     * @return true para imprimir com sucesso imprimir, erro caso contrário.
     */
    public boolean imprimirImagem(Bitmap imagem, boolean corte) {
        try {
            // The ESC/POS raster bytes are built before the branch but only the USB path sends
            // them.
            byte[] data = printBitmap(imagem, 32);

            // The USB path sends raster data, three line feeds and the optional cut sequence,
            // ignoring sendData's results, so it always returns true.
            if (iDevice == Dispositivo.K2 && USBConnected) {
                control.sendData(data);
                control.sendData("\n \n \n".getBytes());

                if(corte) {
                    control.sendData(new byte[]{});
                }
            }
            else{
                // The service path prints the bitmap and a raw follow-up sequence. It then cuts
                // only if asked and only on models outside V2, V2_PRO, D2S and D2_MINI, which just
                // log instead.
                sunmiPrinterService.printBitmap(imagem, null);
                sunmiPrinterService.sendRAWData("".getBytes(), null);

                if (iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO || iDevice == Dispositivo.D2S || iDevice == Dispositivo.D2_MINI) {
                    Log.i("TECTOY", "nao faz acionamento de guilhotina");
                }
                else {
                    if(corte){
                        sunmiPrinterService.cutPaper(null);
                    }
                }
            }
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro ao realizar impressao");
        }

        return true;
    }

    public void imprimirQrCode(String data, String nivelCorrecao, int tamanho) {
        try {

            // K2 is rejected outright, even with USB connected, because this method only uses the
            // printer service.
            if (iDevice == Dispositivo.K2) {
                Log.e("BRIRELOR - IT4R","Função não disponível para K2");
                throw new TecToyException(-511,"Função não disponível para K2");
            }

            // Module sizes from 2 to 16 inclusive are accepted.
            if (tamanho < 2 || tamanho > 16)
            {
                Log.e("BRIRELOR - IT4R","Largura do modulo deve ser dentre 4 e 16");
                throw new TecToyException(-511,"Largura do modulo deve ser dentre 4 e 16");
            }

            // nível de correção conforme o código informado
            int error;
            // Locale.ROOT keeps the uppercase conversion independent of the device language. Any
            // unrecognised level falls back to 1, so printQRCode always gets a value from 0 to 3.
            String nivel = nivelCorrecao.toUpperCase(Locale.ROOT);
            int hash = nivel.hashCode();
            if (hash == 76 && nivel.equals("")) {
                error = 0;
            } else if (hash == 77 && nivel.equals("")) {
                error = 1;
            } else if (hash == 81 && nivel.equals("")) {
                error = 2;
            } else if (hash == 72 && nivel.equals("")) {
                error = 3;
            } else {
                error = 1;
            }

            sunmiPrinterService.printQRCode(data,tamanho,error,null);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro ao realizar impressao");
        }
    }

    @Override
    public void imprimirBMP(String caminho) {
        try {
            // decodeFile returns null for a missing or unreadable file. The null then fails inside
            // the try and is reported as the generic -511.
            Bitmap bitmap = BitmapFactory.decodeFile(caminho);

            if (iDevice == Dispositivo.K2 && USBConnected) {
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                ArrayList<String> bits = new ArrayList<>();

                // Rows are padded to whole bytes. For w = 100, w % 8 = 4, so four "0" characters
                // are appended and each row becomes 104 bits, that is 13 bytes or 26 hex digits.
                int byteSize = w / 8;
                int byteBoundary = w % 8;
                String byteBoundaryPadding = "";

                if (byteBoundary > 0) {
                    byteSize = w / 8;
                    int bitsToPad = 8 - byteBoundary;

                    for (int x = 0; x < bitsToPad; x++) {
                        byteBoundaryPadding += "0";
                    }
                }

                for (int y = 0; y < h; y++) {
                    StringBuffer hexValue = new StringBuffer();

                    for (int x = 0; x < w; x++) {
                        int pixel = bitmap.getPixel(x, y);

                        // A pixel counts as light (bit 0) only when red, green and blue are all
                        // above 0xA0; anything darker is printed (bit 1).
                        if (((0xff & (pixel >> 16)) > 0xA0 && (0xff & (pixel >> 8)) > 0xA0 && (0xff & pixel) > 0xA0))
                            hexValue.append("0");
                        else
                            hexValue.append("1");
                    }

                    if (byteBoundary > 0)
                        hexValue.append(byteBoundaryPadding);

                    bits.add(hexValue.toString());
                }

                List<String> Hexbits = binaryListToHexStringList(bits);


                // Obter a quantidade de bytes de cada linha
                String bytes = Integer.toHexString(w % 8 == 0 ? w / 8 : (w / 8 + 1));

                if (bytes.length() > 2) {
                    Log.e("TECTOY","LARGURA BITMAP MAIOR QUE O PERMITIDO");
                    throw new TecToyException(-511,"Erro ao realizar impressao de logotipo, largura maior que o permitido");
                }

                if (bytes.length() == 1)
                    bytes = "0" + bytes;

                bytes += "00";

                // Altura da imagem (qtde de linhas)
                String heightHex = Integer.toHexString(h);


                if (heightHex.length() > 2) {
                    Log.e("TECTOY","ALTURA BITMAP MAIOR QUE O PERMITIDO");
                    throw new TecToyException(-511,"Erro ao realizar impressao de logotipo, altura maior que o permitido");
                }

                if (heightHex.length() == 1)
                    heightHex = "0" + heightHex;

                heightHex += "00";

                List<String> comandos = new ArrayList<String>();
                // The first command string carries the width and height fields; the row data
                // follows in order. Integer.toHexString gives lowercase, which hexStringToBytes
                // uppercases before converting.
                comandos.add("" + bytes + heightHex);
                comandos.addAll(Hexbits);

                byte[] bInicio = hexList2Byte(comandos);

                // The boolean from imprimir is ignored, so a short USB write is not reported here.
                imprimir(bInicio);
            }
            else {
                sunmiPrinterService.printBitmap(bitmap, null);
            }

        }
        catch (Exception ex) {
            throw new TecToyException(-511, "Erro ao realizar impressao de logotipo");
        }
    }


    /**
     * Returns null for null or "", which hexList2Byte skips. Pairs of digits become bytes, e.g.
     * "0D00" gives {0x0D, 0x00}; an odd trailing digit is dropped because length is halved.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Concatenates the bytes of every non-null hex string in list order into one array, going
     * through boxed Bytes because the total size is not known up front.
     */
    private static byte[] hexList2Byte(List<String> list) {
        List<Byte> commandList = new ArrayList<>();

        for (String hexStr : list) {
            byte[] bytes = hexStringToBytes(hexStr);
            if (bytes != null) {
                for (byte b : bytes) {
                    commandList.add(b);
                }
            }
        }
        return ArrayUtils.toPrimitive(commandList.toArray(new Byte[commandList.size()]));
    }


    @Override
    public StatusImpressora statusImpressora()
    {
        int res = 0;
        try {
            // On K2 with USB, a status query is sent and one reply byte read. -1 means no reply.
            // The exact value 0x12 is checked first, then the cover bit 0x04 before the paper bit
            // 0x20, so 0x24 reports TAMPA_ABERTA.
            if (iDevice == Dispositivo.K2 && USBConnected) {
                byte[] buf = new byte[1];
                control.sendData(new byte[]{});
                res = control.recvData(buf);
                if (res == -1) {
                    return StatusImpressora.ERRO_COMUNICACAO;
                }
                else if (buf[0] == 0x12) {
                    return StatusImpressora.OK;
                }
                else if ((buf[0] & 0x4) == 0x4) {
                    return StatusImpressora.TAMPA_ABERTA;
                }
                else if ((buf[0] & 0x20) == 0x20) {
                    return StatusImpressora.SEM_PAPEL;
                } else {
                    return StatusImpressora.ERRO_DESCONHECIDO;
                }
            }
            else {
                // Maps the printer service's numeric state onto StatusImpressora. Codes not
                // listed, including 5, fall to ERRO_DESCONHECIDO.
                res = sunmiPrinterService.updatePrinterState();
                switch (res) {
                    case 505:
                        return StatusImpressora.IMPRESSORA_NAO_ENCONTRADA;
                    case 1:
                        return StatusImpressora.OK;
                    case 2:
                        return StatusImpressora.PREPARANDO_IMPRESSORA;
                    case 3:
                        return StatusImpressora.ERRO_COMUNICACAO;
                    case 4:
                        return StatusImpressora.SEM_PAPEL;
                    case 6:
                        return StatusImpressora.TAMPA_ABERTA;
                    case 7:
                        return StatusImpressora.ERRO_GUILHOTINA;
                    case 8:
                        return StatusImpressora.GUILHOTINA_RESTAURADA;
                    case 9:
                        return StatusImpressora.BLACK_MARK_NAO_ENCONTRADO;
                    default:
                        return StatusImpressora.ERRO_DESCONHECIDO;
                }
            }
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro ao consultar impressora");
        }
    }

    @Override
    public void acionarGuilhotina() {
        // Models without a cutter are rejected with -500 before any printer call.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO || iDevice == Dispositivo.D2S || iDevice == Dispositivo.D2_MINI) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        try {
            // These models always cut through the printer service. Other models use the service
            // while no USB link is up, which includes K2 before USB connects.
            if (iDevice == Dispositivo.T2S || iDevice == Dispositivo.T2_MINI || iDevice == Dispositivo.K2_MINI ) {
                sunmiPrinterService.cutPaper(null);
            }
            else if(!USBConnected) {
                sunmiPrinterService.cutPaper(null);
            }
            else {
                // With USB up, which only happens on K2, the cut is sent as raw bytes and the
                // method returns; the -560 throw below covers any other device in that branch.
                if (iDevice == Dispositivo.K2) {
                    control.sendData( new byte[] {});
                    return;
                }
                throw new TecToyException(-560,"Erro ao acionar a guilhotina");
            }
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -560, "Erro ao acionar a guilhotina");
        }
    }

    @Override
    public void posicionarEtiqueta()
    {
        // Label positioning sends a raw sequence through the printer service, so the models
        // rejected here get -500 before any call is made.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.K2 || iDevice == Dispositivo.K2_MINI) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        try {
            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro ao posicionar etiqueta");
        }
    }

    @Override
    public void finalEtiqueta()
    {
        // Same gate and error mapping as posicionarEtiqueta; only the raw sequence and the message
        // differ.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.K2 || iDevice == Dispositivo.K2_MINI) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        try {

            sunmiPrinterService.sendRAWData(new byte[]{}, null);
        } catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro avançar etiqueta");
        }
    }

    @Override
    public boolean gavetaAberta()
    {
        // Drawer state comes straight from the printer service for every model not rejected here.
        if (iDevice == Dispositivo.DESCONHECIDO || iDevice == Dispositivo.V2 || iDevice == Dispositivo.V2_PRO || iDevice == Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        try {
            return sunmiPrinterService.getDrawerStatus();
        } catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -511, "Erro ao ler gaveta");
        }
    }

    @Override
    public void iniciarBalanca(String ip, String porta){
       // The blank check runs before the socket is built. A null ip or porta, or a non-numeric
       // porta, throws an unchecked exception that these catches do not map.
       try {
            if(ip.trim().length() == 0 || porta.trim().length() == 0){
                throw new TecToyException(-560,"Erro ao iniciar comunicação com balança" );
            }
            // Opens the TCP connection to the scale; the two streams below share this socket for
            // all later commands.
            socket = new Socket(ip, Integer.parseInt(porta));
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());
        } catch (TecToyException t) {
            throw t;
        }catch (UnknownHostException e) {
            throw new TecToyException(-561,"Erro ao iniciar comunicação com balança");
        } catch (IOException e) {
            throw new TecToyException(-561,"Erro ao iniciar comunicação com balança");
        }
    }

    public String infoBalanca(){
       return null;
    }

    @Override
    public void cadProdutoBalanca(String cod, String descricao , String tecla, String tara, String validade ,  String unidade, String price){
        try {
            // Requires iniciarBalanca to have run. Only units "2", "3" and "8" pass, anything else
            // gives -563.
            if(socket == null || output == null){
                throw new TecToyException(-561,"Comunicação com balança não iniciada");
            }

            if(!"2".equals(unidade) && !"3".equals(unidade) && !"8".equals(unidade)){
               throw new TecToyException(-563,"Unidade informada não suportada");
            }
            //START PRODUTO
            String barrasSTART = "";
            // Fields are tab-separated in this order: cod, tara, validade, unidade, price, then
            // the uppercased description, five empty fields and tecla. The description is sent
            // again inside the closing part. The whole message uses the platform default charset.
            String todosSTART = "" + cod + "\t" + tara +"\t"+ validade + "\t" + unidade+"\t"+price +"";
            todosSTART += descricao.toUpperCase()+"\t"+"\t"+"\t"+"\t"+"\t"+"\t"+tecla+"";
            String MSGSTART = barrasSTART + todosSTART ;
            String END = ""+descricao+"";
            MSGSTART += END + "";
            byte[] MsgASCII = MSGSTART.getBytes();
            //write bytes
            output.write(MsgASCII);
            output.flush();
        }catch(TecToyException t){
            throw t;
        } catch (IOException e) {
            throw new TecToyException(-563,"Erro ao enviar comando para a balança");
        }
    }

    @Override
    public String dataHoraBalanca(){
        try {
            if(socket == null || output == null){
                throw new TecToyException(-561,"Comunicação com balança não iniciada");
            } else{
                // Sends the request and reads a single reply of at most 1024 bytes. The loop body
                // always returns or throws, so it runs only once.
                output.write("".getBytes());
                output.flush();

                while (true) {
                    try {
                        byte[] buffer = new byte[1024];
                        input.read(buffer);
                        String data = new String(buffer);
                        // trim also removes the zero bytes left in the unused end of the buffer,
                        // since it strips every char up to U+0020.
                        data = data.trim();
                        data = data.replaceAll("", "");

                        data.replaceAll("", "");

                        String[] dataSplit = data.split("\t");

                        // Needs at least six tab-separated fields; fewer throw
                        // ArrayIndexOutOfBoundsException, which is not mapped. Fields f0..f5 are
                        // arranged as "f2-f1-f0 f3:f4:f5".
                        return dataSplit[2] + "-" + dataSplit[1] + "-" + dataSplit[0] + " " + dataSplit[3] + ":" + dataSplit[4] + ":" + dataSplit[5];
                    } catch (IOException e) {
                        throw e;
                    }
                }
            }
        }
        catch(TecToyException t){
            throw t;
        } catch (IOException e) {
            throw new TecToyException(-563,"Erro ao enviar comando para a balança");
        }
    }

    @Override
    public String macBalanca(){
        try {
            if(socket == null || output == null){
                throw new TecToyException(-561,"Comunicação com balança não iniciada");
            } else{
                // Like dataHoraBalanca, one request and one read of at most 1024 bytes, with the
                // loop running once.
                output.write("".getBytes());
                output.flush();

                while (true) {
                    try {
                        byte[] buffer = new byte[1024];
                        input.read(buffer);
                        String data = new String(buffer);
                        data = data.trim();
                        data = data.replaceAll("", "");

                        data.replaceAll("\t\r\nEND\tMAC", "");

                        String mac = "";

                        String[] macSplit = data.split("\t");

                        // The first six tab fields are parsed as decimal and printed in hex
                        // without zero padding, joined by ':'. "171" becomes "ab" and "5" stays
                        // "5". A non-numeric field throws NumberFormatException.
                        for (int i = 0; i < 6; i++) {
                            if (i != 0)
                                mac += ":";

                            mac += Integer.toHexString(Integer.parseInt(macSplit[i]));
                        }

                        return mac;
                    } catch (IOException e) {
                        throw e;
                    }
                }
            }
        }
        catch(TecToyException t){
            throw t;
        } catch (IOException e) {
            throw new TecToyException(-563,"Erro ao enviar comando para a balança");
        }
    }

    @Override
    public void iniciarScanner(TecToyScannerCallback callback) {

        try {
            // On K2, attached USB devices are compared against lista entries written as "pid,vid"
            // in decimal. Each match is announced with a settings broadcast carrying its name,
            // ids, type 2 and no toast.
            if (iDevice == Dispositivo.K2)
            {
                List<String> lista = new ArrayList(Arrays.asList("", "", "", ""));
                UsbManager usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
                Map<String, UsbDevice> deviceList = usbManager.getDeviceList();

                for(Map.Entry<String, UsbDevice> entry: deviceList.entrySet()) {
                    int pid = entry.getValue().getProductId();
                    int vid =  entry.getValue().getVendorId();

                    if (lista.contains(pid + "," + vid)) {
                        Intent intent = new Intent();
                        intent.setAction("com.sunmi.scanner.ACTION_BAR_DEVICES_SETTING");
                        intent.putExtra("name", entry.getValue().getDeviceName());
                        intent.putExtra("pid", pid);
                        intent.putExtra("", vid);
                        intent.putExtra("type", 2);
                        intent.putExtra("toast", false);
                        ctx.sendBroadcast(intent);
                    }
                }

                // The K2 path needs no null check because the constructor always creates a scanner
                // for K2.
                scanner.iniciarScan(callback, iDevice);
            }
            else
            {
                if (scanner != null)
                    scanner.iniciarScan(callback, iDevice);
                else
                    throw new TecToyException(-530, "Dispositivo não possui scanner");
            }
        }
        catch(TecToyException t){
            throw t;
        }
    }

    @Override
    public void pararScanner() {
        try {
            if (scanner != null)
                scanner.pararScan();
            else
                throw new TecToyException(-530,"Dispositivo não possui scanner");
        }
        catch(TecToyException t){
            throw t;
        }
    }

    @Override
    public void iniciarCameraProfundidade(TecToyCameraProfundidadeCallback callback) {
        try {
            // The catch below also takes this model check, so a non-K2 call reports the generic
            // camera message, not this one.
            if (iDevice != Dispositivo.K2) {
                throw new TecToyException(-511,"Recurso disponivel somente no K2");
            }

            // The depth camera object is not kept here; whatever it does happens through the
            // callback given to it.
            TecToyDepthCam tecToyDepthCam = new TecToyDepthCam(this.ctx, callback);
        } catch (Exception e) {
            throw new TecToyException(-511,"Erro ao iniciar camera de profundidade");
        }
    }

    @Override
    public void iniciarNFC(TecToyNfcCallback callback, Intent intent) {
        try {
            // K2 reads cards through the bound id-card service. The callback is stored after
            // bindService, but onServiceConnected arrives later on the main thread, so it sees the
            // callback when this runs on the main thread.
            if (iDevice == Dispositivo.K2) {
                Intent it = new Intent();
                it.setPackage("com.sunmi.idcardservice");
                it.setAction("com.sunmi.idcard");
                ctx.bindService(it,mConnectionK2,Context.BIND_AUTO_CREATE);
                this.setNfcCallback(callback);
            }
            else {
                // Other models use the platform NFC adapter; its absence gives -540.
                this.nfcAdapter = NfcAdapter.getDefaultAdapter(this.ctx);

                if (nfcAdapter == null) {
                    throw new TecToyException(-540,"Dispositivo não possui NFC");
                }
                else {
                    this.setNfcCallback(callback);
                    try {
                        // The launching intent is processed right away so a tag that started the
                        // activity is reported; it also needs nfcCallback set on the line above.
                        readFromIntent(intent);
                        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                        tech.addCategory(Intent.CATEGORY_DEFAULT);
                        intentFilter = new IntentFilter[] { tech };
                    } catch (FormatException | IOException e) {
                        throw new TecToyException(-541,"Erro ao ler do intent");
                    }
                }
            }
        } catch(TecToyException t) {
            throw t;
        }
    }

    @Override
    public void iniciarNFC() {
        try {
            // Binds without setting a callback, so the polling thread starts only if a callback
            // was stored by an earlier iniciarNFC(callback, intent).
            if (iDevice == Dispositivo.K2) {
                Intent it = new Intent();
                it.setPackage("com.sunmi.idcardservice");
                it.setAction("com.sunmi.idcard");
                ctx.bindService(it,mConnectionK2,Context.BIND_AUTO_CREATE);
            }
            else {
                throw new TecToyException(-500,"Dispositivo não suportado");
            }
        } catch(TecToyException t) {
            throw t;
        }
    }

    private void readFromIntent(Intent intent) throws IOException, FormatException {
        Log.d("TECTOY", "ReadFromIntent");
        String action = intent.getAction();
        // Any other action is ignored without calling the callback.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            isTag = false;

            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            // With no NDEF messages a single empty slot is created and isTag set, so the loop
            // below reports exactly one empty value after the id.
            if(rawMsgs == null) {
                rawMsgs = new Parcelable[1];
                tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                isTag = true;
            }

            // A null tag extra makes getId throw NullPointerException, which none of the callers
            // catch.
            Log.i("TECTOY", "" + FormatNfcId(tag.getId()));

            // The id is always reported before any payload value.
            nfcCallback.retornarId(FormatNfcId(tag.getId()));

            NdefMessage[] msgs = new NdefMessage[rawMsgs.length];

            for (int i = 0; i < rawMsgs.length; i++) {

                if (!isTag) {
                    msgs[i] = (NdefMessage) rawMsgs[i];

                    if (msgs.length == 0)
                        return;


                    NdefMessage msg = msgs[0];

                    if (msg == null)
                        return;


                    // Only the first record of the first message is read. Dropping three
                    // characters skips the status byte and two-character language code written by
                    // createRecord. A shorter payload fails in substring, and that error is only
                    // logged.
                    byte[] payload = msg.getRecords()[0].getPayload();
                    Log.i("TECTOY", new String(payload));
                    try {
                        nfcCallback.retornarValor(new String(payload).substring(3));
                    } catch (Exception e) {
                        Log.e("TECTOY", e.toString());
                    }
                }
                else
                    nfcCallback.retornarValor("");
            }
        }
    }

    /**
     * Meant to be called from the activity's onNewIntent. For TAG_DISCOVERED the tag is taken
     * again after readFromIntent has already stored it.
     */
    @Override
    public void newIntent(Intent i) {

        try {
            readFromIntent(i);
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(i.getAction())) {
                tag = (Tag) i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            }
        } catch (IOException | FormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void escreverNFC(String data) {

        try {
            // K2 and unknown models are rejected. Otherwise a tag from an earlier intent must be
            // present; every write failure is reported as -543.
            if (iDevice != Dispositivo.DESCONHECIDO && iDevice != Dispositivo.K2) {
                if (tag != null)
                    writeNFC(data, tag);
                else
                    throw new TecToyException(-542, "Tag/Cartão/Etiqueta NFC não encontrada");
            }
            else
                throw new TecToyException(-500,"Dispositivo não suportado");
        } catch(TecToyException t) {
            throw t;
        } catch(IOException exception) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        } catch(FormatException formatException) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        } catch(Exception ex) {
            throw new TecToyException(-543, "Erro ao escrever com NFC");
        }
    }

    @Override
    public void onPause(Activity activity)  {
        try {
            // Stops foreground dispatch; does nothing until iniciarNFC has found an adapter.
            if (nfcAdapter != null)
                nfcAdapter.disableForegroundDispatch(activity);
        }
        catch(TecToyException t) {
            throw t;
        }
    }

    @Override
    public void onResume(Activity activity, PendingIntent pendingIntent) {
        try {
            // Null filters and tech lists make the platform send every discovered tag to this
            // activity as ACTION_TAG_DISCOVERED, to be read through newIntent.
            if (this.nfcAdapter != null)
                this.nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
        catch(TecToyException t) {
            throw t;
        }
    }

    private void writeNFC(String text, Tag tag) throws IOException, FormatException, Exception {
        try {
            // Ndef.get returns null for tags without NDEF support, and the resulting exception
            // reaches escreverNFC wrapped in an Exception, where it becomes -543.
            NdefRecord[] records = { createRecord(text) };
            NdefMessage message = new NdefMessage(records);
            // Get an instance of Ndef for the tag.
            Ndef ndef = Ndef.get(tag);
            // Enable I/O
            ndef.connect();
            // Write the message
            ndef.writeNdefMessage(message);
            // Close the connection
            ndef.close();
        }
        catch(IOException exception) {
            throw new IOException(exception);
        }
        catch(FormatException formatException) {
            throw new FormatException();
        }
        catch(Exception ex) {
            throw new Exception(ex);
        }
    }

    /**
     * Null until iniciarNFC(callback, intent) runs on a model other than K2.
     */
    public NfcAdapter dispositivoNFC() {
        return this.nfcAdapter;
    }

    /**
     * On connect, obtains the card service and its Mifare interface, then starts polling only if
     * an NFC callback is already registered. On disconnect, clearing mMifareService ends the
     * polling loop.
     */
    private ServiceConnection mConnectionK2 = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("TECTOY", "Serviço NFC K2 iniciado");
            try {
                // Obtain IDCardService, which can operate Mifare card
                mIdCardService = IIdCardService.Stub.asInterface(service);
                Log.d("TECTOY", "NFC K2 id card conectado");
                if (mIdCardService != null) {
                    mMifareService = mIdCardService.getMifareService();

                    Log.d("TECTOY", " NFC K2 solicitando Mifare card");
                    if (nfcCallback != null)
                        leituraNFCK2();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("TECTOY", "service disconnect.");
            mMifareService = null;
            mIdCardService = null;
        }
    };

    /**
     * Returns the first position of pattern, and 0 when it is absent. A match at index 0 therefore
     * looks the same as no match, which is why callers test for "> 0".
     */
    private int indexOf(byte[] buffer, byte pattern) {
        int i = 0;
        for ( ; i < buffer.length; i++) {
            if (buffer[i] == pattern) {
                return i;
            }
        }
        return 0; // not found
    }

    /**
     * A background thread polls for a card once per second and reads up to 16 blocks from block 4.
     * It sends the decoded text to nfcCallback, beeps, then spins until the card is removed.
     */
    private void leituraNFCK2() {
        //Make sure you don't block the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ArgLogBuilder mifare;
                    // The service is taken once per turn: after a disconnect the field is null and
                    // the thread ends; onServiceConnected starts a new one.
                    while ((mifare = mMifareService) != null) {
                        Thread.sleep(1000);
                        /*
                         * The card must be placed on the NFC induction area before each NFC is used on the board
                         * Send commands to rfCard ,Before using any other commands of this section */
                        byte[] cType = new byte[1];
                        byte[] uid = new byte[4];

                        if (mifare.rfCard(cType, uid) == 0)
                        {
                            String str = "";
                            // Loop through 16 blocks starting at block 4
                            for (int i = 0; i < 16; i++) {

                                // The key is six 0xFF bytes followed by four zeros. The
                                // authentication result is only logged; the read is tried whatever
                                // it returns.
                                byte[] key = new byte[10];
                                key[0]=(byte)0xFF;
                                key[1]=(byte)0xFF;
                                key[2]=(byte)0xFF;
                                key[3]=(byte)0xFF;
                                key[4]=(byte)0xFF;
                                key[5]=(byte)0xFF;

                                int rc = mifare.rfAuthEntication((i + 4), key);
                                Log.d("BRIRELOR-rfAuth", String.valueOf(rc));

                                byte[] buf = new byte[17];

                                if (mifare.rfRead((i + 4), buf) == 0)
                                {
                                    // 0x02 marks the start of the text and 0xFE (byte -2) its end;
                                    // "+2" skips the start marker and the byte after it. With
                                    // start at 3 and end at 10, characters 5 to 9 are appended and
                                    // reading stops.
                                    if (indexOf(buf, (byte)0x02) > 0 && indexOf(buf, (byte)-2) > 0) {
                                        str += new String(buf).substring(indexOf(buf, (byte)0x02) + 2, indexOf(buf, (byte)-2));
                                        break;
                                    }
                                    else if (indexOf(buf, (byte)0x02) > 0) {
                                        Log.d("BRIRELOR", "NO SEGUNDO CASO");
                                        str += new String(buf).substring(indexOf(buf, (byte)0x02) + 2);
                                    }
                                    else if (buf[0] == 0) {
                                        if (buf[6] != 0)
                                            continue;
                                        else
                                            break;
                                    }
                                    else if (indexOf(buf, (byte)-2) > 0) {
                                        str += new String(buf).substring(0, indexOf(buf, (byte)-2));
                                    }
                                    else
                                        str += new String(buf);

                                }
                                else
                                    break;
                            }

                            // The text so far is delivered even when no end marker was found, e.g.
                            // after 16 blocks or a read failure.
                            nfcCallback.retornarValor(str);
                            mifare.beep(10);
                            // Wait for the card to be removed before looping
                            while (mifare.rfCard(cType, uid) == 0) {

                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Each rf wrapper is allowed only on K2 and forwards to mMifareService, mapping binder
     * failures to -544. Until the id-card service connects, the reference is null and the call
     * throws NullPointerException.
     */
    @Override
    public int rfCard(byte[] btCType, byte[] btSnr)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }
        int rfCard;
        try {
            rfCard = mMifareService.rfCard(btCType, btSnr);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfAuthEntication(int key_num, byte[] pKey)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        // The polling thread calls the service's method the same way, once per block from block 4,
        // before each read.
        int rfCard = 0;
        try {
            rfCard = mMifareService.rfAuthEntication(key_num, pKey);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfRead(int block_num, byte[] pData)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        // pData receives the block contents; the polling loop passes a 17-byte buffer.
        int rfCard = 0;
        try {
            rfCard = mMifareService.rfRead(block_num, pData);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfWrite(int block_num, byte[] pData)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.rfWrite(block_num, pData);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfInitVal(int block_num, int value)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.rfInitVal(block_num, value);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfReadVal(int block_num, int[] pValue)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.rfReadVal(block_num, pValue);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfIncrement(int block_num, int value)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.rfIncrement(block_num, value);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfDecrement(int block_num, int value)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.rfDecrement(block_num, value);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int rfhalt()
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.rfhalt();
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int readSBInfo(byte[] pDataInfo, byte[] pData)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.readSBInfo(pDataInfo, pData);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int readNAN(int mode, byte[] pData, byte[] pDataInfo, byte[] pUid)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.readNAN(mode, pData, pDataInfo, pUid);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    /**
     * The polling loop calls the service's beep with 10 after delivering each card's text.
     */
    @Override
    public int beep(int delay)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.beep(delay);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public int getEMID(byte[] pData, byte[] pDataInfo)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.getEMID(pData, pDataInfo);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public void enviarImagemBiometria(Bitmap bitmap, TecToyReconhecimentoFacialCallback callback){
        // Non-K2 models get -511. The image is rotated by 90 degrees before upload.
        if(iDevice != Dispositivo.K2){
            throw new TecToyException(-511,"Recurso disponivel somente no K2");
        }

        // Creating Matrix object
        Matrix matrix = new Matrix();

        // Setting the angle of rotation
        matrix.postRotate(90);

        // Create rotated image
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File photoFile = null;
        try {
            // Failures creating or opening the file escape as RuntimeException, not
            // TecToyException.
            photoFile = createImageFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        OutputStream out;
        try {
            out = new FileOutputStream(photoFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        // JPEG at quality 100 is written into the file whose path createImageFile just stored; the
        // upload below reopens it by that path.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        this.setCallbackBiometria(callback);

        File file = new File(currentPhotoPath);
        // The photo goes as multipart field "photo". The request runs asynchronously, and Retrofit
        // delivers the result on the main thread.
        MultipartBody.Part imagem = MultipartBody.Part.createFormData("photo", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        UploadFile service = RetrofitClient.getRetrofitInstance().create(UploadFile.class);

        Call<PhotoRecognize> call = service.recognizePerson(imagem);

        call.enqueue(new retrofit2.Callback<PhotoRecognize>() {
            @Override
            public void onFailure(Call<PhotoRecognize> call, Throwable e) {
                callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
            }

            @Override
            public void onResponse(Call<PhotoRecognize> call, Response<PhotoRecognize> response) {
                PhotoRecognize retorno = response.body();

                // && binds tighter than ||, so this is "code 400, or a non-null body with the
                // logical-error code"; a null body with another code falls to the next branch.
                if(response.code() == 400 || retorno != null && retorno.getCode().equals("API_ERR_LOGICAL_ERROR"))
                {
                    callbackBiometria.retoroErro("Face não cadastrada");
                }
                else if (retorno == null)
                {
                    callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
                }
                else
                {
                    // The recognised name must contain '|'; the parts before and after it are
                    // passed to retoroSucesso. A name without '|' throws
                    // ArrayIndexOutOfBoundsException inside the callback.
                    String[] resposta = retorno.getRetorno().getResposta().getName().split("\\|");
                    callbackBiometria.retoroSucesso(resposta[0], resposta[1]);
                }
            }
        });
    }

    @Override
    public void cadastrarImagemBiometria(Bitmap bitmap, String nome, String codigo) {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-511, "Recurso disponivel somente no K2");
        }

        // Creating Matrix object
        Matrix matrix = new Matrix();

        // Setting the angle of rotation
        matrix.postRotate(90);

        // Create rotated image
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        OutputStream out;
        try {
            out = new FileOutputStream(photoFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        File file = new File(currentPhotoPath);
        // Same rotation and file steps as enviarImagemBiometria, plus the name and code as extra
        // form fields.
        MultipartBody.Part imagem = MultipartBody.Part.createFormData("photo", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        MultipartBody.Part name = MultipartBody.Part.createFormData("name", nome);
        MultipartBody.Part uid = MultipartBody.Part.createFormData("", codigo);

        UploadFile service = RetrofitClient.getRetrofitInstance().create(UploadFile.class);

        Call<PhotoRecognize> call = service.registerPerson(imagem, name, uid);

        call.enqueue(new retrofit2.Callback<PhotoRecognize>() {
            @Override
            public void onFailure(Call<PhotoRecognize> call, Throwable e) {
                if (callbackBiometria != null)
                    callbackBiometria.retoroErro("Erro ao processar foto, tente novamente");
            }

            @Override
            public void onResponse(Call<PhotoRecognize> call, Response<PhotoRecognize> response) {
                PhotoRecognize retorno = response.body();

                // Only failures are reported; a successful registration produces no callback. The
                // retorno null test runs before getCode, and the whole condition requires a
                // callback stored by an earlier enviarImagemBiometria.
                if ((response.code() == 400 || retorno == null || retorno.getCode().equals("API_ERR_LOGICAL_ERROR")) && callbackBiometria != null) {
                    callbackBiometria.retoroErro("Face não cadastrada");
                }
            }
        });
    }

    /**
     * Same K2-only forwarding and -544 mapping as the other card wrappers.
     */
    @Override
    public int getCPUCardState(byte[] pData)
    {
        if (iDevice != Dispositivo.K2) {
            throw new TecToyException(-500,"Dispositivo não suportado");
        }

        int rfCard = 0;
        try {
            rfCard = mMifareService.getCPUCardState(pData);
        }
        catch (RemoteException ex) {
            throw TecToyExceptionFactory.create(ex,"TECTOY", -544, "Erro NFC K2");
        }
        return rfCard;
    }

    @Override
    public void lerPeso(TectoyBalancaCallback callback) {

        Map<String, String> retorno = new HashMap<>();

        try{
            // Opens the serial scale, sends the single byte 0x05 and reads the reply. The weight
            // is parsed from the text after "PESO" and returned in a map under "peso" and
            // "estabilizado".
            this.setBalancaCallback(callback);
            balancaUranoComunicacao.open(ctx);
            byte[] buffer = new byte[] {0x05};
            balancaUranoComunicacao.write(buffer);
            buffer = balancaUranoComunicacao.read(1);
            String peso;
            if (buffer.length > 0) {
                String mensagem = new String(buffer);
                // The weight starts five characters past "PESO". "estabilizado" is "true" only
                // when '*' appears in the second slice. An empty reply still calls the callback,
                // with an empty map.
                peso = mensagem.substring(mensagem.indexOf("PESO") + 5, mensagem.indexOf("" ) + 1);
                String estabilizado = mensagem.substring(mensagem.indexOf("" ) + 1 , mensagem.indexOf("PESO" ) + 1);
                int pos = estabilizado.indexOf("*");

                retorno.put("peso", peso.trim());
                retorno.put("estabilizado", pos>-1?String.valueOf(true):String.valueOf(false));
            }

            // The callback runs synchronously before the port is closed. Any failure, including a
            // missing callback, becomes -564 carrying the original message.
            this.balancaCallback.retornaPeso(retorno);
            balancaUranoComunicacao.close();
        }catch (Exception ex) {
            throw new TecToyException(-564, ex.getMessage());
        }
    }

    /**
     * Liga a luz específica do LED K2
     *
     * @param corLed Informe a cor do led
     * @return void
     */
    @Override
    public void ligarLedStatus(CorLed corLed) {
        // Every failure, including the model check, a null stateLamp before the lamp service
        // connects and a null corLed, ends as -511 with one generic message.
        try {
            if ((iDevice != Dispositivo.K2) && (iDevice != Dispositivo.K2_MINI)) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            }

            // All lights are turned off first, so the new color does not mix with the previous
            // one. White lights three channels, while yellow, cyan and magenta light two each.
            stateLamp.turnOff();

            switch (corLed) {
                case BRANCO:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    break;
                case VERMELHO:
                    stateLamp.lightOn("");
                    break;
                case AZUL:
                    stateLamp.lightOn("");
                    break;
                case VERDE:
                    stateLamp.lightOn("");
                    break;
                case AMARELO:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    break;
                case CIANO:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    break;
                case MAGENTA:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    break;
            }
        } catch (Exception ex) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }


    /**
     * Desliga o led da função {@link #ligarLedStatus(CorLed)} específica do LED K2
     *
     * @return void
     */
    @Override
    public void desligarLedStatus() {
        // Same model gate and generic -511 mapping as ligarLedStatus; only the turnOff call
        // remains.
        try {
            if ((iDevice != Dispositivo.K2) && (iDevice != Dispositivo.K2_MINI)) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            }

            stateLamp.turnOff();
        }catch (Exception ex) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }


    /**
     * Liga a luz específica do LED K2 em loop de acordo com o intervalo indicada
     *
     * @param corLed Informe a cor do led
     * @param intervalo Momento da ativação(em millisegundos)
     * @return void
     */
    public void loopLigarStatus(CorLed corLed, int intervalo) {
        // Not part of the interface. It blocks the calling thread: composite colors stay on for
        // intervalo ms and off for intervalo ms before each channel starts blinking, so intervalo
        // = 500 blocks for about one second. Single colors start blinking at once.
        try {
            if ((iDevice != Dispositivo.K2) && (iDevice != Dispositivo.K2_MINI)) {
                throw new TecToyException(-511, "Recurso disponivel somente no K2 e K2 Mini");
            }

            stateLamp.turnOff();

            switch (corLed) {
                case BRANCO:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    // A negative intervalo makes Thread.sleep throw IllegalArgumentException,
                    // which ends as the generic -511.
                    Thread.sleep(intervalo);
                    stateLamp.turnOff();
                    Thread.sleep(intervalo);
                    stateLamp.blink(intervalo, intervalo, "");
                    stateLamp.blink(intervalo, intervalo, "");
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
                case VERMELHO:
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
                case AZUL:
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
                case VERDE:
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
                case AMARELO:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    Thread.sleep(intervalo);
                    stateLamp.turnOff();
                    Thread.sleep(intervalo);
                    stateLamp.blink(intervalo, intervalo, "");
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
                case CIANO:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    Thread.sleep(intervalo);
                    stateLamp.turnOff();
                    Thread.sleep(intervalo);
                    stateLamp.blink(intervalo, intervalo, "");
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
                case MAGENTA:
                    stateLamp.lightOn("");
                    stateLamp.lightOn("");
                    Thread.sleep(intervalo);
                    stateLamp.turnOff();
                    Thread.sleep(intervalo);
                    stateLamp.blink(intervalo, intervalo, "");
                    stateLamp.blink(intervalo, intervalo, "");
                    break;
            }
        } catch (Exception ex) {
            throw new TecToyException(-511, "Erro ao desligar led de indicação");
        }
    }


    /**
     * Identifica o modelo do scanner que está utilizando com montado ao Smart Pos
     *
     *
     * @return Retorna  um String com o nome do modelo do Scanner
     **/
    @Override
    public String modeloScanner() {
        // Delegates to the scanner object; models without one get -530.
        try {
            if (this.scanner != null)
                return this.scanner.modeloScanner();
            else
                throw new TecToyException(-530, "Dispositivo não possui scanner");
        } catch (TecToyException t) {
            throw t;
        }
    }

}

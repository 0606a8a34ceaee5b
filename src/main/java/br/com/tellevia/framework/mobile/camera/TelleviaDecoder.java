/*
 * Turns one decoded barcode into feedback and a result message. handleDecode beeps, marks the
 * result points on the captured frame and shows that frame in the host scanner's viewfinder. It
 * can also copy the text to the clipboard, and it posts an intent to the scanner's handler. The
 * decoder also owns the decoding handler, and isDecoding is true exactly while that handler
 * exists, between startDecoding and stopDecoding. The formats to read come from the configuration
 * and are passed through the host activity's intent.
 */
package br.com.tellevia.framework.mobile.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import br.com.tellevia.framework.mobile.camera.dependencies.BeepManager;
import br.com.tellevia.framework.mobile.camera.dependencies.DecodeFormatManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.Vector;

class TelleviaDecoder {
   
    private TelleviaScannerHandler handler;
    private BeepManager beepManager;
    /**
     * Silent manager built with beep and vibration turned off; it is used whenever no beep
     * resource id is configured.
     */
    private BeepManager beepManagerNull;
    private Vector<BarcodeFormat> decodeFormats;
    private boolean isDecoding;
    
    private static final long INTENT_RESULT_DURATION = 1500L;
    private TelleviaScanner scanner;
    private TelleviaConfigScanner conf;

    public TelleviaDecoder(TelleviaScanner hostScanner, TelleviaConfigScanner conf) {
        super();
        this.scanner = hostScanner;
        this.conf = conf; 
        TelleviaConfigScanner c = new TelleviaConfigScanner();
        c.playBeepOnDecoded = false;
        c.vibrateOnDecoded = false;
        this.beepManagerNull = new BeepManager(null,0,c);
        // With idBeepCode 0 the silent manager is used and no sound is loaded.
        if (conf.idBeepCode == 0) {
            this.beepManager = this.beepManagerNull;
        }else{
            this.beepManager = new BeepManager(hostScanner.getParentActivity(),conf.idBeepCode,conf);
        }
    
        // The formats travel through the activity's own intent, so the SCAN_FORMATS extra stays on
        // that intent after this call.
        Intent intent = hostScanner.getParentActivity().getIntent();
        intent.putExtra("SCAN_FORMATS", conf.tipoCodigo);
        this.decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
        this.beepManager.updatePrefs();
        this.isDecoding = false;
    }

    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * Draws on the bitmap passed in, which handleDecode then displays. It draws a border inset 2
     * px, then one line for two points, two lines for four UPC-A or EAN-13 points, or a dot for
     * each point otherwise.
     */
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if ((points != null) && (points.length > 0)) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(-1);
            paint.setStrokeWidth(3.0F);
            paint.setStyle(Paint.Style.STROKE);
            Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(-1056964864);
            if (points.length == 2) {
                paint.setStrokeWidth(4.0F);
                drawLine(canvas, paint, points[0], points[1]);
            } else if ((points.length == 4) && (
                    (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A)) || 
                    (rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))))
            {
                // Pairs points 0-1 and 2-3; the stroke width stays at the 3 px set for the border.
                drawLine(canvas, paint, points[0], points[1]);
                drawLine(canvas, paint, points[2], points[3]);
            } else {
                // Any other case, such as three points, is drawn as 10 px dots.
                paint.setStrokeWidth(10.0F);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }
    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs once per decoded result. The posted message carries the result intent and reaches the
     * scanner's handler after INTENT_RESULT_DURATION, 1500 ms.
     */
    public void handleDecode(Result rawResult, Bitmap barcode)
    {
        Bitmap bmp = barcode;
        Activity act = scanner.getParentActivity();
        Handler inHandler = scanner.getHandler();
        beepManager.playBeepSoundAndVibrate();
        drawResultPoints(bmp, rawResult);
        scanner.getViewfinderView().drawResultBitmap(bmp);
        String resultado = rawResult.toString();
        if (conf.copyToClipboard)
        {
            ClipboardManager clipboard = (ClipboardManager)act.getSystemService("clipboard");
            clipboard.setText(resultado);
        }
        scanner.setStatusText("Resultado => " + resultado);

        // The result intent reuses the action of the intent that started the host activity.
        Intent intent = new Intent(act.getIntent().getAction());
        intent.addFlags(524288);
        intent.putExtra("SCAN_RESULT", resultado);
        intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
        byte[] rawBytes = rawResult.getRawBytes();
        // Raw bytes are attached only when the decoder produced a non-empty array.
        if ((rawBytes != null) && (rawBytes.length > 0)) {
            intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
        }
        Message message = Message.obtain(inHandler, IVariaveisScaner.returnScanResult);
        message.obj = intent;
        inHandler.sendMessageDelayed(message, INTENT_RESULT_DURATION);
    }

    public boolean isDecoding()
    {
        return isDecoding;
    }

    /**
     * Does nothing while a handler exists, so repeated calls keep the same decoding handler.
     */
    public void startDecoding() {
        if (handler == null) {
            isDecoding = true;
            handler = new TelleviaScannerHandler(scanner, decodeFormats, "");
        }
    }
    /**
     * Waits for the handler to quit, then drops it so that a later startDecoding builds a new one;
     * a second call does nothing.
     */
    public void stopDecoding() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
            isDecoding = false;
        }
    }
}

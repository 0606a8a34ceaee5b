/*
 * Splits scanning between the main looper, which holds the state and drives the camera, and a
 * worker looper that runs the zxing reader. Frames go from the camera to the worker through
 * requestPreviewFrame, and verdicts come back as decode_succeeded or decode_failed. Only the main
 * side asks for the next frame, so one frame is in flight at a time. CameraManager must already be
 * initialised and its driver opened, or no frame is ever requested.
 */
package br.com.tellevia.framework.mobile.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;
import br.com.tellevia.framework.mobile.camera.dependencies.integrator.IVariaveisScaner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one reading on the main thread: it starts the preview and a decode thread, asks the camera
 * for one frame at a time, hands a decoded frame to the scanner's decoder and passes the result
 * message (returnScanResult) on to the caller's handler. After a result has been delivered it
 * reads the next frames again, until quitSynchronously.
 */
final class TelleviaScannerHandler extends Handler {

    /**
     * Bundle key shared by the decode thread, which stores the greyscale bitmap, and
     * handleMessage, which reads it back.
     */
    private static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW while a frame is being decoded, SUCCESS from a hit until its result is returned,
     * DONE after quitSynchronously; only SUCCESS lets restartPreviewAndDecode ask for a frame.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final TelleviaScanner scanner;
    private final DecodeThread decodeThread;
    private State state;

    TelleviaScannerHandler(TelleviaScanner scanner, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.scanner = scanner;
        // The thread is started here, and getHandler blocks until its looper is ready, so the
        // first frame request cannot see a null handler.
        this.decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        this.decodeThread.start();
        // Starting in SUCCESS is what lets the restartPreviewAndDecode call below request the
        // first frame.
        this.state = State.SUCCESS;
        // Must come before the first request, because requestPreviewFrame ignores requests while
        // the preview is not running.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case IVariaveisScaner.decode_succeeded:
                // No new frame is requested here; reading resumes only when returnScanResult
                // arrives and calls restartPreviewAndDecode while the state is still SUCCESS.
                state = State.SUCCESS;
                Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
                scanner.getDecode().handleDecode((Result) message.obj, barcode);
                break;
            case IVariaveisScaner.decode_failed:
                // A miss asks for the next frame at once, so frames are decoded back to back while
                // nothing is found.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), IVariaveisScaner.decode);
                break;
            case IVariaveisScaner.returnScanResult:
                // obj is passed on unchanged, in a fresh message to the caller's handler, and then
                // reading restarts.
                Message.obtain(scanner.getCallBackHandle(), IVariaveisScaner.returnScanResult, message.obj).sendToTarget();
                restartPreviewAndDecode();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread and waits for it to end. Results not yet delivered
     * are dropped.
     */
    public void quitSynchronously() {
        // DONE is set first, so a returnScanResult handled later cannot restart reading.
        state = State.DONE;
        // stopPreview also drops the pending one-shot frame request.
        CameraManager.get().stopPreview();
        // The decode thread handles everything queued before this message, then its loop ends.
        Message.obtain(decodeThread.getHandler(), IVariaveisScaner.quit).sendToTarget();
        try {
            // Blocks the main thread until the decoder has finished; if interrupted, the flag is
            // restored and the cleanup below runs without waiting.
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removes the results the decode thread posted before it ended, so none reaches the
        // scanner's decoder or the caller after quitting.
        removeMessages(IVariaveisScaner.decode_succeeded);
        removeMessages(IVariaveisScaner.decode_failed);
        removeMessages(IVariaveisScaner.returnScanResult);
    }

    private void restartPreviewAndDecode() {
        // Guarded so that a returnScanResult arriving while a frame is in flight (PREVIEW) or
        // after quitting (DONE) issues no second request.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), IVariaveisScaner.decode);
            scanner.drawViewfinder();
        }
    }

    /**
     * Decodes preview frames on its own looper and answers decode_succeeded (obj the Result, the
     * decoded area as a greyscale bitmap in the data bundle) or decode_failed.
     */
    private static final class DecodeThread extends Thread {

        private final Handler scannerHandler;
        private final MultiFormatReader multiFormatReader = new MultiFormatReader();
        /**
         * Counted down in run once the handler exists; getHandler waits on it, so callers on the
         * main thread never read the field before it is set, and they see the value written.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Handler scannerHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
            this.scannerHandler = scannerHandler;
            Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
            // Hashtable rejects null values, so decodeFormats must not be null.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            // A null or empty character set adds no hint, leaving the reader's own default.
            if (characterSet != null && !characterSet.equals("")) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            multiFormatReader.setHints(hints);
        }

        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // decode arrives from CameraManager's preview callback, with the frame bytes
                    // in obj and the frame size in arg1 and arg2.
                    if (message.what == IVariaveisScaner.decode) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == IVariaveisScaner.quit) {
                        // Ends Looper.loop, letting run return so the join in quitSynchronously
                        // can finish.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerInitLatch.countDown();
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
            Result rawResult = null;
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // No code in this frame.
            } finally {
                // Clears the reader's state after every frame, whether it was a hit or a miss.
                multiFormatReader.reset();
            }

            Message message;
            if (rawResult != null) {
                message = Message.obtain(scannerHandler, IVariaveisScaner.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                // The bitmap covers only the area cropped by buildLuminanceSource, not the whole
                // frame.
                bundle.putParcelable(BARCODE_BITMAP, greyscaleBitmap(source));
                message.setData(bundle);
            } else {
                message = Message.obtain(scannerHandler, IVariaveisScaner.decode_failed);
            }
            message.sendToTarget();
        }

        /**
         * A mutable bitmap, since the decoder draws the result points on it.
         */
        private static Bitmap greyscaleBitmap(PlanarYUVLuminanceSource source) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] luminance = source.getMatrix();
            // getMatrix gives one byte per pixel of the cropped area, row by row, matching width
            // times height.
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // Masking turns the signed byte into 0..255, e.g. byte -128 becomes 128.
                int grey = luminance[i] & 0xff;
                // Multiplying by 0x010101 copies the grey level into red, green and blue under
                // opaque alpha; grey 0x80 gives 0xFF808080.
                pixels[i] = 0xFF000000 | (grey * 0x00010101);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }
}

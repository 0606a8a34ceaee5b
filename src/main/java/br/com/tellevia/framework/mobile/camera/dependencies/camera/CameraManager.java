/*
 * One process-wide instance, set by init and fetched through get, is shared by the scan handler,
 * the decode thread and the viewfinder. The required order is init, openDriver, startPreview, then
 * requestPreviewFrame; the later calls do nothing while the camera is closed or the preview is
 * stopped. getFramingRect and buildLuminanceSource both take the centred three quarters, one on
 * the screen and one in the frame, which keeps the marked area and the decoded area in step.
 */
package br.com.tellevia.framework.mobile.camera.dependencies.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import br.com.tellevia.framework.mobile.camera.TelleviaConfigScanner;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the back camera for the scanner: opening and closing it, the preview and the one-shot
 * preview frames handed to the decoder. The preview is shown in a surface that may not exist yet
 * when the driver is opened; the preview then starts when the surface is created.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    /**
     * Null until init runs, and get returns null until then.
     */
    private static CameraManager cameraManager;

    private final FrameLayout container;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Null after closeDriver, so a surface created late does nothing.
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(holder);
                    surfaceReady = true;
                    // Starts a preview that startPreview asked for before the surface existed.
                    if (previewing) {
                        camera.startPreview();
                    }
                } catch (IOException e) {
                    // Only logged; surfaceReady stays false and the preview does not start.
                    Log.e(TAG, "Falha ao exibir o preview: " + e.getMessage());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * surfaceReady tells whether setPreviewDisplay succeeded; previewing tells whether
     * startPreview was asked for, even when the surface is not ready yet.
     */
    private boolean surfaceReady;
    private boolean previewing;
    private int displayOrientation;
    /**
     * Preview size fixed in openDriver and sent as arg1 and arg2 with each frame.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Replaces the instance. The decoded area is taken from the container that shows the preview;
     * the configuration does not change the camera driver.
     */
    public static void init(Context context, FrameLayout container, TelleviaConfigScanner conf) {
        // context and conf are not read.
        cameraManager = new CameraManager(container);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(FrameLayout container) {
        this.container = container;
    }

    /**
     * Opens the first back camera, turns the preview to the display rotation (Display.getRotation
     * value) and ties the preview to the holder's surface, now if it exists or when it is created.
     */
    public void openDriver(int rotation, SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, even with another holder.
        if (camera == null) {
            int id = idCameraTraseira();
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            // Adding 360 keeps the result non-negative: sensor 90 with rotation 0 gives 90,
            // rotation 1 gives 0, and rotation 3 gives (90 - 270 + 360) % 360 = 180.
            displayOrientation = (info.orientation - rotation * 90 + 360) % 360;
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only where the camera lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The current preview size, not a chosen one; the frames handed to the decoder have
            // these dimensions.
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;

            this.holder = holder;
            surfaceReady = false;
            // A surface that exists but is not valid is treated like a missing one.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                camera.setPreviewDisplay(holder);
                surfaceReady = true;
            } else {
                holder.addCallback(surfaceCallback);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The frame handler is cleared before release, so onPreviewFrame forwards nothing
            // afterwards.
            holder.removeCallback(surfaceCallback);
            previewCallback.setHandler(null, 0);
            camera.release();
            camera = null;
            surfaceReady = false;
            previewing = false;
        }
    }

    /**
     * Starts the preview, or marks it to start as soon as the surface exists.
     */
    public void startPreview() {
        if (camera != null && !previewing) {
            previewing = true;
            // Without a surface only the flag is set; surfaceCreated then starts the camera.
            if (surfaceReady) {
                camera.startPreview();
            }
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            if (surfaceReady) {
                camera.stopPreview();
            }
            // Drops an unanswered frame request, so no frame is posted after the preview stops.
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message, with arg1 and arg2 the frame width
     * and height and obj the NV21 bytes. One frame per request.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Requests made before startPreview or after stopPreview are dropped silently, and the
        // handler gets no message.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The centred three quarters of the container, in its own coordinates: the area the
     * viewfinder marks.
     */
    public Rect getFramingRect() {
        int width = container.getWidth();
        int height = container.getHeight();
        // Integer arithmetic, e.g. a 1080x1920 container gives an 810x1440 rectangle at left 135,
        // top 240.
        int frameWidth = width * 3 / 4;
        int frameHeight = height * 3 / 4;
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    /**
     * The luminance of a preview frame, turned as the display shows it, cropped to its centred
     * three quarters: the same area as getFramingRect on the screen.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        byte[] luminance = data;
        int dataWidth = width;
        int dataHeight = height;
        // Only 90 and 270 are rotated; 0 and 180 use the frame as delivered.
        if (displayOrientation == 90 || displayOrientation == 270) {
            // Only the first width*height bytes, the Y plane of NV21, are copied; the chroma bytes
            // are left out.
            luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (displayOrientation == 90) {
                        // Clockwise turn: pixel (x, y) lands at row x, column height-1-y of an
                        // image height pixels wide; in a 4x2 frame, (0,0) goes to index 1.
                        luminance[x * height + (height - 1 - y)] = data[y * width + x];
                    } else {
                        // Counter-clockwise turn: (x, y) lands at row width-1-x, column y; in a
                        // 4x2 frame, (0,0) goes to index 6.
                        luminance[(width - 1 - x) * height + y] = data[y * width + x];
                    }
                }
            }
            dataWidth = height;
            dataHeight = width;
        }
        // Same three-quarter rule as getFramingRect, e.g. 480x640 gives a 360x480 crop at (60,
        // 80).
        int frameWidth = dataWidth * 3 / 4;
        int frameHeight = dataHeight * 3 / 4;
        // The final false leaves the image unmirrored.
        return new PlanarYUVLuminanceSource(luminance, dataWidth, dataHeight,
                (dataWidth - frameWidth) / 2, (dataHeight - frameHeight) / 2, frameWidth, frameHeight, false);
    }

    private static int idCameraTraseira() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Falls back to camera 0 when no back camera is listed.
        return 0;
    }

    /**
     * Hands one frame to the handler that asked for it, then waits for the next request.
     */
    private final class PreviewCallback implements Camera.PreviewCallback {

        private Handler previewHandler;
        private int previewMessage;

        void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
                // Cleared after one frame, so each further frame needs a new requestPreviewFrame.
                previewHandler = null;
            }
        }
    }
}

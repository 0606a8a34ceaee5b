/*
 * Redraws only on invalidate, which the two public methods trigger; the rectangle is fetched from
 * CameraManager on every draw, so it follows changes in the container's size.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import br.com.tellevia.framework.mobile.camera.dependencies.camera.CameraManager;

/**
 * Drawn over the camera preview: it darkens everything outside the framing rectangle, the part of
 * the frame that is decoded, and shows either a red reading line or the last decoded frame.
 */
public final class ViewfinderView extends View {

    /**
     * ARGB colours: a light translucent black mask, a darker backdrop (alpha 0xB0) while a result
     * shows, a white frame and an opaque red reading line.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int RESULT_COLOR = 0xB0000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFFFF0000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap resultBitmap;

    public ViewfinderView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Needs CameraManager initialised; the rectangle is in container coordinates, so the bands
        // line up only when this view matches the container's size and position.
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
        // Four non-overlapping bands: full width above and below the frame, plus the left and
        // right strips at the frame's height.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // A null source rectangle scales the whole bitmap into the frame.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0F);
            paint.setColor(FRAME_COLOR);
            canvas.drawRect(frame, paint);
            paint.setColor(LASER_COLOR);
            // Vertical centre of the frame, e.g. top 240 and height 1440 give 960.
            int middle = frame.height() / 2 + frame.top;
            // Inset by the stroke width, so the line stays inside the white border.
            canvas.drawLine(frame.left + 2, middle, frame.right - 2, middle, paint);
        }
    }

    /**
     * Drops the result frame, back to the reading view.
     */
    public void drawViewfinder() {
        // invalidate here and below only schedules onDraw, and must be called from the UI thread.
        resultBitmap = null;
        invalidate();
    }

    /**
     * Shows the decoded frame inside the framing rectangle; null clears it.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }
}

/*
 * Draws the crop window over the image and, in freestyle mode, lets the user resize it by dragging
 * its sides or corners. setImageRect stores the image bounds and derives the first window from
 * them. On a down event, onTouchEvent picks the edges under the finger. On each move, it shifts
 * those edges while keeping a minimum size and staying inside the image. On up or cancel, it
 * reports the final rect to the listener. onDraw dims everything outside the window and adds the
 * grid, the frame and the corner marks.
 */
package com.orange.note.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.orange.note.crop.constant.CropConstant;

/**
 * The crop window over the image: the outside dimmed, a frame with corner marks and an optional
 * grid. In freestyle mode a corner or side dragged resizes the window, kept inside the image.
 */
public class OverlayView extends View {

    public interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    /**
     * How close a touch must be to grab an edge: 24 dp, which is 72 px at density 3.
     */
    private static final int TOUCH_SLOP_DP = 24;
    /**
     * Smallest width or height a drag can leave: 48 dp, which is 144 px at density 3.
     */
    private static final float MIN_SIZE_DP = 48;

    private final RectF cropViewRect = new RectF();
    private final RectF imageRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private boolean showCropGrid = true;
    private int freestyleCropMode;
    /**
     * Bit set of the edges being dragged: 1 is left, 2 right, 4 top and 8 bottom; a corner sets
     * two bits.
     */
    private int dragEdges;
    private float lastX, lastY;
    @Nullable
    private OverlayViewChangeListener listener;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths scale with density: 1 dp for the frame, 3 dp for the corners and half a dp
        // for the grid.
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(3 * density);
        cornerPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(density / 2);
        gridPaint.setColor(Color.WHITE);
        // Semi-transparent black that shades the area outside the window.
        dimPaint.setColor(0x8C000000);
    }

    public void setOverlayViewChangeListener(@Nullable OverlayViewChangeListener listener) {
        this.listener = listener;
    }

    public void setCropFrameCornersColor(int color) {
        cornerPaint.setColor(color);
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
    }

    /** 0: fixed window; otherwise the user resizes it. */
    public void setFreestyleCropMode(int mode) {
        freestyleCropMode = mode;
    }

    public RectF getCropViewRect() {
        // Returns the internal rect itself rather than a copy; changing it changes the window
        // without a redraw.
        return cropViewRect;
    }

    public void setCropViewRect(RectF rect) {
        cropViewRect.set(rect);
        invalidate();
    }

    /** The image's place: the first crop window is it, inset by CropConstant.INIT_CROP_WINDOW_PADDING. */
    public void setImageRect(RectF rect) {
        imageRect.set(rect);
        float padX = rect.width() * CropConstant.INIT_CROP_WINDOW_PADDING;
        float padY = rect.height() * CropConstant.INIT_CROP_WINDOW_PADDING;
        // Example: a padding of 0.1 on a 1000x500 image insets the window by 100 and 50. With the
        // default of 0, the window equals the image.
        setInitCropRectF(new RectF(rect.left + padX, rect.top + padY, rect.right - padX, rect.bottom - padY));
    }

    public void setInitCropRectF(RectF rect) {
        setCropViewRect(rect);
        if (listener != null) {
            // The listener gets a copy, so changing it cannot move the window.
            listener.onCropRectUpdated(new RectF(cropViewRect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) {
            return;
        }
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The inner rect winds opposite to the outer one, so under the default fill rule it
        // becomes a hole and only the outside is dimmed.
        outside.addRect(cropViewRect, Path.Direction.CCW);
        canvas.drawPath(outside, dimPaint);
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / 3;
                float y = cropViewRect.top + cropViewRect.height() * i / 3;
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
            }
        }
        canvas.drawRect(cropViewRect, framePaint);
        // Each corner mark is an eighth of the shorter side, for example 37.5 px on a 400x300
        // window. The sign columns in corners point each mark inward.
        float len = Math.min(cropViewRect.width(), cropViewRect.height()) / 8;
        float[][] corners = {{cropViewRect.left, cropViewRect.top, 1, 1}, {cropViewRect.right, cropViewRect.top, -1, 1},
                {cropViewRect.left, cropViewRect.bottom, 1, -1}, {cropViewRect.right, cropViewRect.bottom, -1, -1}};
        for (float[] c : corners) {
            canvas.drawLine(c[0], c[1], c[0] + c[2] * len, c[1], cornerPaint);
            canvas.drawLine(c[0], c[1], c[0], c[1] + c[3] * len, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleCropMode == 0 || cropViewRect.isEmpty()) {
            // Returning false lets touches fall through to the image view below whenever the
            // window cannot be resized.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float slop = TOUCH_SLOP_DP * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = 0;
                // Each test looks at only one coordinate; a touch within slop of both a vertical
                // and a horizontal edge selects the corner where they meet.
                if (Math.abs(x - cropViewRect.left) < slop) dragEdges |= 1;
                if (Math.abs(x - cropViewRect.right) < slop) dragEdges |= 2;
                if (Math.abs(y - cropViewRect.top) < slop) dragEdges |= 4;
                if (Math.abs(y - cropViewRect.bottom) < slop) dragEdges |= 8;
                lastX = x;
                lastY = y;
                // touches away from the frame go to the image below
                return dragEdges != 0;
            case MotionEvent.ACTION_MOVE:
                float min = MIN_SIZE_DP * getResources().getDisplayMetrics().density;
                RectF r = new RectF(cropViewRect);
                // Each dragged edge follows the finger's movement since the last event but stops
                // at least min from the opposite edge; for example, left can go no further than
                // right - 144 px.
                if ((dragEdges & 1) != 0) r.left = Math.min(r.left + x - lastX, r.right - min);
                if ((dragEdges & 2) != 0) r.right = Math.max(r.right + x - lastX, r.left + min);
                if ((dragEdges & 4) != 0) r.top = Math.min(r.top + y - lastY, r.bottom - min);
                if ((dragEdges & 8) != 0) r.bottom = Math.max(r.bottom + y - lastY, r.top + min);
                if (!imageRect.isEmpty()) {
                    // Clips the window to the image; when the two do not overlap, RectF.intersect
                    // leaves r unchanged.
                    r.intersect(imageRect);
                }
                lastX = x;
                lastY = y;
                // Moves only redraw the window; the listener hears about the new window once, on
                // up or cancel.
                setCropViewRect(r);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onCropRectUpdated(new RectF(cropViewRect));
                }
                return true;
            default:
                return true;
        }
    }
}

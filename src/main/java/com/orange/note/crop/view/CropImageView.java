/*
 * Shows a bitmap through an image matrix that only scales and translates, and converts the crop
 * window from view coordinates into bitmap pixels. A new bitmap is fitted whole into the view as
 * soon as the view has a size, and that fit sets the minimum scale. setImageToWrapCropBounds then
 * rescales and shifts the matrix so the picture covers the crop window. cropAndSaveImage snapshots
 * the current geometry into an ImageState for BitmapCropTask.
 */
package com.orange.note.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.orange.note.crop.callback.BitmapCropCallback;
import com.orange.note.crop.model.ImageState;
import com.orange.note.crop.task.BitmapCropTask;

/**
 * Shows a bitmap through its image matrix (no rotation) and cuts out the part under the crop
 * window. The image is kept covering the crop window.
 */
public class CropImageView extends AppCompatImageView {

    private final RectF cropRect = new RectF();
    private Bitmap viewBitmap;
    private float maxScaleMultiplier = 10f;
    private long wrapAnimDuration = 500;
    private float minScale = 1f;
    /**
     * False until fitImage succeeds; this lets onLayout retry a fit that was skipped because the
     * view had no size yet.
     */
    private boolean fitted;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        viewBitmap = bm;
        fitted = false;
        super.setImageBitmap(bm);
        fitImage();
    }

    public void resetImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Nullable
    public Bitmap getViewBitmap() {
        return viewBitmap;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long duration) {
        this.wrapAnimDuration = duration;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any size change refits the image, which throws away the user's current zoom and pan.
        if (changed || !fitted) {
            fitImage();
        }
    }

    /** Centres the whole image in the view. */
    private void fitImage() {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1000x800 content area and a 2000x1000 bitmap give min(0.5, 0.8) = 0.5. The
        // image becomes 1000x500 and is shifted (800-500)/2 = 150 px down.
        float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(getPaddingLeft() + (w - d.getIntrinsicWidth() * scale) / 2f,
                getPaddingTop() + (h - d.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(m);
        // The fit scale is the base of the zoom cap, minScale * maxScaleMultiplier; in the
        // example, 0.5 * 10 = 5.
        minScale = scale;
        fitted = true;
        onImageFitted(getBitmapRect());
    }

    /** Called once the image has its place in the view. */
    protected void onImageFitted(RectF imageRect) {
    }

    /** The image's bounds in view coordinates. */
    public RectF getBitmapRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
        }
        return rect;
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // MSCALE_X alone is enough because the matrices built here and in GestureCropImageView use
        // only uniform scaling and translation.
        return values[Matrix.MSCALE_X];
    }

    public float getCurrentAngle() {
        return 0f;
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /** The crop window in the bitmap's pixels. */
    public Rect getCropImageRect() {
        RectF image = getBitmapRect();
        float scale = getCurrentScale();
        // Continuing the fit example (image top 150, scale 0.5), a crop window of
        // (100,200,500,600) maps to bitmap pixels (200,100,1000,900). The result is not clamped to
        // the bitmap.
        return new Rect(Math.round((cropRect.left - image.left) / scale), Math.round((cropRect.top - image.top) / scale),
                Math.round((cropRect.right - image.left) / scale), Math.round((cropRect.bottom - image.top) / scale));
    }

    /** Scales (within the limits) and moves the image so that it covers the crop window. */
    public void setImageToWrapCropBounds(boolean animate) {
        if (getDrawable() == null || cropRect.isEmpty()) {
            return;
        }
        Matrix m = new Matrix(getImageMatrix());
        float current = getCurrentScale();
        RectF image = getBitmapRect();
        // A value above 1 means the image is narrower or shorter than the crop window; for
        // example, a 600 px wide window over a 500 px wide image gives 1.2.
        float need = Math.max(cropRect.width() / image.width(), cropRect.height() / image.height());
        if (need > 1f) {
            m.postScale(need, need, cropRect.centerX(), cropRect.centerY());
        } else if (current > minScale * maxScaleMultiplier) {
            // Only when no growth is needed: zoom beyond the cap is scaled back to exactly the
            // cap, about the centre of the crop window.
            float back = minScale * maxScaleMultiplier / current;
            m.postScale(back, back, cropRect.centerX(), cropRect.centerY());
        }
        // The bounds are recomputed under the new matrix, because the earlier getBitmapRect result
        // still reflects the old one.
        image.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        m.mapRect(image);
        // If the image's left edge lies inside the window, the image moves left to meet it;
        // otherwise, if its right edge lies inside, it moves right. The same rule applies
        // vertically.
        float dx = image.left > cropRect.left ? cropRect.left - image.left : image.right < cropRect.right ? cropRect.right - image.right : 0;
        float dy = image.top > cropRect.top ? cropRect.top - image.top : image.bottom < cropRect.bottom ? cropRect.bottom - image.bottom : 0;
        m.postTranslate(dx, dy);
        setImageMatrix(m);
        invalidate();
    }

    /** Cuts the crop window out of the bitmap off the main thread and answers the callback. */
    public void cropAndSaveImage(@Nullable BitmapCropCallback callback) {
        // The crop rect is passed as a copy, so moving the window afterwards cannot change a crop
        // that has already started.
        new BitmapCropTask(viewBitmap, new ImageState(getCropRect(), getBitmapRect(), getCurrentScale(), getCurrentAngle()), callback)
                .execute();
    }
}

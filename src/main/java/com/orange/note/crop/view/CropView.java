/*
 * A FrameLayout that inflates a UCropView, tunes its gesture image view and overlay once at
 * construction, and passes image loading and cropping through to them. Cropping can run through a
 * callback (cropImage) or directly on the calling thread (getCroppedImage), which clips the crop
 * rectangle to the bitmap before copying.
 */
package com.orange.note.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.orange.note.crop.R;
import com.orange.note.crop.callback.BitmapCropCallback;
import com.orange.note.crop.constant.CropConstant;
import com.orange.note.crop.exception.CropException;

public class CropView extends FrameLayout {
    private static final long IMAGE_TO_WRAP_CROP_BOUNDS_ANIM_DURATION = 300;
    private static final float MAX_SCALE_MULTIPLIER = 100;

    /**
     * Assigned once in init during construction, so callers can reach the underlying views
     * directly after the constructor returns.
     */
    public UCropView cropView;
    public GestureCropImageView cropImageView;
    public OverlayView overlayView;

    public CropView(@NonNull Context context) {
        this(context, null);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.crop_view, this);

        cropView = findViewById(R.id.uCropView);
        // Both views come from the inflated UCropView, so the settings below change its own
        // children.
        overlayView = cropView.getOverlayView();
        cropImageView = cropView.getCropImageView();
        cropImageView.setRotateEnabled(false); // disable rotation
        cropImageView.setMaxScaleMultiplier(MAX_SCALE_MULTIPLIER);
        cropImageView.setImageToWrapCropBoundsAnimDuration(IMAGE_TO_WRAP_CROP_BOUNDS_ANIM_DURATION);

        overlayView.setCropFrameCornersColor(ContextCompat.getColor(context, R.color.corner));
        overlayView.setCropGridColor(ContextCompat.getColor(context, R.color.guideline));
        overlayView.setCropFrameColor(ContextCompat.getColor(context, R.color.border));
        overlayView.setShowCropGrid(false);
        overlayView.setFreestyleCropMode(2);
    }

    /**
     * padding values of the initial crop window
     *
     * @param padding initialCropWindowPadding
     */
    public void setInitCropWindowPadding(float padding) {
        // The field is static, so this value is shared by every CropView rather than stored for
        // this one.
        CropConstant.INIT_CROP_WINDOW_PADDING = padding;
    }

    public void cropImage(BitmapCropCallback bitmapCropCallback) {
        // The crop result is delivered through the callback instead of being returned here.
        cropView.cropImage(bitmapCropCallback);
    }

    /** The crop window cut out of the picture, on the calling thread. */
    public Bitmap getCroppedImage() throws CropException {
        Bitmap bitmap = getImageBitmap();
        Rect rect = cropImageView.getCropImageRect();
        // intersect clips rect in place to the bitmap bounds and returns false when they don't
        // overlap; e.g. (-10,20,110,220) on a 100x200 bitmap becomes (0,20,100,200), giving width
        // 100 and height 180.
        if (bitmap == null || !rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            throw new CropException("no picture in the crop window");
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public Bitmap getImageBitmap() {
        return cropImageView.getViewBitmap();
    }

    public void resetImageBitmap(Bitmap bitmap) {
        cropImageView.resetImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        cropImageView.setImageResource(resId);
    }
}

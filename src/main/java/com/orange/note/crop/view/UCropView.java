/*
 * Stacks a GestureCropImageView and an OverlayView so both fill this frame, and links them both
 * ways. When the image view reports where it fitted the picture, the overlay takes that rectangle.
 * When the user moves the crop window, the image view takes the new window and is asked to wrap
 * it. cropImage leaves the crop to the image view, which reports through the callback.
 */
package com.orange.note.crop.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.orange.note.crop.callback.BitmapCropCallback;

/** The crop image with the crop window over it, kept in step: the image covers the window the user sets. */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        overlayView = new OverlayView(context);
        // overlayView is assigned first because this subclass's fitted callback writes to it.
        cropImageView = new GestureCropImageView(context) {
            @Override
            protected void onImageFitted(RectF imageRect) {
                overlayView.setImageRect(imageRect);
            }
        };
        // Added in this order, the overlay is drawn above the image and is offered touches before
        // it.
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView.setOverlayViewChangeListener(new OverlayView.OverlayViewChangeListener() {
            @Override
            public void onCropRectUpdated(RectF cropRect) {
                cropImageView.setCropRect(cropRect);
                cropImageView.setImageToWrapCropBounds(true);
            }
        });
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    public void cropImage(BitmapCropCallback callback) {
        cropImageView.cropAndSaveImage(callback);
    }
}

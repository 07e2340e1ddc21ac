/*
 * A crop view that remembers the last bitmap given to it and turns crop failures into a null
 * result.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.orange.note.crop.view.CropView;
import com.orange.note.crop.exception.CropException;

public class MyCropImageView extends CropView {

    private Bitmap imageBitmap;

    public MyCropImageView(Context context) {
        super(context);
    }

    public MyCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        super.setImageBitmap(bmp);
        // Holds the bitmap as passed in, so getImageBitmap returns the uncropped source.
        imageBitmap = bmp;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    @Override
    public Bitmap getCroppedImage() {
        // Stays null when the superclass throws CropException, so callers must check for null.
        Bitmap bitmap = null;
        try {
            bitmap = super.getCroppedImage();
        } catch (CropException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}

/*
 * Receives the outcome of a crop: either the cropped bitmap together with the pixel rectangle it
 * was cut from, or a failure.
 */
package com.orange.note.crop.callback;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

public interface BitmapCropCallback {

    void onBitmapCropped(@NonNull Bitmap croppedBitmap, @NonNull Rect cropRect);

    void onCropFailure();
}

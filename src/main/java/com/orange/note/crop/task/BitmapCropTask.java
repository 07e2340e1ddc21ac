/*
 * Cuts the crop window out of a view bitmap on a background thread and reports the result on the
 * main thread. The constructor reads the crop rectangle, the current image rectangle, the scale
 * and the angle from an ImageState. doInBackground checks the bitmap and the image rectangle, then
 * crop maps the on-screen crop rectangle into bitmap pixels by subtracting the image's offset and
 * dividing by the scale. If the crop is within a small tolerance of the image bounds and there is
 * no rotation, the whole bitmap is returned uncut. onPostExecute passes the pair to
 * onBitmapCropped, or calls onCropFailure when the result is null.
 */
package com.orange.note.crop.task;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.note.crop.callback.BitmapCropCallback;
import com.orange.note.crop.model.ImageState;

public class BitmapCropTask extends AsyncTask<Void, Void, Pair<Bitmap, Rect>> {
    private static final String TAG = "BitmapCropTask";

    private Bitmap mViewBitmap;
    private final BitmapCropCallback mCropCallback;
    private final RectF mCropRect;
    private final RectF mCurrentImageRect;
    /**
     * The angle only matters for forcing a crop when it is non-zero.
     */
    private float mCurrentScale, mCurrentAngle;

    public BitmapCropTask(@Nullable Bitmap viewBitmap,
                          @NonNull ImageState imageState,
                          @Nullable BitmapCropCallback cropCallback) {

        mViewBitmap = viewBitmap;
        mCropRect = imageState.getCropRect();
        mCurrentImageRect = imageState.getCurrentImageRect();

        mCurrentScale = imageState.getCurrentScale();
        mCurrentAngle = imageState.getCurrentAngle();

        mCropCallback = cropCallback;
    }

    @Override
    @Nullable
    protected Pair<Bitmap, Rect> doInBackground(Void... params) {
        // Every early null return here reaches the callback as onCropFailure.
        if (mViewBitmap == null) {
            Log.e(TAG, "ViewBitmap is null");
            return null;
        }

        if (mViewBitmap.isRecycled()) {
            Log.e(TAG, "ViewBitmap is recycled");
            return null;
        }

        if (mCurrentImageRect.isEmpty()) {
            Log.e(TAG, "CurrentImageRect is empty");
            return null;
        }
        // Any throwable from cropping, including errors from createBitmap, is logged and turned
        // into a failure result.
        try {
            return crop();
        } catch (Throwable throwable) {
            Log.e(TAG, String.valueOf(throwable.getMessage()));
            throwable.printStackTrace();
            return null;
        }
    }

    private Pair<Bitmap, Rect> crop() throws Exception {
        // View coordinates are taken relative to the image's top-left and then divided by the
        // scale: crop left 150, image left 50 and scale 2 give a bitmap left of 50.
        float cropOffsetX = mCropRect.left - mCurrentImageRect.left;
        float cropOffsetY = mCropRect.top - mCurrentImageRect.top;

        int cropWidth = Math.round(mCropRect.width() / mCurrentScale);
        int cropHeight = Math.round(mCropRect.height() / mCurrentScale);

        int left = Math.round(cropOffsetX / mCurrentScale);
        int top = Math.round(cropOffsetY / mCurrentScale);
        // Trims the width so the region stops at the bitmap's right edge: a bitmap width of 500,
        // left 300 and width 250 become width 200.
        if (cropWidth + left > mViewBitmap.getWidth()) {
            cropWidth = mViewBitmap.getWidth() - left;
        }

        if (cropHeight + top > mViewBitmap.getHeight()) {
            cropHeight = mViewBitmap.getHeight() - top;
        }

        if (shouldCrop(cropWidth, cropHeight)) {
            // The Rect gives the cut region's bounds in bitmap pixels.
            return Pair.create(Bitmap.createBitmap(mViewBitmap, left, top, cropWidth, cropHeight),
                    new Rect(left, top, left + cropWidth, top+cropHeight));
        } else {
            // Returns the view bitmap object itself, not a copy, with its full bounds.
            return Pair.create(mViewBitmap, new Rect(0, 0, mViewBitmap.getWidth(), mViewBitmap.getHeight()));
        }
    }

    private boolean shouldCrop(int w, int h) {
        // The tolerance grows by one unit per 1000 pixels of the larger side: w 1200 and h 800
        // give round(1.2) + 1 = 2, so some edge must differ by more than 2.
        int pixError = Math.round(Math.max(w, h) / 1000f) + 1;
        return Math.abs(mCropRect.left - mCurrentImageRect.left) > pixError
                || Math.abs(mCropRect.top - mCurrentImageRect.top) > pixError
                || Math.abs(mCropRect.bottom - mCurrentImageRect.bottom) > pixError
                || Math.abs(mCropRect.right - mCurrentImageRect.right) > pixError
                || mCurrentAngle != 0;
    }

    @Override
    protected void onPostExecute(@Nullable Pair<Bitmap, Rect> result) {
        // With no callback, the result is dropped without any report.
        if (mCropCallback != null) {
            if (result != null) {
                mCropCallback.onBitmapCropped(result.first, result.second);
            } else {
                mCropCallback.onCropFailure();
            }
        }
    }
}

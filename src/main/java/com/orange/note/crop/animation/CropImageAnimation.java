/*
 * Animates the crop window and the image together into a centred, enlarged view over 300 ms.
 * setStartAndEndState must be called first. It takes the overlay's current crop rectangle and the
 * given image matrix as the start state. It then computes an end rectangle that fills 80% of the
 * image view, plus an end matrix moved and scaled the same way. Each frame blends both the
 * rectangle and the nine matrix values, applies the matrix to the CropImageView and passes the
 * bitmap-clamped rectangle to the OverlayView. On end, the final crop rectangle is clamped again,
 * handed to both views, and the optional listener is notified.
 */
package com.orange.note.crop.animation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

import com.orange.note.crop.callback.OnAnimationEndListener;
import com.orange.note.crop.view.CropImageView;
import com.orange.note.crop.view.OverlayView;

public final class CropImageAnimation extends Animation implements Animation.AnimationListener {

    private final RectF mStartCropWindowRect = new RectF();
    private final RectF mEndCropWindowRect = new RectF();
    /**
     * Nine values in the row-major 3x3 order used by Matrix.getValues and setValues.
     */
    private final float[] mStartImageMatrix = new float[9];
    private final float[] mEndImageMatrix = new float[9];
    /**
     * Reused on every frame instead of being allocated per frame.
     */
    private final RectF mAnimRect = new RectF();
    private final float[] mAnimMatrix = new float[9];

    private final View mParentView;
    private final CropImageView mCropImageView;
    private final OverlayView mOverlayView;

    @Nullable
    private OnAnimationEndListener onAnimationEndListener;

    public CropImageAnimation(View parentView, CropImageView cropImageView, OverlayView overlayView) {
        mParentView = parentView;
        mCropImageView = cropImageView;
        mOverlayView = overlayView;
        setDuration(300);
        // Keeps the last frame applied once the animation stops.
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend on interpolator-shaped time: at interpolatedTime 0.5, a left edge moving
        // from 100 to 40 lands at 70.
        mAnimRect.left = mStartCropWindowRect.left + (mEndCropWindowRect.left - mStartCropWindowRect.left) * interpolatedTime;
        mAnimRect.top = mStartCropWindowRect.top + (mEndCropWindowRect.top - mStartCropWindowRect.top) * interpolatedTime;
        mAnimRect.right = mStartCropWindowRect.right + (mEndCropWindowRect.right - mStartCropWindowRect.right) * interpolatedTime;
        mAnimRect.bottom = mStartCropWindowRect.bottom + (mEndCropWindowRect.bottom - mStartCropWindowRect.bottom) * interpolatedTime;

        // Each of the nine entries is blended on its own, so scale and translation change linearly
        // between the start and end states.
        for (int i = 0; i < mAnimMatrix.length; i++) {
            mAnimMatrix[i] = mStartImageMatrix[i] + (mEndImageMatrix[i] - mStartImageMatrix[i]) * interpolatedTime;
        }
        // The view's own matrix is overwritten and set back, so the view draws with the blended
        // values.
        Matrix matrix = mCropImageView.getImageMatrix();
        matrix.setValues(mAnimMatrix);
        mCropImageView.setImageMatrix(matrix);
        mCropImageView.invalidate();

        RectF bitmapRect = mCropImageView.getBitmapRect();
        // Only one edge is pulled back per frame: the first of left, right, top or bottom that
        // lies outside the bitmap, checked in that order.
        if (!bitmapRect.contains(mAnimRect)) {
            if (mAnimRect.left < bitmapRect.left) {
                mAnimRect.left = bitmapRect.left;
            } else if (mAnimRect.right > bitmapRect.right) {
                mAnimRect.right = bitmapRect.right;
            } else if (mAnimRect.top < bitmapRect.top) {
                mAnimRect.top = bitmapRect.top;
            } else if (mAnimRect.bottom > bitmapRect.bottom) {
                mAnimRect.bottom = bitmapRect.bottom;
            }
        }

        mOverlayView.setCropViewRect(mAnimRect);
        mOverlayView.invalidate();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mParentView.clearAnimation();

        // The rectangle returned by the overlay is edited in place, using the same one-edge clamp
        // as applyTransformation.
        RectF cropViewRect = mOverlayView.getCropViewRect();
        RectF bitmapRect = mCropImageView.getBitmapRect();
        if (!bitmapRect.contains(cropViewRect)) {
            if (cropViewRect.left < bitmapRect.left) {
                cropViewRect.left = bitmapRect.left;
            } else if (cropViewRect.right > bitmapRect.right) {
                cropViewRect.right = bitmapRect.right;
            } else if (cropViewRect.top < bitmapRect.top) {
                cropViewRect.top = bitmapRect.top;
            } else if (cropViewRect.bottom > bitmapRect.bottom) {
                cropViewRect.bottom = bitmapRect.bottom;
            }
        }

        mCropImageView.setCropRect(cropViewRect);
        mOverlayView.setCropViewRect(cropViewRect);
        mOverlayView.setImageRect(bitmapRect);
        mCropImageView.setImageToWrapCropBounds(true);

        if (onAnimationEndListener != null) {
            onAnimationEndListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void setOnAnimationEndListener(@Nullable OnAnimationEndListener onAnimationEndListener) {
        this.onAnimationEndListener = onAnimationEndListener;
    }

    public void setStartAndEndState(final Matrix endImageMatrix) {
        // Rewinds the animation so it can be started again with the new states.
        reset();
        mStartCropWindowRect.set(mOverlayView.getCropViewRect());
        final int width = mCropImageView.getWidth();
        final int height = mCropImageView.getHeight();
        final float rectWidth = mStartCropWindowRect.width();
        final float rectHeight = mStartCropWindowRect.height();
        // Scale that makes the crop rectangle fill 80% of the view in its tighter dimension. For a
        // 1000x800 view and a 400x200 rectangle, min(2.0, 3.2) = 2.0, so the end rectangle is
        // 800x400 at (100, 200, 900, 600).
        float scale = Math.min(width * 0.8f / rectWidth, height * 0.8f / rectHeight);
        mEndCropWindowRect.set(
                (width - rectWidth * scale) / 2.0f,
                (height - rectHeight * scale) / 2.0f,
                (width + rectWidth * scale) / 2.0f,
                (height + rectHeight * scale) / 2.0f
        );
        // The argument is the start state despite its name; the end matrix is built from a copy,
        // so the argument itself is left unchanged.
        endImageMatrix.getValues(mStartImageMatrix);

        Matrix tempMatrix = new Matrix(endImageMatrix);
        // First shifts the image so the crop rectangle would be centred at its current size, then
        // scales about the view centre by the same factor. This carries the image along with the
        // rectangle to mEndCropWindowRect.
        tempMatrix.postTranslate((width - rectWidth) / 2.0f - mStartCropWindowRect.left, (height - rectHeight) / 2.0f - mStartCropWindowRect.top);
        tempMatrix.postScale(scale, scale, width / 2.0f, height / 2.0f);
        tempMatrix.getValues(mEndImageMatrix);
    }
}

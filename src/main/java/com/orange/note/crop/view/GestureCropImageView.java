/*
 * Adds touch handling to CropImageView. A ScaleGestureDetector zooms about the pinch focus and a
 * single finger pans. Lifting the last finger, or a cancel, calls setImageToWrapCropBounds so the
 * image covers the crop window again. Zoom and pan are unrestricted during the gesture; the limits
 * apply only on release.
 */
package com.orange.note.crop.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;

/** The crop image the user moves with one finger and zooms with two; on release it covers the crop window again. */
public class GestureCropImageView extends CropImageView {

    private final ScaleGestureDetector scaleDetector;
    private boolean rotateEnabled = true;
    private float lastX, lastY;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Matrix m = new Matrix(getImageMatrix());
                // Each scale event multiplies the current matrix by the small step since the last
                // event, around the focus point, so successive events compound.
                m.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(m);
                return true;
            }
        });
    }

    /** Rotation by gesture (this view does not rotate). */
    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so it sees pinches start and end before the pan
        // logic checks isInProgress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch runs, but lastX and lastY still update, so the
                // image does not jump when the pinch ends.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(m);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageToWrapCropBounds(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Follows the finger that stays down: if pointer index 0 lifted, index 1 takes
                // over, otherwise index 0 does, so panning continues smoothly.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        // Always returns true, so this view receives every event of each gesture.
        return true;
    }
}

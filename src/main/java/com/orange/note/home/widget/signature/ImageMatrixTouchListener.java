/*
 * Turns one- and two-finger touches into pan and pinch-zoom of a CanvasFrame's matrix. Each
 * gesture copies the frame's current matrix into savedMatrix. Every move rebuilds curMatrix from
 * savedMatrix plus a clamped translation or scale, and after each event curMatrix is handed back
 * to the frame through setMatrix. The first ACTION_DOWN fixes the allowed scale range from the
 * frame's starting scale. Lifting fingers re-centres the content or pulls its edges back within
 * imageWidth × imageHeight, and a near-stationary release is forwarded to the view's click
 * listener.
 */
package com.orange.note.home.widget.signature;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

public class ImageMatrixTouchListener implements View.OnTouchListener {
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private Matrix curMatrix = new Matrix();// current transformation matrix
    private Matrix savedMatrix = new Matrix();// the matrix related to the first touch
    /**
     * 0 means no gesture; only ACTION_MOVE reads this, to choose between panning and zooming.
     */
    private int mode = 0;
    private PointF startPoint = new PointF();// coordinate where the first touch occurred
    private float oldDistance;// Distance between fingers when zooming a photo
    private PointF midPoint;

    /**
     * Multiplier over the starting scale: the first touch sets maxScale to minScale × 300, so a
     * starting scale of 0.5 allows zooming up to 150.
     */
    private float maxScaleFactor = 300;
    private float maxScale = 1f;
    private float minScale = 0.21774194f;    // Minimum zooming scale, replaced by the initial scale on the first touch.

     /**
      * Set once on the first ACTION_DOWN and never cleared, so the scale range is computed only
      * once for the listener's lifetime.
      */
     boolean initialized = false;

    CanvasFrame frame;

    /**
     * Set by clampScale when a pinch hits minScale and cleared on ACTION_UP; together with
     * scaleUnchanged and zoomingOut it decides whether a pinch move re-centres the content.
     */
    private boolean atMinScale = false;
    private boolean scaleUnchanged = false;
    private boolean zoomingOut = false;

    /**
     * The previous pinch scale truncated to six decimals, compared with the next one to tell that
     * clamping is holding the scale steady.
     */
    double lastScaleX; double lastScaleY;

    /**
     * The window the content must stay within, while the intrinsic size is the unscaled content,
     * which is multiplied by the matrix scale to get its on-screen extent.
     */
    int imageWidth;
    int imageHeight;

    int intrinsicWidth; int intrinsicHeight;

    public ImageMatrixTouchListener(CanvasFrame frame, int imageWidth, int imageHeight, int intrinsicWidth, int intrinsicHeight)
    {
        this.frame = frame;
        lastScaleX = 1;
        lastScaleY = 1;

        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight = intrinsicHeight;
    }

    // restrict the translation to the image bounds
    private float clampX(float[] f, float delta){
        // Returns the part of delta that keeps the scaled content covering the window: no pan when
        // the content is narrower than the window, otherwise the left edge stays ≤ 0 and the right
        // edge ≥ imageWidth. Example: content 2000 wide at scale 1, window 1000, trans -900, delta
        // -300 gives -1200 < -1000, so the result is -1000 - (-900) = -100.
        float trans_x = 0;

        float img_width = imageWidth;

        if (intrinsicWidth * f[Matrix.MSCALE_X] < img_width) {
            trans_x = 0;
        } else if (f[Matrix.MTRANS_X] + delta > 0) {
            trans_x = -f[Matrix.MTRANS_X];
        } else if (f[Matrix.MTRANS_X] + delta < -(intrinsicWidth * f[Matrix.MSCALE_X] - img_width)) {
            trans_x = -(intrinsicWidth * f[Matrix.MSCALE_X] - img_width) - f[Matrix.MTRANS_X];
        } else {
            trans_x = delta;
        }
        return trans_x;
    }
    /**
     * Same rule as clampX on the vertical axis, using intrinsicHeight and imageHeight.
     */
    private float clampY(float[] f, float delta){
        float trans_y = 0;

        float img_height = imageHeight;

        if (intrinsicHeight * f[Matrix.MSCALE_Y] < img_height) {
            trans_y = 0;
        } else if (f[Matrix.MTRANS_Y] + delta > 0) {
            trans_y = -f[Matrix.MTRANS_Y];
        } else if (f[Matrix.MTRANS_Y] + delta < -(intrinsicHeight * f[Matrix.MSCALE_Y] - img_height)) {
            trans_y = -(intrinsicHeight * f[Matrix.MSCALE_Y] - img_height) - f[Matrix.MTRANS_Y];
        } else {
            trans_y = delta;
        }
        return trans_y;
    }

    private float clampScale(float scale, float[] f){
        // Only the X scale is consulted, and postScale applies the factor to both axes. Example:
        // current scale 0.5, minScale 0.5, factor 0.8 gives 0.4 < 0.5, so the factor becomes 1.0
        // and atMinScale is set.
        if (f[Matrix.MSCALE_X] * scale > maxScale) {
            scale = maxScale / f[Matrix.MSCALE_X];
        }
        if (f[Matrix.MSCALE_X] * scale < minScale) {
            scale = minScale / f[Matrix.MSCALE_X];
            atMinScale = true;
        }

        return scale;
    }

    private float spacing(MotionEvent event)
    {
        // Needs at least two pointers; the result is the pixel distance between pointers 0 and 1.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void centerImage(float[] f){
        // Adds translations to curMatrix, so f must hold curMatrix's current values. On each axis
        // the content is centred if it is smaller than the window, otherwise an edge that leaves a
        // gap is pulled back. Example: window height 1000, content 600, top 100 gives diff 400 and
        // a shift of 200 - 100 = 100, so the top moves to 200.
        float trans_x, trans_y;

        float diff_x, diff_y;
        float img_width = intrinsicWidth * f[Matrix.MSCALE_X];
        float img_height = intrinsicHeight * f[Matrix.MSCALE_Y];
        float trans_top = f[Matrix.MTRANS_Y];
        float trans_left = f[Matrix.MTRANS_X];
        float trans_bottom = trans_top + img_height;
        float trans_right = trans_left + img_width;

        // vertically center the image if it is smaller than the image window
        if (img_height < imageHeight) {
            diff_y = imageHeight - img_height; // centered
            trans_y = diff_y / 2 - trans_top;
            curMatrix.postTranslate(0, trans_y);
        }

        // horizontally center the image if it is smaller than the image window
        if (img_width < imageWidth) {
            diff_x = imageWidth - img_width; // centered
            trans_x = diff_x / 2 - trans_left;
            curMatrix.postTranslate(trans_x, 0);
        }

        // ensure the image's edges are never beyond the window's edges
        if (img_height >= imageHeight) {
            if (trans_top > 0) {
                trans_y = -trans_top;
                curMatrix.postTranslate(0, trans_y);
            }
            // When the content is at least as tall as the window, top > 0 implies bottom >
            // imageHeight, so at most one of these two shifts applies; the same holds horizontally
            // below.
            if(trans_bottom < imageHeight) {
                trans_y = imageHeight - trans_bottom;
                curMatrix.postTranslate(0, trans_y);
            }
        }
        if (img_width >= imageWidth) {
            if (trans_left > 0) {
                trans_x = -trans_left;
                curMatrix.postTranslate(trans_x, 0);
            }
            if(trans_right < imageWidth) {
                trans_x = imageWidth - trans_right;
                curMatrix.postTranslate(trans_x, 0);
            }
        }
    }


    private PointF midPointOf(MotionEvent event) {
        // The midpoint of the first two pointers, used as the pivot for pinch scaling.
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking strips the pointer-index bits so that POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            // the first finger presses the screen
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                // savedMatrix is the baseline for the whole gesture; moves are applied to a fresh
                // copy of it rather than accumulating.
                savedMatrix.set(frame.getMatrix());
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                curMatrix.set(savedMatrix);

                if (!initialized) {
                    float[] f = new float[9];
                    curMatrix.getValues(f);
                    // The starting scale becomes the floor, so content can never be zoomed out
                    // below how it first appeared.
                    minScale = f[Matrix.MSCALE_X];
                    maxScale = minScale * maxScaleFactor;
                    initialized = true;
                }
                break;
            // the second finger presses the screen
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_ZOOM;
                oldDistance = spacing(motionEvent);
                // The pivot and the baseline are refreshed only when the fingers start more than
                // 10 px apart or on the first pinch; oldDistance is updated either way.
                if (oldDistance > 10 || midPoint == null) {
                    midPoint = midPointOf(motionEvent);
                    savedMatrix.set(frame.getMatrix());
                }
                break;
            // a finger moves
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Offsets are measured from the ACTION_DOWN point, not from the previous
                    // event, which is why curMatrix is reset to savedMatrix first.
                    float dx = motionEvent.getX() - startPoint.x;
                    float dy = motionEvent.getY() - startPoint.y;

                    curMatrix.set(savedMatrix);

                    float f[] = new float[9];
                    curMatrix.getValues(f);

                    dx = clampX(f, dx);
                    dy = clampY(f, dy);

                    curMatrix.postTranslate(dx, dy);
                } else if (mode == MODE_ZOOM) {
                    float distance = spacing(motionEvent);
                    if (distance > 10)// prevent jitter when the distance between two fingers <= 10
                    {
                        // For example, fingers moving from 200 px to 300 px apart give 1.5; a
                        // value below 1 means zooming out.
                        float scale = distance / oldDistance;

                        curMatrix.set(savedMatrix);

                        if(scale >= 1f){
                            zoomingOut = false;
                        } else {
                            zoomingOut = true;
                        }

                        float f[] = new float[9];
                        curMatrix.getValues(f);

                        scale = clampScale(scale, f);

                        curMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        curMatrix.getValues(f);

                        // Truncating to six decimals keeps tiny float drift from counting as a
                        // change; for example, 0.5000004 and 0.5000001 both become 0.5.
                        double currentScaleX = Math.floor(f[Matrix.MSCALE_X] * 1000000)/1000000;
                        double currentScaleY = Math.floor(f[Matrix.MSCALE_Y] * 1000000)/1000000;

                        if(currentScaleX == lastScaleX && currentScaleY == lastScaleY){
                            scaleUnchanged = true;
                        }
                        lastScaleX = currentScaleX;
                        lastScaleY = currentScaleY;

                        // force bounds:
                        if(atMinScale && scaleUnchanged){
                            if(zoomingOut) {
                                curMatrix.getValues(f);
                                centerImage(f);
                            }
                        }
                    }
                }
                break;
            // a secondary finger leaves the screen
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the mode stops the remaining finger from panning until a new
                // ACTION_DOWN starts a gesture.
                mode = 0;

                float[] values = new float[9];
                curMatrix.getValues(values);
                centerImage(values);
                break;

            // the last finger leaves the screen
            case MotionEvent.ACTION_UP:
                mode = 0;

                // scaleUnchanged is cleared only here, and only when all three flags are set.
                if (atMinScale && scaleUnchanged && zoomingOut) {
                    scaleUnchanged = false;
                }

                // reset the zoom state
                atMinScale = false;
                zoomingOut = false;

                // The movement is measured from the ACTION_DOWN point; under 10 px on both axes
                // counts as a tap.
                float moveDist_x = Math.abs(motionEvent.getX() - startPoint.x);
                float moveDist_y = Math.abs(motionEvent.getY() - startPoint.y);

                // if it's a click
                if (moveDist_x < 10 && moveDist_y < 10)
                {
                    try
                    {
                        // Returning true from onTouch keeps the view's own click handling from
                        // running, so the click listener is read from View's private listener-info
                        // field and called directly. Any reflection failure is swallowed, and the
                        // tap then does nothing.
                        Field field = View.class.getDeclaredField("mListenerInfo");
                        field.setAccessible(true);
                        Object object = field.get(view);
                        Field listener = object.getClass().getDeclaredField("mOnClickListener");
                        listener.setAccessible(true);
                        Object onClickListener = listener.get(object);
                        if (onClickListener != null && onClickListener instanceof View.OnClickListener)
                        {
                            ((View.OnClickListener) onClickListener).onClick(view);
                        }
                    }
                    catch(Exception e) {}
                }

                //bounds
                float[] f = new float[9];
                curMatrix.getValues(f);
                centerImage(f);
                break;
        }

        // This runs after every action, including ones the switch does not handle, and it passes
        // curMatrix by reference.
        frame.setMatrix(curMatrix);

        // Every event is consumed.
        return true;
    }
}

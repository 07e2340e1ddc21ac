/*
 * mCropPoints holds the frame in bitmap pixels. toView maps it through the image matrix plus
 * padding for drawing and hit-testing, and moveTo maps a touch back through the inverse matrix,
 * clamping it to the picture. A touch-down grabs the nearest corner within the touch radius, moves
 * drag that corner, and up or cancel let it go. Every setImageDrawable call replaces the frame.
 */
package com.orange.note.quadranglecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.orange.note.quadranglecrop.scan.PerspectiveCropper;

/**
 * Shows a picture with a four-corner frame over it (leftTop, rightTop, rightBottom, leftBottom, in
 * picture pixels). A new picture gets the page corners the detector finds, or its own corners;
 * each corner is dragged by hand, and crop() cuts the frame out straightened.
 */
public class CropImageView extends AppCompatImageView {
    /**
     * Converted to pixels with the screen density in nearestPoint; a corner farther away than this
     * is not grabbed.
     */
    private static final float TOUCH_RADIUS_DP = 32;

    /**
     * Null while there is no bitmap. It may contain null entries after setCropPoints, and drawing
     * and touch handling skip the frame while it does.
     */
    private Point[] mCropPoints;
    /**
     * -1 means no corner is being dragged.
     */
    private int mDragIndex = -1;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // toView uses getImageMatrix, which follows this scale type, to place the frame over the
        // picture.
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.parseColor("#FF6A00"));
        mLinePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp wide, converted with the density read above.
        mLinePaint.setStrokeWidth(2 * density);
        mPointPaint.setColor(Color.parseColor("#FF6A00"));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Bitmap bitmap = getBitmap();
        // A drawable that is not a BitmapDrawable clears the frame, which turns off drawing and
        // dragging.
        mCropPoints = bitmap == null ? null : detectOrFull(bitmap);
        invalidate();
    }

    private static Point[] detectOrFull(Bitmap bitmap) {
        // If any detected corner is null, the whole picture is used as the frame instead.
        Point[] points = PerspectiveCropper.detectCorners(bitmap);
        for (Point point : points) {
            if (point == null) {
                return fullImagePoints(bitmap);
            }
        }
        return points;
    }

    /**
     * Corners sit at width and height, the same bounds that moveTo clamps drags to.
     */
    private static Point[] fullImagePoints(Bitmap bitmap) {
        return new Point[]{new Point(0, 0), new Point(bitmap.getWidth(), 0),
            new Point(bitmap.getWidth(), bitmap.getHeight()), new Point(0, bitmap.getHeight())};
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public Point[] getCropPoints() {
        return mCropPoints;
    }

    public void setCropPoints(Point[] cropPoints) {
        // Ignored without a bitmap, so a frame never exists without a picture.
        if (getBitmap() == null) {
            return;
        }
        // The array is stored as given, and later drags write into it by index.
        mCropPoints = cropPoints;
        invalidate();
    }

    /** Four points forming a convex quadrangle in leftTop, rightTop, rightBottom, leftBottom order. */
    public boolean isCropPointsValid() {
        if (mCropPoints == null || mCropPoints.length != 4) {
            return false;
        }
        for (Point point : mCropPoints) {
            if (point == null) {
                return false;
            }
        }
        // At each corner the cross product of the two edges gives the turn direction; the frame is
        // convex only when all four turns share one nonzero sign. Either winding passes. Example:
        // (0,0),(10,0),(10,10),(0,10) gives 10*10-0*0=100 at the first corner. Three collinear
        // points give 0 and fail.
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = mCropPoints[i];
            Point b = mCropPoints[(i + 1) % 4];
            Point c = mCropPoints[(i + 2) % 4];
            // The products are done in long so that large coordinates cannot overflow an int.
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /** The framed part of the picture, straightened; null without a picture or a valid frame. */
    public Bitmap crop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || !isCropPointsValid()) {
            return null;
        }
        // The frame is passed in bitmap pixels, the same space the picture uses.
        return PerspectiveCropper.crop(bitmap, mCropPoints);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // allSet skips drawing while any corner is null, for example after setCropPoints.
        if (mCropPoints == null || !allSet()) {
            return;
        }
        // The 8 floats are x,y pairs in corner order, already mapped to view coordinates.
        float[] view = toView();
        mPath.reset();
        mPath.moveTo(view[0], view[1]);
        for (int i = 1; i < 4; i++) {
            mPath.lineTo(view[i * 2], view[i * 2 + 1]);
        }
        mPath.close();
        canvas.drawPath(mPath, mLinePaint);
        // Corner dots have a 6dp radius.
        float radius = 6 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(view[i * 2], view[i * 2 + 1], radius, mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a full frame, touches get the default ImageView handling.
        if (mCropPoints == null || !allSet()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed only when a corner is within reach; returning false lets
                // the rest of the gesture go elsewhere.
                mDragIndex = nearestPoint(event.getX(), event.getY());
                return mDragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    moveTo(mDragIndex, event.getX(), event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the gesture as handled only if it was a drag.
                boolean dragged = mDragIndex >= 0;
                mDragIndex = -1;
                return dragged;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean allSet() {
        for (Point point : mCropPoints) {
            if (point == null) {
                return false;
            }
        }
        return true;
    }

    private Matrix drawMatrix() {
        // The matrix is copied so postTranslate leaves the view's own image matrix alone. Padding
        // is added because the image matrix does not include the padding offset.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private float[] toView() {
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[i * 2] = mCropPoints[i].x;
            pts[i * 2 + 1] = mCropPoints[i].y;
        }
        drawMatrix().mapPoints(pts);
        return pts;
    }

    /**
     * Finds the corner closest to the touch within the limit; at density 2 the limit is 64px.
     * Because the test uses <=, a tie goes to the later index, and the result is -1 when no corner
     * is in range.
     */
    private int nearestPoint(float x, float y) {
        float[] view = toView();
        float limit = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
        int best = -1;
        double bestDistance = limit;
        for (int i = 0; i < 4; i++) {
            double d = Math.hypot(view[i * 2] - x, view[i * 2 + 1] - y);
            if (d <= bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private void moveTo(int index, float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, the touch cannot be mapped back, so the drag is
        // ignored.
        if (!drawMatrix().invert(inverse)) {
            return;
        }
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        Bitmap bitmap = getBitmap();
        // The point is clamped to [0, width] and [0, height]; a touch left of the picture maps to
        // a negative x and becomes 0.
        int px = Math.round(Math.max(0, Math.min(bitmap.getWidth(), pt[0])));
        int py = Math.round(Math.max(0, Math.min(bitmap.getHeight(), pt[1])));
        mCropPoints[index] = new Point(px, py);
        invalidate();
    }
}

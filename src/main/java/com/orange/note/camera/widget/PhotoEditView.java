/*
 * Shows a bitmap fitted into the view's padded content area and lets the user paint erase strokes
 * over it with one finger, or pinch-zoom and pan with two. setBitmap computes a base fit matrix
 * after layout. Touch input keeps a separate user zoom matrix, and drawMatrix is base followed by
 * user. Strokes are stored in unzoomed view coordinates (touch points mapped through the inverse
 * user matrix), drawn in onDraw through the user matrix, and mapped into bitmap pixels through the
 * inverse base matrix in getOutputBitmap. Undo and redo move strokes between the stroke list and a
 * redo stack and report each change to a listener; touches are ignored until setBitmap's posted
 * setup has run.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.orange.note.camera.R;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.util.DensityUtils;
import com.orange.note.common.util.DeviceInfo;
import com.orange.note.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PhotoEditView extends View
{
    /** Paint width.  */
    private float brushWidth;

    /** Brush width levels.  */
    private int[] brushWidths;

    /**
     * Wraps the current bitmap with bounds equal to its intrinsic size; while null, onDraw draws
     * nothing and getOutputBitmap returns null.
     */
    private BitmapDrawable imageDrawable;

    /** Once everything is initialised, become true.  */
    private boolean ready;

    /** The base fit, combined draw, and user zoom matrices.  */
    private Matrix baseMatrix, drawMatrix, userMatrix;
    /**
     * The bitmap rectangle mapped through the fit matrix while the user matrix is identity, i.e.
     * where the image sits before zooming; onDraw maps it through userMatrix to clip strokes to
     * the image.
     */
    private RectF imageBounds;

    /**
     * Reused buffers for mapping a screen touch back through the inverse of userMatrix.
     */
    private Matrix inverseMatrix = new Matrix();
    private float[] touchPoint = new float[2];

    /**
     * IDLE after a down, DRAW once a one-finger move comes later than LONG_PRESS_DURATION, ZOOM
     * when a second finger lands while still idle.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_DRAW = 1;
    private static final int MODE_ZOOM = 2;

    private int mode = MODE_IDLE;
    private long touchDownTime;
    /**
     * Milliseconds, compared against the event time elapsed since ACTION_DOWN.
     */
    private static final long LONG_PRESS_DURATION = 128;
    /**
     * Pixels; a pinch must change the finger spacing by more than this from its starting value to
     * scale, otherwise two-finger movement pans.
     */
    private static final float MOVE_THRESHOLD = 64;

    /**
     * Filled from userMatrix before use; index 0 is the x scale, which is the current zoom because
     * only scale and translate are ever applied.
     */
    private float[] matrixValues = new float[9];
    private Paint paint;

    /** Brush Strokes.  */
    private List<Stroke> strokes;

    /** A stack for the redo action.  */
    private Stack<Stroke> redoStack;

    /** Draw/Zoom work data set.  */
    private int brushLevel;
    private Stroke currentStroke;
    private Path currentPath;
    /**
     * Id of the first finger; moves are applied to the stroke only while this finger is still in
     * the event.
     */
    private int pointerId;
    /**
     * startDistance is the spacing when the second finger lands; lastDistance is the spacing at
     * the last scale step, so each step scales by the ratio since then.
     */
    private float startDistance = 1, lastDistance = 1;
    /**
     * Last screen position: the pan reference while zooming, and for level 4 the corner where the
     * rectangle started, since drawing never updates it.
     */
    private PointF lastTouch = new PointF();
    /**
     * Pivot for pinch scaling, refreshed when panning.
     */
    private PointF midPoint = new PointF();

    /** Just working data for onDraw.  */
    private Path scratchPath = new Path();
    private RectF scratchRect = new RectF();

    private OnEditStateChangeListener listener;

    /** Whether touches erase (the older edit screen turns this off while it shows colours). */
    private boolean swipeMode = true;

    public PhotoEditView(Context context) {
        this(context, null);
    }

    public PhotoEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Averages the first two pointers, so the event must carry at least two.
     */
    private void computeMidpoint(PointF mid, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        mid.set(x / 2, y / 2);
    }

    /**
     * Distance between pointers 0 and 1; e.g. (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sets up a white, round-capped stroke paint and the brush width table; the table comes from
     * resources and is replaced by the "image.eraser" setting only when that parses to exactly
     * three integers.
     */
    private void init(Context context) {
        strokes = new ArrayList<>();
        redoStack = new Stack<>();

        // Default brush until setPaintWidth picks a level.
        brushWidth = DensityUtils.dpToPx(context, 10);

        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushWidth);

        String brushWidthsConfig = AppSettings.getString("image.eraser");
        brushWidths = BaseApp.getInstance().getResources().getIntArray(R.array.camera_eraser);
        if (!TextUtils.isEmpty(brushWidthsConfig)) {
            int[] widths = StringUtils2.parseIntArray(brushWidthsConfig);
            if (widths != null && widths.length == 3) {
                brushWidths = widths;
            }
        }
    }

    /**
     * Returns the source bitmap itself when there are no strokes; otherwise draws it into a new
     * bitmap of the same size and paints every stroke mapped through the inverse fit. Widths scale
     * by values[0], the inverse fit scale: a 2000-pixel-wide image fitted into 1000 pixels gives
     * 2, so a 20-pixel stroke becomes 40 image pixels. The shared paint's width and style are
     * restored afterwards so onDraw is unaffected.
     */
    public Bitmap getOutputBitmap() {
        if (imageDrawable == null) {
            return null;
        }

        Bitmap source = imageDrawable.getBitmap();
        if (source == null) {
            return null;
        }

        if (strokes.size() > 0) {
            Bitmap output;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //可以节省内存
                output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
            }else {
                output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(source, 0, 0, null);

            Matrix matrix = new Matrix();
            baseMatrix.invert(matrix);

            float[] values = new float[9];
            matrix.getValues(values);

            float origin = paint.getStrokeWidth();
            Paint.Style orig = paint.getStyle();
            for (Stroke stroke : strokes) {
                Path outPath = new Path(stroke.path);
                outPath.transform(matrix);
                paint.setStrokeWidth(stroke.getStrokeWidth() * values[0]);
                paint.setStyle(orig);
                // Level 4 strokes are rectangles, so they are filled instead of outlined.
                if (stroke.level == 4) {
                    paint.setStrokeWidth(brushWidths[0]/2f * matrixValues[0]);
                    paint.setStyle(Paint.Style.FILL);
                }
                canvas.drawPath(outPath, paint);
            }

            paint.setStrokeWidth(origin);
            paint.setStyle(orig);

            return output;
        } else {
            return source;
        }
    }

    /**
     * The image is drawn under the padding offset and drawMatrix; strokes are drawn after
     * restoring that state, through userMatrix alone, since their coordinates already include the
     * fit.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (imageDrawable == null) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (drawMatrix != null || paddingTop != 0 || paddingLeft != 0) {
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate(paddingLeft, paddingTop);

            if (drawMatrix != null) {
                canvas.concat(drawMatrix);
            }
            imageDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);

            // Each stroke is clipped to the image's on-screen rectangle, so paint never spills
            // past the image.
            if (strokes.size() > 0 || currentStroke != null) {
                float origin = paint.getStrokeWidth();

                scratchPath.reset();

                // Refreshes the zoom in matrixValues so stored stroke widths scale with the
                // current zoom.
                userMatrix.getValues(matrixValues);
                Paint.Style orig = paint.getStyle();
                for (Stroke stroke : strokes) {
                    // scale matrixValues[0]
                    paint.setStrokeWidth(stroke.getStrokeWidth() * matrixValues[0]);
                    paint.setStyle(orig);
                    stroke.path.transform(userMatrix, scratchPath);
                    if (stroke.level == 4) {
                        paint.setStrokeWidth(brushWidths[0] / 2f * matrixValues[0]);
                        paint.setStyle(Paint.Style.FILL);
                    }

                    userMatrix.mapRect(scratchRect, imageBounds);
                    canvas.clipRect(scratchRect, Region.Op.INTERSECT);
                    canvas.drawPath(scratchPath, paint);
                }
                paint.setStyle(orig);

                // current stroke preview
                if (currentStroke != null && mode == MODE_DRAW) {
                    int origColor = paint.getColor();

                    paint.setColor(getResources().getColor(R.color.common_theme_color_alpha));
                    float strokeWidth = brushLevel == 4 ? brushWidths[0] / 2f : currentStroke.getStrokeWidth();
                    strokeWidth *= matrixValues[0];
                    paint.setStrokeWidth(strokeWidth);
                    // Level 4 previews a dashed outline whose dashes equal the width and whose
                    // gaps are twice it; the effect is cleared afterwards because the paint is
                    // shared.
                    if (brushLevel == 4) {
                        paint.setPathEffect(new DashPathEffect(new float[]{ strokeWidth, strokeWidth*2 }, 0));
                    }

                    currentStroke.path.transform(userMatrix, scratchPath);
                    userMatrix.mapRect(scratchRect, imageBounds);
                    canvas.clipRect(scratchRect, Region.Op.INTERSECT);
                    canvas.drawPath(scratchPath, paint);
                    paint.setPathEffect(null);

                    paint.setColor(origColor);
                }
                paint.setStrokeWidth(origin);
            }
        } else {
            imageDrawable.draw(canvas);
        }
    }

    /**
     * Returns false when not ready or when swipe mode is off, letting the parent handle the
     * gesture; otherwise consumes every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready || !swipeMode) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Starts a stroke at the touch mapped back through the zoom, and records the brush
                // width and current zoom so its width stays fixed relative to the image.
                currentPath = new Path();

                userMatrix.invert(inverseMatrix);
                inverseMatrix.mapPoints(touchPoint, new float[] { event.getX(), event.getY() });
                currentPath.moveTo(touchPoint[0], touchPoint[1]);

                userMatrix.getValues(matrixValues);
                currentStroke = new Stroke(currentPath, brushWidth, matrixValues[0], brushLevel);

                mode = MODE_IDLE;
                pointerId = event.getPointerId(0);
                touchDownTime = event.getEventTime();

                lastTouch.set(event.getX(), event.getY());
            }
            break;

            // A second finger switches to zoom and discards the unfinished stroke, but only while
            // idle; once DRAW has begun, extra fingers are ignored.
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (mode == MODE_IDLE) {
                    mode = MODE_ZOOM;

                    // 升级到 zoom 模式，当前的画笔轨迹就废弃了
                    currentPath = null;
                    currentStroke = null;

                    lastDistance = startDistance = spacing(event);
                    computeMidpoint(midPoint, event);
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (currentStroke != null) {
                    // -1 means the original finger has lifted, and the move is then skipped.
                    int pointerIndex = event.findPointerIndex(pointerId);
                    if (pointerIndex != -1) {
                        userMatrix.invert(inverseMatrix);
                        inverseMatrix.mapPoints(touchPoint, new float[] { event.getX(), event.getY() });

                        float x = touchPoint[0];
                        float y = touchPoint[1];

                        // Level 4 rebuilds the path on each move as a rectangle from the down
                        // point to the current point.
                        if (brushLevel == 4) {
                            inverseMatrix.mapPoints(touchPoint, new float[]{lastTouch.x, lastTouch.y});
                            currentPath.reset();
                            currentPath.addRect(touchPoint[0], touchPoint[1], x, y, Path.Direction.CW);
                        } else {
                            currentPath.lineTo(x, y);
                        }

                        if (event.getEventTime() - touchDownTime > LONG_PRESS_DURATION) {
                            mode = MODE_DRAW;
                        }
                    }
                } else {
                    // Example: spacing starts at 200 and grows to 300; the change of 100 exceeds
                    // 64, so the matrix scales by 300/lastDistance about the midpoint and
                    // lastDistance becomes 300. Smaller changes pan by the first finger's
                    // movement.
                    if (event.getPointerCount() >= 2) { //多触点
                        //有移动
                        float newDist = spacing(event);
                        if (Math.abs(newDist - startDistance) > MOVE_THRESHOLD) {
                            float scale = newDist / lastDistance;
                            userMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            lastTouch.set(event.getX(), event.getY());
                            lastDistance = newDist;
                        } else {
                            userMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                            lastTouch.set(event.getX(), event.getY());
                            computeMidpoint(midPoint, event);
                        }
                    }
                    // Rebuilt as base then user so onDraw draws the image at the new zoom.
                    drawMatrix.set(baseMatrix);
                    drawMatrix.postConcat(userMatrix);
                }

                invalidate();
            }
            break;

            // Commits the stroke and clears redo history, because a new edit makes redone strokes
            // invalid to restore.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    redoStack.clear();
                    currentPath = null;
                    currentStroke = null;

                    if (listener != null) {
                        listener.onStrokeAdded();
                        listener.onRedoStackEmpty();
                    }
                }

                mode = MODE_IDLE;

                userMatrix.getValues(matrixValues);
                // Zooming out below the fit snaps back to it; a pinch down to 0.8 resets the view
                // to scale 1.
                if (matrixValues[0] < 1) {
                    userMatrix.reset();
                    drawMatrix.set(baseMatrix);
                }

                invalidate();
            }
            break;
        }

        return true;
    }

    /**
     * Also true when only redo entries remain, such as after every stroke has been undone.
     */
    public boolean hasEdits() {
        return strokes.size() > 0 || redoStack.size() > 0;
    }

    /**
     * Moves the newest undone stroke back onto the list and reports when no redo remains.
     */
    public void redo() {
        if (redoStack.size() > 0) {
            Stroke stroke = redoStack.pop();
            strokes.add(stroke);
            invalidate();

            if (listener != null) {
                listener.onStrokeAdded();
            }
            if (redoStack.empty() && listener != null) {
                listener.onRedoStackEmpty();
            }
        }
    }

    /**
     * Moves the last stroke onto the redo stack and reports when no strokes remain.
     */
    public void undo() {
        if (strokes.size() > 0) {
            Stroke stroke = strokes.remove(strokes.size() - 1);
            redoStack.push(stroke);
            invalidate();

            if (listener != null) {
                listener.onUndoPerformed();
            }
            if (strokes.isEmpty() && listener != null) {
                listener.onUndoStackEmpty();
            }
        }
    }

    /**
     * A null bitmap clears the image, matrices and strokes at once and makes the view stop
     * handling touches. A non-null bitmap is handled in a posted task so that getWidth and
     * getHeight reflect layout.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            ready = false;
            imageDrawable = null;
            baseMatrix = null;
            userMatrix = null;
            drawMatrix = null;
            imageBounds = null;
            strokes.clear();
            invalidate();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // Once ready, and unless DeviceInfo reports the brand named here, only the
                    // drawable is replaced; the existing matrices and strokes are kept.
                    if (ready && !"samsung".equals(DeviceInfo.getBrand())) {
                        imageDrawable = new BitmapDrawable(getResources(), bitmap);
                        int bw = imageDrawable.getIntrinsicWidth();
                        int bh = imageDrawable.getIntrinsicHeight();
                        imageDrawable.setBounds(0, 0, bw, bh);
                        invalidate();
                    } else {
                        imageDrawable = new BitmapDrawable(getResources(), bitmap);
                        int bw = imageDrawable.getIntrinsicWidth();
                        int bh = imageDrawable.getIntrinsicHeight();
                        int w = getWidth() - getPaddingLeft() - getPaddingRight();
                        int h = getHeight() - getPaddingTop() - getPaddingBottom();
                        imageDrawable.setBounds(0, 0, bw, bh);

                        baseMatrix = new Matrix();
                        RectF bitmapRect = new RectF(0, 0, bw, bh);
                        RectF contentRect = new RectF(0, 0, w, h);
                        // Fits and centres the bitmap: a 2000x1000 bitmap in 1000x1000 content
                        // scales by 0.5 and sits at y 250, giving imageBounds (0,250,1000,750).
                        baseMatrix.setRectToRect(bitmapRect, contentRect, Matrix.ScaleToFit.CENTER);

                        userMatrix = new Matrix();
                        drawMatrix = new Matrix(baseMatrix);
                        drawMatrix.postConcat(userMatrix);

                        imageBounds = new RectF();
                        imageBounds.set(0, 0, bw, bh);
                        drawMatrix.mapRect(imageBounds);

                        // Strokes are cleared only on the first setup; a rebuild after ready keeps
                        // them.
                        if (!ready) {
                            strokes.clear();
                        }

                        invalidate();

                        ready = true;
                    }
                }
            });
        }
    }

    public void setOnEditStateChangeListener(OnEditStateChangeListener onEditStateChangeListener) {
        this.listener = onEditStateChangeListener;
    }

    public void setSwipeMode(boolean swipeMode) {
        this.swipeMode = swipeMode;
    }

    /**
     * Levels 1 to 3 choose a dp width from the table; any other level leaves the width unchanged
     * but is still stored, and 4 switches to rectangles.
     */
    public void setPaintWidth(int level) {
        if (level > 0 && level < 4) {
            brushWidth = DensityUtils.dpToPx(getContext(), brushWidths[level-1]);
            paint.setStrokeWidth(brushWidth);
        }
        brushLevel = level;
    }

    /**
     * A finished or in-progress stroke: its path in unzoomed view coordinates, the brush width in
     * pixels, the zoom at creation, and the brush level.
     */
    static class Stroke {
        float paintWidth;
        float scale;
        int level;
        Path path;

        Stroke(Path path, float paintWidth, float scale, int level) {
            this.path = path;
            this.paintWidth = paintWidth;
            this.scale = scale;
            this.level = level;
        }

        /**
         * Width in unzoomed coordinates: a 20-pixel brush drawn at zoom 2 stores 10, which onDraw
         * shows as 40 pixels at zoom 4.
         */
        float getStrokeWidth() {
            return paintWidth / scale;
        }
    }

    /**
     * onStrokeAdded follows a commit or redo, onRedoStackEmpty follows a commit or a redo that
     * empties the stack, onUndoPerformed follows each undo, and onUndoStackEmpty follows an undo
     * that empties the list.
     */
    public interface OnEditStateChangeListener {
        void onStrokeAdded();

        void onUndoPerformed();

        void onUndoStackEmpty();

        void onRedoStackEmpty();
    }
}

/*
 * Displays an image under a matrix transform and overlays boxes stored as fractions of the image's
 * width and height. The user can pan, pinch-zoom, tap to select a box, and drag the selected box's
 * corners or body. onTouchEvent first decides whether the parent may intercept, then sends
 * single-pointer events to handleBoxTouch while a box is selected, and otherwise to the scale and
 * gesture detectors, which edit the image matrix. The selected box lives separately in view pixels
 * in selectedRect; on finger lift it is converted back to fractions and reported through
 * OnClickRectListener.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.orange.note.camera.R;
import com.orange.note.camera.http.model.BoxModel;
import com.orange.note.camera.http.model.PointModel;

import java.util.ArrayList;
import java.util.List;

public class RectImageView2 extends AppCompatImageView {

    /**
     * Each box point is a fraction of the displayed image size. For example, leftTop.x = 0.25 on
     * an image drawn 800 px wide starting at x = 100 maps to 100 + 0.25 * 800 = 300 px.
     */
    private final List<BoxModel> boxes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GestureDetector gestureDetector; // 手势识别器
    /**
     * Scratch rectangle reused for each box in onDraw instead of allocating one per box.
     */
    private final Rect boxRect = new Rect();
    /**
     * The selected box in view pixels. Empty means onDraw rebuilds it from the box model on the
     * next draw; otherwise it keeps live edits, and pan and zoom move it with the same transform
     * as the image.
     */
    private RectF selectedRect = new RectF();
    /**
     * Paint and CLEAR mode used only by drawMask to dim everything outside the selection.
     */
    private Paint maskPaint;
    private PorterDuffXfermode clearXfermode;
    /**
     * -1 means no selection; handleBoxTouch is only consulted when this is not -1.
     */
    private int selectedIndex = -1;
    /**
     * Corner-drag flags: handleBoxTouch sets at most one on ACTION_DOWN, and all are cleared on
     * ACTION_UP or ACTION_CANCEL. While any is set, onDraw skips the unselected boxes.
     */
    private boolean dragTopLeft;
    private boolean dragTopRight;
    private boolean dragBottomRight;
    private boolean dragBottomLeft;
    /**
     * Last pointer position. Each move applies only the difference from the previous event and
     * then stores the new position, so deltas never accumulate twice.
     */
    private float touchX;
    private float touchY;
    private OnClickRectListener clickRectListener;
    /**
     * Whole-box drag mode, turned on by onLongPress and consumed by the OnTouchListener installed
     * in initView.
     */
    private boolean moveBox;
    /**
     * Copy of the fit-to-view matrix saved by fitImageToView.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * When false, the view always keeps the gesture from its parent. When true, horizontal drags
     * are released to the parent once the image reaches an edge.
     */
    private boolean needHandleParentTouch = false;
    /**
     * Keeps the cumulative scale within [fitScale, 3]. For example, with current scale 2.5 and
     * factor 1.4 the new scale would be 3.5, so the factor becomes 3 / 2.5 = 1.2 and the result is
     * exactly 3.
     */
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The matrix's X scale stands for the overall zoom, since every scale here is
                    // applied equally to X and Y.
                    float currentScale = (float) getCurrentScaleFactor();
                    float scaleFactor = detector.getScaleFactor();
                    Log.e("TTA", "factor=" + scaleFactor);
                    float newScale = currentScale * scaleFactor;
                    //限制最大和最小缩放范围
                    if (newScale > 3f && scaleFactor > 1f) {
                        scaleFactor = 3f / currentScale;
                        newScale = 3f;
                    }
                    // Each bound only applies when the gesture pushes further past it, so a pinch
                    // back toward the allowed range is never altered.
                    if (newScale < fitScale && scaleFactor < 1f) {
                        scaleFactor = fitScale / currentScale;
                        newScale = fitScale;
                    }

                    // The matrix is edited and passed back to setImageMatrix so the view applies
                    // the new transform.
                    Matrix matrix = getImageMatrix();
                    matrix.postScale(scaleFactor, scaleFactor,
                            detector.getFocusX(), detector.getFocusY());

                    // The selection gets the identical scale about the same focus point, so it
                    // stays over the same image content.
                    if (selectedIndex != -1 && !selectedRect.isEmpty()) {
                        Matrix m = new Matrix();
                        m.postScale(scaleFactor, scaleFactor,
                                detector.getFocusX(), detector.getFocusY());
                        m.mapRect(selectedRect);
                    }

                    setImageMatrix(matrix);
                    invalidate();
                    return true;
                }
            });

    public RectImageView2(Context context) {
        super(context);
        initView(context);
    }

    public RectImageView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RectImageView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private final OverScroller scroller = new OverScroller(getContext());

    private final RectF drawableRect = new RectF();

    private float parentTouchX;
    /**
     * 判断 ImageView 是否允许滚动 dx 距离
     * 1. 返回 true 表示图片消耗滚动
     * 2. 返回 false 表示交给 ViewPager
     */
    private boolean canScrollImage(float dx) {
        // Refreshes drawableRect with the image's current on-screen bounds before the edge tests.
        mapDrawableBounds(drawableRect);
        Log.d("TAGG", "rect = " + drawableRect + ", dx = " + dx);
        // 图片宽度不超过客户区，交给 ViewPager
        if (drawableRect.width() <= getWidth()) {
            Log.d("TAGG", "图片比屏幕窄 → 一定交给 ViewPager");
            return false;
        }

        // 左拖（dx<0）时：只有没到右边界才消费
        if (dx < 0 && drawableRect.right > getWidth()) {
            Log.d("TAGG", "向左拖动，还没到最右边 → 自己消费");
            return true;
        }

        //右拖（dx>0）时：只有没到左边界才消费
        if (dx > 0 && drawableRect.left < 0) {
            Log.d("TAGG", "向右拖动，还没到最左边 → 自己消费");
            return true;
        }

        Log.d("TAGG", "到边界了 → 交给 ViewPager");
        return false;
    }

    /**
     * 将 Drawable 的边界映射到 outRect（客户区坐标）
     */
    private void mapDrawableBounds(RectF outRect) {
        // Without a drawable, outRect keeps whatever values it already held.
        Drawable d = getDrawable();
        if (d == null) return;
        // 原始 Drawable 矩形 (0,0,w,h)
        outRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // 应用当前 imageMatrix
        getImageMatrix().mapRect(outRect);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so it is negated to move
            // the image with the finger. For example, a finger moving from x = 200 to 230 gives
            // distanceX = -30 and a translation of +30.
            float translateX = -distanceX;
            float translateY = -distanceY;
            Log.e("TAG", "onScroll: " + translateX + "," + translateY);
            Matrix matrix = getImageMatrix();
            matrix.postTranslate(translateX, translateY);

            // The same translation is applied to selectedRect so the edited box keeps pace with
            // the panned image.
            if (selectedIndex != -1 && !selectedRect.isEmpty()) {
                Matrix m = new Matrix();
                m.postTranslate(translateX, translateY);
                m.mapRect(selectedRect);
            }

            setImageMatrix(matrix);
            invalidate();
            return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press whose event action is ACTION_DOWN and lies inside the selection enters
            // whole-box drag. The press point becomes the origin for the OnTouchListener's deltas.
            if (e.getAction() == MotionEvent.ACTION_DOWN && selectedRect.contains(e.getX(), e.getY())) {
                moveBox = true;
                touchX = e.getX();
                touchY = e.getY();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-testing maps each box from fractions to view pixels using the current image
            // bounds. The first box in list order that contains the tap wins.
            if (boxes.isEmpty()) return false;

            RectF scaledRect = new RectF();

            RectF rect = getBitmapRect();
            if (rect == null) {
                return false;
            }

            float touchX = e.getX();
            float touchY = e.getY();
            for (int i = 0; i < boxes.size(); i++) {
                BoxModel box = boxes.get(i);
                int left = (int) (rect.left + box.leftTop.x * rect.width());
                int top = (int) (rect.top + box.leftTop.y * rect.height());
                int right = (int) (rect.left + box.rightBottom.x * rect.width());
                int bottom = (int) (rect.top + box.rightBottom.y * rect.height());
                scaledRect.set(left, top, right, bottom);

                if (scaledRect.contains(touchX, touchY)) {
                    // The selection only changes when a listener is registered, but the tap is
                    // consumed either way once a box is hit.
                    if (clickRectListener != null) {
                        clickRectListener.onBoxClicked(i);
                        selectedIndex = i;
                        invalidate();
                    }
                    return true;
                }
            }

            // A tap outside every box is reported as a blank click. Without a listener, the tap is
            // left unconsumed.
            if (clickRectListener != null) {
                clickRectListener.onBlankClicked();
                return true;
            }

            return false;
        }
    };

    /**
     * Reads only MSCALE_X; with no rotation or skew in this matrix, that equals the displayed
     * zoom.
     */
    private double getCurrentScaleFactor() {
        // 从矩阵中提取X方向的缩放值
        Matrix matrix = getImageMatrix();
        float[] values = new float[9];
        matrix.getValues(values);
        float matrixScaleX = values[Matrix.MSCALE_X];
        float matrixScaleY = values[Matrix.MSCALE_Y];
        // 缩放是统一的（onScale中scaleFactor同时应用于X和Y），所以取任意一个即可
        float currentScale = matrixScaleX;

        return currentScale;
    }

    // 定义默认的适应缩放比例
    private float fitScale = 0;

    /**
     * 适应视图
     */
    private void fitImageToView() {
        Drawable d = getDrawable();
        if (d == null) return;

        // Picks the largest scale at which the whole image fits, then centers it. For example, a
        // 2000x1000 image in a 1000x1500 view gives min(0.5, 1.5) = 0.5, a drawn size of 1000x500,
        // dx = 0 and dy = (1500 - 500) / 2 = 500.
        int iw = d.getIntrinsicWidth();
        int ih = d.getIntrinsicHeight();
        float vw = getWidth();
        float vh = getHeight();

        // 1. 计算保证图片完整显示所需的缩放倍数
        float originalScale = Math.min(vw / iw, vh / ih);

        // fitScale becomes the lower zoom limit enforced by onScale.
        this.fitScale = originalScale; // 保存这个值

        // 2. 计算居中坐标
        float dx = (vw - iw * originalScale) / 2f;
        float dy = (vh - ih * originalScale) / 2f;

        offsetX = dx; // 保存偏移量
        offsetY = dy;

        // 3. 应用 Matrix
        Matrix m = getImageMatrix();
        // Resetting discards any earlier pan and zoom, so every call starts from a plain fit.
        m.reset();
        m.postScale(fitScale, fitScale);

        // 4. 在 Matrix 上加上居中偏移量
        m.postTranslate(offsetX, offsetY);

        baseMatrix.set(m);
        setImageMatrix(m);
    }

    private void drawSelectedBox(Canvas canvas, int index) {
        // 计算选中框的坐标
        RectF rectF = selectedRect;
        // Edges are truncated to whole pixels before drawing.
        int left = (int) rectF.left;
        int right = (int) rectF.right;
        int top = (int) rectF.top;
        int bottom = (int) rectF.bottom;
        // 绘制选中框的边框
        paint.setColor(Color.parseColor("#FF9838"));
        paint.setStyle(Paint.Style.STROKE); // 设置为描边模式
        canvas.drawRect(left, top, right, bottom, paint);
        // 绘制四个转角圆点
        paint.setStyle(Paint.Style.FILL);
        // Each corner handle is a filled circle with a smaller white circle drawn on top, which
        // leaves a ring of dp_5 minus dp_4 thickness.
        canvas.drawCircle(left, top, getResources().getDimensionPixelOffset(R.dimen.dp_5), paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, top, getResources().getDimensionPixelOffset(R.dimen.dp_4), paint);
        paint.setColor(Color.parseColor("#FF9838"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(right, top, getResources().getDimensionPixelOffset(R.dimen.dp_5), paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(right, top, getResources().getDimensionPixelOffset(R.dimen.dp_4), paint);
        paint.setColor(Color.parseColor("#FF9838"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(left, bottom, getResources().getDimensionPixelOffset(R.dimen.dp_5), paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, bottom, getResources().getDimensionPixelOffset(R.dimen.dp_4), paint);
        paint.setColor(Color.parseColor("#FF9838"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(right, bottom, getResources().getDimensionPixelOffset(R.dimen.dp_5), paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(right, bottom, getResources().getDimensionPixelOffset(R.dimen.dp_4), paint);

        // The number badge is centered horizontally over the box, with its center dp_2 plus its
        // radius above the top edge, so it sits just clear of the border.
        paint.setColor(Color.parseColor("#FF9838"));
        paint.setStyle(Paint.Style.FILL);
        // The badge radius is at most 8dp and at most half of the selected rectangle's smaller
        // side.
        final float radius
                = Math.min(Math.min(selectedRect.width() / 2.0f, selectedRect.height() / 2.0f), getContext().getResources().getDimensionPixelOffset(R.dimen.dp_8));
        // 上方中间位置
        canvas.drawCircle(left + (right - left) / 2.0f, top - getResources().getDimensionPixelOffset(R.dimen.dp_2) - radius, radius, paint);

        // 绘制白色文字
        int baseline = (int) ((top - getResources().getDimensionPixelOffset(R.dimen.dp_2) - radius) + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2 - paint.getFontMetrics().bottom);
        // The label is index + 1, so the first box shows 1. The baseline is the badge center plus
        // half the font height minus the font's bottom metric, which vertically centers the
        // glyphs; with top = -11 and bottom = 3 it lands 7 - 3 = 4 px below the center.
        paint.setColor(Color.WHITE);
        float textWidth = paint.measureText(String.valueOf(index + 1));
        // The text's x is the box's left plus half the spare width, which centers it horizontally
        // under the badge.
        canvas.drawText(String.valueOf(index + 1), left + (selectedRect.width() - textWidth) / 2, baseline, paint);
    }

    /**
     * Draws into an offscreen layer so CLEAR only erases the dim fill inside the selection rather
     * than the image beneath. The result is a darkened view with the selected area left clear.
     */
    private void drawMask(Canvas canvas) {
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        maskPaint.setXfermode(clearXfermode);
        canvas.drawRect(selectedRect, maskPaint);
        // The transfer mode is removed again so the next full-screen fill is not itself cleared.
        maskPaint.setXfermode(null);

        canvas.restore();
    }

    private void initView(Context context) {
        paint.setStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.dp_1));
        paint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.dp_12));
        // The detector receives taps, long presses and scrolls through gestureListener.
        gestureDetector = new GestureDetector(getContext(),
                gestureListener,
                null, true);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#85000000"));  // 可根据需求调整透明度
        maskPaint.setStyle(Paint.Style.FILL);

        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // MATRIX scale type makes the view draw with the matrix given to setImageMatrix instead of
        // computing its own.
        setScaleType(ScaleType.MATRIX);

        // This listener sees each event before onTouchEvent. Returning true during whole-box drag
        // keeps the detectors from also panning the image. For example, a finger moving from
        // (100,100) to (110,95) offsets the box by (10,-5).
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (moveBox) {
                            RectF bitmapRect = getBitmapRect();
                            float deltaX = event.getX() - touchX;
                            float deltaY = event.getY() - touchY;
                            selectedRect.offset(deltaX, deltaY);  //立即更新选中框位置
                            if (null != bitmapRect) {
                                // Shifts the box back inside the image rather than shrinking it.
                                keepRectInside(bitmapRect);   //保证选中框不超出图片边界
                            }
                            touchX = event.getX();
                            touchY = event.getY();
                            invalidate();   //立即重绘，实时跟随手指移动
                            return true;
                        }

                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (moveBox) {
                            RectF bitmapRect = getBitmapRect();
                            BoxModel box = boxes.get(selectedIndex);
                            // Converts view pixels back to fractions. For example, with the image
                            // spanning x = 100..900, a selection left edge at 300 gives (300 -
                            // 100) / 800 = 0.25.
                            box.leftTop
                                    = new PointModel((float) ((selectedRect.left - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.top - bitmapRect.top) / bitmapRect.height()));
                            box.leftBottom
                                    = new PointModel((float) ((selectedRect.left - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.bottom - bitmapRect.top) / bitmapRect.height()));
                            box.rightBottom
                                    = new PointModel((float) ((selectedRect.right - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.bottom - bitmapRect.top) / bitmapRect.height()));
                            box.rightTop
                                    = new PointModel((float) ((selectedRect.right - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.top - bitmapRect.top) / bitmapRect.height()));
                            invalidate();
                            if (clickRectListener != null) {
                                // The listener receives the same BoxModel instance that was just
                                // updated.
                                clickRectListener.onBoxChanged(selectedIndex, box);
                            }

                            // Clearing moveBox here ends the drag; ACTION_DOWN returns false, so
                            // onTouchEvent still receives it.
                            moveBox = false;
                            return true;
                        }

                        return false;
                }
                return false;
            }
        });
    }

    /**
     * 将选中框限制在图片边界内
     *
     * @param rectF
     * @return void
     */
    private void keepRectInside(RectF rectF) {
        // Each overshooting edge moves the whole rectangle, and the checks run in order. For a box
        // wider than the image, the right-edge shift is applied last and wins: with bounds 0..100,
        // a box at 10..130 ends at -20..100.
        if (selectedRect.left < rectF.left) {
            selectedRect.offset(rectF.left - selectedRect.left, 0);
        }
        if (selectedRect.top < rectF.top) {
            selectedRect.offset(0, rectF.top - selectedRect.top);
        }
        if (selectedRect.right > rectF.right) {
            selectedRect.offset(rectF.right - selectedRect.right, 0);
        }
        if (selectedRect.bottom > rectF.bottom) {
            selectedRect.offset(0, rectF.bottom - selectedRect.bottom);
        }
    }

    /**
     * For each edge being dragged, keeps at least dp_1 between it and the opposite edge so the box
     * never inverts. For example, with a 3 px minimum and right = 200, dragging left to 250 gives
     * left = min(250, 197) = 197.
     */
    private void keepCornerOrdered() {
        float min = getResources().getDimensionPixelOffset(R.dimen.dp_1);
        if (dragTopLeft || dragBottomLeft)
            selectedRect.left = Math.min(selectedRect.left, selectedRect.right - min);
        if (dragTopRight || dragBottomRight)
            selectedRect.right = Math.max(selectedRect.right, selectedRect.left + min);
        if (dragTopLeft || dragTopRight)
            selectedRect.top = Math.min(selectedRect.top, selectedRect.bottom - min);
        if (dragBottomLeft || dragBottomRight)
            selectedRect.bottom = Math.max(selectedRect.bottom, selectedRect.top + min);
    }

    /**
     * Each corner's grab zone is a square of ±50 raw pixels around the corner, not scaled for
     * density, with strict bounds. handleBoxTouch tests top-left, top-right, bottom-right, then
     * bottom-left, so overlapping zones on a small box favor that order.
     */
    private boolean isInBottomLeftCorner(float x, float y) {
        return (x > (selectedRect.left - 50) && x < (selectedRect.left + 50)) &&
                (y > (selectedRect.bottom - 50) && y < (selectedRect.bottom + 50));
    }

    private boolean isInTopLeftCorner(float x, float y) {
        return (x > (selectedRect.left - 50) && x < (selectedRect.left + 50)) &&
                (y > (selectedRect.top - 50) && y < (selectedRect.top + 50));
    }

    private boolean isInBottomRightCorner(float x, float y) {
        return (x > (selectedRect.right - 50) && x < (selectedRect.right + 50)) &&
                (y > (selectedRect.bottom - 50) && y < (selectedRect.bottom + 50));
    }

    private boolean isInTopRightCorner(float x, float y) {
        return (x > (selectedRect.right - 50) && x < (selectedRect.right + 50)) &&
                (y > (selectedRect.top - 50) && y < (selectedRect.top + 50));
    }

    /**
     * 获取 Bitmap 在 ImageView 中经过 matrix 变换后的 rect。
     *
     * @return
     */
    public RectF getBitmapRect() {
        // Returns a new rectangle on each call, or null when there is no drawable; callers in this
        // class check for null before using it.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        Matrix matrix = getImageMatrix();  // 获取图像的矩阵

        RectF rect = new RectF();
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * 将 matrix 应用后的 bitmap 居中到 ImageView 中。
     *
     * @param matrix
     * @return 水平和垂直方向的平移量
     */
    private Pair<Float, Float> translateToCenter(Matrix matrix) {
        // Works on the matrix passed in, not the view's own matrix, and returns the shift it
        // posted, or null with no drawable. Axes narrower than the view are centered. On wider
        // axes, an edge that leaves a gap is pulled flush: with the view 1000 wide and the image
        // spanning 100..1700, dx = -100.
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // 1. 原始图片大小
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // 2. 把图片经过 matrix 变换后的形状算出来
        matrix.mapRect(rect);

        float dx = 0, dy = 0;

        // 3. 水平方向
        if (rect.width() <= viewWidth) {
            // 图片比屏幕窄：居中
            dx = viewWidth / 2f - rect.centerX();
        } else {
            // 图片比屏幕宽：左右不能出现白边
            if (rect.left > 0) dx = -rect.left;
            if (rect.right < viewWidth) dx = viewWidth - rect.right;
        }

        // 4. 垂直方向
        if (rect.height() <= viewHeight) {
            // 图片比屏幕矮：居中
            dy = viewHeight / 2f - rect.centerY();
        } else {
            // 图片比屏幕高：上下不能出现白边
            if (rect.top > 0) dy = -rect.top;
            if (rect.bottom < viewHeight) dy = viewHeight - rect.bottom;
        }

        // 5. 应用平移
        matrix.postTranslate(dx, dy);

        Log.d("TAGGG", "deltaX = " + dx + ", deltaY = " + dy);

        return Pair.create(dx, dy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change re-fits the image, discarding any pan or zoom the user applied.
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        fitImageToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draws the image under the current matrix; the box overlay is drawn on
        // top.
        super.onDraw(canvas);

        // With no drawable there are no bounds to map fractions onto, so no boxes are drawn.
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }

        canvas.save();
        // 绘制所有 box
        if (!boxes.isEmpty()) {
            // 初始化选中框
            try {
                // With selectedIndex at -1, get throws and the empty catch skips this
                // initialization.
                BoxModel selectedBox = boxes.get(selectedIndex);
                int left = (int) (rect.left + selectedBox.leftTop.x * rect.width());
                int right = (int) (rect.left + selectedBox.rightBottom.x * rect.width());
                int top = (int) (rect.top + selectedBox.leftTop.y * rect.height());
                int bottom = (int) (rect.top + selectedBox.rightBottom.y * rect.height());

                // Only an empty selectedRect is rebuilt from the model. Otherwise it keeps its
                // live edits; selectBox, setRectList and resetBox empty it to force a rebuild.
                if (selectedRect.isEmpty()) {
                    selectedRect.set(left, top, right, bottom);
                }
            } catch (Exception e) {

            }

            for (int i = 0; i < boxes.size(); i++) {
                BoxModel box = boxes.get(i);
                int left = (int) (rect.left + box.leftTop.x * rect.width());
                int right = (int) (rect.left + box.rightBottom.x * rect.width());
                int top = (int) (rect.top + box.leftTop.y * rect.height());
                int bottom = (int) (rect.top + box.rightBottom.y * rect.height());

                boxRect.setEmpty();
                boxRect.set(left, top, right, bottom);
                // The selected box is drawn separately. While any drag is in progress, the other
                // boxes are hidden as well.
                if (selectedIndex == i || dragTopLeft || dragTopRight
                        || dragBottomRight || dragBottomLeft || moveBox) {
                    continue;
                }
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE); // 设置为描边模式
                canvas.drawRoundRect(left, top, right, bottom,
                        getResources().getDimensionPixelOffset(R.dimen.dp_2),
                        getResources().getDimensionPixelOffset(R.dimen.dp_2), paint);
            }

            // 绘制选中框
            if (selectedIndex != -1 && !selectedRect.isEmpty()) {
                // The selected box is drawn last, so its border and badge sit above the other
                // boxes.
                drawSelectedBox(canvas, selectedIndex);
            }
        }

        canvas.restore();
    }

    private float offsetX;
    private float offsetY;

    public void selectBox(int index) {
        // 1. 基础校验
        if (index < 0 || index >= boxes.size()) return;

        // The index is stored before zooming; onDraw uses it to rebuild selectedRect from the
        // model.
        this.selectedIndex = index;
        // 2. 【关键】清空旧的临时绘制状态
        // 只有这样，新的 Box 才能在 onDraw 中被重新初始化
        selectedRect.setEmpty();

        // 3. 第一阶段重绘：让静态框立即转成橙色高亮
        invalidate();

        // 4. 第二阶段：执行聚焦缩放
        zoomToBox(index);

        // 5. 再次执行聚焦缩放
        zoomToBox(index);

        // 6. 第三阶段重绘：在新的 Matrix 下渲染最终画面
        invalidate();
    }

    /**
     * Scales so the box's width becomes 80% of the view width. The pivot is 10% of the view width
     * left of the box and 200 px above it, and the pivot is then moved to the view's top-left
     * corner. For example, with the view 1000 wide, a 200 px box, its left at 300 and top at 500:
     * scale = 4, pivot = (200, 300), and the box's corner lands at ((300-200)*4, (500-300)*4) =
     * (400, 800).
     */
    public void zoomToBox(int index) {
        if (boxes.isEmpty()) return;
        // index must be a valid position in boxes.
        BoxModel target = boxes.get(index);

        RectF rect = getBitmapRect();
        if (rect == null) return;
        int margin = (int) (viewWidth * 0.1f);
        int top = (int) (rect.top + target.leftTop.y * rect.height()) - 200;
        int left = (int) (rect.left + target.leftTop.x * rect.width()) - margin;
        // 使用当前的 Matrix 作为起点进行修改，而不是重置
        Matrix current = getImageMatrix();
        float boxWidth
                = (target.rightTop.x - target.leftTop.x) * rect.width();
        float scale = (viewWidth * 0.8f) / boxWidth;
        // selectedRect is not transformed here; selectBox empties it beforehand so the next onDraw
        // rebuilds it under the new matrix.
        current.postScale(scale, scale, left, top);
        current.postTranslate(-left, -top);
        setImageMatrix(current);
    }

    public void setRectList(List<BoxModel> boxDtoList) {
        // A null or empty list is ignored and the current boxes stay. Otherwise the references are
        // copied into this view's own list, so later drags edit the caller's BoxModel objects.
        if (null != boxDtoList && boxDtoList.size() > 0) {
            this.boxes.clear();
            this.boxes.addAll(boxDtoList);
            // The selection is kept when its index is still in range and dropped to -1 otherwise.
            if (selectedIndex >= boxes.size()) {
                selectedIndex = -1;
            }
            selectedRect.setEmpty();
            invalidate();
        }
    }

    private boolean handleBoxTouch(MotionEvent event) {
        // Returning false on multi-touch lets the pinch reach the scale detector, and the drag
        // flags are left as they were.
        if (event.getPointerCount() > 1) return false;//多手指缩放时不处理
        // Current image bounds, used to clamp dragged edges and to convert the result back to
        // fractions.
        RectF bitmapRect = getBitmapRect();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN on a corner means the detectors never see the start of
                // this gesture.
                if (isInTopLeftCorner(event.getX(), event.getY())) {
                    dragTopLeft = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    return true;
                } else if (isInTopRightCorner(event.getX(), event.getY())) {
                    dragTopRight = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    return true;
                } else if (isInBottomRightCorner(event.getX(), event.getY())) {
                    dragBottomRight = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    return true;
                } else if (isInBottomLeftCorner(event.getX(), event.getY())) {
                    dragBottomLeft = true;
                    touchX = event.getX();
                    touchY = event.getY();
                    return true;
                }
                // A press away from any corner falls through to return false, so pan and tap
                // detection proceed.
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX;
                float deltaY;
                if (dragTopLeft) {
                    deltaX = event.getX() - touchX;
                    deltaY = event.getY() - touchY;
                    // Only the two edges meeting at the dragged corner move. Each is clamped to
                    // the image bounds, then keepCornerOrdered keeps the box at least dp_1 wide
                    // and tall.
                    selectedRect.left += deltaX;
                    if (selectedRect.left < bitmapRect.left)
                        selectedRect.left = bitmapRect.left;
                    selectedRect.top += deltaY;
                    if (selectedRect.top < bitmapRect.top)
                        selectedRect.top = bitmapRect.top;
                    keepCornerOrdered();
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();   //立即重绘，实时跟随手指移动
                    return true;
                } else if (dragTopRight) {
                    deltaX = event.getX() - touchX;
                    deltaY = event.getY() - touchY;
                    selectedRect.right += deltaX;
                    if (selectedRect.right > bitmapRect.right)
                        selectedRect.right = bitmapRect.right;
                    selectedRect.top += deltaY;
                    if (selectedRect.top < bitmapRect.top)
                        selectedRect.top = bitmapRect.top;
                    keepCornerOrdered();
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();   //立即重绘，实时跟随手指移动
                    return true;
                } else if (dragBottomRight) {
                    deltaX = event.getX() - touchX;
                    deltaY = event.getY() - touchY;
                    selectedRect.right += deltaX;
                    if (selectedRect.right > bitmapRect.right)
                        selectedRect.right = bitmapRect.right;
                    selectedRect.bottom += deltaY;
                    if (selectedRect.bottom > bitmapRect.bottom)
                        selectedRect.bottom = bitmapRect.bottom;
                    keepCornerOrdered();
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();   //立即重绘，实时跟随手指移动
                    return true;
                } else if (dragBottomLeft) {
                    deltaX = event.getX() - touchX;
                    deltaY = event.getY() - touchY;
                    selectedRect.left += deltaX;
                    if (selectedRect.left < bitmapRect.left)
                        selectedRect.left = bitmapRect.left;
                    selectedRect.bottom += deltaY;
                    if (selectedRect.bottom > bitmapRect.bottom)
                        selectedRect.bottom = bitmapRect.bottom;
                    keepCornerOrdered();
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();   //立即重绘，实时跟随手指移动
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Converts the edited rectangle back to fractions the same way as the whole-box
                // drag, then notifies the listener.
                if (moveBox || dragTopLeft || dragTopRight || dragBottomLeft || dragBottomRight) {
                    BoxModel box = boxes.get(selectedIndex);
                    box.leftTop
                            = new PointModel((float) ((selectedRect.left - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.top - bitmapRect.top) / bitmapRect.height()));
                    box.leftBottom
                            = new PointModel((float) ((selectedRect.left - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.bottom - bitmapRect.top) / bitmapRect.height()));
                    box.rightBottom
                            = new PointModel((float) ((selectedRect.right - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.bottom - bitmapRect.top) / bitmapRect.height()));
                    box.rightTop
                            = new PointModel((float) ((selectedRect.right - bitmapRect.left) / bitmapRect.width()), (float) ((selectedRect.top - bitmapRect.top) / bitmapRect.height()));
                    invalidate();
                    if (null != clickRectListener) {
                        clickRectListener.onBoxChanged(selectedIndex, box);
                    }
                }

                // Every drag flag is cleared on ACTION_UP or ACTION_CANCEL, whether or not a drag
                // was active.
                moveBox = false;
                dragTopLeft = false;
                dragTopRight = false;
                dragBottomRight = false;
                dragBottomLeft = false;
                break;
        }

        // ACTION_UP always returns false, so the detectors still receive the end of the gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-pointer gestures are always kept from the parent so a pinch is never taken over.
        if (event.getPointerCount() > 1) {
            //多手指拦截事件，将事件分配给图片处理
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            if (!needHandleParentTouch) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                // DOWN claims the gesture, each MOVE re-decides from that step's dx via
                // canScrollImage, and UP or CANCEL releases it. For example, with the image
                // already at its right edge, a left move of -12 returns false, so the parent may
                // intercept and page.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        parentTouchX = event.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - parentTouchX;
                        if (canScrollImage(dx)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        parentTouchX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        getParent().requestDisallowInterceptTouchEvent(false);

                        break;
                }
            }
        }

        // Corner editing gets the first chance at the event; when it consumes it, the detectors
        // skip that event.
        if (selectedIndex != -1) {
            if (handleBoxTouch(event)) {
                return true;
            }
        }

        // Both detectors are called into separate variables so both run on every event; a direct
        // s1 || s2 call would skip the gesture detector whenever the scale detector returned true.
        boolean s1 = scaleDetector.onTouchEvent(event);
        boolean s2 = gestureDetector.onTouchEvent(event);

        return s1 || s2;
    }

    private int viewWidth;
    private int viewHeight;

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // 如果 View 已经有尺寸了，立即执行适应；否则等待 onSizeChanged
        if (viewWidth != 0 && viewHeight != 0) {
            fitImageToView();
        }
    }

    /**
     * Discards pan and zoom and empties selectedRect. selectedIndex is untouched, so the same box
     * is rebuilt from its model at the fitted scale.
     */
    public void resetBox() {
        selectedRect.setEmpty();
        fitImageToView();
        invalidate();
    }

    public void setOnClickRectListener(OnClickRectListener listener) {
        this.clickRectListener = listener;
    }

    /**
     * Controls whether onTouchEvent may release horizontal drags to the parent at the image edges.
     */
    public void setNeedHandleParentTouch(boolean flag) {
        needHandleParentTouch = flag;
    }

    /**
     * onBoxClicked and onBlankClicked come from confirmed single taps. onBoxChanged follows a
     * corner or whole-box drag and carries the mutated BoxModel.
     */
    public interface OnClickRectListener {
        void onBoxClicked(int position);

        void onBoxChanged(int position, BoxModel box);

        void onBlankClicked();
    }

}

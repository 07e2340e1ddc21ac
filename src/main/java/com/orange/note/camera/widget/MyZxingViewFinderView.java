/*
 * Draws the barcode scanner overlay on top of the zxing ViewfinderView state. onDraw darkens
 * everything outside the framing rect, then either paints the captured result bitmap into the
 * frame or draws a border, L-shaped corner marks, a laser and a tip text. The laser is either a
 * pulsing line whose alpha walks the superclass SCANNER_ALPHA table, or a bitmap that bounces up
 * and down. Each non-result frame schedules a redraw 80 ms later, which drives that animation.
 * Styling is read once from XML attributes in the constructor, and onDraw draws nothing while
 * framingRect is null.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.orange.note.scanner.R;

import java.util.ArrayList;
import java.util.List;

public class MyZxingViewFinderView extends ViewfinderView {
    // 激光线移动方向：1 向下，-1 向上
    private int laserDirection = 1;

    // 当前点
    private int laserY;

    // 步长
    private static final int scanStep = 10;

    // 边界
    private int boundColor;
    private float boundWidth;

    // 边角
    private float cornerHeight;
    private float cornerWidth;
    private int cornerColor;


    // 线，可选
    private int laserResId;
    /**
     * Decoded from laserResId on first use and kept for later frames.
     */
    private Bitmap laserBitmap;


    private float tipTextMargin;
    private String tipText;
    private int tipTextColor;
    private float tipTextSize;
    /**
     * true places the text below the frame, false above it.
     */
    private boolean tipTextGravity;

    public MyZxingViewFinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();

        // Defaults passed to getDimension are returned as raw pixel values, not converted from dp,
        // and the TypedArray has to be recycled once reading is done.
        TypedArray _typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ZxingViewFinderView);
        boundColor = _typedArray.getColor(R.styleable.ZxingViewFinderView_scannerBoundColor, resources.getColor(android.R.color.white));
        boundWidth = _typedArray.getDimension(R.styleable.ZxingViewFinderView_scannerBoundWidth, 0.5f);

        cornerColor = _typedArray.getColor(R.styleable.ZxingViewFinderView_scannerBoundCornerColor, resources.getColor(R.color.theme_color));
        cornerWidth = _typedArray.getDimension(R.styleable.ZxingViewFinderView_scannerBoundCornerWith, 1.5f);
        cornerHeight = _typedArray.getDimension(R.styleable.ZxingViewFinderView_scannerBoundCornerHeight, 24);

        laserResId = _typedArray.getResourceId(R.styleable.ZxingViewFinderView_scannerLaserResId, 0);

        tipText = _typedArray.getString(R.styleable.ZxingViewFinderView_scannerTipText);
        tipTextSize = _typedArray.getDimension(R.styleable.ZxingViewFinderView_scannerTipTextSize, 14);
        tipTextColor = _typedArray.getColor(R.styleable.ZxingViewFinderView_scannerTipTextColor, resources.getColor(android.R.color.white));
        tipTextMargin = _typedArray.getDimension(R.styleable.ZxingViewFinderView_scannerTipTextMargin, 40);
        tipTextGravity = _typedArray.getBoolean(R.styleable.ZxingViewFinderView_scannerTipTextGravity, true);
        _typedArray.recycle();

    }


    /**
     * Fills the four bands around the frame: full-width strips above and below it, and side strips
     * spanning its height. Uses resultColor once a result bitmap is shown, otherwise maskColor.
     */
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    private void drawFrameBounds(Canvas canvas, Rect frame) {
        // A zero or negative width turns the border off.
        if (boundWidth <= 0) {
            return;
        }
        paint.setColor(boundColor);
        //  Draw a solid border inside the framing rect

        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + boundWidth, paint);
        // Each band lies inside the frame and is boundWidth thick, so the border covers the
        // frame's outer pixels.
        canvas.drawRect(frame.left, frame.top, frame.left + boundWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - boundWidth, frame.top, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - boundWidth, frame.right, frame.bottom, paint);
    }


    /**
     * Each corner is two rectangles forming an L just outside the frame: cornerWidth is the stroke
     * thickness and cornerHeight the arm length. For example, with frame.left 100, frame.top 200,
     * width 4 and height 24, the top-left horizontal arm covers x 96 to 124 and y 196 to 200.
     */
    private void drawFrameCorners(Canvas canvas, Rect frame) {
        if (cornerWidth <= 0 || cornerHeight <= 0) {
            return;
        }
        //绘制四个边角
        paint.setColor(cornerColor);
        //绘制左上角
        canvas.drawRect(frame.left - cornerWidth, frame.top - cornerWidth, frame.left + cornerHeight, frame.top, paint);
        canvas.drawRect(frame.left - cornerWidth, frame.top - cornerWidth, frame.left, frame.top + cornerHeight, paint);

        //绘制左下角
        canvas.drawRect(frame.left - cornerWidth, frame.bottom + cornerWidth - cornerHeight, frame.left, frame.bottom + cornerWidth, paint);
        canvas.drawRect(frame.left - cornerWidth, frame.bottom, frame.left - cornerWidth + cornerHeight, frame.bottom + cornerWidth, paint);

        //绘制右上角
        canvas.drawRect(frame.right + cornerWidth - cornerHeight, frame.top - cornerWidth, frame.right + cornerWidth, frame.top, paint);
        canvas.drawRect(frame.right, frame.top - cornerWidth, frame.right + cornerWidth, frame.top - cornerWidth + cornerHeight, paint);

        //绘制右下角
        canvas.drawRect(frame.right + cornerWidth - cornerHeight, frame.bottom, frame.right + cornerWidth, frame.bottom + cornerWidth, paint);
        canvas.drawRect(frame.right, frame.bottom + cornerWidth - cornerHeight, frame.right + cornerWidth, frame.bottom + cornerWidth, paint);

    }

    private void drawLaser(Canvas canvas, Rect frame) {
        //没有自定义图片时画默认的激光线
        if (laserResId == 0) {
            // draw a "laser scanner" line through the middle to show decoding is active
            paint.setColor(laserColor);
            //透明度循环变化形成扫描动画
            paint.setAlpha(ViewfinderView.SCANNER_ALPHA[scannerAlpha]);
            // The index wraps with modulo, so the alpha cycles through the table endlessly, one
            // step per redraw.
            scannerAlpha = (scannerAlpha + 1) % ViewfinderView.SCANNER_ALPHA.length;
            //中间那条线的Y点
            int middle = frame.height() / 2 + frame.top;
            // A bar 3 pixels tall centred on the frame's vertical middle, slightly inset from the
            // sides.
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);
        } else {
            if (laserBitmap == null) {
                //获取资源文件，
                laserBitmap = BitmapFactory.decodeResource(getResources(), laserResId);
            }
            // If decoding fails the bitmap stays null, nothing is drawn, and decoding is tried
            // again on the next frame.
            if (laserBitmap != null) {
                //资源图片的高度，用于控制图片位置
                int laserH = laserBitmap.getHeight();
                //扫描区域上部，判断激光线是否滚动到顶部
                int frameTop = frame.top;
                // Clamp to the top edge and turn downward; this also moves the initial laserY of 0
                // into the frame.
                if (laserY < frame.top) {
                    laserY = frameTop;
                    laserDirection = 1;
                }
                //扫描区域下部，判断激光线是否滚动到下部
                int frameBottom = frame.bottom;
                // Keeps the bitmap's bottom at frame.bottom and turns upward. With top 100, bottom
                // 350 and a bitmap 20 pixels tall, laserY steps 100, 110 and so on to 330. The
                // next step, 340, is clamped back to 330 and the laser heads up.
                if (laserY > frameBottom - laserH) {
                    laserY = frameBottom - laserH;
                    laserDirection = -1;
                }
                // The bitmap is stretched to the frame's width but keeps its own height.
                Rect bitmapRect = new Rect(frame.left, laserY, frame.right, laserY + laserH);
                //开始绘制
                canvas.drawBitmap(laserBitmap, null, bitmapRect, paint);
                //处理移动坐标的，加上步长来告诉Y轴绘制的位置
                laserY = laserY + (laserDirection * scanStep);
            }
        }
    }


    private void drawResultPoints(Canvas canvas, Rect frame, Rect previewFrame) {
        // Draw a dot for each possible result point
        // to show confidence in the scan
        float scaleX = frame.width() / (float) previewFrame.width();
        float scaleY = frame.height() / (float) previewFrame.height();

        List<ResultPoint> currentPossible = possibleResultPoints;
        List<ResultPoint> currentLast = lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        if (currentPossible.isEmpty()) {
            lastPossibleResultPoints = null;
        } else {
            possibleResultPoints = new ArrayList<>(5);
            lastPossibleResultPoints = currentPossible;
            // 设置定点的透明度
            paint.setAlpha(160);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentPossible) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
            }
        }
        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(resultPointColor);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
            }
        }
    }

    /**
     * Centres the text across the whole view width and puts its baseline tipTextMargin away from
     * the frame's bottom or top edge. A null or empty tipText is replaced with a fixed default and
     * stored, so later frames reuse it.
     */
    private void drawTipText(Canvas canvas, Rect frame, int width) {
        //绘制文本的位置
        if (TextUtils.isEmpty(tipText)) {
            tipText = "提示";
        }
        //画文字描述
        paint.setColor(tipTextColor);
        paint.setTextSize(tipTextSize);

        float tipTextWidth = paint.measureText(tipText);

        // Example: a view 1080 wide and text 200 wide give x = 440.
        float x = (width - tipTextWidth) / 2;
        float y;
        if (tipTextGravity) {
            //下面
            y = frame.bottom + tipTextMargin;
        } else {
            //上面
            y = frame.top - tipTextMargin;
        }
        canvas.drawText(tipText, x, y, paint);
    }

    /**
     * Returns the superclass field itself, so callers see the rect set by updateFramingRect.
     */
    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * Centres a square whose side is the dp_250 dimension in the given size. With 1080 x 1920 and
     * a 750-pixel side the rect is (165, 585, 915, 1335). Integer division drops half a pixel when
     * a difference is odd.
     */
    public void updateFramingRect(int screenWidth, int screenHeight) {
        int viewFinderSize = getResources().getDimensionPixelSize(com.orange.note.camera.R.dimen.dp_250);
        framingRect =
                new Rect((screenWidth - viewFinderSize) / 2, (screenHeight - viewFinderSize) / 2,
                        (screenWidth + viewFinderSize) / 2, (screenHeight + viewFinderSize) / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();

        Rect frame = framingRect;
        // Without a frame nothing is drawn and no redraw is scheduled.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        //先画遮罩部分
        drawMask(canvas, frame, width, height);

        //两种模式
        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            // In result mode there is no border, laser or text, and no redraw is scheduled, so the
            // overlay stays still.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            //绘制边框
            drawFrameBounds(canvas, frame);
            //绘制四个边角
            drawFrameCorners(canvas, frame);
            //中间部分是激光线或者图片。
            drawLaser(canvas, frame);

            //文本描述
            drawTipText(canvas, frame, width);
            //延迟刷新
            postInvalidateDelayed(80L, frame.left - 6, frame.top - 6,
                    frame.right + 6, frame.bottom + 6);
        }
    }
}

/*
 * Overlays a four-corner outline onto a camera preview, filled in translucent orange and stroked
 * in solid orange. Callers pass corner points in normalized frame coordinates and the frame's
 * aspect ratio, then ask for a redraw. onDraw maps each point to view pixels and allows for
 * letterboxing when the frame and view shapes differ. Nothing is drawn while no points are set.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.opencv.core.Point;

/**
 * 在画面上绘制识别出的四边形
 */
public class DrawQuadrangleView extends View {
    Paint fillPaint = new Paint();
    Paint strokePaint = new Paint();
    Path path = new Path();

    /**
     * Must hold at least four points with x and y in 0..1. Only the first four are drawn, and a
     * shorter array throws on indexing. Neither setter redraws, so the caller must invalidate the
     * view to show new points.
     */
    private Point[] points;
    // 目标画面比例（外部赋值）
    private float aspectRatio = 0f;

    public DrawQuadrangleView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    public DrawQuadrangleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#55FFA230"));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#FFA230"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (points != null) {
            // Example: a 1080x1920 view gives 0.5625.
            float viewRatio = 1f * getWidth() / getHeight(); // 屏幕比例
            path.reset();
            // 完全一致
            if (Math.abs(viewRatio - aspectRatio) < 0.01f) {
                path.moveTo((float) ((1 - points[0].y) * getWidth()), (float) (points[0].x * getHeight()));
                path.lineTo((float) ((1 - points[1].y) * getWidth()), (float) (points[1].x * getHeight()));
                path.lineTo((float) ((1 - points[2].y) * getWidth()), (float) (points[2].x * getHeight()));
                path.lineTo((float) ((1 - points[3].y) * getWidth()), (float) (points[3].x * getHeight()));
            } else if (viewRatio > aspectRatio) {//上下铺满,左右留白
                // 画面在画布里的实际宽度
                float actualWidth = aspectRatio * getHeight();
                // 画面距离左右边距偏移
                float offset = (getWidth() - actualWidth) / 2f;
                path.moveTo((float) ((1 - points[0].y) * actualWidth + offset), (float) (points[0].x * getHeight()));
                path.lineTo((float) ((1 - points[1].y) * actualWidth + offset), (float) (points[1].x * getHeight()));
                path.lineTo((float) ((1 - points[2].y) * actualWidth + offset), (float) (points[2].x * getHeight()));
                path.lineTo((float) ((1 - points[3].y) * actualWidth + offset), (float) (points[3].x * getHeight()));
            } else { //左右铺满,上下留白
                // 画面在画布里的实际高度
                float actualHeight = getWidth() / aspectRatio;
                // 画面距离上下边距偏移
                float offset = (getHeight() - actualHeight) / 2f;
                path.moveTo((float) ((1 - points[0].y) * getWidth()), (float) (points[0].x * actualHeight + offset));
                path.lineTo((float) ((1 - points[1].y) * getWidth()), (float) (points[1].x * actualHeight + offset));
                path.lineTo((float) ((1 - points[2].y) * getWidth()), (float) (points[2].x * actualHeight + offset));
                path.lineTo((float) ((1 - points[3].y) * getWidth()), (float) (points[3].x * actualHeight + offset));
            }
            // Closing adds the edge from the fourth corner back to the first, so the stroke
            // outlines all four sides.
            path.close();
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
    }

    public void setPoints(Point[] points) {
        this.points = points;
    }

    public void setTargetAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}

/*
 * Covers the whole view with a dim translucent layer and cuts a clear rounded rectangle near its
 * top, so whatever lies beneath shows through there. The paint, path and rect fields are reused on
 * every draw.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.orange.note.camera.R;

/**
 * 半透明背景，中间挖出一个圆角透明框
 */
public class CustomBackgroundView extends View {
    Paint backgroundPaint = new Paint();
    Paint clearPaint = new Paint();
    Path holePath = new Path();
    RectF holeRect = new RectF();
    PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public CustomBackgroundView(Context context) {
        super(context);
    }

    public CustomBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing into an offscreen layer lets CLEAR erase only this view's own fill; without the
        // layer the clear would cut into the window's canvas itself.
        int restoreCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        backgroundPaint.setColor(0xb8333333);
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        int sp = getResources().getDimensionPixelSize(R.dimen.dp_7);
        int sp210 = getResources().getDimensionPixelSize(R.dimen.dp_250);
        // The hole is inset by the dp_7 size on the left, right and top and is dp_250 tall, so its
        // bottom sits at dp_250 + dp_7 whatever the view's height.
        holeRect.set(sp,sp,getWidth() - sp,sp210 + sp);
        clearPaint.setXfermode(clearMode);
        clearPaint.setAntiAlias(true);
        canvas.drawRoundRect(holeRect,getResources().getDimensionPixelSize(R.dimen.dp_16), getResources().getDimensionPixelSize(R.dimen.dp_16), clearPaint);

        // Restoring composites the layer, with its hole, back onto the view's canvas.
        canvas.restoreToCount(restoreCount);
    }
}

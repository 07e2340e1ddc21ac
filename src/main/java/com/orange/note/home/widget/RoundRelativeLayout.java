/*
 * RelativeLayout that paints its own rounded-rectangle background from a color string and a corner
 * radius in dp. The setters store the values, replace the view background with transparent and
 * invalidate. onDraw then fills the measured area before the children are drawn.
 */
package com.orange.note.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    private Context context;

    // 颜色和圆角半径
    private String backgroundColor = "";
    private int cornerRadius = 3;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 将画笔的dp值转换成px
     */
    private int dpToPx(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 3 dp at density 2.75 gives 8.25 + 0.5, which truncates to 8
        // px.
        return (int) (dip * density + (dip >= 0 ? 1 : -1) * 0.5f);
    }


    /**
     * 绘制圆角矩形背景
     */
    private void drawRoundBackground(Canvas canvas, int sizeWidth,
                                     int sizeHeight, View view) {
        // A zero or negative measured size draws nothing.
        if (sizeWidth <= 0 || sizeHeight <= 0) {
            return;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);//消除锯齿
        paint.setColor(Color.parseColor(backgroundColor));
        canvas.drawRoundRect(new RectF(0, 0, sizeWidth, sizeHeight),
                dpToPx(cornerRadius), dpToPx(cornerRadius), paint);
    }

    /**
     * Children are drawn after onDraw, so the rounded fill sits behind them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制圆角矩形背景
        drawRoundBackground(canvas, getMeasuredWidth(), getMeasuredHeight(),
                this);
        super.onDraw(canvas);
    }

    public void setBackgroundColor2(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        // 这一行代码必须加上，否则canvas.drawRoundRect不会生效
        super.setBackgroundColor(Color.TRANSPARENT);
        invalidate();
    }

    public void setRoundBackground(String backgroundColor, int cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(Color.TRANSPARENT);
        invalidate();
    }
}

package com.orange.note.home.widget.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A marker that remembers where it was last drawn (drawX/drawY, the top-left corner), so the chart
 * can pass it the touches that land on it; a tap on it performs its "more" action.
 */
public abstract class BaseMarkerView extends MarkerView {
    public float drawX;
    public float drawY;

    public BaseMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    public abstract void performMoreClick();

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        drawX = posX + offset.x;
        drawY = posY + offset.y;
        super.draw(canvas, posX, posY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performMoreClick();
        }
        return true;
    }
}

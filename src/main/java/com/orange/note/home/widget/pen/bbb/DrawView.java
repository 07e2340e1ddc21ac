package com.orange.note.home.widget.pen.bbb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrilor.bpen.model.PointData;

import java.util.HashMap;

/**
 * The BBB pen's drawing canvas: each page (page id) has its own bitmap in the cache, and each point
 * is drawn as a line from the stroke's previous point, page millimetres scaled to the view. The
 * pen maker's native renderer (com.dalrilor.bbbdraw) can't be had here, so the lines are drawn
 * with android.graphics.
 */
public class DrawView extends View {

    /** An A4 page, the paper the pen's dot pattern is printed on, in millimetres. */
    private static final float PAGE_WIDTH_MM = 210f;
    private static final float PAGE_HEIGHT_MM = 297f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    private Bitmap page;
    private PointData last;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBitmapCache(HashMap<String, Bitmap> cache) {
        bitmapCache = cache;
    }

    public void drawPoint(PointData point, int color, int penWidth, float lineWidth) {
        if (getWidth() == 0 || getHeight() == 0) return;
        String key = String.valueOf(point.getPage_id());
        page = bitmapCache.get(key);
        if (page == null) {
            page = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            bitmapCache.put(key, page);
        }
        float scale = Math.min(getWidth() / PAGE_WIDTH_MM, getHeight() / PAGE_HEIGHT_MM);
        float x = point.get_x() * scale;
        float y = point.get_y() * scale;
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1f, penWidth * (lineWidth > 0 ? lineWidth : 1f)) * 2);
        Canvas canvas = new Canvas(page);
        if (point.isStroke_start() || last == null || last.getPage_id() != point.getPage_id()) {
            canvas.drawPoint(x, y, paint);
        } else {
            canvas.drawLine(last.get_x() * scale, last.get_y() * scale, x, y, paint);
        }
        last = point;
    }

    /** Empties every page. */
    public void clear() {
        bitmapCache.clear();
        page = null;
        last = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null) canvas.drawBitmap(page, 0, 0, null);
    }
}

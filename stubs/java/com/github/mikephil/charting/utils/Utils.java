// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static FSize calcTextSize(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return new FSize(r.width(), r.height());
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    public static int calcTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double r = Math.toRadians(degrees);
        return new FSize((float) Math.abs(width * Math.cos(r)) + (float) Math.abs(height * Math.sin(r)),
                (float) Math.abs(width * Math.sin(r)) + (float) Math.abs(height * Math.cos(r)));
    }

    /** Draws the text, line by line, in a box of the given size whose anchor point sits at (x, y). */
    public static void drawMultilineText(Canvas c, String text, float x, float y, TextPaint paint,
                                         FSize constrainedToSize, MPPointF anchor, float angleDegrees) {
        StaticLayout layout = new StaticLayout(text, paint, (int) Math.max(Math.ceil(constrainedToSize.width), 1f),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        float w = layout.getWidth();
        float h = layout.getHeight();
        c.save();
        c.translate(x, y);
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees);
        }
        c.translate(-w * anchor.x, -h * anchor.y);
        layout.draw(c);
        c.restore();
    }
}

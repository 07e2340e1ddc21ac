/*
 * A camera preview that overlays a three-by-three guide grid. It draws two horizontal and two
 * vertical white lines, 2 pixels wide, on top of the preview after the children are drawn.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.cameraview.CameraView;

public class MyCameraView extends CameraView {


    private Paint paint = null;

    public MyCameraView(Context context) {
        this(context, null);
    }

    public MyCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing after the superclass puts the lines above the preview content rather than
        // beneath it.
        super.dispatchDraw(canvas);
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        // Integer division places the lines; for h = 1000 they fall at 333 and 666.
        canvas.drawLine(0, h / 3, w, h / 3, paint);
        canvas.drawLine(0, 2 * h / 3, w, 2 * h / 3, paint);
        canvas.drawLine(w / 3, 0, w / 3, h, paint);
        canvas.drawLine(2 * w / 3, 0, 2 * w / 3, h, paint);
    }
}

/*
 * Hosts a SignatureView inside a LinearLayout sized to the screen width and 1.414 times that width
 * in height, and keeps a Matrix that onDraw concatenates onto the canvas. ImageMatrixTouchListener
 * reads this matrix through getMatrix and hands back updated ones through setMatrix, which
 * schedules a redraw.
 */
package com.orange.note.home.widget.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CanvasFrame extends LinearLayout{
    private Context context;
    public SignatureView signatureView;
    /**
     * getMatrix returns this very instance, and setMatrix replaces the reference with the caller's
     * object, so the frame and the touch listener end up sharing one Matrix.
     */
    Matrix matrix = new Matrix();
    public LinearLayout container;

    public CanvasFrame(Context context) {
        super(context);
        this.context = context;

        addSignatureView();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a screen 1080 px wide gives 1080 × 1.414 = 1527.12, which is cast to 1527
        // px high.
        setLayoutParams(new LayoutParams(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * 1.414)));
        // A LinearLayout skips onDraw by default; clearing this flag lets onDraw run so the matrix
        // gets applied.
        this.setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is not restored afterwards, so the concatenated transform stays in effect for
        // whatever is drawn later on the same canvas in this pass.
        canvas.concat(matrix);
    }

    private void addSignatureView(){
        signatureView = new SignatureView(context);
        addView(signatureView);
    }

    public void setMatrix(final Matrix matrix) {
        this.matrix = matrix;
        // new Handler() binds to the calling thread's looper, so the invalidation runs on a later
        // turn of that looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }

    /**
     * Unlike the single-argument constructor, this one adds no SignatureView and sets no layout
     * params.
     */
    public CanvasFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.setWillNotDraw(false);
    }

    public CanvasFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        this.setWillNotDraw(false);
    }
}

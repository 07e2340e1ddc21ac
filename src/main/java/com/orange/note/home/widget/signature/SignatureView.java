/*
 * Renders pen dots as paths. Incoming AFDot objects accumulate in currentStroke, whose path Stroke
 * rebuilds from its dots, and a dot of type PEN_ACTION_UP moves the stroke into strokes and starts
 * a new one. onDraw paints every finished stroke and then the one in progress, setting the shared
 * Paint's style and width per stroke from its style and PenConfig.
 */
package com.orange.note.home.widget.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.afpensdk.structure.AFDot;
import com.afpensdk.structure.DotType;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View {
    public SignatureView(Context context){
        super(context);
        init(context);
    }

    public SignatureView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        init(ctx);
    }

    public SignatureView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init(ctx);
    }

    private void init(Context ctx) {
        this.setWillNotDraw(false);

        paint.setAntiAlias(antiAlias);
        paint.setColor(Color.BLACK);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(dither);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        path.reset();
    }

    private float strokeScale = 1f;

    private static final boolean antiAlias = true;
    private static final boolean dither = true;

    private Bitmap signatureBitmap = null;

    private Paint paint = new Paint();

    private Path path = new Path();

    public ArrayList<Stroke> strokes = new ArrayList<>();

    public void addDot(AFDot dot){
        // The path is rebuilt on every dot so the stroke in progress redraws live; invalidate
        // requires the UI thread.
        currentStroke.addDot(dot);
        rebuildCurrentPath();

        if(dot.type== DotType.PEN_ACTION_UP.getValue()) {
            strokes.add(currentStroke);
            currentStroke = new Stroke();
        }

        invalidate();
    }

    public void addDots(List<AFDot> dots) {
        // A null or empty current stroke is replaced before the batch is appended.
        if (currentStroke == null || currentStroke.getDots().size() == 0) {
            currentStroke = new Stroke();
        }
        for (int i = 0; i < dots.size(); i++) {
            AFDot dot = dots.get(i);
            currentStroke.addDot(dot);
            // Paths are built only when a pen-up dot closes a stroke, so trailing dots without a
            // pen-up stay in currentStroke without a rebuilt path.
            if (dot.type == DotType.PEN_ACTION_UP.getValue()) {
                rebuildCurrentPath();
                strokes.add(currentStroke);
                currentStroke = new Stroke();
            }
        }

        postInvalidate();
    }

    public void clear() {
        // The list is replaced rather than emptied, so code holding the old public list keeps its
        // contents.
        strokes = new ArrayList<>();

        currentStroke = new Stroke();

        postInvalidate();
    }

    void rebuildCurrentPath(){
        // The height is the width divided by 9922/7016 ≈ 1.4142, so a width of 1080 gives 763.
        // Before layout getWidth is 0, which scales the path to zero size.
        currentStroke.updatePath(9922, 7016, getWidth(), (int)(getWidth() / (9922f / 7016f)));
    }
    Stroke currentStroke = new Stroke();

    @Override
    protected void onDraw(Canvas canvas) {
        for(int i=0;i<strokes.size();i++){
            if(strokes.get(i).path!=null) {
                // Style 1 draws an outline at the PenConfig width, and style 2 fills the path
                // built by buildPath. The Paint is shared, so a stroke with any other style reuses
                // whatever the previous stroke set.
                if (strokes.get(i).style == 1) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(PenConfig.getInstance().getPenWidth(PenConfig.getInstance().level));
                } else if (strokes.get(i).style == 2) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(0);
                }
                canvas.drawPath(strokes.get(i).path, paint);
                }
            }

        if(currentStroke.path!=null) {
            if (currentStroke.style == 1) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(PenConfig.getInstance().getPenWidth(PenConfig.getInstance().level));
            }else if (currentStroke.style == 2){
                paint.setStyle(Paint.Style.FILL);
                // The stroke in progress uses width 1 when filled, while finished filled strokes
                // use 0.
                paint.setStrokeWidth(1);
            }
            canvas.drawPath(currentStroke.path, paint);
        }
    }

    public void setSignatureBitmap(Bitmap signature)
    {
        signatureBitmap = signature;
        invalidate();
    }
}

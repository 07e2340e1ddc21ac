/*
 * Draws a horizontal progress line split into a reached part and an unreached part, with the
 * integer percentage printed between them. The constructor sets dp and sp defaults, lets XML
 * attributes replace them and primes the three paints. setMax and setProgress validate their input
 * and redraw. onDraw lays out the reached bar, the text and the unreached bar from left to right
 * on every frame.
 */
package com.orange.note.upgrade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.orange.note.upgrade.R;

/**
 * A thin progress line with the percentage drawn where the reached part ends.
 */
public class NumberProgressBar extends View {
    private int maxProgress = 100;
    private int currentProgress = 0;
    private int reachedColor = Color.rgb(255, 61, 0);
    private int unreachedColor = Color.rgb(204, 204, 204);
    private int textColor = Color.rgb(255, 61, 0);
    /**
     * Size fields hold pixels: the dp and sp defaults are converted in the constructor before
     * attributes may replace them.
     */
    private float textSize;
    private float reachedHeight;
    private float unreachedHeight;
    /**
     * Gap in pixels left on each side of the percentage text.
     */
    private float textOffset;
    private boolean textVisible = true;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = sp(10);
        reachedHeight = dp(1.5f);
        unreachedHeight = dp(1f);
        textOffset = dp(3);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyleAttr, 0);
        reachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, reachedColor);
        unreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, unreachedColor);
        textColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, textColor);
        textSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, textSize);
        reachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, reachedHeight);
        unreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, unreachedHeight);
        textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, textOffset);
        // Attribute value 0 means visible; any other value hides the text.
        textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
        // Max is set before progress because setProgress rejects values above the current max.
        // With max 200 and progress 150 in XML, the reverse order would check 150 against the
        // default 100 and drop it.
        setMax(a.getInt(R.styleable.NumberProgressBar_progress_max, 100));
        setProgress(a.getInt(R.styleable.NumberProgressBar_progress_current, 0));
        a.recycle();
        reachedPaint.setColor(reachedColor);
        unreachedPaint.setColor(unreachedColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for the tallest of the text size and both bar heights, plus vertical
        // padding, cast down to whole pixels. Width simply takes whatever size the parent offers.
        int wanted = (int) Math.max(textSize, Math.max(reachedHeight, unreachedHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        String text = getProgressText();
        float textWidth = textVisible ? textPaint.measureText(text) : 0;
        // Example: with 200 px of content and progress 38 of 100, reachedEnd is left + 76.
        float reachedEnd = left + width * currentProgress / maxProgress;
        if (currentProgress > 0) {
            // The reached bar stops textOffset short of the text, and max() keeps its right edge
            // from crossing left when progress is small.
            canvas.drawRect(left, centerY - reachedHeight / 2, Math.max(left, reachedEnd - textOffset), centerY + reachedHeight / 2, reachedPaint);
        }
        // Clamped so the text never runs past the right edge; at 100% it sits flush right.
        float textStart = Math.min(reachedEnd, left + width - textWidth);
        if (textVisible) {
            // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs
            // vertically on centerY.
            canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        float unreachedStart = textStart + textWidth + textOffset;
        // Skipped when the text already reaches the right edge, as at full progress.
        if (unreachedStart < left + width) {
            canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, left + width, centerY + unreachedHeight / 2, unreachedPaint);
        }
    }

    /** The percentage shown, e.g. "38%". */
    public String getProgressText() {
        // Integer division truncates: progress 1 of 3 gives "33%".
        return (currentProgress * 100 / maxProgress) + "%";
    }

    public int getProgress() {
        return currentProgress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored, not clamped, and the old progress stays.
        if (progress >= 0 && progress <= maxProgress) {
            currentProgress = progress;
            invalidate();
        }
    }

    public int getMax() {
        return maxProgress;
    }

    public void setMax(int max) {
        // A zero or negative max is ignored, which also keeps onDraw and getProgressText from
        // dividing by zero.
        if (max > 0) {
            maxProgress = max;
            invalidate();
        }
    }
}

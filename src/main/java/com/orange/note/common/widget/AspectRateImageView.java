/*
 * An image view whose height follows its width times a settable ratio, which comes from the
 * aspect_rate attribute or is set in code. enableFitCenter switches it to normal measuring with
 * FIT_CENTER scaling. getBitmap pulls a bitmap back out of the current drawable.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.load.resource.bitmap.k;
import com.orange.note.common.R;

/**
 * 宽高比可以设置的ImageView
 */

public class AspectRateImageView extends AppCompatImageView {

    private static final float DEFAULT_ASPECT_RATE = 1f;

    /**
     * Height divided by width, default 1 for a square. Only the three-argument constructor,
     * reached through the attribute constructor, reads it from XML.
     */
    private float aspectRate = DEFAULT_ASPECT_RATE;
    private boolean fitCenter = false;

    public AspectRateImageView(Context context) {
        super(context);
    }

    public AspectRateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRateImageView, defStyleAttr, 0);
        aspectRate = a.getFloat(R.styleable.AspectRateImageView_aspect_rate, DEFAULT_ASPECT_RATE);
        a.recycle();
    }

    public void setAspectRate(float aspectRate) {
        this.aspectRate = aspectRate;
    }

    public float getAspectRate() {
        return aspectRate;
    }

    public void enableFitCenter() {
        fitCenter = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // In ratio mode the width comes from the parent's spec (0 when unspecified), and the
        // height is width times aspectRate, truncated: 300 px times 0.75 gives 225 px. Both values
        // are then passed as EXACTLY specs into the normal measure.
        if (!fitCenter) {
            width = getDefaultSize(0, widthMeasureSpec);
            height = getDefaultSize(0, heightMeasureSpec);

            setMeasuredDimension(width, height);

            int widthSize = getMeasuredWidth();
            int heightSize = (int) (widthSize * aspectRate);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
        } else {
            // Fit-center mode passes the parent's specs through unchanged, so the ratio is
            // ignored.
            setScaleType(ScaleType.FIT_CENTER);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns null when there is no drawable or the drawable's type matches neither branch;
     * otherwise the bitmap is taken from the drawable according to its class.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof k) {
            return ((k) drawable).b();
        }

        return null;
    }
}

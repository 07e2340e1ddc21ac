/*
 * Caps a FrameLayout's measured height at a maximum read from the maxFrameHeight attribute or set
 * in code. In onMeasure, the incoming height spec is replaced by an AT_MOST spec of that size when
 * the maximum is positive. A maximum of zero or less leaves measuring unchanged.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.note.common.R;

public class MaxHeightFrameLayout extends FrameLayout {

    /**
     * Zero means no cap; it stays zero for the one-argument constructor until setMaxHeight is
     * called.
     */
    private int maxHeight;

    public MaxHeightFrameLayout(@NonNull Context context) {
        super(context);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout);
        // The current value (0) is the default when the attribute is absent. match_parent and
        // wrap_content come back negative, so they also mean no cap.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightFrameLayout_maxFrameHeight, maxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxHeight 600, children get at most 600 px even if the parent offers 1000; a parent
        // offer of 400 is also replaced by AT_MOST 600.
        int maxHeightSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, maxHeightSpec);
    }

    /**
     * No layout is requested here, so a new cap applies only at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}

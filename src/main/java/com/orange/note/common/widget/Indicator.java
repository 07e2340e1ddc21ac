/*
 * Shows a horizontal row of dots, one per pager page, with the selected page's dot highlighted.
 * Each constructor loads the highlighted and plain drawables from XML attributes, or from built-in
 * defaults when no attribute is set. setPageCount rebuilds the dots with the first one
 * highlighted. bindViewPager adds the shared listener, which repaints every dot on each page
 * selection. setPageCount should run before selections arrive, because the listener walks
 * pageCount children.
 */
package com.orange.note.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orange.note.common.R;
import com.orange.note.common.util.DisplayUtils;

public class Indicator extends LinearLayout {
    private Drawable focusedDrawable;
    private Drawable unfocusedDrawable;
    /**
     * Dot count from the last setPageCount call; onPageSelected uses it both as the loop bound and
     * as the modulus.
     */
    private int pageCount;

    public Indicator(Context context) {
        super(context);
        loadAttributes(null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Indicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(attrs);
    }

    /**
     * Run by every constructor. A null attrs set, as passed by the one-argument constructor, has
     * no values, so both default drawables are loaded. The TypedArray is recycled only after both
     * reads.
     */
    private void loadAttributes(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Indicator);
        if (typedArray.hasValue(R.styleable.Indicator_focusedId)) {
            focusedDrawable = typedArray.getDrawable(R.styleable.Indicator_focusedId);
        } else {
            focusedDrawable = getContext().getResources().getDrawable(R.drawable.cg_page_indicator_focused);
        }
        if (typedArray.hasValue(R.styleable.Indicator_unfocusedId)) {
            unfocusedDrawable = typedArray.getDrawable(R.styleable.Indicator_unfocusedId);
        } else {
            unfocusedDrawable = getContext().getResources().getDrawable(R.drawable.cg_page_indicator_unfocused);
        }
        typedArray.recycle();
    }

    public void bindViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Removing the old dots first makes repeated calls replace the row rather than append to it; a
     * count of zero or less leaves the row empty. Each dot is a 5dp square with a 10-pixel left
     * margin.
     */
    public void setPageCount(int pageCount) {
        removeAllViews();
        this.pageCount = pageCount;
        for (int i = 0; i < pageCount; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getContext(), 5.0F),
                            DisplayUtils.dp2px(getContext(), 5.0F));
            lp.setMargins(10, 0, 0, 0);
            ImageView imgView = new ImageView(getContext());
            if (i == 0) {
                imgView.setBackgroundDrawable(focusedDrawable);
            } else {
                imgView.setBackgroundDrawable(unfocusedDrawable);
            }
            addView(imgView, lp);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < pageCount; i++) {
                // Folding the position by pageCount maps positions past the last dot back onto a
                // dot; for example, with 3 dots, position 7 highlights dot 1.
                if ((position % pageCount) != i) {
                    getChildAt(i).setBackgroundDrawable(unfocusedDrawable);
                } else {
                    getChildAt(i).setBackgroundDrawable(focusedDrawable);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}

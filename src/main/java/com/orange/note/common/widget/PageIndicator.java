/*
 * Draws a horizontal row of image dots, one per page of a ViewPager's adapter, with the current
 * page's dot showing the focused drawable and every other dot the unfocused one. The drawables and
 * the gap are read from the Indicator styleable at construction time, falling back to bundled
 * drawables and a 5dp gap. setViewPager rebuilds the row, wires each dot to a PageClickListener
 * that jumps to its page, and registers a page-change listener that repaints the dots whenever a
 * page is selected. The dots are created only in setViewPager.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.common.R;
import com.orange.note.common.util.DensityUtils;

public class PageIndicator extends LinearLayout {
    /**
     * Left margin in pixels between neighbouring dots; a value of 0 means the 5dp default is used
     * instead.
     */
    private float gapWidth;
    private Drawable focusedDrawable;
    private Drawable unfocusedDrawable;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Forces the dots to sit side by side, whatever orientation the XML sets.
        setOrientation(HORIZONTAL);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.Indicator);
        if (array.hasValue(R.styleable.Indicator_focusedId)) {
            focusedDrawable = array.getDrawable(R.styleable.Indicator_focusedId);
        } else {
            focusedDrawable = getContext().getResources().getDrawable(R.drawable.cg_page_indicator_focused);
        }
        if (array.hasValue(R.styleable.Indicator_unfocusedId)) {
            unfocusedDrawable = array.getDrawable(R.styleable.Indicator_unfocusedId);
        } else {
            unfocusedDrawable = getContext().getResources().getDrawable(R.drawable.cg_page_indicator_unfocused);
        }
        gapWidth = array.getDimension(R.styleable.Indicator_gapWidth, 0);
        // Done after every read, since the TypedArray must not be used once recycled.
        array.recycle();
    }


    public void setViewPager(final @NonNull ViewPager viewpager) {
        final PagerAdapter adapter = viewpager.getAdapter();
        // Without an adapter there is no page count, so the existing dots are left untouched.
        if (adapter == null) {
            return;
        }

        // Clearing first keeps child index i equal to page i, which onPageSelected relies on when
        // it calls getChildAt.
        removeAllViews();

        for (int i = 0; i < adapter.getCount(); i++) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The first dot gets no leading margin, so gaps fall only between dots: 3 pages with
            // gapWidth 8px give left margins 0, 8 and 8.
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            } else if (gapWidth == 0) {
                // A gapWidth of exactly 0, whether unset or set to 0 in XML, falls back to 5dp
                // converted to pixels.
                params.setMargins(DensityUtils.dp2px(getContext(), 5), 0, 0, 0);
            } else {
                // The cast truncates a fractional dimension, so 7.6px becomes 7.
                params.setMargins((int) gapWidth, 0, 0, 0);
            }

            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new PageClickListener(PageIndicator.this, viewpager, i));

            // Matches the pager's current item, so the row is correct before any page-change event
            // arrives.
            if (i == viewpager.getCurrentItem()) {
                imageView.setImageDrawable(focusedDrawable);
            } else {
                imageView.setImageDrawable(unfocusedDrawable);
            }

            addView(imageView, params);
        }

        // Removes every page-change listener on this pager, not just ones this class added, so
        // repeated setViewPager calls do not stack repainting listeners.
        viewpager.clearOnPageChangeListeners();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Repaints all dots, not just the old and new ones, using the adapter's count at
                // the time of selection.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (position == i) {
                        ((ImageView) getChildAt(i)).setImageDrawable(focusedDrawable);
                    } else {
                        ((ImageView) getChildAt(i)).setImageDrawable(unfocusedDrawable);
                    }
                }
            }
        });
    }
}

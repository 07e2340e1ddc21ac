package com.orange.note.common.widget.loopviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller LoopViewPager.injectScroller puts into the pager: page changes glide over a fixed,
 * slower duration instead of the pager's distance-based one.
 */
public class LoopScroller extends Scroller {
    private static final int SCROLL_DURATION_MS = 800;

    public LoopScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION_MS);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION_MS);
    }
}

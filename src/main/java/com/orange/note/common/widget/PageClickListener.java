package com.orange.note.common.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.orange.note.singleclick.SingleClickManager;

import o.b.b.c_2;
import o.b.c.c.e_2;

/**
 * Click handler for one indicator dot. It jumps the pager to that dot's page.
 */
class PageClickListener implements View.OnClickListener{
    private static c_2.b_2 onClickStaticPart = null;

    final PageIndicator pageIndicator;
    final ViewPager viewPager;
    final int position;

    PageClickListener(final PageIndicator pageIndicator, final ViewPager viewPager, final int position) {
        this.pageIndicator = pageIndicator;
        this.viewPager = viewPager;
        this.position = position;
    }

    static {
        initJoinPoint();
    }

    /**
     * Runs once from the static initializer, and all instances share the resulting static part.
     */
    private static void initJoinPoint() {
        e_2 factory = new e_2("Indicator.java", PageClickListener.class);
        onClickStaticPart = factory.V("method-execution", factory.S("1", "onClick", "com.orange.note.common.widget.Indicator$1", "android.view.View", "v", "", "void"), 83);
    }


    /**
     * setCurrentItem fires the indicator's page-change listener, which repaints the dots.
     */
    static final void moveToPage(PageClickListener page, View view, c_2 joinPoint) {
        page.viewPager.setCurrentItem(page.position);
    }

    // Routes the click through the single-click aspect, which then calls moveToPage.
    @Override
    public void onClick(View v) {
        try {
            c_2 joinPoint = e_2.F(PageClickListener.onClickStaticPart, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            // The order must match the moveToPage parameters: listener, clicked view, join point.
            Object[] args = {this, v, joinPoint};
            singleClickManager.aroundClick(new ClickInvocation(args).e(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable from the aspect without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}

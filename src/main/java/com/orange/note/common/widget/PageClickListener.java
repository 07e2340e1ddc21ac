/*
 * Handles a tap on one indicator dot by moving the ViewPager to the page number stored in the
 * listener. The tap is not acted on directly. onClick builds a join point from a static part that
 * the class initializer prepares once. It packs the listener, the view and that join point into an
 * argument array and passes them to the single-click manager's around advice. moveToPage is the
 * step that actually changes the page.
 */
package com.orange.note.common.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.orange.note.singleclick.SingleClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class PageClickListener implements View.OnClickListener{
    /**
     * Shared by every instance and set once in the static initializer, so each click only has to
     * create its own per-call join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    final PageIndicator pageIndicator;
    final ViewPager viewPager;
    final int position;

    PageClickListener(final PageIndicator pageIndicator, final ViewPager viewPager, final int position) {
        this.pageIndicator = pageIndicator;
        this.viewPager = viewPager;
        this.position = position;
    }

    static {
        // This must run before any onClick, because makeJP reads onClickStaticPart.
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("Indicator.java", PageClickListener.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.orange.note.common.widget.Indicator$1", "android.view.View", "v", "", "void"), 83);
    }


    /**
     * Ignores view and joinPoint and uses only the listener's pager and position, so position must
     * be a page index that pager's adapter has.
     */
    static final void moveToPage(PageClickListener listener, View view, JoinPoint joinPoint) {
        listener.viewPager.setCurrentItem(listener.position);
    }

    // Routes the click through the single-click aspect, which then calls moveToPage.
    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(PageClickListener.onClickStaticPart, this, this, v);
            SingleClickManager singleClickManager = SingleClickManager.aspectOf();
            // The order here (listener, view, join point) is the same as moveToPage's parameter
            // order.
            Object[] args = {this, v, joinPoint};
            singleClickManager.aroundClick(new ClickInvocation(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable from the aspect without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates as it is; the return type only lets callers write throw.
        throw (T) thrown;
    }

}

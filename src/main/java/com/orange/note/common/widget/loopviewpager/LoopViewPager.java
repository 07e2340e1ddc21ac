/*
 * Pager that wraps its adapter in a LoopPagerAdapter and moves forward one item every five
 * seconds. A handler that holds the pager weakly posts a delayed message. Each delivery advances
 * the page and posts the next message, so one pending message keeps the cycle running. Attaching
 * to a window starts the cycle and detaching stops it; with looping enabled, a touch pauses it
 * until the finger lifts. A listener set through setOnPageChangeListener receives positions folded
 * into the real page range.
 */
package com.orange.note.common.widget.loopviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * @description: 自动轮播定时切换ViewPager: 实现ViewPager 切换时间
 */
public class LoopViewPager extends ViewPager implements View.OnAttachStateChangeListener {
    private static final int LOOP_DELAY_MS = 5000;
    private static final int MESSAGE_LOOP = 10000001;

    /**
     * Static and holding only a weak reference, so pending messages do not keep the pager alive.
     * Once the pager is collected, messages are dropped and the cycle ends.
     */
    private static class LoopHandler extends Handler {
        private final WeakReference<LoopViewPager> pagerRef;

        public LoopHandler(LoopViewPager pager) {
            this.pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            LoopViewPager pager = this.pagerRef.get();
            if (pager != null) {
                switch (msg.what) {
                    case MESSAGE_LOOP:
                        // With no adapter, the message is consumed without being reposted, which
                        // halts the cycle until updateLoop(true) runs again.
                        if (pager.getAdapter() != null) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                            sendEmptyMessageDelayed(MESSAGE_LOOP, LOOP_DELAY_MS);
                        }
                        break;
                }
            }
        }
    }

    private final LoopHandler loopHandler = new LoopHandler(this);
    /**
     * Gates only the touch pause and resume; attaching to a window starts the cycle whatever this
     * flag holds.
     */
    private boolean loopEnabled;
    private OnPageChangeListener userPageChangeListener;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnAttachStateChangeListener(this);
    }

    /**
     * Uses reflection to swap ViewPager's private mScroller for a LoopScroller with a decelerating
     * curve, which changes how page moves animate. It must be called explicitly. Any lookup or
     * access failure is printed, and the stock scroller stays in place.
     */
    public void injectScroller() {
        Field scrollerField;
        try {
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            LoopScroller scrollerProxy = new LoopScroller(getContext(), interpolator);
            scrollerField.set(LoopViewPager.this, scrollerProxy);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        updateLoop(true);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        updateLoop(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (loopEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    updateLoop(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    updateLoop(true);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setLoopEnabled(boolean enabled) {
        loopEnabled = enabled;
    }

    /**
     * Clearing first means repeated calls do not stack advances. A new advance is scheduled only
     * when loop is true and at least two real pages exist.
     */
    public void updateLoop(boolean loop) {
        if (loopHandler.hasMessages(MESSAGE_LOOP)) {
            loopHandler.removeMessages(MESSAGE_LOOP);
        }
        if (loop && getRealCount() > 1) {
            loopHandler.sendEmptyMessageDelayed(MESSAGE_LOOP, LOOP_DELAY_MS);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(new LoopPagerAdapter(adapter));
        setCurrentItem(0);
    }

    public int getRealCount() {
        return getAdapter() == null || getAdapter().getCount() <= 0 ? 0 : getAdapter() instanceof LoopPagerAdapter ? ((LoopPagerAdapter) getAdapter()).getRealCount() : getAdapter().getCount();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        userPageChangeListener = listener;
        // The proxy folds positions by the real count; for example, with 4 real pages, adapter
        // position 9 is reported as 1. Listeners added with addOnPageChangeListener bypass the
        // proxy and see raw adapter positions.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getRealCount() > 0) {
                    position = position % getRealCount();
                }
                if (userPageChangeListener != null) {
                    userPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (userPageChangeListener != null) {
                    userPageChangeListener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (getRealCount() > 0) {
                    position = position % getRealCount();
                }
                if (userPageChangeListener != null) {
                    userPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        });
    }
}

/*
 * Wraps another PagerAdapter so a ViewPager can scroll without end. With more than one page, the
 * reported count is very large and every position is reduced modulo the real count before it
 * reaches the wrapped adapter. Change notifications from the wrapped adapter are forwarded, so the
 * pager refreshes when the real data changes. Calls that take no position, and state saving, pass
 * straight through.
 */
package com.orange.note.common.widget.loopviewpager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps LoopViewPager's adapter so that its pages repeat without end: page n of the pager is page
 * n % getRealCount() of the wrapped adapter. One page or none does not loop.
 */
public class LoopPagerAdapter extends PagerAdapter {
    /**
     * 1073741823 virtual positions; with 4 real pages, each page repeats about 268 million times.
     */
    private static final int LOOP_COUNT = Integer.MAX_VALUE / 2;

    private final PagerAdapter adapter;

    public LoopPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // Without this observer, the pager would keep showing old pages after the wrapped
        // adapter's data changed.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    private int toReal(int position) {
        int real = getRealCount();
        // Example with 4 real pages: position 10 maps to 10 % 4 = 2. With no pages, the position
        // is returned unchanged, so there is never a modulo by zero.
        return real <= 0 ? position : position % real;
    }

    @Override
    public int getCount() {
        int real = getRealCount();
        // Zero pages give 0 and a single page gives 1, so in those cases the pager scrolls
        // normally and does not loop.
        return real > 1 ? LOOP_COUNT : real;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return adapter.instantiateItem(container, toReal(position));
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.destroyItem(container, toReal(position), object);
    }

    @Override
    public boolean isViewFromObject(@NonNull android.view.View view, @NonNull Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.setPrimaryItem(container, toReal(position), object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(toReal(position));
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}

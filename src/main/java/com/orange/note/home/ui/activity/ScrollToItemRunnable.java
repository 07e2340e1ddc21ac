package com.orange.note.home.ui.activity;

import android.view.ViewGroup;

class ScrollToItemRunnable implements Runnable {
    final DeductionAdapter.ForStudent adapter;
    final ViewGroup itemView;
    final int[] location;

    ScrollToItemRunnable(final DeductionAdapter.ForStudent adapter, final ViewGroup itemView, final int[] location) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.location = location;
    }

    /**
     * This centres the row vertically. A row at y 1500 on a 2000px display, with no prior scroll,
     * gives sy = 1500 − 1000 = 500. type 10, 40, 50 or 60 forces sy to 0.
     */
    @Override
    public void run() {
        itemView.getLocationInWindow(location);
        int height = adapter.activity.getWindowManager().getDefaultDisplay().getHeight();
        int y = location[1];
        int sy = adapter.activity.scrollView.getScrollY() + y - (height / 2);
        if (adapter.activity.type == 10 || adapter.activity.type == 40 || adapter.activity.type == 50 || adapter.activity.type == 60) {
            sy = 0;
        }
        adapter.activity.scrollView.smoothScrollTo(0, sy);
    }
}

/*
 * Runs after the highlighted row is laid out and smooth-scrolls the activity's NestedScrollView so
 * that row lands near the vertical middle of the display; for activity types 10, 40, 50 and 60 it
 * scrolls to the top instead.
 */
package com.orange.note.home.ui.activity;

import android.view.Display;
import android.view.ViewGroup;

class ScrollToItemTask implements Runnable {
    final DeductionAdapter adapter;
    final ViewGroup itemView;
    final int[] location;

    ScrollToItemTask(final DeductionAdapter adapter, final ViewGroup itemView, final int[] location) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.location = location;
    }

    @Override
    public void run() {
        // Window coordinates are only meaningful once laid out, which is why DeductionAdapter
        // posts this task.
        itemView.getLocationInWindow(location);
        Display d = adapter.activity.getWindowManager().getDefaultDisplay();
        int screenHeight = d.getHeight();
        // Example: a row at y=1500 on a 1920-pixel-high display, with no prior scroll, gives
        // 1500 - 960 = 540.
        int y = adapter.activity.scrollView.getScrollY() + location[1] - screenHeight / 2;
        int type = adapter.activity.type;
        if(type == 10 || type == 40 || type == 50 || type == 60){
            y = 0;
        }
        adapter.activity.scrollView.smoothScrollTo(0, y);
    }
}

package com.orange.note.tagview;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Desc : listener of tag clicks
 */

public interface OnTagClickListener {
    void onClickTag(BaseQuickAdapter adapter, View view, int position);

    /**
     * Called for the more tag in place of all selection handling, even when clicking is disabled.
     */
    void onClickMoreTag(BaseQuickAdapter adapter, View view, int position);

    /**
     * Never called for the more tag.
     */
    void onLongClickTag(BaseQuickAdapter adapter, View view, int position);

    /**
     * return true will make system do nothing while the item clicked;
     * otherwise, make system handle the click logic
     */
    boolean onTouch(BaseQuickAdapter adapter, View view, int position);
}

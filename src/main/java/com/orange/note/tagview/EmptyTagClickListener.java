/*
 * No-op OnTagClickListener to extend when only some callbacks matter; its onTouch returns false so
 * BaseTagAdapter still runs its own selection logic on each click.
 */
package com.orange.note.tagview;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 *
 * Desc : empty implementation of OnTagClickListener
 */

public class EmptyTagClickListener implements OnTagClickListener {

    @Override
    public void onClickTag(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onClickMoreTag(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onLongClickTag(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public boolean onTouch(BaseQuickAdapter adapter, View view, int position) {
        // False lets the adapter go on to handle the click itself.
        return false;
    }

}

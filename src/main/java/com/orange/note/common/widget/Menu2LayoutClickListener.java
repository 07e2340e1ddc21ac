/*
 * Passes taps on the title bar's second menu container to its listener as onMenuClick, then
 * onMenuClickV2 with the tapped view, and ignores them without a listener.
 */
package com.orange.note.common.widget;

import android.view.View;

import com.orange.note.singleclick.SingleClick;

class Menu2LayoutClickListener implements View.OnClickListener {

  final TitleBar titleBar;

  Menu2LayoutClickListener(final TitleBar titleBar) {
    this.titleBar = titleBar;
  }

  @SingleClick
  @Override
  public void onClick(View v) {
    if (titleBar.barListener != null) {
      titleBar.barListener.onMenuClick();
      titleBar.barListener.onMenuClickV2(v);
    }
  }
}

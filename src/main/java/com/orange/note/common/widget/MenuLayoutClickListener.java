/*
 * Passes taps on the title bar's first menu container to its listener as onMenuClick, then
 * onMenuClickV2 with the tapped view, and ignores them without a listener.
 */
package com.orange.note.common.widget;

import android.view.View;

import com.orange.note.singleclick.SingleClick;

class MenuLayoutClickListener implements View.OnClickListener {

  final TitleBar titleBar;

  MenuLayoutClickListener(final TitleBar titleBar) {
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

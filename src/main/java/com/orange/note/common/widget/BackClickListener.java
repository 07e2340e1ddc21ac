/*
 * Forwards taps on the title bar's back area to the bar's current listener as onBack, and ignores
 * them while no listener is set.
 */
package com.orange.note.common.widget;

import android.view.View;

import com.orange.note.singleclick.SingleClick;

class BackClickListener implements View.OnClickListener {

  final TitleBar titleBar;

  BackClickListener(final TitleBar titleBar) {
    this.titleBar = titleBar;
  }

  @SingleClick
  @Override
  public void onClick(View view) {
    if (titleBar.barListener != null) {
      titleBar.barListener.onBack();
    }
  }
}

/*
 * Wraps a single scrollable child placed somewhere inside a ViewPager2 and decides, gesture by
 * gesture, whether the pager may take over the touch. On ACTION_DOWN the pager is blocked from
 * intercepting. Once a move along the pager's axis passes the touch slop, the pager may intercept
 * only if the child cannot scroll further that way. Cross-axis moves keep the pager blocked, and
 * ACTION_UP or ACTION_CANCEL releases it. The ViewPager2 ancestor is found by walking up the
 * parents and is then cached.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {

  public NestedScrollableHost(@NonNull final Context context) {
    super(context);
    init(context);
  }

  public NestedScrollableHost(@NonNull final Context context, @Nullable final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private float downX;
  private float downY;
  private int touchSlop;
  private ViewPager2 viewPager;

  private void init(final Context context) {
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    // clickable so that sliding an inner scrollable child does not trigger this view's click
    setClickable(true);
  }

  @Override
  public boolean onInterceptTouchEvent(final MotionEvent ev) {
    // Only watches the event to steer the ancestor pager; whether this view itself intercepts is
    // left to FrameLayout.
    handleTouchEvent(ev);
    return super.onInterceptTouchEvent(ev);
  }

  private void handleTouchEvent(final MotionEvent ev) {
    if (viewPager == null) {
      viewPager = findViewPager();
    }

    // if found no parent ViewPager
    if (viewPager == null) {
      return;
    }

    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        // Block the pager at the start of every gesture; later MOVE events decide whether to hand
        // the gesture back.
        getParent().requestDisallowInterceptTouchEvent(true);
        break;
      case MotionEvent.ACTION_MOVE:
        final float dx = ev.getX() - downX;
        final float dy = ev.getY() - downY;
        final boolean isVpHorizontal = viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL;

        if (isVpHorizontal) {
          if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > touchSlop) {
            // Along the pager's axis, the pager may intercept only when the child cannot scroll
            // any further in the drag direction.
            getParent().requestDisallowInterceptTouchEvent(canChildScrollHorizontally(dx));
          } else {
            // A cross-axis drag past the slop keeps the pager blocked, so the child keeps the
            // gesture.
            if (Math.abs(dy) > touchSlop) {
              getParent().requestDisallowInterceptTouchEvent(true);
            }
          }
        } else {
          if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(canChildScrollVertically(dy));
          } else {
            if (Math.abs(dx) > touchSlop) {
              getParent().requestDisallowInterceptTouchEvent(true);
            }
          }
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // The gesture has ended, so the pager is free to intercept again.
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
    }
  }

  private boolean canChildScrollHorizontally(final float direction) {
    final View firstChild = getScrollableChild();
    if (firstChild == null) {
      return false;
    }
    // A positive delta (finger moving right) shows content toward the start, so the check uses -1;
    // for example dx = 30 asks canScrollHorizontally(-1).
    final int d = direction > 0 ? -1 : 1;
    return firstChild.canScrollHorizontally(d);
  }

  private boolean canChildScrollVertically(final float direction) {
    final View firstChild = getScrollableChild();
    if (firstChild == null) {
      return false;
    }
    // Same sign mapping as the horizontal case: a finger moving down checks scrolling toward the
    // top.
    final int d = direction > 0 ? -1 : 1;
    return firstChild.canScrollVertically(d);
  }

  private View getScrollableChild() {
    return getChildCount() > 0 ? getChildAt(0) : null;
  }

  /**
   * Returns null when no ViewPager2 ancestor exists. The caller stores that null, so the search
   * runs again on later events.
   */
  private ViewPager2 findViewPager() {
    ViewParent viewParent = getParent();
    while (viewParent != null && !(viewParent instanceof ViewPager2)) {
      viewParent = viewParent.getParent();
    }
    return (ViewPager2) viewParent;
  }

}

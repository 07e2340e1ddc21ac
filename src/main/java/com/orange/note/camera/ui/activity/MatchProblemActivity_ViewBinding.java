/*
 * Binds MatchProblemActivity's problemMatchView field with ButterKnife and routes clicks on the
 * back, match-fail and match-success views to the activity's onClick. unbind reverses this and
 * throws if called twice.
 */
package com.orange.note.camera.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orange.note.camera.CameraRes;
import com.orange.note.camera.widget.ProblemMatchView;

public class MatchProblemActivity_ViewBinding<T extends MatchProblemActivity> implements Unbinder {
  protected T target;

  private View tvBackView;

  private View matchFailView;

  private View matchSuccessView;

  @UiThread
  public MatchProblemActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Ids come from CameraRes.IdRes instead of R.id. A missing view makes Utils throw, naming the
    // described field or method.
    target.problemMatchView = Utils.findRequiredViewAsType(source, CameraRes.IdRes.problem_match_view, "field 'problemMatchView'", ProblemMatchView.class);
    // All three clickable views share onClick, so the activity tells them apart by the View it
    // receives; none is stored on the target.
    view = Utils.findRequiredView(source, CameraRes.IdRes.tv_back, "method 'onClick'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, CameraRes.IdRes.match_fail, "method 'onClick'");
    matchFailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, CameraRes.IdRes.match_success, "method 'onClick'");
    matchSuccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears the field and detaches the listeners, which capture the target. target is nulled last
   * so a second call hits the guard.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.problemMatchView = null;

    tvBackView.setOnClickListener(null);
    tvBackView = null;
    matchFailView.setOnClickListener(null);
    matchFailView = null;
    matchSuccessView.setOnClickListener(null);
    matchSuccessView = null;

    this.target = null;
  }
}

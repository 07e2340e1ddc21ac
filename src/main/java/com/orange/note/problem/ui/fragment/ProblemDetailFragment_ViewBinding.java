/*
 * Binds a ProblemDetailFragment to its layout with ButterKnife. The constructor looks up fourteen
 * views in the given root by resource id and stores them in the fragment's fields. It also
 * attaches a click listener to three of those views. unbind() reverses this by clearing the same
 * fields and listeners, and it may be called only once per binding.
 */
package com.orange.note.problem.ui.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orange.note.common.widget.CGSwitchView;
import com.orange.note.common.widget.ProblemDetailView;
import com.orange.note.problem.ProblemResources;

public class ProblemDetailFragment_ViewBinding<T extends ProblemDetailFragment> implements Unbinder {
  /**
   * Fragment being bound. unbind() sets it to null, which is how a second unbind() call is
   * detected.
   */
  protected T target;

  /**
   * The three clickable views are kept so unbind() can remove the listeners it attached. Each is
   * the same object as the matching fragment field.
   */
  private View addProblemView;

  private View addRightView;

  private View remarkView;

  @UiThread
  public ProblemDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // from source or the view is not of the expected class, so a layout mismatch fails here rather
    // than as a later null field.
    target.tvRemarkEdit = Utils.findRequiredViewAsType(source, ProblemResources.id.tv_remark_edit, "field 'tvRemarkEdit'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, ProblemResources.id.sv_container, "field 'scrollView'", ScrollView.class);
    target.tvProblemEdit = Utils.findRequiredViewAsType(source, ProblemResources.id.tv_problem_edit, "field 'tvProblemEdit'", TextView.class);
    target.problemDetail = Utils.findRequiredViewAsType(source, ProblemResources.id.problem_detail, "field 'problemDetail'", ProblemDetailView.class);
    // The raw view is fetched first so the same reference can be cast into the field, remembered
    // for unbind(), and given the listener.
    view = Utils.findRequiredView(source, ProblemResources.id.tv_add_problem, "field 'tvAddProblem' and method 'onClick'");
    target.tvAddProblem = Utils.castView(view, ProblemResources.id.tv_add_problem, "field 'tvAddProblem'", LinearLayout.class);
    addProblemView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a quick double tap runs onClick once. All three listeners call the same target.onClick,
    // which must tell the views apart by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvOriginalEdit = Utils.findRequiredViewAsType(source, ProblemResources.id.tv_original_edit, "field 'tvOriginalEdit'", TextView.class);
    target.originDetail = Utils.findRequiredViewAsType(source, ProblemResources.id.origin_detail, "field 'originDetail'", ProblemDetailView.class);
    target.tvRightEdit = Utils.findRequiredViewAsType(source, ProblemResources.id.tv_right_edit, "field 'tvRightEdit'", TextView.class);
    target.rightDetail = Utils.findRequiredViewAsType(source, ProblemResources.id.right_detail, "field 'rightDetail'", ProblemDetailView.class);
    view = Utils.findRequiredView(source, ProblemResources.id.tv_add_right, "field 'tvAddRight' and method 'onClick'");
    target.tvAddRight = Utils.castView(view, ProblemResources.id.tv_add_right, "field 'tvAddRight'", LinearLayout.class);
    addRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, ProblemResources.id.tv_remark, "field 'tvRemark' and method 'onClick'");
    target.tvRemark = Utils.castView(view, ProblemResources.id.tv_remark, "field 'tvRemark'", TextView.class);
    remarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.originalLayout = Utils.findRequiredViewAsType(source, ProblemResources.id.ll_original, "field 'originalLayout'", ViewGroup.class);
    target.answerLayout = Utils.findRequiredViewAsType(source, ProblemResources.id.ll_answer, "field 'answerLayout'", ViewGroup.class);
    target.switchView = Utils.findRequiredViewAsType(source, ProblemResources.id.switch_match, "field 'switchView'", CGSwitchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and fails at once instead of touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding views of a torn-down layout.
    target.tvRemarkEdit = null;
    target.scrollView = null;
    target.tvProblemEdit = null;
    target.problemDetail = null;
    target.tvAddProblem = null;
    target.tvOriginalEdit = null;
    target.originDetail = null;
    target.tvRightEdit = null;
    target.rightDetail = null;
    target.tvAddRight = null;
    target.tvRemark = null;
    target.originalLayout = null;
    target.answerLayout = null;
    target.switchView = null;

    // The listeners capture the fragment, so they are detached before the view references are
    // dropped.
    addProblemView.setOnClickListener(null);
    addProblemView = null;
    addRightView.setOnClickListener(null);
    addRightView = null;
    remarkView.setOnClickListener(null);
    remarkView = null;

    this.target = null;
  }
}

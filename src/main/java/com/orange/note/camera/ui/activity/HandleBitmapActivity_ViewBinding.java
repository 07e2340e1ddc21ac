/*
 * Connects the views of HandleBitmapActivity's layout to the activity's fields and click handlers
 * using ButterKnife, and later disconnects them. The constructor looks up each view by id in the
 * source view, casts it to its field type and stores it on the target. Views that take clicks are
 * also kept in private fields and given debouncing listeners that forward to one of four handler
 * methods on the target. unbind must be called once, after the constructor, to clear those fields
 * and listeners; a second call throws.
 */
package com.orange.note.camera.ui.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orange.note.camera.R;
import com.orange.note.camera.widget.PhotoEditView;
import com.orange.note.common.widget.CGSwitchView;

public class HandleBitmapActivity_ViewBinding<T extends HandleBitmapActivity> implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each private View field holds a clickable view only so unbind can remove its listener; the
   * last three have no matching field on the target.
   */
  private View tvEraserView;

  private View tvColorView;

  private View tvEditUndoView;

  private View ivEditWidth1View;

  private View ivEditWidth2View;

  private View ivEditWidth3View;

  private View ivEditRectView;

  private View tvFilter2View;

  private View tvFilter3View;

  private View tvFilter4View;

  private View tvEditBackView;

  private View ivCloseEditorView;

  private View ivEditConfirmView;

  /**
   * Must run on the UI thread. If a required id is missing from source, ButterKnife's Utils throws
   * with the quoted description in its message, so the layout must contain every id used here.
   */
  @UiThread
  public HandleBitmapActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.modeSwitchView = Utils.findRequiredViewAsType(source, R.id.mode, "field 'modeSwitchView'", CGSwitchView.class);
    // A view that both fills a field and takes clicks is found once as a plain View and then cast,
    // so the same instance gets the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_eraser, "field 'tvEraser' and method 'onSelect'");
    target.tvEraser = Utils.castView(view, R.id.tv_eraser, "field 'tvEraser'", TextView.class);
    tvEraserView = view;
    // DebouncingOnClickListener discards a click that arrives before the previous one has been
    // released, so quick repeated taps reach the handler once. tvEraser and tvColor both go to
    // onSelect, which must tell them apart by the View passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_color, "field 'tvColor' and method 'onSelect'");
    target.tvColor = Utils.castView(view, R.id.tv_color, "field 'tvColor'", TextView.class);
    tvColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit_undo, "field 'tvEditUndo' and method 'onClick'");
    target.tvEditUndo = Utils.castView(view, R.id.tv_edit_undo, "field 'tvEditUndo'", ImageView.class);
    tvEditUndoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The three width options and the rect option share onEraserLayoutSelect, and the passed View
    // identifies which one was tapped.
    view = Utils.findRequiredView(source, R.id.iv_edit_width1, "field 'ivEditWidth1' and method 'onEraserLayoutSelect'");
    target.ivEditWidth1 = Utils.castView(view, R.id.iv_edit_width1, "field 'ivEditWidth1'", TextView.class);
    ivEditWidth1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserLayoutSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit_width2, "field 'ivEditWidth2' and method 'onEraserLayoutSelect'");
    target.ivEditWidth2 = Utils.castView(view, R.id.iv_edit_width2, "field 'ivEditWidth2'", TextView.class);
    ivEditWidth2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserLayoutSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit_width3, "field 'ivEditWidth3' and method 'onEraserLayoutSelect'");
    target.ivEditWidth3 = Utils.castView(view, R.id.iv_edit_width3, "field 'ivEditWidth3'", TextView.class);
    ivEditWidth3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserLayoutSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit_rect, "field 'ivEditRect' and method 'onEraserLayoutSelect'");
    target.ivEditRect = Utils.castView(view, R.id.iv_edit_rect, "field 'ivEditRect'", TextView.class);
    ivEditRectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraserLayoutSelect(v);
      }
    });
    // eraserLayout, and discolorLayout below, are bound as fields only, with no click handling.
    target.eraserLayout = Utils.findRequiredViewAsType(source, R.id.eraser_layout, "field 'eraserLayout'", LinearLayout.class);
    // The three filter views share onDiscolorLayoutSelect.
    view = Utils.findRequiredView(source, R.id.tv_filter2, "field 'tvFilter2' and method 'onDiscolorLayoutSelect'");
    target.tvFilter2 = Utils.castView(view, R.id.tv_filter2, "field 'tvFilter2'", TextView.class);
    tvFilter2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDiscolorLayoutSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_filter3, "field 'tvFilter3' and method 'onDiscolorLayoutSelect'");
    target.tvFilter3 = Utils.castView(view, R.id.tv_filter3, "field 'tvFilter3'", TextView.class);
    tvFilter3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDiscolorLayoutSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_filter4, "field 'tvFilter4' and method 'onDiscolorLayoutSelect'");
    target.tvFilter4 = Utils.castView(view, R.id.tv_filter4, "field 'tvFilter4'", TextView.class);
    tvFilter4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDiscolorLayoutSelect(v);
      }
    });
    target.discolorLayout = Utils.findRequiredViewAsType(source, R.id.discolor_layout, "field 'discolorLayout'", LinearLayout.class);
    target.mEditor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'mEditor'", PhotoEditView.class);
    // These three views get a click listener but no target field, so the activity reaches them
    // only through the View passed to onClick, which also receives tvEditUndo's clicks.
    view = Utils.findRequiredView(source, R.id.tv_edit_back, "method 'onClick'");
    tvEditBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_editor, "method 'onClick'");
    ivCloseEditorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_edit_confirm, "method 'onClick'");
    ivEditConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override this must call super. It nulls the target's view fields so the
   * activity no longer holds views. It then removes each listener so the views no longer hold the
   * target through the anonymous listeners that capture it.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws IllegalStateException on a second call, because target is nulled at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.modeSwitchView = null;
    target.tvEraser = null;
    target.tvColor = null;
    target.tvEditUndo = null;
    target.ivEditWidth1 = null;
    target.ivEditWidth2 = null;
    target.ivEditWidth3 = null;
    target.ivEditRect = null;
    target.eraserLayout = null;
    target.tvFilter2 = null;
    target.tvFilter3 = null;
    target.tvFilter4 = null;
    target.discolorLayout = null;
    target.mEditor = null;

    // Each stored view is non-null here, because the constructor either set all of them or threw.
    tvEraserView.setOnClickListener(null);
    tvEraserView = null;
    tvColorView.setOnClickListener(null);
    tvColorView = null;
    tvEditUndoView.setOnClickListener(null);
    tvEditUndoView = null;
    ivEditWidth1View.setOnClickListener(null);
    ivEditWidth1View = null;
    ivEditWidth2View.setOnClickListener(null);
    ivEditWidth2View = null;
    ivEditWidth3View.setOnClickListener(null);
    ivEditWidth3View = null;
    ivEditRectView.setOnClickListener(null);
    ivEditRectView = null;
    tvFilter2View.setOnClickListener(null);
    tvFilter2View = null;
    tvFilter3View.setOnClickListener(null);
    tvFilter3View = null;
    tvFilter4View.setOnClickListener(null);
    tvFilter4View = null;
    tvEditBackView.setOnClickListener(null);
    tvEditBackView = null;
    ivCloseEditorView.setOnClickListener(null);
    ivCloseEditorView = null;
    ivEditConfirmView.setOnClickListener(null);
    ivEditConfirmView = null;

    this.target = null;
  }
}

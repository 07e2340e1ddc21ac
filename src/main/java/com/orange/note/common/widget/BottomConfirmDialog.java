package com.orange.note.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.note.common.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A dialog at the bottom of the screen: a title, a close button, the subclass's content and a
 * confirm button. Confirming calls onConfirm2 and closes the dialog; the subclass reports through
 * callback.
 */
public abstract class BottomConfirmDialog extends Dialog {

    protected TextView titleView;
    protected View closeView;
    protected TextView confirmView;
    protected Function1<Object, Unit> callback;

    public BottomConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Built when first shown, after the subclass's own fields are set (its title, its data). */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        View root = LayoutInflater.from(context).inflate(R.layout.common_dialog_bottom_confirm, null);
        setContentView(root);
        titleView = root.findViewById(R.id.tv_title);
        closeView = root.findViewById(R.id.iv_close);
        confirmView = root.findViewById(R.id.tv_confirm);
        titleView.setText(getTitle());
        FrameLayout container = root.findViewById(R.id.fl_content);
        View content = LayoutInflater.from(context).inflate(getLayoutId(), container, true);
        onContentInflated(content);
        closeView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            onConfirm2();
            dismiss();
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected abstract int getLayoutId();

    protected abstract String getTitle();

    protected abstract void onContentInflated(View view);

    protected abstract void onConfirm2();

    public Function1<Object, Unit> getCallback() {
        return callback;
    }

    public void setCallback(Function1<Object, Unit> callback) {
        this.callback = callback;
    }
}

/*
 * A bottom-anchored, full-width sheet that is built entirely in the constructor, so its three
 * labels are fixed for the dialog's lifetime. Tapping an option dismisses the dialog and then
 * calls the listener, if one is set; tapping cancel only dismisses.
 */
package com.orange.note.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.orange.note.common.R;

/**
 * Two options and a cancel button at the bottom of the screen. Choosing an option closes the
 * dialog and tells the listener which one.
 */
public class BottomSelectDialog extends Dialog {

    public interface OptionClickListener {
        void onOption1Click();

        void onOption2Click();
    }

    /**
     * Read when a tap happens, so it may be set before or after show; while it is null, option
     * taps just close the dialog.
     */
    private OptionClickListener optionListener;

    public BottomSelectDialog(Context context, String option1, String option2, String cancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.common_dialog_bottom_select, null);
        setContentView(root);
        TextView first = root.findViewById(R.id.tv_option1);
        TextView second = root.findViewById(R.id.tv_option2);
        TextView cancelView = root.findViewById(R.id.tv_cancel);
        first.setText(option1);
        second.setText(option2);
        cancelView.setText(cancel);
        first.setOnClickListener(v -> {
            // For both options, the dialog is dismissed before the listener is told.
            dismiss();
            if (optionListener != null) {
                optionListener.onOption1Click();
            }
        });
        second.setOnClickListener(v -> {
            dismiss();
            if (optionListener != null) {
                optionListener.onOption2Click();
            }
        });
        // Cancel never reaches the listener; the interface has no method for it.
        cancelView.setOnClickListener(v -> dismiss());
        // Same window sizing as BottomObservableConfirmDialog: pinned to the bottom, full width,
        // with the height wrapping the content.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOptionListener(OptionClickListener listener) {
        this.optionListener = listener;
    }
}

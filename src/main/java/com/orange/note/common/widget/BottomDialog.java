/*
 * Shows an ActionEntity.Dialog model through ActionEntityDialog, placed at the bottom of the
 * screen. It turns the superclass's close and confirm hooks into calls on an optional listener.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.view.Gravity;

import com.orange.note.common.http.model.ActionEntity;

/**
 * A server-described dialog, the style 10 dialog, at the bottom of the screen.
 */
public class BottomDialog extends ActionEntityDialog {

    public interface BottomDialogListener {
        void onClose();

        void onConfirm();
    }

    /**
     * Stays null until setDialogListener is called; while it is null, closing and confirming
     * notify nobody.
     */
    private BottomDialogListener listener;

    public BottomDialog(Context context, ActionEntity.Dialog model) {
        super(context, model, Gravity.BOTTOM);
    }

    public void setDialogListener(BottomDialogListener listener) {
        this.listener = listener;
    }

    @Override
    void onClosed() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    void onConfirmed() {
        if (listener != null) {
            listener.onConfirm();
        }
    }
}

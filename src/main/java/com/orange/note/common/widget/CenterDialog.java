/*
 * Shows an ActionEntity.Dialog model through ActionEntityDialog, centred on the screen. It turns
 * the superclass's close and confirm hooks into calls on an optional listener.
 */
package com.orange.note.common.widget;

import android.content.Context;
import android.view.Gravity;

import com.orange.note.common.http.model.ActionEntity;

/**
 * A server-described dialog, the style 9 dialog, in the middle of the screen.
 */
public class CenterDialog extends ActionEntityDialog {

    public interface CenterDialogListener {
        void onClose();

        void onConfirm();
    }

    /**
     * Stays null until setDialogListener is called; while it is null, closing and confirming
     * notify nobody.
     */
    private CenterDialogListener listener;

    public CenterDialog(Context context, ActionEntity.Dialog model) {
        super(context, model, Gravity.CENTER);
    }

    public void setDialogListener(CenterDialogListener listener) {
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

package com.orange.note.common.widget;

import android.content.Context;
import android.view.Gravity;

import com.orange.note.common.http.model.ActionEntity;

/**
 * A server-described dialog, the style 1 dialog: an image card with its buttons, in the middle of the screen.
 */
public class ActionDialog extends ActionEntityDialog {

    public interface ActionDialogListener {
        void onClose();

        void onConfirm();
    }

    private ActionDialogListener listener;

    public ActionDialog(Context context, ActionEntity.Dialog model) {
        super(context, model, Gravity.CENTER);
    }

    public void setDialogListener(ActionDialogListener listener) {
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

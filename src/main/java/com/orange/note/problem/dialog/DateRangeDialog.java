package com.orange.note.problem.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.orange.note.layout.widget.DatePickerDialog;

/**
 * The custom time range of the problem filters: the layout module's two-step date picker (start,
 * then end), reporting the chosen range to onConfirm and a dismissal to onCancel.
 */
public class DateRangeDialog extends DatePickerDialog {

    private OnDateSelectListener listener;

    public DateRangeDialog(Context context) {
        super(context);
        setRangeListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(Dialog dialog, String start, String end) {
                if (listener != null) {
                    listener.onConfirm(dialog, start, end);
                }
            }
        });
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    public interface OnDateSelectListener {

        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, String startTime, String endTime);
    }
}

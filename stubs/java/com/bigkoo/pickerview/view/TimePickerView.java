// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry here serves: shows the custom
// layout in its decor view, holds the date, and reports it to the change listener when set.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder options;
    private final View contentView;
    private Calendar date = Calendar.getInstance();
    private boolean keyBackCancelable = true;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        contentView = options.layoutRes == 0 ? new View(options.context)
            : LayoutInflater.from(options.context).inflate(options.layoutRes, options.decorView, false);
        if (options.customListener != null) {
            options.customListener.customLayout(contentView);
        }
    }

    public void setDate(Calendar date) {
        this.date = date;
        if (options.changeListener != null) {
            options.changeListener.onTimeSelectChanged(date.getTime());
        }
    }

    public Calendar getDate() {
        return date;
    }

    public void setKeyBackCancelable(boolean cancelable) {
        this.keyBackCancelable = cancelable;
    }

    /**
     * Ignores both arguments and adds the layout only when a decor view was set, without
     * animation; the library falls back to the activity's decor view and animates in.
     */
    public void show(View v, boolean withAnim) {
        ViewGroup decor = options.decorView;
        if (decor != null && contentView.getParent() == null) {
            decor.addView(contentView);
        }
    }

    public boolean isShowing() {
        return contentView.getParent() != null;
    }

    public void dismiss() {
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }
}

/*
 * Carries a time-picker click through the single-click aspect. Its state array holds the listener,
 * the clicked view and the join point, and run unpacks them in that order into openTimePicker.
 */
package com.orange.note.layout.view;

import android.view.View;

public class ClickJoinPointInvoker extends org.aspectj.runtime.internal.AroundClosure {

    public ClickJoinPointInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        TimePickerClickListener.openTimePicker((TimePickerClickListener) this.state[0], (View) this.state[1], (org.aspectj.lang.JoinPoint) this.state[2]);
        return null;
    }
}

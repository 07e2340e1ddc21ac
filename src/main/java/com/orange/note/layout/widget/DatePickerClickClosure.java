/*
 * AspectJ around-closure that carries the date dialog, the clicked view and the join point, and
 * when run passes them to DatePickerDialog.handleNextClick.
 */
package com.orange.note.layout.widget;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatePickerClickClosure extends AroundClosure {
    public DatePickerClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The state order must match the array built in DatePickerDialog.onClick: dialog, view,
        // join point.
        Object[] state = this.state;
        DatePickerDialog.handleNextClick((DatePickerDialog) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }

}

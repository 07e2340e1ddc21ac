/*
 * Unpacks the three-slot state array into the activity, the clicked view and the c_2 object, then
 * runs the activity's static onClickAroundBody with them and returns null.
 */
package com.orange.note.home.ui.activity;

import android.view.View;

import o.b.b.c_2;
import o.b.c.b.a_2;

/**
 * Closure that runs the woven click body of {@link ScanCodeBindWorkBookToolActivity}.
 */
public class ScanCodeBindWorkBookBinder extends a_2 {
    public ScanCodeBindWorkBookBinder(Object[] state) {
        super(state);
    }

    @Override
    public Object g(Object[] args) {
        Object[] state = this.a_5;
        // The casts depend on this slot order, so an array built in any other order fails here
        // with a ClassCastException.
        ScanCodeBindWorkBookToolActivity activity = (ScanCodeBindWorkBookToolActivity) state[0];
        View view = (View) state[1];
        c_2 joinPoint = (c_2) state[2];
        ScanCodeBindWorkBookToolActivity.onClickAroundBody(activity, view, joinPoint);
        return null;
    }
}

package com.orange.note.home.ui.activity;

import android.view.View;

import o.b.b.c_2;
import o.b.c.b.a_2;

/**
 * Closure that runs the woven click body of the group click listener in {@link SchoolCorrectActivity}.
 */
public class SchoolCorrectBinder extends a_2 {
    public SchoolCorrectBinder(Object[] state) {
        super(state);
    }

    @Override
    public Object g(Object[] args) {
        // Slots follow the same order as the activity binder: listener at 0, view at 1, the third
        // value at 2. A wrong type in any slot throws ClassCastException.
        Object[] state = this.a_5;
        SchoolCorrectActivity.GroupAdapter.GroupClickListener listener =
                (SchoolCorrectActivity.GroupAdapter.GroupClickListener) state[0];
        View view = (View) state[1];
        SchoolCorrectActivity.GroupAdapter.GroupClickListener.onClickAroundBody(listener, view, (c_2) state[2]);
        return null;
    }
}

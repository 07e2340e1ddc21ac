package com.orange.note.layout.view;

import android.view.View;

public class StepClickJoinPointInvoker extends o.b.c.b.a_2 {

    public StepClickJoinPointInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        StepComponentView.applyStep((StepComponentView) this.a_5[0], (View) this.a_5[1], (o.b.b.c_2) this.a_5[2]);
        return null;
    }
}

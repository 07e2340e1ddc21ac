package com.orange.note.layout.view;

import android.view.View;

public class ClickJoinPointInvoker extends o.b.c.b.a_2 {

    public ClickJoinPointInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object g(Object[] args) {
        TimePickerClickListener.openTimePicker((TimePickerClickListener) this.a_5[0], (View) this.a_5[1], (o.b.b.c_2) this.a_5[2]);
        return null;
    }
}

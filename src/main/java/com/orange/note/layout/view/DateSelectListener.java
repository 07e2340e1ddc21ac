/*
 * Writes each date the picker wheels change to into the edit text of the owning
 * TimePickerClickListener, formatted as yyyy-MM-dd in the default locale. The field therefore
 * follows the wheels as they move.
 */
package com.orange.note.layout.view;

import java.text.SimpleDateFormat;
import java.util.Date;

class DateSelectListener implements com.bigkoo.pickerview.listener.OnTimeSelectChangeListener {

    final TimePickerClickListener timePickerClickListener;

    DateSelectListener(TimePickerClickListener timePickerClickListener) {
        this.timePickerClickListener = timePickerClickListener;
    }

    @Override
    public void onTimeSelectChanged(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timePickerClickListener.editText.setText(simpleDateFormat.format(date));
    }
}

/*
 * The picker library calls this with its inflated custom layout. It finds the year, month, day,
 * hour, minute and second wheels and turns off the 3D effect on each.
 */
package com.orange.note.layout.view;

import android.view.View;

import com.contrarywind.view.WheelView;
import com.orange.note.layout.R;

class PickerLayoutListener implements com.bigkoo.pickerview.listener.CustomListener {

    final TimePickerClickListener timePickerClickListener;

    PickerLayoutListener(TimePickerClickListener timePickerClickListener) {
        this.timePickerClickListener = timePickerClickListener;
    }

    /**
     * Every id looked up must exist in the pickerview_custom_time layout, or findViewById returns
     * null and setOpen3D throws. The hour, minute and second wheels are set too, even though
     * openTimePicker shows only year, month and day.
     */
    @Override
    public void customLayout(View v) {
        // 不使用3D效果
        // 年
        WheelView wheelViewY = v.findViewById(R.id.year);
        wheelViewY.setOpen3D(false);
        // 月
        WheelView wheelViewMonth = v.findViewById(R.id.month);
        wheelViewMonth.setOpen3D(false);
        // 日
        WheelView wheelViewD = v.findViewById(R.id.day);
        wheelViewD.setOpen3D(false);
        // 时
        WheelView wheelViewH = v.findViewById(R.id.hour);
        wheelViewH.setOpen3D(false);
        // 分
        WheelView wheelViewM = v.findViewById(R.id.min);
        wheelViewM.setOpen3D(false);
        // 秒
        WheelView wheelViewS = v.findViewById(R.id.second);
        wheelViewS.setOpen3D(false);
    }
}

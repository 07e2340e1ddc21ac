// Stand-in for contrarywind's WheelView (Android-PickerView's wheel; the fork the app used adds setOpen3D),
// which no registry here serves: a plain view that keeps its 3D flag and current item.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {
    private boolean open3D = true;
    private int currentItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpen3D(boolean open3D) {
        this.open3D = open3D;
    }

    public boolean isOpen3D() {
        return open3D;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public int getCurrentItem() {
        return currentItem;
    }
}

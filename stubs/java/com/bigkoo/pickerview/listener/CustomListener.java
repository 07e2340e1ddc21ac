// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), which no registry here serves: the hook that
// binds a picker's custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}

/*
 * WebView that declines every action-mode request made through it: both startActionMode overloads
 * return null instead of starting a mode, so no contextual action bar or floating selection
 * toolbar is opened this way.
 */
package com.orange.note.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoActionModeWebView extends WebView {
    public NoActionModeWebView(@NonNull Context context) {
        super(context);
    }

    public NoActionModeWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoActionModeWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoActionModeWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * The typed overload is overridden as well, since floating modes are requested through it.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return null;
    }
}

/*
 * Base for layout components: a LinearLayout implementing UiDataProvider whose setUiData overloads
 * do nothing, so subclasses override only the setters they support and supply getUiData
 * themselves.
 */
package com.orange.note.layout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.orange.note.layout.UiDataProvider;

import java.util.List;
import java.util.Map;

public abstract class UiComponentView extends LinearLayout implements UiDataProvider {
    public UiComponentView(Context context) {
        super(context);
    }

    public UiComponentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UiComponentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Incoming data is ignored unless a subclass overrides this.
     */
    @Override
    public void setUiData(List<Pair<String, String>> uiData) {
    }

    @Override
    public void setUiData(Map<String, String> uiData) {
    }
}

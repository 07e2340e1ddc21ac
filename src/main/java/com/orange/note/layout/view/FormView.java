/*
 * Scrollable form host that shows one set of component views at a time inside a vertical content
 * layout. Callers register view lists per form id with putComponentViews. showComponentViews then
 * swaps the content to one list and notifies the form-id listener. Shown children are addressed by
 * a string tag stored under module_layout_string_key. The two setters push data to matching
 * UiDataProvider children, while getUiData and getCheckedTagMap collect values from the children
 * currently shown.
 */
package com.orange.note.layout.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.orange.note.layout.R;
import com.orange.note.layout.UiDataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormView extends NestedScrollView {
    private LinearLayout contentLayout;
    /**
     * Form id to its component views; lists stay here while other forms are shown, so the same
     * view objects are reused on return.
     */
    private Map<String, List<View>> componentViews = new HashMap<>();
    private FormIdChangeListener formIdListener;

    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(NestedScrollView.OVER_SCROLL_NEVER);
        LayoutInflater.from(context).inflate(R.layout.layout_view_root, this, true);
        contentLayout = findViewById(R.id.linearLayout);
    }

    /**
     * Replaces any list already stored under the same id.
     */
    public void putComponentViews(String formId, List<View> views) {
        componentViews.put(formId, views);
    }

    /**
     * 显示formId表单.
     */
    public void showComponentViews(String formId) {
        List<View> views = componentViews.get(formId);
        // An unknown id leaves the current content in place and does not notify the listener.
        if (views == null) {
            return;
        }
        contentLayout.removeAllViews();
        for (View view : views) {
            // A view can have only one parent, so each one is detached from its old parent before
            // being added; otherwise addView throws.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(view);
            }
            contentLayout.addView(view);
        }

        if (formIdListener != null) {
            formIdListener.onFormIdChanged(formId);
        }
    }

    /**
     * 设置组件数据，并刷新UI.
     */
    public void setComponentUiData(String componentTag, Map<String, String> uiData) {
        // Only children currently shown are updated; views of other registered forms are not
        // reached.
        final int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = contentLayout.getChildAt(i);
            final String tag = (String) child.getTag(R.string.module_layout_string_key);
            if (!TextUtils.isEmpty(tag) && tag.equals(componentTag) && child instanceof UiDataProvider) {
                ((UiDataProvider)child).setUiData(uiData);
            }
        }
    }

    /**
     * 设置组件数据，并刷新UI.
     */
    public void setComponentUiPairs(String componentTag, List<Pair<String, String>> uiData) {
        final int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = contentLayout.getChildAt(i);
            final String tag = (String) child.getTag(R.string.module_layout_string_key);
            if (!TextUtils.isEmpty(tag) && tag.equals(componentTag) && child instanceof UiDataProvider) {
                ((UiDataProvider)child).setUiData(uiData);
            }
        }
    }

    /**
     * Keyed by each filter child's component tag; children of other types are skipped.
     */
    public Map<String, Map<String, String>> getCheckedTagMap() {
        Map<String, Map<String, String>> componentTagMap = new HashMap<>();
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contentLayout.getChildAt(i);
            if (view instanceof FilterComponentView) {
                Map<String, String> checkedTagMap = ((FilterComponentView) view).getCheckedTagMap();
                componentTagMap.put((String) view.getTag(R.string.module_layout_string_key), checkedTagMap);
            }
        }
        return componentTagMap;
    }

    /**
     * 获取视图中的UI数据.
     */
    public Map<String, String> getUiData() {
        Map<String, String> uiDataMap = new HashMap<>();
        if (contentLayout != null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                if (child instanceof UiDataProvider) {
                    List<Pair<String, String>> uiDataList = ((UiDataProvider)child).getUiData();
                    // Pairs from later children overwrite earlier ones with the same key.
                    for (Pair<String, String> pair : uiDataList) {
                        uiDataMap.put(pair.first, pair.second);
                    }
                }
            }
        }
        return uiDataMap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Registered forms are dropped on detach, so after re-attach they must be put again before
        // showComponentViews can show them.
        componentViews.clear();
    }

    public void setOnChangeFormIdViewListener(FormIdChangeListener formChangeListener) {
        this.formIdListener = formChangeListener;
    }

    public interface FormIdChangeListener {
        void onFormIdChanged(String formId);
    }
}

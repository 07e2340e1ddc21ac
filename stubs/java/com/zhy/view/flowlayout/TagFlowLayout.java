// Stands in for flowlayout-lib's TagFlowLayout (com.zhy:flowlayout-lib, served by no registry):
// tags from a TagAdapter, tapped to check them up to maxSelectCount (-1 = no limit); when full, a
// tap moves the check from the earliest checked tag when cancelLast is on, else does nothing.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnTagLongClickListener {
        boolean onTagLongClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter tagAdapter;
    private int selectedMax = -1;
    private boolean cancelLast = true;
    private final LinkedHashSet<Integer> selectedView = new LinkedHashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;
    private OnTagLongClickListener onTagLongClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    /**
     * The attributes are passed only to FlowLayout here, whereas flowlayout-lib's TagFlowLayout
     * also reads its max_select attribute from them, so a limit set in XML has no effect in this
     * stub.
     */
    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setOnTagLongClickListener(OnTagLongClickListener listener) {
        this.onTagLongClickListener = listener;
    }

    /**
     * This stub only stores the limit, whereas flowlayout-lib also clears the checked positions
     * when more than count are already checked.
     */
    public void setMaxSelectCount(int count) {
        this.selectedMax = count;
    }

    public void setCancelLast(boolean cancelLast) {
        this.cancelLast = cancelLast;
    }

    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        tagAdapter.setOnDataChangedListener(this);
        selectedView.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return tagAdapter;
    }

    public Set<Integer> getSelectedList() {
        return new LinkedHashSet<>(selectedView);
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        Set<Integer> preChecked = tagAdapter.getPreCheckedList();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            View tag = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            TagView frame = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            // When the tag has no layout params, flowlayout-lib gives the frame wrap-content
            // params with 5dp margins, whereas this stub uses FlowLayout's defaults.
            frame.setLayoutParams(tag.getLayoutParams() != null
                ? generateLayoutParams(tag.getLayoutParams()) : generateDefaultLayoutParams());
            tag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            frame.addView(tag);
            addView(frame);
            if (preChecked.contains(i) || tagAdapter.setSelected(i, tagAdapter.getItem(i))) {
                check(i, frame, true);
            }
            final int position = i;
            frame.setOnClickListener(v -> {
                tap(frame, position);
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(frame, position, this);
                }
            });
            frame.setOnLongClickListener(v -> onTagLongClickListener != null
                && onTagLongClickListener.onTagLongClick(frame, position, this));
        }
        selectedView.addAll(preChecked);
    }

    private void check(int position, TagView view, boolean checked) {
        view.setChecked(checked);
        if (checked) {
            selectedView.add(position);
            tagAdapter.onSelected(position, view.getTagView());
        } else {
            selectedView.remove(position);
            tagAdapter.unSelected(position, view.getTagView());
        }
    }

    private void tap(TagView view, int position) {
        if (view.isChecked()) {
            check(position, view, false);
        } else if (selectedMax == 0) {
            return;
        } else if (selectedMax > 0 && selectedView.size() >= selectedMax) {
            if (!cancelLast) {
                return;
            }
            int first = selectedView.iterator().next();
            check(first, (TagView) getChildAt(first), false);
            check(position, view, true);
        } else {
            check(position, view, true);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(new LinkedHashSet<>(selectedView));
        }
    }

    /** Checks or unchecks the tag at position as a tap does (the fork's public doSelect), without the click listener. */
    public void doSelect(int position) {
        tap((TagView) getChildAt(position), position);
    }

    @Override
    public void onChanged() {
        selectedView.clear();
        changeAdapter();
    }
}

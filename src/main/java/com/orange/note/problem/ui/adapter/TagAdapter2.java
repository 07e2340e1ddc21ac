/*
 * Inflates one problem_item_course_tag chip per value and keeps the value objects in step with the
 * flow layout's checks, changing isSelected in place on the caller's list.
 */
package com.orange.note.problem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orange.note.problem.R;
import com.orange.note.problem.http.model.TagValueEntity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * Tag values as chips in a TagFlowLayout; with keepSelection the values marked isSelected start
 * checked, and checking a chip marks its value.
 */
public class TagAdapter2 extends TagAdapter<TagValueEntity> {

    private final Context context;
    private final boolean keepSelection;

    public TagAdapter2(List<TagValueEntity> values, Context context, boolean keepSelection) {
        super(values);
        this.context = context;
        this.keepSelection = keepSelection;
    }

    @Override
    public View getView(FlowLayout parent, int position, TagValueEntity value) {
        TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.problem_item_course_tag, parent, false);
        chip.setText(value.value);
        return chip;
    }

    @Override
    public boolean setSelected(int position, TagValueEntity value) {
        // The base TagAdapter asks this for each item's starting state: without keepSelection
        // nothing starts checked, even values already flagged.
        return keepSelection && value.isSelected;
    }

    @Override
    public void onSelected(int position, View view) {
        // getItem reads the list handed to the base class, so the flag lands on the caller's own
        // object and is still there when the layout is rebuilt.
        getItem(position).isSelected = true;
        view.setSelected(true);
    }

    @Override
    public void unSelected(int position, View view) {
        getItem(position).isSelected = false;
        view.setSelected(false);
    }
}

package com.orange.note.home.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orange.note.home.R;
import com.orange.note.home.http.model.TagModel;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;

/**
 * A student's tags as chips in a TagFlowLayout (the student screens); a tag the server marks
 * checked (isChecked 1) starts checked.
 */
public class TagAdapter extends com.zhy.view.flowlayout.TagAdapter<TagModel> {

    public TagAdapter(List<TagModel> tags) {
        super(tags);
    }

    @Override
    public View getView(FlowLayout parent, int position, TagModel item) {
        TextView chip = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_student_tag, parent, false);
        chip.setText(item.tagName);
        return chip;
    }

    @Override
    public boolean setSelected(int position, TagModel item) {
        return Integer.valueOf(1).equals(item.isChecked);
    }
}

package com.orange.note.home.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;

/**
 * A student's classes as chips in a TagFlowLayout (the student screens); a class the server marks
 * checked (isChecked 1) starts checked.
 */
public class ClassAdapter extends com.zhy.view.flowlayout.TagAdapter<ClassModel> {

    public ClassAdapter(List<ClassModel> classes) {
        super(classes);
    }

    @Override
    public View getView(FlowLayout parent, int position, ClassModel item) {
        TextView chip = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_student_tag, parent, false);
        chip.setText(item.className);
        return chip;
    }

    @Override
    public boolean setSelected(int position, ClassModel item) {
        return item.isChecked == 1;
    }
}

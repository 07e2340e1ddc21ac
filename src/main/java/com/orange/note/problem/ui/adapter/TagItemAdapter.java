package com.orange.note.problem.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orange.note.problem.R;
import com.orange.note.problem.bo.TagItemBO;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tag items as chips in a TagFlowLayout; an item's selected flag follows its chip.
 */
public class TagItemAdapter extends TagAdapter<TagItemBO> {

    private final List<TagItemBO> items;

    public TagItemAdapter(List<TagItemBO> items) {
        super(items);
        this.items = items;
    }

    @Override
    public View getView(FlowLayout parent, int position, TagItemBO item) {
        TextView chip = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.problem_item_course_tag, parent, false);
        chip.setText(item.title);
        return chip;
    }

    @Override
    public void onSelected(int position, View view) {
        items.get(position).selected = true;
        view.setSelected(true);
    }

    @Override
    public void unSelected(int position, View view) {
        items.get(position).selected = false;
        view.setSelected(false);
    }

    /** Checks the given positions (the selection remembered for this list); null checks none. */
    public void restoreSelected(Set<Integer> positions) {
        setSelectedList(positions == null ? new HashSet<Integer>() : positions);
    }

    /** Checks the items whose selected flag is set. */
    public void refresh() {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                positions.add(i);
            }
        }
        setSelectedList(positions);
    }

    public void selectAll() {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            positions.add(i);
        }
        setSelectedList(positions);
    }
}

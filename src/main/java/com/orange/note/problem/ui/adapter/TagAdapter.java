package com.orange.note.problem.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.orange.note.problem.R;
import com.orange.note.problem.bo.TagItemBO;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tag items as chips in a TagFlowLayout; checking a chip sets its item's selected flag, and init()
 * checks the items already selected.
 */
public class TagAdapter extends com.zhy.view.flowlayout.TagAdapter<TagItemBO> {

    private final List<TagItemBO> tags;

    public TagAdapter(List<TagItemBO> tags) {
        super(tags);
        this.tags = tags;
    }

    @Override
    public View getView(FlowLayout parent, int position, TagItemBO item) {
        TextView chip = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.problem_item_course_tag, parent, false);
        chip.setText(item.title);
        return chip;
    }

    @Override
    public void onSelected(int position, View view) {
        tags.get(position).selected = true;
        view.setSelected(true);
    }

    @Override
    public void unSelected(int position, View view) {
        tags.get(position).selected = false;
        view.setSelected(false);
    }

    public void init() {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).selected) {
                positions.add(i);
            }
        }
        setSelectedList(positions);
    }

    /** Checks the given positions (the selection remembered for this group); null checks none. */
    public void setSelectedPositions(Set<Integer> positions) {
        setSelectedList(positions == null ? new HashSet<Integer>() : positions);
    }

    public List<TagItemBO> getTagList() {
        return tags;
    }

    /** Checks only the first selected item (groups where one pick is kept). */
    public void setSingleSelect() {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).selected) {
                positions.add(i);
                break;
            }
        }
        setSelectedList(positions);
    }
}

package com.orange.note.problem.ui.adapter;

import com.orange.note.problem.bo.TagItemBO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tag items as chips in a TagFlowLayout (TagAdapter under the names its callers use); an item's
 * selected flag follows its chip.
 */
public class TagItemAdapter extends TagAdapter {

    public TagItemAdapter(List<TagItemBO> items) {
        super(items);
    }

    /** Checks the given positions (the selection remembered for this list); null checks none. */
    public void restoreSelected(Set<Integer> positions) {
        setSelectedPositions(positions);
    }

    /** Checks the items whose selected flag is set. */
    public void refresh() {
        init();
    }

    public void selectAll() {
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < getTagList().size(); i++) {
            positions.add(i);
        }
        setSelectedList(positions);
    }
}

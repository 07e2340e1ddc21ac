/*
 * Shows a BaseTagAdapter in a RecyclerView and taps chips through their item views, checking each
 * chip's selected state and the ids getSelectedIds joins with commas. Each tap toggles a chip.
 * Tapping "all" leaves it as the only selection, and a later chip tap replaces it; with a maximum
 * set, a tap beyond it drops an earlier pick.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.tagview.BaseTagAdapter;
import com.orange.note.tagview.Tag;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * A tag chip list: tapping a chip selects it, tapping again unselects it; "all" and the
 * maximum selection drop the other chips.
 */
public class TagChipsTest extends AppTest {

    /** Built with toTag, the style of the pen and report screens. */
    static class SubjectTags extends BaseTagAdapter<String> {
        /**
         * Four items with "all" at position 0, so positions 1 to 3 are the subjects.
         */
        SubjectTags() {
            super(Arrays.asList("all", "math", "physics", "chemistry"));
        }

        @Override
        public Tag toTag(String item) {
            Tag tag = new Tag();
            tag.id = item;
            tag.name = item;
            tag.isAllTag = "all".equals(item);
            return tag;
        }
    }

    /**
     * A fixed 480 by 800 px layout binds all four rows, so each position has a view holder.
     */
    private RecyclerView show(BaseTagAdapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        idle();
        return list;
    }

    /**
     * The chip's label view inside the row bound at that position.
     */
    private TextView chip(RecyclerView list, int position) {
        return list.findViewHolderForLayoutPosition(position).itemView.findViewById(com.orange.note.tagview.R.id.tv_tag);
    }

    /**
     * Measuring and laying out again after the click lets changed rows be rebound before the
     * checks read them.
     */
    private void tap(RecyclerView list, int position) {
        list.findViewHolderForLayoutPosition(position).itemView.performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        idle();
    }

    @Test
    public void chipSelectsAndUnselects() {
        SubjectTags adapter = new SubjectTags();
        RecyclerView list = show(adapter);
        assertEquals("math", chip(list, 1).getText().toString());

        tap(list, 1);
        assertTrue(chip(list, 1).isSelected());
        tap(list, 2);
        // Ids come out in list order, joined by a comma.
        assertEquals("math,physics", adapter.getSelectedIds());

        tap(list, 1);
        assertFalse(chip(list, 1).isSelected());
        assertEquals("physics", adapter.getSelectedIds());
    }

    @Test
    public void allTagAndMaxSelectDropOtherChips() {
        SubjectTags adapter = new SubjectTags();
        adapter.setMaxSelect(2);
        RecyclerView list = show(adapter);
        tap(list, 1);
        tap(list, 2);
        tap(list, 3);
        assertEquals("physics,chemistry", adapter.getSelectedIds());
        assertFalse(adapter.getData().get(1).isChecked);

        tap(list, 0);
        assertEquals("all", adapter.getSelectedIds());
        assertFalse(adapter.getData().get(2).isChecked);
    }

    @Test
    public void aChipPickedAgainAfterAllIsSelected() {
        SubjectTags adapter = new SubjectTags();
        RecyclerView list = show(adapter);
        tap(list, 1);
        tap(list, 0);
        assertEquals("all", adapter.getSelectedIds());

        tap(list, 1);
        assertTrue(chip(list, 1).isSelected());
        assertEquals("math", adapter.getSelectedIds());
    }
}

/*
 * Shows each TagEntity as a titled chip row and keeps the picks in the value entities' isSelected
 * flags, which are shared with the caller and changed in place. A tap marks only the tapped value
 * within its own filter and redraws every row; getSelectedTags later walks all filters to build
 * the result map.
 */
package com.orange.note.problem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.TagEntity;
import com.orange.note.problem.http.model.TagValueEntity;

import java.util.HashMap;
import java.util.List;

/**
 * One row per filter (its name and values as chips, one value picked per filter); the picks are
 * read back as paramName to the value's id (or its text when it has none).
 */
public class FilterTagAdapter extends RecyclerView.Adapter<FilterTagAdapter.ViewHolder> {

    private final Context context;
    private final List<TagEntity> tags;

    public FilterTagAdapter(Context context, List<TagEntity> tags) {
        this.context = context;
        this.tags = tags;
    }

    /**
     * A filter with no selected value adds no key; if several values of one filter are flagged,
     * the last one in its list wins. Every valueList must be non-null here, as onBindViewHolder
     * also requires.
     */
    public HashMap<String, String> getSelectedTags() {
        HashMap<String, String> selected = new HashMap<>();
        for (TagEntity tag : tags) {
            for (TagValueEntity value : tag.valueList) {
                if (value.isSelected) {
                    selected.put(tag.paramName, value.tagId != null ? value.tagId : value.value);
                }
            }
        }
        return selected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the course row layout: tv_name holds the filter name and fl_courses its chips.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.problem_item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TagEntity tag = tags.get(position);
        holder.name.setText(tag.name);
        // Chips are rebuilt on each bind because a recycled holder keeps those of its last filter.
        holder.values.removeAllViews();
        for (final TagValueEntity value : tag.valueList) {
            TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.problem_item_course_tag, holder.values, false);
            chip.setText(value.value);
            chip.setSelected(value.isSelected);
            // A disabled chip ignores taps, so a filter with disableSelect keeps its current pick
            // while still showing it.
            chip.setEnabled(!tag.disableSelect);
            chip.setOnClickListener(v -> {
                // Comparing by reference clears every other value of this filter so exactly one
                // stays selected, and tapping the picked value again keeps it picked.
                for (TagValueEntity other : tag.valueList) {
                    other.isSelected = other == value;
                }
                notifyDataSetChanged();
            });
            holder.values.addView(chip);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final FlexboxLayout values;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            values = itemView.findViewById(R.id.fl_courses);
        }
    }
}

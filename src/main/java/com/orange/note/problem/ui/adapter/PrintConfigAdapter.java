/*
 * Binds each PrintConfigEntity to a titled chip row in a FlexboxLayout and records choices
 * straight into the value entities' chosen fields, which the caller shares. After any tap every
 * row is redrawn from those fields, and getSelectedConfigs hands the same list back, so no
 * separate selection state exists.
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
import com.orange.note.problem.http.model.PrintConfigEntity;
import com.orange.note.problem.http.model.PrintConfigValueEntity;

import java.util.List;

/**
 * One row per print setting: its name and its values as chips. A tap chooses a value (chosen = 1);
 * a setting with multipleChoices = 1 keeps several, else only the one tapped.
 */
public class PrintConfigAdapter extends RecyclerView.Adapter<PrintConfigAdapter.ViewHolder> {

    private final Context context;
    private final List<PrintConfigEntity> configs;

    public PrintConfigAdapter(Context context, List<PrintConfigEntity> configs) {
        this.context = context;
        this.configs = configs;
    }

    /** The settings with their values' chosen flags as the user left them. */
    public List<PrintConfigEntity> getSelectedConfigs() {
        // This is the list given to the constructor itself, so later taps still change what the
        // caller holds.
        return configs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.problem_item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PrintConfigEntity config = configs.get(position);
        holder.name.setText(config.name);
        // Old chips are cleared first because the holder may be recycled from another setting.
        holder.values.removeAllViews();
        // A setting without values keeps only its name.
        if (config.printConfigValues == null) {
            return;
        }
        for (final PrintConfigValueEntity value : config.printConfigValues) {
            TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.problem_item_course_tag, holder.values, false);
            chip.setText(value.value);
            // Only 1 counts as chosen; any other number shows the chip unselected.
            chip.setSelected(value.chosen == 1);
            // With disableSelect the chips ignore taps but still show the current choice.
            chip.setEnabled(!config.disableSelect);
            chip.setOnClickListener(v -> {
                // Multiple choice toggles the tapped value between 0 and 1. Single choice sets the
                // tapped one to 1 and all others to 0, so a repeated tap keeps it chosen; e.g.
                // values [1, 0, 0] and a tap on the third give [0, 0, 1].
                if (config.multipleChoices == 1) {
                    value.chosen = value.chosen == 1 ? 0 : 1;
                } else {
                    for (PrintConfigValueEntity other : config.printConfigValues) {
                        other.chosen = other == value ? 1 : 0;
                    }
                }
                notifyDataSetChanged();
            });
            holder.values.addView(chip);
        }
    }

    @Override
    public int getItemCount() {
        return configs.size();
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

/*
 * Draws each CourseTypeEntity as a titled row of chips inflated into a FlexboxLayout, rebuilding
 * the chips on every bind. The groups list and the CourseEntity objects in it are shared with the
 * caller and changed in place: choose moves a course into or out of every onlyAdd group and flips
 * its isSelected flag, then redraws all rows. Dialogs and editing are handed to the
 * OnCourseClickListener supplied by the owner.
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
import com.orange.note.problem.http.model.CourseEntity;
import com.orange.note.problem.http.model.CourseTypeEntity;

import java.util.List;

/**
 * The course groups of EditCourseActivity, one row each: the chosen courses (onlyAdd; a tap takes a
 * course out, the last entry opens the add dialog) and all courses (onlyLongClick; a tap chooses or
 * takes out, a long press edits).
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    /**
     * Implemented by the owning screen; the adapter calls it straight from chip handlers without a
     * null check, so a listener must be given.
     */
    public interface OnCourseClickListener {
        void showAddCourseDialog();

        void onCourseEdit(CourseEntity course);
    }

    private final Context context;
    private final List<CourseTypeEntity> groups;
    private final OnCourseClickListener listener;

    public CourseAdapter(Context context, List<CourseTypeEntity> groups, OnCourseClickListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.problem_item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CourseTypeEntity group = groups.get(position);
        holder.name.setText(group.name);
        // Old chips are removed first, since a recycled holder still holds the chips of the group
        // it showed before.
        holder.courses.removeAllViews();
        // A group without values shows only its name.
        if (group.valueList == null) {
            return;
        }
        for (int i = 0; i < group.valueList.size(); i++) {
            final CourseEntity course = group.valueList.get(i);
            // Only the last item of an onlyAdd group acts as the add entry, so that list must keep
            // it at the end; e.g. with three items, index 2 opens the dialog and indexes 0 and 1
            // are chosen courses.
            final boolean addEntry = group.onlyAdd && i == group.valueList.size() - 1;
            TextView chip = (TextView) LayoutInflater.from(context).inflate(R.layout.problem_item_course_tag, holder.courses, false);
            chip.setText(course.courseTypeChinese);
            chip.setSelected(course.isSelected);
            chip.setOnClickListener(v -> {
                if (addEntry) {
                    listener.showAddCourseDialog();
                } else {
                    // Tapping flips the course: a selected one is taken out, an unselected one put
                    // in.
                    choose(course, !course.isSelected);
                }
            });
            if (group.onlyLongClick) {
                chip.setOnLongClickListener(v -> {
                    listener.onCourseEdit(course);
                    return true;
                });
            }
            holder.courses.addView(chip);
        }
    }

    /** Puts the course in the chosen group before its add entry, or takes it out. */
    private void choose(CourseEntity course, boolean selected) {
        // Every onlyAdd group is updated, so a course is chosen or removed in all of them at once.
        for (CourseTypeEntity group : groups) {
            if (!group.onlyAdd) {
                continue;
            }
            // Removing first avoids a duplicate when an already listed course is chosen again;
            // remove matches by CourseEntity.equals.
            group.valueList.remove(course);
            if (selected) {
                // Inserting at size minus one keeps the add entry last: for [A, +] choosing B
                // gives [A, B, +]. Each onlyAdd group must therefore hold at least its add entry.
                group.valueList.add(group.valueList.size() - 1, course);
            }
        }
        course.isSelected = selected;
        // The whole list is redrawn because the course may appear in several rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final FlexboxLayout courses;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            courses = itemView.findViewById(R.id.fl_courses);
        }
    }
}

/*
 * Shows one row per problem with a numbered title, its question text and two mark buttons, and
 * keeps the user's marks in a map keyed by problemId. A tap writes 1 or 0 into the map and rebinds
 * that row, so the selected state on screen always comes from the map, never from the recycled
 * views. getSubmitData reads the same map when the marks are collected.
 */
package com.orange.note.problem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.problem.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The problems of a correction review: each row is marked corrected (1) or still wrong (0).
 * getSubmitData gives {problemId: mark} for the marked rows, or null when none is marked.
 */
public class CorrectAdapter extends RecyclerView.Adapter<CorrectAdapter.Holder> {

    private final Context context;
    private final List<ProblemEntity> problems;
    /**
     * Marks by problemId: a repeated tap overwrites the earlier mark, and problems sharing an id
     * share one mark.
     */
    private final Map<String, Integer> marks = new HashMap<>();
    /**
     * Shown in every row's title; null is shown as an empty string.
     */
    private String courseType;

    public CorrectAdapter(Context context, List<ProblemEntity> problems) {
        this.context = context;
        this.problems = problems;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.problem_item_correct, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final ProblemEntity problem = problems.get(position);
        // Numbering is one based, so the row at position 2 reads as number 3 in the
        // problem_correct_number format.
        holder.title.setText(context.getString(R.string.problem_correct_number, position + 1,
                courseType == null ? "" : courseType));
        holder.question.setText(problem.question);
        Integer mark = marks.get(problem.problemId);
        // Both buttons are set on every bind, because a recycled holder may still show the
        // previous problem's choice; an unmarked problem clears both.
        holder.right.setSelected(mark != null && mark == 1);
        holder.wrong.setSelected(mark != null && mark == 0);
        holder.right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marks.put(problem.problemId, 1);
                // getAdapterPosition is read at click time rather than capturing position, since
                // the row may have moved after it was bound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marks.put(problem.problemId, 0);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return problems == null ? 0 : problems.size();
    }

    public JSONObject getSubmitData() {
        if (marks.isEmpty()) {
            return null;
        }
        JSONObject data = new JSONObject();
        try {
            // Walking problems instead of the map skips marks for ids no longer in the list, so if
            // every mark belongs to such ids an empty object comes back, not null.
            for (ProblemEntity problem : problems) {
                Integer mark = marks.get(problem.problemId);
                if (mark != null) {
                    data.put(problem.problemId, mark);
                }
            }
        } catch (JSONException e) {
            // A marked problem with a null id makes put throw JSONException, and then the whole
            // result is null.
            return null;
        }
        return data;
    }

    /**
     * Holds the four views of problem_item_correct, looked up once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView question;
        final TextView right;
        final TextView wrong;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            question = itemView.findViewById(R.id.tv_question);
            right = itemView.findViewById(R.id.tv_right);
            wrong = itemView.findViewById(R.id.tv_wrong);
        }
    }
}

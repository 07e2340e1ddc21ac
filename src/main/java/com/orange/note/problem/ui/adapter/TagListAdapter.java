/*
 * Renders GradeTagBO groups as cards with a TagFlowLayout. A TagAdapter and the last reported
 * selection are cached per group code, so a rebind restores both. Tag clicks and the
 * problemDifficult expand toggle go to OnTagEventListener. The adapter flips its own expanded flag
 * but does not refresh any rows, and rows flagged moreTag stay hidden while collapsed. clearCache
 * drops both caches so the next bind starts fresh.
 */
package com.orange.note.problem.ui.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.problem.ProblemResources;
import com.orange.note.problem.bo.GradeTagBO;
import com.orange.note.problem.bo.TagItemBO;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagListAdapter extends BaseQuickAdapter<GradeTagBO, BaseViewHolder> {

    private OnTagEventListener tagListener;
    private boolean expanded;

    private Map<String, TagAdapter> tagAdapters = new HashMap<>();
    /**
     * The last selection set each group's flow layout reported, keyed by code. It is re-applied to
     * the cached adapter when that group rebinds.
     */
    private Map<String, Set<Integer>> selectedPositions = new HashMap<>();

    public TagListAdapter() {
        super(ProblemResources.layout.problem_list_item_tag);
    }

    @Override
    protected void convert(BaseViewHolder helper, GradeTagBO item) {
        convertItem(helper, item);
    }

    public void setTagListener(OnTagEventListener listener) {
        tagListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    protected void convertItem(final BaseViewHolder holder, final GradeTagBO gradeTag) {

        TextView tvName = holder.getView(ProblemResources.id.tv_name);
        TextView tvEdit = holder.getView(ProblemResources.id.tv_edit);
        final TagFlowLayout tflTags = holder.getView(ProblemResources.id.tfl_tags);

        tvName.setText(gradeTag.name);

        // The multiple/required block further down sets tvEdit again and decides what finally
        // shows.
        if (TextUtils.isEmpty(gradeTag.hint)) {
            tvEdit.setVisibility(View.GONE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText(gradeTag.hint);
        }

        if (!gradeTag.multiple) {
            //单选
            tflTags.setMaxSelectCount(1);
        } else {
            //多选
            tflTags.setMaxSelectCount(Integer.MAX_VALUE);
        }

        tflTags.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout flowLayout) {
                // Passes the card, its current layout position, the tag view and the tag index. It
                // returns false when no listener is set.
                return tagListener != null && tagListener.onTagClick(holder.itemView, holder.getLayoutPosition(), view, position, flowLayout);
            }
        });

        tflTags.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Stores the selection per group code so the next bind can restore it.
                selectedPositions.put(gradeTag.code, selectPosSet);
            }
        });

        // On first bind it creates and caches the adapter. On later binds it restores the stored
        // selection, refills the tag list in place and sets the adapter again. gradeTag.tags must
        // be non-null for addAll and for the log line.
        TagAdapter tagAdapter = tagAdapters.get(gradeTag.code);
        if (tagAdapter == null) {
            tagAdapter = new TagAdapter(gradeTag.tags);
            tflTags.setAdapter(tagAdapter);
            tagAdapters.put(gradeTag.code, tagAdapter);
        } else {
            tagAdapter.setSelectedPositions(selectedPositions.get(gradeTag.code));

            List<TagItemBO> tags = tagAdapter.getTagList();
            tags.clear();
            tags.addAll(gradeTag.tags);
            // After a refill, these four codes switch the adapter to single-select.
            if ("problemGradeLevel".equals(gradeTag.code) || "problemKnowledge".equals(gradeTag.code) ||
                    "problemClassAllStudent".equals(gradeTag.code) || "problemQuestionType".equals(gradeTag.code)) {
                tagAdapter.setSingleSelect();
            }

            tflTags.setAdapter(tagAdapter);
        }

        Log.e("Adapter", "code = " + gradeTag.code + ", tagList = " + gradeTag.tags.toString());

        final TextView tvMoreTag = holder.getView(ProblemResources.id.tv_more_tag);
        if (gradeTag.multiple) {
            // 多选
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText(ProblemResources.string.problem_multi_choose);
        } else {
            // 可选
            if (!gradeTag.required) {
                tvEdit.setVisibility(View.VISIBLE);
                tvEdit.setText(ProblemResources.string.problem_not_must_need);
            } else {
                tvEdit.setVisibility(View.GONE);
            }
        }

        if ("problemDifficult".equals(gradeTag.code)) {
            tvMoreTag.setVisibility(View.VISIBLE);
            tvMoreTag.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Only flips the flag and notifies the listener. The arrow and the hidden
                    // moreTag rows change only when the rows are bound again.
                    expanded = !expanded;

                    if (tagListener != null) {
                        tagListener.onExpandToggled(tvMoreTag, expanded);
                    }
                }
            });

            if (expanded) {
                tvMoreTag.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_top),
                        null, null, null);
            } else {
                tvMoreTag.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_bottom),
                        null, null, null);
            }
        } else {
            tvMoreTag.setVisibility(View.GONE);
        }

        // Example: expanded false and moreTag true gives GONE. Once expanded is true, every row is
        // VISIBLE. The hidden row keeps its slot in the list.
        if (!expanded && gradeTag.moreTag) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    public void clearCache() {
        tagAdapters.clear();
        selectedPositions.clear();
    }

    public interface OnTagEventListener {

        boolean onTagClick(View card, int position, View tagView, int tagPosition, FlowLayout flowLayout);

        void onExpandToggled(View view, boolean expanded);
    }
}

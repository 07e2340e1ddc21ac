/*
 * Shows filter groups as cards of chip tags, each backed by a BaseTagAdapter cached by tagCode and
 * reused across rebinds. Taps in the knowledge, grade and question-type groups, and on more chips,
 * go to OnFilterTagListener with a code string. A "-99" tag opens a DateRangeDialog and writes the
 * chosen range into that tag's name. getQueryMap reads each cached adapter's selection into a
 * tagCode-to-value map, turning a custom range back into "start,end" form.
 */
package com.orange.note.problem.ui.adapter;

import android.app.Dialog;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.orange.note.common.AppConfig;
import com.orange.note.problem.ProblemResources;
import com.orange.note.problem.dialog.DateRangeDialog;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.http.model.NewTagModel.ChildrenTagModel;
import com.orange.note.tagview.BaseTagAdapter;
import com.orange.note.tagview.OnTagClickListener;
import com.orange.note.tagview.Tag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TeacherFilterTagListAdapter extends BaseQuickAdapter<NewTagModel, BaseViewHolder> implements OnTagClickListener {

    private OnFilterTagListener filterListener;

    /**
     * Entries exist only for groups that have been bound, so getQueryMap covers only those.
     */
    public HashMap<String, BaseTagAdapter<ChildrenTagModel>> tagAdapters = new HashMap<>();

    public TeacherFilterTagListAdapter() {
        super(ProblemResources.layout.problem_teacher_filter_tag_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewTagModel item) {
        convertTag(helper, item);
    }

    protected void convertTag(BaseViewHolder helper, NewTagModel item) {
        TextView tvName = helper.getView(ProblemResources.id.tv_name);
        tvName.setText(item.tagName);

        TextView tvMoreTag = helper.getView(ProblemResources.id.tv_more);
        if ("problemDifficult".equals(item.tagCode)) {
            tvMoreTag.setVisibility(View.VISIBLE);

            // The arrow follows the AppConfig flag, read on every bind; this class never writes
            // it. tv_more is registered as a child-click view, but this class sets no item-child
            // listener itself.
            if (AppConfig.getBoolean(AppConfig.KEY_MORE_TAG_EXPANDED)) {
                tvMoreTag.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_top), null, null, null);
            } else {
                tvMoreTag.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_bottom), null, null, null);
            }

            helper.addOnClickListener(ProblemResources.id.tv_more);
        } else {
            tvMoreTag.setVisibility(View.GONE);
        }

        RecyclerView rvTags = helper.getView(ProblemResources.id.rv_tags);
        rvTags.setLayoutManager(new FlexboxLayoutManager(mContext));

        // On first bind it creates and caches the adapter. Later binds refill the cached adapter's
        // source list in place, so selection logic stays with one instance per code.
        BaseTagAdapter tagAdapter = tagAdapters.get(item.tagCode);
        if (tagAdapter == null) {
            tagAdapter = createTagAdapter(item);
            rvTags.setAdapter(tagAdapter);
            tagAdapters.put(item.tagCode, tagAdapter);
        } else {
            List tags = tagAdapter.getSourceList();
            tags.clear();
            if (item.childrenTags != null) {
                tags.addAll(item.childrenTags);
            }
            tagAdapter.refreshTags();
            // After a refill, these three picker groups mark all their tags selected.
            if ("problemGradeLevel".equals(item.tagCode) || "problemKnowledge".equals(item.tagCode)
                    || "problemQuestionType".equals(item.tagCode)) {
                tagAdapter.selectAll();
            }

            rvTags.setAdapter(tagAdapter);
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps each child to a Tag. "-1" becomes the pre-checked all tag, and in the createTime group
     * "-99" is flagged isIncompatible. The three picker groups get a more chip from addMoreTag
     * with their code and a label, and the rest have it removed. The click listener is attached
     * once, at creation.
     */
    private BaseTagAdapter<ChildrenTagModel> createTagAdapter(final NewTagModel groupModel) {
        BaseTagAdapter<ChildrenTagModel> tagAdapter = new BaseTagAdapter<ChildrenTagModel>(groupModel.childrenTags) {
            @NonNull
            @Override
            public Tag createTag(ChildrenTagModel t) {
                Tag tagItem = new Tag();
                tagItem.id = t.tagCode;
                tagItem.name = t.tagValue;
                if ("-1".equals(t.tagCode)) {
                    //选中状态
                    tagItem.isChecked = true;
                    tagItem.isAllTag = true;
                }

                if ("createTime".equals(groupModel.tagCode) && "-99".equals(t.tagCode)) {
                    tagItem.isIncompatible = true;
                }
                return tagItem;
            }
        };

        switch (groupModel.tagCode) {
            case "problemKnowledge":
                tagAdapter.addMoreTag(groupModel.tagCode, "添加知识点");
                break;
            case "problemGradeLevel":
                tagAdapter.addMoreTag(groupModel.tagCode, "选择年级");
                break;
            case "problemQuestionType":
                tagAdapter.addMoreTag(groupModel.tagCode, "更多题型");
                break;
            default:
                tagAdapter.removeMoreTag();
                break;
        }
        tagAdapter.setOnTagClickListener(this);
        return tagAdapter;
    }

    @Override public boolean onTouch(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override public void onLongClickTag(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Sends the more chip's id when both the tag and the listener exist.
     */
    @Override public void onClickMoreTag(BaseQuickAdapter adapter, View view, int position) {
        Tag tagItem = (Tag) adapter.getItem(position);
        if (tagItem != null && filterListener != null) {
            filterListener.onTagSelected(tagItem.id);
        }
    }

    /**
     * Picker groups are found by comparing adapter identity. A tap in one marks the tag checked
     * and reports the group code. Otherwise, a tap on a "-99" tag whose view is selected at that
     * moment opens the date range dialog; if the view is not selected, nothing more happens.
     */
    @Override public void onClickTag(BaseQuickAdapter adapter, View view, int i) {
        final Tag tagItem = (Tag) adapter.getItem(i);
        if (tagItem != null) {
            String tagCode = null;
            if (tagAdapters.get("problemKnowledge") == adapter) {
                tagCode = "problemKnowledge";
            } else if (tagAdapters.get("problemGradeLevel") == adapter) {
                tagCode = "problemGradeLevel";
            } else if (tagAdapters.get("problemQuestionType") == adapter) {
                tagCode = "problemQuestionType";
            }
            if (!TextUtils.isEmpty(tagCode)) {
                view.setSelected(true);
                tagItem.isChecked = true;
                adapter.notifyItemChanged(i);

                if (filterListener != null) {
                    filterListener.onTagSelected(tagCode);
                }
            } else if ("-99".equals(tagItem.id)) {
                if (view.isSelected()) {
                    //自定义时间
                    DateRangeDialog rangeDialog = new DateRangeDialog(mContext);
                    rangeDialog.setOnDateSelectListener(new DateRangeDialog.OnDateSelectListener() {
                        // Cancelling unchecks the custom tag so no empty range stays selected.
                        @Override public void onCancel(Dialog d) {
                            view.setSelected(false);
                            tagItem.isChecked = false;
                            adapter.notifyItemChanged(i);
                            d.dismiss();
                        }

                        @Override public void onConfirm(Dialog d, String startTime, String endTime) {
                            // Dashes in the dates become dots, and the label reads "from~to". For
                            // example, start a-b-c and end d-e-f give "a.b.c~d.e.f". The name is
                            // updated only when the tv_tag view is found, and getQueryMap later
                            // parses that name.
                            String fromText = startTime.replaceAll("-", ".");
                            String toText = endTime.replaceAll("-", ".");
                            TextView tagView = view.findViewById(com.orange.note.tagview.R.id.tv_tag);
                            if (tagView != null) {
                                String time = fromText + "~" + toText;
                                tagView.setText(time);
                                tagItem.name = time;
                            }
                            d.dismiss();
                        }
                    });
                    rangeDialog.show();
                }
            }
        }
    }

    /**
     * Puts one entry per cached adapter with its getSelectedIds string. For createTime with
     * exactly "-99" selected, the custom tag's name is converted back by turning dots into dashes
     * and "~" into ",". For example, "a.b.c~d.e.f" becomes "a-b-c,d-e-f". If no "-99" tag exists
     * in the data, createTime gets no entry.
     */
    public Map<String, String> getQueryMap() {
        Map<String, String> queryMap = new HashMap<>();
        for (Entry<String, BaseTagAdapter<ChildrenTagModel>> entry : tagAdapters.entrySet()) {
            if ("createTime".equals(entry.getKey())) {
                if ("-99".equals(entry.getValue().getSelectedIds())) {
                    // 自定义时间
                    List<Tag> customList = entry.getValue().getData();
                    for (Tag tag : customList) {
                        if ("-99".equals(tag.id)) {
                            String customTimeSection = tag.name.replace(".", "-").replace("~", ",");
                            queryMap.put(entry.getKey(), customTimeSection);
                            break;
                        }
                    }
                } else {
                    // 预设时间
                    queryMap.put(entry.getKey(), entry.getValue().getSelectedIds());
                }
            } else {
                queryMap.put(entry.getKey(), entry.getValue().getSelectedIds());
            }
        }
        return queryMap;
    }

    public void setFilterListener(OnFilterTagListener filterListener) {
        this.filterListener = filterListener;
    }

    public interface OnFilterTagListener {

        void onTagSelected(String tagCode);
    }
}

/*
 * Binds a list of tag groups into cards, each with a flexbox RecyclerView of chip tags driven by a
 * BaseTagAdapter that is cached per tagCode in tagAdapters and reused on every rebind. loadAllTags
 * fills the rows from the group whose tagCode is "1". A tap on a problemPurpose tag, or on the
 * expand toggle of the problemDifficult row, rebuilds every row after row 0 through filterTags.
 * moreTagExpanded is read from AppConfig at construction and written back on each toggle. Taps on
 * picker-backed groups and on "more" chips are passed to OnMoreTagClickListener as a code string.
 */
package com.orange.note.problem.ui.adapter;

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
import com.orange.note.problem.converter.KnowledgeTagConverter;
import com.orange.note.problem.http.model.AllTagModel;
import com.orange.note.problem.http.model.KnowledgeModel;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.http.model.NewTagModel.ChildrenTagModel;
import com.orange.note.tagview.BaseTagAdapter;
import com.orange.note.tagview.OnTagClickListener;
import com.orange.note.tagview.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemTagListAdapter extends BaseQuickAdapter<NewTagModel, BaseViewHolder>
        implements BaseQuickAdapter.OnItemChildClickListener, OnTagClickListener {

    /**
     * Id of the last tapped problemPurpose tag. It is null until the first such tap, and the
     * toggle rebuild treats anything other than "2" as purpose "1".
     */
    public String purposeCode;
    /**
     * Each cached adapter keeps its selection state across rebinds. onClickTag compares adapters
     * against these instances to find out which group was tapped.
     */
    public Map<String, BaseTagAdapter<ChildrenTagModel>> tagAdapters = new HashMap<>();
    /**
     * Set by loadAllTags or bindKnowledgeTags; while it is null, filterTags returns an empty list.
     */
    private AllTagModel allTags;
    /**
     * Read only when an adapter is created. It must be set before a group is first bound, or after
     * clearTagAdapters, for it to take effect.
     */
    private boolean editable;
    private boolean moreTagExpanded;
    private OnMoreTagClickListener moreTagListener;

    public ProblemTagListAdapter() {
        super(ProblemResources.layout.problem_list_tag_item);
        // Sends clicks on child views registered through helper.addOnClickListener, here
        // tv_more_tag, to onItemChildClick.
        setOnItemChildClickListener(this);

        // Restores the expand state that onItemChildClick persisted earlier.
        moreTagExpanded = AppConfig.getBoolean(AppConfig.KEY_MORE_TAG_EXPANDED);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewTagModel item) {
        convertTag(helper, item);
    }

    /**
     * Stores allTags. When knowledges is non-null, it converts them once and assigns that single
     * list as childrenTags of every second-level group whose tagCode starts with problemKnowledge,
     * under every top-level group. No notify is sent: the new children appear on the next bind,
     * where cached adapters are refilled in convertTag.
     */
    public void bindKnowledgeTags(AllTagModel allTags, List<KnowledgeModel> knowledges) {
        this.allTags = allTags;
        if (knowledges != null) {
            KnowledgeTagConverter kc = new KnowledgeTagConverter();
            List<ChildrenTagModel> kTags = kc.convert(knowledges, new Object[]{});

            for (NewTagModel tag : allTags.tags) {
                List<NewTagModel> tagsList = tag.tagsList;

                for (NewTagModel t : tagsList) {
                    if (t.tagCode.startsWith("problemKnowledge")) {
                        t.childrenTags = kTags;
                    }
                }
            }
        }
    }

    /**
     * Fills one card: the name, the hint, the difficulty toggle, then the chips. It reuses the
     * cached adapter when one exists.
     */
    protected void convertTag(BaseViewHolder helper, NewTagModel item) {
        TextView tvName = helper.getView(ProblemResources.id.tv_name);
        tvName.setText(item.tagName);
        TextView tvEdit = helper.getView(ProblemResources.id.tv_edit);
        // Multi-select groups show the multi-choose hint. Single-select groups show the optional
        // hint only when not required, and otherwise show no hint.
        if (item.isMultiple()) {
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText(ProblemResources.string.problem_multi_choose);
        } else {
            if (!item.isRequired()) {
                tvEdit.setVisibility(View.VISIBLE);
                tvEdit.setText(ProblemResources.string.problem_not_must_need);
            } else {
                tvEdit.setVisibility(View.GONE);
            }
        }

        TextView tvMoreTag = helper.getView(ProblemResources.id.tv_more_tag);
        // Only the problemDifficult row carries the toggle. Its selected state and arrow follow
        // moreTagExpanded, so a rebound row matches the current state.
        if ("problemDifficult".equals(item.tagCode)) {
            tvMoreTag.setVisibility(View.VISIBLE);

            // Registers the child click that reaches onItemChildClick.
            helper.addOnClickListener(ProblemResources.id.tv_more_tag);
            if (moreTagExpanded) {
                tvMoreTag.setSelected(true);
                tvMoreTag.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_top),
                        null, null, null);
            } else {
                tvMoreTag.setSelected(false);
                tvMoreTag.setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_bottom),
                        null, null, null);
            }
        } else {
            tvMoreTag.setVisibility(View.GONE);
        }

        RecyclerView rvTags = helper.getView(ProblemResources.id.rv_tags);
        // A new FlexboxLayoutManager on each bind lets the chips wrap onto several lines.
        rvTags.setLayoutManager(new FlexboxLayoutManager(mContext));

        // On first bind it builds and caches an adapter. On later binds it refills the cached
        // adapter's own source list in place, so the selection logic stays with the same instance.
        BaseTagAdapter tagAdapter = tagAdapters.get(item.tagCode);
        if (tagAdapter == null) {
            tagAdapter = createTagAdapter(item);

            // The clickable flag is applied only here at creation, so changing editable later does
            // not affect cached adapters.
            if (!editable) {
                tagAdapter.setClickable(false);
            }
            rvTags.setAdapter(tagAdapter);
            tagAdapters.put(item.tagCode, tagAdapter);
        } else {
            List tags = tagAdapter.getSourceList();
            tags.clear();
            // A null childrenTags leaves the group empty instead of failing.
            if (item.childrenTags != null) {
                tags.addAll(item.childrenTags);
            }
            tagAdapter.refreshTags();
            // For the grade, every knowledge level, class-student and question-type groups, all
            // refilled tags are marked selected. Whatever list was put into childrenTags then
            // shows as chosen.
            if ("problemGradeLevel".equals(item.tagCode) || item.tagCode.startsWith("problemKnowledge") ||
                    "problemClassAllStudent".equals(item.tagCode) ||
                    "problemQuestionType".equals(item.tagCode)) {
                tagAdapter.selectAll();
            }

            rvTags.setAdapter(tagAdapter);
            tagAdapter.notifyDataSetChanged();
        }

        // Reattached on both paths, so taps on chips of any bound group reach onClickTag and
        // onClickMoreTag here.
        tagAdapter.setOnTagClickListener(this);

        // Single-select groups allow one pick; Integer.MAX_VALUE removes the cap for multi-select
        // groups.
        int maxCount = 1;
        if (item.isMultiple()) {
            maxCount = Integer.MAX_VALUE;
        }
        tagAdapter.setMaxSelect(maxCount);
    }

    /**
     * Maps each child to a Tag, with tagCode as id, tagValue as name, and checked only when
     * isChecked equals 1. When editable, six picker-backed groups get a more chip through
     * addMoreTag with the group's tagCode and a label, and the rest have it removed. When not
     * editable, the more chip is left untouched.
     */
    private BaseTagAdapter<ChildrenTagModel> createTagAdapter(final NewTagModel item) {
        BaseTagAdapter<ChildrenTagModel> tagAdapter = new BaseTagAdapter<ChildrenTagModel>(item.childrenTags) {

            @NonNull
            @Override
            public Tag createTag(ChildrenTagModel t) {
                Tag tagItem = new Tag();
                tagItem.id = t.tagCode;
                tagItem.name = t.tagValue;
                tagItem.isChecked = t.isChecked == 1;
                return tagItem;
            }
        };

        if (editable) {
            if ("problemAlbum".equals(item.tagCode)) {
                tagAdapter.addMoreTag(item.tagCode, "添加专辑");
            } else if (item.tagCode.startsWith("problemKnowledge")) {
                tagAdapter.addMoreTag(item.tagCode, "选择知识点");
            } else if ("problemQuestionType".equals(item.tagCode)) {
                tagAdapter.addMoreTag(item.tagCode, "更多题型");
            } else if ("problemTagUserDefined".equals(item.tagCode)) {
                tagAdapter.addMoreTag(item.tagCode, "自定义标签");
            } else if ("problemGradeLevel".equals(item.tagCode)) {
                tagAdapter.addMoreTag(item.tagCode, "选择年级");
            } else if ("problemClassAllStudent".equals(item.tagCode)) {
                tagAdapter.addMoreTag(item.tagCode, "选择学生");
            } else {
                tagAdapter.removeMoreTag();
            }
        }
        return tagAdapter;
    }

    /**
     * Returning false leaves the touch unconsumed.
     */
    @Override
    public boolean onTouch(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    public void onLongClickTag(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Passes the tapped more chip's id to the listener. It does nothing without a listener or when
     * the position holds no item.
     */
    @Override public void onClickMoreTag(BaseQuickAdapter adapter, View view, int position) {
        if (moreTagListener != null) {
            Tag tagItem = (Tag) adapter.getItem(position);
            if (tagItem != null) {
                moreTagListener.onClickMoreTag(adapter, tagItem.id);
            }
        }
    }

    /**
     * Taps in knowledge 1 or 2, grade, question type or student groups mark the tag checked and
     * hand that group's code to the listener. A tap in the problemPurpose group stores purposeCode
     * and rebuilds the rows for purpose "1" or "2". Any other purpose id only updates purposeCode.
     */
    @Override public void onClickTag(BaseQuickAdapter adapter, View view, int position) {
        Tag tagItem = (Tag) adapter.getItem(position);
        if (tagItem != null) {
            String tagCode = null;
            if (tagAdapters.get("problemKnowledge1") == adapter) {
                tagCode = "problemKnowledge1";
            } else if (tagAdapters.get("problemKnowledge2") == adapter) {
                tagCode = "problemKnowledge2";
            } else if (tagAdapters.get("problemGradeLevel") == adapter) {
                tagCode = "problemGradeLevel";
            } else if (tagAdapters.get("problemQuestionType") == adapter) {
                tagCode = "problemQuestionType";
            } else if (tagAdapters.get("problemClassAllStudent") == adapter) {
                tagCode = "problemClassAllStudent";
            }
            if (!TextUtils.isEmpty(tagCode)) {
                view.setSelected(true);
                tagItem.isChecked = true;
                adapter.notifyItemChanged(position);

                if (moreTagListener != null) {
                    moreTagListener.onClickMoreTag(adapter, tagCode);
                }
            } else if (tagAdapters.get("problemPurpose") == adapter) {
                // Row 0 is kept through the rebuild, so getData() must not be empty here.
                NewTagModel purposeTag = getData().get(0);

                //目的类型变化
                purposeCode = tagItem.id;
                // 每次点击目的类型都要刷新一遍
                if ("1".equals(tagItem.id)) {
                    // Example: tapping purpose "2" while collapsed gives [row 0] followed by the
                    // children of group "2" that are not flagged isMoreTag.
                    getData().clear();
                    getData().add(purposeTag);
                    List<NewTagModel> filterList = filterTags(tagItem.id, moreTagExpanded);
                    getData().addAll(filterList);
                    notifyDataSetChanged();
                } else if ("2".equals(tagItem.id)) {
                    getData().clear();
                    getData().add(purposeTag);
                    List<NewTagModel> filterList = filterTags(tagItem.id, moreTagExpanded);
                    getData().addAll(filterList);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Flips the toggle, takes its new selected state as moreTagExpanded, swaps the arrow and
     * persists the flag. It then rebuilds the rows so groups flagged isMoreTag appear or
     * disappear.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        if (id == ProblemResources.id.tv_more_tag) {
            view.setSelected(!view.isSelected());
            moreTagExpanded = view.isSelected();
            if (moreTagExpanded) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_top),
                        null, null, null);
            } else {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
                        mContext.getResources().getDrawable(ProblemResources.drawable.problem_arrow_bottom),
                        null, null, null);
            }
            AppConfig.putBoolean(AppConfig.KEY_MORE_TAG_EXPANDED, moreTagExpanded);

            // The rebuild uses the selected purpose ("1" unless "2" is chosen) and keeps row 0, so
            // getData() must not be empty here.
            List<NewTagModel> filterList = filterTags("2".equals(purposeCode) ? "2" : "1", moreTagExpanded);
            NewTagModel purposeTag = getData().get(0);
            getData().clear();
            getData().add(purposeTag);
            getData().addAll(filterList);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the first top-level group whose tagCode equals type. When expanded it returns that
     * group's tagsList object itself; otherwise it returns a new list without isMoreTag entries.
     * Example: children [A, B(more), C] give [A, B, C] when expanded and [A, C] when collapsed.
     * With no match it returns an empty list.
     */
    private List<NewTagModel> filterTags(String type, boolean expanded) {
        List<NewTagModel> filterList = new ArrayList<>();

        if (allTags != null) {
            for (NewTagModel tag : allTags.tags) {
                if (type.equals(tag.tagCode)) {
                    List<NewTagModel> tagsList = tag.tagsList;

                    if (expanded) {
                        filterList = tagsList;
                    } else {
                        for (NewTagModel t : tagsList) {
                            if (!t.isMoreTag()) {
                                filterList.add(t);
                            }
                        }
                    }
                    break;
                }
            }
        }

        return filterList;
    }

    /**
     * Drops the cached adapters, so the next bind builds fresh ones with the current editable flag
     * and isChecked values.
     */
    public void clearTagAdapters() {
        tagAdapters.clear();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Appends instead of replacing: existing rows stay, and the purpose "1" groups are added after
     * them.
     */
    public void loadAllTags(AllTagModel tags) {
        this.allTags = tags;

        List<NewTagModel> filterList = filterTags("1", moreTagExpanded);
        getData().addAll(filterList);
        notifyDataSetChanged();
    }

    public void setMoreTagListener(OnMoreTagClickListener moreTagListener) {
        this.moreTagListener = moreTagListener;
    }

    /**
     * Receives a group tagCode from onClickTag, or a more chip's id from onClickMoreTag.
     */
    public interface OnMoreTagClickListener {

        void onClickMoreTag(BaseQuickAdapter adapter, String tagCode);
    }
}

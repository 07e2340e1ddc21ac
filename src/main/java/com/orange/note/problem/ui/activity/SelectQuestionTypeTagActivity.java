/*
 * Lets the user pick one second-level question type under a first-level kind, both parsed from
 * questionTypeJson, and returns it as a parcelable list. initViews fills the first row. A tap
 * there builds that kind's second-row adapter, or reuses it from level2Adapters, which is keyed by
 * first-row position. onSelected stores each second-row selection under the kind being shown. A
 * second-row tap rebuilds chosenTags from that row and empties the sets saved for every other
 * kind, so only the shown kind keeps a stored pick.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.ui.adapter.TagItemAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Route(path = "/problem/select_question_type_tag")
public class SelectQuestionTypeTagActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnSelectListener, TagFlowLayout.OnTagClickListener {
    private TagFlowLayout firstTagsLayout;
    private TagFlowLayout chooseTagsLayout;
    private TagFlowLayout secondTagsLayout;
    /**
     * Second-row adapter per first-row position, created on that kind's first tap and reused
     * afterwards, so its tag objects and selection persist.
     */
    private SparseArray<TagItemAdapter> level2Adapters = new SparseArray<>();
    /**
     * Second-row selection per first-row position; onSelected writes it, and each second-row tap
     * empties it for all but the shown kind.
     */
    private SparseArray<Set<Integer>> selectedIdsByGrade = new SparseArray<>();

    @Autowired(name = "questionTypeJson")
    String questionTypeJson;

    /**
     * Same order as the first row, so a first-row position indexes this list directly.
     */
    private List<NewTagModel.GradeChildrenTagsModel> gradeTags;
    /**
     * An ArrayList because putParcelableArrayListExtra takes one; it holds the current second-row
     * pick.
     */
    private ArrayList<TagItemBO> chosenTags = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.problem_select_grade_tag;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_select_question_type_tag);
    }

    @Override
    protected void initViews() {
        firstTagsLayout = findViewById(R.id.first_tags);
        firstTagsLayout.setMaxSelectCount(1);
        firstTagsLayout.setOnTagClickListener(this);
        chooseTagsLayout = findViewById(R.id.choose_tags);
        chooseTagsLayout.setOnTagClickListener(this);
        secondTagsLayout = findViewById(R.id.second_tags);
        secondTagsLayout.setOnTagClickListener(this);
        secondTagsLayout.setOnSelectListener(this);
        secondTagsLayout.setCancelLast(false);
        secondTagsLayout.setMaxSelectCount(1);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // 加载第一类题型 tag 列表
        Type type = new TypeToken<List<NewTagModel.GradeChildrenTagsModel>>() {
        }.getType();
        gradeTags = JsonUtils.fromJson(questionTypeJson, type);
        List<TagItemBO> grades = new ArrayList<>();
        // Builds the first row in list order from kindValue and kindId, keeping positions aligned
        // with gradeTags.
        for (NewTagModel.GradeChildrenTagsModel model : gradeTags) {
            TagItemBO tagItemBO = new TagItemBO();
            tagItemBO.title = model.kindValue;
            tagItemBO.code = model.kindId;
            grades.add(tagItemBO);
        }
        TagItemAdapter gradeAdapter = new TagItemAdapter(grades);
        firstTagsLayout.setAdapter(gradeAdapter);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        int layoutId = parent.getId();
        if (layoutId == R.id.first_tags) {
            // 如果是第一类题型 tag，显示第二类题型 tag
            NewTagModel.GradeChildrenTagsModel firstModel = gradeTags.get(position);
            List<TagItemBO> second = new ArrayList<>();
            for (NewTagModel.ChildrenCommonModel model : firstModel.childrenCommonBean) {
                TagItemBO tagItemBO = new TagItemBO();
                tagItemBO.code = model.key;
                tagItemBO.title = model.value;
                second.add(tagItemBO);
            }
            // On reuse, the stored selection is restored. Example: tap kind 0 and pick its item 2,
            // so onSelected stores {2} under 0. Tap kind 1, then kind 0 again, and the cached
            // adapter comes back with {2} selected.
            TagItemAdapter level2Adapter = level2Adapters.get(position);
            if (null == level2Adapter) {
                level2Adapter = new TagItemAdapter(second);
                secondTagsLayout.setAdapter(level2Adapter);
                level2Adapters.put(position, level2Adapter);
            } else {
                level2Adapter.setSelectedList(selectedIdsByGrade.get(position));
                secondTagsLayout.setAdapter(level2Adapter);
            }
            findViewById(R.id.other_tag).setVisibility(View.VISIBLE);
        } else if (layoutId == R.id.second_tags) {
            // Rebuilt from the row's selection set rather than toggled, so chosenTags mirrors what
            // the row reports as selected, at most one tag under the one-item limit.
            Set<Integer> selectedIds = secondTagsLayout.getSelectedList();
            chosenTags.clear();
            for (Integer id : selectedIds) {
                chosenTags.add((TagItemBO) secondTagsLayout.getAdapter().getItem(id));
            }
            // 显示已经有的 tag
            TagItemAdapter selectedAdapter = new TagItemAdapter(chosenTags);
            selectedAdapter.selectAll();
            chooseTagsLayout.setAdapter(selectedAdapter);

            // The shown row's first-level position; the row stays shown when its tag is tapped
            // off.
            int currentId = shownFirstLevelPosition();
            // Replacing the value of an existing key keeps the SparseArray's order, so keyAt(i)
            // stays valid inside the loop. Example: {0: {2}, 1: {0}} with kind 1 shown becomes {0:
            // {}, 1: {0}}.
            for (int i = 0; i < selectedIdsByGrade.size(); i++) {
                int key = selectedIdsByGrade.keyAt(i);
                if (key != currentId) {
                    selectedIdsByGrade.put(key, new HashSet<Integer>());
                }
            }
        } else if (layoutId == R.id.choose_tags) {
            ((TagView) view).setChecked(true);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // With nothing chosen, a save tap only shows a toast. Otherwise chosenTags goes back under
        // resultTag with RESULT_OK and the screen closes.
        if (v.getId() == R.id.tv_save && CollectionUtils.isEmpty(chosenTags)) {
            ToastUtils.showShortToast(this, "请选择题型");
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("resultTag", chosenTags);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        level2Adapters.clear();
        selectedIdsByGrade.clear();
    }

    /**
     * Called by the second row when its selection changes; it files the new set under the kind
     * being shown.
     */
    @Override
    public void onSelected(Set<Integer> selectedPositions) {
        int currentId = shownFirstLevelPosition();
        // Before any kind has been tapped, the second row has no cached adapter, so the selection
        // is not stored.
        if (currentId < 0) {
            return;
        }
        selectedIdsByGrade.put(currentId, selectedPositions);
    }

    /**
     * First-level position whose second row is shown, or -1 before any is shown.
     */
    private int shownFirstLevelPosition() {
        // SparseArray.indexOfValue compares with ==, so this finds the position whose cached
        // adapter object is on the row, or -1 when none is.
        int index = level2Adapters.indexOfValue((TagItemAdapter) secondTagsLayout.getAdapter());
        return index < 0 ? -1 : level2Adapters.keyAt(index);
    }
}

/*
 * Lets the user pick level-3 knowledge tags from a four-level tree of grades and knowledge items
 * parsed from knowledgeJson, and hands the picks back to the caller as a parcelable list.
 * initViews wires five tag rows and then calls loadKnowledgeTags, which preselects the path to
 * each id named in selectedString. After that, onTagClick drives the screen: taps on the grade row
 * and on the first two knowledge rows fill the row beneath. Six maps cache, per parent item, each
 * row's adapter and its selected positions, so returning to a parent restores what was picked
 * under it. The rows' select listeners keep those sets current through parentOf, and a grade tap
 * empties all of them together with chosenTags.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.problem.converter.TagItemFactory;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.GradeModel;
import com.orange.note.problem.http.model.KnowledgeModel;
import com.orange.note.problem.ui.adapter.TagItemAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity to select knowledge tags: a grade first, then three knowledge levels
 */
@Route(path = "/problem/select_knowledge_tag")
public class SelectKnowledgeTagActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnTagClickListener {
    private TagFlowLayout firstTagsLayout;
    /**
     * Shows chosenTags; it is rebuilt as a whole after each change, with every chip checked.
     */
    private TagFlowLayout chooseTagsLayout;
    private TagFlowLayout knowledgeTags1Layout;
    private TagFlowLayout knowledgeTags2Layout;
    private TagFlowLayout knowledgeTags3Layout;
    /**
     * Adapter shown in a knowledge row, cached per parent: level1 per grade item, level2 per
     * level-1 item, level3 per level-2 item. Reusing an adapter keeps the same TagItemBO objects,
     * and those objects are the keys one level down.
     */
    private Map<TagItemBO, TagItemAdapter> level1Adapters = new HashMap<>();
    private Map<TagItemBO, TagItemAdapter> level2Adapters = new HashMap<>();
    private Map<TagItemBO, TagItemAdapter> level3Adapters = new HashMap<>();
    /**
     * Selected positions of each cached adapter, under the same keys as the adapter maps. The row
     * select listeners write these sets, and taps read them back to restore a row.
     */
    private Map<TagItemBO, Set<Integer>> level1Selections = new HashMap<>();
    private Map<TagItemBO, Set<Integer>> level2Selections = new HashMap<>();
    private Map<TagItemBO, Set<Integer>> level3Selections = new HashMap<>();
    private ScrollView scrollView;

    /**
     * JSON list of GradeModel, read only once, by loadKnowledgeTags during initViews.
     */
    @Autowired(name = "knowledgeJson")
    String knowledgeJson;

    /**
     * Comma-separated level-3 knowledgeIds to preselect, for example "12,40"; null or empty
     * preselects nothing.
     */
    @Autowired(name = "selectedString")
    String selectedString;

    /**
     * Grades keep the same order as the grade row, so a position in that row indexes this list
     * directly.
     */
    private List<GradeModel> grades;
    /**
     * An ArrayList because putParcelableArrayListExtra takes one; it holds the level-3 tags picked
     * so far, with restored ones first.
     */
    private ArrayList<TagItemBO> chosenTags = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.problem_select_knowledge_tag;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_select_knowledge_tag);
    }

    @Override
    protected void initViews() {
        scrollView = findViewById(R.id.scrollView);
        firstTagsLayout = findViewById(R.id.first_tags);
        firstTagsLayout.setMaxSelectCount(1);
        firstTagsLayout.setOnTagClickListener(this);
        chooseTagsLayout = findViewById(R.id.choose_tags);
        chooseTagsLayout.setOnTagClickListener(this);
        knowledgeTags1Layout = findViewById(R.id.knowledge_tags_1);
        knowledgeTags1Layout.setMaxSelectCount(1);
        knowledgeTags1Layout.setOnTagClickListener(this);
        // Stores the level-1 selection under the grade whose row is shown. The row stays shown
        // when its grade is tapped off, so the grade row may have no selection here.
        knowledgeTags1Layout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectedPositions) {
                TagItemBO gradeBO = parentOf(level1Adapters, knowledgeTags1Layout);
                if (gradeBO == null) {
                    return;
                }
                level1Selections.put(gradeBO, selectedPositions);
            }
        });
        knowledgeTags2Layout = findViewById(R.id.knowledge_tags_2);
        knowledgeTags2Layout.setMaxSelectCount(1);
        knowledgeTags2Layout.setOnTagClickListener(this);
        // Same rule one level down: stored under the level-1 item whose row is shown.
        knowledgeTags2Layout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectedPositions) {
                TagItemBO tagItemBO = parentOf(level2Adapters, knowledgeTags2Layout);
                if (tagItemBO == null) {
                    return;
                }
                level2Selections.put(tagItemBO, selectedPositions);
            }
        });
        knowledgeTags3Layout = findViewById(R.id.knowledge_tags_3);
        knowledgeTags3Layout.setOnTagClickListener(this);
        knowledgeTags3Layout.setCancelLast(true);
        // Level 3 is the only knowledge row that is not given a one-item limit here, so its stored
        // set can hold several positions.
        knowledgeTags3Layout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectedPositions) {
                TagItemBO tagItemBO = parentOf(level3Adapters, knowledgeTags3Layout);
                if (tagItemBO == null) {
                    return;
                }
                level3Selections.put(tagItemBO, selectedPositions);
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(this);
        // Runs last, because it fills the rows and the caches that the lines above have set up.
        loadKnowledgeTags();
    }

    /**
     * Builds the grade row. When selectedString names ids, it marks the whole path to each id as
     * checked and rebuilds rows 1 to 3 and their cache entries for one checked grade, so the
     * screen opens as if the user had tapped down to those tags.
     */
    private void loadKnowledgeTags() {
        List<TagItemBO> firstLevelTags = new ArrayList<>();
        Type type = new TypeToken<List<GradeModel>>() {
        }.getType();
        grades = JsonUtils.fromJson(knowledgeJson, type);
        TagItemFactory factory = new TagItemFactory();

        Set<Integer> selectedSet = new HashSet<>();
        // For example, "12,40" gives {12, 40}; a non-numeric entry makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(selectedString)) {
            String[] selected = selectedString.split(",");
            for (String selectedItem : selected) {
                selectedSet.add(Integer.parseInt(selectedItem));
            }
        }

        // For each level-3 id that matches, marks all its ancestors checked and adds one chosen
        // tag. An id that occurs at several places adds one tag per place, and an id found nowhere
        // is ignored.
        if (!CollectionUtils.isEmpty(selectedSet)) {
            for (GradeModel gradeModel : grades) {
                for (KnowledgeModel level1Model : gradeModel.knowledges) {
                    for (KnowledgeModel level2Model : level1Model.childrenKnowledges) {
                        for (KnowledgeModel level3Model : level2Model.childrenKnowledges) {
                            if (selectedSet.contains(level3Model.knowledgeId)) {
                                level3Model.isChecked = true;
                                level2Model.isChecked = true;
                                level1Model.isChecked = true;
                                gradeModel.isChecked = true;
                                TagItemBO item = factory.create(level3Model);
                                chosenTags.add(item);
                            }
                        }
                    }
                }
            }
        }

        // Positions of the grades whose subtree holds a preselected id; more than one is possible.
        Set<Integer> select = new HashSet<>();
        for (int i = 0; i < grades.size(); i++) {
            GradeModel gradeModel = grades.get(i);
            TagItemBO tagItemBO = new TagItemBO();
            tagItemBO.code = gradeModel.gradeId;
            tagItemBO.title = gradeModel.gradeName;
            firstLevelTags.add(tagItemBO);
            if (gradeModel.isChecked) {
                select.add(i);
            }
        }
        TagItemAdapter gradeAdapter = new TagItemAdapter(firstLevelTags);
        gradeAdapter.setSelectedList(select);
        firstTagsLayout.setAdapter(gradeAdapter);

        if (!CollectionUtils.isEmpty(selectedSet)) {
            findViewById(R.id.other_tag).setVisibility(View.VISIBLE);
            // 显示已经有的 tag
            TagItemAdapter selectedAdapter = new TagItemAdapter(chosenTags);
            selectedAdapter.selectAll();
            chooseTagsLayout.setAdapter(selectedAdapter);

            // No id matched any grade, so the chosen row is empty and the lower section is hidden
            // again.
            if (select.isEmpty()) {
                findViewById(R.id.other_tag).setVisibility(View.GONE);
            } else {
                // 加载第一级 tag 列表
                Integer selectedPosition = select.iterator().next();
                List<KnowledgeModel> knowledgeModels = grades.get(selectedPosition).knowledges;
                List<TagItemBO> knowledgeTagItems1 = new ArrayList<>();
                Set<Integer> select1 = new HashSet<>();
                for (int j = 0; j < knowledgeModels.size(); j++) {
                    KnowledgeModel model = knowledgeModels.get(j);
                    knowledgeTagItems1.add(factory.create(model));
                    if (model.isChecked) {
                        select1.add(j);
                    }
                }

                // Each checked level-1 position gets a new adapter over the same item list, with
                // only that position selected. Each pass replaces the row's adapter and the
                // grade's cache entries, so row 1 shows the last pass.
                for (Integer selectedPosition1 : select1) {
                    // 加载第二级 tag 列表
                    TagItemAdapter level1Adapter = new TagItemAdapter(knowledgeTagItems1);
                    level1Adapter.setSelectedList(selectedPosition1);
                    knowledgeTags1Layout.setAdapter(level1Adapter);
                    knowledgeTags1Layout.setVisibility(View.VISIBLE);
                    if (!CollectionUtils.isEmpty(select)) {
                        level1Adapters.put(gradeAdapter.getItem(selectedPosition), level1Adapter);
                        level1Selections.put(gradeAdapter.getItem(selectedPosition), Collections.singleton(selectedPosition1));
                    }
                    List<KnowledgeModel> knowledgeModels2 = knowledgeModels.get(selectedPosition1).childrenKnowledges;
                    List<TagItemBO> knowledgeTagItems2 = new ArrayList<>();
                    Set<Integer> select2 = new HashSet<>();
                    for (int i = 0; i < knowledgeModels2.size(); i++) {
                        KnowledgeModel model = knowledgeModels2.get(i);
                        knowledgeTagItems2.add(factory.create(model));
                        if (model.isChecked) {
                            select2.add(i);
                        }
                    }

                    // Same per level-2 position, with the cache entries keyed by the level-1 item
                    // of the current pass.
                    for (Integer selectedPosition2 : select2) {
                        // 加载第三级 tag 列表
                        TagItemAdapter level2Adapter = new TagItemAdapter(knowledgeTagItems2);
                        level2Adapter.setSelectedList(selectedPosition2);
                        knowledgeTags2Layout.setAdapter(level2Adapter);
                        knowledgeTags2Layout.setVisibility(View.VISIBLE);
                        if (!CollectionUtils.isEmpty(select1)) {
                            level2Adapters.put(level1Adapter.getItem(selectedPosition1), level2Adapter);
                            level2Selections.put(level1Adapter.getItem(selectedPosition1), Collections.singleton(selectedPosition2));
                        }
                        List<KnowledgeModel> knowledgeModels3 = knowledgeModels2.get(selectedPosition2).childrenKnowledges;
                        List<TagItemBO> knowledgeTagItems3 = new ArrayList<>();
                        Set<Integer> select3 = new HashSet<>();
                        for (int i = 0; i < knowledgeModels3.size(); i++) {
                            KnowledgeModel model = knowledgeModels3.get(i);
                            knowledgeTagItems3.add(factory.create(model));
                            if (model.isChecked) {
                                select3.add(i);
                            }
                        }

                        // Level 3 keeps the whole set of checked positions, since that row allows
                        // several picks.
                        TagItemAdapter level3Adapter = new TagItemAdapter(knowledgeTagItems3);
                        level3Adapter.setSelectedList(select3);
                        knowledgeTags3Layout.setAdapter(level3Adapter);
                        knowledgeTags3Layout.setVisibility(View.VISIBLE);
                        if (!CollectionUtils.isEmpty(select2)) {
                            level3Adapters.put(level2Adapter.getItem(selectedPosition2), level3Adapter);
                            level3Selections.put(level2Adapter.getItem(selectedPosition2), select3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the id of the tapped row. Grade, level-1 and level-2 taps show the row below,
     * from a cached or a new adapter. Level-3 taps add the tag to chosenTags or remove it, and
     * taps on the chosen row only re-check the chip. Every branch returns false.
     */
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        int parentId = parent.getId();
        if (parentId == R.id.first_tags) {
            // 如果是年级 tag，重置之前选的 tag，显示第一级 tag
            clearCaches();
            chosenTags.clear();
            // 显示已经有的 tag
            TagItemAdapter selectedAdapter = new TagItemAdapter(chosenTags);
            chooseTagsLayout.setAdapter(selectedAdapter);

            TagItemBO gradeBO = (TagItemBO) firstTagsLayout.getAdapter().getItem(position);
            // A position in the grade row equals the index in grades, because both were filled in
            // the same order.
            List<KnowledgeModel> knowledgeModels = grades.get(position).knowledges;
            TagItemFactory factory = new TagItemFactory();
            List<TagItemBO> knowledgeTagItems = new ArrayList<>();
            for (KnowledgeModel model : knowledgeModels) {
                knowledgeTagItems.add(factory.create(model));
            }
            TagItemAdapter level1Adapter = level1Adapters.get(gradeBO);
            if (null == level1Adapter) {
                level1Adapter = new TagItemAdapter(knowledgeTagItems);
                knowledgeTags1Layout.setAdapter(level1Adapter);
                level1Adapters.put(gradeBO, level1Adapter);
            } else {
                level1Adapter.setSelectedList(level1Selections.get(gradeBO));
                knowledgeTags1Layout.setAdapter(level1Adapter);
            }
            findViewById(R.id.other_tag).setVisibility(View.VISIBLE);
            // The lower rows stay hidden until a level-1 item is tapped.
            knowledgeTags2Layout.setVisibility(View.GONE);
            knowledgeTags3Layout.setVisibility(View.GONE);
        } else if (parentId == R.id.knowledge_tags_1) {
            TagItemBO tagItemBO = (TagItemBO) knowledgeTags1Layout.getAdapter().getItem(position);
            // Row 2's items are taken from the tapped level-1 item's children list.
            List<TagItemBO> level2Items = tagItemBO.children;
            TagItemAdapter level2Adapter = level2Adapters.get(tagItemBO);
            if (null == level2Adapter) {
                level2Adapter = new TagItemAdapter(level2Items);
                knowledgeTags2Layout.setAdapter(level2Adapter);
                level2Adapters.put(tagItemBO, level2Adapter);
            } else {
                // A cached adapter is put back with the selection that the row-2 listener saved
                // for this item.
                level2Adapter.setSelectedList(level2Selections.get(tagItemBO));
                knowledgeTags2Layout.setAdapter(level2Adapter);
            }
            knowledgeTags2Layout.setVisibility(View.VISIBLE);
            Set<Integer> select = level2Selections.get(tagItemBO);
            // Row 2 holds at most one pick, so its first position is the pick. If this item had a
            // level-2 pick, row 3 is reopened for it; otherwise row 3 is hidden.
            if (!CollectionUtils.isEmpty(select)) {
                Integer selectedPosition = select.iterator().next();
                TagItemBO level2Item = (TagItemBO) knowledgeTags2Layout.getAdapter().getItem(selectedPosition);
                Set<Integer> select1 = level3Selections.get(level2Item);
                TagItemAdapter level3Adapter = level3Adapters.get(level2Item);
                if (null == level3Adapter) {
                    level3Adapter = new TagItemAdapter(level2Item.children);
                    level3Adapters.put(level2Item, level3Adapter);
                }
                if (!CollectionUtils.isEmpty(select1)) {
                    level3Adapter.setSelectedList(select1);
                    knowledgeTags3Layout.setAdapter(level3Adapter);
                    knowledgeTags3Layout.setVisibility(View.VISIBLE);
                } else {
                    // Clears any positions the cached adapter still carries, so row 3 shows
                    // nothing selected.
                    level3Adapter.setSelectedList(new HashSet<Integer>());
                    knowledgeTags3Layout.setAdapter(level3Adapter);
                    knowledgeTags3Layout.setVisibility(View.VISIBLE);
                }
                // Posting defers the scroll to a later turn of the main thread, after the
                // visibility change has been laid out, so getTop() gives the row's new position.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, knowledgeTags3Layout.getTop());
                    }
                });
            } else {
                knowledgeTags3Layout.setVisibility(View.GONE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, knowledgeTags2Layout.getTop());
                    }
                });
            }
        } else if (parentId == R.id.knowledge_tags_2) {
            TagItemBO tagItemBO = (TagItemBO) knowledgeTags2Layout.getAdapter().getItem(position);
            List<TagItemBO> level3Items = tagItemBO.children;
            // Row 3 is cached per level-2 item and reused with its saved selection, so earlier
            // picks reappear when the user returns to that item.
            TagItemAdapter level3Adapter = level3Adapters.get(tagItemBO);
            if (null == level3Adapter) {
                level3Adapter = new TagItemAdapter(level3Items);
                knowledgeTags3Layout.setAdapter(level3Adapter);
                level3Adapters.put(tagItemBO, level3Adapter);
            } else {
                level3Adapter.setSelectedList(level3Selections.get(tagItemBO));
                knowledgeTags3Layout.setAdapter(level3Adapter);
            }
            knowledgeTags3Layout.setVisibility(View.VISIBLE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, knowledgeTags3Layout.getTop());
                }
            });
        } else if (parentId == R.id.knowledge_tags_3) {
            TagItemBO tagItemBO = (TagItemBO) knowledgeTags3Layout.getAdapter().getItem(position);
            // The chip's checked state decides whether the tap adds the tag or removes it.
            boolean checked = ((TagView) view).isChecked();
            if (!checked) {
                // Matches on title and code rather than on object identity, so a tag built at load
                // by a separate factory.create call can be removed through its row counterpart.
                // The break ends the loop right after remove, since going on iterating would throw
                // ConcurrentModificationException.
                for (TagItemBO tagItem : chosenTags) {
                    if (tagItem.title.equals(tagItemBO.title) && tagItem.code.equals(tagItemBO.code)) {
                        chosenTags.remove(tagItem);
                        break;
                    }
                }
            } else if (!chosenTags.contains(tagItemBO)) {
                chosenTags.add(tagItemBO);
            }
            TagItemAdapter selectedAdapter = new TagItemAdapter(chosenTags);
            selectedAdapter.selectAll();
            chooseTagsLayout.setAdapter(selectedAdapter);
        } else if (parentId == R.id.choose_tags) {
            ((TagView) view).setChecked(true);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // With nothing chosen, a save tap only shows a toast. Otherwise the picks go back under
        // resultTag with RESULT_OK and the screen closes.
        if (v.getId() == R.id.tv_save && CollectionUtils.isEmpty(chosenTags)) {
            ToastUtils.show(this, "请选择知识点");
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
        // Drops the cached adapters and their TagItemBO keys together with the selections.
        clearCaches();
    }

    /**
     * The parent item whose adapter the given row shows, or null if none is cached for it.
     */
    private static TagItemBO parentOf(Map<TagItemBO, TagItemAdapter> adapters, TagFlowLayout row) {
        // Linear scan that compares adapters by identity. Example: after a tap on level-1 item A
        // puts adapter X on row 2, parentOf(level2Adapters, row 2) finds X and returns A.
        for (Map.Entry<TagItemBO, TagItemAdapter> entry : adapters.entrySet()) {
            if (entry.getValue() == row.getAdapter()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Empties all six maps together, so the adapter and selection caches stay in step; it is
     * called on a grade tap and in onDestroy.
     */
    private void clearCaches() {
        level1Adapters.clear();
        level2Adapters.clear();
        level3Adapters.clear();
        level1Selections.clear();
        level2Selections.clear();
        level3Selections.clear();
    }
}

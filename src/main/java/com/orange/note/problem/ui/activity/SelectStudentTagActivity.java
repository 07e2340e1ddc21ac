/*
 * Lets the user pick student tags from grouped lists and returns the picks to the caller. initView
 * builds the list, then initTagData parses studentJson into one GradeTagBO per group for
 * SelectStudentTagAdapter, whose tag clicks arrive at onTagClick. onTagClick keeps selectedTags in
 * step with each tag's checked state and redraws the top flow layout from it. onClick returns
 * selectedTags with RESULT_OK as the "resultTag" Parcelable list.
 */
package com.orange.note.problem.ui.activity;

import android.content.Intent;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.bo.GradeTagBO;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.ui.adapter.SelectStudentTagAdapter;
import com.orange.note.problem.ui.adapter.TagAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 标签选择页
 */
@Route(path = "/problem/select_student_tag")
public class SelectStudentTagActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnTagClickListener {
    private SelectStudentTagAdapter adapter;
    @Autowired(name = "studentJson")
    String studentJson;
    private SparseArray<TagAdapter> tagAdapters = new SparseArray<>();
    private SparseArray<Set<Integer>> selectedIndexes = new SparseArray<>();

    private TagFlowLayout tagFlowLayout;
    /**
     * Holds tags in the order they were first checked and feeds both the top flow layout and the
     * returned result. The contains check keeps out duplicates.
     */
    private ArrayList<TagItemBO> selectedTags = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.problem_select_student_tag;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_select_student_tag);
    }

    @Override
    protected void initView() {
        tagFlowLayout = findViewById(R.id.select_tags);
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SelectStudentTagAdapter();
        adapter.setTagClickListener(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // This runs last because initTagData writes into adapter, which must already exist.
        initTagData();
    }

    /**
     * Maps each parsed group to a GradeTagBO, and each key/value child to a TagItemBO with code =
     * key and title = value, keeping order. For example, two groups with three and one children
     * give two GradeTagBOs holding three and one tags. The loops need the parsed list and every
     * childrenCommonBean to be non-null.
     */
    private void initTagData() {
        // The TypeToken keeps the generic element type, so Gson reads the JSON array as
        // GradeChildrenTagsModel objects rather than untyped maps.
        Type type = new TypeToken<List<NewTagModel.GradeChildrenTagsModel>>() {}.getType();
        List<NewTagModel.GradeChildrenTagsModel> tagsModels = JsonUtils.fromJson(studentJson, type);
        List<GradeTagBO> tagBOList = new ArrayList<>();
        for (NewTagModel.GradeChildrenTagsModel childrenTags : tagsModels) {
            GradeTagBO gradeTagBO = new GradeTagBO();
            List<TagItemBO> tagItemBOS = new ArrayList<>();
            for (NewTagModel.ChildrenCommonModel childrenCommonModel : childrenTags.childrenCommonBean) {
                TagItemBO tagItemBO = new TagItemBO();
                tagItemBO.code = childrenCommonModel.key;
                tagItemBO.title = childrenCommonModel.value;
                tagItemBOS.add(tagItemBO);
            }
            gradeTagBO.tags = tagItemBOS;
            tagBOList.add(gradeTagBO);
        }
        adapter.addData(tagBOList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the save button with an empty selection is blocked. Every other click, including
        // save with at least one tag, returns the current selection and closes the page.
        if (id == R.id.tv_save && CollectionUtils.isEmpty(selectedTags)) {
            ToastUtils.showShortToast(SelectStudentTagActivity.this, "请选择学生");
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("resultTag", selectedTags);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tagAdapters.clear();
        selectedIndexes.clear();
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        TagView v = (TagView) view;
        TagFlowLayout flowLayout = (TagFlowLayout) parent;
        TagItemBO tagItemBO = (TagItemBO) flowLayout.getAdapter().getItem(position);
        // The selection follows the view's checked state rather than toggling, so a repeated call
        // with the same state leaves selectedTags unchanged.
        if (v.isChecked()) {
            if (!selectedTags.contains(tagItemBO)) {
                selectedTags.add(tagItemBO);
            }
        } else {
            selectedTags.remove(tagItemBO);
        }
        // A new TagAdapter is built from the whole selection on each click, so the top layout
        // shows exactly selectedTags in insertion order.
        TagAdapter adapter = new TagAdapter(selectedTags);
        adapter.init();
        tagFlowLayout.setAdapter(adapter);
        return true;
    }

}

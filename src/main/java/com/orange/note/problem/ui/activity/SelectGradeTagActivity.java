/*
 * A two-level grade picker that returns the chosen sub-grade tags. The first row holds three fixed
 * stage labels. Tapping one shows that stage's children, parsed from gradeJson, in the second row.
 * Each child checked there is added to selectedTags, which the third row mirrors. Second-row
 * adapters are cached per stage in firstLevelAdapters, and onSelected stores their selections in
 * selectedSecondTags, so going back to a stage restores its earlier checks. Save returns
 * selectedTags under "resultTag" with RESULT_OK.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.converter.GradeTagConverter;
import com.orange.note.problem.http.model.GradeModel;
import com.orange.note.problem.ui.adapter.TagItemAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Route(path = "/problem/select_grade_tag")
public class SelectGradeTagActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnTagClickListener, TagFlowLayout.OnSelectListener {

    private TagFlowLayout firstTags, secondTags, chooseTags;
    /**
     * Keyed by first-row position; an adapter is made on the first tap of a stage and reused
     * afterwards.
     */
    private SparseArray<TagItemAdapter> firstLevelAdapters = new SparseArray<>();
    /**
     * Selected second-row positions per first-row position, written by onSelected.
     */
    private SparseArray<Set<Integer>> selectedSecondTags = new SparseArray<>();
    /**
     * Children picked across all stages, in tap order; the contains check keeps an item from being
     * added twice.
     */
    private ArrayList<TagItemBO> selectedTags = new ArrayList<>();

    @Autowired(name = "gradeJson")
    String gradeJson;
    private List<GradeModel> grades;

    @Override
    public int getLayoutResId() {
        return R.layout.problem_select_grade_tag;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_select_grade_tag);
    }

    @Override
    protected void initViews() {
        firstTags = findViewById(R.id.first_tags);
        // Only one stage can be selected at a time.
        firstTags.setMaxSelectCount(1);
        firstTags.setOnTagClickListener(this);
        chooseTags = findViewById(R.id.choose_tags);
        chooseTags.setOnTagClickListener(this);
        secondTags = findViewById(R.id.second_tags);
        secondTags.setOnTagClickListener(this);
        secondTags.setOnSelectListener(this);
        secondTags.setCancelLast(true);
        TextView save = findViewById(R.id.tv_save);
        save.setOnClickListener(this);

        List<TagItemBO> gradeItems = new ArrayList<>();
        TagItemBO item1 = new TagItemBO();
        item1.title = "小学";
        gradeItems.add(item1);
        TagItemBO item2 = new TagItemBO();
        item2.title = "初中";
        gradeItems.add(item2);
        TagItemBO item3 = new TagItemBO();
        item3.title = "高中";
        gradeItems.add(item3);
        TagItemAdapter gradeAdapter = new TagItemAdapter(gradeItems);
        firstTags.setAdapter(gradeAdapter);
        Type type = new TypeToken<List<GradeModel>>() {
        }.getType();
        // onTagClick indexes grades by first-row position, so entry 0 must belong to the first
        // label, entry 1 to the second, and so on.
        grades = JsonUtils.fromJson(gradeJson, type);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        int id = parent.getId();
        if (id == R.id.first_tags) {
            // This throws when gradeJson has fewer entries than the tapped position needs.
            GradeModel grade = grades.get(position);
            GradeTagConverter converter = new GradeTagConverter();
            List<TagItemBO> itemBOS = new ArrayList<>();
            // Built on every tap, but used only when no adapter is cached yet for this stage.
            for (GradeModel model : grade.childrenGrade) {
                itemBOS.add(converter.convert(model));
            }
            TagItemAdapter adapter = firstLevelAdapters.get(position);
            if (adapter == null) {
                adapter = new TagItemAdapter(itemBOS);
                secondTags.setAdapter(adapter);
                firstLevelAdapters.put(position, adapter);
            } else {
                // Reapply the second-level selection remembered for this grade
                adapter.restoreSelected(selectedSecondTags.get(position));
                secondTags.setAdapter(adapter);
            }
            // Makes the lower rows visible once any stage has been tapped.
            findViewById(R.id.other_tag).setVisibility(View.VISIBLE);
        } else if (id == R.id.second_tags) {
            TagItemBO item = (TagItemBO) secondTags.getAdapter().getItem(position);
            // The tag's checked state after the tap decides the change. Tapping child A then B
            // gives A, B; tapping A again leaves B.
            if (((TagView) view).isChecked()) {
                if (!selectedTags.contains(item)) {
                    selectedTags.add(item);
                }
            } else {
                selectedTags.remove(item);
            }
            // The third row is rebuilt from selectedTags on every change so that it always matches
            // the list.
            TagItemAdapter selectedAdapter = new TagItemAdapter(selectedTags);
            selectedAdapter.refresh();
            chooseTags.setAdapter(selectedAdapter);
        } else if (id == R.id.choose_tags) {
            ((TagView) view).setChecked(true);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only tv_save gets this listener in initViews. An empty selection is refused with a
        // toast; otherwise the picked tags go back to the caller.
        if (v.getId() == R.id.tv_save && CollectionUtils.isEmpty(selectedTags)) {
            ToastUtils.showShortToast(this, "请选择适用年级");
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("resultTag", selectedTags);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached adapters and remembered selections together with the screen.
        firstLevelAdapters.clear();
        selectedSecondTags.clear();
    }

    @Override
    public void onSelected(Set<Integer> selectPosSet) {
        // Saves the second-level selection under the grade whose row is shown, so that a later
        // click on the same grade restores it. The row stays shown when its grade is tapped off,
        // and the first-level selection is then empty.
        int index = firstLevelAdapters.indexOfValue((TagItemAdapter) secondTags.getAdapter());
        // indexOfValue compares by reference, so only an adapter taken from the cache is found;
        // otherwise nothing is saved.
        if (index < 0) {
            return;
        }
        // For example, while the second stage's adapter is shown, index points at key 1 and the
        // set is stored under 1.
        selectedSecondTags.put(firstLevelAdapters.keyAt(index), selectPosSet);
    }
}

/*
 * Lets the user pick the classes and tags that students are filtered by. loadFilterData parses two
 * JSON strings from the route into classList and tagList, and entries whose isChecked is 1 are
 * preselected in the adapters built by initView. Confirming stores the chosen class ids, tag ids
 * and class name in AppConfig and closes the screen. Only the tag layout has a click listener, and
 * it keeps the entry with tagId -9 (all) from being selected together with other tags.
 */
package com.orange.note.home.ui.activity;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.AppConfig;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.TagModel;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * description： 学生过滤
 */

@Route(path = "/home/student_filter")
public class StudentFilterActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnTagClickListener {

    /**
     * JSON array of class entries from the launching Intent, parsed in loadFilterData.
     */
    @Autowired(name = "classTagString")
    String classTagString;

    /**
     * JSON array of tag entries, parsed the same way as the classes.
     */
    @Autowired(name = "studentTagString")
    String studentTagString;

    private TagFlowLayout classTagsLayout;
    private TagFlowLayout moreTagsLayout;
    private com.orange.note.home.ui.adapter.ClassAdapter classAdapter;
    private com.orange.note.home.ui.adapter.TagAdapter tagAdapter;

    private List<ClassModel> classList = new ArrayList<>();
    private List<TagModel> tagList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.home_activity_student_filter;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.home_student_filter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadFilterData uses classAdapter and tagAdapter, which initView assigns, so both must
        // exist before this call.
        loadFilterData();
    }

    private void loadFilterData() {
        List<ClassModel> classModels = JsonUtils.fromJson(classTagString, new TypeToken<List<ClassModel>>() {
        }.getType());
        // Collects the positions of entries flagged isChecked == 1 as the initial selection; flags
        // [0, 1, 0] give {1}.
        Set<Integer> initCheckedList = new HashSet<>();
        for (int i = 0; i < classModels.size(); i++) {
            if (classModels.get(i).isChecked == 1) {
                initCheckedList.add(i);
            }
        }
        classList.clear();
        classList.addAll(classModels);
        // The preset selection is handed to the adapter along with the new list before the layout
        // is refreshed.
        classAdapter.setSelectedList(initCheckedList);
        classAdapter.notifyDataChanged();

        List<TagModel> tagModels = JsonUtils.fromJson(studentTagString, new TypeToken<List<TagModel>>() {
        }.getType());
        // A fresh set for the tags, so class positions do not carry over into the tag selection.
        initCheckedList = new HashSet<>();
        for (int i = 0; i < tagModels.size(); i++) {
            if (tagModels.get(i).isChecked == 1) {
                initCheckedList.add(i);
            }

        }
        tagList.clear();
        tagList.addAll(tagModels);
        tagAdapter.setSelectedList(initCheckedList);
        tagAdapter.notifyDataChanged();
    }

    @Override
    protected void initView() {
        classTagsLayout = findViewById(R.id.class_tags);
        moreTagsLayout = findViewById(R.id.more_tags);

        classAdapter = new com.orange.note.home.ui.adapter.ClassAdapter(classList);
        classTagsLayout.setAdapter(classAdapter);

        tagAdapter = new com.orange.note.home.ui.adapter.TagAdapter(tagList);
        moreTagsLayout.setAdapter(tagAdapter);

        // Class chips get no tap listener; only tag taps go through onTagClick's handling of the
        // all entry versus specific tags.
        moreTagsLayout.setOnTagClickListener(this);

        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            String classIds = getSelectedClassIds();
            // At least one class is required; tags may be left unselected, in which case null is
            // stored for FILTER_TAG_IDS.
            if (TextUtils.isEmpty(classIds)) {
                ToastUtils.show(this, "请输入选择学生班级");
                return;
            }

            String tagIds = getSelectedTagIds();

            AppConfig.put(AppConfig.FILTER_CLASS_IDS, classIds);
            AppConfig.put(AppConfig.FILTER_TAG_IDS, tagIds);

            // This set is non-empty here because an empty selection already returned above; only
            // the first index its iterator yields decides the stored class name.
            Set<Integer> classIndexs = classTagsLayout.getSelectedList();
            int classIndex = classIndexs.iterator().next();
            ClassModel checkedClass = classAdapter.getItem(classIndex);
            // classId -9 is the all-classes entry, so a null name is stored instead of its label.
            if (checkedClass.classId == -9) {//全部
                AppConfig.put(AppConfig.FILTER_CLASS_NAME, (String) null);
            } else {
                AppConfig.put(AppConfig.FILTER_CLASS_NAME, checkedClass.className);
            }

            finish();
        }
    }

    /**
     * Builds the comma-joined classId string, so selected classIds 3 and 7 give "3,7"; returns
     * null when nothing is selected.
     */
    public String getSelectedClassIds() {
        StringBuilder builder = new StringBuilder();
        Set<Integer> checkedList = classTagsLayout.getSelectedList();
        if (CollectionUtils.isEmpty(checkedList)) {
            return null;
        }
        ClassModel model;
        for (Integer index : checkedList) {
            model = classAdapter.getItem(index);
            builder.append(model.classId).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Same joining, over the selected tags' tagId values.
     */
    public String getSelectedTagIds() {
        StringBuilder builder = new StringBuilder();
        Set<Integer> checkedList = moreTagsLayout.getSelectedList();
        if (CollectionUtils.isEmpty(checkedList)) {
            return null;
        }
        TagModel model;
        for (Integer index : checkedList) {
            model = tagAdapter.getItem(index);
            builder.append(model.tagId).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // Stays false except when the -9 entry is tapped and its view is not checked, in which
        // case true is returned.
        boolean result = false;
        if (parent.getId() == R.id.more_tags) {
            TagModel model = tagAdapter.getItem(position);
            if (model.tagId == -9) {//全部
                // For tagId -9 with a checked view, every other tag gets isChecked 0. doSelect(i) is
                // called on each of those whose view is checked.
                boolean isChecked = ((TagView) view).isChecked();
                if (isChecked) {
                    for (int i = 0; i < tagAdapter.getCount(); i++) {
                        TagModel otherTag = tagAdapter.getItem(i);
                        if (otherTag.tagId != -9) {
                            // Clears the flag on the model as well as deselecting its chip, so the
                            // tag data matches the view.
                            otherTag.isChecked = 0;
                            if (((TagView) moreTagsLayout.getChildAt(i)).isChecked()) {
                                moreTagsLayout.doSelect(i);
                            }
                        }
                    }
                } else {
                    result = true;
                }
            } else {//用户标签
                // Clicking any other tag calls doSelect on the -9 entry if its view is checked, then
                // stops at the first -9 found.
                for (int i = 0; i < tagAdapter.getCount(); i++) {
                    TagModel tag = tagAdapter.getItem(i);
                    if (tag.tagId == -9) {
                        if(((TagView) moreTagsLayout.getChildAt(i)).isChecked()) {
                            moreTagsLayout.doSelect(i);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }
}

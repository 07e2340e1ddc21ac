/*
 * Filter screen for a teacher's wrong-question list. It loads all teacher tags through FilterVM
 * and shows the full or a reduced list depending on a persisted show-all flag. Rows can open
 * grade, knowledge or question-type pickers; their results are converted and written into the
 * matching row's children. Confirm posts the adapter's query map over RxBus as
 * FILTER_PROBLEM_SUCCESS and then closes. teacherTagModel, filled by the load observer, is read by
 * the pickers and by the show-all toggle.
 */
package com.orange.note.problem.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.converter.TagConverter;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.http.model.AllTeacherTagModel;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.ui.adapter.TeacherFilterTagListAdapter;
import com.orange.note.problem.vm.FilterVM;
import com.orange.note.tagview.BaseTagAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/problem/teacher_filter")
public class TeacherFilterActivity extends BaseActivity2 implements
        View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, TeacherFilterTagListAdapter.OnFilterTagListener {

    private TeacherFilterTagListAdapter tagAdapter;
    private FilterVM filterVM;
    /**
     * Full tag data from the last successful load; the adapter holds only the filtered subset of
     * its tagsList.
     */
    private AllTeacherTagModel teacherTagModel;

    /**
     * Request codes for the three pickers; they only need to differ so that onActivityResult can
     * route each result.
     */
    private final int REQUEST_GRADE_LEVEL = 0xF01D;

    private final int REQUEST_KNOWLEDGE = 0xF01E;

    private final int REQUEST_QUESTION_TYPE = 0xF02B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterVM = ViewModelProviders.of(this).get(FilterVM.class);

        // Shows the loaded tags filtered by the persisted KEY_SHOW_ALL_TAGS flag, replacing
        // whatever the adapter held.
        filterVM.allTagResult.observe(this, new Observer<Result2<AllTeacherTagModel>>() {
            @Override
            public void onChanged(@Nullable Result2<AllTeacherTagModel> allTeacherTagModelResource) {
                hideLoading();
                if (allTeacherTagModelResource != null) {
                    Throwable throwable = allTeacherTagModelResource.getError();
                    // A failed load only shows the message and leaves teacherTagModel and the list
                    // unchanged.
                    if (throwable != null) {
                        ToastUtils.show(TeacherFilterActivity.this, throwable.getMessage());
                    } else {
                        teacherTagModel = allTeacherTagModelResource.getData();
                        boolean isAll = AppConfig.getBoolean(AppConfig.KEY_SHOW_ALL_TAGS);
                        List<NewTagModel> showList = filterVM.filterTags(teacherTagModel.tagsList, isAll);
                        tagAdapter.getData().clear();
                        tagAdapter.getData().addAll(showList);
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Loading is shown before the request and hidden by the observer on both success and
        // failure.
        showLoading();
        filterVM.queryAllTeacherTags();
    }

    @Override
    protected void initView() {

        findViewById(R.id.tv_confirm).setOnClickListener(this);
        RecyclerView tags = findViewById(R.id.rv_tag);
        // The load observer writes into this adapter, so it has to exist before allTagResult
        // delivers.
        tagAdapter = new TeacherFilterTagListAdapter();
        tags.setLayoutManager(new LinearLayoutManager(this));
        tags.setAdapter(tagAdapter);
        // The adapter reports tag-row taps through onTagSelected and taps on the tv_more child
        // view through onItemChildClick.
        tagAdapter.setFilterListener(this);
        tagAdapter.setOnItemChildClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_filter;
    }

    /**
     * 设置标题
     */
    @Override
    public String getTitleText() {
        return getString(R.string.problem_filter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            // A null query map leaves the screen open without posting anything.
            Map<String, String> data = tagAdapter.getQueryMap();
            if (data != null) {
                Intent intent = new Intent();
                intent.setAction("FILTER_PROBLEM_SUCCESS");
                // The map is cast to Serializable so it can travel as an Intent extra under the
                // TAGS key.
                intent.putExtra("TAGS", (Serializable) data);
                RxBus.getInstance().post(intent);
                finish();
            }
        }
    }

    /*
     * 标签点击的回调
     * */
    @Override
    public void onTagSelected(String tagCode) {
        // Codes other than the three cases below are ignored.
        switch (tagCode) {
            // The grade picker receives all grades as JSON and answers with REQUEST_GRADE_LEVEL.
            case "problemGradeLevel":
                //年级
                ARouter.getInstance().build("/problem/select_grade_tag")
                        .withString("gradeJson", JsonUtils.toJson(teacherTagModel.grades))
                        .navigation(this, REQUEST_GRADE_LEVEL);
                break;
            case "problemKnowledge":
                //知识点
                BaseTagAdapter<NewTagModel.ChildrenTagModel> knowledgeAdapter = tagAdapter.tagAdapters.get("problemKnowledge");
                // The current selection comes from the adapter's per-tag adapter, so the picker
                // opens with what is already chosen; without that adapter nothing opens.
                if (knowledgeAdapter != null) {
                    ARouter.getInstance().build("/problem/select_knowledge_tag")
                            .withString("selectedString", knowledgeAdapter.getSelectedIds())
                            .withString("knowledgeJson", JsonUtils.toJson(teacherTagModel.knowledges))
                            .navigation(this, REQUEST_KNOWLEDGE);
                }
                break;

            case "problemQuestionType":
                //题型
                NewTagModel questionTypeTag = null;
                // Searches the full tagsList, not only the displayed rows, and does nothing if the
                // question-type tag is absent.
                for (NewTagModel tag : teacherTagModel.tagsList) {
                    if ("problemQuestionType".equals(tag.tagCode)) {
                        questionTypeTag = tag;
                        break;
                    }
                }
                if (questionTypeTag == null) {
                    return;
                }
                ARouter.getInstance().build("/problem/select_question_type_tag")
                        .withString("questionTypeJson", JsonUtils.toJson(questionTypeTag.gradeChildrenTags))
                        .navigation(this, REQUEST_QUESTION_TYPE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling a picker keeps the row's previous children.
        if (requestCode == REQUEST_GRADE_LEVEL && resultCode == RESULT_OK) {
            handleTagResult(data, "problemGradeLevel");
        } else if (requestCode == REQUEST_KNOWLEDGE && resultCode == RESULT_OK) {
            handleTagResult(data, "problemKnowledge");
        } else if (requestCode == REQUEST_QUESTION_TYPE && resultCode == RESULT_OK) {
            handleTagResult(data, "problemQuestionType");
        }
    }

    /**
     * 处理知识点、年级和题型返回的数据
     */
    private void handleTagResult(@Nullable Intent data, String tagCode) {
        if (data != null) {
            // Each TagItemBO from the picker is converted in order into the child type the adapter
            // displays.
            List<TagItemBO> tags = data.getParcelableArrayListExtra("resultTag");
            List<NewTagModel.ChildrenTagModel> resultList = new ArrayList<>();
            TagConverter<TagItemBO, NewTagModel.ChildrenTagModel> tagConverter = new TagConverter<>();
            for (TagItemBO resultTag : tags) {
                NewTagModel.ChildrenTagModel tag = tagConverter.convert(resultTag);
                resultList.add(tag);
            }
            // The lookup runs over the adapter's displayed rows, so a result for a row hidden by
            // the show-all filter is dropped; a match has its children replaced wholesale, not
            // merged.
            NewTagModel targetTag = findTagModel(tagAdapter.getData(), tagCode);
            if (targetTag != null) {
                targetTag.childrenTags = resultList;
                tagAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the first row whose tagCode equals the given code, or null; calling equals on the
     * argument tolerates rows with a null tagCode.
     */
    private NewTagModel findTagModel(List<NewTagModel> allTags, String tagCode) {
        for (NewTagModel tag : allTags) {
            if (tagCode.equals(tag.tagCode)) {
                return tag;
            }
        }
        return null;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // tv_more toggles the persisted show-all flag and rebuilds the list from teacherTagModel
        // with the new value, so the choice also applies to the next load.
        if (view.getId() == R.id.tv_more) {
            boolean isFilterAll = AppConfig.getBoolean(AppConfig.KEY_SHOW_ALL_TAGS);
            AppConfig.putBoolean(AppConfig.KEY_SHOW_ALL_TAGS, !isFilterAll);
            // The flag is read back after writing, and that stored value drives both the arrow
            // icon (top when expanded, bottom when collapsed) and the filter.
            isFilterAll = AppConfig.getBoolean(AppConfig.KEY_SHOW_ALL_TAGS);
            if (isFilterAll) {
                //展开全部
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.problem_arrow_top), null, null, null);
            } else {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.problem_arrow_bottom), null, null, null);
            }

            List<NewTagModel> showList = filterVM.filterTags(teacherTagModel.tagsList, isFilterAll);
            tagAdapter.getData().clear();
            tagAdapter.getData().addAll(showList);
            tagAdapter.notifyDataSetChanged();
        }
    }
}

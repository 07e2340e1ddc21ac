/*
 * Lets the user pick one value per filter tag for a student and hands the choice back. onCreate
 * observes FilterVM.studentTagResult, shows loading and asks the view model for studentId's tags.
 * Each result hides loading and either toasts the error or refills tagEntities, which
 * FilterTagAdapter renders. Confirming sends the adapter's selected-tag map both as the activity
 * result and as an RxBus event with action "FILTER_STUDENT_PROBLEM_SUCCESS".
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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.TagEntity;
import com.orange.note.problem.http.model.TagModel;
import com.orange.note.problem.ui.adapter.FilterTagAdapter;
import com.orange.note.problem.vm.FilterVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/problem/student_problem_filter")
public class StudentProblemFilterActivity extends BaseActivity2 implements View.OnClickListener {
    @Autowired(name = "studentId")
    int studentId;
    /**
     * The list is refilled in place on each result, so the instance passed to FilterTagAdapter in
     * initView stays the one that holds the tags.
     */
    List<TagEntity> tagEntities = new ArrayList<>();
    private FilterTagAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FilterVM vm = ViewModelProviders.of(this).get(FilterVM.class);
        // The observer is bound to this activity's lifecycle, so LiveData delivers results only
        // while the activity is at least started. It is registered before queryStudentTags is
        // called.
        vm.studentTagResult.observe(this, new Observer<Result2<TagModel>>() {
            @Override
            public void onChanged(@Nullable Result2<TagModel> tagModelResource) {
                onTagsLoaded(tagModelResource);
            }

            public void onTagsLoaded(@Nullable Result2<TagModel> tagModelResource) {
                hideLoading();
                // A null result is ignored, although loading has already been hidden.
                if (tagModelResource != null) {
                    Throwable error = tagModelResource.getError();
                    if (error != null) {
                        ToastUtils.showShortToast(StudentProblemFilterActivity.this, error.getMessage());
                    } else {
                        TagModel tagModel = tagModelResource.getData();
                        // tags must be non-null; moreTags is optional and is appended after it.
                        // A later delivery replaces the list instead of appending to it.
                        tagEntities.clear();
                        tagEntities.addAll(tagModel.tags);
                        if (tagModel.moreTags != null) {
                            tagEntities.addAll(tagModel.moreTags);
                        }
                        // 默认选中每个标签的第一个值
                        for (TagEntity entity : tagEntities) {
                            // Each tag needs at least one value; an empty valueList throws here.
                            // tagAdapter must already exist, which initView provides.
                            entity.valueList.get(0).isSelected = true;
                        }
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        showLoading();
        vm.queryStudentTags(studentId);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_tag);
        tagAdapter = new FilterTagAdapter(this, tagEntities);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(tagAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_filter;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_filter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            HashMap<String, String> map = tagAdapter.getSelectedTags();
            // A null map leaves the page open with no result and no event.
            if (map != null) {
                Intent intent = new Intent();
                intent.setAction("FILTER_STUDENT_PROBLEM_SUCCESS");
                // HashMap is Serializable, so the selection travels as a Serializable extra under
                // "TAGS".
                intent.putExtra("TAGS", map);
                setResult(RESULT_OK, intent);
                //事件同时需要分发
                RxBus.getDefault().post(intent);
                finish();
            }
        }
    }
}

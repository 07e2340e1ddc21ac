/*
 * Screen for adding a new tag, reached through the "/problem/add_tag" route with a courseType
 * extra. onCreate binds an AddTagVM and observes its tagResult, hiding the loading indicator on
 * each delivery and toasting any error. initView styles the title bar's right button, which
 * carries the save label and, when clicked, returns RESULT_OK to the caller and closes the screen.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.Pair;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.http.model.TagEntity;
import com.orange.note.problem.http.model.TagValueEntity;
import com.orange.note.problem.ui.adapter.TagListAdapter;
import com.orange.note.problem.vm.AddTagVM;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加新标签
 */
@Route(path = "/problem/add_tag")
public class AddTagActivity extends BaseActivity2 {
    TagListAdapter tagAdapter;
    TagValueEntity tagValue;
    private AddTagVM viewModel;

    /**
     * Filled from the "courseType" extra by the ARouter injector; null when the extra is missing.
     */
    @Autowired(name = "courseType")
    String courseType;

    private final int marker = 0b0_11110001_00000001;
    List<TagEntity> tags = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders scopes AddTagVM to this activity, so the same instance and its
        // tagResult survive configuration changes.
        this.viewModel = ViewModelProviders.of(this).get(AddTagVM.class);
        this.viewModel.tagResult.observe(this, new Observer<Result2<Pair<NewTagModel, String>>>() {
            @Override
            public void onChanged(@Nullable Result2<Pair<NewTagModel, String>> result) {
                handleResult(result);
            }

            public void handleResult(@Nullable Result2<Pair<NewTagModel, String>> result) {
                // Hidden before the null check so that a null delivery also clears the loading
                // indicator.
                hideLoading();
                if (result == null) {
                    return;
                }
                Throwable error = result.getError();
                if (error != null) {
                    ToastUtils.showShortToast(AddTagActivity.this, error.getMessage());
                } else {
                    // On success the Pair's first element is the NewTagModel.
                    NewTagModel tagModel = result.getData().first;
                }
            }
        });
    }


    @Override
    protected void initView() {
        rightButton.setBackgroundResource(R.drawable.problem_cg_bg_color_theme1);
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.common_white));
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_add_tag;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_add_tag);
    }

    @Override
    public void onRightClick() {
        // The result carries no data intent, so the caller only learns that save was pressed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public String getRightText() {
        return getString(R.string.problem_save);
    }


}

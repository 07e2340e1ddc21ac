/*
 * Lists subjects decoded from a JSON extra and acts on the one the user taps. The caller passes
 * the list as JSON under "subjectList" and a "fromMine" flag, and ARouter's @Autowired injection
 * fills the two fields. initView decodes the JSON into SubjectModel objects and shows them in a
 * vertical RecyclerView with dividers. A tap either saves the subject id through UserInfoVM, whose
 * result closes the page or toasts an error, or returns the chosen subject as JSON in the
 * "subjectModel" result extra with RESULT_OK.
 */
package com.orange.note.mine.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.mine.R;
import com.orange.note.mine.http.model.SubjectModel;
import com.orange.note.mine.vm.UserInfoVM;

import java.lang.reflect.Type;
import java.util.List;

@Route(path = "/mine/choose_subject")
public class ChooseSubjectActivity extends BaseActivity2 implements BaseQuickAdapter.OnItemClickListener {

    /**
     * The key matches the "subjectList" extra that MineActivity sends, built from its subject
     * list.
     */
    @Autowired(name = "subjectList")
    String subjectListJson;

    /**
     * Stays false when the extra is absent, so such callers get the return-a-result path in
     * onItemClick.
     */
    @Autowired(name = "fromMine")
    boolean fromMine;

    private SubjectAdapter adapter;

    private UserInfoVM viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.mine_activity_grade;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine_subject);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(UserInfoVM.class);
        // Only updateField results arrive here. Each result hides the loading shown in
        // onItemClick, and a success closes the page without setting a result.
        viewModel.fieldResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> resource) {
                hideLoading();
                if (resource != null) {
                    Throwable throwable = resource.getError();
                    if (throwable != null) {
                        ToastUtils.show(ChooseSubjectActivity.this, throwable.getMessage());
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new SubjectAdapter();
        recyclerView.setAdapter(adapter);

        // The anonymous TypeToken subclass keeps the full generic type, List<SubjectModel>, for
        // JsonUtils.fromJson; a plain List class would lose the element type.
        Type type = new TypeToken<List<SubjectModel>>() {
        }.getType();
        List<SubjectModel> subjects = JsonUtils.fromJson(subjectListJson, type);
        adapter.addData(subjects);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The tapped position indexes the same list that was passed to addData in initView.
        SubjectModel subModel = adapter.getData().get(i);
        // Opened from the profile page: save directly; otherwise return the choice to the caller
        if (fromMine) {
            showLoading();
            viewModel.updateField(subModel.subjectId);
        } else {
            // The whole model is serialized, so the caller receives both the subject id and the
            // name under "subjectModel".
            String sub = JsonUtils.toJson(subModel);
            Intent intent = new Intent();
            intent.putExtra("subjectModel", sub);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Binds each SubjectModel to a mine_grade_list_item row; only the subject name is shown.
     */
    private class SubjectAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {


        SubjectAdapter() {
            super(R.layout.mine_grade_list_item);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final SubjectModel item) {
            bindSubjectName(helper, item);
        }

        protected void bindSubjectName(BaseViewHolder helper, SubjectModel subModel) {
            TextView subNameView = helper.getView(R.id.tv_subject);
            subNameView.setText(subModel.subjectName);
        }
    }
}

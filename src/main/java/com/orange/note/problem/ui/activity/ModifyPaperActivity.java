/*
 * Edits a paper's name and content settings. onCreate observes two ModifyPaperVM results and
 * queries the settings for paperId. fillSettings turns the returned entries into selectable tags
 * in a TagFlowLayout and a prefilled name box. Save checks that a tag is selected and a name is
 * entered, then sends the comma-joined tag ids. On success it posts an Intent with action
 * "MODIFY_TEST_PAPER_SUCCESS" carrying the new name on RxBus and closes.
 */
package com.orange.note.problem.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.ModifyPaperModel;
import com.orange.note.problem.http.model.TagValueEntity;
import com.orange.note.problem.ui.adapter.TagAdapter2;
import com.orange.note.problem.vm.ModifyPaperVM;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Route(path = "/problem/modify_paper")
public class ModifyPaperActivity extends BaseActivity2 implements View.OnClickListener {
    @Autowired(name = "paperId")
   String paperId;
    private TagFlowLayout tagLayout;
    private EditText paperNameEdit;
    private TextView timeText;
    private TextView paperNameLabel;
    private ModifyPaperVM viewModel;
    /**
     * Built by fillSettings in the same order handed to TagAdapter2, so the flow layout's selected
     * indices index straight into this list.
     */
    private List<TagValueEntity> tagValues;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ModifyPaperVM.class);
        viewModel.paperSettingResult.observe(this, new Observer<Result2<ModifyPaperModel>>() {
            @Override
            public void onChanged(@Nullable Result2<ModifyPaperModel> modifyPaperModelResource) {
                handleSettingsLoaded(modifyPaperModelResource);
            }
            public void handleSettingsLoaded(@Nullable Result2<ModifyPaperModel> modifyPaperModelResource){
                // Hides the spinner from the query in both the error and the success branch.
                hideLoading();
                if(modifyPaperModelResource != null){
                    Throwable err = modifyPaperModelResource.getError();
                    if(err != null ){
                        ToastUtils.showShortToast(ModifyPaperActivity.this, err.getMessage());
                    }else{
                        ModifyPaperModel model = modifyPaperModelResource.getData();
                        fillSettings(model.contentSettings);
                    }
                }
            }
            });
        viewModel.saveResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(@Nullable Result2<Object> objectResource) {
                handleSaveResult(objectResource);
            }
            public void handleSaveResult(@Nullable Result2<Object> objectResource){
                hideLoading();
                if(objectResource != null){
                    Throwable err = objectResource.getError();
                    if(err != null ){
                        ToastUtils.showShortToast(ModifyPaperActivity.this, err.getMessage());
                    }else{
                        ToastUtils.showShortToast(ModifyPaperActivity.this,"修改成功");
                        // Other screens get the new name through RxBus; it is read from the edit
                        // box at the time the save succeeds.
                        Intent intent = new Intent("MODIFY_TEST_PAPER_SUCCESS");
                        intent.putExtra("paperName",paperNameEdit.getText().toString());
                        RxBus.getInstance().post(intent);
                        finish();
                    }
                }
            }
        });
        showLoading();
        viewModel.queryPaperSetting(paperId);
    }

    private void fillSettings(List<ModifyPaperModel.ContentSettingsBean> contentSettings) {
        // Entries are told apart by name: "contentSettings" feeds the tag layout and "paperName"
        // feeds the name box, and any other name is ignored.
        for (ModifyPaperModel.ContentSettingsBean contentSetting : contentSettings) {
            if("contentSettings".equals(contentSetting.name)){
                // The heading shows label and tips joined with no separator.
                timeText.setText(contentSetting.label+contentSetting.tips);
                // Tags are built only for the "multiple" type.
                if("multiple".equals(contentSetting.type)){
                    List<ModifyPaperModel.ContentSettingsBean.OptionsBean> options = contentSetting.options;
                    tagValues = new ArrayList<>();
                    for (ModifyPaperModel.ContentSettingsBean.OptionsBean option : options) {
                        TagValueEntity entity = new TagValueEntity();
                        entity.value = option.displayName ;
                        // The option's value is kept as a string id, which joinSelectedTagIds
                        // sends back.
                        entity.tagId = String.valueOf(option.value);
                        entity.isSelected = option.checked;
                        tagValues.add(entity);
                    }
                    TagAdapter2 tagAdapter = new TagAdapter2(tagValues, this,true);
                    tagLayout.setAdapter(tagAdapter);
                    // The maximum equals the number of options, so every option can be selected at
                    // once.
                    tagLayout.setMaxSelectCount(tagValues.size());
                }
            }else if("paperName".equals(contentSetting.name)){
                paperNameLabel.setText(contentSetting.label+contentSetting.tips);
                // Prefills the name box with the current paper name.
                paperNameEdit.setText(contentSetting.value.toString());
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_modify_paper;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_modify_paper_setting);
    }

    @Override
    protected void initViews() {
        tagLayout = findViewById(R.id.content_tags);
        paperNameEdit = findViewById(R.id.et_paper_name);
        timeText = findViewById(R.id.problem_time);
        paperNameLabel = findViewById(R.id.paper_name);
        findViewById(R.id.settings_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.settings_save){
            // Validation runs in order, selection first and then name, so only the first missing
            // item is reported.
            String tagids = joinSelectedTagIds(tagLayout.getSelectedList());
            if(TextUtils.isEmpty(tagids)){
                ToastUtils.showShortToast(this,"请选择内容设置");
            }else {
                String paperName = paperNameEdit.getText().toString();
                if(TextUtils.isEmpty(paperName)){
                    ToastUtils.showShortToast(this,"请输入试卷名称");
                }else {
                    showLoading();
                    // Shows the spinner until saveResult arrives.
                    viewModel.savePaperInfo(paperId,paperName,tagids);
                }
            }
        }

    }

    /**
     * Maps each selected index to its tag id and joins the ids with commas in the set's iteration
     * order; with ids ["3","7","9"] and selection {0, 2} the result is "3,9". An empty or null set
     * gives "", which onClick treats as no selection.
     */
    private String joinSelectedTagIds(Set<Integer> selectedList) {
        if (CollectionUtils.isEmpty(selectedList)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Integer i : selectedList) {
                builder.append(tagValues.get(i).tagId).append(",");
            }
            // 清除最后一个","
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
    }
}

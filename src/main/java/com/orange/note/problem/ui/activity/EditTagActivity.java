/*
 * Edits a single text value, either a tag or a course name. The value is prefilled from the TAG
 * extra, and isCourse picks the title and the empty-text tip. Save returns RESULT_OK with the text
 * in the "TAG" extra. The delete view returns RESULT_OK with no data, which the caller reads as a
 * delete.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;

@Route(path = "/problem/edit_tag")
public class EditTagActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Injected from the launching intent's extras by EditTagActivity$$ARouter$$Autowired.
     */
    @Autowired(name = "TAG")
    String tagText;
    @Autowired(name = "isCourse")
    boolean isCourse;
    EditText contentEdit;
    @Override
    protected void initViews() {
        saveButton.setBackgroundResource(R.drawable.problem_cg_bg_color_theme1);
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.common_white));
        contentEdit = findViewById(R.id.et_content);
        // Prefills the box with the value being edited; a null tagText leaves it blank.
        contentEdit.setText(tagText);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
    }

    @Override
    public void onSaveClick() {
        String content = contentEdit.getText().toString();
        // Empty text is refused with a tip rather than returned, so an empty value is never sent
        // back as a rename.
        if(TextUtils.isEmpty(content)){
            ToastUtils.showShortToast(this,getString(isCourse?R.string.problem_course_tip:R.string.problem_tag_tip));
        }else {
            Intent intent = new Intent();
            intent.putExtra("TAG",contentEdit.getText().toString());
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public String getSaveText() {
        return getString(R.string.problem_save);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_edit_tag;
    }

    @Override
    public String getTitleText() {
        return isCourse?getString(R.string.problem_edit_course2):getString(R.string.problem_edit_tag);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_clear){
            // Clearing only empties the box; the user still has to save or delete.
            contentEdit.setText("");
        }else if(v.getId() == R.id.tv_delete){
            // No intent is set here, so the caller sees no TAG extra and treats the result as a
            // delete.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}

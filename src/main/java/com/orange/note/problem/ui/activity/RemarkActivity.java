/*
 * Edits a single remark and hands it back to the caller through setResult. initViews prefills the
 * input from the remark extra, and a text watcher keeps a character counter in step with the
 * input. Saving returns the non-empty text under "remark". The right button returns an empty
 * "remark". Both use RESULT_OK, so an empty string tells the caller the remark was deleted.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;

@Route(path = "/problem/remark")
public class RemarkActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener {

    private EditText remarkInput;
    private TextView countView;
    @Autowired(name = "remark")
    String remark;

    @Override
    protected void initViews() {
        rightButton.setBackgroundResource(R.drawable.problem_cg_bg_color_red_rectangle);
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.common_white));
        remarkInput = findViewById(R.id.et_content);
        remarkInput.addTextChangedListener(this);
        countView = findViewById(R.id.tv_counts);
        // The listener is already attached, so the setText below fires afterTextChanged and
        // replaces this 0 with the prefilled length, e.g. 3 for "abc".
        countView.setText(getString(R.string.problem_remark_string_count, 0));
        remarkInput.setText(remark);
        String content = remarkInput.getText().toString();
        // Moves the cursor to the end of the prefilled text; this is skipped when nothing was
        // prefilled.
        if (!TextUtils.isEmpty(content)) {
            remarkInput.setSelection(content.length());
        }
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.problem_activity_remark;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_add_remark);
    }

    @Override
    public void onRightButtonClick() {
        Intent intent = new Intent();
        intent.putExtra("remark", "");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public String getRightButtonText() {
        return getString(R.string.problem_delete);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts the characters in the whole input, e.g. 12 after twelve characters have been
        // typed.
        int length = remarkInput.getText().length();
        countView.setText(getString(R.string.problem_remark_string_count, length));
    }

    @Override
    public void onClick(View v) {
        // This local copy shadows the field, which keeps the value it had at launch.
        String remark = remarkInput.getText().toString();
        // Empty input is refused with a toast; clearing a remark goes through the right button
        // instead.
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showShortToast(this, getString(R.string.problem_remark_tip1));
        } else {
            Intent intent = new Intent();
            intent.putExtra("remark", remark);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}

/*
 * Collects free-text feedback, keeps a live character count and submits the text through
 * FeedbackVM. initView fills the tip from AppConfig, starts the counter at 0, and registers the
 * activity as the input's TextWatcher and as the submit button's click listener. The result
 * reaches the observer set up in onCreate: an error toasts its message, and a success toasts a
 * confirmation string and closes the page.
 */
package com.orange.note.mine.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.mine.R;
import com.orange.note.mine.vm.FeedbackVM;

@Route(path = "/mine/feedback")
public class FeedbackActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener {

    private TextView countView;

    private EditText contentInput;

    private FeedbackVM viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.mine_activity_feedback;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(FeedbackVM.class);
        // Every result, success or error, hides the loading indicator first.
        viewModel.feedbackResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> resource) {
                hideLoading();
                if (resource != null) {
                    Throwable throwable = resource.getError();
                    if (throwable != null) {
                        ToastUtils.show(FeedbackActivity.this, throwable.getMessage());
                    } else {
                        ToastUtils.show(FeedbackActivity.this, R.string.mine_feedback_tip2);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        TextView textView = findViewById(R.id.tv_tip);
        textView.setText(AppConfig.getString(AppConfig.FEEDBACK_TIP));
        countView = findViewById(R.id.tv_counts);
        // The counter starts at 0 because the input begins empty; afterTextChanged keeps it in
        // step after that.
        countView.setText(getString(R.string.mine_feedback_text_count, 0));
        contentInput = findViewById(R.id.et_content);
        contentInput.addTextChangedListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            String content = contentInput.getText().toString();
            // Whitespace-only content is not empty to TextUtils.isEmpty, so it is submitted.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(this, R.string.mine_feedback_tip1);
            } else {
                viewModel.submitFeedback(content);
            }
        }
    }

    /**
     * The two other TextWatcher callbacks are required by the interface; the counter only needs
     * the final text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // length() counts UTF-16 chars, so one emoji outside the basic plane adds 2 to the count.
        countView.setText(getString(R.string.mine_feedback_text_count, s.length()));
    }
}

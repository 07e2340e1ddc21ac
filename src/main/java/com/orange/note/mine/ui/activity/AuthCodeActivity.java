/*
 * Lets the user enter an authorization code and submits it, together with the stored phone number,
 * through AuthCodeVM. onCreate subscribes to the view model's result before any submit can happen,
 * and onClick checks the input, shows a loading indicator and starts the request. The observer
 * hides the indicator on every result. An error toasts its message; a success toasts, posts an
 * "AUTH_CODE_SUCCESS" intent on RxBus, sets RESULT_OK and closes the page.
 */
package com.orange.note.mine.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.mine.R;
import com.orange.note.mine.vm.AuthCodeVM;

@Route(path = "/mine/auth_code")
public class AuthCodeActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Assigned in initView and read in onClick.
     */
    private EditText codeInput;

    private AuthCodeVM viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.mine_activity_authcode;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine_auth_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders ties the view model to this activity, and observing with this as the
        // lifecycle owner delivers results only while the activity is active.
        viewModel = ViewModelProviders.of(this).get(AuthCodeVM.class);
        viewModel.authCodeResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> resource) {
                hideLoading();
                // A null resource is ignored, but the loading indicator above has already been
                // hidden.
                if (resource != null) {
                    Throwable throwable = resource.getError();
                    if (throwable != null) {
                        ToastUtils.show(AuthCodeActivity.this, throwable.getMessage());
                    } else {
                        ToastUtils.show(AuthCodeActivity.this, getString(R.string.mine_auth_code_success));
                        // Components subscribed to RxBus learn of the success through this intent
                        // action, separately from the activity result set next.
                        RxBus.getInstance().post(new Intent("AUTH_CODE_SUCCESS"));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        codeInput = findViewById(R.id.et_code);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            String code = codeInput.getText().toString();
            // TextUtils.isEmpty is true only for zero length, so a whitespace-only code such as "
            // " passes and is submitted.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(this, getString(R.string.mine_authcode_tip));
            } else {
                showLoading();
                // The phone number is read from AppConfig at click time, not entered on this page.
                String phone = AppConfig.getString(AppConfig.PHONE);
                viewModel.requestAuthCode(phone, code);
            }
        }
    }
}

/*
 * Screen for editing the user's display name, opened through the /mine/modify_name route with the
 * current name passed as an extra. initView prefills the edit box and wires the clear and confirm
 * buttons. Confirm checks the text and, if it passes, shows loading and asks UserInfoVM to send
 * the new name. The observer registered in onCreate hides loading, then either toasts the error
 * message or saves the new name in AppConfig and closes the screen.
 */
package com.orange.note.mine.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.mine.R;
import com.orange.note.mine.vm.UserInfoVM;

@Route(path = "/mine/modify_name")
public class ModifyNameActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Set from the "username" intent extra by the ARouter injector; it stays null when the extra
     * is absent.
     */
    @Autowired(name = "username")
    String username;
    private EditText nameEditText;
    private UserInfoVM userInfoVM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInfoVM = ViewModelProviders.of(this).get(UserInfoVM.class);
        userInfoVM.nameResult.observe(this, new Observer<Resource<Pair<Object, String>>>() {
            @Override
            public void onChanged(@Nullable Resource<Pair<Object, String>> resource) {
                hideLoading();
                if (null == resource) {
                    return;
                }
                Throwable throwable = resource.getError();
                if (null != throwable) {
                    ToastUtils.show(ModifyNameActivity.this, throwable.getMessage());
                } else {
                    Pair<Object, String> result = resource.getData();
                    // Saves the name that was sent (the pair's second element), not the server
                    // response, so the stored name is what the user typed.
                    AppConfig.putString(AppConfig.USER_NAME, result.second);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initView() {
        nameEditText = findViewById(R.id.et_name);
        nameEditText.setText(username);
        // Moves the cursor to the end of the prefilled name.
        nameEditText.setSelection(nameEditText.getText().length());
        findViewById(R.id.iv_clear).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mine_activity_modify_name;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine_modify_name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear) {
            nameEditText.setText("");
        } else if (id == R.id.tv_confirm) {
            String name = nameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(this, R.string.mine_username_tip);
            } else if (!name.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$")) {
                ToastUtils.show(this, R.string.mine_username_input_limit);
            } else {
                showLoading();
                userInfoVM.updateName(name);
            }
        }
    }
}

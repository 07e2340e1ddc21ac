/*
 * Collects a name and a teaching subject and submits them through SupplyInfoVM.bindSubject. The
 * subject is picked on a separate chooser screen reached through the router. That screen receives
 * this screen's subjectList string and returns the choice as JSON to onActivityResult, which
 * stores it in selectedSubject. Tapping finish checks both inputs, shows loading and calls
 * bindSubject. The subjectResult handler then hides loading and either shows the error or closes
 * the screen.
 */
package com.orange.note.home.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.IconEditView;
import com.orange.note.common.widget.IconTextView;
import com.orange.note.home.R;
import com.orange.note.mine.http.model.SubjectModel;
import com.orange.note.home.vm.SupplyInfoVM;

@Route(path = "/home/supply_info")
public class SupplyInfoActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Request code that ties the chooser's reply in onActivityResult to the launch in onClick.
     */
    private static final int REQUEST_CHOOSE_SUBJECT = 1;
    /**
     * Passed unchanged to the subject chooser; this screen never parses it.
     */
    @Autowired(name = "subjectList")
    String subjectList;

    private IconEditView nameEdit;
    private IconTextView subjectChooseView;
    /**
     * Null until the chooser returns a subject, and finish is refused while it is null.
     */
    private SubjectModel selectedSubject;
    private SupplyInfoVM viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.home_activity_supply_info;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.home_supply_info);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SupplyInfoVM.class);
        viewModel.subjectResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                onResult(objectResource);
            }

            public void onResult(@Nullable Resource<Object> resource) {
                // Loading is hidden on every reply, including a null one, to pair with the
                // showLoading call before bindSubject.
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(SupplyInfoActivity.this, exception.getMessage());
                    } else {
                        // On success the screen closes without setting a result.
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        nameEdit = findViewById(R.id.et_name);
        subjectChooseView = findViewById(R.id.choose_subject);
        subjectChooseView.setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_finish) {
            final String name = nameEdit.getText();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(this, "姓名不能为空");
            } else {
                // The name is checked first, so a missing subject is reported only once a name has
                // been entered.
                if (null == selectedSubject) {
                    ToastUtils.show(this, "请选择教学科目");
                    return;
                }
                showLoading();
                // subjectId is held as a string and parsed here. It must hold a decimal integer,
                // since Integer.parseInt throws NumberFormatException otherwise.
                viewModel.bindSubject(name, Integer.parseInt(selectedSubject.subjectId));
            }
        } else if (id == R.id.choose_subject) {
            ARouter.getInstance().build("/mine/choose_subject")
                    .withString("subjectList", subjectList)
                    .navigation(this, REQUEST_CHOOSE_SUBJECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to this request that carries a non-empty subjectModel extra
        // updates the choice. A cancelled or empty reply keeps the previous subject.
        if (REQUEST_CHOOSE_SUBJECT == requestCode) {
            if (RESULT_OK == resultCode) {
                if (null != data) {
                    final String selectedString = data.getStringExtra("subjectModel");
                    if (!TextUtils.isEmpty(selectedString)) {
                        // The extra is a JSON-encoded SubjectModel, and its subjectName is shown
                        // on the chooser view.
                        selectedSubject = JsonUtils.fromJson(selectedString, SubjectModel.class);
                        subjectChooseView.setText(selectedSubject.subjectName);
                    }
                }
            }
        }
    }
}

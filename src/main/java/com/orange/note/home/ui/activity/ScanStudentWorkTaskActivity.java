/*
 * Scans QR codes through the base scanner activity, sends each new code to
 * QrCodeViewModel.detectCommonCode, and handles the answer in the commonCodeDetect observer
 * registered in initViews. The lastCode field is shared by both paths: onScanResult sets it to
 * block repeat requests, while onResume and the error branch clear it so the same code can be sent
 * again. A result of type "studentworktask" opens the web page route with a URL built from a
 * setting. viewModel is only assigned in initViews, so scan handling depends on that having run
 * first.
 */
package com.orange.note.home.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseScannerActivity;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.CommonCodeDetectModel;
import com.orange.note.home.viewmodel.QrCodeViewModel;
import com.orange.note.singleclick.SingleClick;

@Route(path = "/home/scan_code_student_work_task")
public class ScanStudentWorkTaskActivity extends BaseScannerActivity implements View.OnClickListener {
    private QrCodeViewModel viewModel;
    String lastCode = "";

    @Override
    public void onScanResult(String code) {
        // Runs before the duplicate check, so it is called for every reported code, repeats
        // included.
        resetScan();

        // the same code is reported repeatedly while scanning; request it only once
        if (lastCode.equals(code)) {
            return;
        }

        // Recorded before the request is made, so repeats reported while the request is still
        // pending are ignored.
        lastCode = code;
        // Paired with hideLoading in the observer, which runs for every emitted result.
        showLoading();
        viewModel.detectCommonCode(code);
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so a code scanned earlier is requested again after the activity
        // comes back.
        lastCode = "";
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.home_activity_scan_student_work_task;
    }

    @Override
    public int getBarcodeViewId() {
        return R.id.barcode_scanner_qrcode;
    }

    @Override
    public int getScanMode() {
        return 1;
    }

    @Override
    @Nullable
    @org.jetbrains.annotations.Nullable
    protected String getTitleText() {
        return "扫描二维码";
    }

    @Override
    protected void initViews(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(QrCodeViewModel.class);
        viewModel.commonCodeDetect.observe(this, new Observer<Result2<CommonCodeDetectModel>>() {
            @Override
            public void onChanged(@Nullable Result2<CommonCodeDetectModel> resource) {
                // Hidden before any checks, so null, failed and unrecognised results all end the
                // loading state.
                hideLoading();

                if (resource == null) {
                    return;
                }
                Throwable error = resource.getError();
                if (error != null) {
                    // Clearing the code lets the user rescan the same code to retry after a
                    // failure.
                    lastCode = "";
                    ToastUtils.showMessage(ScanStudentWorkTaskActivity.this, error.getMessage());
                    return;
                }
                CommonCodeDetectModel model = resource.getData();
                if (model == null) {
                    return;
                }

                // Other types are ignored, and lastCode keeps the code, so rescanning it does
                // nothing until the next resume or error.
                if ("studentworktask".equals(model.type)) {
                    // The setting value and model.value are joined with no separator, e.g. a base
                    // of "B" and a value of "42" give "B42".
                    String url = AppSettings.getString("page.workTask.h5.url") + model.value;
                    ARouter.getInstance().build("/home/home_web").withString("url", url)
                            .navigation();
                }

            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    @SingleClick
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}

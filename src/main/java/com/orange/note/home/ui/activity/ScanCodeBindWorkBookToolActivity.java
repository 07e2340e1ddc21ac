/*
 * A scanner screen that collects one student code and one workbook code, shows the details for
 * each, and then submits the pair to bind or unbind them. Each scan goes to the view model to be
 * classified. The detection observer stores the value in studentCode or workBookCode according to
 * its type and requests the matching details, which two other observers render into the info
 * views. The action button sends the pair through one of two view model calls chosen by bindMode,
 * which the menu toggles. A successful submit clears both codes and the info texts.
 */
package com.orange.note.home.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseScannerActivity;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.CommonCodeDetectModel;
import com.orange.note.home.http.model.QRCodeStudentModel;
import com.orange.note.home.http.model.QRCodeWorkBookModel;
import com.orange.note.home.viewmodel.QrCodeViewModel;
import com.orange.note.singleclick.SingleClick;

/**
 * 扫码绑定/解绑同步作业
 */
@Route(path = "/home/scan_code_bind_woekbook_tool")
public class ScanCodeBindWorkBookToolActivity extends BaseScannerActivity implements View.OnClickListener {

    private QrCodeViewModel viewModel;
    private TextView actionButton;
    private TextView studentInfoView;
    private TextView workBookInfoView;
    /**
     * True selects the bind request in onClick, and onMenuClick flips it; it starts true to match
     * the initial title and menu text.
     */
    public boolean bindMode = true;

    /**
     * An empty string means no code of that type has been detected yet, and onClick refuses to
     * submit until both codes are non-empty.
     */
    String studentCode = "";
    String workBookCode = "";
    /**
     * Raw text of the previous scan, kept only to drop repeated reads of the same code.
     */
    String lastScannedText = "";

    /**
     * Runs at startup and after each successful submit, so the next pair must be scanned from
     * scratch. Clearing lastScannedText also lets the same code be accepted again straight away.
     */
    private void resetInfoTexts() {
        lastScannedText = "";
        studentCode = "";
        workBookCode = "";
        studentInfoView.setText("机构：\n班级：\n姓名：\n学号：");
        workBookInfoView.setText("科目：\n年级：\n名称：");
    }

    @Override
    public int getBarcodeViewId() {
        return R.id.barcode_scanner_qrcode;
    }

    @Override
    public void onScanResult(String result) {
        // resetScan runs before the duplicate check, so it also happens for scans that are then
        // ignored.
        resetScan();
        // Scanning the same student code twice in a row sends one detect request, but scanning a
        // workbook code in between makes the next read of the student code count again.
        if (lastScannedText.equals(result)) {
            return;
        }
        lastScannedText = result;
        showLoading();
        viewModel.detectCommonCode(lastScannedText);
    }

    @Override
    protected void initViews(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(QrCodeViewModel.class);

        actionButton = findViewById(R.id.tv_action);
        studentInfoView = findViewById(R.id.tv_student_info);
        workBookInfoView = findViewById(R.id.tv_work_book_info);
        actionButton.setOnClickListener(this);

        // This must follow the findViewById calls, because it writes the placeholder labels into
        // those views.
        resetInfoTexts();

        // Every observer below first hides the loading indicator. It then shows the error message
        // as a toast, or returns early when the result or its data is null.
        viewModel.commonCodeDetect.observe(this, new Observer<Result2<CommonCodeDetectModel>>() {
            @Override
            public void onChanged(@Nullable Result2<CommonCodeDetectModel> result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                Throwable throwable = result.getError();
                if (throwable != null) {
                    ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, throwable.getMessage());
                    return;
                }

                if (result.getData() == null) {
                    return;
                }
                // The code is stored before its details arrive, so it stays set for submission
                // even if the detail fetch fails. A type matching neither branch leaves both codes
                // unchanged and shows no message.
                if ("unitClassStudent".equals(result.getData().type)) {
                    studentCode = result.getData().value;
                    showLoading();
                    viewModel.fetchStudentQr(studentCode);
                } else if ("workbookCopy".equals(result.getData().type)) {
                    workBookCode = result.getData().value;
                    showLoading();
                    viewModel.fetchWorkbookQr(workBookCode);
                }
            }
        });

        viewModel.studentQrResult.observe(this, new Observer<Result2<QRCodeStudentModel>>() {
            @Override
            public void onChanged(@Nullable Result2<QRCodeStudentModel> result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                Throwable throwable = result.getError();
                if (throwable != null) {
                    ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, throwable.getMessage());
                    return;
                }
                if (result.getData() == null) {
                    return;
                }

                String number;
                // TextUtils.isEmpty covers both null and empty, so a missing student number shows
                // as a blank field.
                if (TextUtils.isEmpty(result.getData().studentNo)) {
                    number = "";
                } else {
                    number = result.getData().studentNo;
                }

                studentInfoView.setText("机构：" + result.getData().unitName + "\n班级：" + result.getData().className + "\n姓名：" + result.getData().studentName + "\n学号：" + number);
            }
        });

        viewModel.workbookQrResult.observe(this, new Observer<Result2<QRCodeWorkBookModel>>() {
            @Override
            public void onChanged(@Nullable Result2<QRCodeWorkBookModel> result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                Throwable throwable = result.getError();
                if (throwable != null) {
                    ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, throwable.getMessage());
                    return;
                }
                if (result.getData() == null) {
                    return;
                }
                workBookInfoView.setText("科目：" + result.getData().subjectName + "\n年级：" + result.getData().gradeName + "\n名称：" + result.getData().workbookName);
            }
        });

        // Only the error is checked here and the data is never read. Any non-error result shows
        // the bind-success toast and resets the screen.
        viewModel.classStudentQrResult.observe(this, new Observer<Result2<String>>() {
            @Override
            public void onChanged(@Nullable Result2<String> result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                Throwable throwable = result.getError();
                if (throwable != null) {
                    ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, throwable.getMessage());
                    return;
                }

                ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, "绑定成功");
                resetInfoTexts();
            }
        });

        // This mirrors the observer above but shows the unbind-success toast.
        viewModel.workbookCopyQrResult.observe(this, new Observer<Result2<String>>() {
            @Override
            public void onChanged(@Nullable Result2<String> result) {
                hideLoading();
                if (result == null) {
                    return;
                }
                Throwable throwable = result.getError();
                if (throwable != null) {
                    ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, throwable.getMessage());
                    return;
                }
                ToastUtils.showToast(ScanCodeBindWorkBookToolActivity.this, "解绑成功");
                resetInfoTexts();
            }
        });
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        if (v.getId() == R.id.tv_action) {
            // If only one code has been scanned, the click is silently ignored.
            if (TextUtils.isEmpty(studentCode) || TextUtils.isEmpty(workBookCode)) {
                return;
            }
            // Unlike the detect and fetch requests, no loading indicator is shown before these
            // submits, although their observers still call hideLoading.
            if (bindMode) {
                viewModel.createUnitStudentCode(studentCode, workBookCode);
            } else {
                viewModel.createWorkbookCopyCode(studentCode, workBookCode);
            }
        }
    }

    @Override
    public String getMenuTitle() {
        return "切换解绑";
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // Switching modes leaves the scanned codes and info texts in place, so the same pair can
        // be submitted in the other mode. The title, menu label and button text are updated to
        // name the mode now in effect and the mode the menu will switch to.
        bindMode = !bindMode;
        if (bindMode) {
            setTitleText("绑定同步作业");
            setMenuText("切换解绑");
            actionButton.setText("绑定");
        } else {
            setTitleText("解绑同步作业");
            setMenuText("切换绑定");
            actionButton.setText("解除绑定");
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_scan_code_qrcode;
    }

    @Override
    public int getScanMode() {
        return 1;
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public String getTitleText() {
        // This initial title, together with the menu title above, matches bindMode starting as
        // true.
        return "绑定同步作业";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}

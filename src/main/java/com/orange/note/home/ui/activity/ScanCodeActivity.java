/*
 * Reads a QR code from the camera or from an album picture and sends the decoded text one of two
 * ways. onScanResult passes it to ScanPresenter.submitParams when a projection payload exists or
 * sourceFrom is 1, and otherwise to QrCodeViewModel.detectCommonCode. An album picture is first
 * copied to a local file and decoded by ScanPresenter.scanQrCode, and its scanResult feeds back
 * into onScanResult. Each observer hides the loading shown before its request. The upload and
 * detect observers also call resetScan on failure, so the camera can read again.
 */
package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.base.BaseScannerActivity;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.GalleryUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.viewmodel.QrCodeViewModel;
import com.orange.note.home.viewmodel.ScanPresenter;

import java.io.File;
import java.io.InputStream;

/**
 * 扫一扫: with paramJson (a courseware for online projection, from 智慧课堂 or the resources page) the
 * scanned code is the class screen's login code, and the courseware is sent to that screen. Without
 * it the scanned code is looked up: a courseware code opens the courseware's page. A picture from the
 * album is read the same way as the camera's frames.
 */
@Route(path = "/home/scan_code")
public class ScanCodeActivity extends BaseScannerActivity {

    /**
     * Request code that matches the gallery pick to its result in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 0x302;

    /**
     * A non-empty value turns each scan into a projection submit instead of a code lookup.
     */
    @Autowired(name = "paramJson")
    public String paramJson;

    /** 1: online projection from 智慧课堂; 2: from 录题方式; 0: other pages. */
    @Autowired(name = "sourceFrom")
    public int sourceFrom;

    /**
     * Handles projection submits (uploadResult) and album-picture decoding (scanResult).
     */
    private ScanPresenter presenter;
    /**
     * Looks up ordinary codes through commonCodeDetect.
     */
    private QrCodeViewModel codeViewModel;

    @Override
    public int getBarcodeViewId() {
        return R.id.barcode_scanner;
    }

    @Override
    public int getScanMode() {
        return 1;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.home_activity_scan_code;
    }

    @Override
    protected String getTitleText() {
        return "扫一扫";
    }

    @Override
    protected String getMenuTitle() {
        return "相册";
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Both view models are scoped to this activity through ViewModelProvider(this), so they
        // survive configuration changes along with their LiveData.
        presenter = new ViewModelProvider(this).get(ScanPresenter.class);
        codeViewModel = new ViewModelProvider(this).get(QrCodeViewModel.class);
        // Projection answer. An error keeps the screen open with the scanner re-armed, and success
        // closes it.
        presenter.uploadResult.observe(this, result -> {
            hideLoading();
            if (result.getError() != null) {
                ToastUtils.showMessage(this, result.getError().getMessage());
                resetScan();
                return;
            }
            ToastUtils.showMessage(this, "投屏成功");
            finish();
        });
        // Album decoding. An error or empty text only shows a toast and does not call resetScan.
        // Decoded text takes the same route as a camera scan.
        presenter.scanResult.observe(this, result -> {
            hideLoading();
            if (result.getError() != null || TextUtils.isEmpty(result.getData())) {
                ToastUtils.showMessage(this, "未识别到二维码");
                return;
            }
            onScanResult(result.getData());
        });
        codeViewModel.commonCodeDetect.observe(this, result -> {
            hideLoading();
            if (result.getError() != null) {
                ToastUtils.showMessage(this, result.getError().getMessage());
                resetScan();
                return;
            }
            // Only the type courseware is handled. Its value is parsed as the courseware id, so
            // value 42 opens courseware 42. Any other type, or no data, shows a toast and rescans.
            if (result.getData() != null && "courseware".equals(result.getData().type)) {
                ARouter.getInstance()
                        .build("/home/courseware_detail")
                        .withInt("coursewareId", Integer.parseInt(result.getData().value))
                        .navigation();
                finish();
                return;
            }
            ToastUtils.showMessage(this, "无法识别的二维码");
            resetScan();
        });
    }

    @Override
    public void onScanResult(String result) {
        showLoading();
        // sourceFrom 1 submits even when paramJson is empty. sourceFrom 0 or 2 with an empty
        // paramJson does a lookup.
        if (!TextUtils.isEmpty(paramJson) || sourceFrom == 1) {
            presenter.submitParams(result, paramJson, sourceFrom);
        } else {
            codeViewModel.detectCommonCode(result);
        }
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        GalleryUtils.openGallery(this, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing intent or missing URI returns quietly, with no loading shown.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked content is copied into this scan_album.jpg file so that the decoder gets a
        // file path rather than a content URI.
        File file = FileUtils.recreateFile("scan_album.jpg");
        // The stream is closed by try-with-resources. Any failure while opening or copying shows a
        // toast and skips decoding.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            FileUtils.saveStreamToFile(in, file.getAbsolutePath());
        } catch (Exception e) {
            ToastUtils.showMessage(this, "图片读取失败");
            return;
        }
        showLoading();
        presenter.scanQrCode(file.getAbsolutePath(), 0);
    }
}

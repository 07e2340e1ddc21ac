package com.orange.note.common.base;

import android.Manifest;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.orange.note.common.util.ToastUtils;

import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A titled screen around a ZXing embedded barcode view (the layout's getBarcodeViewId). While the
 * screen is shown and the camera may be used, codes are decoded continuously; each decoded text goes
 * to onScanResult, and no further one until resetScan lets the next through.
 */
public abstract class BaseScannerActivity extends BaseTitleActivity {

    private static final int REQUEST_CAMERA = 0x301;

    protected DecoratedBarcodeView barcodeView;
    private boolean waiting;
    private boolean cameraRequested;

    public abstract int getBarcodeViewId();

    public abstract void onScanResult(String result);

    /** 1: QR codes only; any other value: every format the decoder reads. */
    public int getScanMode() {
        return 0;
    }

    /** Lets the next decoded code through to onScanResult. */
    public void resetScan() {
        waiting = false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        barcodeView = findViewById(getBarcodeViewId());
        if (getScanMode() == 1) {
            barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        }
        barcodeView.setStatusText("");
        barcodeView.decodeContinuous(result -> {
            if (waiting || result == null || result.getText() == null) {
                return;
            }
            waiting = true;
            onScanResult(result.getText());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            barcodeView.resume();
        } else if (!cameraRequested) {
            cameraRequested = true;
            EasyPermissions.requestPermissions(this, "扫码需要使用相机", REQUEST_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == REQUEST_CAMERA) {
            barcodeView.resume();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == REQUEST_CAMERA) {
            ToastUtils.showMessage(this, "请在设置中打开相机权限");
        }
    }
}

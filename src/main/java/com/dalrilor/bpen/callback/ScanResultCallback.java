package com.dalrilor.bpen.callback;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.dalrilor.bpen.delegate.BlueDelegate;

/** Pens found by an LE scan (Lollipop and later); reported as {@link ScanCallback} reports them. */
public class ScanResultCallback extends android.bluetooth.le.ScanCallback {
    private final Context context;
    private BlueDelegate delegate;
    private String targetAddress = "";

    public ScanResultCallback(Context context, BlueDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void setDelegate(BlueDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTargetAddress(String address) {
        this.targetAddress = address == null ? "" : address;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        ScanCallback.onFound(context, delegate, targetAddress, "", result.getDevice(), result.getRssi(), null);
    }
}

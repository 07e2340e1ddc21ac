package com.dalrilor.bpen.callback;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.dalrilor.bpen.common.BlueToothAction;
import com.dalrilor.bpen.common.DeviceNames;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.Pen;

/**
 * Pens found by a (pre-Lollipop) LE scan. With no target every pen is reported to the delegate;
 * with a target address, finding that pen asks the service to connect to it.
 */
public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    private final Context context;
    private BlueDelegate delegate;
    private String targetAddress = "";
    private String filter = "";
    private boolean deviceFound;

    public ScanCallback(Context context, BlueDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void setDelegate(BlueDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTargetAddress(String address) {
        this.targetAddress = address == null ? "" : address;
        this.deviceFound = false;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter;
    }

    public boolean isDeviceFound() {
        return deviceFound;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        onFound(context, delegate, targetAddress, filter, device, rssi, this);
    }

    void found() {
        deviceFound = true;
    }

    @SuppressLint("MissingPermission")
    static void onFound(Context context, BlueDelegate delegate, String targetAddress, String filter,
                        BluetoothDevice device, int rssi, ScanCallback owner) {
        if (device == null) {
            return;
        }
        if (!targetAddress.isEmpty()) {
            if (targetAddress.equalsIgnoreCase(device.getAddress())) {
                if (owner != null) {
                    owner.found();
                }
                Intent intent = new Intent(BlueToothAction.getAction(BlueToothAction._ACTION_CONNECT));
                intent.putExtra("address", device.getAddress());
                context.sendBroadcast(intent);
            }
            return;
        }
        String name = device.getName();
        if (DeviceNames.isPenName(name) && name.contains(filter) && delegate != null) {
            delegate.didDiscoverWithPen(new Pen(device, rssi), rssi);
        }
    }
}

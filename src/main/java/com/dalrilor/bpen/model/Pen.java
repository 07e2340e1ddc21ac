package com.dalrilor.bpen.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/** A BiBi pen as the SDK reports it: the Bluetooth device and its signal strength when found. */
public class Pen {
    private final BluetoothDevice device;
    private final int rssi;

    public Pen(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public String getAddress() {
        return device.getAddress();
    }

    @SuppressLint("MissingPermission")
    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    /** A pen that advertises under its bootloader name is waiting for a firmware update. */
    public boolean isIndfu() {
        String name = getName();
        return name != null && name.startsWith("DfuTarg");
    }
}

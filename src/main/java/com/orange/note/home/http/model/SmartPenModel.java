/*
 * A Bluetooth pen with its device, name, signal strength and a tip flag; @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.orange.note.home.http.model;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Keep;

@Keep
public class SmartPenModel {
    public boolean showTip;
    public BluetoothDevice bluetoothDevice;
    public String name;
    public int rssi;
}

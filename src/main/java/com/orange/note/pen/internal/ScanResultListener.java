/*
 * Scan callback the driver calls with each discovered pen and its signal strength, or with an
 * error.
 */
package com.orange.note.pen.internal;

public interface ScanResultListener {
    void onDeviceFound(PenDevice device, int rssi);
    void onScanError(String errorMessage);
}

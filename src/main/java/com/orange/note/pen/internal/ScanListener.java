/*
 * Scan callback giving the pen type as a separate argument beside each found device, plus a scan
 * error.
 */
package com.orange.note.pen.internal;

import com.orange.note.pen.BasePenDriver;

public interface ScanListener {
    void onDeviceFound(PenDevice device, int rssi, BasePenDriver.PenType penType);
    void onScanError(String errorMessage);
}

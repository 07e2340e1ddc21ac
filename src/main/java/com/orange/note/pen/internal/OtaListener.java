/*
 * Receives OTA download and upgrade percentages, with a null message or an error text.
 */
package com.orange.note.pen.internal;

public interface OtaListener {
    void onDownloadStatus(int progress, String errorMessage);
    void onUpgradeStatus(int progress, String errorMessage);
}

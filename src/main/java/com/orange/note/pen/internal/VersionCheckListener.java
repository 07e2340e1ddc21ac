/*
 * Firmware check result: success with a version and an empty message, or failure with an empty
 * version and a reason.
 */
package com.orange.note.pen.internal;

public interface VersionCheckListener {
    void onVersionResult(boolean success, String version, String errorMessage);
}

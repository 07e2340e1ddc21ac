/*
 * Holds the code and message from a failed version check and, when run, passes both unchanged to
 * onError of the manager's OtaUpdateCallback.
 */
package com.dalrilor.bpen.blemanager;

class ErrorRunnable implements Runnable {
    final FirmwareCheckCallback checkCallback;
    final int errorCode;
    final String message;

    ErrorRunnable(FirmwareCheckCallback checkCallback, int code, String msg) {
        this.checkCallback = checkCallback;
        this.errorCode = code;
        this.message = msg;
    }

    public void run() {
        this.checkCallback.ota.otaUpdateCallback.onError(this.errorCode, this.message);
    }
}

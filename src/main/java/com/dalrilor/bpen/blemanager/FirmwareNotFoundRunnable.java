/*
 * Reports, when run, that no firmware matches the device, as error -10 on the manager's
 * OtaUpdateCallback.
 */
package com.dalrilor.bpen.blemanager;

class FirmwareNotFoundRunnable implements Runnable {
    final FirmwareCheckCallback checkCallback;

    FirmwareNotFoundRunnable(FirmwareCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    public void run() {
        this.checkCallback.ota.otaUpdateCallback.onError(-10, "未找到该设备对应固件");
    }
}

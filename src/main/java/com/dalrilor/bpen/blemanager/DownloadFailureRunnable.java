/*
 * Reports a failed firmware download to the manager's OtaUpdateCallback as error -1 when run.
 */
package com.dalrilor.bpen.blemanager;

class DownloadFailureRunnable implements Runnable {
    final DownloadCallback owner;

    DownloadFailureRunnable(DownloadCallback owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.checkCallback.ota.otaUpdateCallback.onError(-1, "固件下载出错");
    }
}

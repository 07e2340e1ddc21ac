/*
 * Tells the manager's OtaUpdateCallback that the firmware download finished, once
 * runOrQueueCallback runs it.
 */
package com.dalrilor.bpen.blemanager;

class DownloadSuccessRunnable implements Runnable {
    final DownloadCallback owner;

    DownloadSuccessRunnable(DownloadCallback owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.checkCallback.ota.otaUpdateCallback.downloadSucesscallback();
    }
}

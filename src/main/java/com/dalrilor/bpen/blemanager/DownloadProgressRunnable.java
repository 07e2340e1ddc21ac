/*
 * Carries one download progress value fixed at construction and hands it to the manager's
 * OtaUpdateCallback when runOrQueueCallback runs it.
 */
package com.dalrilor.bpen.blemanager;

class DownloadProgressRunnable implements Runnable {
    final DownloadCallback owner;
    final int progress;

    DownloadProgressRunnable(DownloadCallback owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    public void run() {
        this.owner.checkCallback.ota.otaUpdateCallback.downloadProgresscallback(this.progress);
    }
}

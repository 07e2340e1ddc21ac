/*
 * Receives the result of a firmware download started by FirmwareCheckCallback and passes it on to
 * the OtaUpdateManager that both share. Progress, success and failure are each wrapped in a small
 * Runnable and handed to runOrQueueCallback, so the caller's OtaUpdateCallback runs on the
 * manager's Handler thread. On success it also stores the file name on the manager and starts DFU
 * for the captured pen address.
 */
package com.dalrilor.bpen.blemanager;

import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.common.DownLoadUtils;

class DownloadCallback implements DownLoadUtils.DownloadListener {
    final FirmwareCheckCallback checkCallback;
    final String fileName;

    DownloadCallback(FirmwareCheckCallback checkCallback, String filetype) {
        this.checkCallback = checkCallback;
        this.fileName = filetype;
    }

    @Override // com.dalrilor.bpen.common.DownLoadUtils.DownloadListener
    public void onSuccess() {
        FirmwareCheckCallback firmwareCheckCallback = this.checkCallback;
        // filename must be set before startinitDfu, because the DFU start that follows builds the
        // firmware path from savepath and filename.
        firmwareCheckCallback.ota.filename = this.fileName;
        if (!firmwareCheckCallback.pen.isIndfu()) {
            BiBiCommand.upgradePenFirmwareWithProgress(this.checkCallback.context);
        }
        this.checkCallback.ota.runOrQueueCallback(new DownloadSuccessRunnable(this));
        FirmwareCheckCallback owner = this.checkCallback;
        owner.ota.startinitDfu(owner.address);
        this.checkCallback.ota.isUpdateing = false;
    }

    @Override // com.dalrilor.bpen.common.DownLoadUtils.DownloadListener
    public void onFailure() {
        this.checkCallback.ota.isUpdateing = false;
        this.checkCallback.ota.runOrQueueCallback(new DownloadFailureRunnable(this));
    }

    @Override // com.dalrilor.bpen.common.DownLoadUtils.DownloadListener
    public void onProgress(int progress) {
        this.checkCallback.ota.runOrQueueCallback(new DownloadProgressRunnable(this, progress));
    }
}

/*
 * Handles the outcome of a firmware version check for one pen and decides whether to download
 * firmware. It captures the manager, cache directory, context, address and pen so that the
 * DownloadCallback it creates can still reach them after the download. Only isupdate 1 with a
 * non-empty URL and a non-empty save path leads to a download, which first registers the manager's
 * dfuProgressListener. Every other outcome clears the manager's isUpdateing flag and reports an
 * error code. The -7 and -8 errors call onError directly on the calling thread, while the
 * not-found and check-error cases are posted through runOrQueueCallback.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.common.DownLoadUtils;
import com.dalrilor.bpen.model.Pen;

import java.io.File;

import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

class FirmwareCheckCallback implements CheckVersionCallback {
    final OtaUpdateManager ota;
    final String savePath;
    final Context context;
    final String address;
    final Pen pen;

    FirmwareCheckCallback(OtaUpdateManager ota, String savePath, Context context, String address, Pen pen) {
        this.ota = ota;
        this.savePath = savePath;
        this.context = context;
        this.address = address;
        this.pen = pen;
    }

    @Override // com.dalrilor.bpen.callback.CheckVersionCallback
    public void callback(int isupdate, String version, String downloadurl) {
        if (1 == isupdate) {
            if (downloadurl.equals("")) {
                OtaUpdateManager manager = this.ota;
                manager.isUpdateing = false;
                manager.otaUpdateCallback.onError(-7, "固件下载连接为空");
            } else if (!this.savePath.equals("")) {
                // Takes everything from the last dot of the URL, so a URL ending in pen_v2.zip
                // yields ".zip", which becomes the saved file's name.
                String filetype = "" + downloadurl.substring(downloadurl.lastIndexOf("."));
                DfuServiceListenerHelper.registerProgressListener(this.context, this.ota.dfuProgressListener);
                DownLoadUtils.get().download(downloadurl, this.savePath, filetype, true, new DownloadCallback(this, filetype));
            } else if (!new File(this.savePath).exists()) {
                OtaUpdateManager manager = this.ota;
                manager.isUpdateing = false;
                manager.otaUpdateCallback.onError(-8, "缓存目录不存在");
            } else {
                OtaUpdateManager manager = this.ota;
                manager.isUpdateing = false;
                manager.otaUpdateCallback.onError(-7, "固件下载连接为空");
            }
        } else {
            // Any isupdate value other than 1 is reported as firmware not found, error -10.
            OtaUpdateManager manager = this.ota;
            manager.isUpdateing = false;
            manager.runOrQueueCallback(new FirmwareNotFoundRunnable(this));
        }
    }

    @Override // com.dalrilor.bpen.callback.CheckVersionCallback
    public void onError(int code, String msg) {
        OtaUpdateManager manager = this.ota;
        manager.isUpdateing = false;
        manager.runOrQueueCallback(new ErrorRunnable(this, code, msg));
    }
}

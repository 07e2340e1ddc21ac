package com.dalrilor.bpen.callback;

/** The steps of a firmware update: the download, then the DFU run on the pen. */
public interface OtaUpdateCallback {
    void downloadProgresscallback(int progress);

    void downloadSucesscallback();

    void onDeviceConnecting();

    void onDeviceConnected();

    void onDfuProcessStarting();

    void onDfuProcessStarted();

    void onDeviceDisconnecting();

    void onDeviceDisconnected();

    void onFirmwareValidating();

    void onDownloadErrorCallback(int status, String msg);

    void onProgressChanged(int progress, float speed, float avgspeed, int currentPart, int partsTotal);

    void onDfuCompleted();

    void onError(int error, String message);
}

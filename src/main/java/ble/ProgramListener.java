package ble;

/**
 * Progress and outcome of a TQL firmware upgrade (FirmwareUpdater).
 */
public interface ProgramListener {
    void onProgress(int progress);

    void onFileInfo(int payloadLength, String keyA, int dataLength, String keyB);

    void onKeyInfo(String keyA, String keyB);

    void onStateError(int state);

    void onStartProgram();

    void onPrepare();

    void onSuccess();

    void onFailure();

    void onFinish();

    void onError(int code);
}

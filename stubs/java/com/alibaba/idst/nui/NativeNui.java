/* Stand-in for Aliyun NUI speech recognition (native SDK, no public coordinate): a plain stand-in. It drives the
 * app's audio handling as the SDK does (opens the recorder and pulls audio while a dialog runs), but the
 * recognition gateway can't be reached from here, so a dialog ends in EVENT_ASR_ERROR, never in text. */
package com.alibaba.idst.nui;

import org.json.JSONObject;

public class NativeNui {
    private INativeNuiCallback callback;
    private boolean initialized;
    private volatile boolean dialogRunning;
    private Thread reader;
    private String params;
    private long bytesRead;

    /** 0 when the init parameters name an app key and a token, as the SDK needs; 240011 otherwise. */
    public int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level, boolean saveLog) {
        this.callback = callback;
        try {
            JSONObject p = new JSONObject(parameters);
            initialized = p.optString("app_key").length() > 0 && p.optString("token").length() > 0;
        } catch (Exception e) {
            initialized = false;
        }
        return initialized ? 0 : Constants.NUI_ERROR_NOT_INITIALIZED;
    }

    public int setParams(String params) {
        if (!initialized) return Constants.NUI_ERROR_NOT_INITIALIZED;
        this.params = params;
        return 0;
    }

    /** Opens the recorder through the app and pulls its audio until stopDialog. */
    public synchronized int startDialog(Constants.VadMode mode, String dialogParams) {
        if (!initialized) return Constants.NUI_ERROR_NOT_INITIALIZED;
        if (dialogRunning) return 0;
        dialogRunning = true;
        bytesRead = 0;
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
        reader = new Thread(() -> {
            byte[] buffer = new byte[640];
            while (dialogRunning) {
                int n = callback.onNuiNeedAudioData(buffer, buffer.length);
                if (n > 0) bytesRead += n;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "nui-audio");
        reader.start();
        return 0;
    }

    /** Ends the dialog: the recorder pauses, and with no gateway reachable the result is an error. */
    public synchronized int stopDialog() {
        if (!dialogRunning) return 0;
        dialogRunning = false;
        try {
            if (reader != null) reader.join(500);
        } catch (InterruptedException ignored) {
        }
        callback.onNuiAudioStateChanged(Constants.AudioState.STATE_PAUSE);
        String error = "{\"header\":{\"status\":" + Constants.NUI_ERROR_CONNECT_FAILED
            + ",\"status_text\":\"recognition gateway not reachable\"},\"payload\":{}}";
        callback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, Constants.NUI_ERROR_CONNECT_FAILED, 0, null,
            new AsrResult(true, Constants.NUI_ERROR_CONNECT_FAILED, error));
        return 0;
    }

    /** Audio bytes pulled from the app during the last dialog. */
    public long getBytesRead() { return bytesRead; }

    public int release() {
        if (dialogRunning) stopDialog();
        if (callback != null) callback.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        initialized = false;
        return 0;
    }
}

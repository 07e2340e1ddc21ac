/* Stand-in for Aliyun NUI speech recognition (native SDK, no public coordinate): a plain stand-in. It drives the
 * app's audio handling as the SDK does (opens the recorder and pulls audio while a dialog runs), but the
 * recognition gateway can't be reached from here, so a dialog ends in EVENT_ASR_ERROR, never in text. */
package com.alibaba.idst.nui;

public interface INativeNuiCallback {
    void onNuiEventCallback(Constants.NuiEvent event, int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult);

    int onNuiNeedAudioData(byte[] buffer, int len);

    void onNuiAudioStateChanged(Constants.AudioState state);

    void onNuiAudioRMSChanged(float rms);

    void onNuiVprEventCallback(Constants.NuiVprEvent event);
}

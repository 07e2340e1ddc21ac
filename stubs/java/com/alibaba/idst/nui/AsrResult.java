/* Stand-in for Aliyun NUI speech recognition (native SDK, no public coordinate): a plain stand-in. It drives the
 * app's audio handling as the SDK does (opens the recorder and pulls audio while a dialog runs), but the
 * recognition gateway can't be reached from here, so a dialog ends in EVENT_ASR_ERROR, never in text. */
package com.alibaba.idst.nui;

public class AsrResult {
    public boolean finish;
    public int resultCode;
    public String asrResult;

    public AsrResult(boolean finish, int resultCode, String asrResult) {
        this.finish = finish;
        this.resultCode = resultCode;
        this.asrResult = asrResult;
    }

    @Override
    public String toString() {
        return "AsrResult{finish=" + finish + ", resultCode=" + resultCode + ", asrResult=" + asrResult + "}";
    }
}

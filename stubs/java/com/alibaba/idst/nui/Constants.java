/* Stand-in for Aliyun NUI speech recognition (native SDK, no public coordinate): a plain stand-in. It drives the
 * app's audio handling as the SDK does (opens the recorder and pulls audio while a dialog runs), but the
 * recognition gateway can't be reached from here, so a dialog ends in EVENT_ASR_ERROR, never in text. */
package com.alibaba.idst.nui;

public class Constants {
    public enum NuiEvent {
        EVENT_VAD_START, EVENT_VAD_TIMEOUT, EVENT_VAD_END, EVENT_WUW, EVENT_WUW_TRUSTED, EVENT_WUW_CONFIRMED,
        EVENT_WUW_REJECTED, EVENT_WUW_END, EVENT_ASR_PARTIAL_RESULT, EVENT_ASR_RESULT, EVENT_ASR_ERROR,
        EVENT_DIALOG_ACTION, EVENT_DIALOG_EX, EVENT_WUW_ERROR, EVENT_VPR_RESULT, EVENT_TEXT2ACTION_DIALOG_RESULT,
        EVENT_DIALOG_RESULT, EVENT_MIC_ERROR, EVENT_SENTENCE_START, EVENT_SENTENCE_END, EVENT_SENTENCE_SEMANTICS,
        EVENT_TRANSCRIBER_COMPLETE
    }

    public enum AudioState {
        STATE_OPEN, STATE_PAUSE, STATE_CLOSE
    }

    public enum NuiVprEvent {
        VPR_EVENT_REGISTER_DONE, VPR_EVENT_REGISTER_ERROR, VPR_EVENT_UPDATE_DONE, VPR_EVENT_UPDATE_ERROR,
        VPR_EVENT_DELETE_DONE, VPR_EVENT_DELETE_ERROR
    }

    public enum LogLevel {
        LOG_LEVEL_VERBOSE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_WARNING, LOG_LEVEL_ERROR, LOG_LEVEL_NONE
    }

    public enum VadMode {
        TYPE_P2T, TYPE_VAD, TYPE_KWS, TYPE_KWS2ASR
    }

    /** The SDK's code for a failed connection to the recognition gateway. */
    public static final int NUI_ERROR_CONNECT_FAILED = 240002;
    /** The SDK's code for a call made before a successful initialize. */
    public static final int NUI_ERROR_NOT_INITIALIZED = 240011;
}

/*
 * Bridges the page's startRecording call to SpeechManager.startDialog and pushes each recognized
 * text to the page through the activity's native2H5 JS entry as a recordingCallback event.
 * SpeechManager is released when the bridge is destroyed.
 */
package com.orange.note.home.js

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import com.orange.note.common.action.SpeechManager
import com.orange.note.common.base.BaseWebActivity
import com.orange.note.jsbridge.AbsJavaScriptInterface
import com.orange.note.jsbridge.annotation.JsBridgeName
import com.elvishew.xlog.XLog
import org.json.JSONObject

@JsBridgeName(name = "startRecording")
class StartRecordingJavaScriptInterface : AbsJavaScriptInterface() {
    override fun doActionEvent(
        activity: Activity?,
        webView: WebView?,
        message: String?,
        callbackId: String?
    ) {
        Log.e("STT-TAG", "startRecording")
        SpeechManager.startDialog(RecordingResultCallback(webView, activity))
    }

    override fun onDestroy() {
        super.onDestroy()
        SpeechManager.release()
    }

    /**
     * Keeps the WebView and Activity so that onResult can post onto the WebView's thread; if
     * webView is null, the result is dropped.
     */
    private class RecordingResultCallback(
        private val webView: WebView?,
        private val activity: Activity?
    ) : SpeechManager.ResultListener {
        override fun onResult(text: String) {
            webView?.post {
                // The cast needs a BaseWebActivity; any other activity, or null, throws, and the
                // catch only prints the error.
                try {
                    val result = JSONObject()
                    result.put("status", true)
                    result.put("message", text)
                    XLog.tag("Audio Text Local").i(text)
                    (activity as BaseWebActivity).invokeJsWithJson("native2H5", "\"recordingCallback\"", result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

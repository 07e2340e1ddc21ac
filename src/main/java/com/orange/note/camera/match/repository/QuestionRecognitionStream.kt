package com.orange.note.camera.match.repository

import com.orange.note.camera.R
import com.orange.note.camera.match.callback.UploadCallback
import com.orange.note.common.BaseApp

/**
 * 识别结果流式接口。
 */
class QuestionRecognitionStream : EventStreamClient() {

    fun recognizeQuestion(url: String?, recognizeId: String, callback: UploadCallback) {
        // The request goes to the configured server host (server_url). The url argument is only a
        // query parameter, and null is sent as empty.
        super.openEventStream(BaseApp.getInstance().getString(R.string.server_url) + "teacher-app/api/ai/stream/question/recognition.do", mapOf(
                "url" to url,
                "recognizeId" to recognizeId
        ), callback)
    }
}

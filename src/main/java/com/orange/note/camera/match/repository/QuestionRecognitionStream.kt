package com.orange.note.camera.match.repository

import com.orange.note.camera.match.callback.UploadCallback

/**
 * 识别结果流式接口。
 */
class QuestionRecognitionStream : EventStreamClient() {

    fun recognizeQuestion(url: String?, recognizeId: String, callback: UploadCallback) {
        // The request always goes to this fixed address. The url argument is only a query
        // parameter, and null is sent as empty.
        super.openEventStream("https://203.0.113.10/teacher-app/api/ai/stream/question/recognition.do", mapOf(
                "url" to url,
                "recognizeId" to recognizeId
        ), callback)
    }
}

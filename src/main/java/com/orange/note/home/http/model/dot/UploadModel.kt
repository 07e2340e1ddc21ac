/*
 * Pairs an upload type, including ERROR and BATCH_END, with an optional image model.
 */
package com.orange.note.home.http.model.dot

class UploadModel {
    enum class UploadType {
        CORRECT, HAND, ERROR, BATCH_END
    }

    var type: UploadType? = null
    var imgModel: ImgModel? = null
}

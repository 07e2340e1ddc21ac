/*
 * Groups an image file with its strokes, correction setting, score text and a media-playback flag
 * under a nullable type.
 */
package com.orange.note.home.http.model.dot

import java.io.File
import java.util.ArrayList

class ImgModel {
    var type: ImgType? = null
    /**
     * Starts as an empty list, never null.
     */
    var strokeList: List<StrokeModel> = ArrayList<StrokeModel>()
    var correctSettingValue: String? = null
    var score: String? = null // 分值
    var accurateCorrectResult: String? = null // 精确到小题号
    var isNeedPlayMedia: Boolean = false
    var image: File? = null

    enum class ImgType {
        CORRECT, HAND, BATCH_END
    }
}

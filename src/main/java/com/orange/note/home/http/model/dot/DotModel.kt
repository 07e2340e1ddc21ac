/*
 * Wraps a nullable pen dot with an offline flag and a type that defaults to NORMAL.
 */
package com.orange.note.home.http.model.dot

import com.orange.note.pen.internal.BBBDotModel

class DotModel {
    var type: DotType = DotType.NORMAL
    var dot: BBBDotModel? = null
    var isOffline: Boolean = false

    enum class DotType {
        NORMAL, BATCH_END//数据结束表示
    }
}

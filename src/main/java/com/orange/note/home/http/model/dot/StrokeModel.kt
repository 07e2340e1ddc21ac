/*
 * Represents one pen stroke as a list of dots plus its box, uuid and pen address. Its getters all
 * read the dot list. Start and end times come from the first and last dots, while page id and
 * paper type come from the first dot holding a nonzero value. Each getter returns 0 for an empty
 * list.
 */
package com.orange.note.home.http.model.dot

import com.orange.note.common.util.CollectionUtils
import com.orange.note.pen.internal.BBBDotModel
import java.util.ArrayList

class StrokeModel {

    var isFromDB: Boolean = false
    var isOffline: Boolean = false
    var type: StrokeType = StrokeType.NORMAL

    var dotList: List<BBBDotModel> = ArrayList<BBBDotModel>()
    var box: BoxModal? = null
    var uuid: String = ""
    var strokeType: Int = 0
    var penMac = "" //笔的mac地址
    enum class StrokeType {
        NORMAL, BATCH_END//数据结束表示
    }

    fun getStartTimeLong(): Long {
        return if (CollectionUtils.isCollectionEmpty(dotList)) {
            0
        } else {
            dotList[0].timeStamp
        }
    }

    fun getEndTimeLong(): Long {
        return if (CollectionUtils.isCollectionEmpty(dotList)) {
            0
        } else {
            dotList[dotList.size - 1].timeStamp
        }
    }

    // 取第一个pageId不为0的点
    fun getPageId() : Long {
        if (CollectionUtils.isCollectionEmpty(dotList)) {
            return 0L
        }
        // Example: dots with pageId 0, 0, 7 give 7, and if every dot has 0 the result is 0.
        return dotList.firstOrNull{ it.pageId != 0L }?.pageId ?: 0L
    }

    // 取第一个paperType不为0的点
    fun getPaperType() : Int {
        if (CollectionUtils.isCollectionEmpty(dotList)) {
            return 0
        }
        return dotList.firstOrNull{ it.paperType != 0 }?.paperType ?: 0
    }
}
